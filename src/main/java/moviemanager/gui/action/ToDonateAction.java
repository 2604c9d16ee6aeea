/*
 * Opens a donation web page in the system's native browser.
 */
package moviemanager.gui.action;

import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;

public class ToDonateAction extends Action {

	/**
	 * The constructor.
	 */
	public ToDonateAction(String name) {
		setText(name);
        setId("moviemanager.ToDonateAction");
	}

	@Override
	public void run() {
		try {
			String url = "http://films-app.example/ToDonate.html";
			// The browser is opened only for a non-null URL longer than 20 characters after
			// trimming.
			if (url != null && url.trim().length() > 20) {
				GuiUtils.openNativeBrowser(url);
			}
		} catch (Exception e) {
			// Failures to open the browser are logged only; the user sees no message.
			GuiUtils.logError(e);
		}
	}

}
