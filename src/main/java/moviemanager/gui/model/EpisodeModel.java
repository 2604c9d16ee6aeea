/*
 * A shared single instance loads a series' episodes through MovieFacade and forwards them to every
 * registered IEpisodeViewer. It also relays single added, updated or removed episodes. Nothing
 * here writes to the database or keeps an episode, and add, update and remove ignore null.
 */
package moviemanager.gui.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

public class EpisodeModel
{
	public static EpisodeModel getEpisodeModel()
	{
		return episodeModel;
	}

	/**
	 * The facade result is cast to ArrayList, so another collection type would throw
	 * ClassCastException. A null result leaves viewers untouched, and seriesId is passed along so
	 * viewers know which series the list belongs to. SQLException is logged and rethrown
	 * unchecked.
	 */
	public void getEpisodesBySeriesId(int seriesId)
	{
		ArrayList<Movie> episodes = new ArrayList<Movie>();

		try
		{
			episodes = (ArrayList<Movie>) MovieFacade.getEpisodesBySeriesId(seriesId);
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}

		if (episodes != null)
		{
			Iterator<IEpisodeViewer> iter = changeListeners.iterator();

			while (iter.hasNext())
			{
				iter.next().setElements(episodes, seriesId);
			}
		}
	}

	public void add(Movie episode)
	{
		if (episode == null)
		{
			return;
		}

		Iterator<IEpisodeViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().add(episode);
		}
	}

	public void update(Movie episode)
	{
		if (episode == null)
		{
			return;
		}

		Iterator<IEpisodeViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().update(episode);
		}
	}

	public void remove(Movie episode)
	{
		if (episode == null)
		{
			return;
		}

		Iterator<IEpisodeViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().remove(episode);
		}
	}

	public void removeChangeListener(IEpisodeViewer viewer)
	{
		changeListeners.remove(viewer);
	}

	public void addChangeListener(IEpisodeViewer viewer)
	{
		changeListeners.add(viewer);
	}

	private static EpisodeModel episodeModel = new EpisodeModel();
	private HashSet<IEpisodeViewer> changeListeners = new HashSet<IEpisodeViewer>();
}
