/*
 * Starts creation of a new database location through DbManager.newDbLocation(true), unless the
 * window is null or Activator.trxpd is set. In the latter case GetActvK101Action runs instead.
 * DbLocationAction calls the same method with false.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.db.DbManager;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CreateNewDbAction extends Action {
    private final IWorkbenchWindow window;

    public CreateNewDbAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setText(label);
        setId("moviemanager.CreateNewDbAction");
        setImageDescriptor(GuiUtils.getImageDescriptor("folder.gif"));
    }

    public void run() {
        if (window != null) {
            if (Activator.trxpd) {
                new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();

                return;
            }

            DbManager.newDbLocation(true);
        }
    }
}
