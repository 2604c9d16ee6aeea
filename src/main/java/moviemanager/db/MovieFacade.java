/*
 * Provides the database operations for movies, genres, actors, cast parts and their images as
 * static JDBC methods, each getting its connection from ConnectionFactory. Readers run SQL, turn
 * each row into a value object through the private setup methods, and often run one more query per
 * movie to attach its genres. Writers that take a Connection commit only when they were passed
 * null and fetched their own, so a caller that passes one owns the commit. Helpers such as
 * insertGenre, insertMovieGenre and insertMovieCast always fetch their own connection and never
 * commit. The view queries read two preference flags from the shared store to narrow which movie
 * types come back.
 */
package moviemanager.db;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.ActorImage;
import moviemanager.vo.Genre;
import moviemanager.vo.Movie;
import moviemanager.vo.MovieImage;
import moviemanager.vo.Part;
import moviemanager.vo.SortableString;

import org.eclipse.jface.preference.IPreferenceStore;

public class MovieFacade {

	/**
	 * Read once when the class is initialised, so Activator.getDefault() must already return an
	 * instance before any method here is first used; the view queries read their episode and
	 * children flags from this store on every call, so a changed preference takes effect on the
	 * next query.
	 */
	private static final IPreferenceStore ips = Activator.getDefault()
			.getPreferenceStore();

	/**
	 * This will get all movies in the database ordered by title. The returned
	 * Movie objects will not have genre or cast populated.
	 */
	public static Collection<Movie> getAllMoviesLite() throws SQLException {
		// Rows are mapped by setupMovie alone, with no per-row genre query, which keeps this
		// cheaper than getAllMovies; the result is never null and is simply empty for an empty
		// table.
		final String tableName = "movies";
		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();
		final Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("select * from " + tableName
				+ " order by title ");
		while (rs.next()) {
			Movie movie = setupMovie(rs);
			col.add(movie);
		}
		rs.close();
		statement.close();

		return col;

	}

	/**
	 * This will get all movies in the database. The returned Movie objects will
	 * be populated with genre.
	 */
	public static Collection<Movie> getAllMovies() throws SQLException {
		final String tableName = "movies";
		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();
		final Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("select * from " + tableName);

		while (rs.next()) {
			Movie movie = setupMovie(rs);
			// Each movie costs one more query here plus one per genre link inside
			// getGenreByMovieId, so a table of n movies with g links in total runs 1 + n + g
			// queries.
			movie.setGenreCol(getGenreByMovieId(movie));
			col.add(movie);
		}
		rs.close();
		statement.close();

		return col;

	}

	/**
	 * This will get all movies in the database that are shown in the view,
	 * depending on the episode and children preferences. The returned Movie
	 * objects will be populated with genre.
	 */
	public static Collection<Movie> getAllViewMovies() throws SQLException {
		boolean showEpisodes = ips.getBoolean("moviesViewShowEpisodes");
		boolean showChildren = ips.getBoolean("moviesViewShowClidren");
		final String tableName = "movies";
		String whereClause = "";

		// The filter is built only when at least one flag is off; with both on every type is
		// returned. Types 0, 3 and 1 are always kept, 2 is added when the episodes flag is on and
		// 4 when the children flag is on. For example episodes on and children off gives ' where
		// type in (0,3,1,2)', and both off gives ' where type in (0,3,1)'.
		if (!showEpisodes || !showChildren) {
			whereClause = " where type in (0,3,1";
			if (showEpisodes)
				whereClause = whereClause + ",2";
			if (showChildren)
				whereClause = whereClause + ",4";
			whereClause = whereClause + ")";
		}

		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();
		final Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery("select * from " + tableName
				+ whereClause);

		while (rs.next()) {
			Movie movie = setupMovie(rs);
			movie.setGenreCol(getGenreByMovieId(movie));
			col.add(movie);
		}
		rs.close();
		statement.close();

		return col;

	}

	/**
	 * This will get movies in the database whose IMDB key is not 9 characters
	 * long. The returned Movie objects will be populated with genre.
	 */
	public static Collection<Movie> getAllNewMovies() throws SQLException {
		final String tableName = "movies";
		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();
		final Statement statement = conn.createStatement();
		// A key counts as new when its trimmed length is not 9; for a row whose imdbKey is null
		// the comparison is null, so under SQL's three-valued logic that row is not returned.
		ResultSet rs = statement.executeQuery("select * from " + tableName
				+ " where not (length(trim(" + "imdbKey" + ")) = 9)");

		while (rs.next()) {
			Movie movie = setupMovie(rs);
			movie.setGenreCol(getGenreByMovieId(movie));
			col.add(movie);
		}
		rs.close();
		statement.close();

		return col;

	}

