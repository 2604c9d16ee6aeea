/*
 * Opens the ApacheServerControlDialog on the window's shell when the action runs. Its text and
 * icon are set in the constructor. The window comes from the constructor or a later init call, and
 * run does nothing while it is null. dispose and selectionChanged are empty, and the label
 * argument is ignored in favour of the msg_ApacheServerControl message.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.ApacheServerControlDialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

public class ApacheServerControlAction extends Action {
    private IWorkbenchWindow window;

    public ApacheServerControlAction(IWorkbenchWindow window, String label) {
        this.setText(Activator.getMessage("msg_ApacheServerControl"));
        this.window = window;
        setId("moviemanager.ApacheServerControlAction");
        setImageDescriptor(GuiUtils.getImageDescriptor("apache-start.gif"));
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run() {
        if (window != null) {
            ApacheServerControlDialog dialog = new ApacheServerControlDialog(window.getShell());
            dialog.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
