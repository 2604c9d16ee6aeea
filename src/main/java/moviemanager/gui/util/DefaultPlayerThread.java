/*
 * Opens a movie with the program Windows associates with its file extension, doing the launch on a
 * separate thread. The active shell is read in the constructor, on the calling UI thread, because
 * SWT allows widget access only from that thread. exec does not wait for the player to exit. If
 * launching fails, the error is logged, and a message box is posted back to the UI thread with
 * asyncExec, since the worker thread cannot open dialogs.
 */
package moviemanager.gui.util;

import moviemanager.Activator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DefaultPlayerThread implements Runnable {
	String movieFileLocation;
	Thread thread;
	Display display;
	Shell shell;
	String error;

	public DefaultPlayerThread(String movieFileLocation, Display display) {
		this.movieFileLocation = movieFileLocation;
		this.display = display;
		shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		try {
			Runtime rt = Runtime.getRuntime();
			// open the file with the player associated with its extension
			rt.exec("rundll32 url.dll,FileProtocolHandler \"" + movieFileLocation.trim()+"\"");
		} catch (Exception ex) {
			// The message is built once for the log and kept in the error field, because the
			// anonymous Runnable below reads it later on the UI thread.
			GuiUtils.logError(Activator.getMessage("msg_Problemplayingmovie")+" "+movieFileLocation+"... :"+ex, ex);
			error = Activator.getMessage("msg_Problemplayingmovie")+" "+movieFileLocation+"... :"+ex;
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					GuiUtils.errorMessageBox(shell,error);
				}});
		}
	}

}
