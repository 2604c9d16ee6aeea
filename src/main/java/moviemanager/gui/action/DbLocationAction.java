/*
 * Switches to another database location through DbManager.newDbLocation(false) when the window is
 * present; CreateNewDbAction uses the same call with true. No Activator.trxpd check is done here.
 */
package moviemanager.gui.action;

import moviemanager.db.DbManager;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class DbLocationAction extends Action {
    private final IWorkbenchWindow window;

    public DbLocationAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setText(label);
        setId("moviemanager.DbLocation");
        setImageDescriptor(GuiUtils.getImageDescriptor("folder.gif"));
    }

    public void run() {
        if (window != null) {
            DbManager.newDbLocation(false);
        }
    }
}
