/*
 * Plays each movie in a collection in turn by running the given command through CMD /C, with the
 * movie's quoted location appended as its last argument. Each process is waited for before the
 * next one starts, so movies play one after another. The playFromParentFolder preference switches
 * the argument to the folder that contains the file. Any exception stops the remaining movies and
 * shows an error box on the display thread.
 */
package moviemanager.gui.util;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.vo.Movie;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Thread for playing movies from the CMD command.  It launches the movies in a thread seperate to the main thread.  This allows you to continue to use the application while your movie plays
 *
 */
public class MultiPlayerThread implements Runnable {
	
	final Collection<Movie> movies;
	final String call;	
	Thread thread;
	Display display;
	Shell shell;
	String error;
	IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	
	public MultiPlayerThread(String _call, Collection<Movie> _movies, Display _display) {
		this.call = _call;
		this.movies = _movies;
		this.display = _display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
					
        String call2 = "";
        
		try {							
						
			Iterator<Movie> it = movies.iterator();
			
			while (it.hasNext()) {
				
				Movie movie = (Movie) it.next();
				
				// The preference is read inside the loop, so a change made during a run applies to
				// the movies not yet started.
				String movieFileLocation = movie.getLocation().trim();
				// if the user wants to play the movie from the it's parent folder
				if (ips.getBoolean("playFromParentFolder")) {
					File file = new File(movieFileLocation);
					
					movieFileLocation = file.getParent();

				}
				
				// The location is wrapped in double quotes on the command line, so a location
				// containing a quote is rejected, and the exception ends the loop.
				if (movieFileLocation != null && movieFileLocation.indexOf('"') >= 0) {
					throw new IllegalArgumentException("Invalid movie location: " + movieFileLocation);
				}
								
				call2 = call + " " + "\"" + movieFileLocation + "\"";					
										    
				
				String[] newcmd = new String[3];
				
				newcmd[0] = "CMD";
				newcmd[1] = "/C";
				newcmd[2] = call2;
					
				Runtime rtime = Runtime.getRuntime();
				Process process = rtime.exec(newcmd);			
				StreamGobbler s1 = new StreamGobbler("stdin", process.getInputStream());
				StreamGobbler s2 = new StreamGobbler("stderr", process.getErrorStream());
				s1.start();
				s2.start();
						
				// Blocking here keeps playback sequential, with one process per movie.
				process.waitFor();
			}
			
		} catch (Exception ex) {			
				
			// The log records the last full command that was built, while the user message shows
			// only the command prefix.
			GuiUtils.logError("Problem playing movie " + call2 + "... :" + ex, ex);
			error = Activator.getMessage("msg_Problemplayingmovie") + " " + call + "... :" + ex;
				
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, error);								
				}
	    	});							
		}
	}


}
