/*
 * Replaces the current database with a backup the user picks, then restarts the workbench. run
 * goes through a fixed order of checks, each of which can stop it: a window must exist, the
 * Activator.trxpd flag sends control to GetActvK101Action instead, a first OK/Cancel box, a folder
 * picker that starts at the last stored backupDbLocation, a folder check, and a second Yes/No box.
 * Only then does ConnectionFactory.restoreDb run, under a wait cursor.
 */
package moviemanager.gui.action;

import java.io.File;
import java.sql.SQLException;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RestoreAction extends Action {
	/**
	 * Used both as a guard in run and as the parent shell of the folder picker.
	 */
	private final IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public RestoreAction(IWorkbenchWindow window, String name) {
		this.window = window;
		setText(name);
		setId("moviemanager.RestoreAction");
		setImageDescriptor(GuiUtils.getImageDescriptor("load_db.gif"));
	}

	/**
	 * The action implementation.
	 */
	@Override
	public void run() {
		if (window == null) return;
		// While this flag is set, no restore is offered; GetActvK101Action runs on the active
		// window and run ends here.
		if (Activator.trxpd) {
			new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();
			return;
		}
		
		int x = GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_Thiswillreplaceyourdatabase"));
		if (x != SWT.OK) return;
		
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		String previousBackupLocation = ips.getString("backupDbLocation");
		
		DirectoryDialog directoryDialog = new DirectoryDialog(window.getShell(), SWT.APPLICATION_MODAL | SWT.OPEN);
		directoryDialog.setText(Activator.getMessage("msg_Selectthefolderwherethebackupdatabasewassaved"));
		// A null or blank stored location leaves the picker at its own starting folder.
		if (previousBackupLocation != null && ! previousBackupLocation.trim().equals("")) {directoryDialog.setFilterPath(previousBackupLocation);}
		String backupLocation = directoryDialog.open();
		
		if (backupLocation == null) return;
		// Lets the user pick either the backup folder or the MovieManagerDb folder inside it. With
		// a one-character separator the 15 removed characters are the separator plus the 14 of
		// MovieManagerDb, e.g. /backups/MovieManagerDb becomes /backups.
		if (backupLocation.endsWith(Activator.FILE_SEPARATOR + "MovieManagerDb")) {
			backupLocation = backupLocation.substring(0, backupLocation.length() - 15);
		}
		
		File f = new File(backupLocation);
		if (!f.isDirectory()) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidBackupFolder"));
			return;
		}
		// A folder counts as a backup only when it holds MovieManagerDb/service.properties; the
		// same error message covers this and a non-directory path.
		File ff = new File(backupLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR + "service.properties");
		if (!ff.exists()) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidBackupFolder"));
			return;
		}
		
		// Second confirmation, this time Yes/No, because the restore overwrites the live database.
		x = GuiUtils.infoConfirmMessageBox(Activator.getMessage("msg_PressYestoconfirmthereplacementofyourdatabase"));
		if (x != SWT.YES) return;
		
		// display the hourglass cursor
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(waitCursor);
				
		try {
			// The backup folder passed here is the parent of MovieManagerDb, not the
			// MovieManagerDb folder itself.
			ConnectionFactory.restoreDb(backupLocation, false, true);
		} catch (SQLException e) {
			GuiUtils.logError(e);
			GuiUtils.errorMessageBox(Activator.getMessage("msg_DatabaseRestoreFailed"));
			// A database error ends the process with status -12 once the message is dismissed; any
			// other exception only logs and reports, and then the finally block resets the cursor
			// and restarts the workbench.
			System.exit(-12);
		} catch (Exception e) {
			GuiUtils.logError(e);
			GuiUtils.errorMessageBox(Activator.getMessage("msg_DatabaseRestoreFailed"));			
		} finally {
			// set the normal pointer cursor
			shell.setCursor(null);
			// dispose the other cursor
			waitCursor.dispose();
			//ensure the application gets updated
			PlatformUI.getWorkbench().restart();
		}	
	}
	
}
