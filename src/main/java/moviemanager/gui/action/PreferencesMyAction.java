package moviemanager.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Menu action that opens the preference dialog on one page, falling back to the proxy page when no
 * page id has been set.
 */
public class PreferencesMyAction extends Action {

	private IWorkbenchWindow window;
	private String pageId = null;

	/**
	 * The constructor.
	 * @param window The window to display the preferences
	 * @param name The name of the menu item
	 */
	public PreferencesMyAction(IWorkbenchWindow window, String name) {
		setText(name);
		this.window = window;
		setId("moviemanager.PreferencesAction");
	}

	public void dispose() {
	}

	/**
	 * Caches the window to display preferences in
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Checks if the window to display the preferences is available, if not will simply return
	 * Otherwise displays the preference dialog for the plugin
	 */
	@Override
	public void run() {
		// The window only gates the action; the dialog is not parented to it.
		if (window == null) {
			return;
		}
		// The fallback is stored in the field, so later runs keep it until setPageId changes it;
		// setPageId(null) brings the fallback back.
		if (pageId == null) {
			pageId = "moviemanager.gui.preferences.proxyPreferencePage";
		}
		// A null list of displayed ids shows every preference page, not only pageId.
		PreferenceDialog dialog =  PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null);
		dialog.open();
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// do nothing
	}
}
