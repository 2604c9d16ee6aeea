/*
 * Removes unused actors from the database after the user confirms with OK. When Activator.trxpd is
 * set, run hands off to GetActvK101Action and stops. Otherwise it closes all editors, then works
 * under a wait cursor: it cleans the actor model and cleans the cast through MovieFacade with a
 * null argument. It then refreshes the view's status line on the UI thread and finally resets the
 * actor model. The window argument to the constructor and init is ignored.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action for cleanup Actor table
 */
public class CleanupActorAction extends Action {
    public CleanupActorAction(IWorkbenchWindow window, String label) {
        this.setText(Activator.getMessage("msg_RemoveUnusedActors"));
        this.setId("moviemanager.CleanupActor");
        this.setImageDescriptor(GuiUtils.getImageDescriptor("trash.gif"));
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run() {
        if (Activator.trxpd) {
            new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();

            return;
        }

        boolean confirm = GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_RemoveUnusedActors") + "?") == SWT.OK;

        if (confirm) {
            // Editors are closed before the tables change, and passing true saves editor contents
            // where required.
            GuiUtils.getActivePage().closeAllEditors(true);

            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(cursor);

            try {
                ActorModel.getActorModel().cleanupActors();
                MovieFacade.cleanupCast(null);

                //update status message
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().syncExec(new Runnable() {
                    public void run() {
                        // set the status message
                        GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
                    }
                });

                ActorModel.getActorModel().resetActors();

            } catch (Exception e) {
                GuiUtils.logError(e);
            } finally {
                shell.setCursor(null);
                cursor.dispose();
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
