/*
 * Checks the trial start date kept in two places, the user preference node and the database,
 * saving both first and restoring both in finally. It reads the date the first start wrote and
 * writes an expired date to each store, then reads it back. It also checks that a preference value
 * that does not parse reads as null.
 */
package moviemanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Date;
import java.util.prefs.Preferences;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;

import org.junit.Test;

/**
 * The trial start date lives in java.util.prefs and in dbversion.REG_K101; the test puts both back.
 */
public class RegUtilTest {

	@Test
	public void trialDateIsReadAndWrittenInBothStores() throws Exception {
		Preferences prefs = Preferences.userRoot();
		String savedPref = prefs.get(Activator.REG_K101, null);
		Date savedDb = RegUtil.getDbK101();
		try {
			Date firstStart = RegUtil.getRegK101();
			assertNotNull("the date the first start wrote", firstStart);
			// The first-start date must fall within the last hour (3,600,000 ms).
			assertTrue(System.currentTimeMillis() - firstStart.getTime() < 3600000L);
			assertNull("the shipped database holds no date", savedDb);

			// 31 days back: 31 × 24 × 3600 × 1000 = 2,678,400,000 ms, kept in long by the 31L.
			String expired = String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
			RegUtil.setRegK101(expired);
			// Read back by its raw key to check it is stored as millisecond text.
			assertEquals(expired, prefs.get("ca.mm.actv101", null));
			assertEquals(Long.parseLong(expired), RegUtil.getRegK101().getTime());

			RegUtil.setDbK101(expired);
			Connection conn = ConnectionFactory.getConnection(null);
			conn.rollback();
			conn.createStatement().execute("insert into dbversion ( version ) values (4.0004)");
			conn.commit();
			assertEquals(Long.parseLong(expired), RegUtil.getDbK101().getTime());

			prefs.put(Activator.REG_K101, "not a date");
			assertNull(RegUtil.getRegK101());
		} finally {
			if (savedPref == null)
				prefs.remove(Activator.REG_K101);
			else
				prefs.put(Activator.REG_K101, savedPref);
			// flush pushes the restored preference to its backing store.
			prefs.flush();
			RegUtil.setDbK101(savedDb == null ? null : String.valueOf(savedDb.getTime()));
		}
	}
}
