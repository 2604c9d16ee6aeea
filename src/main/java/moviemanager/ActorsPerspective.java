package moviemanager;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory: the ActorsView list left of the editor area, the ActorMoviesView below it.
 */
public class ActorsPerspective implements IPerspectiveFactory 
{
	public void createInitialLayout(IPageLayout layout) 
	{
		layout.setEditorAreaVisible(true);
		layout.addView("moviemanager.ActorsView", IPageLayout.LEFT, 0.6f, layout.getEditorArea());
		layout.getViewLayout("moviemanager.ActorsView").setCloseable(false);
		layout.addView("moviemanager.ActorMoviesView", IPageLayout.BOTTOM, 0.6f, "moviemanager.ActorsView");
	}
}
