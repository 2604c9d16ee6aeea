/*
 * Waits for the workbench and the activation dialog, then closes the dialog. On the UI thread it
 * checks the active perspective, two of its views, the trial days in the shell title and three
 * status line items. Each assertion runs inside UI.run, so widget access happens on the UI thread.
 */
package moviemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

/**
 * Job 1: the first start opens the Movies perspective with the status line, shows the trial days left in the
 * title and opens the activation dialog.
 */
@SuppressWarnings("restriction")
public class StartTest {

	@Test
	public void firstStartShowsMoviesPerspectiveStatusLineAndTrial() {
		IWorkbenchWindow window = UI.waitForWorkbench();
		Shell activation = UI.waitForShell(Activator.getMessage("msg_MovieManagerProActivationKey"));
		UI.run(() -> activation.close());
		UI.run(() -> {
			assertEquals("moviemanager.MoviesPerspective", window.getActivePage().getPerspective().getId());
			assertNotNull(window.getActivePage().findView("moviemanager.MoviesView"));
			assertNotNull(window.getActivePage().findView("moviemanager.CastView"));
			// The spaces on both sides mean only the number 30 matches, not 130 or 300.
			assertTrue(window.getShell().getText(), window.getShell().getText().contains(" 30 "));
			// Casts to the internal WorkbenchWindow class to reach the status line manager, hence
			// the restriction warning suppression.
			IStatusLineManager status = ((WorkbenchWindow) window).getActionBars().getStatusLineManager();
			for (String id : new String[] {"moviecount", "actorcount", "dblocation"}) {
				IContributionItem item = status.find(id);
				assertNotNull(id, item);
			}
		});
	}
}
