/*
 * Edits the Apache httpd.conf under the application's Apache root to publish movie folders over
 * HTTP, and runs httpd.exe to restart, stop, install or uninstall the server. The constructor
 * reads preferences and records drive letters that are network drives, then loads the config
 * through readConf. readConf moves earlier published entries into locationMap and locationList and
 * keeps the other lines as fileContents; getStartIndex then picks the insertion point. Callers add
 * folders with addAlias, then writeConf inserts an Alias and a Directory block per entry, rewrites
 * the file, and sets the Listen port. Static fields (apacheErrors, inThread, port, IP address) are
 * shared by all instances and by the stream gobbler threads.
 */
package moviemanager.gui.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import moviemanager.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class ConfFileHandler {

	/**
	 * Paths are joined with backslashes, so they assume the Windows layout of the Apache install.
	 */
	public static String CONF_FILE = Activator.APACHE_ROOT+"\\conf\\httpd.conf";
	public static String MEDIA_FILE = Activator.APACHE_ROOT+"\\conf\\mime.types";
	public static String APACHE_DOCUMENT_ROOT = Activator.APACHE_ROOT+"\\htdocs";
	public static String APACHE_IMAGES_ROOT = Activator.APACHE_ROOT+"\\htdocs\\images";
	/**
	 * Read when the class loads, so the plug-in's default instance must exist before this class is
	 * first used.
	 */
	public static IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	/**
	 * Set true only around the exec call. The finally block resets it as soon as the gobbler
	 * threads start, not when the process ends.
	 */
	public static boolean inThread = false;
	public static ArrayList<String> apacheErrors = new ArrayList<String>();

	public static ArrayList<String> getApacheErrors() {
		return apacheErrors;
	}
	/**
	 * Stays null when httpd.conf cannot be read, and then writeConf throws.
	 */
	private ArrayList<String> fileContents = null;
	/**
	 * Maps each published folder path to its URL alias, for example "D:/Movies" to "/DMovies".
	 */
	private HashMap<String,String> locationMap = new HashMap<String,String>();
	private ArrayList<String> locationList = new ArrayList<String>();
	/**
	 * -99 means no insertion point was found; writeConf throws while it is negative and there is
	 * an entry to write.
	 */
	private int currentIndex = -99;
	private static String ipAddress = null;
	private boolean publishRemoteMedia = false;
	private static int apacheServerPort = 80;
	/**
	 * Keys are uppercase drive letters of network drives, values their system display names;
	 * isVolumeValid rejects paths on these drives.
	 */
	private HashMap<String,String> remoteDriveMap = new HashMap<String,String>();

	public HashMap<String, String> getLocationMap() {
		return locationMap;
	}
	/**
	 * The remote drive map and publishRemoteMedia must be filled before readConf runs, because
	 * readConf calls isVolumeValid to decide which saved entries to keep.
	 */
	public ConfFileHandler() {
		publishRemoteMedia = ips.getBoolean("htmlPublishRemoteMediaFiles");

		apacheServerPort = ips.getInt("htmlPublishApachePort");
		// identify remote drives
        JFileChooser fc = new JFileChooser();
        FileSystemView fsv = fc.getFileSystemView();
        File[] files = File.listRoots();
        for (int i = 0; i < files.length; i++) {
        	File file = files[i];
        	String temp = fsv.getSystemDisplayName(file);
        	// A root counts as a network drive when its display name contains " on '" or a double
        	// backslash.
        	if (temp.indexOf(" on '") > -1 || temp.indexOf("\\\\") > -1) {
        		temp = file.getAbsolutePath();
        		// The key is the first letter of the root path, so "Z:\" is stored as "Z". UNC
        		// roots starting with a backslash are skipped.
        		if (!temp.startsWith("\\") && (temp.length() > 1)) remoteDriveMap.put(file.getAbsolutePath().substring(0,1).toUpperCase(), fsv.getSystemDisplayName(file));
        	}
        }
        
		try {
			// On a read failure the constructor returns early, leaving fileContents null and
			// currentIndex at -99.
			fileContents = readConf(CONF_FILE);
		} catch (IOException e) {
			e.printStackTrace();
			GuiUtils.logError(e);
			return;
		}
		currentIndex = getStartIndex(fileContents);
		updateMediaTypes();
	}

	public static boolean isApacheInstalled() {
		// if the CONF_FILE exists - apache has been installed
        File file = new File(CONF_FILE);
        if (file.exists()) return true;
        return false;
	}

	/**
	 * apache server monitoring and control utilities
	 * These methods use Runtime execution 
	 */
	public static boolean restartApache() {
		// Each command starts a fresh error list; gobbler threads add to whatever list the static
		// field holds at that moment.
		apacheErrors = new ArrayList<String>();
		try {
			inThread = true;
			String[] newcmd = new String[3];
			newcmd[0] = "CMD";
			newcmd[1] = "/C";
			newcmd[2] = Activator.APACHE_ROOT+"\\bin\\httpd.exe -k restart ";
			// The method returns right after starting the gobbler threads, without waiting for
			// httpd.exe to finish, so apacheErrors may keep filling afterwards.
			Process process = Runtime.getRuntime().exec(newcmd[2]);
			// The process's standard output is drained without logging; only the error stream is
			// recorded in apacheErrors.
			ApacheStreamGobbler s1 = new ApacheStreamGobbler("stdin", process.getInputStream(), false);
			ApacheStreamGobbler s2 = new ApacheStreamGobbler("stderr", process.getErrorStream(), true);
			s1.start();
			s2.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			apacheErrors.add(ex.getMessage());
			return false;
		} finally {
			inThread = false;
		}
		return false;
	}

	public static boolean stopApache() {
		apacheErrors = new ArrayList<String>();
		try {
			inThread = true;
			String[] newcmd = new String[3];
			newcmd[0] = "CMD";
			newcmd[1] = "/C";
			newcmd[2] = Activator.APACHE_ROOT+"\\bin\\httpd.exe -k stop ";
			Process process = Runtime.getRuntime().exec(newcmd[2]);
			ApacheStreamGobbler s1 = new ApacheStreamGobbler("stdin", process.getInputStream(), false);
			ApacheStreamGobbler s2 = new ApacheStreamGobbler("stderr", process.getErrorStream(), true);
			s1.start();
			s2.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			apacheErrors.add(ex.getMessage());
		} finally {
			inThread = false;
		}
		return false;
	}

	public static boolean installApacheService() {
		apacheErrors = new ArrayList<String>();
		try {
			inThread = true;
			String[] newcmd = new String[3];
			newcmd[0] = "CMD";
			newcmd[1] = "/C";
			newcmd[2] = Activator.APACHE_ROOT+"\\bin\\httpd.exe -k install ";
			Process process = Runtime.getRuntime().exec(newcmd[2]);
			ApacheStreamGobbler s1 = new ApacheStreamGobbler("stdin", process.getInputStream(), false);
			ApacheStreamGobbler s2 = new ApacheStreamGobbler("stderr", process.getErrorStream(), true);
			s1.start();
			s2.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			apacheErrors.add(ex.getMessage());
		} finally {
			inThread = false;
		}
		return false;
	}

	/**
	 * Unlike the other commands, this one neither sets inThread nor records an exception message
	 * in apacheErrors.
	 */
	public static boolean uninstallApacheService() {
		apacheErrors = new ArrayList<String>();
		try {
			String[] newcmd = new String[3];
			newcmd[0] = "CMD";
			newcmd[1] = "/C";
			newcmd[2] = Activator.APACHE_ROOT+"\\bin\\httpd.exe -k uninstall ";
			Process process = Runtime.getRuntime().exec(newcmd[2]);
			ApacheStreamGobbler s1 = new ApacheStreamGobbler("stdin", process.getInputStream(), false);
			ApacheStreamGobbler s2 = new ApacheStreamGobbler("stderr", process.getErrorStream(), true);
			s1.start();
			s2.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}


	/**
	 * Separates the lines this class wrote from the rest of the file. A "#mmAlias" marker makes
	 * the next "Alias" line be parsed, and a "#mmDirectory" marker drops every line up to the
	 * closing "</Directory". Markers and dropped lines are not returned, so writeConf can write
	 * the blocks again without duplicating them. Any other line clears the alias flag and is kept.
	 */
	private ArrayList<String> readConf(String filename) throws IOException{
		FileReader fileReader = new FileReader(filename);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		boolean mmAlias = false;
		boolean mmDirectory = false;
		try {
		while((line = bufferedReader.readLine()) != null){
			if (line.startsWith("#mmAlias")) {
				mmAlias = true;
			} else if (mmAlias && line.startsWith("Alias")) {
				// The split is limited to 3 parts so a folder path with spaces stays whole in the
				// third part. For example, 'Alias "/DMovies" "D:/Movies"' yields the location
				// D:/Movies and the alias /DMovies once the quotes are removed.
				String[] temp = line.split(" ", 3);
				String tempStr = temp[2];
				tempStr = tempStr.replaceAll("\"","");
				// Saved entries whose volume is invalid or whose folder no longer exists are left
				// out of the map, so the next writeConf drops them from the file.
				if (isVolumeValid(tempStr)) {
					File file = new File (tempStr);
					if (file.exists()) {
						locationList.add(tempStr);
						tempStr = temp[1];
						tempStr = tempStr.replaceAll("\"","");
						locationMap.put(locationList.get(locationList.size()-1), tempStr);
					}
				}
				mmAlias = false;			
			} else if (line.startsWith("#mmDirectory")) {
				mmDirectory = true;
			} else if (mmDirectory && line.startsWith("</Directory")) {
				mmDirectory = false;			
			} else if (!mmDirectory) {
				mmAlias = false;			
				lines.add(line);
			}
		}
		} finally {
			bufferedReader.close();
		}
		return lines;
	}

	/**
	 * For each map entry, an 8-line block (two alias lines and six directory lines) is inserted at
	 * currentIndex. The index advances after each line, so blocks follow one another in the map's
	 * iteration order. The file is then deleted and written again from fileContents.
	 */
	public void writeConf() throws IOException {
		if (fileContents == null) throw new IOException("Configuration file could not be read");
		String location;
		String alias;
		Iterator<String> it = locationMap.keySet().iterator(); 
		while (it.hasNext()) {
			location = it.next();
			alias = locationMap.get(location);
			// The check is inside the loop, so an empty map writes the file unchanged even when no
			// insertion point was found.
			if (currentIndex < 0) throw new IOException("No insertion point found in configuration file");
			fileContents.add(currentIndex++, "#mmAlias");
			fileContents.add(currentIndex++, "Alias "+"\""+alias+"\""+" "+"\""+location+"\"");
			addDirectory(location);
		}
		
		deleteConf(CONF_FILE);

		BufferedWriter writer = new BufferedWriter(new FileWriter(CONF_FILE));
		try {
			for(String string : fileContents){
				writer.write(string);
				writer.newLine();
			}
		} finally {
			writer.close();
		}
		// The file is reopened after writing so every Listen line is set to the current port
		// preference.
		updateServerPort(apacheServerPort);
	}

	private static boolean deleteConf(String filename) throws IOException {
		File file = new File(filename);
		return file.delete();
	}

	/**
	 * Returns the index two lines after the first line containing "</Directory>". For example, a
	 * match at index 120 gives 122. The result is -99 when no line matches.
	 */
	private static int getStartIndex(ArrayList<String> arrayList) {
		int index = 0;
		for(String string : arrayList){
			if(string.indexOf("</Directory>") >= 0){
				index = index + 2; 
				return index;
			}
			index ++;
		}
		return -99;
	}

	/**
	 * Takes a movie file path, turns it into the folder to publish, and adds it unless it is null,
	 * already mapped, on an invalid volume, or missing on disk. A folder inside one already
	 * published is ignored. A folder that contains a published folder replaces that entry in the
	 * map: with "D:/Movies/Action" published, adding "D:/Movies" removes the first and maps the
	 * second.
	 */
	public void addAlias(String locationParm) {
		String location = convertLocation(locationParm);
		if (location == null) return; // sanity check
		if (locationMap.containsKey(location)) return; // check for a dupe
		if (!isVolumeValid(location)) return;
		File file = new File(location);
		if (!file.exists()) return;
		
		String temp;
		Iterator<String> it = locationList.iterator(); 
		while (it.hasNext()){
			temp = it.next();
			// trying to add below a parent dir
			if (location.startsWith(temp)) {
				if (temp.length() == location.length()) return;
				if (location.substring(temp.length()).startsWith("/")) return;
			// trying to add above  parent dir
			} else if (temp.startsWith(location)) {
				if (temp.substring(location.length()).startsWith("/")) {
					locationMap.remove(temp);
					temp = "QWERTYUIOP";
				}
			}
		}
		String alias = getAlias(location);
		locationMap.put(location,alias);
		locationList.add(location);
	}

	/**
	 * Returns null for null or for strings shorter than 4 characters, and turns backslashes into
	 * slashes. It then cuts off the file name; when a "/VIDEO_TS" part remains past position 10,
	 * it cuts that off and also one more folder if its slash is past position 10. For example,
	 * "D:/Movies/Alien/VIDEO_TS/V.VOB" becomes "D:/Movies/Alien", whose last slash at 9 stops the
	 * second cut. A file directly in a drive root, such as "D:/a.avi", keeps its name because its
	 * last slash is at index 2.
	 */
	public static String convertLocation(String location) {
		if (location != null) {
			if (location.length() < 4) return null;
		} else {
			return null;
		}
		String temp = new String(location);
		temp = temp.replaceAll("\\\\", "/");
		int index = temp.lastIndexOf("/");
		if (index > 3) {
			temp = temp.substring(0,index);
			index = temp.toUpperCase().lastIndexOf("/VIDEO_TS"); 
			if (index > 10) {
				temp = temp.substring(0,index);
				index = temp.lastIndexOf("/");
				if (index > 10) temp = temp.substring(0,index);
			}
		}		
		return temp;
	}
	
	/**
	 * The "#mmDirectory" marker lets readConf drop this block the next time the file is read. The
	 * Order and Allow lines grant access to every client, and Indexes allows folder listings.
	 */
	private void addDirectory(String location) {
		fileContents.add(currentIndex++, "#mmDirectory");
		fileContents.add(currentIndex++, "<Directory "+"\""+location+"\""+">");
		fileContents.add(currentIndex++, "  Options Indexes FollowSymLinks");
		fileContents.add(currentIndex++, "  Order allow,deny");
		fileContents.add(currentIndex++, "  Allow from all");
		fileContents.add(currentIndex++, "</Directory>");
	}

	/**
	 * Builds the URL alias by removing colons, both kinds of slash and spaces, then adding a
	 * leading slash: "D:/Sci Fi" becomes "/DSciFi".
	 */
	private static String getAlias(String location) {
		String temp = new String(location);
		temp = temp.replaceAll(":", "");
		temp = temp.replaceAll("\\\\", "");
		temp = temp.replaceAll("/", "");
		temp = temp.replaceAll(" ", "");
		return "/"+temp;
	}

	/**
	 * UNC paths ("//host/share" or "\\host\share") pass only when remote publishing is on and the
	 * host name, read between the leading slashes and the next separator, resolves. Drive-letter
	 * paths pass when the drive is not a network drive and its root exists. Any other form, or a
	 * string shorter than 2 characters, fails.
	 */
	private boolean isVolumeValid(String location) {
		if ((location == null) || (location.length() < 2)) return false;
		if (location.startsWith("\\\\") || location.startsWith("//")) {
			if (!publishRemoteMedia) return false;
	        int index = location.indexOf("/", 3);
			if (index < 0) {
		        index = location.indexOf("\\", 3);
		        if (index < 0) return false;
			}
			String unc = location.substring(2, index);
			try {
				InetAddress.getAllByName(unc);
			} catch (UnknownHostException e) {
				return false;
			}
			return true;
		} else if (location.substring(1, 2).equals(":")) {
			if (remoteDriveMap.get(location.substring(0, 1).toUpperCase()) != null) return false;
			String drive = location.substring(0, 1)+":/";
			File file = new File(drive);
			return file.exists();
		}		
		return false;
	}
	/**
	 * Re-reads the port preference, then takes the first address of the local host name.
	 * InetAddress.toString gives "name/address", so the text after the last slash is kept. Port 80
	 * is left off; any other port is appended as ":port". Returns null when the lookup fails.
	 */
	public static String getIPAddress() {
		apacheServerPort = ips.getInt("htmlPublishApachePort");
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			InetAddress[] addrs = InetAddress.getAllByName(hostName);
			String temp = addrs[0].toString();
			ipAddress = temp.substring(temp.lastIndexOf("/")+1);
		} catch (UnknownHostException e) {
			    GuiUtils.logError(e);
			return null;
		}
		if (apacheServerPort == 80) return ipAddress;
		return ipAddress+":"+apacheServerPort;
	}
	
	/**
	 * Returns every line of Apache's error.log, or an empty list when the file does not exist.
	 * Read errors are logged, and the lines read before the error are returned.
	 */
	public static ArrayList<String> getServerLog() {
		String fileName = Activator.APACHE_ROOT+"\\logs\\error.log";
		BufferedReader bufferedReader = null;
		FileReader fileReader = null;
		ArrayList<String> lines = new ArrayList<String>();
		String line = null;
		File file = new File(fileName);
		if (!file.exists()) return lines;
		try {
			fileReader = new FileReader(fileName);
			bufferedReader = new BufferedReader(fileReader);
			while((line = bufferedReader.readLine()) != null){
				lines.add(line);
			}
			bufferedReader.close();			
		} catch (FileNotFoundException e) {
			GuiUtils.logError(e);
		} catch (IOException e) {
			GuiUtils.logError(e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					GuiUtils.logError(e);
				}
			}
			file = null;
			fileReader = null;
			bufferedReader = null;
		}
		return lines;
	}
	/**
	 * Builds a handler, then prints each file-system root's display name and path, showing the
	 * text that the network-drive check in the constructor matches against.
	 */
	public static void main(String[] args) {
		new ConfFileHandler();
		 JFileChooser fc = new JFileChooser();
		 FileSystemView fsv = fc.getFileSystemView();
	        File[] files = File.listRoots();
	        for (int i = 0; i < files.length; i++) {
	        	File file = files[i];
	            System.out.println(fsv.getSystemDisplayName(file));
	            System.out.println(file);
	        }
	}
	
	public static void updateMediaTypes() {
		return;
	}

	/*
	 * Updates the port from which the Apache Server delivers requested content
	 */
	public static void updateServerPort(int port) {
		try {
			FileReader fileReader = new FileReader(CONF_FILE);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			ArrayList<String> lines = new ArrayList<String>();
			String line = null;
			try {
				while((line = bufferedReader.readLine()) != null){
					if(line.startsWith("Listen ")) {
						line = "Listen "+port;
					}
					lines.add(line);
				}
			} finally {
				bufferedReader.close();
			}

			deleteConf(CONF_FILE);

			BufferedWriter writer = new BufferedWriter(new FileWriter(CONF_FILE));
			try {
				for(String string : lines){
					writer.write(string);
					writer.newLine();
				}
			} finally {
				writer.close();
			}
		} catch (FileNotFoundException e) {
			GuiUtils.logError(e);
		} catch (IOException e) {
			GuiUtils.logError(e);
		}  				
	}
}
