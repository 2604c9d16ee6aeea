package moviemanager.gui.util;

import moviemanager.Activator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Thread for playing movies from the CMD command.  It launches the movies in a thread seperate to the main thread.  This allows you to continue to use the application while your movie plays
 *
 */
public class PlayerThread implements Runnable {
	
	String movieFileLocation;
	Thread thread;
	Display display;
	Shell shell;
	String error;
	
	public PlayerThread(String _movieFileLocation, Display _display) {
		this.movieFileLocation = _movieFileLocation;
		this.display = _display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
				
		try {
			
			String[] newcmd = new String[3];
			
			newcmd[0] = "CMD";
			newcmd[1] = "/C";
			newcmd[2] = movieFileLocation;
			
			Runtime rtime = Runtime.getRuntime();
			Process process = rtime.exec(newcmd);			
			StreamGobbler s1 = new StreamGobbler("stdin", process.getInputStream());
			StreamGobbler s2 = new StreamGobbler("stderr", process.getErrorStream());
			s1.start();
			s2.start();
			
		} catch (Exception ex) {			
				
			GuiUtils.logError("Problem playing movie " + movieFileLocation + "... :" + ex, ex);
			error = Activator.getMessage("msg_Problemplayingmovie") + " " + movieFileLocation + "... :" + ex;
				
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, error);								
				}
	    	});							
		}
	}


}
