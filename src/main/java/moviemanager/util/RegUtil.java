package moviemanager.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.prefs.Preferences;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.gui.util.GuiUtils;

/**
 * Reads and writes the two copies of the licence date: the user preference Activator.REG_K101 and
 * the column dbversion.REG_K101. Both hold epoch milliseconds as text. No method throws.
 */
public class RegUtil {

	/**
	 * The preference copy, or null when it is missing or not a number.
	 */
	public static Date getRegK101() {
		try {
			String value = Preferences.userRoot().get(Activator.REG_K101, null);
			if (value == null) {
				return null;
			}
			return new Date(Long.parseLong(value.trim()));
		} catch (Exception e) {
			GuiUtils.logError("Problem reading Reg k101 date.", e); //$NON-NLS-1$
			return null;
		}
	}

	public static void setRegK101(String millis) {
		try {
			Preferences p = Preferences.userRoot();
			p.put(Activator.REG_K101, millis);
			p.flush();
		} catch (Exception e) {
			GuiUtils.logError("Problem writing Reg k101 date.", e); //$NON-NLS-1$
		}
	}

	/**
	 * The database copy, taken from any dbversion row where it is set, or null when there is none.
	 */
	public static Date getDbK101() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Connection conn = ConnectionFactory.getConnection(null);
			String sql = "select REG_K101 from dbversion where REG_K101 is not null"; //$NON-NLS-1$
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				String value = rs.getString(1);
				try {
					return new Date(Long.parseLong(value.trim()));
				} catch (NumberFormatException e) {
					// try the next row
				}
			}
		} catch (Exception e) {
			GuiUtils.logError("Problem reading Db k101 date.", e); //$NON-NLS-1$
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Sets the database copy on every dbversion row and commits.
	 */
	public static void setDbK101(String millis) {
		PreparedStatement ps = null;
		try {
			Connection conn = ConnectionFactory.getConnection(null);
			String sql = "update dbversion set REG_K101 = ?"; //$NON-NLS-1$
			ps = conn.prepareStatement(sql);
			ps.setString(1, millis);
			ps.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			GuiUtils.logError("Problem writing Db k101 date.", e); //$NON-NLS-1$
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}
}
