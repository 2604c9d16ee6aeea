/*
 * Scans a fixed source directory tree for .java files and prints every msg_ key passed to a
 * getString call that the en_US message bundle cannot resolve, along with the line it came from.
 * run checks that the root exists as a directory and hands it to checkFiles. checkFiles recurses
 * into subdirectories, prints each Java file name, then reads that file line by line. Calls
 * written with one or two spaces after the opening parenthesis are also matched, and a note is
 * printed for them.
 */
package moviemanager.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.ResourceBundle;

import moviemanager.gui.util.GuiUtils;

/**
 * Reports msg_ keys referred to in java files that are missing from the message bundle
 *
 */
public class TestMessages {

    /**
     * The bundle is loaded once, when the class initialises, so every file is checked against the
     * same en_US bundle.
     */
    private static final Locale locale = new Locale("en", "US");
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("moviemanager.Messages", locale);

    @SuppressWarnings("nls")
	public static void run() {
    	// When this path is not a directory, run returns without printing anything.
    	String directory = "C:/_projects_archive/_projects/mm/src/moviemanager/";
    	File file = new File(directory);
    	if (!file.isDirectory())
    		return;
    	checkFiles(file);
    }

    @SuppressWarnings("nls")
	private static void checkFiles(File directory) {
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
        	if (files[i].isDirectory()) {
        		checkFiles(files[i]);
        	}
        	else {
            	if (files[i].isFile()) {
            		if (files[i].getName().endsWith(".java")) {
            			System.out.println(files[i].getName());
            			BufferedReader reader = null;
            			try {
	            			reader = new BufferedReader(new FileReader(files[i]));
	            			String line = reader.readLine();
	            			while (line != null) {
	            				// The three spacing variants are tried in order and the first one
	            				// found wins, so only the first matching call on a line is
	            				// checked.
	            				int start = line.indexOf(".getString(\"msg_");
	            				if (start == -1) {
	                				start = line.indexOf(".getString( \"msg_");
	                				if (start > 0)
	                					System.out.println("One extra space");
	            				}
	            				if (start == -1) {
	            					start = line.indexOf(".getString(  \"msg_");
	                				if (start > 0)
	                					System.out.println("Two extra spaces");
	            				}
	            				if (start > 0) {
	            					// For `x.getString("msg_Title")`, start points at the dot,
	            					// keyStart is the index just after the first quote, and end is
	            					// the closing quote, so the key is msg_Title.
	            					int keyStart = line.indexOf("\"", start) + 1;
	            					int end = line.indexOf("\"", keyStart);
	            					if (end > 0) {
	            						String test = line.substring(keyStart, end);
	            						try {
		            						// The return value is ignored, because only the lookup
		            						// matters: a missing key throws, and the catch prints
		            						// the key and then the whole source line.
		            						resourceBundle.getString(test);
	            						} catch(Exception e) {
	            		            		System.out.println(test);
	            		            		System.out.println(line);
	            						}
	            					}
	            				}
	            				line = reader.readLine();
	            			}
            			} catch(Exception e) {
            				// A read failure is logged and the rest of that file is skipped, and
            				// the finally block still closes the reader.
            				GuiUtils.logError(e);
            			} finally {
            				if (reader != null) {
            					try {
            						reader.close();
            					} catch(Exception e) {
            						GuiUtils.logError(e);
            					}
            				}
            			}
            		}
            	}
        	}
        }
	}

	public static void main(String[] args) {
		run();
	}
}
