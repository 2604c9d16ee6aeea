/*
 * Holds actor state for the GUI in a lazily created singleton. It reads and writes actors through
 * MovieFacade and pushes results to each IActorViewer registered with addChangeListener. The
 * shared state is a cached actor collection plus the current actor; getActors fills the cache only
 * while it is empty, and getAllActors replaces it. When a list load throws SQLException, the error
 * is logged and viewers get nothing unless an earlier list exists. Writes, single lookups and
 * counts log the error and rethrow it wrapped in a RuntimeException. Viewers hear only about calls
 * made after they are added.
 */
package moviemanager.gui.model;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

public class ActorModel {

	private Actor currentActor;
	private static ActorModel actorModel;

	public static ActorModel getActorModel(){

		if(actorModel==null)actorModel=new ActorModel(); 
		return actorModel;
	}

	public void resetActors(){
		this.getAllActors(); 
	}

	/**
	 * Held in a HashSet, so adding a viewer twice keeps one entry and viewers are notified in no
	 * fixed order.
	 */
	private Set<IActorViewer> changeListeners= new HashSet <IActorViewer>() ;
	/**
	 * Cache of all actors, which stays null until a load succeeds; search and per-movie results
	 * never go into it.
	 */
	private Collection<Actor> actors=null;

	/**
	 * Returns null for a null actor but an empty array when the query fails, so callers can tell
	 * the two cases apart.
	 */
	public Object[] getParts(Actor actor){

		if(actor==null)return null;
		try {
			return MovieFacade.getPartsByActorId(actor).toArray();

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
		}		

		return new Object[0];
	}

	public void getActors(){
		try {
			// Queries only while the cache is null, so after one success every later call pushes
			// the same list until getAllActors reloads it.
			if(actors==null)actors= MovieFacade.getAllActors();

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
		}

		if ( actors!= null){
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext()) {				
				if (actors.isEmpty()){
					((IActorViewer) iter.next()).setElements(new Object[0]);
					continue;
				}
				((IActorViewer) iter.next()).setElements(actors.toArray());
			}
			return;
		}
	}

	public void getAllActors(){

		try {
			// Always queries, which makes this the refresh path for resetActors and cleanupActors.
			// If the query fails, the previous cache is kept and pushed again.
			actors= MovieFacade.getAllActors();

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
		}

		if ( actors!= null){
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext()) {				
				if (actors.isEmpty()){
					((IActorViewer) iter.next()).setElements(new Object[0]);
					continue;
				}
				((IActorViewer) iter.next()).setElements(actors.toArray());
			}
			return;
		}
	}

	public void getActorsByMovieId(int id){

		Collection<Actor> actors=null;
		try {
			// A local collection leaves the shared cache untouched, so a later getActors still
			// pushes the full list.
			actors= MovieFacade.getActorsByMovieId(id);

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
		}

		if ( actors!= null){
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext()) {				
				if (actors.isEmpty()){
					((IActorViewer) iter.next()).setElements(new Object[0]);
					continue;
				}
				((IActorViewer) iter.next()).setElements(actors.toArray());
			}
			return;
		}
	}

	public Actor getActor(int id) {
		try {
			return MovieFacade.getActorById(id);

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);			
		}	
	}

	public void searchActorsByName(String name) {

		Collection<Actor> actors=null;
		try {
			actors= MovieFacade.searchActorsByName(name);

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
		}

		if ( actors!= null){
			Iterator iter = changeListeners.iterator();
			while (iter.hasNext()) {				
				if (actors.isEmpty()){
					((IActorViewer) iter.next()).setElements(new Object[0]);
					continue;
				}
				((IActorViewer) iter.next()).setElements(actors.toArray());
			}
			return;
		}		
	}

	public Actor insertActor(Actor actor){

		try {
			actor= MovieFacade.insertActor(actor,null);
			// If the facade returns null, the error is logged, currentActor keeps its old value,
			// and both viewers and the caller receive null.
			if(actor!= null)currentActor=actor;
			else GuiUtils.logError(new Exception("ERROR - Returned Actor was null after insert !"));
			

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}	

		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {				
			((IActorViewer) iter.next()).addActor(actor);
		}
		return actor;
	}

	public void updateQuickActor(Actor actor){
		// Persists only: unlike updateActor, it neither changes currentActor nor notifies viewers.
		try {
			MovieFacade.updateActor(actor);
			return;
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}
	}
	public void updateActor(Actor actor){
		
		try {
			MovieFacade.updateActor(actor);
			// Set only after the write succeeds, so a failed update leaves the previous current
			// actor in place.
			currentActor=actor;

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}

		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			((IActorViewer) iter.next()).updateActor(actor);
		}
	}

	public void setActorsMovie(Movie movie) {
		if(movie==null)return;

		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			IActorViewer viewer= ((IActorViewer) iter.next());
			viewer.setActorsMovie(movie);		
		}

	}
	public void resetMoviesCombo() {

		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			IActorViewer viewer= ((IActorViewer) iter.next());
			viewer.resetMoviesCombo();		
		}
	}

	public void updateActorMoviesView(Actor actor) {		

		this.currentActor=actor;
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			((IActorViewer) iter.next()).updateActorMoviesView(actor);
		}
	}

	public void addActor(Actor actor) {

		// Pushes the whole cached list rather than the given actor, so getActors or getAllActors
		// must already have filled the cache.
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			((IActorViewer) iter.next()).setElements(actors.toArray());
		}		
	}

	public void removeActor(Actor actor){

		// A null actor skips the delete, but viewers are still called with null.
		if(actor!=null){
			try {
				MovieFacade.deleteActor(actor);

			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(),e);
				throw new RuntimeException(e);
			}
		}
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			((IActorViewer) iter.next()).removeActor(actor);
		}

	}

	public void cleaupCast(){
		try {			
			MovieFacade.cleanupCast(null);			
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}		
	}
	
	public void cleanupActors(){
		try {
			MovieFacade.cleanupActors(null);
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}	
		// Reloads after pruning so viewers see the reduced list.
		resetActors();
	}

	public void removeChangeListener(IActorViewer actorViewer) {
		changeListeners.remove(actorViewer);		
	}

	public void addChangeListener(IActorViewer actorViewer ) {
		changeListeners.add(actorViewer);		
	}

	public Actor getCurrentActor() {
		return currentActor;
	}

	public void setCurrentActor(Actor actor) {

		if(actor==null) throw new RuntimeException("setActor(null) in ActorModel");

		this.currentActor = actor;		
		Iterator iter = changeListeners.iterator();
		while (iter.hasNext()) {	
			((IActorViewer) iter.next()).setActor(this.currentActor);
		}
	}
	public void setCurrentActorNoNotify(Actor actor) {

		if(actor==null) throw new RuntimeException("setActor(null) in ActorModel");

		// Skips the assignment when Actor.equals matches the current actor; in neither case is any
		// viewer notified.
		if(actor.equals(this.currentActor)) return;

		this.currentActor = actor;		
	}

	public void setCurrentActor(Part part) {

		try {
			// Re-reads the actor by the part's actor id, so viewers get the stored record; a null
			// result makes setCurrentActor throw.
			Actor actor= MovieFacade.getActorById(part.getActor().getId());
			setCurrentActor(actor);

		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}
	}

	public int getActorCount() {

		try {
			return MovieFacade.getActorCount();
		} catch (SQLException e) {
			GuiUtils.logError(e.getMessage(),e);
			throw new RuntimeException(e);
		}
	}
}
