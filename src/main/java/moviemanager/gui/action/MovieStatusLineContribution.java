package moviemanager.gui.action;

import org.eclipse.jface.action.StatusLineContributionItem;

/**
 * Status line field that shows the movie count.
 */
public class MovieStatusLineContribution extends StatusLineContributionItem {

	public MovieStatusLineContribution(String id) {
		super(id);
	}

	public MovieStatusLineContribution(String id, int charWidth) {
		super(id, charWidth);
	}
}
