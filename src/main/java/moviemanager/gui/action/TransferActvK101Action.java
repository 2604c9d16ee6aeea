package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.TransferActvK101Step2Dialog;
import moviemanager.gui.dialogs.TransferK101Dialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the two-step activation key transfer dialogs. Only available once the program is
 * activated.
 */
public class TransferActvK101Action extends Action {

	private final IWorkbenchWindow window;

	/**
	 * The constructor.
	 * @param window The window which will contain the action
	 * @param name The text displayed for the menu item
	 */
	public TransferActvK101Action(IWorkbenchWindow window, String name) {
	    // The name argument is ignored; the menu text always comes from msg_TransferActivationKey.
	    setText(Activator.getMessage("msg_TransferActivationKey"));
		this.window = window;
		setImageDescriptor(GuiUtils.getImageDescriptor("web-document.gif"));
        setId("moviemanager.LicenceAction");
	}

	/**
	 * Opens the activation key transfer dialogs.
	 */
	@Override
	public void run() {
		// While Activator.trxpd is set, the activation action runs instead of the transfer.
		if (Activator.trxpd) {
			new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();
			return;
		}
		if (! Activator.isTvtd()) {
			GuiUtils.infoMessageBox("Please Activate MovieManager First");
			return;
		}
		TransferK101Dialog dialog = new TransferK101Dialog(window.getShell());
		// Step two opens only when the first dialog's result equals SWT.OK.
		if (dialog.open() == SWT.OK) {
			TransferActvK101Step2Dialog d = new TransferActvK101Step2Dialog(window.getShell());
			d.open();
		}
	}
}
