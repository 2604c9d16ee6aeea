package moviemanager.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.BoxSet;
import moviemanager.vo.BoxSetImage;
import moviemanager.vo.Movie;

/**
 * Provides data access methods for BoxSet objects.
 * 
 */
public class BoxSetFacade {
	/**
	 * Returns a list of all boxSets on the database.
	 * 
	 * @return the boxSets
	 * @throws java.sql.SQLException
	 */
	public static Collection<BoxSet> getAllBoxSets() throws SQLException {

		String tableName = "boxSets";

		Connection conn = ConnectionFactory.getConnection(null);

		Collection<BoxSet> col = new ArrayList<BoxSet>();

		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("select * from " + tableName + " order by title ");
		while (rs.next()) {
			BoxSet boxSet = setupBoxSet(rs);
			col.add(boxSet);
		}
		rs.close();
		statement.close();

		return col;
	}

	/**
	 * Retrieves the boxSets that match the search criteria.
	 * 
	 * @param column
	 *            the column to supply search criteria on
	 * @param parm
	 *            the entered search criteria
	 * @return the matching boxSets
	 * @throws java.sql.SQLException
	 */
	public static Collection<BoxSet> getSelectedBoxSets(String column, String parm) throws SQLException {

		Collection<BoxSet> col = new ArrayList<BoxSet>();

		if ((parm == null) || (parm.trim().equals(""))) {
			return col;
		}

		Connection conn = ConnectionFactory.getConnection(null);
		Statement statement = conn.createStatement();

		boolean integerColumn = false;
		if (column.equalsIgnoreCase(Movie.TITLE_LABEL)) {
			column = "title";
		} else if (column.equalsIgnoreCase(Movie.YEAR_LABEL)) {
			column = "yearmade";
			integerColumn = true;
		} else if (column.equalsIgnoreCase(Movie.PERSONAL_RATING_LABEL)) {
			column = "personalRating";
		} else if (column.equalsIgnoreCase(Movie.ON_LOAN_TO_LABEL)) {
			column = "onLoanTo";
		} else {
			column = "title";
		}

		if (!integerColumn) {
			column = "UPPER(" + column + ")";
		}

		boolean first = true;

		String sql = "";
		sql += "select * from boxSets where ";
		parm = parm.replace('\'', '"');
		parm = parm.toUpperCase();
		boolean done = false;
		while (!done) {
			int index1 = parm.indexOf('"');
			if (index1 > -1) {
				int index2 = parm.indexOf('"', index1 + 1);
				if (index2 > -1) {
					String temp = parm.substring(index1 + 1, index2).trim();
					if (temp.length() > 0 && (!integerColumn || isInteger(temp))) {
						if (integerColumn) {
							if (first == false) {
								sql += " OR ";
							}
							sql += " (" + column + " = " + temp + ") ";
							first = false;
						} else {
							if (first == false) {
								sql += " AND ";
							}
							sql += " (" + column + " like '%" + temp + "%') ";
							first = false;
						}
					}
					if (index2 + 2 > parm.length()) {
						index2 = parm.length() - 1;
					}
					parm = (parm.substring(0, index1) + parm.substring(index2 + 1)).trim();
				} else {
					done = true;
				}
			} else {
				done = true;
			}
		}

		parm = parm.replace('"', ' ').trim();
		if (parm.indexOf(' ') > -1) {
			StringTokenizer st = new StringTokenizer(parm, " ");
			while (st.hasMoreElements()) {
				String temp = st.nextToken();
				// Remove whitespace
				temp = temp.trim();
				if (temp.length() > 0 && (!integerColumn || isInteger(temp))) {
					if (integerColumn) {
						if (first == false) {
							sql += " OR ";
						}
						sql += " (" + column + " = " + temp + ") ";
						first = false;
					} else {
						if (first == false) {
							sql += " AND ";
						}
						sql += "(" + column + " like '%" + temp + "%')";
						first = false;
					}
				}
			}
		} else {
			if (parm.length() > 0) {
				if (integerColumn) {

					// Check to see that we have a numeric parameter
					try {
						Integer.parseInt(parm.trim());
					} catch (Exception e) {
						statement.close();
						return col;
					}

					if (first == false) {
						sql += " OR ";
					}
					sql += " (" + column + " = " + parm.trim() + ") ";
					first = false;
				} else {
					if (first == false) {
						sql += " AND ";
					}
					sql += "(" + column + " like '%" + parm.trim() + "%')";
					first = false;
				}
			}
		}

		if (first != true) {
			ResultSet rs = statement.executeQuery(sql);
			while (rs.next()) {

				BoxSet boxSet = setupBoxSet(rs);
				col.add(boxSet);
			}

			rs.close();
		}
		statement.close();

		return col;
	}

