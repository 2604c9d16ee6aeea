/*
 * Opens the movie editor on a new, empty Movie in the window's active page, editable from the
 * start. When Activator.trxpd is set, GetActvK101Action runs instead and no editor opens.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.editors.MovieDetailsEditorInput;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class NewMovieAction extends Action {

	private final IWorkbenchWindow window;

	public NewMovieAction(IWorkbenchWindow window, String label) {
		this.window = window;
		setId("moviemanager.NewMovieAction");
		setText(label);
		setImageDescriptor(GuiUtils.getImageDescriptor("new_file.gif"));
	}

	@Override
	public void run() {
		if (window != null) {
		    if (Activator.trxpd) {
		    	new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),"").run();
		    	
		    }else{
			    MovieDetailsEditorInput input = new MovieDetailsEditorInput(new Movie());
				input.setReadOnly(false);
				try {
					// The editor id must match the movie editor's registration. A
					// PartInitException is only logged and shows no message.
					window.getActivePage().openEditor(input, "moviemanager.MovieDetailsEditor");
				} catch (PartInitException e) {
					GuiUtils.logError(e.getMessage(),e);
				}
		    }
		}
	}
}
