/*
 * Brings an existing database's schema up to date and periodically compacts its tables, always
 * working on a connection passed in by the caller. Each convertdbForRel method probes for one
 * column or table by preparing a select; an SQLException from the prepare is taken to mean the
 * change is missing. It then runs the needed DDL, makes dbversion hold 4.0004, commits and logs.
 * Any failure in that path rolls back, logs and ends the process. Because every conversion ends by
 * adding the column or table it probed for, repeat calls find it and change nothing.
 * isDbLatestVersion reads back the stored version, and packDb uses a counter kept in the
 * preference store.
 */
package moviemanager.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

public class DbConvertor {
	
	/**
	 * Returns true only when the first dbversion row holds exactly 4.0004, the same literal the
	 * converters write; an empty table, any other value, or an SQL error such as a missing table
	 * gives false.
	 */
	public boolean isDbLatestVersion(Connection conn){
	    String sql = "";
        PreparedStatement ps = null;
	    sql = "select version from dbversion";
    	try{				
    		ps = conn.prepareStatement(sql);
    		ResultSet rs = ps.executeQuery();
    		if (rs.next()){
    			Double version = rs.getDouble("version");
    			rs.close();
    			rs = null;
    			if (version.doubleValue() == 4.0004){
    				return true;
    			}else{
    				return false;
    			}
    		}else{
    	       rs.close();
    		}
    	}catch(SQLException e) {
    		if (ps!=null){
    			try { ps.close(); } catch (SQLException e2) { }
    		}
    		ps = null;
    		return false;
        } 
		finally {
			// Runs on every path, including the returns inside try, so the statement is always
			// closed once.
			if (ps!=null){
				try { ps.close(); } catch (SQLException e) { }
				ps=null;
			}
		}
		return false;

	}
	
	/**
	 * Makes no change.
	 */
	public void convertdbForRel312(Connection conn){
	}
	
	/**
	 * When release316 is missing, the comment column is rebuilt as varchar(3000): add a temporary
	 * column, copy, drop, rename. The copy must come before the drop or the text is lost. Adding
	 * release316 last makes later probes succeed, so the rebuild runs once.
	 */
	public void convertdbForRel316(Connection conn){
        String sql = "";
        Statement statement = null;
		ILog log = Activator.getDefault().getLog();

    	sql = "select release316 from movies";
    	try{				
    		// Preparing alone is enough for Derby to reject an unknown column; nothing is executed
    		// and the statement is closed at once.
    		PreparedStatement ps = conn.prepareStatement(sql);
    		if (ps!=null){
    			ps.close();
    			ps=null;
    		}
    	}catch(SQLException e) {
			try {
	    		statement = conn.createStatement();
	    		sql = "ALTER TABLE movies ADD COLUMN comment_temp varchar(3000) ";
	    		statement.execute(sql);
	    		sql = "	UPDATE movies SET comment_temp=comment ";
	    		statement.execute(sql);
	    		sql = "	ALTER TABLE movies drop COLUMN comment ";
	    		statement.execute(sql);
	    		sql = "	RENAME COLUMN movies.comment_temp TO comment ";
	    		statement.execute(sql);
	    		statement.close();
	    		statement = conn.createStatement();
	    		sql = "ALTER TABLE movies ADD COLUMN release316 char(1) ";
	    		statement.execute(sql);
	    		conn.commit();
	    		statement.close();
	    		statement = null;
				// Only the last statement run, the release316 ADD COLUMN, is in the logged text.
				log.log(new org.eclipse.core.runtime.Status(IStatus.INFO, "org.eclipse.ui", 0, sql + "\nDatabase Converted Successfully: " + new Date(),null));
				GuiUtils.logInfoAlways(sql + "\nDatabase Converted Successfully: " + new Date());
	        } catch (SQLException e1) {
	        	// Failure rolls back the uncommitted DDL, logs it and exits with status 0.
	        	e1.printStackTrace();
                try {
                	conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
                	GuiUtils.logError(e2);
				}                    
            	GuiUtils.logError(e1);
				System.exit(0);
	        }                    
    	}
}

