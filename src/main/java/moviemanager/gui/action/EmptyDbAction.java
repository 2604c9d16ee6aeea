/*
 * Empties the current database by restoring the empty database at Activator.EMPTY_DB_LOCATION,
 * then restarts the workbench. When Activator.trxpd is set, run hands off to GetActvK101Action and
 * stops. Otherwise it reads the movie count. If the count is nonzero, it asks for OK and then a
 * second Yes before the restore. The restore runs under a wait cursor.
 */
package moviemanager.gui.action;

import java.sql.SQLException;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EmptyDbAction extends Action {
    private final IWorkbenchWindow window;

    public EmptyDbAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setText(label);
        setId("moviemanager.WipeAction");
        setImageDescriptor(GuiUtils.getImageDescriptor("trash.gif"));
    }

    public void run() {
        if (window != null) {
            if (Activator.trxpd) {
                new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();

                return;
            }

            int movieCount = 0;

            try {
                // A failed count query logs the error and stops before any prompt or restore.
                movieCount = MovieFacade.getMovieCount();
            } catch (SQLException e) {
                GuiUtils.logError(e);

                return;
            }

            // Both prompts are skipped for a database with zero movies, so an empty database is
            // restored without asking. With 12 movies, the user must press OK and then Yes.
            if ((movieCount != 0) &&
                    (GuiUtils.infoOkCancelMessageBox(Activator.getMessage(
                                "msg_Thisactionwillremoveallexisitingrecordsfromyourdatabase")) != SWT.OK)) {
                return;
            }

            if ((movieCount != 0) &&
                    (GuiUtils.infoConfirmMessageBox(Activator.getMessage(
                                "msg_PressYestoconfirmtheremovalofallrecordsfromyourdatabase")) != SWT.YES)) {
                return;
            }

            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(cursor);

            try {
                ConnectionFactory.restoreDb(Activator.EMPTY_DB_LOCATION, false, false);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                GuiUtils.errorMessageBox(Activator.getMessage("msg_DatabaseRestoreFailed"));
            } catch (Exception e1) {
                GuiUtils.logError(e1);
                GuiUtils.errorMessageBox(Activator.getMessage("msg_DatabaseRestoreFailed"));
            } finally {
                shell.setCursor(null);
                cursor.dispose();
                PlatformUI.getWorkbench().restart();
            }
        }
    }
}
