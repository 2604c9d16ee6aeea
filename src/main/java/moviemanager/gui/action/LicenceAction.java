/*
 * Menu action that opens LicenceDialog on the window's shell.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.LicenceDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class LicenceAction extends Action {

	private final IWorkbenchWindow window;
	
	/**
	 * The label argument is ignored; the text always comes from the msg_Licence message.
	 */
	public LicenceAction(IWorkbenchWindow window, String label) {
		setText(Activator.getMessage("msg_Licence"));
		this.window = window;
		setId("moviemanager.LicenceAction");
	}
	
	@Override
	public void run() {
		LicenceDialog dialog = new LicenceDialog(window.getShell());
		dialog.open();
	}
}
