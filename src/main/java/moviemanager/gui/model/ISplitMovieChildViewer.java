/*
 * Callbacks for a screen listing child movies: whole-list replacement, single additions and
 * removals, and parent updates.
 */
package moviemanager.gui.model;

import java.util.ArrayList;

import moviemanager.vo.Movie;

public interface ISplitMovieChildViewer
{
	public void add(Movie childVo);

	public void updateParent(Movie childVo);

	public void remove(Movie childVo);

	public void setElements(ArrayList<Movie> children);
}
