package moviemanager.db;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * This class contains static methods to help with database
 * 
 */
public class DbManager {
	
	/**
	 * dbLocation is the location in use. lastDbLocation mirrors the lastDbLocation preference and
	 * is where selection dialogs start.
	 */
	public static String dbLocation ;
	private static String lastDbLocation ;
	
	/**
	 * Both files are looked up inside <location>/MovieManagerDb. DB_TEST_FILE marks a database and
	 * DB_USED_TEST_FILE marks a used one.
	 */
	public static final String DB_TEST_FILE = "service.properties" ; //for check if database
	public static final String DB_USED_TEST_FILE = "BACKUP.HISTORY" ; //for check if database used
	
	/**
	 * The location is taken from the saved preference, else user.dir if it holds a used database,
	 * else the default folder. If no database exists there, one is restored: the sample on first
	 * run, the empty one otherwise.
	 */
	public static void initializeDbLocationsPostStartup() {
        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        lastDbLocation = ips.getString("lastDbLocation");

        // See if we have a last dbLocation set up
		if (lastDbLocation == null || lastDbLocation.trim().equals("")) {
			// Check if MovieManagerDb is in user.dir
			File f = new File(Activator.USER_DIR + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR
					+ DbManager.DB_USED_TEST_FILE);
			if (f.exists()) {
				dbLocation = Activator.USER_DIR;
				lastDbLocation = Activator.USER_DIR;
				// Saved so that later starts take the preference branch directly.
				DbManager.saveDbLocation(Activator.USER_DIR);
			} else {
				dbLocation = Activator.getActivator().getDefaultDbFolder(); // Default location
				// The default folder is not saved here; it is saved below only when no database
				// exists there yet.
				lastDbLocation = Activator.getActivator().getDefaultDbFolder(); // Default location
			}
		} else {
			dbLocation = lastDbLocation;
		}

		File f = new File(dbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR
				+ DbManager.DB_TEST_FILE);
		if (!f.exists()) {
			System.out.println("Copy Over Database To Users db Location... " + dbLocation);

			// The location is saved before the restore, so the preference keeps it even if
			// restoring fails.
			try {
				// Save off the new db location
				DbManager.saveDbLocation(dbLocation);
				
				if (ips.getBoolean("firstTimeRun")) {
					// If we are running for the very first time, get the database with sample data
					ConnectionFactory.restoreDb(Activator.SAMPLE_DB_LOCATION, true, false);
				} else {
					// If we are running for the first time since an upgrade get an empty database
					ConnectionFactory.restoreDb(Activator.EMPTY_DB_LOCATION, true, false);
				}
			} catch (SQLException e) {
				GuiUtils.logError(e);
				// Only dbLocation falls back; lastDbLocation and the preference keep the location
				// saved above.
				dbLocation = Activator.getActivator().getDefaultDbFolder(); // Default location
			} catch (Exception e) {
				GuiUtils.logError(e);
				dbLocation = Activator.getActivator().getDefaultDbFolder(); // Default location
			}
		}
	}

	/**
	 * This only warns when the empty or sample database is absent, and execution continues either
	 * way.
	 */
	public static void initializeFixedDbLocations() {
		File f = new File(Activator.EMPTY_DB_LOCATION + Activator.FILE_SEPARATOR + "MovieManagerDb"
					+ Activator.FILE_SEPARATOR + DB_TEST_FILE);
		if (!f.exists()) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_ERROR-EMPTYDATABASEISMISSING"));
		}
		
		f = new File(Activator.SAMPLE_DB_LOCATION + Activator.FILE_SEPARATOR + "MovieManagerDb"
				+ Activator.FILE_SEPARATOR + DB_TEST_FILE);
		if (!f.exists()) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_ERROR-SAMPLEDATABASEISMISSING"));
		}
	}

	public static void newDbLocation(boolean create) {
		// A canceled selection gives null, which the overload below ignores without restarting.
		String newDbLocation = DbLocator.selectDbLocation(lastDbLocation, create);
		newDbLocation(newDbLocation, create);
	}

	public static void newDbLocation(String newDbLocation, boolean create) {
		if (newDbLocation == null) {
			return;
		}
		// Both preferences are written before the restart, so the new location survives it.
		saveDbLocation(newDbLocation);
        setRecentLocations(newDbLocation);

		PlatformUI.getWorkbench().restart();
	}

	/**
	 * With count 3 and slots A, B, C, adding b gives A, C, b: the case-insensitive match B is
	 * dropped and the new value goes last. With count 2, adding D to A, B, C writes C and D to
	 * slots 0 and 1 and leaves slot 2 blank.
	 */
	public static void setRecentLocations(String newDbLocation) {
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		int count = ips.getInt("recentDbLocationCount");
		String location;
		ArrayList<String> list = new ArrayList<String>();
		int i = 0, start;

		// Blank slots, including those cleared by an earlier call, are skipped; only a missing key
		// ends the scan.
		while (ips.contains("recentDbLocation" + i)) {
			location = ips.getString("recentDbLocation" + i);
			if (location == null || location.trim().equals("")) {
				i += 1;
				continue;
			}
			// Every slot read is blanked, and the loop below rewrites only the kept entries
			// starting at slot 0.
			ips.setValue("recentDbLocation" + i, "");
			if (location.equalsIgnoreCase(newDbLocation)) {
				// New db location is already in the list of recent db Locations
				// so don't add it to the list
			} else {
				list.add(location);
			}
			i += 1;
		}

		list.add(newDbLocation);
		start = 0;
		// Only the newest count entries are kept. A count of 0, the int preference default, keeps
		// none.
		if (list.size() > count) {
			start = list.size() - count;
		}

		for (i = start; i < list.size(); i++) {
			location = list.get(i);
			ips.setValue("recentDbLocation" + (i - start), location);
		}
	}

	public static void saveDbLocation(String newDbLocation) {
		lastDbLocation = newDbLocation;

		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.setValue("lastDbLocation", newDbLocation);
	}

	/**
	 * Each conversion gets its own connection, and they run in the listed order with packDb last.
	 */
	public static void convertdb() {
		// Perform convertions if required
		DbConvertor dbConvertor = new DbConvertor();

		dbConvertor.convertdbForRel316(ConnectionFactory.getConnection(dbLocation));
		dbConvertor.convertdbForRel31604(ConnectionFactory.getConnection(dbLocation));
		dbConvertor.convertdbForRel32001(ConnectionFactory.getConnection(dbLocation));
		dbConvertor.convertdbForRel33001(ConnectionFactory.getConnection(dbLocation));

		dbConvertor.packDb(ConnectionFactory.getConnection(dbLocation));
	}
}
