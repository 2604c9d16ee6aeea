/*
 * Switches to the same actors perspective as the text action. When the saved actorsViewMode
 * preference is 0, it asks the actors view to show its image layout, and other modes leave the
 * view unchanged.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class OpenActorsPerspectiveImagesAction extends Action {

	private String perspectiveId;

	private final IWorkbenchWindow window;

	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	public OpenActorsPerspectiveImagesAction(IWorkbenchWindow window, String label) {
		this.window = window;
		this.perspectiveId = "moviemanager.ActorsPerspective";
		setText(label);
		// The id differs from the text action's, so both can sit in the same menu.
		setId("moviemanager.OpenActorsImagesPerspectiveAction");
		setImageDescriptor(GuiUtils.getImageDescriptor("person.gif"));
	}

	@Override
	public void run() {
		if (window != null) {
			try {
				int mode = ips.getInt("actorsViewMode");
				
				window.getWorkbench().showPerspective(perspectiveId, window);
				
				if (mode == 0)
					GuiUtils.getActorsView().imagesSelected();
				
			} 
			catch (WorkbenchException e) {
				e.printStackTrace();
				GuiUtils.logError(e);
			}
		}
	}

}
