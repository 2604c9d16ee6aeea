/*
 * Callbacks for a screen listing parent movies: the parent list, a child update, or the children
 * of one parent id.
 */
package moviemanager.gui.model;

import java.util.ArrayList;

import moviemanager.vo.Movie;

public interface ISplitMovieParentViewer
{
	public void updateChild(Movie parent);

	public void setElements(ArrayList<Movie> parents);

	public void setChildren(ArrayList<Movie> children, int parentId);
}
