/*
 * Holds one shared, lazily loaded list of series movies and pushes it to every registered
 * ISeriesViewer. getAllSeries queries MovieFacade only while the cached list is null, then gives
 * each listener that same list; resetSeries nulls it first to force a fresh query. update forwards
 * one changed movie to the listeners without touching the cache.
 */
package moviemanager.gui.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

public class SeriesModel {
	private static SeriesModel seriesModel = new SeriesModel();
	
	private ArrayList<Movie> series = null;
	
	/**
	 * A set, so adding the same viewer twice still notifies it once per change; the order in which
	 * viewers are notified is not defined.
	 */
	private Set<ISeriesViewer> changeListeners = new HashSet<ISeriesViewer>();
	
	public static SeriesModel getSeriesModel() {
		return seriesModel;
	}

	/**
	 * Forces the series to be reloaded.
	 */
	public void resetSeries() {
		series = null;
		getAllSeries();
	}
		
	public void getAllSeries() {
		// retrieves all the series
		if (series == null) { 
			try {
				series = (ArrayList<Movie>)MovieFacade.getAllSeries();
			} catch (SQLException e) {
				// On a database failure the cache stays null, the error is logged and rethrown
				// unchecked, and no listener is notified.
				GuiUtils.logError(e.getMessage(), e);				
				throw new RuntimeException(e);				
			}							
		}
		
		if (series != null) {
			// notify all registered listeners
			Iterator<ISeriesViewer> iterator = changeListeners.iterator();
			while(iterator.hasNext()) {
				iterator.next().setElements(series);
			}
		}
	}
	
	/**
	 * Update the given movie.
	 * 
	 * @param movie
	 */
	public void update(Movie movie) {
		if (movie == null) return;
				
		// notify all registered listeners
		Iterator<ISeriesViewer> iterator = changeListeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().update(movie);
		}
	}
	
	public void removeChangeListener(ISeriesViewer listener) {
		changeListeners.remove(listener);		
	}	
	
	public void addChangeListener(ISeriesViewer listener) {
		changeListeners.add(listener);
	}
}
