/*
 * Switches the window to the box set perspective and logs any WorkbenchException. Nothing is shown
 * to the user when the switch fails.
 */
package moviemanager.gui.action;

import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class OpenBoxSetPerspectiveAction extends Action {
	private String perspectiveId;

	private final IWorkbenchWindow window;

	public OpenBoxSetPerspectiveAction(IWorkbenchWindow window, String label) {
		this.window = window;
		this.perspectiveId = "moviemanager.BoxSetPerspective";
		setText(label);
		setId("moviemanager.OpenBoxSetPerspectiveAction");
		setImageDescriptor(GuiUtils.getImageDescriptor("box_set.gif"));
	}

	@Override
	public void run() {
		if (window != null) {
			try {
				// showPerspective opens the perspective if it is not already open in this window.
				window.getWorkbench().showPerspective(perspectiveId, window);
			} catch (WorkbenchException e) {
				e.printStackTrace();
				GuiUtils.logError(e);
			}
		}
	}
}
