/*
 * Menu action that opens the HTML-generation dialog on the stored window's shell. The label
 * argument is ignored and the text comes from a localized message.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.GenerateHTMLDialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

public class GenerateHtmlAction extends Action {

    private IWorkbenchWindow window;

    public GenerateHtmlAction(IWorkbenchWindow window, String label) {
        setText(Activator.getMessage("msg_GenerateHTML"));
        this.window = window;
        setId(ICommandIds.CMD_GENERATE_HTML);
        setImageDescriptor(GuiUtils.getImageDescriptor("web-document.gif"));
    }

    public void dispose() {
    }

    /**
     * Replaces the window used by run. While it is null, run does nothing.
     */
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run() {
        // Without a window there is no shell to parent the dialog, so the action quietly does
        // nothing.
        if (window != null) {
            GenerateHTMLDialog dialog = new GenerateHTMLDialog(window.getShell());
            dialog.open();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
