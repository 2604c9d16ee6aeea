/*
 * Menu action that opens MovieLocationsDialog on the window's shell, using the msg_LoadMovies
 * message as its text instead of the label argument.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.MovieLocationsDialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

public class MovieLocationsAction extends Action {

	private IWorkbenchWindow window;
	
	public MovieLocationsAction(IWorkbenchWindow window, String label) {
		setText(Activator.getMessage("msg_LoadMovies"));
		this.window = window;
		setId("moviemanager.MovieLocationsAction");		
        setImageDescriptor(GuiUtils.getImageDescriptor("load_db.gif"));
	}

	/**
	 * Has no resources to release.
	 */
	public void dispose() {
	}

	/**
	 * Replaces the window given to the constructor, so later runs open the dialog on this window's
	 * shell.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		MovieLocationsDialog dialog = new MovieLocationsDialog(window.getShell());
		dialog.open();
	}

	/**
	 * Selection changes do not affect this action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
