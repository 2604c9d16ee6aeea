/*
 * Drives the workbench life cycle: it sets the first perspective, turns on save-and-restore, and
 * hooks startup and shutdown. Before startup it makes sure an ini file exists in the working
 * directory and loads the language messages. After startup it prepares database locations, the
 * status line, an optional update check and a background startup-message thread. It then compares
 * a stored trial start date with today to pick the window title and decide whether to offer
 * activation. At shutdown it saves the movies view preferences, then closes the shared database
 * connection.
 */
package moviemanager;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import moviemanager.db.ConnectionFactory;
import moviemanager.db.DbManager;
import moviemanager.gui.action.GetActvK101Action;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.RegUtil;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.part.ViewPart;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor 
{
	/**
	 * Used both to build the expiry cutoff and to count the days left.
	 */
	private static final int TPD = 30;	// Trial Period Days
	
    private static final String PERSPECTIVE_ID = "moviemanager.MoviesPerspective";

    /**
     * Each workbench window gets its own window advisor, which sets up shell style, size, fonts
     * and colors.
     */
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
    {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    public String getInitialWindowPerspectiveId() 
    {
        return PERSPECTIVE_ID;
    }
    
    public void initialize(IWorkbenchConfigurer configurer) 
	{ 
        // Lets the workbench save window and view layout and restore it in the next session.
        configurer.setSaveAndRestore(true);
	}
	
    /**
     * A failure while saving view preferences is swallowed, and true is returned so shutdown is
     * never vetoed.
     */
    public boolean preShutdown() 
    {
    	try
    	{
			GuiUtils.getMoviesView().savePreferences();
		}
		catch (Exception e) {}
    	
		return true;
    }
    
    public void postShutdown() 
    {
		// Runs after the workbench has closed, so the connection is closed only once no view can
		// still need it.
		ConnectionFactory.closeConn();
	}
    
    public void preStartup()
	{
		IPreferenceStore ips = Activator.getActivator().getPreferenceStore(); 
		String language = ips.getString("language");
		// The ini file is looked up in the process working directory, not the install folder.
		String filePath = System.getProperty("user.dir")+Activator.FILE_SEPARATOR+"MovieManager.ini";
		File file = new File(filePath);
		// If the file is missing, it is written with the stored language, the absence is logged as
		// an error, and a workbench restart is requested.
		if (!file.exists())
		{
			Activator.writeIniFile(language);
			GuiUtils.logError(filePath, new RuntimeException(filePath+" is missing."));
			
			PlatformUI.getWorkbench().restart();
		}
		// Messages are loaded after the ini check so that later getMessage calls use the stored
		// language.
		Activator.setMessages(language);
		Activator.getActivator().SCREEN_SIZE = Display.getCurrent().getPrimaryMonitor().getBounds();
	}
	
	public void postStartup() 
	{
    	GuiUtils.checkVideoPlayer();	//Check the video player is available
		IPreferenceStore ips = Activator.getActivator().getPreferenceStore();
		DbManager.initializeFixedDbLocations();
		ViewPart viewPart = GuiUtils.getViewPart();
		// Without a view part the method returns early, so the status line, update check, startup
		// thread and trial check are all skipped.
		if (viewPart == null) return;
		GuiUtils.setStatusLineAll(viewPart);
		boolean firstTimeRun = ips.getBoolean("firstTimeRun");
		ips.getBoolean("languageSet");
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		ips.setValue("updateDownloaded", false);
		if (ips.getBoolean("checkForUpdates"))
		{
			GuiUtils guiUtils = new GuiUtils();
			guiUtils.checkForUpdates(true, shell);
		}
		boolean showIntro = ips.getBoolean("showIntro");
		PostStartupThread postStartupThread = new PostStartupThread(PlatformUI.getWorkbench().getDisplay().getActiveShell());
		postStartupThread.start();
		
		// The cutoff is now minus TPD days, for example 30 days before today; a start date earlier
		// than that counts as expired.
		Date now = new Date();
		GregorianCalendar rollback = new GregorianCalendar();
		rollback.setTime(now);
		rollback.add(GregorianCalendar.DAY_OF_YEAR, -1*TPD);
		
		// The date from RegUtil's registry store is tried first and the database copy is the
		// fallback. When both exist and the registry date is already past, the later of the two
		// wins.
		Date k101 = RegUtil.getRegK101();
		
		if (k101 == null)	k101 = RegUtil.getDbK101();
		else if (k101.before(now))	// K101 could have been updated 
		{
			Date period101 = RegUtil.getDbK101();
			if ((period101 !=null) && (period101.after(k101)))
				k101 = period101;
		}
		
		// No date in either store means a first run: the start is recorded as now, the full TPD
		// days are shown, and activation is offered.
		if (k101 == null)
		{
			first();
			setTitle(TPD);
			GetActvK101Action getActivation = new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "");
			getActivation.run();
		}
		else if (k101.before(rollback.getTime()))	// Trial Period has Expired
		{
			shell =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			shell.setText(shell.getText()+"  -  *** "+Activator.getMessage("msg_MovieManagerProTrialPeriodHasExpired")+" ***");
			GetActvK101Action getActivation = new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "");
			getActivation.run();
			
			k101 = RegUtil.getRegK101();
			if (k101 == null || k101.before(rollback.getTime()))
			{
				Activator.trxpd = true;
				GuiUtils.errorMessageBox(Activator.getMessage("msg_MovieManagerProTrialPeriodHasExpired.PleaseVisitMovieManager.CAForAnActivationKey"));
			}
		}
		else if (k101.before(now))
		{
			
			// Days elapsed use integer division, so partial days are dropped. For example, a start
			// 10.5 days ago gives diff 10, and the title shows 30 − 10 = 20 days left.
			long diff = now.getTime() - k101.getTime();

			diff = diff/(1000 * 60 * 60 * 24);
			// Older dates took the expired branch, so diff is at most TPD here and fits in an int.
			int num = Integer.parseInt(diff+"");
			num = TPD - num;
			setTitle(num);
			GetActvK101Action getActivation = new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "");
			getActivation.run();
		}
		else // License Activated
		{
			// A date later than now is treated as activated: the flag is set, and the same time in
			// milliseconds is written to both stores so they agree.
			Activator.setTvtd(true); 
			RegUtil.setDbK101(k101.getTime()+"");
			RegUtil.setRegK101(k101.getTime()+"");
		}
		
		if (firstTimeRun || showIntro)
		{
			// Both flags are cleared so neither takes effect on later starts.
			ips.setValue("firstTimeRun", false);
			ips.setValue("showIntro", false);
		}
	}
	
	private void setTitle(int days)
	{
		Shell shell =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Appends the remaining days to the current title instead of replacing it.
		shell.setText(shell.getText()+"  -  "+Activator.getMessage("msg_Youhave")+" "+days+" "+Activator.getMessage("msg_daysleftbeforeyourtriallicenceexpires"));
	}
	
	private void first()
	{
		// The current time in milliseconds is stored as text in the user-root Java preferences
		// node.
		Preferences p = Preferences.userRoot();
		Date now = new Date();
		long time = now.getTime();
		
		p.put("ca.mm.actv101", time+"");
		System.out.println("Adding first Reg "+time);
	}

}
