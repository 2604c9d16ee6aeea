/*
 * Callbacks EpisodeModel invokes with a loaded episode list and the id it loaded for, or with
 * single episode changes.
 */
package moviemanager.gui.model;

import java.util.ArrayList;

import moviemanager.vo.Movie;

public interface IEpisodeViewer
{
	public void add(Movie episode);

	public void update(Movie episode);

	public void remove(Movie episode);

	public void setElements(ArrayList<Movie> episodes, int seasonId);
}