	/**
	 * Probes for the dbversion table itself. When the table exists, a 4.0004 row is inserted
	 * without checking existing rows and without a commit here.
	 */
	public void convertdbForRel31604(Connection conn){
        String sql = "";
        Statement statement = null;
		ILog log = Activator.getDefault().getLog();

    	sql = "select version from dbversion";
    	try{				
    		PreparedStatement ps = conn.prepareStatement(sql);
    		if (ps!=null){
    			ps.close();
    			ps=null;
    		}
    		String logLine = "";
			statement = conn.createStatement();
			sql = "	insert into dbversion ( version ) values (4.0004)";
			statement.execute(sql);
			logLine = logLine + sql;
			logLine = logLine + "\n";
			statement.close();
			statement = null;
    	}catch(SQLException e) {
			try {
				String logLine = "";
	    		statement = conn.createStatement();
	    		// With no dbversion table, creates it, seeds 4.0004, adds trailerurl to movies and
	    		// commits all three together.
	    		sql = "CREATE TABLE dbversion (version DOUBLE) ";
	    		statement.execute(sql);
	    		logLine = logLine + sql;
	    		logLine = logLine + "\n";
				sql = "	insert into dbversion ( version ) values (4.0004)";
				statement.execute(sql);
				logLine = logLine + sql;
				logLine = logLine + "\n";
	    		sql = "	ALTER TABLE movies ADD COLUMN trailerurl VARCHAR(200) ";
	    		statement.execute(sql);
	    		logLine = logLine + sql;
	    		logLine = logLine + "\n";
	    		conn.commit();
	    		statement.close();
	    		statement = null;
				log.log(new org.eclipse.core.runtime.Status(IStatus.INFO, "org.eclipse.ui", 0, logLine + "\nDatabase Converted Successfully: " + new Date(),null));
				GuiUtils.logInfoAlways(logLine + "\nDatabase Converted Successfully: " + new Date());
	        } catch (SQLException e1) {
	        	e1.printStackTrace();
                try {
                	conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
                	GuiUtils.logError(e2);
				}                    
            	GuiUtils.logError(e1);
				System.exit(0);
	        }                    
    	}
}
	
	/**
	 * When SkipLookup is missing, dbversion is set to 4.0004 (inserted into an empty table,
	 * otherwise updated) and then the column is added.
	 */
	public void convertdbForRel32001(Connection conn){
        String sql = "";
        Statement statement = null;
		ILog log = Activator.getDefault().getLog();

    	sql = "select SkipLookup from movies";
    	try{				
    		PreparedStatement ps = conn.prepareStatement(sql);
    		if (ps!=null){
    			ps.close();
    			ps=null;
    		}
    	}catch(SQLException e) {
			try {
	    		sql = "select version from dbversion";
	    		String logLine = "";
	    		statement = conn.createStatement();
	    		ResultSet rs = statement.executeQuery(sql);
	    		// Executing another SQL statement on the Statement that produced rs closes rs
	    		// under JDBC rules, so rs is only read here, before either branch runs.
	    		if (!rs.next()){
					statement.close();
					statement = conn.createStatement();
					sql = "	insert into dbversion ( version ) values (4.0004)";
					statement.execute(sql);
					logLine = logLine + sql;
					logLine = logLine + "\n";
	    		}else{
	    			// With no WHERE clause, every dbversion row is set to 4.0004.
	    			sql = "	UPDATE dbversion SET version = 4.0004";
	    			statement.execute(sql);
					logLine = logLine + sql;
					logLine = logLine + "\n";
	    		}
	    		rs.close();
	    		rs = null;
	    		sql = "	ALTER TABLE movies ADD COLUMN SkipLookup CHAR(1) ";
	    		statement.execute(sql);
	    		logLine = logLine + sql;
	    		logLine = logLine + "\n";
	    		conn.commit();
	    		statement.close();
	    		statement = null;
				log.log(new org.eclipse.core.runtime.Status(IStatus.INFO, "org.eclipse.ui", 0, logLine + "\nDatabase Converted Successfully For 3.2006: " + new Date(),null));
				GuiUtils.logInfoAlways(logLine + "\nDatabase Converted Successfully For 3.2006: " + new Date());
	        } catch (SQLException e1) {
	        	e1.printStackTrace();
                try {
                	conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
                	GuiUtils.logError(e2);
				}                    
            	GuiUtils.logError(e1);
            	// Unlike the earlier converters, the user sees a message box before the process
            	// exits.
            	GuiUtils.errorMessageBox("ERROR CONVERTING DATABASE FOR 3.2006 - CONTACT MM SUPPORT");
				System.exit(0);
	        }                    
    	}
}

