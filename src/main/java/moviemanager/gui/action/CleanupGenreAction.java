/*
 * Removes unused genres after an OK confirmation. It closes all editors, then calls cleanupGenre
 * and resetGenre on the shared GenreModel under a wait cursor. Unlike the actor cleanup, there is
 * no Activator.trxpd check and no status-line refresh. The window passed to the constructor and
 * init is never stored.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.model.GenreModel;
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
 * Action for cleanup Genre table
 */
public class CleanupGenreAction extends Action {
    public CleanupGenreAction(IWorkbenchWindow window, String label) {
        this.setText(Activator.getMessage("msg_RemoveUnusedGenre"));
        this.setId("moviemanager.CleanupGenre");
        this.setImageDescriptor(GuiUtils.getImageDescriptor("trash.gif"));
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run() {
        boolean confirm = GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_RemoveUnusedGenre") + "?") == SWT.OK;

        if (confirm) {
            // Editors close before the genre data changes, saving their contents where required.
            GuiUtils.getActivePage().closeAllEditors(true);

            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(cursor);

            try {
                GenreModel.getGenreModel().cleanupGenre();
                GenreModel.getGenreModel().resetGenre();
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
