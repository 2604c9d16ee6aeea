/*
 * Keeps one shared instance between movie screens and MovieFacade. Three getViewMovies overloads
 * fetch lists by search column, genre or actor and push them to every registered IMovieViewer.
 * Write methods run on a ConnectionFactory connection and commit; on SQLException they roll back,
 * log, and rethrow unchecked. The current movie is set by setCurrentMovie,
 * setCurrentMovieNoNotify, updateMovie, insertMovie and updateCastView. The NoNotify, Quick and
 * NotifyOnly variants split persisting from notifying. Error handling differs by overload: some
 * clear viewers, some leave them untouched, some rethrow.
 */
package moviemanager.gui.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

public class MovieModel
{
	public static MovieModel getMovieModel()
	{
		return movieModel;
	}

	/**
	 * Upper-cases the column first, so matching against the labels ignores case; a null parm, or a
	 * null or blank column, loads all movies instead. Search errors are logged and viewers are
	 * cleared, while a load-all error is rethrown.
	 */
	public void getViewMovies(String column, String parm)
	{
		Collection<Movie> col = null;

		if (column != null)
		{
			column = column.toUpperCase();
		}

		if ((parm != null) && (column != null) && (!column.trim().equals("")))
		{
			// only columns contained in the known labels may be searched
			String columnLabels = 	Movie.GENRE_LABEL +
									Movie.LOCATION_LABEL +
									Movie.ON_DVD_LABEL +
									Movie.RATING_LABEL +
									Movie.TITLE_LABEL +
									Movie.EPISODE_LABEL +
									Movie.PERSONAL_RATING_LABEL +
									Movie.CLASSIFICATION_LABEL +
									Movie.DIRECTOR_LABEL +
									Movie.WRITER_LABEL +
									Movie.YEAR_LABEL +
									Movie.DURATION_LABEL +
									Movie.ON_LOAN_TO_LABEL +
									Movie.getUserDefined1Label() +
									Movie.FILE_TYPE_LABEL;

			// A column passes if it appears anywhere in the upper-cased joined labels, which
			// include the user-defined label as read at each call.
			if (columnLabels.toUpperCase().indexOf(column)>-1)
			{
				try
				{
					// Genre has its own facade search; every other accepted column is lowercased
					// and passed as the column name.
					if (column.equalsIgnoreCase(Movie.GENRE_LABEL))
					{
						col = MovieFacade.searchMoviesByGenre(parm);
					}
					else
					{
						col = MovieFacade.getSelectedViewMovies(column.toLowerCase(), parm);
					}
				}
				catch (SQLException ex)
				{
					GuiUtils.logError(ex.getMessage(), ex);
				}
			}
			else if (Movie.getUserDefined1Label().toUpperCase().indexOf(column)>-1)
			{
				try
				{
					col = MovieFacade.getSelectedViewMovies("userDefined1", parm);
				}
				catch (SQLException ex)
				{
					GuiUtils.logError(ex.getMessage(), ex);
				}
			}
			else
			{
				// Rejected columns throw before any query, and viewers are not notified.
				throw (new RuntimeException("INVALID COLUMN."));
			}
		}
		else
		{
			try
			{
				col = MovieFacade.getAllViewMovies();
			}
			catch (SQLException ex)
			{
				GuiUtils.logError(ex.getMessage(), ex);
				throw (new RuntimeException(ex));
			}
		}

		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			// col is null after a logged search failure or a null facade result, and viewers are
			// then cleared with an empty array.
			if (col != null)
			{
				iter.next().setElements(col.toArray());
			}
			else
			{
				iter.next().setElements(new Object[] {});
			}
		}
	}

	/**
	 * Plain lookup with no current-movie change and no notification; errors are rethrown
	 * unchecked.
	 */
	public Movie getMovie(int id)
	{
		try
		{
			return MovieFacade.getMovieById(id);
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}
	}

	/**
	 * A null or blank genre means all movies. Any SQLException is logged and the method returns
	 * before notifying, so viewers keep their old list, unlike the column search, which clears
	 * them.
	 */
	public void getViewMovies(String genre)
	{
		Collection<Movie> col = null;

		if ((genre != null) && (!genre.trim().equals("")))
		{
			try
			{
				col = MovieFacade.getViewMoviesByGenre(genre);
			}
			catch (SQLException ex)
			{
				GuiUtils.logError(ex.getMessage(), ex);
				return;
			}
		}
		else
		{
			try
			{
				col = MovieFacade.getAllViewMovies();
			}
			catch (SQLException ex)
			{
				GuiUtils.logError(ex.getMessage(), ex);
				return;
			}
		}

		if (col != null)
		{
			Iterator<IMovieViewer> iter = changeListeners.iterator();
			Object[] array = col.toArray();

			while (iter.hasNext())
			{
				iter.next().setElements(array);
			}
		}
	}

	/**
	 * Movies of one actor; a null facade result clears viewers, while a query failure returns
	 * early and leaves them as they were.
	 */
	public void getViewMovies(int actorId)
	{
		Collection<Movie> col = null;

		try
		{
			col = MovieFacade.getViewMoviesByActor(actorId);
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			return;
		}

		if (col != null)
		{
			Iterator<IMovieViewer> iter = changeListeners.iterator();
			Object[] array = col.toArray();

			while (iter.hasNext())
			{
				iter.next().setElements(array);
			}
		}
		else
		{
			Iterator<IMovieViewer> iter = changeListeners.iterator();

			while (iter.hasNext())
			{
				iter.next().setElements(new Object[] {});
			}
		}
	}

	/**
	 * Returns null for a null movie, an empty array when the query fails or yields null, and
	 * otherwise the cast parts; viewers are not involved.
	 */
	public Object[] getCast(Movie movie)
	{
		if (movie == null)
		{
			return (null);
		}

		Collection<Part> col = null;

		try
		{
			col = MovieFacade.getCastByMovieId(movie);
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
		}

		return ((col != null) ? col.toArray() : new Object[] {});
	}

	/**
	 * Queries the database on every call, without GenreModel's cache.
	 */
	public String[] getGenre()
	{
		try
		{
			return MovieFacade.getDistinctGenres();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}
	}

	public int getMovieCount()
	{
		try
		{
			return MovieFacade.getMovieCount();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}
	}

	/**
	 * Notifies viewers only; nothing is stored.
	 */
	public void addMovie(Movie movie)
	{
		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().addMovie(movie);
		}
	}

	public void reloadMovieList()
	{
		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().reloadMovieList();
		}
	}

	/**
	 * Viewers are told to remove the movie only after the delete commits; a failure rolls back,
	 * logs and rethrows, leaving views unchanged.
	 */
	public void removeMovie(Movie movie)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			MovieFacade.deleteMovie(movie,conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				// conn stays null when getConnection throws, so there is nothing to roll back.
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}

		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().remove(movie);
		}
	}

	/**
	 * Same transaction as removeMovie without telling viewers.
	 */
	public void removeMovieNoNotify(Movie movie)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			MovieFacade.deleteMovie(movie,conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}
	}

	public void removeChangeListener(IMovieViewer viewer)
	{
		changeListeners.remove(viewer);
	}

	public void addChangeListener(IMovieViewer viewer)
	{
		changeListeners.add(viewer);
	}

	public Movie getCurrentMovie()
	{
		return this.currentMovie;
	}

	public void setCurrentMovie(Movie movie)
	{
		if (movie == null)
		{
			throw (new RuntimeException("setCurrentMovie(null) in MovieModel"));
		}

		this.currentMovie = movie;
		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().setMovie(movie);
		}
	}

	/**
	 * Same null check as setCurrentMovie, but viewers are not told, so screens can show a
	 * different movie than currentMovie until the next notification.
	 */
	public void setCurrentMovieNoNotify(Movie movie)
	{
		if (movie == null)
		{
			throw (new RuntimeException("setCurrentMovie(null) in MovieModel"));
		}

		currentMovie = movie;
	}

	/**
	 * Sets the current movie without the null check the setters use, then asks viewers to redraw
	 * its cast.
	 */
	public void updateCastView(Movie movie)
	{
		this.currentMovie = movie;
		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().updateCastView(movie);
		}
	}

	/**
	 * Persists and commits only; currentMovie and views stay as they were, so follow with
	 * updateNotifyOnly when screens must change.
	 */
	public void updateQuickMovie(Movie movie)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			MovieFacade.updateMovie(movie, conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}
	}

	public void updateNotifyOnly(Movie movie)
	{
		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().updateMovie(movie);
		}
	}

	/**
	 * Full update: write, commit, make the movie current, then send updateMovie to each viewer.
	 */
	public void updateMovie(Movie movie)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			MovieFacade.updateMovie(movie, conn);
			conn.commit();
			// Assigned only after a successful commit, so a failed update keeps the previous
			// current movie.
			this.currentMovie = movie;
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}

		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().updateMovie(movie);
		}
	}

	/**
	 * Passes no connection to the facade and commits nothing here; the movie the facade returns
	 * replaces the argument, becomes current, is added to each viewer and is returned.
	 */
	public Movie insertMovie(Movie movie)
	{
		try
		{
			movie = MovieFacade.insertMovie(movie, null);
			this.currentMovie = movie;
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}

		Iterator<IMovieViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().addMovie(movie);
		}

		return (movie);
	}

	/**
	 * Created when the class loads, so getMovieModel never returns null.
	 */
	private static MovieModel movieModel = new MovieModel();
	private Movie currentMovie;
	/**
	 * A HashSet of viewers: duplicates are ignored and notification order is not fixed; viewers
	 * must not register or unregister inside a callback, or the iterator throws
	 * ConcurrentModificationException.
	 */
	private Set<IMovieViewer> changeListeners = new HashSet<IMovieViewer>();
}
