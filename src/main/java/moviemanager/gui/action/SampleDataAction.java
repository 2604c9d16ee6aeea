/*
 * Loads the bundled sample database over the current one and then restarts the workbench. run
 * first counts movies through MovieFacade; only a non-empty database needs two confirmations,
 * OK/Cancel then Yes/No. The sample folder is MovieManagerSampleDb under the working directory,
 * and it is handed to ConnectionFactory.restoreDb under a wait cursor.
 */
package moviemanager.gui.action;

import java.io.File;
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

public class SampleDataAction extends Action {
	private final IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public SampleDataAction(IWorkbenchWindow window, String name) {
		this.window = window;
		setText(name);
		setId("moviemanager.SampleDataAction");
		setImageDescriptor(GuiUtils.getImageDescriptor("load_db.gif"));
	}

	@Override
	public void run() {
		if (window == null) return;
		int x = 0;
		
		int count = 0;
		try {
			// If the count query fails, the error is logged and run stops before any dialog or
			// cursor change.
			count = MovieFacade.getMovieCount();
		} catch (SQLException e) {
			GuiUtils.logError(e);
			return;
		}
		// An empty database (count 0) skips both confirmations, since there are no records to
		// lose.
		if (count != 0) {
			x= GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_Thisactionwillremoveallexisitingrecordsfromyourdatabase"));
			if (x != SWT.OK) return;
			
			x = GuiUtils.infoConfirmMessageBox(Activator.getMessage("msg_PressYestoconfirmtheremovalofallrecordsfromyourdatabase"));
			if (x != SWT.YES) return;
		}

		// display the hourglass cursor
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor waitCursor = new Cursor(shell.getDisplay(),SWT.CURSOR_WAIT);
		shell.setCursor(waitCursor);

		try {
			// The sample database is looked up relative to the process's working directory, so it
			// is found only when the application is started from its install folder.
			String userDir = System.getProperty("user.dir");
			String sampleDbLocation = userDir + "/MovieManagerSampleDb";
			File db = new File(sampleDbLocation + Activator.FILE_SEPARATOR);
			if (! db.exists() || ! db.isDirectory()) {
				GuiUtils.errorMessageBox(Activator.getMessage("msg_ERROR-SAMPLEDATABASEISMISSING"));
				// This return is inside the try, so the finally block still runs and the workbench
				// restarts even though nothing was loaded.
				return;				
			}
			// Unlike RestoreAction, the third argument here is false.
			ConnectionFactory.restoreDb(sampleDbLocation, false, false);
			
		} catch (SQLException e) {
			// Failures are logged and reported to the user; the restart still follows.
			GuiUtils.logError(e);
			GuiUtils.errorMessageBox(Activator.getMessage("msg_DatabaseRestoreFailed"));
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
