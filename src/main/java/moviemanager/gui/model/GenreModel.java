/*
 * Caches the distinct genres from MovieFacade in genreArray and pushes them to every registered
 * IGenreViewer. getDistinctGenreArray queries only while the cache is null, and resetGenre clears
 * the cache to force a reload. cleanupGenre commits a genre cleanup before doing that reset.
 * hasGenre reads the cache without loading it.
 */
package moviemanager.gui.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;

public class GenreModel
{
	public static GenreModel getGenreModel()
	{
		return genreModel;
	}

	public void getDistinctGenreArray()
	{
		// A failed load is logged and leaves genreArray null, so viewers are not notified and the
		// next call queries again.
		if (genreArray == null)
		{
			try
			{
				genreArray = MovieFacade.getDistinctGenres();
			}
			catch (SQLException ex)
			{
				GuiUtils.logError(ex.getMessage(), ex);
			}
		}

		if (genreArray != null)
		{
			Iterator<IGenreViewer> iter = changeListeners.iterator();

			while (iter.hasNext())
			{
				iter.next().setElements(genreArray);
			}
		}
	}

	public void removeChangeListener(IGenreViewer viewer)
	{
		changeListeners.remove(viewer);
	}

	public void addChangeListener(IGenreViewer viewer)
	{
		changeListeners.add(viewer);
	}

	/**
	 * Matching ignores case; returns false while nothing is cached, even if the genre exists in
	 * the database.
	 */
	public boolean hasGenre(String genre)
	{
		if (genreArray == null)
		{
			return (false);
		}

		for (int i = 0; i < genreArray.length; i++)
		{
			if (genreArray[i].equalsIgnoreCase(genre))
			{
				return (true);
			}
		}

		return (false);
	}

	public void resetGenre()
	{
		genreArray = null;
		getDistinctGenreArray();
	}

	public void cleanupGenre()
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			MovieFacade.cleanupGenre(conn);
			conn.commit();
			// Runs after the commit so viewers see the cleaned genres; its own load error is
			// caught inside getDistinctGenreArray and cannot reach the rollback below.
			resetGenre();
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

	private static GenreModel genreModel = new GenreModel();
	private Set<IGenreViewer> changeListeners = new HashSet<IGenreViewer>();
	private String[] genreArray = null;
}
