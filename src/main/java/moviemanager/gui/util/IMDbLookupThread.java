/*
 * Loads IMDb data for a collection of movies, then refreshes the movie, genre and actor models,
 * the status line and the movies view. The new thread only posts one runnable to the display
 * thread, so the loading and every refresh run there in sequence and end with a completion
 * message.
 */
package moviemanager.gui.util;

import java.util.Collection;

import moviemanager.Activator;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.views.MoviesView;
import moviemanager.vo.Movie;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Thread to perform lookups on IMDb
 *
 */
public class IMDbLookupThread implements Runnable {
		
	Collection<Movie> movies;
	Thread thread;
	Display display;
	MoviesView moviesView;
	Shell shell;
	
	public IMDbLookupThread(Collection<Movie> _movies, MoviesView _moviesView, Display _display) {
		this.movies = _movies;
		this.moviesView = _moviesView;
		this.display = _display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
		
		try {								
			
			display.asyncExec(new Runnable() {

				public void run() {
					ImdbMovieLoader imdbMovieLoader = new ImdbMovieLoader();				
					imdbMovieLoader.loadMovieImdbData(null, movies, shell);
					
					// The models are rebuilt before the redraw below so that the view paints the
					// newly loaded data.
					MovieModel.getMovieModel().reloadMovieList();
					GenreModel.getGenreModel().cleanupGenre();
					ActorModel.getActorModel().resetActors();
					
					GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
					moviesView.redrawImageComposite();
					
					GuiUtils.infoMessageBox(shell, "IMDb Lookup is Complete");
				}
	    	});
			
		} catch (Exception ex) {			
			
			// Only failures while posting the runnable reach this block; exceptions inside the
			// runnable are thrown later on the display thread.
			GuiUtils.logError("Problem with IMDb lookup thread ... :" + ex, ex);
			GuiUtils.getActivePage();
							
			display.asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_IMDbLookupfailedpleaseseetheerrorlogs"));								
				}
	    	});
		} finally {
			System.gc();
		}
			
	}
}
