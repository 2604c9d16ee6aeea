/*
 * Runs an IMDb data lookup for every actor from a new thread that only posts the work to the SWT
 * display thread. The preference flag cancelModalProcess is shared with the loader: it is cleared
 * before posting and again after the load, and if it is set when the load returns, no completion
 * message is shown. Nothing happens until start is called.
 */
package moviemanager.gui.util;

import moviemanager.Activator;
import moviemanager.generate.ImdbActorLoader;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Thread to perform a full IMDb lookup of all actors
 *
 */
public class IMDbActorFullLookupThread implements Runnable {
		
	Thread thread;
	Display display;
	Shell shell;
	private final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	
	public IMDbActorFullLookupThread(Display display) {
		this.display = display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
		
		// Cleared first so that a cancel left over from an earlier modal run does not hide this
		// run's completion message.
		ips.setValue("cancelModalProcess", false);
		
		try {								
			
			// The loader is called with the shell inside this runnable, so it runs on the display
			// thread rather than on the started thread.
			display.asyncExec(new Runnable() {

				public void run() {
					try {
						ImdbActorLoader.getImdbLoader().loadAllActorImdbData(null, null, shell);
						if (!ips.getBoolean("cancelModalProcess")) {
							GuiUtils.infoMessageBox(shell, Activator.getMessage("msg_IMDbActorLookupiscomplete"));
						}
					} catch (Exception ex) {
						GuiUtils.logError("Problem with IMDb Actor lookup thread ... :" + ex, ex);
						GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_IMDbActorLookupfailed,pleaseseetheerrorlogs"));
					}
					// Reached after success or after a caught failure, which leaves the flag clear
					// for the next modal process.
					ips.setValue("cancelModalProcess", false);
				}
	    	});
			
		} catch (Exception ex) {			
			
			GuiUtils.logError("Problem with IMDb Actor lookup thread ... :" + ex, ex);
			GuiUtils.getActivePage();
							
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_IMDbActorLookupfailed,pleaseseetheerrorlogs"));								
				}
	    	});
		} 			
	}
}
