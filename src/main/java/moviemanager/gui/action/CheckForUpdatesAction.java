/*
 * Runs a manual update check through GuiUtils.checkForUpdates on the active window's shell and
 * reports when no update is found.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CheckForUpdatesAction extends Action {
    private final IWorkbenchWindow window;

    public CheckForUpdatesAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setId("moviemanager.CheckForUpdatesAction");
        setText(label);
        setImageDescriptor(GuiUtils.getImageDescriptor("web_lookup.gif"));
    }

    public void run() {
        if (window != null) {
            Boolean result = (new GuiUtils()).checkForUpdates(true,
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

            // Only a non-null false result produces the up-to-date message, which places the fixed
            // number 4.0004 between two localized strings; true or null shows nothing here.
            if ((result != null) && !result.booleanValue()) {
                GuiUtils.infoMessageBox(Activator.getMessage("msg_Version") + " " + 4.0004 + " " +
                    Activator.getMessage("msg_ofMovieManagerProisuptodate"));
            }
        }
    }
}
