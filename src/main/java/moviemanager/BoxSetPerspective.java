package moviemanager;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective factory: the BoxSetView list left of the editor area, the BoxSetContentsView below it.
 */
public class BoxSetPerspective implements IPerspectiveFactory 
{
	public void createInitialLayout(IPageLayout layout) 
	{
		layout.setEditorAreaVisible(true);
		layout.addView("moviemanager.BoxSetView", IPageLayout.LEFT, 0.6f, layout.getEditorArea());
		layout.getViewLayout("moviemanager.BoxSetView").setCloseable(false);
		layout.addView("moviemanager.BoxSetContentsView", IPageLayout.BOTTOM, 0.6f, "moviemanager.BoxSetView");
	}
}