	/**
	 * Same pattern as convertdbForRel32001, but the probed and added column is REG_K101 on
	 * dbversion rather than a movies column.
	 */
	public void convertdbForRel33001(Connection conn){
        String sql = "";
        Statement statement = null;
		ILog log = Activator.getDefault().getLog();

    	sql = "select REG_K101 from dbversion";
    	try{				
    		PreparedStatement ps = conn.prepareStatement(sql);
    		if (ps!=null){
    			ps.close();
    			ps=null;
    		}
    	}catch(SQLException e) {
			try {
	    		sql = "select version from dbversion";
	    		String logLine = "";
	    		statement = conn.createStatement();
	    		ResultSet rs = statement.executeQuery(sql);
	    		if (!rs.next()){
					statement.close();
					statement = conn.createStatement();
					sql = "	insert into dbversion ( version ) values (4.0004)";
					statement.execute(sql);
					logLine = logLine + sql;
					logLine = logLine + "\n";
	    		}else{
	    			sql = "	UPDATE dbversion SET version = 4.0004";
	    			statement.execute(sql);
					logLine = logLine + sql;
					logLine = logLine + "\n";
	    		}
	    		rs.close();
	    		rs = null;
	    		sql = "	ALTER TABLE dbversion ADD COLUMN REG_K101 VARCHAR(30)";
	    		statement.execute(sql);
	    		logLine = logLine + sql;
	    		logLine = logLine + "\n";
	    		conn.commit();
	    		statement.close();
	    		statement = null;
				log.log(new org.eclipse.core.runtime.Status(IStatus.INFO, "org.eclipse.ui", 0, logLine + "\nDatabase Converted Successfully For 4.0004: " + new Date(),null));
				GuiUtils.logInfoAlways(logLine + "\nDatabase Converted Successfully For 4.0004: " + new Date());
	        } catch (SQLException e1) {
	        	e1.printStackTrace();
                try {
                	conn.rollback();
				} catch (SQLException e2) {
					e2.printStackTrace();
                	GuiUtils.logError(e2);
				}                    
            	GuiUtils.logError(e1);
            	GuiUtils.errorMessageBox("ERROR CONVERTING DATABASE FOR 4.0004 - CONTACT MM SUPPORT");
				System.exit(0);
	        }                    
    	}
}

	/**
	 * Trace of packDbCounter: 0 or 16 resets it to 1 and compresses; 1 to 15 only increments and
	 * returns. After a compress at 1, calls raise it to 2..16, and the call that finds 16
	 * compresses again. restoreDb's reset to 0 forces a compress on the next call.
	 */
	public void packDb(Connection conn){
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		int counter = ips.getInt("packDbCounter");
		// Tables are compressed only once every 16 calls
		if (counter == 0 || counter >= 16){
			ips.setValue("packDbCounter", 1);
		}else{
			counter++;
			ips.setValue("packDbCounter", counter);
			return;
		}
		ILog log = Activator.getDefault().getLog();
		try {
			CallableStatement cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			// Table names are upper case because the procedure matches identifiers as Derby stores
			// unquoted names.
			cs.setString(1,"APP");
			cs.setString(2,"MOVIES");
			cs.setShort(3, (short) 0);
			cs.execute();
			cs.close();
			conn.commit();
			
			cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			cs.setString(1,"APP");
			cs.setString(2,"ACTORS");
			cs.setShort(3, (short) 0);
			cs.execute();
			cs.close();
			conn.commit();
			
			cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			cs.setString(1,"APP");
			cs.setString(2,"GENRE");
			cs.setShort(3, (short) 0);
			cs.execute();
			cs.close();
			conn.commit();
			
			cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			cs.setString(1,"APP");
			cs.setString(2,"MOVIEGENRE");
			cs.setShort(3, (short) 0);
			cs.execute();
			cs.close();
			conn.commit();
			
			cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			cs.setString(1,"APP");
			cs.setString(2,"MOVIECAST");
			cs.setShort(3, (short) 0);
			// MOVIECAST and MOVIEIMAGE are not committed separately; their compresses are
			// committed together with ACTORIMAGE's at the end.
			cs.execute();
			cs.close();
			
			cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			cs.setString(1,"APP");
			cs.setString(2,"MOVIEIMAGE");
			cs.setShort(3, (short) 0);
			cs.execute();
			cs.close();
			
			cs = conn.prepareCall
		    ("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
			cs.setString(1,"APP");
			cs.setString(2,"ACTORIMAGE");
			cs.setShort(3, (short) 0);
			cs.execute();
			cs.close();
			conn.commit();
			log = Activator.getDefault().getLog();
			log.log(new org.eclipse.core.runtime.Status(IStatus.INFO, "org.eclipse.ui", 0, "TABLES COMPRESSED \nDatabase Packed Successfully: " + new Date(),null));
			GuiUtils.logInfoAlways("TABLES COMPRESSED \nDatabase Packed Successfully: " + new Date());
        } catch (SQLException e1) {
        	// Any compress failure rolls back, logs and exits; the counter has already been set to
        	// 1 by then.
        	e1.printStackTrace();
            try {
            	conn.rollback();
			} catch (SQLException e2) {
				e2.printStackTrace();
            	GuiUtils.logError(e2);
			}                    
        	GuiUtils.logError(e1);
			System.exit(0);
        }                    
	}
}
