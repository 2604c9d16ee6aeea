/*
 * Shows the startup message on a separate thread so postStartup can finish without waiting. start
 * launches a thread over this Runnable; run shows the message for the given shell if either of two
 * preference flags is set, and logs any exception.
 */
package moviemanager;

import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

public class PostStartupThread implements Runnable
{
	Thread thread;
	final Shell shell;
	public PostStartupThread(Shell shell)
	{
		this.shell = shell;
	}
	
	public void start()
	{
		this.thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void run() 
	{
		try 
		{
			IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
			if (ips.getBoolean("showStartupMessage") || ips.getBoolean("showSecondStartupMessage"))
				GuiUtils.showStartupMessage(shell);
		}
		catch (Exception ex) 
		{
			GuiUtils.logError("Problem in PostStartup Thread :"+ex, ex);
			ex.printStackTrace();
		}
	}
}
