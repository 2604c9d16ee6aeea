package moviemanager.gui.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

/**
 * Caches the split-movie parent list and keeps two listener sets. Children are never cached and
 * are queried on every request.
 */
public class SplitMovieModel {
	private static SplitMovieModel splitMovieModel = new SplitMovieModel();
	
	private ArrayList<Movie> splitMovieParents = null;
	
	private HashSet<ISplitMovieParentViewer> parentChangeListeners = new HashSet<ISplitMovieParentViewer>();
	private HashSet<ISplitMovieChildViewer> childChangeListeners = new HashSet<ISplitMovieChildViewer>();
	
	public static SplitMovieModel getSplitMovieModel() {
		return splitMovieModel;		
	}
	
	/**
	 * Resets the parents to empty.
	 * <p>
	 * Forces the parents to be reloaded.
	 */
	public void resetParents() {
		splitMovieParents = null;
		getAllParents();
	}
		
	public void getAllParents() {
		// retrieves all the split movie parents
		if (splitMovieParents == null) { 
			try {
				splitMovieParents = MovieFacade.getAllSplitMovieParents();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(), e);				
				throw new RuntimeException(e);				
			}							
		}
		
		// The parent list goes to the ISplitMovieChildViewer set, not to the parent-viewer set.
		if (splitMovieParents != null) {
			// notify all registered listeners
			Iterator<ISplitMovieChildViewer> iterator = childChangeListeners.iterator();
			while(iterator.hasNext()) {
				iterator.next().setElements(splitMovieParents);
			}
		}
	}
	
	/**
	 * Get all children of the given parent.
	 * @param parentId
	 */
	public void getChildrenByParentId(int parentId) {
		// retrieve all the children for the given parent id
		ArrayList<Movie> children;
		try {
			// No cache here: each call goes to the database. An SQLException is logged and
			// rethrown unchecked, so no listener is told.
			children = MovieFacade.getChildrenByParentId(parentId);
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(), e);				
			throw new RuntimeException(e);				
		}							
		
		if (children != null) {
			// notify all registered listeners
			Iterator<ISplitMovieParentViewer> iterator = parentChangeListeners.iterator();
			while(iterator.hasNext()) {
				// parentId is sent with the list so each viewer can tell which parent the children
				// belong to.
				iterator.next().setChildren(children, parentId);
			}
		}
	}
				
	/**
	 * Update the given child movie.
	 * 
	 * @param movie
	 */
	public void updateChild(Movie movie) {
		// notify listeners
		if (movie == null) return;
				
		// notify all registered listeners
		Iterator<ISplitMovieParentViewer> iterator = parentChangeListeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().updateChild(movie);
		}
	}

	/**
	 * Update the given parent movie.
	 * 
	 * @param movie
	 */
	public void updateParent(Movie movie) {
		// notify listeners
		if (movie == null) return;
				
		// notify all registered listeners
		Iterator<ISplitMovieChildViewer> iterator = childChangeListeners.iterator();
		while(iterator.hasNext()) {
			iterator.next().updateParent(movie);
		}
	}
	
	// these are the change listeners when a child is changed
	public void removeChangeListener(ISplitMovieParentViewer listener) {
		parentChangeListeners.remove(listener);		
	}	
	
	public void addChangeListener(ISplitMovieParentViewer listener) {
		parentChangeListeners.add(listener);
	}
	
	// these are the change listeners when a parent is changed
	public void removeChangeListener(ISplitMovieChildViewer listener) {
		childChangeListeners.remove(listener);		
	}	
	
	public void addChangeListener(ISplitMovieChildViewer listener) {
		childChangeListeners.add(listener);
	}	
}
