/*
 * Backs up the movie database to a folder the user picks, and remembers that folder in the
 * preference store under backupDbLocation. run checks the window and the Activator.trxpd flag,
 * then opens a DirectoryDialog that starts at the saved folder. It rejects the database folder and
 * the user directory as targets, then calls MovieFacade.backup under a wait cursor. The preference
 * is only updated after a backup that returns without throwing.
 */
package moviemanager.gui.action;

import java.io.File;

import moviemanager.Activator;
import moviemanager.db.DbManager;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BackupAction extends Action {
    private final IWorkbenchWindow window;

    public BackupAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setText(label);
        setId("moviemanager.BackupAction");
        setImageDescriptor(GuiUtils.getImageDescriptor("backup_db.gif"));
    }

    public void run() {
        if (window == null) {
            return;
        }

        // When Activator.trxpd is set, GetActvK101Action runs in place of the backup and nothing
        // else happens.
        if (Activator.trxpd) {
            new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();

            return;
        }

        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        String backupLocation = ips.getString("backupDbLocation");
        DirectoryDialog directoryDialog = new DirectoryDialog(window.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
        directoryDialog.setText(Activator.getMessage("msg_Selectafolderforthebackupdatabase"));

        // A null, empty or blank saved path is not passed on, so the dialog opens at its default
        // location.
        if ((backupLocation != null) && !backupLocation.trim().equals("")) {
            directoryDialog.setFilterPath(backupLocation);
        }

        String dir = directoryDialog.open();

        // Null means the user cancelled the dialog.
        if (dir == null) {
            return;
        }

        //validate backup location
        File selectedFile = new File(dir);
        File dbFile = new File(DbManager.dbLocation);
        File userDirFile = new File(Activator.USER_DIR);

        // Comparing absolute files makes relative and absolute spellings of the same path match.
        // Only exact equality is caught, so a subfolder of either location is still accepted.
        if (selectedFile.getAbsoluteFile().equals(dbFile.getAbsoluteFile()) ||
                selectedFile.getAbsoluteFile().equals(userDirFile.getAbsoluteFile())) {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidBackupLocation"));

            return;
        }

        // The wait cursor goes on the active workbench window's shell. The finally block resets it
        // and disposes the Cursor whether the backup succeeds or throws.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        try {
            MovieFacade.backup(dir);

            GuiUtils.infoMessageBox(Activator.getMessage("msg_TheMovieManagerdatabasebackupiscomplete"));

            ips = Activator.getDefault().getPreferenceStore();
            ips.setValue("backupDbLocation", dir);
        } catch (Exception e) {
            GuiUtils.logError(e);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }
    }
}
