/*
 * Starts an e-mail through GuiUtils.contactUs when the window is present. A false result shows the
 * msg_EmailCouldNotBeStarted message, while a true result shows nothing. The text comes from the
 * label argument.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class ContactUsAction extends Action {
    private final IWorkbenchWindow window;

    public ContactUsAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setId("moviemanager.ContactUsAction");
        setText(label);
        setImageDescriptor(GuiUtils.getImageDescriptor("email.gif"));
    }

    public void run() {
        if (window == null) {
            return;
        }

        if (!GuiUtils.contactUs()) {
            GuiUtils.infoMessageBox(Activator.getMessage("msg_EmailCouldNotBeStarted"));

            return;
        }
    }
}
