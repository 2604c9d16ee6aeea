/*
 * Toolbar or menu action that opens the Movie Manager web page through GuiUtils and tells the user
 * when no browser could be started.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class MovieManagerOnTheWebAction extends Action {

	private final IWorkbenchWindow window;

	public MovieManagerOnTheWebAction(IWorkbenchWindow window, String label) {
		this.window = window;
		setId("moviemanager.MovieManagerOnTheWebAction");		
		setText(label);
		setImageDescriptor(GuiUtils.getImageDescriptor("web-root.gif"));
	}

	@Override
	public void run() {
		if (window == null)
			return;

		// A false result from GuiUtils means the browser did not start.
		if (!GuiUtils.movieMangerOnTheWeb())
			GuiUtils.infoMessageBox(Activator.getMessage("msg_BrowserCouldNotBeStarted"));	
	}
}
