/*
 * Asks the user to confirm, then stops Apache and removes its service through ConfFileHandler. The
 * constructor ignores its label and uses the msg_UninstallApache message, which the confirmation
 * prompt reuses with a question mark appended. run does nothing while the window from the
 * constructor or init is null.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.util.ConfFileHandler;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;

public class ApacheUninstallAction extends Action {
    private IWorkbenchWindow window;

    public ApacheUninstallAction(IWorkbenchWindow window, String label) {
        this.setText(Activator.getMessage("msg_UninstallApache"));
        this.window = window;
        setId("moviemanager.ApacheUninstallAction");
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run() {
        if (window != null) {
            int response = GuiUtils.infoConfirmMessageBox(Activator.getMessage("msg_UninstallApache") + "?");

            // Only an explicit Yes proceeds, and Apache is stopped before its service is
            // uninstalled; any other answer leaves both untouched.
            if (response == SWT.YES) {
                ConfFileHandler.stopApache();
                ConfFileHandler.uninstallApacheService();
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
