/*
 * Builds the workbench window's menu bar, cool bar toolbar and status line for the movie catalogue
 * application. The workbench calls makeActions first, which creates and registers the actions into
 * fields. fillMenuBar, fillCoolBar and fillStatusLine then place those same instances, so they
 * depend on makeActions having run. fillMenuBar also reads the preference store to add entries for
 * previously opened database folders whose service.properties file still exists. The constructor
 * stores the instance in a static field, so other code can fetch it and look up registered actions
 * by id through getIAction.
 */
package moviemanager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import moviemanager.db.DbManager;
import moviemanager.gui.action.ActorStatusLineContribution;
import moviemanager.gui.action.BackupAction;
import moviemanager.gui.action.BulkChangeAction;
import moviemanager.gui.action.CheckForUpdatesAction;
import moviemanager.gui.action.CleanupActorAction;
import moviemanager.gui.action.CleanupGenreAction;
import moviemanager.gui.action.ColorChangeAction;
import moviemanager.gui.action.ContactUsAction;
import moviemanager.gui.action.CreateNewDbAction;
import moviemanager.gui.action.DbLocationAction;
import moviemanager.gui.action.DbLocationStatusLineContribution;
import moviemanager.gui.action.DefaultDatabaseAction;
import moviemanager.gui.action.EmptyDbAction;
import moviemanager.gui.action.ExportAction;
import moviemanager.gui.action.GenerateHtmlAction;
import moviemanager.gui.action.GetActvK101Action;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.action.HelpEnglishAction;
import moviemanager.gui.action.ImdbActorLookupAction;
import moviemanager.gui.action.ImdbMovieLookupAction;
import moviemanager.gui.action.ImportAction;
import moviemanager.gui.action.LicenceAction;
import moviemanager.gui.action.MovieLocationsAction;
import moviemanager.gui.action.MovieManagerOnTheWebAction;
import moviemanager.gui.action.MovieStatusLineContribution;
import moviemanager.gui.action.NewActorAction;
import moviemanager.gui.action.NewBoxSetAction;
import moviemanager.gui.action.NewMovieAction;
import moviemanager.gui.action.OpenActorsPerspectiveAction;
import moviemanager.gui.action.OpenActorsPerspectiveImagesAction;
import moviemanager.gui.action.OpenBoxSetPerspectiveAction;
import moviemanager.gui.action.OpenDbLocationAction;
import moviemanager.gui.action.OpenMoviesPerspectiveAction;
import moviemanager.gui.action.OpenMoviesPerspectiveImagesAction;
import moviemanager.gui.action.PreferencesMyAction;
import moviemanager.gui.action.ResetPreferencesAction;
import moviemanager.gui.action.RestoreAction;
import moviemanager.gui.action.SampleDataAction;
import moviemanager.gui.action.ShowIPAction;
import moviemanager.gui.action.ToDonateAction;
import moviemanager.gui.action.TransferActvK101Action;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions are allocated in makeActions and then used in the fill methods.

	private IWorkbenchAction exitAction;
	private IWorkbenchAction iAboutAction;
	private IWorkbenchAction iSaveAction;
	private IWorkbenchAction preferencesAction;

	private GenerateHtmlAction generateHtmlAction;
	private ImdbMovieLookupAction imdbMovieLookupAction;
	private ImdbActorLookupAction imdbActorLookupAction;
	private ResetPreferencesAction resetPreferencesAction;
	private CleanupActorAction cleanupActorAction;
	private CleanupGenreAction cleanupGenreAction;
	private MovieLocationsAction movieLocationsAction;

	private OpenActorsPerspectiveAction openActorsPerspectiveAction;
	private OpenActorsPerspectiveImagesAction openActorsPerspectiveImagesAction;
	private OpenMoviesPerspectiveAction openMoviesPerspectiveAction;
	private OpenMoviesPerspectiveImagesAction openMoviesPerspectiveImagesAction;
	private OpenBoxSetPerspectiveAction openBoxSetPerspectiveAction;
	private NewBoxSetAction newBoxSetAction;
	private NewMovieAction newMovieAction;
	private NewActorAction newActorAction;

	private HelpAction helpAction;
	private HelpEnglishAction helpEnglishAction;
	private ToDonateAction toDonateAction;

	private BackupAction backupAction;
	private RestoreAction restoreAction;
	private ExportAction exportAction;
	private ImportAction importAction;
	private SampleDataAction sampleDataAction;
	private DefaultDatabaseAction defaultDatabaseAction;
	private EmptyDbAction emptyDbAction;
	private CheckForUpdatesAction checkForUpdatesAction;
	private ContactUsAction contactUsAction;
	private LicenceAction licenceAction;
	private GetActvK101Action getActvK101Action;
	private DbLocationAction dbLocationAction;
	private CreateNewDbAction createNewDbAction;
	private MovieManagerOnTheWebAction movieManagerOnTheWebAction;
	private BulkChangeAction bulkChangeAction;
	private ColorChangeAction colorChangeAction;
	private TransferActvK101Action transferActvK101Action;
	
	private PreferencesMyAction preferencesMyAction;
	private ShowIPAction showIPAction;

	private IWorkbenchAction resetPerspectiveAction;

	/**
	 * makeActions reassigns all three of these fields with new instances that have different ids
	 * and a second numeric argument, so fillStatusLine adds the reassigned objects, not these.
	 */
	private MovieStatusLineContribution movieStatusContribution = new MovieStatusLineContribution("moviecount");
	private ActorStatusLineContribution actorStatusContribution = new ActorStatusLineContribution("actorcount");
	private DbLocationStatusLineContribution dbLocationStatusLineContribution = new DbLocationStatusLineContribution(
			"dblocation");

	/**
	 * Set by the constructor and null until an advisor has been built; constructing a second
	 * advisor overwrites it, so the getter returns the most recent one.
	 */
	private static ApplicationActionBarAdvisor applicationActionBarAdvisor = null;

	public static ApplicationActionBarAdvisor getApplicationActionBarAdvisor() {
		return applicationActionBarAdvisor;
	}

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		applicationActionBarAdvisor = this;
	}

	/**
	 * Exposes the protected getAction lookup to outside callers; only actions passed to register,
	 * in makeActions or in fillMenuBar, can be found here.
	 */
	public IAction getIAction(String id) {
		return getAction(id);
	}

	/**
	 * Every action is passed to register so the advisor tracks it by id for getIAction and for the
	 * workbench's own handling. The fill methods reference these fields, so any action added to a
	 * menu must be created here first.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// Creates the actions and registers them.

		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		iAboutAction = ActionFactory.ABOUT.create(window);
		register(iAboutAction);

		iSaveAction = ActionFactory.SAVE.create(window);
		register(iSaveAction);

		preferencesAction = ActionFactory.PREFERENCES.create(window);
		register(preferencesAction);

		openActorsPerspectiveAction = new OpenActorsPerspectiveAction(window, Activator.getMessage("msg_ActorsText"));
		register(openActorsPerspectiveAction);

		openActorsPerspectiveImagesAction = new OpenActorsPerspectiveImagesAction(window, Activator
				.getMessage("msg_ActorsImages"));
		register(openActorsPerspectiveImagesAction);

		openMoviesPerspectiveAction = new OpenMoviesPerspectiveAction(window, Activator.getMessage("msg_MoviesText"));
		register(openMoviesPerspectiveAction);

		openMoviesPerspectiveImagesAction = new OpenMoviesPerspectiveImagesAction(window, Activator
				.getMessage("msg_MovieImages"));
		register(openMoviesPerspectiveImagesAction);

		openBoxSetPerspectiveAction = new OpenBoxSetPerspectiveAction(window, Activator.getMessage("msg_BoxSets"));
		register(openBoxSetPerspectiveAction);

		newBoxSetAction = new NewBoxSetAction(window, Activator.getMessage("msg_NewBoxSet"));
		register(newBoxSetAction);

		newActorAction = new NewActorAction(window, Activator.getMessage("msg_NewActor"));
		register(newActorAction);

		newMovieAction = new NewMovieAction(window, Activator.getMessage("msg_NewMovie"));
		register(newMovieAction);

		helpAction = new HelpAction(Activator.getMessage("msg_HelpContents"));
		register(helpAction);
		
		// When IS_ENGLISH is true this field stays null and nothing is registered under its id.
		if (!Activator.IS_ENGLISH) {
			helpEnglishAction = new HelpEnglishAction("English Help");
			register(helpEnglishAction);
		}
		
		toDonateAction = new ToDonateAction(Activator.getMessage("msg_ToDonate"));
		register(toDonateAction);

		backupAction = new BackupAction(window, Activator.getMessage("msg_BackupDatabase"));
		register(backupAction);

		restoreAction = new RestoreAction(window, Activator.getMessage("msg_RestoreDatabase"));
		register(restoreAction);

		exportAction = new ExportAction(window, Activator.getMessage("msg_ExportMoviesToCSVFile"));
		register(exportAction);

		importAction = new ImportAction(window, Activator.getMessage("msg_ImportMoviesFromCSVFile"));
		register(importAction);

		sampleDataAction = new SampleDataAction(window, Activator.getMessage("msg_LoadSampleData"));
		register(sampleDataAction);

		defaultDatabaseAction = new DefaultDatabaseAction(window, Activator.getMessage("msg_DefaultDatabase"));
		register(defaultDatabaseAction);

		emptyDbAction = new EmptyDbAction(window, Activator.getMessage("msg_WipeDatabase"));
		register(emptyDbAction);

		generateHtmlAction = new GenerateHtmlAction(window, Activator.getMessage("msg_GenerateHTML"));
		register(generateHtmlAction);

		imdbMovieLookupAction = new ImdbMovieLookupAction(window, Activator.getMessage("msg_IMDbMovieLookup"));
		register(imdbMovieLookupAction);

		imdbActorLookupAction = new ImdbActorLookupAction(window, Activator.getMessage("msg_IMDbActorLookup"));
		register(imdbActorLookupAction);

		cleanupActorAction = new CleanupActorAction(window, Activator.getMessage("msg_RemoveUnusedActors"));
		register(cleanupActorAction);

		cleanupGenreAction = new CleanupGenreAction(window, Activator.getMessage("msg_RemoveUnusedGenre"));
		register(cleanupGenreAction);

		movieLocationsAction = new MovieLocationsAction(window, Activator.getMessage("msg_LoadMovies"));
		register(movieLocationsAction);

		resetPreferencesAction = new ResetPreferencesAction(window, Activator.getMessage("msg_ResetPreferences"));
		register(resetPreferencesAction);

		checkForUpdatesAction = new CheckForUpdatesAction(window, Activator.getMessage("msg_CheckForUpdates"));
		register(checkForUpdatesAction);

		getActvK101Action = new GetActvK101Action(window, Activator.getMessage("msg_ActivationKey"));
		register(getActvK101Action);

		contactUsAction = new ContactUsAction(window, Activator.getMessage("msg_ContactUs"));
		register(contactUsAction);

		licenceAction = new LicenceAction(window, Activator.getMessage("msg_Licence"));
		register(licenceAction);

		dbLocationAction = new DbLocationAction(window, Activator.getMessage("msg_OpenDatabase"));
		register(dbLocationAction);

		createNewDbAction = new CreateNewDbAction(window, Activator.getMessage("msg_NewDatabase"));
		register(createNewDbAction);

		movieManagerOnTheWebAction = new MovieManagerOnTheWebAction(window, Activator
				.getMessage("msg_MovieManagerHomePage"));
		register(movieManagerOnTheWebAction);

		bulkChangeAction = new BulkChangeAction(window, Activator.getMessage("msg_BulkChange"));
		register(bulkChangeAction);

		colorChangeAction = new ColorChangeAction(window, Activator.getMessage("msg_ChangeColor"));
		register(colorChangeAction);

		transferActvK101Action = new TransferActvK101Action(window, Activator.getMessage("msg_TransferActivationKey"));
		register(transferActvK101Action);

		
		preferencesMyAction = new PreferencesMyAction(window, "Preferences");
		register(preferencesMyAction);
		
		showIPAction = new ShowIPAction(window, Activator.getMessage("msg_ShowIPAddress"));
		register(showIPAction);

		// The stock reset-perspective action gets its label replaced with a fixed English text
		// instead of a localized message.
		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		resetPerspectiveAction.setText("Reset Layout");
		register(resetPerspectiveAction);

		// These replace the instances the field initializers created, under the ids dbLocation,
		// movieCount and actorCount.
		dbLocationStatusLineContribution = new DbLocationStatusLineContribution("dbLocation", 80);
		movieStatusContribution = new MovieStatusLineContribution("movieCount", 14);
		actorStatusContribution = new ActorStatusLineContribution("actorCount", 14);

		return;
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// The leading '&' makes the first character of each localized title the keyboard mnemonic.
		// File and Help use the standard workbench ids; the other menus use plain custom ids.
		MenuManager fileMenu = new MenuManager('&' + Activator.getMessage("msg_File"), IWorkbenchActionConstants.M_FILE);
		MenuManager toolsMenu = new MenuManager('&' + Activator.getMessage("msg_Tools"), "tools");
		MenuManager movieMenu = new MenuManager('&' + Activator.getMessage("msg_Movie"), "movie");
		MenuManager actorMenu = new MenuManager('&' + Activator.getMessage("msg_Actor"), "actor");
		MenuManager boxsetMenu = new MenuManager('&' + Activator.getMessage("msg_BoxSet"), "boxset");
		MenuManager helpMenu = new MenuManager('&' + Activator.getMessage("msg_Help"), IWorkbenchActionConstants.M_HELP);

		menuBar.add(fileMenu);
		// The standard additions marker sits right after File, so menus contributed by plug-ins
		// are inserted between File and Movie.
		menuBar.add(new GroupMarker("additions"));
		menuBar.add(movieMenu);
		menuBar.add(actorMenu);
		menuBar.add(boxsetMenu);
		menuBar.add(toolsMenu);
		menuBar.add(helpMenu);

		fileMenu.add(createNewDbAction);
		fileMenu.add(dbLocationAction);
		fileMenu.add(defaultDatabaseAction);
		fileMenu.add(new Separator());
		fileMenu.add(backupAction);
		fileMenu.add(restoreAction);
		fileMenu.add(new Separator());
		fileMenu.add(exportAction);
		fileMenu.add(importAction);
		fileMenu.add(new Separator());

		// Previously opened databases
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		// Caps how many recent database entries are shown; preference stores return 0 for a
		// missing int key.
		int count = ips.getInt("recentDbLocationCount");

		ArrayList<String> list = new ArrayList<String>();
		// Walks the keys recentDbLocation0, recentDbLocation1 and so on, stopping at the first
		// missing index, so entries after a gap are never read.
		for (int i = 0; ips.contains("recentDbLocation" + i); i++) {
			String location = ips.getString("recentDbLocation" + i);
			// Blank or empty locations are skipped and never enter the list.
			if (location == null || location.trim().equals("")) {
			} else {
				// A location counts as valid only if the folder still holds
				// MovieManagerDb/service.properties; folders that were moved or deleted are
				// dropped silently.
				File testFile = new File(location + Activator.FILE_SEPARATOR + "MovieManagerDb"
						+ Activator.FILE_SEPARATOR + "service.properties");
				if (!testFile.exists()) {
				} else {
					list.add(location);
				}
			}
		}
		// Keeps only the last count valid entries. Example: 5 valid locations and count 3 give
		// start 2, so indexes 4, 3 and 2 are added in that order, highest index first. With count
		// 0 and a non-empty list, start equals the size and no recent entries appear at all.
		int start = 0;
		if (list.size() > count) {
			start = list.size() - count;
		}
		for (int i = list.size() - 1; i >= start; i--) {
			String location = list.get(i);
			// The full path is used as both label and location, unlike the fallback entry below,
			// which is prefixed "1: ".
			OpenDbLocationAction openDbLocationAction = new OpenDbLocationAction(location, location);
			// These actions are registered while the menu is filled rather than in makeActions, so
			// getIAction can only find them after fillMenuBar has run.
			register(openDbLocationAction);
			fileMenu.add(openDbLocationAction);
		}
		// Fallback when no recent location survived the checks: the DbManager initialization call
		// must come before reading DbManager.dbLocation, whose value becomes the single entry.
		if (list.size() == 0) {
			DbManager.initializeDbLocationsPostStartup();
			String location = DbManager.dbLocation;
			OpenDbLocationAction openDbLocationAction = new OpenDbLocationAction("1: " + location, location);
			register(openDbLocationAction);
			fileMenu.add(openDbLocationAction);
		}
		// Exit is always last in the File menu, after the recent-database block.
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);

		// The movie-folder, IMDb movie lookup and HTML actions appear here and again in the
		// toolbar. The IMDb movie lookup also appears in the Movie menu, so one action instance
		// backs several items.
		toolsMenu.add(movieLocationsAction);
		toolsMenu.add(imdbMovieLookupAction);
		toolsMenu.add(generateHtmlAction);
		toolsMenu.add(new Separator());
		toolsMenu.add(sampleDataAction);
		toolsMenu.add(emptyDbAction);
		toolsMenu.add(bulkChangeAction);
		toolsMenu.add(new Separator());
		// This is the workbench's stock preferences action created by ActionFactory, not
		// preferencesMyAction.
		toolsMenu.add(preferencesAction);
		toolsMenu.add(colorChangeAction);
		toolsMenu.add(resetPreferencesAction);
		toolsMenu.add(new Separator());
		toolsMenu.add(resetPerspectiveAction);

		boxsetMenu.add(openBoxSetPerspectiveAction);
		boxsetMenu.add(new Separator());
		boxsetMenu.add(newBoxSetAction);

		movieMenu.add(openMoviesPerspectiveImagesAction);
		movieMenu.add(openMoviesPerspectiveAction);
		movieMenu.add(new Separator());
		movieMenu.add(newMovieAction);
		movieMenu.add(new Separator());
		movieMenu.add(imdbMovieLookupAction);
		movieMenu.add(cleanupGenreAction);

		actorMenu.add(openActorsPerspectiveImagesAction);
		actorMenu.add(openActorsPerspectiveAction);
		actorMenu.add(new Separator());
		actorMenu.add(newActorAction);
		actorMenu.add(new Separator());
		actorMenu.add(imdbActorLookupAction);
		actorMenu.add(cleanupActorAction);

		helpMenu.add(helpAction);
		helpMenu.add(new Separator());
		// Adds the English help entry only when the JVM default locale's language is not "en". It
		// relies on helpEnglishAction having been created in makeActions, which checks
		// Activator.IS_ENGLISH instead.
		if (!Locale.getDefault().getLanguage().equals("en")) {
			helpMenu.add(helpEnglishAction);
		}
		helpMenu.add(movieManagerOnTheWebAction);
		helpMenu.add(new Separator());
		helpMenu.add(getActvK101Action);
		helpMenu.add(transferActvK101Action);
		helpMenu.add(new Separator());
		helpMenu.add(checkForUpdatesAction);
		helpMenu.add(contactUsAction);
		helpMenu.add(new Separator());
		// The IP-address action is offered only when Activator.IS_APACHE_SERVER is set; otherwise
		// it is registered but never placed in a menu.
		if (Activator.IS_APACHE_SERVER){
			helpMenu.add(showIPAction);
		}
		helpMenu.add(iAboutAction);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// SWT.FLAT gives flat buttons and SWT.RIGHT places each button's text to the right of its
		// image.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		// The toolbar is wrapped in a contribution item with id main so the cool bar can manage
		// it; actions added afterwards still show because the manager holds the same toolbar.
		coolBar.add(new ToolBarContributionItem(toolbar, "main"));

		// Add to the cool bar manager
		toolbar.add(new Separator());
		toolbar.add(movieLocationsAction);
		toolbar.add(new Separator());
		toolbar.add(imdbMovieLookupAction);
		toolbar.add(new Separator());
		toolbar.add(generateHtmlAction);
		toolbar.add(new Separator());
	}

	/**
	 * The three contributions are added in this order, so they appear left to right as movie
	 * count, actor count, then database location. Their text is set only after they are added. The
	 * counts start at zero with the localized plural labels, and the location starts as a run of
	 * spaces.
	 */
	protected void fillStatusLine(IStatusLineManager statusLine) {
		// add our controls to the status line
		statusLine.add(movieStatusContribution);
		statusLine.add(actorStatusContribution);
		statusLine.add(dbLocationStatusLineContribution);
		dbLocationStatusLineContribution.setText("                      ");
		movieStatusContribution.setText("  0 " + Activator.getMessage("msg_Movies"));
		actorStatusContribution.setText("  0 " + Activator.getMessage("msg_Actors"));
		return;
	}
}
