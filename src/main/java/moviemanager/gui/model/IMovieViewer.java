/*
 * Callbacks MovieModel invokes on each registered screen after movie queries, writes, selection or
 * cast changes.
 */
package moviemanager.gui.model;

import moviemanager.vo.Movie;

public interface IMovieViewer
{
	public void addMovie(Movie movie);

	public void reloadMovieList();

	public void setMovie(Movie movie);

	public void remove(Movie movie);

	public void updateMovie(Movie movie);

	public void setElements(Object[] movies);

	public void updateCastView(Movie movie);
}
