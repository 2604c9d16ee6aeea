/*
 * Looks up IMDb data for each actor in a collection on a worker thread, then redraws the actors
 * view and reports completion on the display thread. Each actor's IMDb URL is cleared first. An
 * actor is skipped when it has neither a non-blank name nor an IMDb key longer than eight
 * characters. A successful lookup is pushed into ActorModel. A failed lookup shows one message for
 * that actor, while an exception ends the loop and shows a single error box.
 */
package moviemanager.gui.util;

import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.generate.ImdbActorLoader;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.views.ActorsView;
import moviemanager.vo.Actor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Thread to perform lookups on IMDb
 *
 */
public class IMDbActorLookupThread implements Runnable {
		
	Collection<Actor> actors;
	String actorName;
	ActorsView actorsView;
	Thread thread;
	Display display;
	Shell shell;
	
	public IMDbActorLookupThread(Collection<Actor> _actors, ActorsView _actorsView, Display _display) {
		this.actors = _actors;
		this.actorsView = _actorsView;
		this.display = _display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
		
		try {								
			
			Actor actor;
			String url;			
			boolean found;			
			
			Iterator<Actor> it = actors.iterator();	    	
	    	while (it.hasNext()) {
	    		actor = (Actor) it.next();
	    		url = (actor.getImdbKey() == null) ? "" : actor.getImdbKey().trim();
	    		
	    		actor.setImdbURL(null);
	    		
	    		// Searches by name when the trimmed key has fewer than nine characters. For
	    		// example, a null key becomes "", so the name is used. A key of nine or more
	    		// characters is used even when the name is blank. A blank name with a short key
	    		// skips the actor.
	    		if ((actor.getName().trim().length() > 0) && (url.length() < 9)) {	    			
	    			url = "http://akas.imdb.com/find?s=nm&q=" + actor.getName().trim();
	    		} else if (url.length() > 8) {
	    			url = "http://akas.imdb.com/name/" + actor.getImdbKey();
	    		} else {
	    			continue;
	    		}
                                                                                
                found = ImdbActorLoader.getImdbLoader().getActorImdbData(actor, shell);
                
                if (!found) { 
                	actorName = actor.getName();                	
                	// syncExec blocks this thread until the message box is closed, so the next
                	// actor cannot overwrite the shared actorName field before it is shown.
                	display.syncExec(new Runnable() { 		

        				public void run() {    															
        					GuiUtils.infoMessageBox(shell, Activator.getMessage("msg_IMDblookupfailed,Actorwasnotfound") + ": " + actorName);
        				}
        	    	});
					

                } else {                	
                	ActorModel.getActorModel().updateQuickActor(actor);
                }
                
	    	}							
			
			display.asyncExec(new Runnable() {

				public void run() {
					actorsView.redrawImageComposite();
					GuiUtils.infoMessageBox(shell, Activator.getMessage("msg_IMDbActorLookupiscomplete"));					
				}
	    	});
			
		} catch (Exception ex) {			
			
			GuiUtils.logError("Problem with IMDb Actor lookup thread ... :" + ex, ex);
			GuiUtils.getActivePage();
							
			display.asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_IMDbActorLookupfailed,pleaseseetheerrorlogs"));								
				}
	    	});
		} finally {
			System.gc();
		}
			
	}
}
