package moviemanager.gui.action;

import org.eclipse.jface.action.StatusLineContributionItem;

/**
 * Status line field that shows the database location.
 */
public class DbLocationStatusLineContribution extends StatusLineContributionItem {

	public DbLocationStatusLineContribution(String id) {
		super(id);
	}

	public DbLocationStatusLineContribution(String id, int charWidth) {
		super(id, charWidth);
	}
}