	/**
	 * Returns whether the value is a whole number.
	 * 
	 * @param value
	 *            the value to check
	 * @return true if the value parses as an integer
	 */
	private static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Inserts the boxSet into the database.
	 * 
	 * @param boxSet
	 *            the boxSet to be inserted
	 * @param conn
	 * @return the new boxSet
	 * @throws java.sql.SQLException
	 */
	public static BoxSet insertBoxSet(BoxSet boxSet, Connection conn) throws SQLException {

		boolean isInTransaction = true;
		if (conn == null) {
			isInTransaction = false;
			conn = ConnectionFactory.getConnection(null);
		}

		int year = 0;
		try {
			year = Integer.parseInt(boxSet.getYearmade());
		} catch (Exception e) {
		}

		String sql = "insert into boxSets  (  title, yearmade, addedon, description, personalRating, onloanto ) values ( ?, ?, ?, ?, ?, ?)";

		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 0;

		i++;
		ps.setString(i, boxSet.getTitle());

		i++;
		ps.setInt(i, year);

		i++;
		ps.setDate(i, boxSet.getAddedOn());

		i++;
		ps.setString(i, boxSet.getDescription());

		i++;
		ps.setString(i, boxSet.getPersonalRating());

		i++;
		ps.setString(i, boxSet.getOnLoanTo());

		ps.execute();
		ps.close();

		// Retrieve the inserted boxSet
		sql = "select * from boxSets where id in " + "(select max(id) from boxSets)";

		ps = conn.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			BoxSet boxSet2 = setupBoxSet(rs);
			boxSet.setId(boxSet2.getId());
			rs.close();
			ps.close();
			if (!isInTransaction) {
				conn.commit();
			}
			return boxSet;
		} else {
			rs.close();
			ps.close();
			throw new SQLException("ERROR - Failed to retrieve boxSet on insert.");
		}
	}

	/**
	 * Updates the boxSet on the database.
	 * 
	 * @param boxSet
	 *            the boxSet to be updated
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	public static void updateBoxSet(BoxSet boxSet, Connection conn) throws SQLException {

		boolean isInTransaction = true;

		if (conn == null) {
			isInTransaction = false;
			conn = ConnectionFactory.getConnection(null);
		}

		int year = 0;
		try {
			year = Integer.parseInt(boxSet.getYearmade());
		} catch (Exception e) {
		}

		String sql = "update boxSets set title = ?, yearmade = ?, addedon = ?, description = ?, personalRating = ?, onloanto = ?  where id = ?";

		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 0;

		i++;
		ps.setString(i, boxSet.getTitle());

		i++;
		ps.setInt(i, year);

		i++;
		ps.setDate(i, boxSet.getAddedOn());

		i++;
		ps.setString(i, boxSet.getDescription());

		i++;
		ps.setString(i, boxSet.getPersonalRating());

		i++;
		ps.setString(i, boxSet.getOnLoanTo());

		i++;
		ps.setInt(i, boxSet.getId());

		ps.execute();
		ps.close();

		if (!isInTransaction) {
			try {
				conn.commit();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(), e);
				throw e;
			}
		}
	}

	/**
	 * Deletes all boxSets on the database.
	 * 
	 * @throws java.sql.SQLException
	 */
	public static void deleteAllBoxSets(Connection conn) throws SQLException {
		Statement statement = conn.createStatement();
		statement.execute("delete from boxSets");
	}

	/**
	 * Deletes the boxSet from the database.
	 * 
	 * @param boxSet
	 *            the boxSet to be deleted
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	public static void deleteBoxSet(BoxSet boxSet, Connection conn) throws SQLException {

		boolean commitRqd = false;

		if (conn == null) {
			commitRqd = true;
			conn = ConnectionFactory.getConnection(null);
		}

		String sql = "delete from boxSets where id = ?";
		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, boxSet.getId());

		ps.execute();
		ps.close();

		// delete all box set movie associations
		sql = "delete from boxSetmovie where boxsetid = ?";
		ps = conn.prepareStatement(sql);

		ps.setInt(1, boxSet.getId());

		ps.execute();
		ps.close();

		if (commitRqd) {
			conn.commit();
		}
	}

	public static void removeMovie(int boxSetId, int movieId, Connection conn) throws SQLException {

		boolean commitRqd = false;

		if (conn == null) {
			commitRqd = true;
			conn = ConnectionFactory.getConnection(null);
		}

		// delete the association between the box set and the movie
		String sql = "delete from boxSetmovie where boxsetid = ? and movieid = ?";
		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, boxSetId);
		ps.setInt(2, movieId);

		ps.execute();
		ps.close();

		if (commitRqd) {
			conn.commit();
		}
	}

	/**
	 * Returns the number of boxSets on the database.
	 * 
	 * @return the count
	 * @throws java.sql.SQLException
	 */
	public static int getBoxSetCount() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select count(*) from boxSets";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		rs.close();
		ps.close();
		return count;
	}

	/**
	 * Returns the boxSets on the database with the same title.
	 * 
	 * @param title
	 * @return the boxSets found
	 * @throws java.sql.SQLException
	 */
	public static Collection<BoxSet> getBoxSetsByTitle(String title) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);

		String sql = "select * from boxSets " + " where upper(title) = ?";

		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, title.toUpperCase());

		ResultSet rs = ps.executeQuery();
		Collection<BoxSet> col = loadBoxSetCollection(rs);
		rs.close();
		ps.close();
		return col;
	}

	/**
	 * Returns the boxSet with the same title.
	 * 
	 * @param title
	 * @return the boxSet
	 * @throws java.sql.SQLException
	 */
	public static BoxSet getBoxSetByTitle(String title) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from boxSets " + " where upper(title) = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, title.toUpperCase());
		ResultSet rs = ps.executeQuery();
		ArrayList<BoxSet> col = (ArrayList<BoxSet>) loadBoxSetCollection(rs);
		rs.close();
		if ((col == null) || (col.isEmpty())) {
			return null;
		} else {
			BoxSet boxSet = col.get(0);
			return boxSet;
		}
	}

	/**
	 * Returns the boxSet with the same id.
	 * 
	 * @param id
	 *            the unique id to find
	 * @return the boxSet
	 * @throws java.sql.SQLException
	 */
	public static BoxSet getBoxSetById(int id) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from boxSets " + " where id = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			BoxSet boxSet = setupBoxSet(rs);
			rs.close();
			ps.close();
			return boxSet;
		} else {
			rs.close();
			ps.close();
			return null;
		}
	}

	/**
	 * Returns the default view image of the boxSet with the same id.
	 * 
	 * @param id
	 *            the unique id to find
	 * @return the boxSet image
	 * @throws java.sql.SQLException
	 */
	public static BoxSetImage getBoxSetImageForView(int id) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from boxSetImage " + " where id = ? and viewDefault = '1' ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			BoxSetImage boxSetImage = setupBoxSetImage(rs);
			rs.close();
			ps.close();
			return boxSetImage;
		} else {
			rs.close();
			ps.close();
			return null;
		}
	}

	/**
	 * Returns the boxSet image for the boxSet with the specified id, type and sequence.
	 * 
	 * @param id
	 *            the boxSet id
	 * @param type
	 *            the boxSet image type
	 * @param sequence
	 *            the boxSet image sequence no.
	 * @return the boxSet image
	 * @throws java.sql.SQLException
	 */
	public static BoxSetImage getBoxSetImage(int id, int type, int sequence) throws SQLException {
		String tableName = "boxsetimage";
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from " + tableName + " where id = ? and type = ? and sequence = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, type);
		ps.setInt(3, sequence);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			BoxSetImage boxSetImage = setupBoxSetImage(rs);
			rs.close();
			return boxSetImage;
		} else {
			rs.close();
			return null;
		}
	}

	/**
	 * Updates the specified boxSet image on the database.
	 * 
	 * @param boxSetImage
	 *            the boxSetImage to update
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	public static void updateBoxSetImage(BoxSetImage boxSetImage, Connection conn) throws SQLException {
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		// Determine whether boxSetImage already exists on database
		String sql = "select id from boxsetimage " + " where id = ? and type = ? and sequence = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, boxSetImage.getId());
		ps.setInt(2, boxSetImage.getType());
		ps.setInt(3, boxSetImage.getSequence());
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			insertBoxSetImage(boxSetImage, conn);
			rs.close();
			ps.close();
			if (commit) {
				conn.commit();
			}
			return;
		} else {
			rs.close();
			ps.close();
		}

		sql = "update boxsetimage  set imageurl = ?, viewdefault = ?, htmldefault = ?, image = ?  where id = ? and type = ? and sequence = ? ";

		ps = conn.prepareStatement(sql);

		ps.setString(1, boxSetImage.getImageURL());
		ps.setString(2, boxSetImage.isViewDefault() ? "1" : "0");
		ps.setString(3, boxSetImage.isHtmlDefault() ? "1" : "0");
		ps.setBytes(4, boxSetImage.getImage());

		ps.setInt(5, boxSetImage.getId());
		ps.setInt(6, boxSetImage.getType());
		ps.setInt(7, boxSetImage.getSequence());

		ps.execute();
		ps.close();

		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Inserts the specified boxSet image into the database.
	 * 
	 * @param boxSetImage
	 *            the boxSet image
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	public static void insertBoxSetImage(BoxSetImage boxSetImage, Connection conn) throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		// Insert BoxSetImage into database
		String sql = "insert into boxsetimage  ( id, sequence, type, imageurl, viewdefault, htmldefault, image ) values ( ?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, boxSetImage.getId());
		ps.setInt(2, boxSetImage.getSequence());
		ps.setInt(3, boxSetImage.getType());
		ps.setString(4, boxSetImage.getImageURL());
		ps.setString(5, boxSetImage.isViewDefault() ? "1" : "0");
		ps.setString(6, boxSetImage.isHtmlDefault() ? "1" : "0");
		ps.setBytes(7, boxSetImage.getImage());

		ps.execute();
		ps.close();

		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Deletes the specified boxSet image from the database.
	 * 
	 * @param boxSetImage
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	public static void deleteBoxSetImage(BoxSetImage boxSetImage, Connection conn) throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		String sql = "delete from boxsetimage " + " where id = ? and type = ? and sequence = ? ";

		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, boxSetImage.getId());
		ps.setInt(2, boxSetImage.getType());
		ps.setInt(3, boxSetImage.getSequence());

		ps.execute();
		ps.close();

		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Inserts the boxSet movie set associations into the database.
	 * 
	 * @param boxSetId
	 *            the boxSet id
	 * @param movies
	 *            the movie set
	 * @param conn
	 * @throws java.sql.SQLException
	 */
	public static void insertBoxSetMovies(int boxSetId, Collection<Movie> movies, Connection conn) throws SQLException {

		boolean commitRqd = false;
		if (conn == null) {
			commitRqd = true;
			conn = ConnectionFactory.getConnection(null);
		}

		String sql = "insert into boxsetmovie  (  boxsetid, movieid ) values ( ?, ? )";

		String sql2 = "delete from boxsetmovie " + " where boxsetid = ? and movieid = ? ";

		ArrayList<Movie> arrayList = (ArrayList<Movie>) movies;
		try {
			PreparedStatement ps;
			for (int i = 0; i < arrayList.size(); i++) {
				Movie movie = arrayList.get(i);

				// We need to delete any existing movie records for the boxSet before inserting
				// the new ones to avoid trying to insert duplicates
				ps = conn.prepareStatement(sql2);
				ps.setInt(1, boxSetId);
				ps.setInt(2, movie.getId());
				ps.execute();
				ps.close();

				ps = conn.prepareStatement(sql);
				ps.setInt(1, boxSetId);
				ps.setInt(2, movie.getId());
				ps.execute();
				ps.close();
			}

			if (commitRqd) {
				conn.commit();
			}

		} catch (SQLException e) {
			GuiUtils.logError(e);
			if (commitRqd) {
				try {
					conn.rollback();
				} catch (SQLException e2) {
					GuiUtils.logError(e2);
				}
			}
			throw e;
		}
	}

	/**
	 * Loads a collection of boxSet objects from the supplied result set and closes it.
	 * 
	 * @param rs
	 *            the result set
	 * @return the BoxSet collection
	 */
	private static Collection<BoxSet> loadBoxSetCollection(ResultSet rs) {
		Collection<BoxSet> col = new ArrayList<BoxSet>();
		try {
			while (rs.next()) {
				BoxSet boxSet = setupBoxSet(rs);
				col.add(boxSet);
			}
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(), e);
		} finally {
			try {
				rs.close();
			} catch (SQLException ee) {
			}
		}
		return col;
	}

	/**
	 * Deletes all the data from the database.
	 */
	public static void deleteAllData() {
		Connection conn = ConnectionFactory.getConnection(null);
		try {
			BoxSetFacade.deleteAllBoxSets(conn);

			conn.commit();
		} catch (Exception e) {
			GuiUtils.logError(e);

			try {
				conn.rollback();
			} catch (SQLException e2) {
				GuiUtils.logError(e2);
			}
		}
	}

	/**
	 * Sets up a boxSet object for use.
	 * 
	 * @param rs
	 * @return the boxSet object
	 * @throws java.sql.SQLException
	 */
	private static BoxSet setupBoxSet(ResultSet rs) throws SQLException {
		BoxSet boxSet = new BoxSet();

		boxSet.setId(rs.getInt(1));
		boxSet.setTitle(rs.getString("title"));
		boxSet.setYearmade(rs.getInt("yearmade") > 0 ? "" + rs.getInt("yearmade") : "");
		boxSet.setAddedOn(rs.getDate("addedOn"));
		boxSet.setDescription(rs.getString("description"));
		boxSet.setPersonalRating(rs.getString("personalRating"));
		boxSet.setOnLoanTo(rs.getString("onLoanTo"));

		return boxSet;
	}

	/**
	 * Sets up a BoxSetImage object for use.
	 * 
	 * @param rs
	 * @return the set up BoxSetImage
	 * @throws java.sql.SQLException
	 */
	private static BoxSetImage setupBoxSetImage(ResultSet rs) throws SQLException {
		BoxSetImage boxSetImage = new BoxSetImage();

		boxSetImage.setId(rs.getInt("id"));
		boxSetImage.setHtmlDefault(rs.getString("htmlDefault").equals("1"));
		boxSetImage.setImage(rs.getBytes("image"));
		boxSetImage.setImageURL(rs.getString("imageURL"));
		boxSetImage.setSequence(rs.getInt("sequence"));
		boxSetImage.setType(rs.getInt("type"));
		boxSetImage.setViewDefault(rs.getString("viewDefault").equals("1"));

		return boxSetImage;
	}
}
