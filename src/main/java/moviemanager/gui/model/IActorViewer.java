/*
 * Callbacks through which a model pushes actor changes, the selected actor, the actor list and
 * related movie views to a screen.
 */
package moviemanager.gui.model;

import moviemanager.vo.Actor;
import moviemanager.vo.Movie;

public interface IActorViewer
{
	public void addActor(Actor actor);

	public void updateActor(Actor actor);

	public void removeActor(Actor actor);

	public void setActor(Actor actor);

	public void setElements(Object[] actors);

	public void updateActorMoviesView(Actor actor);

	public void resetMoviesCombo();

	public void setActorsMovie(Movie movie);
}
