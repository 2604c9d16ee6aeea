package moviemanager.db;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class contains static methods to help with database
 * 
 */
public class DbLocator {
	
	/**
	 * Select a new database location here and bring up warning messages as required.
	 * This is a DIRECT interface to a user.  The order of processing here is relevant.
	 * 
	 * @param oldLocation
	 * @param create
	 * @return the selected database location, or null if the operator canceled
	 */
	public static String selectDbLocation(String oldLocation, boolean create) {
		// Every message box in the loop is parented to this shell.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		String newLocation = getDirectory(oldLocation, create);
		if (newLocation == null) {
			//Operator canceled activity
			return null;
		}

		String testFile = "";
		File file = null;
		// Each pass tests newLocation, and any rejection reopens the dialog at oldLocation. Only a
		// confirmed create breaks out to build the database; every other exit returns.
		while (true) {
			testFile = newLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" +
						Activator.FILE_SEPARATOR + DbManager.DB_TEST_FILE;
			file = new File(testFile);

			// A folder holding MovieManagerDb/DB_TEST_FILE is an existing database. It is accepted
			// when opening and refused when creating.
			if (file.exists()) {
				if(create) {
					//A database cannot be created here as one already exists
					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_Databaseareadyexists.Pleasechooseanotherlocation"));
					newLocation = DbLocator.getDirectory(oldLocation, create);
					if (newLocation == null) {
						//Operator canceled activity
						return null;
					}
					continue;
				} else {
					//Selected existing database location
					return newLocation;
				}
			}
			
			// getDirectory strips one trailing separator plus MovieManagerDb, so a name that still
			// ends in MovieManagerDb is refused here.
			if(newLocation.endsWith("MovieManagerDb")) {
				if(create) {
					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_Databaseareadyexists.Pleasechooseanotherlocation"));
				} else {
					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_YouhavechoosentheMovieManagerDbfolderdirectory.Pleasechooseahigherlevelfolderdirectory"));
				}
				newLocation = DbLocator.getDirectory(oldLocation, create);
				if (newLocation == null) {
					//Operator canceled activity
					return null;
				}
				continue;
			}
			
			//If a data file is in this new directory location, then however unlikely its location is bad.
			String[] extensionArray = {"dat", "lck"};		
			// Only the top level of the chosen folder is listed, so dat or lck files in subfolders
			// do not block it.
			File dir = new File(newLocation);
			@SuppressWarnings("unchecked")
			Collection<File> col = FileUtils.listFiles(dir, extensionArray, false);
			if (col != null && !col.isEmpty()) {
				//Invalid location
				GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_Youchosenaninvalidfolder"));
				newLocation = DbLocator.getDirectory(oldLocation, create);
				if (newLocation == null) {
					//Operator canceled activity
					return null;
				}
				continue;
			}
			
			// When opening, no test file means there is no database here; after the reprompt the
			// loop starts over.
			if (!create) {
				GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_Databasewasnotfound.Pleasechooseanotherlocation"));
				newLocation = DbLocator.getDirectory(oldLocation, create);
				if (newLocation == null) {
					//Operator canceled activity
					return null;
				}
			} else {
                // Create a new database in the folder selected?
				int result = GuiUtils.infoConfirmMessageBox(shell,
						Activator.getMessage("msg_Createanewdatabasein") + " " + newLocation + " ?");
				// CANCEL abandons the whole selection, NO asks for another folder, and any other
				// answer accepts.
				if (result == SWT.CANCEL) {
					//Operator canceled activity
					return null;
				} else if (result != SWT.NO) {
					break;
				} else {
					newLocation = DbLocator.getDirectory(oldLocation, create);
					if (newLocation == null) {
						//Operator canceled activity
						return null;
					}
					continue;
				}
			}
		}
		
		// The finally block resets and disposes the wait cursor, so it never stays after a
		// failure.
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			ConnectionFactory.createNewDbFromEmptyDb(newLocation);
			return newLocation;
		} catch (SQLException e) {
			GuiUtils.logError(e);
			// The failure is logged and then rethrown unchecked, so a failed creation never yields
			// a location.
			throw new RuntimeException(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Returns the chosen path, or null on cancel. Picking the MovieManagerDb folder itself yields
	 * its parent.
	 */
	private static String getDirectory(String oldLocation, boolean create) {
		// Open an "open"-style dialog box
		DirectoryDialog directoryDialog = new DirectoryDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		
		if(create) {
			directoryDialog.setText(Activator.getMessage("msg_Selectafolderforthenewdatabase"));
		} else {
			directoryDialog.setText(Activator.getMessage("msg_Selectanexistingdatabasefolder"));
		}
		
		if (oldLocation != null) {
			directoryDialog.setFilterPath(oldLocation);
		}
		
		String newLocation = directoryDialog.open();
		if (newLocation == null) {
			//Operator canceled activity
			return null;
		}
		
		if(newLocation.endsWith(Activator.FILE_SEPARATOR + "MovieManagerDb" ) ) {
			// 15 is a one-character separator plus the 14 letters of MovieManagerDb, so
			// /home/u/MovieManagerDb becomes /home/u.
			newLocation = newLocation.substring(0, newLocation.length() - 15);
		}
		return newLocation;		
	}

}
