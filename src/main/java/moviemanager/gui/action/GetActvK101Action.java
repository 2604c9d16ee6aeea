/*
 * Shows a message when Activator.isTvtd() is true; otherwise opens GetActvK101Dialog on the stored
 * window's shell. ExportAction runs it directly in place of exporting when Activator.trxpd is set.
 * The label argument is ignored.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.GetActvK101Dialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class GetActvK101Action extends Action {

    private final IWorkbenchWindow window;

    public GetActvK101Action(IWorkbenchWindow window, String label) {
        setText(Activator.getMessage("msg_ActivationKey"));
        this.window = window;
        setImageDescriptor(GuiUtils.getImageDescriptor("web-document.gif"));
        setId(ICommandIds.CMD_LICENCE);
    }

    public void run() {
        if (Activator.isTvtd()) {
            GuiUtils.infoMessageBox(Activator.getMessage("msg_MovieManagerisalreadyactivated"));
        } else {
            GetActvK101Dialog dialog = new GetActvK101Dialog(window.getShell());
            dialog.open();
        }
    }
}
