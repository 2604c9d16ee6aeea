/*
 * Shows the address returned by ConfFileHandler.getIPAddress in an information box when chosen
 * from the menu.
 */
package moviemanager.gui.action;

import moviemanager.gui.util.ConfFileHandler;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowIPAction extends Action {

	private final IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public ShowIPAction(IWorkbenchWindow wd, String name) {
		window = wd;
        setId("moviemanager.ShowIPAction");
		this.setText(name);
	}

	@Override
	public void run() {
		// With no window the action does nothing.
		if (window == null) return;
		GuiUtils.infoMessageBox(ConfFileHandler.getIPAddress());
	}
}