	/**
	 * This will find all movies shown in the view that match on the specified
	 * genre. The returned Movie objects will be populated with genre.
	 * 
	 * @param genre
	 *            The genre to search
	 */
	public static Collection<Movie> getViewMoviesByGenre(String genre)
			throws SQLException {

		boolean showEpisodes = ips.getBoolean("moviesViewShowEpisodes");
		boolean showChildren = ips.getBoolean("moviesViewShowClidren");
		String andClause = "";
		// The same type filter as getAllViewMovies, written as an extra AND term in parentheses so
		// it joins the genre join conditions; it stays empty when both flags are on.
		if ((!showEpisodes || !showChildren)) {
			andClause = " and ( movies.type in (0,3,1";
			if (showEpisodes)
				andClause = andClause + ",2";
			if (showChildren)
				andClause = andClause + ",4";
			andClause = andClause + ") )";
		}

		// The name is matched exactly but ignoring case: the parameter is trimmed and upper-cased
		// here, and the SQL compares it with upper(genre.name). A null genre fails here with a
		// NullPointerException.
		genre = genre.trim().toUpperCase();
		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();

		String sql = "";
		// The column list starts with movies.id, so setupMovie, which reads the id by position 1,
		// gets the movie id rather than an id from the genre or link tables in the join.
		sql = sql
				+ "select movies.id, type, seriesid, parentid, childsequence, title, episode,"
				+ " episodenumber, yearmade, season, disknumber,"
				+ " duration, location, ondvd, previouslyviewed, rating, imdburl, filetype,"
				+ " moviecast, comment, imdbkey, addedon, personalRating, classification,"
				+ " director, writer, userdefined1, onloanto, trailerurl, SkipLookup "
				+ " from movies, genre, moviegenre where upper( genre.name ) "
				+ " = ? and genre.id = moviegenre.genreid and "
				+ " movies.id = moviegenre.movieid" + andClause;

		final PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, genre);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			final Movie movie = setupMovie(rs);
			final Collection<?> col2 = getGenreByMovieId(movie);
			movie.setGenreCol(col2);
			col.add(movie);
		}
		rs.close();

		return col;
	}

	/**
	 * Searches the movies shown in the view for free text in the column chosen by a display label.
	 * The label is mapped to a column name, then each quoted phrase and each remaining word
	 * becomes one condition. Text conditions are joined with AND, while whole-number conditions
	 * for the year are joined with OR. Each match has its genres attached. A blank parm, a parm
	 * that yields no condition, or any non-numeric year term returns an empty collection.
	 */
	public static Collection<Movie> getSelectedViewMovies(String column,
			String parm) throws SQLException {

		boolean showEpisodes = ips.getBoolean("moviesViewShowEpisodes");
		boolean showChildren = ips.getBoolean("moviesViewShowClidren");
		String andClause = "";
		if ((!showEpisodes || !showChildren)) {
			andClause = " and ( movies.type in (0,3,1";
			if (showEpisodes)
				andClause = andClause + ",2";
			if (showChildren)
				andClause = andClause + ",4";
			andClause = andClause + ") )";
		}

		final Collection<Movie> col = new ArrayList<Movie>();
		// Checked before a connection is fetched, so a blank search makes no database call and
		// returns the empty collection built above.
		if (parm == null || parm.trim().equals("")) {
			return col;
		}

		Connection conn = ConnectionFactory.getConnection(null);
		final ArrayList<Object> params = new ArrayList<Object>();
		boolean integerColumn = false;

		// Labels are compared ignoring case, and any label not listed falls back to searching the
		// title. Only the year maps to an integer column, which switches the conditions to number
		// equality joined with OR.
		if (column.equalsIgnoreCase(Movie.TITLE_LABEL)) {
			column = "title";
		} else if (column.equalsIgnoreCase(Movie.EPISODE_LABEL)) {
			column = "episode";
		} else if (column.equalsIgnoreCase(Movie.GENRE_LABEL)) {
			column = "genre";
		} else if (column.equalsIgnoreCase(Movie.YEAR_LABEL)) {
			column = "yearMade";
			integerColumn = true;
		} else if (column.equalsIgnoreCase(Movie.DURATION_LABEL)) {
			column = "duration";
		} else if (column.equalsIgnoreCase(Movie.PERSONAL_RATING_LABEL)) {
			column = "personalRating";
		} else if (column.equalsIgnoreCase(Movie.CLASSIFICATION_LABEL)) {
			column = "classification";
		} else if (column.equalsIgnoreCase(Movie.LOCATION_LABEL)) {
			column = "location";
		} else if (column.equalsIgnoreCase(Movie.RATING_LABEL)) {
			column = "rating";
		} else if (column.equalsIgnoreCase(Movie.DIRECTOR_LABEL)) {
			column = "director";
		} else if (column.equalsIgnoreCase(Movie.WRITER_LABEL)) {
			column = "writer";
		} else if (column.equalsIgnoreCase(Movie.ON_LOAN_TO_LABEL)) {
			column = "onLoanTo";
		} else if (column.equalsIgnoreCase(Movie.getUserDefined1Label())) {
			column = "userDefined1";
		} else if (column.equalsIgnoreCase(Movie.FILE_TYPE_LABEL)) {
			column = "fileType";
		} else {
			column = "title";
		}
		// Text columns are wrapped in UPPER so they compare against the upper-cased parm, which
		// makes the LIKE match ignore case; the integer year column is compared as a number
		// instead.
		if (!integerColumn) {
			column = "UPPER(" + column + ")";
		}
		boolean first = true;
		String sql = "";
		sql = sql + "select * from movies where ( ";
		// Apostrophes are turned into double quotes so either quote mark delimits a phrase, then
		// everything is upper-cased to match the UPPER column.
		parm = parm.replace('\'', '"');
		parm = parm.toUpperCase();

		// Quoted phrases are searched as a whole, the remaining words one by one
		boolean done = false;
		// Each pass removes the first complete quoted pair from parm and adds one condition for
		// its trimmed text. For parm STAR "THE WARS" 1977 on the title column, the first pass adds
		// (UPPER(title) like ?) bound to %THE WARS% and leaves STAR  1977 after trimming; the next
		// pass finds no quote and ends. An empty pair such as "" adds nothing but is still
		// removed, and a lone opening quote ends the loop.
		while (!done) {
			int index1 = parm.indexOf('"');
			if (index1 > -1) {
				int index2 = parm.indexOf('"', index1 + 1);
				if (index2 > -1) {
					String temp = parm.substring(index1 + 1, index2).trim();
					if (temp.length() > 0) {
						if (integerColumn) {
							int number;
							try {
								number = Integer.parseInt(temp);
							} catch (NumberFormatException e) {
								return col;
							}
							if (!first) {
								sql = sql + " OR ";
							}
							sql = sql + " (" + column + " = ?) ";
							params.add(Integer.valueOf(number));
							first = false;
						} else {
							if (!first) {
								sql = sql + " AND ";
							}
							sql = sql + " (" + column + " like ?) ";
							params.add("%" + temp + "%");
							first = false;
						}
					}
					// If the closing quote is the last character, index2 is held at length - 1 so
					// that substring(index2 + 1) stays inside the string and yields an empty tail.
					if (index2 + 2 > parm.length()) {
						index2 = parm.length() - 1;
					}
					parm = parm.substring(0, index1) + parm.substring(index2 + 1);
					parm = parm.trim();
				} else {
					done = true;
				}
			} else {
				done = true;
			}
		}
		// Any quote left unmatched becomes a space. If a space remains, the rest is split into
		// words, each one a separate condition; continuing the example, STAR and 1977 each add a
		// title LIKE term, giving three conditions joined by AND, so a title must contain all
		// three pieces.
		parm = parm.replace('"', ' ').trim();
		if (parm.indexOf(' ') > -1) {
			StringTokenizer st = new StringTokenizer(parm, " ");
			while (st.hasMoreElements()) {
				String temp = st.nextToken();
				temp = temp.trim();
				if (temp.length() > 0) {
					// For the year column every word must parse as an int, otherwise the whole
					// search returns the empty collection; 1977 1980 becomes (yearMade = ?) OR
					// (yearMade = ?).
					if (integerColumn) {
						int number;
						try {
							number = Integer.parseInt(temp);
						} catch (NumberFormatException e) {
							return col;
						}
						if (!first) {
							sql = sql + " OR ";
						}
						sql = sql + " (" + column + " = ?) ";
						params.add(Integer.valueOf(number));
						first = false;
					} else {
						if (!first) {
							sql = sql + " AND ";
						}
						sql = sql + "(" + column + " like ?)";
						params.add("%" + temp + "%");
						first = false;
					}
				}
			}
		} else {
			// A single word with no spaces takes this branch and adds one condition, parsed as a
			// number for the year column and wrapped in % wildcards for text columns.
			if (parm.length() > 0) {
				if (integerColumn) {
					int number;
					try {
						number = Integer.parseInt(parm.trim());
					} catch (Exception e) {
						return col;
					}
					if (!first) {
						sql = sql + " OR ";
					}
					sql = sql + " (" + column + " = ?) ";
					params.add(Integer.valueOf(number));
					first = false;
				} else {
					if (!first) {
						sql = sql + " AND ";
					}
					sql = sql + "(" + column + " like ?)";
					params.add("%" + parm.trim() + "%");
					first = false;
				}
			}
		}

		// The view type filter follows the closing parenthesis, so it is ANDed with the whole
		// group of search conditions, not only with the last one.
		sql = sql + " )" + andClause;

		// first stays true only when no condition was added, for example when parm was just a pair
		// of quotes, so no query runs and the empty collection is returned. Parameters are bound
		// in the order the conditions were appended, with setInt for the Integer year values and
		// setString for the %...% text patterns.
		if (!first) {
			final PreparedStatement ps = conn.prepareStatement(sql);
			for (int p = 0; p < params.size(); p++) {
				Object paramValue = params.get(p);
				if (paramValue instanceof Integer) {
					ps.setInt(p + 1, ((Integer) paramValue).intValue());
				} else {
					ps.setString(p + 1, (String) paramValue);
				}
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				final Movie movie = setupMovie(rs);
				final Collection<?> col2 = getGenreByMovieId(movie);
				movie.setGenreCol(col2);
				col.add(movie);
			}
			rs.close();
			return col;
		} else {
			return col;
		}
	}

	/**
	 * This will find all movies that match on the specified genre. The returned
	 * Movie objects will be populated with genre.
	 * 
	 * @param genre
	 *            The genre to search
	 */
	public static Collection<Movie> getMoviesByGenre(String genre)
			throws SQLException {

		// The same exact, case-ignoring genre match as getViewMoviesByGenre but without the view
		// type filter, so movies of every type are returned.
		genre = genre.trim().toUpperCase();
		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();

		String sql = "";
		sql = sql
				+ "select movies.id, type, seriesid, parentid, childsequence, title, episode,"
				+ " episodenumber, yearmade, season, disknumber,"
				+ " duration, location, ondvd, previouslyviewed, rating, imdburl, filetype,"
				+ " moviecast, comment, imdbkey, addedon, personalRating, classification,"
				+ " director, writer, userdefined1, onloanto, trailerurl, SkipLookup "
				+ " from movies, genre, moviegenre where upper( genre.name ) "
				+ " = ? and genre.id = moviegenre.genreid and "
				+ " movies.id = moviegenre.movieid";

		final PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, genre);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			final Movie movie = setupMovie(rs);
			final Collection<?> col2 = getGenreByMovieId(movie);
			movie.setGenreCol(col2);
			col.add(movie);
		}
		rs.close();

		return col;
	}

	/**
	 * This will find all movies shown in the view whose genre contains the
	 * specified text. The returned Movie objects will be populated with genre.
	 * 
	 * @param genre
	 *            The genre to search
	 */
	public static Collection<Movie> searchMoviesByGenre(String genre)
			throws SQLException {

		boolean showEpisodes = ips.getBoolean("moviesViewShowEpisodes");
		boolean showChildren = ips.getBoolean("moviesViewShowClidren");
		String andClause = "";
		if ((!showEpisodes || !showChildren)) {
			andClause = " and movies.type in (0,3,1";
			if (showEpisodes)
				andClause = andClause + ",2";
			if (showChildren)
				andClause = andClause + ",4";
			andClause = andClause + ")";
		}

		// The genre text is trimmed, upper-cased and later wrapped in % wildcards, so any genre
		// name containing it matches, for example ACT matches ACTION.
		genre = genre.trim().toUpperCase();
		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();

		String sql = "";
		// distinct is needed because the join gives one row per matching genre link; a movie
		// linked to both ACTION and ACTION COMEDY would otherwise be returned twice for ACT.
		sql = sql
				+ "select distinct movies.id, type, seriesid, parentid, childsequence, title, episode,"
				+ " episodenumber, yearmade, season, disknumber,"
				+ " duration, location, ondvd, previouslyviewed, rating, imdburl, filetype,"
				+ " moviecast, comment, imdbkey, addedon, personalRating, classification,"
				+ " director, writer, userdefined1, onloanto, trailerurl, SkipLookup "
				+ " from movies, genre, moviegenre where upper( genre.name ) "
				+ " like ? and genre.id = moviegenre.genreid and "
				+ " movies.id = moviegenre.movieid " + andClause;

		final PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, "%" + genre + "%");
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			final Movie movie = setupMovie(rs);
			final Collection<?> col2 = getGenreByMovieId(movie);
			movie.setGenreCol(col2);
			col.add(movie);
		}
		rs.close();

		return col;
	}

	/**
	 * This will find all movies shown in the view in which the specified actor
	 * appears. The returned Movie objects will be populated with genre.
	 * 
	 * @param actorId
	 *            The id of the actor
	 */
	public static Collection<Movie> getViewMoviesByActor(int actorId)
			throws SQLException {

		boolean showEpisodes = ips.getBoolean("moviesViewShowEpisodes");
		boolean showChildren = ips.getBoolean("moviesViewShowClidren");
		String andClause = "";
		if ((!showEpisodes || !showChildren)) {
			andClause = " and movies.type in (0,3,1";
			if (showEpisodes)
				andClause = andClause + ",2";
			if (showChildren)
				andClause = andClause + ",4";
			andClause = andClause + ")";
		}

		Connection conn = ConnectionFactory.getConnection(null);
		final Collection<Movie> col = new ArrayList<Movie>();

		// The subquery lists every movie the actor has a cast row in; selecting movies by id IN
		// that list returns each movie once however many cast rows match.
		String sql = "select * from movies"
				+ "  where id in (select movieid from moviecast"
				+ "  where actorid = ? )" + andClause;

		final PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, actorId);
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			final Movie movie = setupMovie(rs);
			movie.setGenreCol(getGenreByMovieId(movie));
			col.add(movie);
		}
		rs.close();

		return col;
	}

	/**
	 * Insert the specified Movie. If a movie with the same id exists, or a
	 * movie with the same type, IMDB key and location exists, then it is
	 * updated instead of added. The ID of the new movie (or the duplicate) is
	 * set in the movie object returned.
	 * 
	 * @param movie
	 *            The movie to insert
	 * @return The movie object with the ID set
	 */
	public static Movie insertMovie(Movie movie, Connection conn)
			throws SQLException {

		// A null conn means this call fetches and later commits its own connection; a caller
		// passing a connection is treated as in a transaction and must commit itself.
		boolean isInTransaction = true;
		if (conn == null) {
			isInTransaction = false;
			conn = ConnectionFactory.getConnection(null);
		}

		/**
		 * See if the id is set
		 */
		if (movie.getId() > 0) {
			// A positive id that already exists turns the insert into an update of the stored row,
			// which keeps all its stored fields and takes only the new location from the incoming
			// movie.
			Movie oldMovie = getMovieById(movie.getId());
			if (oldMovie != null) {
				/**
				 * A movie with this id already exists. Copy the location to
				 * it and update it instead of adding this one
				 */
				oldMovie.setLocation(movie.getLocation());
				// Passing null rather than the fetched connection when not in a transaction lets
				// updateMovie fetch and commit its own connection, so this early return still ends
				// committed.
				updateMovie(oldMovie, isInTransaction ? conn : null);
				return oldMovie;
			}
		}

		// if movie type is not 4 or 3 and the IMDB key is set
		if (movie.getType() != 4
				&& movie.getType() != 3
				&& movie.getImdbKey() != null
				&& !movie.getImdbKey().trim().equals("")) {
			// Types 4 and 3 skip this check and are always inserted. getMovieByImdbKey returns
			// only the first row with the key, and it is reused only if it has the same type and a
			// non-empty location equal to the new one after trimming; a key already stored at
			// /movies/a.avi but inserted at /movies/b.avi gives a second row.
			Movie oldMovie = getMovieByImdbKey(movie.getImdbKey());
			if (oldMovie != null && oldMovie.getType() == movie.getType()
					&& !oldMovie.getLocation().equals("")
					&& oldMovie.getLocation().trim()
							.equals(movie.getLocation().trim())) {
				/**
				 * The old movie that matches the IMDB number is already in the
				 * collection at the same path location, so use it and set it's
				 * id in the new movie object. Then just do an update.
				 */
				movie.setId(oldMovie.getId());
				updateMovie(movie, isInTransaction ? conn : null);
				return movie;
			}
		}

		// A year that is null or not a whole number, such as an empty string, is stored as 0,
		// which setupMovie turns back into an empty string when the row is read.
		int year = 0;
		try {
			year = Integer.parseInt(movie.getYearmade());
		} catch (Exception e) {
			// NOOP - just ignore
		}

		// The 29 placeholders match the 29 listed columns and the bindings below follow the same
		// order, so a new column needs a placeholder and a setter at the matching position, and
		// the same change in updateMovie.
		String sql = "insert into movies  ("
				+ "  type, seriesid,  parentid, childsequence, title,"
				+ " episode, episodenumber, yearmade, season, disknumber,"
				+ " duration, location, ondvd, previouslyviewed, rating,"
				+ " imdburl, filetype, moviecast, comment, imdbkey, addedon,"
				+ " personalRating, classification, director, writer, userdefined1,"
				+ " onloanto, trailerurl, SkipLookup"
				+ " ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 0;
		i++;
		ps.setInt(i, movie.getType());
		i++;
		ps.setInt(i, movie.getSeriesId());
		i++;
		ps.setInt(i, movie.getParentId());
		i++;
		ps.setInt(i, movie.getChildSequence());
		i++;
		ps.setString(i, movie.getTitle());
		i++;
		ps.setString(i, movie.getEpisode());
		i++;
		ps.setInt(i, movie.getEpisodeNumber());
		i++;
		ps.setInt(i, year);
		i++;
		ps.setInt(i, movie.getSeason());
		i++;
		ps.setInt(i, movie.getDiskNumber());
		i++;
		ps.setString(i, movie.getDuration());
		i++;
		ps.setString(i, movie.getLocation());
		i++;
		// Booleans are stored as the strings 1 and 0, which setupMovie compares against "1" when
		// reading.
		ps.setString(i, movie.isOnDvd() ? "1" : "0");
		i++;
		ps.setString(i, movie.isPreviouslyViewed() ? "1" : "0");
		i++;
		ps.setString(i, movie.getRating());
		i++;
		// imdburl is always written as an empty string; no value from the movie object is stored
		// in that column.
		ps.setString(i, "");
		i++;
		ps.setString(i, movie.getFileType());
		i++;
		ps.setString(i, movie.getMoviecast());
		i++;
		ps.setString(i, movie.getPlot());
		i++;
		ps.setString(i, movie.getImdbKey());
		i++;
		ps.setDate(i, movie.getAddedOn());
		i++;
		ps.setString(i, movie.getPersonalRating());
		i++;
		ps.setString(i, movie.getClassification());
		i++;
		ps.setString(i, movie.getDirector());
		i++;
		ps.setString(i, movie.getWriter());
		i++;
		ps.setString(i, movie.getUserDefined1());
		i++;
		ps.setString(i, movie.getOnLoanTo());
		i++;
		ps.setString(i, movie.getTrailerURL());
		i++;
		ps.setString(i, movie.isSkipLookup() ? "1" : "0");

		ps.execute();
		ps.close();

		// The new id is recovered as the highest id in the table, which gives this row's id only
		// while the insert just made holds the largest id and no other insert ran in between.
		sql = "select * from movies where id in (select max(id) from movies)";
		ps = conn.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			Movie movie2 = setupMovie(rs);
			movie.setId(movie2.getId());
			rs.close();

			// Existing links for the new id are removed first so no stale genre rows survive under
			// it. Each genre is looked up by trimmed name ignoring case and inserted only when
			// missing, so the link uses the stored row's id rather than whatever id the incoming
			// Genre object held.
			deleteMovieGenre(movie, conn);
			Collection<?> col = movie.getGenreCol();
			if (col != null && col.size() > 0) {
				Iterator<?> it = col.iterator();
				while (it.hasNext()) {
					Genre genre = (Genre) it.next();
					Genre genre2 = getGenreByName(genre.getName());
					if (genre2 == null) {
						genre = insertGenre(genre);

					} else {
						genre = genre2;
					}
					insertMovieGenre(movie, genre);
				}
			}

			// Cast is linked the same way: an actor is reused by case-ignoring name or inserted,
			// and the part is pointed at the stored actor and this movie before insertMovieCast,
			// which skips a second part for an actor already linked to the movie.
			deleteMovieCast(movie, conn);
			col = movie.getCastCol();
			if (col != null && col.size() > 0) {
				Iterator<?> it = col.iterator();
				while (it.hasNext()) {
					Part part = (Part) it.next();
					Actor actor = getActorByName(part.getActor().getName());
					if (actor == null) {
						actor = insertActor(part.getActor());
					}
					part.setMovie(movie);
					part.setActor(actor);
					insertMovieCast(part);
				}
			}
			// A poster is stored when either image bytes or a non-blank image URL was supplied;
			// updateMovie instead requires more than 100 bytes of image data.
			if (movie.getNewPoster() != null
					|| (movie.getNewImageURL() != null && !movie
							.getNewImageURL().trim().equals(""))) {
				insertMoviePoster(movie, conn);
			}
			if (!isInTransaction) {
				conn.commit();
			}
			return movie;
		} else {
			// Without a row from the max(id) query the movie has no id, so the insert is reported
			// as failed instead of returned; nothing is committed on this path.
			throw new SQLException(
					"ERROR - Failed to retrieve movie on insert.");
		}

	}

	/**
	 * Update the specified movie on the database
	 * 
	 * @param movie
	 *            A fully populated movie object (incuding id)
	 */
	public static void updateMovie(final Movie movie, Connection conn)
			throws SQLException {

		// The same connection rule as insertMovie: only a self-fetched connection is committed
		// here, and a failed commit is logged and rethrown.
		boolean isInTransaction = true;
		if (conn == null) {
			isInTransaction = false;
			conn = ConnectionFactory.getConnection(null);
		}

		int year = 0;
		try {
			year = Integer.parseInt(movie.getYearmade());
		} catch (Exception e) {
			// NOOP - just ignore
		}

		// Columns are set in the same order as the insert in insertMovie, with the id bound last
		// as the 30th parameter; changing either column list means changing the bindings in both
		// methods.
		String sql = "update movies  set type = ?, seriesid = ?, parentid = ?,"
				+ " childsequence = ?, title = ?, episode = ?, episodenumber=?,"
				+ " yearmade = ?, season = ?, disknumber = ?, duration = ?,"
				+ " location = ?, ondvd = ?, previouslyviewed = ?, rating = ?,"
				+ " imdburl = ?, filetype = ?, moviecast = ?, comment = ?,"
				+ " imdbkey = ?, addedon = ?, personalRating = ?,"
				+ " classification = ?, director = ?, writer = ?,"
				+ " userdefined1 = ?, onloanto = ?, trailerurl = ?,"
				+ " SkipLookup = ?  where id = ?";

		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 0;
		i++;
		ps.setInt(i, movie.getType());
		i++;
		ps.setInt(i, movie.getSeriesId());
		i++;
		ps.setInt(i, movie.getParentId());
		i++;
		ps.setInt(i, movie.getChildSequence());
		i++;
		ps.setString(i, movie.getTitle());
		i++;
		ps.setString(i, movie.getEpisode());
		i++;
		ps.setInt(i, movie.getEpisodeNumber());
		i++;
		ps.setInt(i, year);
		i++;
		ps.setInt(i, movie.getSeason());
		i++;
		ps.setInt(i, movie.getDiskNumber());
		i++;
		ps.setString(i, movie.getDuration());
		i++;
		ps.setString(i, movie.getLocation());
		i++;
		ps.setString(i, movie.isOnDvd() ? "1" : "0");
		i++;
		ps.setString(i, movie.isPreviouslyViewed() ? "1" : "0");
		i++;
		ps.setString(i, movie.getRating());
		i++;
		ps.setString(i, "");
		i++;
		ps.setString(i, movie.getFileType());
		i++;
		ps.setString(i, movie.getMoviecast());
		i++;
		ps.setString(i, movie.getPlot());
		i++;
		ps.setString(i, movie.getImdbKey());
		i++;
		ps.setDate(i, movie.getAddedOn());
		i++;
		ps.setString(i, movie.getPersonalRating());
		i++;
		ps.setString(i, movie.getClassification());
		i++;
		ps.setString(i, movie.getDirector());
		i++;
		ps.setString(i, movie.getWriter());
		i++;
		ps.setString(i, movie.getUserDefined1());
		i++;
		ps.setString(i, movie.getOnLoanTo());
		i++;
		ps.setString(i, movie.getTrailerURL());
		i++;
		ps.setString(i, movie.isSkipLookup() ? "1" : "0");
		i++;
		ps.setInt(i, movie.getId());

		ps.execute();

		// ///////////////////////////////////////////////////////////////////////
		// GENRE ..... GENRE ..... GENRE ..... GENRE ..... GENRE
		deleteMovieGenre(movie, conn);
		// Genre links were deleted just above even when the collection is null or empty, so saving
		// a movie with no genres clears all its links.
		Collection<?> col = movie.getGenreCol();

		if (col != null && col.size() > 0) {
			Iterator<?> it = col.iterator();
			while (it.hasNext()) {
				Genre genre = (Genre) it.next();
				Genre genre2 = getGenreByName(genre.getName());
				if (genre2 == null) {
					genre = insertGenre(genre);

				} else {
					genre = genre2;
				}
				insertMovieGenre(movie, genre);
			}
		}

		// ///////////////////////////////////////////////////////////////////////
		// PART ..... PART ..... PART ..... PART ..... PART ..... PART
		col = movie.getCastCol();
		// Cast is replaced only when the collection has entries; a null or empty collection leaves
		// the stored cast untouched, unlike the genres above.
		if (col != null && col.size() > 0) {
			deleteMovieCast(movie, conn);
			Iterator<?> it = col.iterator();
			while (it.hasNext()) {
				Part part = (Part) it.next();
				Actor actor = null;
				// Name lookup is used only for actors without an IMDB key. An actor with a key, or
				// one not found by name, goes to insertActor, which reuses and updates an existing
				// actor with the same key or inserts a new one, so the link below gets a stored
				// id.
				if (part.getActor().getImdbKey() == null
						|| part.getActor().getImdbKey().trim().equals("")) {
					actor = getActorByName(part.getActor().getName());
				}
				if (actor == null) {
					actor = insertActor(part.getActor(), conn);
				}
				if (actor != null) {
					part.setMovie(movie);
					part.setActor(actor);
					insertMovieCast(part);
				}
			}
		}
		ps.close();
		// Image bytes of 100 or fewer count as no new poster and are skipped. When a type 0 row
		// already exists for the movie, the sequence 0 row is overwritten; otherwise
		// insertMoviePoster adds one and clears the default flags of the movie's other images.
		if ((movie.getNewPoster() != null && movie.getNewPoster().length > 100)) {
			sql = "select count(*) from movieimage where id = ?"
					+ " and type = ? ";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, movie.getId());
			ps.setInt(2, 0);
			ResultSet rs = ps.executeQuery();
			rs.next();
			int count = rs.getInt(1);
			rs.close();

			if (count > 0) {
				sql = "update movieimage set "
						+ " image = ?, imageurl = ? "
						+ " where id = ? and type = ? and sequence = ?";
				ps = conn.prepareStatement(sql);
				int index = 1;
				ps.setBytes(index++, movie.getNewPoster());
				ps.setString(index++, movie.getNewImageURL());

				ps.setInt(index++, movie.getId());
				ps.setInt(index++, 0);
				ps.setInt(index++, 0);
				ps.execute();
				ps.close();
			} else {
				insertMoviePoster(movie, conn);
			}
		}

		if (!isInTransaction) {
			try {
				conn.commit();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(),e);
				throw e;
			}
		}

	}

	/**
	 * Update the trailer URL of the specified movie on the database
	 * 
	 * @param movie
	 *            A movie object including id
	 */
	public static void updateMovieTrailerURL(final Movie movie, Connection conn)
			throws SQLException {

		boolean isInTransaction = true;
		if (conn == null) {
			isInTransaction = false;
			conn = ConnectionFactory.getConnection(null);
		}

		// Touches only trailerurl, so a caller can save a trailer link without rewriting the other
		// columns, genres and cast as updateMovie would.
		String sql = "update movies  set trailerurl = ? " + " where id = ?";

		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 0;
		i++;
		ps.setString(i, movie.getTrailerURL());
		i++;
		ps.setInt(i, movie.getId());

		ps.execute();
		ps.close();

		if (!isInTransaction) {
			try {
				conn.commit();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(),e);
				throw e;
			}
		}

	}

	/**
	 * Writes only the SkipLookup flag, as 1 or 0, for the movie's id, and commits only when it
	 * fetched the connection itself; a failed commit is logged and rethrown.
	 */
	public static void updateMovieSkipLookup(final Movie movie, Connection conn)
			throws SQLException {

		boolean isInTransaction = true;
		if (conn == null) {
			isInTransaction = false;
			conn = ConnectionFactory.getConnection(null);
		}

		String sql = "update movies  set SkipLookup = ? " + " where id = ?";

		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 0;
		i++;
		ps.setString(i, movie.isSkipLookup() ? "1" : "0");
		i++;
		ps.setInt(i, movie.getId());

		ps.execute();
		ps.close();

		if (!isInTransaction) {
			try {
				conn.commit();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(),e);
				throw e;
			}
		}

	}

	/**
	 * Replaces oldValue with newValue inside one text field across every movie whose field
	 * contains oldValue, and returns how many movies matched. The field name has to be both a
	 * movies column and a Movie property with a String getter. Any failure, including an unknown
	 * property, is logged and returns 0, and all updates share a single commit at the end.
	 */
	public static int bulkChangeMovie(String field, String oldValue,
			String newValue) {
		int count = 0;
		try {
			// A null argument returns 0 before any reflection or database call.
			if (field == null || oldValue == null || newValue == null) {
				return 0;
			}
			Class[] classes = new Class[0];
			Object[] objs = new Object[0];
			// Only the first character is upper-cased: director becomes getDirector and
			// userDefined1 becomes getUserDefined1; getMethod throws NoSuchMethodException for a
			// name Movie has no getter for, which the catch turns into 0.
			String methodName = "get" + field.substring(0, 1).toUpperCase()
					+ field.substring(1);
			// The field must name a property of Movie
			Method method = Movie.class.getMethod(methodName, classes);
			// The LIKE pattern escapes %, _ and ! with the ! escape character declared in the
			// query, so oldValue 50% searches for the literal text 50% instead of treating % as a
			// wildcard.
			String queryValue = cleanupQueryString(oldValue);
			Connection conn = ConnectionFactory.getConnection(null);
			// Find the movies that match the old value
			String sql = "select * from movies where " + field + " like '%"
					+ queryValue + "%' escape '!'";
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			boolean found = false;
			ArrayList<Movie> col = new ArrayList<Movie>();
			while (rs.next()) {
				found = true;
				Movie movie = MovieFacade.setupMovie(rs);
				col.add(movie);
			}
			rs.close();
			if (!found) {
				return 0;
			}
			// The returned count is the number of rows the LIKE found, even if a row's value ends
			// up unchanged by the literal replace below.
			count = col.size();

			String value = null;
			// Change the field for each movie where old was found and
			// replaced with new
			Movie movie;
			Iterator<Movie> it = col.iterator();
			while (it.hasNext()) {
				movie = (Movie) it.next();
				value = null;
				value = (String) method.invoke(movie, objs);
				// String.replace changes every literal occurrence, so director Bob Smith with old
				// Smith and new Jones becomes Bob Jones, and Smith Smith becomes Jones Jones.
				value = value.replace(oldValue, newValue);
				sql = "update movies set " + field + "  =  ? where id = ?";
				PreparedStatement update = conn.prepareStatement(sql);
				update.setString(1, value);
				update.setInt(2, movie.getId());
				update.execute();
				update.close();
			}
			conn.commit();

		} catch (Exception ex) {
			GuiUtils.logError(ex);
			return 0;
		}
		return count;
	}

	public static void insertMoviePoster(Movie movie, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		// Every image of the movie first loses both default flags, so the poster inserted next,
		// type 0 sequence 0 with both flags set, becomes the movie's default for the view and for
		// HTML.
		String sql = "Update movieimage set viewdefault = ?, "
				+ " htmldefault = ? where id = ?";
		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, 0);
		ps.setInt(2, 0);
		ps.setInt(3, movie.getId());
		ps.execute();

		MovieImage mime = new MovieImage();
		mime.setId(movie.getId());
		mime.setSequence(0);
		mime.setType(0);
		mime.setImageURL(movie.getNewImageURL());
		mime.setViewDefault(true);
		mime.setHtmlDefault(true);
		mime.setImage(movie.getNewPoster());
		insertMovieImage(mime, conn);
		if (commit) {
			conn.commit();
		}
	}

	public static void insertMovieImage(final MovieImage movieImage,
			Connection conn) throws SQLException {
		// The commit flag records whether this call owns the connection; the two flags are written
		// as 1 or 0 strings like the other boolean columns.
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "insert into movieimage "
				+ " ( id, sequence, type, imageurl, viewdefault, htmldefault, image"
				+ " ) values ( ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movieImage.getId());
		ps.setInt(2, movieImage.getSequence());
		ps.setInt(3, movieImage.getType());
		ps.setString(4, movieImage.getImageURL());
		ps.setString(5, movieImage.isViewDefault() ? "1" : "0");
		ps.setString(6, movieImage.isHtmlDefault() ? "1" : "0");
		ps.setBytes(7, movieImage.getImage());
		ps.execute();
		ps.close();
		if (commit) {
			conn.commit();
		}
	}

	public static void updateMovieImage(final MovieImage movieImage,
			Connection conn) throws SQLException {
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		// Works as an upsert on the id, type and sequence key: a missing row is inserted through
		// insertMovieImage on the same connection, otherwise the URL, both flags and the bytes are
		// overwritten.
		String sql = "select id from movieimage "
				+ " where id = ? and type = ? and sequence = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movieImage.getId());
		ps.setInt(2, movieImage.getType());
		ps.setInt(3, movieImage.getSequence());
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			MovieFacade.insertMovieImage(movieImage, conn);
			rs.close();
			ps.close();
			if (commit) {
				conn.commit();
			}
			return;
		}
		rs.close();
		sql = "update movieimage "
				+ " set imageurl = ?, viewdefault = ?, htmldefault = ?, image = ? "
				+ " where id = ? and type = ? and sequence = ? ";
		ps = conn.prepareStatement(sql);
		ps.setString(1, movieImage.getImageURL());
		ps.setString(2, movieImage.isViewDefault() ? "1" : "0");
		ps.setString(3, movieImage.isHtmlDefault() ? "1" : "0");
		ps.setBytes(4, movieImage.getImage());
		ps.setInt(5, movieImage.getId());
		ps.setInt(6, movieImage.getType());
		ps.setInt(7, movieImage.getSequence());
		ps.execute();
		ps.close();
		if (commit) {
			conn.commit();
		}
	}

	public static void deleteMovieImage(final MovieImage movieImage,
			Connection conn) throws SQLException {
		// Removes only the image with this exact id, type and sequence; committed only when the
		// connection was fetched here.
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "delete from movieimage "
				+ " where id = ? and type = ? and sequence = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movieImage.getId());
		ps.setInt(2, movieImage.getType());
		ps.setInt(3, movieImage.getSequence());
		ps.execute();
		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Clears every movie and every movie image on the caller's connection without committing;
	 * deleteAllData commits once after its full sequence of deletes.
	 */
	public static void deleteAllMovies(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from movies");
		statement.execute("delete from movieimage");
	}

	/**
	 * Like the other deleteAll methods, this runs on the caller's connection and leaves the commit
	 * to the caller.
	 */
	public static void deleteAllGenre(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from genre");
	}

	public static void deleteAllMovieGenre(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from moviegenre");
	}

	public static void deleteAllMovieCast(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from moviecast");
	}

	public static void deleteAllMovieImage(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from movieimage");
	}

	public static void deleteAllActorImage(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from actorimage");
	}

	public static void deleteAllActors(Connection conn) throws SQLException {
		final Statement statement = conn.createStatement();
		statement.execute("delete from actors");
	}

	/**
	 * Removes the movie's cast links, its row, all its images and its genre links on one
	 * connection, committing only when it fetched that connection itself; genre and actor rows
	 * remain and can be removed later with cleanupGenre and cleanupActors.
	 */
	public static void deleteMovie(Movie movie, Connection conn)
			throws SQLException {
		boolean commitRqd = false;
		if (conn == null) {
			commitRqd = true;
			conn = ConnectionFactory.getConnection(null);
		}

		deleteMovieCast(movie, conn);

		String sql = "delete from movies where id = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.execute();

		sql = "delete from movieimage where id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.execute();

		deleteMovieGenre(movie, conn);

		if (commitRqd) {
			conn.commit();
		}
	}

	/**
	 * Deletes every type 0 image of the movie whatever its sequence, then commits at once on a
	 * factory connection.
	 */
	public static void deleteMoviePoster(Movie movie) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "delete from movieimage where id = ? and type = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.setInt(2, 0);
		ps.execute();
		ps.close();
		conn.commit();
	}

	/**
	 * Unlinks one genre from one movie and commits at once; the genre row itself is kept.
	 */
	public static void deleteMovieGenre(Movie movie, Genre genre)
			throws SQLException {

		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "delete from moviegenre"
				+ " where movieid = ? and genreid = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.setInt(2, genre.getId());
		ps.execute();
		conn.commit();
	}

	/**
	 * Unlike the overload above, this removes every genre link of the movie and commits only when
	 * conn was null; insertMovie, updateMovie and deleteMovie call it before relinking or
	 * deleting.
	 */
	public static void deleteMovieGenre(Movie movie, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "delete from moviegenre where movieid = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.execute();
		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Removes all cast links of the movie. It never commits, even when it fetched its own
	 * connection, so the caller's commit is what makes the deletion permanent.
	 */
	public static void deleteMovieCast(Movie movie, Connection conn)
			throws SQLException {

		if (conn == null) {
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "delete from moviecast where movieid = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.execute();

	}

	/**
	 * Unlinks a single actor from a single movie and commits at once.
	 */
	public static void deleteMovieCast(Part part) throws SQLException {

		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "delete from moviecast"
				+ " where movieid = ? and actorid = ?";
		PreparedStatement ps = conn.prepareStatement(sql);

		ps.setInt(1, part.getMovie().getId());
		ps.setInt(2, part.getActor().getId());
		ps.execute();
		conn.commit();

	}

	/**
	 * Deletes genres no movie links to, so genre names left only by deleted movies stop appearing
	 * in getDistinctGenres.
	 */
	public static void cleanupGenre(Connection conn) throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		Statement statement = conn.createStatement();

		String sql = "delete from genre where  id not in (select"
				+ " distinct(genreid) from moviegenre)";
		statement = conn.createStatement();
		statement.execute(sql);
		statement.close();

		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Deletes cast rows whose movie no longer exists, such as those left behind by
	 * deleteAllMovies, which does not touch moviecast.
	 */
	public static void cleanupCast(Connection conn) throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		String sql = "delete from moviecast where  movieid not"
				+ " in (select id from movies)";
		Statement statement = conn.createStatement();
		statement.execute(sql);
		statement.close();

		if (commit) {
			conn.commit();
		}

	}

	public static void cleanupActors(Connection conn) throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		// Actors are removed first so that the second statement, which deletes images whose id is
		// no longer in actors, also catches the images of the actors just removed.
		String sql = "delete from actors where  id not in"
				+ " (select distinct(actorid) from moviecast)";
		Statement statement = conn.createStatement();
		statement.execute(sql);

		sql = "delete from actorimage where  id not in (select"
				+ " id from actors)";
		statement = conn.createStatement();
		statement.execute(sql);
		statement.close();

		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Removes the actor's cast links before the actor row and then its images, all on one factory
	 * connection committed once at the end.
	 */
	public static void deleteActor(Actor actor) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "delete from moviecast"
				+ " where  actorid = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, actor.getId());
		ps.execute();
		ps.close();

		sql = "delete from actors where id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, actor.getId());
		ps.execute();
		ps.close();

		sql = "delete from actorimage where id = ?";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, actor.getId());
		ps.execute();
		ps.close();
		conn.commit();
	}

	public static String[] getDistinctGenres() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);

		// The count sizes the returned array and the second query fills it after sorting with the
		// SortableString comparator; both queries must see the same set of genre names for the
		// array to be filled exactly.
		String sql = "select count(distinct(name)) from genre";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		rs.close();

		sql = "select distinct(name) from genre";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		ArrayList<String> genresCol = new ArrayList<String>();

		while (rs.next()) {
			genresCol.add(rs.getString("name"));
		}
		Collections.sort(genresCol, new SortableString());

		String[] genres = new String[count];
		int i = 0;

		String genre;
		Iterator<String> it = genresCol.iterator();
		while (it.hasNext()) {
			genre = it.next();

			genres[i] = genre;
			i++;
		}
		rs.close();
		return genres;
	}

	public static Collection<Actor> getAllActors() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actors order by name";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		ArrayList<Actor> col = new ArrayList<Actor>();

		while (rs.next()) {
			final Actor actor = setupActor(rs);
			col.add(actor);
		}
		rs.close();
		return col;
	}

	public static Collection<Actor> getAllNewActors() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// An actor counts as new when its trimmed IMDB key is not 9 characters long, the same test
		// getAllNewMovies applies to movies.
		String sql = "select * from actors"
				+ "  where not ( length( trim( imdbkey )) = 9 ) order by name";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		ArrayList<Actor> col = new ArrayList<Actor>();

		while (rs.next()) {
			final Actor actor = setupActor(rs);
			col.add(actor);
		}
		rs.close();
		return col;
	}

	public static int getMovieCount() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select count(*) from movies";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		rs.close();
		return count;
	}

	public static int getActorCount() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select count(*) from actors";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		rs.close();
		return count;
	}

	public static Collection<Movie> getMoviesByTitle(String title)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Exact title match ignoring case; loadMovieCollection turns the rows into movies without
		// genres.
		String sql = "select * from movies  where upper(title) = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, title.toUpperCase());

		ResultSet rs = ps.executeQuery();
		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	public static ArrayList<Movie> getMoviesByBoxSetId(int boxSetId)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Each linked movie appears once, because the outer query selects from movies by id IN the
		// list of linked ids.
		String sql = "select * from movies  where id in "
				+ " (select distinct movieid from boxsetmovie"
				+ "  where boxsetid = ? ) ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, boxSetId);

		ResultSet rs = ps.executeQuery();
		final ArrayList<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	public static Collection<Actor> getActorsByName(String name)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actors  where upper(name) = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, name.toUpperCase());

		ResultSet rs = ps.executeQuery();
		final Collection<Actor> col = loadActorCollection(rs);
		rs.close();
		return col;
	}

	/**
	 * The query has no ORDER BY, so the actors come back in no defined order; getCastByMovieId
	 * gives the parts ordered by cast sequence.
	 */
	public static Collection<Actor> getActorsByMovieId(int id)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actors  where id in "
				+ " (select actorid from "
				+ "   moviecast where movieid = ? )";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);

		ResultSet rs = ps.executeQuery();
		final Collection<Actor> col = loadActorCollection(rs);
		rs.close();
		return col;
	}

	public static Collection<Movie> getMoviesByLocation(String location)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from movies  where upper(location) = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, location.toUpperCase());

		ResultSet rs = ps.executeQuery();
		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	public static Collection<Movie> getMoviesByParentFolder(String parentFolder)
			throws SQLException {
		// An apostrophe would break the query, match it with the single
		// character wildcard instead
		parentFolder = parentFolder.replaceAll("[']", "_");
		Connection conn = ConnectionFactory.getConnection(null);
		// The pattern matches a location containing separator, folder, separator, then VIDEO_TS or
		// BDMV, upper-cased to meet upper(location). With folder Alien and separator / the two
		// terms are like '%/ALIEN/VIDEO_TS%' and like '%/ALIEN/BDMV%'.
		String sql = "select * from movies  where  "
				+ "upper(location) like '%" + File.separator
				+ parentFolder.toUpperCase() + File.separator + "VIDEO_TS%' "
				+ " OR upper(location) like '%" + File.separator
				+ parentFolder.toUpperCase() + File.separator + "BDMV%'";

		PreparedStatement ps = conn.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();
		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	public static Collection<Movie> getMoviesByFileName(String fileName)
			throws SQLException {
		// An apostrophe would break the query, match it with the single
		// character wildcard instead
		fileName = fileName.replaceAll("[']", "_");
		Connection conn = ConnectionFactory.getConnection(null);
		// Matches any location holding a separator directly followed by the upper-cased name, so
		// Alien.avi finds /films/alien.avi and also /films/ALIEN.AVI.old.
		String sql = "select * from movies  where  "
				+ "upper(location) like '%" + File.separator + fileName.toUpperCase()
				+ "%'";

		PreparedStatement ps = conn.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();
		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	/**
	 * Returns null when no row has the id; a found movie has its genres attached but not its cast.
	 */
	public static Movie getMovieById(int id) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from movies  where id = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Movie movie = setupMovie(rs);
			final Collection<Genre> col = getGenreByMovieId(movie);
			movie.setGenreCol(col);
			rs.close();
			ps.close();
			return movie;
		}
		rs.close();
		ps.close();
		return null;
	}

	public static Collection<Movie> getMoviesByNotIdAndParentIdAndChildSequence(
			int id, int parentId, int childSequence) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Finds other movies, with id itself excluded, that share both parentId and childSequence
		// with it; an empty result means no other row holds that pair.
		String sql = "select * from movies  where id <> ?"
				+ " and parentid = ? and childSequence = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, parentId);
		ps.setInt(3, childSequence);
		ResultSet rs = ps.executeQuery();

		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	public static Collection<Movie> getMoviesByNotIdAndSeriesIdAndEpisodeNummber(
			int id, int seriesId, int episodeNumber) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Finds other movies, with id itself excluded, that share both seriesId and episodeNumber;
		// an empty result means no other row holds that pair.
		String sql = "select *"
				+ " from movies"
				+ "  where id <> ?"
				+ " and seriesid = ? and episodeNumber = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, seriesId);
		ps.setInt(3, episodeNumber);
		ResultSet rs = ps.executeQuery();

		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	/**
	 * The key is compared exactly, with no trimming or case change, and only the first matching
	 * row is returned, with its genres; null when none matches.
	 */
	public static Movie getMovieByImdbKey(String imdbKey) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from movies  where imdbKey = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, imdbKey);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Movie movie = setupMovie(rs);
			final Collection<?> col = getGenreByMovieId(movie);
			movie.setGenreCol(col);
			rs.close();
			return movie;
		}
		return null;
	}

	public static Collection<Movie> getMoviesByTitleAndLocation(String title,
			String location) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Compared without upper(), unlike getMoviesByTitle and getMoviesByLocation, so matching
		// of case is left to the database's ordinary string comparison.
		String sql = "select * from movies  where title = ? and location = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, title);
		ps.setString(2, location);

		ResultSet rs = ps.executeQuery();
		final Collection<Movie> col = loadMovieCollection(rs);
		rs.close();
		return col;
	}

	/**
	 * This will get all Genre objects for the specified movie
	 * 
	 * @param movie
	 *            The movie for which to retrieve Genres
	 * @return Collection of Genre objects
	 */
	public static Collection<Genre> getGenreByMovieId(Movie movie)
			throws SQLException {
		// Each link row triggers one getGenreByGenreId query; a link whose genre row is missing
		// adds null to the collection, because the result is added unchecked.
		final String tableName = "moviegenre";
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from " + tableName + " where movieid = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ResultSet rs = ps.executeQuery();
		Genre genre = null;

		final Collection<Genre> col = new ArrayList<Genre>();

		while (rs.next()) {
			genre = MovieFacade.getGenreByGenreId(rs.getInt("genreid"));
			col.add(genre);
		}
		rs.close();
		return col;
	}

	/**
	 * This will get all Part objects for the specified movie
	 * 
	 * @param movie
	 *            The movie for which to retrieve Parts
	 * @return Collection of Part objects
	 */
	public static Collection<Part> getCastByMovieId(Movie movie)
			throws SQLException {
		final String tableName = "moviecast";
		Connection conn = ConnectionFactory.getConnection(null);
		// Parts come back in cast sequence order. setupPart gives each part a placeholder actor
		// holding only its id, which is replaced here by the stored actor when found; if the actor
		// row is gone the placeholder stays. Every part points to the movie passed in.
		String sql = "select * from " + tableName + " where movieid = ?"
				+ " order by sequence";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ResultSet rs = ps.executeQuery();
		Part part = null;
		final Collection<Part> col = new ArrayList<Part>();

		while (rs.next()) {
			part = setupPart(rs);
			final Actor actor = MovieFacade.getActorById(part.getActor().getId());
			if (actor != null) {
				part.setActor(actor);
			}

			part.setMovie(movie);

			col.add(part);
		}
		rs.close();
		return col;
	}

	/**
	 * This will get all Part objects for the specified Actor
	 * 
	 * @param actor
	 *            The actor for which to retrieve Parts
	 * @return Collection of Part objects
	 */
	public static Collection<Part> getPartsByActorId(Actor actor)
			throws SQLException {
		final String tableName = "moviecast";
		Connection conn = ConnectionFactory.getConnection(null);
		// Ordered by the character name in the part column. Each part's placeholder movie is
		// swapped for the full movie with genres when it still exists, which costs one movie query
		// and one genre query set per part.
		String sql = "select * from " + tableName + " where actorid = ?"
				+ " order by part ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, actor.getId());
		ResultSet rs = ps.executeQuery();
		Part part = null;
		final Collection<Part> col = new ArrayList<Part>();

		while (rs.next()) {
			part = setupPart(rs);
			final Movie movie = MovieFacade.getMovieById(part.getMovie().getId());
			if (movie != null) {
				part.setMovie(movie);
			}
			part.setActor(actor);

			col.add(part);
		}
		rs.close();
		return col;
	}

	/**
	 * This will get the genre with the specified id
	 * 
	 * @param id
	 *            The id of genre to get from the database
	 * @return Genre or null if not found
	 */
	public static Genre getGenreByGenreId(int id) throws SQLException {
		final String tableName = "genre";
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from " + tableName + " where id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		Genre genre = null;
		if (rs.next()) {
			genre = setupGenre(rs);
		}

		rs.close();
		return genre;
	}

	/**
	 * This will find all actors whose name contains name parameter. The "%" is
	 * appended to the start and the end of the search string for you.
	 * 
	 * @param name
	 *            The partial name to search
	 */
	public static Collection<Actor> searchActorsByName(String name)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		Collection<Actor> col = new ArrayList<Actor>();

		name = name.replaceAll("[']", ""); // Remove the apostrophe from the
											// string
		String sql = "select * from actors where upper(name) like '%"
				+ name.trim().toUpperCase() + "%'";
		// The name is trimmed, upper-cased and placed between % wildcards, so jo finds John and
		// Mojo; a % or _ in the name acts as a wildcard here.
		PreparedStatement ps = conn.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();
		Actor actor = null;
		while (rs.next()) {
			actor = setupActor(rs);
			col.add(actor);
		}
		rs.close();
		return col;
	}

	/**
	 * Reads every remaining row into movies without genres. An SQLException part way through is
	 * logged and the rows read so far are returned, so callers never see that exception; the
	 * result set is closed here in every case.
	 */
	private static ArrayList<Movie> loadMovieCollection(ResultSet rs) {
		ArrayList<Movie> col = new ArrayList<Movie>();
		try {
			while (rs.next()) {
				final Movie movie = setupMovie(rs);
				col.add(movie);
			}
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(), e);
		} finally {
			try {
				rs.close();
			} catch (SQLException e) {
				// NOOP
			}
		}
		return col;
	}

	/**
	 * The actor counterpart of loadMovieCollection: errors are logged, the rows read so far are
	 * returned, and the result set is closed.
	 */
	private static Collection<Actor> loadActorCollection(ResultSet rs) {
		Collection<Actor> col = new ArrayList<Actor>();
		try {
			while (rs.next()) {
				final Actor actor = setupActor(rs);
				col.add(actor);
			}
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(), e);
		} finally {
			try {
				rs.close();
			} catch (SQLException e) {
				// NOOP
			}
		}
		return col;
	}

	/**
	 * Checks for an existing link first, so adding the same genre twice to a movie leaves a single
	 * row; it never commits, leaving that to a later commit.
	 */
	public static void insertMovieGenre(Movie movie, Genre genre)
			throws SQLException {

		Connection conn = ConnectionFactory.getConnection(null);

		String sql = "select * from moviegenre"
				+ "  where movieid = ? and genreid = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.setInt(2, genre.getId());

		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			rs.close();
			ps.close();
			return;
		}
		rs.close();
		ps.close();

		sql = "insert into moviegenre  ( movieid, genreid )"
				+ " values ( ?, ? )";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, movie.getId());
		ps.setInt(2, genre.getId());
		ps.execute();
		ps.close();

	}

	/**
	 * A movie holds at most one part per actor through this method: an existing link makes it
	 * return without change, even when the character name differs.
	 */
	public static void insertMovieCast(Part part) throws SQLException {

		Connection conn = ConnectionFactory.getConnection(null);

		String sql = "select * from moviecast"
				+ "  where movieid = ? and actorid = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, part.getMovie().getId());
		ps.setInt(2, part.getActor().getId());

		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			rs.close();
			ps.close();
			return;
		}
		rs.close();
		ps.close();

		// A sequence of 0 means unset and is replaced by one more than the movie's highest
		// sequence; for a movie with no cast the max is SQL null, which getInt reads as 0, so the
		// first part gets 1.
		if (part.getSequence() == 0) {
			sql = "select max(sequence) from moviecast  where movieid = ? ";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, part.getMovie().getId());
			rs = ps.executeQuery();
			if (rs.next()) {
				part.setSequence(rs.getInt(1) + 1);
				rs.close();
			}
		}

		sql = "insert into moviecast"
				+ "  ( movieid, actorid, sequence, part ) values ( ?, ?, ?, ? )";
		ps = conn.prepareStatement(sql);
		// The character is trimmed and written back into the part, then cut to its first 200
		// characters for binding.
		part.setCharacter(part.getCharacter().trim());
		ps.setInt(1, part.getMovie().getId());
		ps.setInt(2, part.getActor().getId());
		ps.setInt(3, part.getSequence());
		ps.setString(4, part.getCharacter().length() > 200 ? part
				.getCharacter().substring(0, 200) : part.getCharacter());

		ps.execute();
		ps.close();
	}

	/**
	 * Names longer than 40 characters are stored cut to 40. The returned genre is read back as the
	 * row with the highest id, so its id is the stored one; it is null if that query finds
	 * nothing.
	 */
	public static Genre insertGenre(Genre genre) throws SQLException {

		Connection conn = ConnectionFactory.getConnection(null);

		String sql = "insert into genre  ( name ) values ( ? )";

		PreparedStatement ps = conn.prepareStatement(sql);
		ps
				.setString(
						1,
						genre.getName().length() > 40 ? genre.getName()
								.substring(0, 40) : genre.getName());
		ps.execute();
		ps.close();

		sql = "select * from genre  where id in (select max(id) from genre)";
		ps = conn.prepareStatement(sql);

		ResultSet rs = ps.executeQuery();

		Genre newGenre = null;
		if (rs.next()) {
			newGenre = setupGenre(rs);
		}
		rs.close();
		ps.close();

		return newGenre;
	}

	/**
	 * Passes a fetched, non-null connection, so the two-argument method treats the call as part of
	 * a transaction and does not commit the insert itself.
	 */
	public static Actor insertActor(Actor actor) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		return insertActor(actor, conn);
	}

	public static Actor insertActor(Actor actor, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		// An existing actor with the same IMDB key is updated in place and returned with its id;
		// getActorByImdbKey returns null for a null or blank key, so keyless actors always fall
		// through to an insert. updateActor commits on its own, and a failing commit attempt here
		// is ignored.
		Actor oldActor = getActorByImdbKey(actor.getImdbKey());
		if (oldActor != null) {
			actor.setId(oldActor.getId());
			updateActor(actor);
			try {
				if (commit) {
					conn.commit();
				}
			} catch (Exception e) {
				// NOOP
			}

			return actor;
		}

		String sql = "insert into actors  ( name, imdbkey ) values"
				+ " ( ?, ? )";
		try {

			PreparedStatement ps = conn.prepareStatement(sql);
			actor.setName(actor.getName().trim());
			ps.setString(1, actor.getName().length() > 200 ? actor.getName()
					.substring(0, 200) : actor.getName());
			ps.setString(2, actor.getImdbKey());
			ps.execute();
			ps.close();

			// When this call owns the connection the insert is committed before the id is read and
			// the image stored, so the rollback in the catch reaches only the work done after this
			// point.
			if (commit) {
				conn.commit();
			}
			// The new id is taken as the highest id in actors, the same read-back used by
			// insertMovie and insertGenre.
			sql = "select max(id) from actors";

			ps = conn.prepareStatement(sql);

			ResultSet rs = ps.executeQuery();
			rs.next();

			actor.setId(rs.getInt(1));
			if (actor.getNewImage() != null) {
				insertActorImage(actor, conn);
			}

			rs.close();
			return actor;
		} catch (SQLException e) {
			GuiUtils.logError(e);
			if (commit) {
				conn.rollback();
			}
			throw e;
		}
	}

	/**
	 * Always fetches its own connection and always commits, or rolls back and rethrows on failure,
	 * whichever caller invoked it.
	 */
	public static void updateActor(Actor actor) throws SQLException {

		Connection conn = ConnectionFactory.getConnection(null);

		String sql = "update actors  set name = ?, imdbkey = ?"
				+ "  where id = ? ";
		try {

			PreparedStatement ps = conn.prepareStatement(sql);
			actor.setName(actor.getName().trim());
			ps.setString(1, actor.getName().length() > 200 ? actor.getName()
					.substring(0, 200) : actor.getName());
			ps.setString(2, actor.getImdbKey());
			ps.setInt(3, actor.getId());
			ps.execute();
			ps.close();

			// If a new image larger than 100 bytes is present then store it
			if ((actor.getNewImage() != null && actor.getNewImage().length > 100)) {
				sql = "select * from actorimage  where id = ?"
						+ " and type = ? ";
				ps = conn.prepareStatement(sql);
				ps.setInt(1, actor.getId());
				ps.setInt(2, 1);
				ResultSet rs = ps.executeQuery();

				// An existing type 1 image is overwritten and flagged as default for view and
				// HTML; otherwise insertActorImage adds a type 1, sequence 0 image.
				if (rs.next()) {
					sql = "update actorimage set "
							+ " image = ?, imageurl = ?, htmlDefault = ?,"
							+ " viewDefault = ?  where id = ? and type = ? ";
					ps = conn.prepareStatement(sql);
					ps.setBytes(1, actor.getNewImage());
					ps.setString(2, actor.getNewImageURL());
					ps.setString(3, "1");
					ps.setString(4, "1");
					ps.setInt(5, actor.getId());
					ps.setInt(6, 1);

					ps.execute();
				} else {
					insertActorImage(actor, conn);
				}
				rs.close();
				rs = null;
			}
			conn.commit();

		} catch (SQLException e) {
			GuiUtils.logError(e);
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Wraps the actor's new image bytes and URL in an ActorImage of type 1 and sequence 0, marked
	 * default for both view and HTML, and stores it through the overload below.
	 */
	public static void insertActorImage(Actor actor, Connection conn)
			throws SQLException {
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		ActorImage actorImage = new ActorImage();
		actorImage.setId(actor.getId());
		actorImage.setSequence(0);
		actorImage.setType(1);
		actorImage.setImageURL(actor.getNewImageURL());
		actorImage.setViewDefault(true);
		actorImage.setHtmlDefault(true);
		actorImage.setImage(actor.getNewImage());
		insertActorImage(actorImage, conn);
		if (commit) {
			conn.commit();
		}
	}

	public static void insertActorImage(final ActorImage actorImage,
			Connection conn) throws SQLException {
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "insert into actorimage "
				+ " ( id, sequence, type, imageurl, viewdefault, htmldefault, image"
				+ " ) values ( ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, actorImage.getId());
		ps.setInt(2, actorImage.getSequence());
		ps.setInt(3, actorImage.getType());
		ps.setString(4, actorImage.getImageURL());
		ps.setString(5, actorImage.isViewDefault() ? "1" : "0");
		ps.setString(6, actorImage.isHtmlDefault() ? "1" : "0");
		ps.setBytes(7, actorImage.getImage());
		ps.execute();
		ps.close();
		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Works as an upsert on the id, type and sequence key, like updateMovieImage: a missing row is
	 * inserted on the same connection, otherwise URL, flags and bytes are overwritten.
	 */
	public static void updateActorImage(final ActorImage actorImage,
			Connection conn) throws SQLException {
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "select id from actorimage"
				+ "  where id = ? and type = ? and sequence = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, actorImage.getId());
		ps.setInt(2, actorImage.getType());
		ps.setInt(3, actorImage.getSequence());
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			MovieFacade.insertActorImage(actorImage, conn);
			rs.close();
			ps.close();
			if (commit) {
				conn.commit();
			}
			return;
		}
		rs.close();
		sql = "update actorimage"
				+ "  set imageurl = ?, viewdefault = ?, htmldefault = ?, image = ? "
				+ " where id = ? and type = ? and sequence = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, actorImage.getImageURL());
		ps.setString(2, actorImage.isViewDefault() ? "1" : "0");
		ps.setString(3, actorImage.isHtmlDefault() ? "1" : "0");
		ps.setBytes(4, actorImage.getImage());
		ps.setInt(5, actorImage.getId());
		ps.setInt(6, actorImage.getType());
		ps.setInt(7, actorImage.getSequence());
		ps.execute();
		ps.close();
		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Removes only the actor image with this exact id, type and sequence; committed only when the
	 * connection was fetched here.
	 */
	public static void deleteActorImage(final ActorImage actorImage,
			Connection conn) throws SQLException {
		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}
		String sql = "delete from actorimage"
				+ "  where id = ? and type = ? and sequence = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, actorImage.getId());
		ps.setInt(2, actorImage.getType());
		ps.setInt(3, actorImage.getSequence());
		ps.execute();

		if (commit) {
			conn.commit();
		}
	}

	/**
	 * Runs the same lookup as getGenreByGenreId and returns null when no genre has the id.
	 */
	public static Genre getGenreById(int id) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from genre  where id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Genre genre = setupGenre(rs);
			rs.close();

			return genre;
		}

		rs.close();

		return null;
	}

	public static Actor getActorById(int id) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actors  where id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Actor actor = setupActor(rs);
			rs.close();

			return actor;
		}

		rs.close();

		return null;
	}

	/**
	 * A null or blank key returns null without a query, which is what makes insertActor treat
	 * keyless actors as new.
	 */
	public static Actor getActorByImdbKey(String imdbKey) throws SQLException {
		if (imdbKey == null || imdbKey.trim().equals("")) {
			return null;
		}
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actors where imdbkey = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, imdbKey);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Actor actor = setupActor(rs);
			rs.close();

			return actor;
		}

		rs.close();

		return null;
	}

	/**
	 * Shorthand for sequence 0 of the given type.
	 */
	public static ActorImage getActorImage(int id, int type) throws SQLException {
		return getActorImage(id, type, 0);
	}

	/**
	 * Returns the first type 1 image of the actor, whatever its sequence, or null when there is
	 * none.
	 */
	public static ActorImage getActorPicture(int id) throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actorImage  where id = ? and type = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, 1);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final ActorImage ai = setupActorImage(rs);
			rs.close();

			return ai;
		}

		rs.close();

		return null;
	}

	/**
	 * Returns the first image flagged as the view default, of any type or sequence, or null.
	 */
	public static ActorImage getActorDefaultScreenImage(int id)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actorImage  where id = ? and viewDefault"
				+ " = '1' ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final ActorImage ai = setupActorImage(rs);
			rs.close();

			return ai;
		}

		rs.close();

		return null;
	}

	public static ActorImage getActorImage(int id, int type, int sequence)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select * from actorImage  where id = ? and type = ? and"
				+ " sequence = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, type);
		ps.setInt(3, sequence);
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final ActorImage ai = setupActorImage(rs);
			rs.close();

			return ai;
		}

		rs.close();

		return null;
	}

	public static Collection<Movie> getAllSeries() throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Rows with type 1 ordered by title, without genres.
		String sql = "select * from movies  where type = 1 order by title ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();

		final Collection<Movie> col = new ArrayList<Movie>();
		while (rs.next()) {
			final Movie movie = setupMovie(rs);
			col.add(movie);
		}
		rs.close();
		return col;
	}

	public static Collection<Movie> getEpisodesBySeriesId(int seriesId)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Every row whose seriesid is the given id, ordered by title and then episode number,
		// without genres.
		String sql = "select * from movies  where seriesid = ? order by "
				+ "title, episodenumber ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, seriesId);
		ResultSet rs = ps.executeQuery();

		Collection<Movie> col = new ArrayList<Movie>();
		while (rs.next()) {
			Movie movie = setupMovie(rs);
			col.add(movie);
		}
		rs.close();
		return col;
	}

	public static ArrayList<Movie> getChildrenByParentId(int parentId)
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Every row whose parentid is the given id, ordered by title and then child sequence,
		// without genres.
		String sql = "select * from movies  where "
				+ "parentid = ? order by title, childsequence ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, parentId);
		ResultSet rs = ps.executeQuery();

		ArrayList<Movie> col = new ArrayList<Movie>();
		while (rs.next()) {
			Movie movie = setupMovie(rs);
			col.add(movie);
		}
		rs.close();
		return col;
	}

	public static ArrayList<Movie> getAllSplitMovieParents()
			throws SQLException {
		Connection conn = ConnectionFactory.getConnection(null);
		// Rows with type 3 ordered by title, each with its genres attached.
		String sql = "select * from movies"
				+ "  where type = 3 order by title ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();

		ArrayList<Movie> col = new ArrayList<Movie>();
		while (rs.next()) {
			Movie movie = setupMovie(rs);
			final Collection<Genre> col2 = getGenreByMovieId(movie);
			movie.setGenreCol(col2);
			col.add(movie);
		}
		rs.close();
		return col;
	}

	/**
	 * Copies this movie's title onto every row whose seriesid equals this movie's id, so the movie
	 * passed must be the row the others point to. It rolls back only when it owns the connection,
	 * and rethrows.
	 */
	public static void updateEpisodeTitle(Movie movie, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		try {
			String title = movie.getTitle();
			String sql = "update movies set title = ?  where seriesid"
					+ " = ? ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, title);
			ps.setInt(2, movie.getId());
			ps.execute();

			if (commit) {
				conn.commit();
			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			if (commit) {
				conn.rollback();
			}
			throw e;
		}
	}

	/**
	 * Same as updateEpisodeTitle, but for rows whose parentid equals this movie's id.
	 */
	public static void updateChildTitle(Movie movie, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		try {
			String title = movie.getTitle();
			String sql = "update movies set title = ?  where parentid"
					+ " = ? ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, title);
			ps.setInt(2, movie.getId());
			ps.execute();

			if (commit) {
				conn.commit();
			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			if (commit) {
				conn.rollback();
			}
			throw e;
		}
	}

	/**
	 * Copies this movie's disk number onto every row whose seriesid equals its id, with the same
	 * commit and rollback rule as updateEpisodeTitle.
	 */
	public static void updateEpisodeDiskNumber(Movie movie, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		try {
			String sql = "update movies set disknumber = ?  where"
					+ " seriesid = ? ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, movie.getDiskNumber());
			ps.setInt(2, movie.getId());
			ps.execute();

			if (commit) {
				conn.commit();
			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			if (commit) {
				conn.rollback();
			}
			throw e;
		}
	}

	/**
	 * Copies this movie's season onto every row whose seriesid equals its id, with the same commit
	 * and rollback rule as updateEpisodeTitle.
	 */
	public static void updateEpisodeSeason(Movie movie, Connection conn)
			throws SQLException {

		boolean commit = false;
		if (conn == null) {
			commit = true;
			conn = ConnectionFactory.getConnection(null);
		}

		try {
			String sql = "update movies set season = ?  where seriesid"
					+ " = ? ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, movie.getSeason());
			ps.setInt(2, movie.getId());
			ps.execute();

			if (commit) {
				conn.commit();
			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			if (commit) {
				conn.rollback();
			}
			throw e;
		}
	}

	/**
	 * This will return the poster
	 * 
	 * @param id
	 *            The id of the movie
	 * @return byte[] image data
	 */
	public static byte[] getMoviePoster(int id) throws SQLException {
		// Type 0 sequence 0 is the slot insertMoviePoster writes.
		return getMovieImageData(id, 0, 0);
	}

	/**
	 * This will return the data of the specified image
	 * 
	 * @param id
	 *            The id of the movie
	 * @return byte[] image data
	 */
	public static byte[] getMovieImageData(int id, int type, int sequence)
			throws SQLException {
		final String tableName = "movieimage";
		Connection conn = ConnectionFactory.getConnection(null);
		// Only the image column is read; setupImageData turns a null or zero-length value into
		// null, so null means either no row or no bytes.
		String sql = "select image" + " from " + tableName
				+ " where id = ? and type = ? and sequence = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, type);
		ps.setInt(3, sequence);

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final byte[] ba = setupImageData(rs);
			rs.close();

			return ba;
		}
		rs.close();

		return null;
	}

	public static byte[] getMovieImageHtmlData(int id) throws SQLException {
		final String tableName = "movieimage";
		Connection conn = ConnectionFactory.getConnection(null);
		// Returns the first image flagged as the HTML default; insertMoviePoster clears this flag
		// on the movie's other images before adding its poster.
		String sql = "select image" + " from " + tableName + " where id = ? "
				+ "and htmlDefault = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setString(2, "1");

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final byte[] ba = setupImageData(rs);
			rs.close();

			return ba;
		}
		rs.close();

		return null;
	}

	public static byte[] getMovieImageViewData(int id) throws SQLException {
		final String tableName = "movieimage";
		Connection conn = ConnectionFactory.getConnection(null);
		// Returns the first image flagged as the view default, the flag insertMoviePoster and
		// updateMovieImage set.
		String sql = "select image" + " from " + tableName + " where id = ? "
				+ "and viewDefault = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setString(2, "1");

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final byte[] ba = setupImageData(rs);
			rs.close();

			return ba;
		}
		rs.close();

		return null;
	}

	/**
	 * This will return the url for the specified image
	 * 
	 * @param id
	 *            The id of the movie
	 * @return the image url or null if not found
	 */
	public static String getMovieImageUrl(int id, int type, int sequence)
			throws SQLException {
		final String tableName = "movieimage";
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select imageurl from "
				+ tableName + " where id = ? and type = ? and sequence = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, type);
		ps.setInt(3, sequence);

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			// Reading imageURL while the query names imageurl works because JDBC matches column
			// labels without regard to case.
			final String string = rs.getString("imageURL");
			rs.close();
			return string;
		}
		rs.close();

		return null;
	}

	/**
	 * This will return the url for the default HTML image
	 * 
	 * @param id
	 *            The id of the movie
	 * @return the image url or null if not found
	 */
	public static String getMovieImageHtmlUrl(int id) throws SQLException {
		final String tableName = "movieimage";
		Connection conn = ConnectionFactory.getConnection(null);
		String sql = "select imageurl from "
				+ tableName + " where id = ? and  htmlDefault = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setString(2, "1");

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final String string = rs.getString("imageURL");
			rs.close();
			return string;
		}
		rs.close();

		return null;
	}

	/**
	 * This will return the specified image
	 * 
	 * @param id
	 *            The id of the movie
	 * @return MovieImage or null if not found
	 */
	public static MovieImage getMovieImage(int id, int type, int sequence)
			throws SQLException {
		final String tableName = "movieimage";
		Connection conn = ConnectionFactory.getConnection(null);
		// Reads the full row, including flags and bytes, for the exact id, type and sequence, or
		// returns null.
		String sql = "select * from " + tableName
				+ " where id = ? and type = ? and sequence = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, id);
		ps.setInt(2, type);
		ps.setInt(3, sequence);

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			MovieImage mi = setupMovieImage(rs);
			rs.close();
			return mi;
		}
		rs.close();

		return null;
	}

	/**
	 * This will return the Genre for the specified name.
	 * 
	 * @param name
	 *            The name to search for
	 * @return Genre object or null if not found
	 */
	public static Genre getGenreByName(String name) throws SQLException {
		final String tableName = "genre";
		Connection conn = ConnectionFactory.getConnection(null);
		// The name is trimmed and upper-cased and compared with upper(name), so Action and '
		// action ' find the same genre; insertMovie and updateMovie rely on this to reuse a stored
		// genre.
		String sql = "select * from " + tableName + " where upper(name)"
				+ " = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, name.trim().toUpperCase());
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Genre genre = setupGenre(rs);
			rs.close();
			return genre;
		}
		rs.close();

		return null;
	}

	/**
	 * This will return the Actor for the specified name.
	 * 
	 * @param name
	 *            The name to search for
	 * @return Actor object or null if not found
	 */
	public static Actor getActorByName(String name) throws SQLException {
		final String tableName = "actors";
		Connection conn = ConnectionFactory.getConnection(null);
		// The same trimmed, case-ignoring comparison as getGenreByName, returning the first actor
		// with that name.
		String sql = "select * from " + tableName + " where upper(name)"
				+ " = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, name.trim().toUpperCase());
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			final Actor actor = setupActor(rs);
			rs.close();
			return actor;
		}
		rs.close();

		return null;
	}

	/**
	 * This will delete all data
	 * 
	 */
	public static void deleteAllData() {
		// Link tables are emptied before the genre, actor and movie rows, then the images, all on
		// one connection with a single commit; any failure is logged and rolled back, and nothing
		// is thrown to the caller.
		Connection conn = ConnectionFactory.getConnection(null);

		try {
			deleteAllMovieGenre(conn);
			deleteAllGenre(conn);
			deleteAllMovieCast(conn);
			deleteAllActors(conn);
			deleteAllMovies(conn);
			deleteAllMovieImage(conn);
			deleteAllActorImage(conn);

			conn.commit();
		} catch (Exception e) {
			GuiUtils.logError(e);
			try {
				conn.rollback();
			} catch (SQLException e1) {
				GuiUtils.logError(e1);
			}
		}

	}

	/**
	 * This will setup a Movie object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the movie
	 * @return A populated Movie object
	 */
	private static Movie setupMovie(ResultSet rs) throws SQLException {
		final Movie movie = new Movie();

		// The id is read by position 1, so any query feeding this must have the movie id as its
		// first column; select * and the genre joins above list it first.
		movie.setId(rs.getInt(1));
		movie.setType(rs.getInt("type"));
		movie.setSeriesId(rs.getInt("seriesId"));

		movie.setParentId(rs.getInt("parentId"));
		movie.setChildSequence(rs.getInt("childSequence"));

		movie.setTitle(rs.getString("title"));
		movie.setEpisode(rs.getString("episode"));
		movie.setEpisodeNumber(rs.getInt("episodeNumber"));

		// Years of 0 or less become an empty string, matching how insertMovie and updateMovie
		// store an unparsable year as 0.
		movie.setYearmade(rs.getInt("yearMade") > 0 ? (""
				+ rs.getInt("yearMade") + "") : "");
		movie.setSeason(rs.getInt("season"));
		movie.setDiskNumber(rs.getInt("diskNumber"));
		movie.setDuration(rs.getString("duration"));
		movie.setLocation(rs.getString("location"));

		movie.setOnDvd(rs.getString("onDvd").equals("1"));

		// A null flag column reads as false, and any value other than 1 is also false.
		if (rs.getString("previouslyViewed") == null)
			movie.setPreviouslyViewed(false);
		else
			movie.setPreviouslyViewed(rs.getString(
					"previouslyViewed").equals("1"));
		movie.setRating(rs.getString("rating"));
		movie.setPlot(rs.getString("comment"));
		movie.setMoviecast(rs.getString("movieCast"));
		movie.setImdbKey(rs.getString("imdbKey"));
		movie.setFileType(rs.getString("fileType"));

		movie.setAddedOn(rs.getDate("addedOn"));

		movie.setPersonalRating(rs.getString("personalRating"));
		movie.setClassification(rs.getString("classification"));
		movie.setDirector(rs.getString("director"));
		movie.setWriter(rs.getString("writer"));
		movie.setUserDefined1(rs.getString("userDefined1"));
		movie.setOnLoanTo(rs.getString("onLoanTo"));
		movie.setTrailerURL(rs.getString("TrailerURL"));

		if (rs.getString("SkipLookup") == null)
			movie.setSkipLookup(false);
		else
			movie.setSkipLookup(rs.getString("SkipLookup").equals(
					"1"));

		return movie;
	}

	/**
	 * This will setup a MovieImage object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the image
	 * @return A populated MovieImage object
	 */
	private static MovieImage setupMovieImage(ResultSet rs) throws SQLException {
		final MovieImage movieImage = new MovieImage();

		movieImage.setId(rs.getInt("id"));
		// Both flags are true only for the string 1, the value the insert and update methods
		// write.
		movieImage.setHtmlDefault(rs.getString("htmlDefault")
				.equals("1"));
		movieImage.setImage(rs.getBytes("image"));
		movieImage.setImageURL(rs.getString("imageURL"));
		movieImage.setSequence(rs.getInt("sequence"));
		movieImage.setType(rs.getInt("type"));
		movieImage.setViewDefault(rs
				.getString("viewDefault").equals("1"));
		return movieImage;

	}

	/**
	 * This will setup a Actor object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the Actor
	 * @return A populated Actor object
	 */
	private static Actor setupActor(ResultSet rs) throws SQLException {
		final Actor actor = new Actor();

		// The id is read from the first column of the row and the name and key by label.
		actor.setId(rs.getInt(1));
		actor.setName(rs.getString("name"));
		actor.setImdbKey(rs.getString("imdbkey"));

		return actor;
	}

	/**
	 * This will setup a ActorImage object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the ActorImage
	 * @return A populated ActorImage object
	 */
	private static ActorImage setupActorImage(ResultSet rs) throws SQLException {
		final ActorImage actorImage = new ActorImage();

		actorImage.setId(rs.getInt("id"));
		actorImage.setHtmlDefault(rs.getString("htmlDefault")
				.equals("1"));
		actorImage.setImage(rs.getBytes("image"));
		actorImage.setImageURL(rs.getString("imageURL"));
		actorImage.setSequence(rs.getInt("sequence"));
		actorImage.setType(rs.getInt("type"));
		actorImage.setViewDefault(rs.getString("viewDefault")
				.equals("1"));

		return actorImage;
	}

	/**
	 * This will setup a Part object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the Part
	 * @return A populated Part object
	 */
	private static Part setupPart(ResultSet rs) throws SQLException {
		// Builds placeholder Movie and Actor objects holding only their ids; getCastByMovieId and
		// getPartsByActorId replace one of them with the stored object.
		final Part part = new Part();
		Actor actor = new Actor();
		Movie movie = new Movie();
		movie.setId(rs.getInt("movieid"));
		actor.setId(rs.getInt("actorid"));
		part.setCharacter(rs.getString("part"));
		part.setSequence(rs.getInt("sequence"));
		part.setActor(actor);
		part.setMovie(movie);

		return part;
	}

	/**
	 * Calls the Apache Derby system procedure SYSCS_UTIL.SYSCS_BACKUP_DATABASE, which writes a
	 * backup copy of the database into the given directory; nothing is committed or returned.
	 */
	public static void backup(String dir) throws SQLException {
		final Connection conn = ConnectionFactory.getConnection(null);
		final CallableStatement cs = conn
				.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
		cs.setString(1, dir);
		cs.execute();
		cs.close();
	}

	/**
	 * This will setup a Genre object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the Genre
	 * @return A populated genre object
	 */
	private static Genre setupGenre(ResultSet rs) throws SQLException {
		final Genre genre = new Genre();
		genre.setId(rs.getInt("id"));
		genre.setName(rs.getString("name"));
		return genre;

	}

	/**
	 * This will setup a byte[] object from the data in the ResultSet.
	 * 
	 * @param rs
	 *            The ResultSet containing data for the image
	 * @return A byte array if image present
	 */
	private static byte[] setupImageData(ResultSet rs) throws SQLException {

		final byte[] ba = rs.getBytes("image");
		if (ba == null || ba.length <= 0) {
			return null;
		} else {
			return ba;
		}

	}

	/**
	 * This will escape characters that would make a like query invalid
	 * 
	 * @param queryString
	 *            The string to cleanup
	 * @return The cleaned up string
	 */
	private static String cleanupQueryString(String queryString) {
		// The order of steps matters: ! is doubled first, then % and _ get a ! prefix, so the
		// inserted escapes are not doubled again; apostrophes are doubled last for the quoted SQL
		// literal. For example it's 5%_! becomes it''s 5!%!_!!.
		String newString = queryString;
		newString = newString.replaceAll("/'/g", "''");
		newString = newString.replace("!", "!!");
		newString = newString.replaceAll("%", "!%");
		newString = newString.replaceAll("_", "!_");
		newString = newString.replace("'", "''");
		return newString;
	}

}
