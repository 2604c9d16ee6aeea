/*
 * Opens the BulkChangeDialog on the window's shell unless the window is null or Activator.trxpd is
 * set; in the latter case GetActvK101Action runs instead. The label argument is ignored and the
 * text comes from msg_BulkChange. init can replace the window set in the constructor.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.BulkChangeDialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BulkChangeAction extends Action {
    private IWorkbenchWindow window;

    public BulkChangeAction(IWorkbenchWindow window, String label) {
        this.setText(Activator.getMessage("msg_BulkChange"));
        this.window = window;
        setId("moviemanager.BulkChangeAction");
        setImageDescriptor(GuiUtils.getImageDescriptor("load_db.gif"));
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run() {
        if (window != null) {
            if (Activator.trxpd) {
                new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();

                return;
            }

            // The dialog is parented to the stored window's shell, so it follows whichever window
            // init last supplied.
            BulkChangeDialog dialog = new BulkChangeDialog(window.getShell());
            dialog.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
