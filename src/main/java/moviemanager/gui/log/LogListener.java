package moviemanager.gui.log;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

/**
 * Platform log listener that echoes ERROR statuses to standard error.
 */
public class LogListener implements ILogListener {

	public LogListener() {
	}

	public void logging(IStatus status, String plugin) {
		if (status.getSeverity() == IStatus.ERROR) {
			System.err.println("[" + status.getPlugin() + "] " + status.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}
}
