package moviemanager.gui.action;

import org.eclipse.jface.action.StatusLineContributionItem;

/**
 * Status line field that shows the actor count.
 */
public class ActorStatusLineContribution extends StatusLineContributionItem {

	public ActorStatusLineContribution(String id) {
		super(id);
	}

	public ActorStatusLineContribution(String id, int charWidth) {
		super(id, charWidth);
	}
}
