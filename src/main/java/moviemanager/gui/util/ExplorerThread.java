package moviemanager.gui.util;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Thread for opening a directory in Windows Explorer.  It runs in a thread seperate to the main thread, so the application stays usable.
 *
 */
public class ExplorerThread implements Runnable {
	
	String directory;
	Thread thread;
	Display display;
	Shell shell;
	String error;
	
	public ExplorerThread(String _directory, Display _display) {
		this.directory = _directory;
		this.display = _display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
				
		try {
			
			File file = new File(directory);
			directory = file.getAbsolutePath();

			String[] newcmd = new String[2];
			
			newcmd[0] = "Explorer";
			// quoted so that Explorer treats the whole path as one argument
			newcmd[1] = "\"" + directory + "\"";
			
			Runtime rtime = Runtime.getRuntime();
			Process process = rtime.exec(newcmd);			
			StreamGobbler s1 = new StreamGobbler("stdin", process.getInputStream());
			StreamGobbler s2 = new StreamGobbler("stderr", process.getErrorStream());
			s1.start();
			s2.start();
			
		} catch (Exception ex) {
			GuiUtils.logError("Problem opening explorer at: " + directory + "... :" + ex, ex);
			error = "Problem opening explorer at: " + directory + "... :" + ex;				
				
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, error);								
				}
	    	});							
		}
	}


}
