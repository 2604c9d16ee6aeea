/*
 * Switches the application to another database folder. A folder equal to the current
 * DbManager.dbLocation, ignoring case, is skipped. The new folder must also contain
 * MovieManagerDb/service.properties; for example, /data/mm is checked through
 * /data/mm/MovieManagerDb/service.properties.
 */
package moviemanager.gui.action;

import java.io.File;

import moviemanager.Activator;
import moviemanager.db.DbManager;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;

public class OpenDbLocationAction extends Action {

	private final String newDbLocation;

	public OpenDbLocationAction(String label,String dbLocation) {
		newDbLocation = dbLocation;
		setText(label);
		// Putting the location in the id gives each listed folder its own action id.
		setId("moviemanager.DbLocation." + dbLocation);
		setImageDescriptor(GuiUtils.getImageDescriptor("folder.gif"));
	}

	@Override
	public void run() {
		if (newDbLocation != null) {
			if (newDbLocation.equalsIgnoreCase(DbManager.dbLocation))
				return;
			
			File testFile = new File(newDbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR + "service.properties");
			if (!testFile.exists()) {
				GuiUtils.errorMessageBox(Activator.getMessage("msg_Error-Databaseismissing.PleaseselectadifferentDatabaselocation"));
				return;
			}
			
			// Only reached once the marker file exists.
			DbManager.newDbLocation(newDbLocation, false);
		}
	}
}
