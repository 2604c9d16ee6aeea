/*
 * Callbacks through which a screen receives a series list or one updated series.
 */
package moviemanager.gui.model;

import java.util.ArrayList;

import moviemanager.vo.Movie;

public interface ISeriesViewer
{
	public void update(Movie series);

	public void setElements(ArrayList<Movie> series);
}
