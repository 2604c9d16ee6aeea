/*
 * Configures each workbench window. Before the window opens, it sets up a maximizable trimmed
 * shell with menu, cool bar, status line and perspective bar, along with workbench preferences for
 * the bar's position and its extra perspectives. After the window opens, it maximizes the shell
 * and measures the shell font to set shared sizing values on Activator. It then applies the stored
 * colors, reads the IMDb domain and makes the shell accept dropped movie URLs.
 */
package moviemanager;

import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor 
{
    
    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
    {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) 
    {
    	return new ApplicationActionBarAdvisor(configurer);
    }
    
    public void preWindowOpen() 
    {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        int shellStyle = (SWT.SHELL_TRIM);
        Display display = Display.getCurrent();
		// SHELL_TRIM plus MAX gives a resizable, closable window with a maximize button.
		shellStyle = shellStyle | SWT.MAX;
        configurer.setShellStyle(shellStyle);
        Activator.getActivator().SCREEN_SIZE = display.getPrimaryMonitor().getBounds();
        // The oversized initial size does not stick, because postWindowOpen maximizes the shell.
        configurer.setInitialSize(new Point(4000, 2000));
        configurer.setShowCoolBar(true);
        configurer.setShowMenuBar(true);
        configurer.setShowStatusLine(true);
        configurer.setTitle("MovieManager Pro");
        configurer.setShowPerspectiveBar(true);
        IPreferenceStore apiStore = PlatformUI.getPreferenceStore();
        // Docks the perspective bar top right and lists three perspectives as extras so they show
        // as shortcuts.
        apiStore.setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR, IWorkbenchPreferenceConstants.TOP_RIGHT);
		apiStore.setValue(IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR, false);
		apiStore.setValue(IWorkbenchPreferenceConstants.PROMPT_WHEN_SAVEABLE_STILL_OPEN, true);
		apiStore.setValue(IWorkbenchPreferenceConstants.PERSPECTIVE_BAR_EXTRAS, "moviemanager.MoviesPerspective, moviemanager.ActorsPerspective"+", moviemanager.BoxSetPerspective");
    }
    
    public void postWindowOpen() 
    {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		IWorkbenchWindow window = configurer.getWindow();
		window.getShell().setMaximized(true);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The GC exists only to read font metrics and is released through cleanupGC after the
		// color setup.
		GC gc = new GC(shell);
		gc.setFont(shell.getFont());
		FontMetrics fm = gc.getFontMetrics();
		Activator.TEXT_HEIGHT_HINT = fm.getHeight()+2;
		Activator.TEXT_AVERAGE_CHARACTER_WIDTH = fm.getAverageCharWidth();
		// For example, 7-pixel average characters with a BUTTON_WIDTH_EXTRA of 10 give 8 × 7 + 10
		// = 66 pixels.
		Activator.BUTTON_STANDARD_WIDTH = (8*Activator.TEXT_AVERAGE_CHARACTER_WIDTH)+Activator.BUTTON_WIDTH_EXTRA;
		/************** setting colors **************/
		GuiUtils.setBackgroundColor(shell, GuiUtils.getBackgroundColor(shell));
		GuiUtils.setForegroundColor(shell, GuiUtils.getForegroundColor(shell));
		GuiUtils.setTextboxColor(shell, GuiUtils.getTextboxColor(shell));
		/********** end of setting colors ***********/
		GuiUtils.cleanupGC(gc);
		IPreferenceStore ips = Activator.getActivator().getPreferenceStore();
		Activator.IMDB_BROWSER_URL = ips.getString("imdbDomain");
		GuiUtils.setMovieUrlDropTarget(shell);
    }
}
