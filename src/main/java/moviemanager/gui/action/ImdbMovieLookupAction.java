/*
 * Opens the IMDb movie lookup dialog on the stored window's shell. The label argument is ignored
 * and the text comes from a localized message.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.dialogs.ImdbMovieLookupDialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;

public class ImdbMovieLookupAction extends Action {

    private IWorkbenchWindow window;

    public ImdbMovieLookupAction(IWorkbenchWindow window, String label) {
        setText(Activator.getMessage("msg_IMDbMovieLookup"));
        this.window = window;
        setId(ICommandIds.CMD_IMDB_MOVIE_LOOKUP);
        setImageDescriptor(GuiUtils.getImageDescriptor("web_lookup.gif"));
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * There is no null check here, so window must be set by the constructor or by init before run
     * is called.
     */
    public void run() {
        ImdbMovieLookupDialog dialog = new ImdbMovieLookupDialog(window.getShell());
        dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
