/*
 * Keeps one shared JDBC connection to an embedded Apache Derby database stored in a
 * "MovieManagerDb" folder under a chosen location, and swaps that folder's contents when restoring
 * or creating a database. getConnection opens the connection once through createConnection and
 * then runs DbManager.convertdb. createConnection asks the user for another location, or exits,
 * when the database is missing or cannot be opened. restoreDb and createNewDbFromEmptyDb shut the
 * database down before deleting and copying its folder, and closeConn commits, closes and stops
 * the Derby engine. All methods share the static conn field; null there means no open connection.
 */
package moviemanager.db;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import moviemanager.Activator;
import moviemanager.gui.action.DefaultDatabaseAction;
import moviemanager.gui.util.GuiUtils;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

public class ConnectionFactory {
    /**
     * Loaded with Class.forName in createConnection before the first DriverManager call.
     */
    private static String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    private static String protocol = "jdbc:derby:";
    /**
     * The one connection every caller shares; getConnection builds it only while it is null, and
     * createConnection closes an existing one before replacing it.
     */
    private static Connection conn = null;
    /**
     * Reused across connects; user and password are set to empty strings just before each
     * DriverManager.getConnection.
     */
    private static Properties props = new Properties();

    /**
     * The argument matters only on the first call; once conn is set, it is returned unchanged. A
     * null argument falls back to DbManager.dbLocation, which is initialised first if still unset,
     * and convertdb runs only right after a new connection is made.
     */
    public static Connection getConnection(String dbLocation){
		if (conn == null){
			if (DbManager.dbLocation==null){
				DbManager.initializeDbLocationsPostStartup();			
			}
			if (dbLocation == null){
				dbLocation = DbManager.dbLocation;
			}
			createConnection(dbLocation);
			DbManager.convertdb();
    	}
		return conn;    	
    }
    
