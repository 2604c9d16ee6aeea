package moviemanager.gui.util;

import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.vo.Movie;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Thread for playing movies with the system's default player.  It launches the movies in a thread seperate to the main thread.  This allows you to continue to use the application while your movie plays
 *
 */
public class MultiDefaultPlayerThread implements Runnable {
	
	Collection<Movie> movies;
	Thread thread;
	Display display;
	Shell shell;
	String error;
	
	public MultiDefaultPlayerThread(Collection<Movie> _movies, Display _display) {
		this.movies = _movies;
		this.display = _display;
		this.shell = display.getActiveShell();
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
   }
	
	public void run() {
					
		try {
			Runtime rt;
			Movie movie;
			
			Iterator<Movie> it = movies.iterator();	    	
			while (it.hasNext()) {
				    
				rt = Runtime.getRuntime();				
				movie = (Movie) it.next();
				rt.exec("rundll32 url.dll,FileProtocolHandler \"" + movie.getLocation().trim() + "\"");
			}
		
		} catch (Exception ex) {			
				
			GuiUtils.logError("Problem playing movie... :" + ex, ex);
			error = Activator.getMessage("msg_Problemplayingmovie") + "... :" + ex;
				
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	
				public void run() {    															
					GuiUtils.errorMessageBox(shell, error);								
				}
	    	});							
		}
	}


}
