package moviemanager;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory: the MoviesView list left of the editor area, the CastView below it.
 */
public class MoviesPerspective implements IPerspectiveFactory 
{
	public void createInitialLayout(IPageLayout layout) 
	{
		layout.setEditorAreaVisible(true);
		layout.addView("moviemanager.MoviesView", IPageLayout.LEFT, 0.6f, layout.getEditorArea());
		layout.getViewLayout("moviemanager.MoviesView").setCloseable(false);
		layout.addView("moviemanager.CastView", IPageLayout.BOTTOM, 0.6f, "moviemanager.MoviesView");
	}
}