    @SuppressWarnings("unchecked")
	public static void createConnection(String newDbLocation){

    	// The presence of Derby's service.properties is taken as proof that a database exists in
    	// the folder.
    	File testFile = new File(newDbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR + "service.properties");
    	File lockFile = new File(newDbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR + "db.lck");
    	
    	// A lock file is only logged; it does not stop the connect attempt.
    	if(lockFile.exists()){
    		GuiUtils.logDebugInfo("Database lock file present: " + lockFile);
    	}
    	// With no database, the user picks a folder; an empty choice exits, otherwise
    	// DbManager.newDbLocation takes over and this call returns without opening a connection.
    	if (!testFile.exists()){
    		GuiUtils.errorMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),Activator.getMessage("msg_Error-Databaseismissing.PleaseselectanewDatabaselocation"));
    		newDbLocation = DbLocator.selectDbLocation(Activator.getActivator().getDefaultDbFolder(),false);
        	if (newDbLocation == null || newDbLocation.equals("")){
        		GuiUtils.errorMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),Activator.getMessage("msg_AMovieManagerdatabasewasnotselected.Shuttingdown"));
        		System.exit(0);
        	}
    		DbManager.newDbLocation(newDbLocation,false);
    		return;
    	}
		GuiUtils.logDebugInfo("Database Location : " + newDbLocation);
		try {
			Class.forName(DRIVER);
		} catch (ClassNotFoundException e) {
			GuiUtils.errorMessageBox("ERROR - DATABASE DRIVER CLASS MISSING. REINSTALL MOVIEMANAGER");
			GuiUtils.logError(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		// Commit errors are ignored so close is still tried, and conn is reset to null first, so a
		// failed connect below leaves no stale connection.
		if (conn != null) {
			try {
				conn.commit();
			} catch (SQLException e1) {
			}
			try {
				conn.close();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(), e);
			}
			conn = null;
		}
		props.put("user", "");
		props.put("password", "");
		try{
			conn = DriverManager.getConnection(protocol + newDbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb", props);
			// Autocommit is off, so every change needs an explicit commit; closeConn and restoreDb
			// commit before closing.
			conn.setAutoCommit(false);
		} catch (SQLException sqle) {
			ILog log = Activator.getDefault().getLog();
			// Logs the chained next exception when there is one, otherwise the exception itself.
			log.log(new org.eclipse.core.runtime.Status(IStatus.ERROR, "org.eclipse.ui", 39, "ERROR Getting Connection - Another Copy Of MovieManager May Be Running", sqle.getNextException()!=null?sqle.getNextException():sqle));
			int answer = GuiUtils.warningMessageBoxOKCancel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),Activator.getMessage("msg_Errorgettingadatabaseconnection"));
			if (answer == SWT.CANCEL){
				System.exit(0);
			}
			// When the current location is not the default folder, Yes opens the default database,
			// No falls through to choosing a folder, and Cancel exits.
			if (!DbManager.dbLocation.equals(Activator.getActivator().getDefaultDbFolder())){
				answer = GuiUtils.infoYesNoCancelMessageBox(Activator.getMessage("msg_ClickYestoopenDefaultDatabaseorclickNotoselectanewDatabaselocation"));	    			
				if (answer == SWT.CANCEL){
				System.exit(0);
				}
				if (answer == SWT.YES){
					DefaultDatabaseAction dda = new DefaultDatabaseAction(null, "");
					dda.runNoConfirm();
					return;
				}
			}
			newDbLocation = DbLocator.selectDbLocation(Activator.getActivator().getDefaultDbFolder(),false);
	    	if (newDbLocation == null || newDbLocation.equals("")){
		    	// If the first selection returns nothing, it is asked again with the flag set to
		    	// true.
		    	newDbLocation = DbLocator.selectDbLocation(Activator.getActivator().getDefaultDbFolder(),true);
	    	}
	    	if (newDbLocation == null || newDbLocation.trim().equals("")){
	    		GuiUtils.errorMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),Activator.getMessage("msg_AMovieManagerdatabasewasnotselected.Shuttingdown"));
        		System.exit(0);
	    	}

    		DbManager.newDbLocation(newDbLocation,false);
			return;
		}
    	// The location is recorded only after a successful connect.
    	DbManager.dbLocation = newDbLocation;
		GuiUtils.logDebugInfo("Connected to the MovieManager database.");
    }
   

	/**
	 * Needs backupLocation/MovieManagerDb/service.properties, else returns (showing an error
	 * unless silent). With backup set and at least one movie, the current database is first saved
	 * through SYSCS_BACKUP_DATABASE. The live database is then shut down, its folder deleted and
	 * replaced by a copy of the backup, reconnected and converted.
	 */
	public static void restoreDb(String backupLocation, boolean silent, boolean backup) throws Exception{
		int i;

	    File testFile = new File(backupLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR + "service.properties");
	    if(!testFile.exists()) {
    		if (!silent){
    			GuiUtils.errorMessageBox(Activator.getMessage("msg_Error-NewDatabaseismissing") + ": " + backupLocation);
    		}
	    	return;
	    }
	    File fileBak = new File(backupLocation + Activator.FILE_SEPARATOR + "MovieManagerDb");
		
		
		if (!silent){
			GuiUtils.closeEditors(false);	
		}
		String systemBackup = null;
		if (backup){
			int count = 0;
			
		    count = MovieFacade.getMovieCount();
			
		    if (count > 0){
			    i = 0;
			    // Find the first backup directory name not yet in use
			    File tempBak = new File(DbManager.dbLocation + "/MovieManagerDbBackup/dbbackup"+i);
			    if (tempBak.isDirectory()){
					// Example: with dbbackup0 and dbbackup1 present, the loop stops at i=2 and
					// dbbackup2 is created.
					for  (; (i<1000 && tempBak.isDirectory());){
					    i++;
					    tempBak = new File(DbManager.dbLocation + "/MovieManagerDbBackup/dbbackup"+i);
					}
				}
				tempBak.mkdir();
				systemBackup = tempBak.getAbsolutePath();
				// This local variable shadows the static field. Closing it closes the shared
				// connection, but the field keeps the closed object until it is replaced or
				// cleared below.
				Connection	conn = getConnection(null);
						
				CallableStatement cs = conn.prepareCall
					("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
				cs.setString(1,systemBackup);
				cs.execute();
				cs.close();
				if (conn != null) {
					conn.commit();
					conn.close();
					conn = null;
				}
		    }
		}
		
		try{
		    // Derby reports a successful shutdown by throwing an SQLException, so the catch only
		    // logs its message.
		    DriverManager.getConnection("jdbc:derby:" + DbManager.dbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + "; shutdown=true");
		}catch(SQLException e) {
			GuiUtils.logInfoAlways(e.getMessage());
		}
		
	    File filedb = new File(DbManager.dbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb");
		try {
			FileUtils.deleteDirectory(filedb);
		} catch (IOException e) {
			GuiUtils.logError(e);
			// The copy has not started yet, so the connection is reopened on the old location
			// before the error is raised.
			ConnectionFactory.createConnection(DbManager.dbLocation);
			throw new SQLException("Database Directory Not Removed");
		}
	    try {
	    	FileUtils.copyDirectory(fileBak, filedb);
		} catch (IOException e) {
			GuiUtils.logError(e);
    		GuiUtils.errorMessageBox(Activator.getMessage("msg_Databaselocationisnotaccessible") + ": " + filedb);
			// At this point conn is the static field, cleared so the next getConnection opens a
			// fresh connection.
			conn = null;
			throw new Exception("Database location is not accessible: " + filedb);
		}
		
	    ConnectionFactory.createConnection(DbManager.dbLocation);
	    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	    // A counter of 0 makes DbConvertor.packDb compress the tables on its next call.
	    ips.setValue("packDbCounter", 0);
	    DbManager.convertdb();
	    if (systemBackup != null && !silent){
			GuiUtils.infoMessageBox(Activator.getMessage("msg_Thedatabasehasbeenrestored.Abackupcopyofthepreviousdatabasewasputin") + ": " + systemBackup);
	    }
	    
	}
	
	/**
	 * Replaces newLocation/MovieManagerDb with a copy of the empty database folder; it neither
	 * reconnects nor changes DbManager.dbLocation, and a failed copy exits the program.
	 */
	public static void createNewDbFromEmptyDb(String newLocation) throws SQLException{
		if (conn != null) {
			conn.commit();
			conn.close();
			conn = null;
		}
		try{
		    DriverManager.getConnection("jdbc:derby:" + DbManager.dbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + "; shutdown=true");
		}catch(SQLException e) {
			GuiUtils.logInfoAlways(e.getMessage());
		}
		
		File newDb = new File(newLocation + Activator.FILE_SEPARATOR + "MovieManagerDb");
		try {
			FileUtils.deleteDirectory(newDb);
		} catch (IOException e) {
			// A failed delete stops here, so the empty database is not copied over leftover files
			GuiUtils.logError(e);
			throw new SQLException("Database Directory Not Removed");
			}
		File emptyDb = new File(Activator.EMPTY_DB_LOCATION + Activator.FILE_SEPARATOR + "MovieManagerDb");
		try {
			FileUtils.copyDirectory(emptyDb, newDb);
		} catch (IOException e) {
			GuiUtils.logError(e);
			System.exit(0);
		}			
	}

	public static void closeConn(){
		try {
			if (conn != null) {
				conn.commit();
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			GuiUtils.logError(e.getMessage(), e);
		}
		try {
			// A URL with no database name shuts down the whole Derby engine; the exception Derby
			// throws on success is ignored.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (Exception e) {			
		}
	}
}
