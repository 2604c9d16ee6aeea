/*
 * Id strings for the workbench actions. Each action passes one of these to setId, and both help
 * actions use CMD_HELP as their action definition id, which lets menus and key bindings find an
 * action by its string. ExportAction uses CMD_EXPORT, GenerateHtmlAction CMD_GENERATE_HTML,
 * GetActvK101Action CMD_LICENCE, and the two IMDb lookup actions their matching lookup ids.
 * Changing a value changes the id of every action that uses that constant.
 */
package moviemanager.gui.action;

public interface ICommandIds {

    /**
     * The trailing note shows the menu label, with & marking the mnemonic letter.
     */
    public static final String CMD_OPEN = "moviemanager.OpenAction";  // &Open...
    /**
     * HelpAction uses this as its id, and both help actions use it as their definition id.
     */
    public static final String CMD_HELP = "moviemanager.HelpAction";
    public static final String CMD_TO_DONATE = "moviemanager.ToDonateAction";
    public static final String CMD_RESET_PREFERENCES = "moviemanager.ToRestorePreferencesAction";
    public static final String CMD_BACKUP = "moviemanager.BackupAction";
    public static final String CMD_IMPORT = "moviemanager.ImportAction";
    public static final String CMD_EXPORT = "moviemanager.ExportAction";
    public static final String CMD_RESTORE = "moviemanager.RestoreAction";
    public static final String CMD_WIPE = "moviemanager.WipeAction";
    public static final String CMD_SAMPLE_DATA = "moviemanager.SampleDataAction";
    public static final String CMD_DEFAULT_DATABASE = "moviemanager.DefaultDatabaseAction";
    public static final String CMD_PREFERENCES = "moviemanager.PreferencesAction";
    public static final String CMD_GENERATE_HTML = "moviemanager.GenerateHtmlAction";
    public static final String CMD_IMDB_MOVIE_LOOKUP = "moviemanager.ImdbMovieLookupAction";
    public static final String CMD_IMDB_ACTOR_LOOKUP = "moviemanager.ImdbActorLookupAction";
    public static final String CMD_CLEANUP_ACTOR = "moviemanager.CleanupActor";
    public static final String CMD_CLEANUP_GENRE = "moviemanager.CleanupGenre";
    public static final String CMD_MOVIE_LOCATIONS = "moviemanager.MovieLocationsAction";
    public static final String CMD_OPEN_MESSAGE = "moviemanager.OpenMessageAction";
    public static final String CMD_NEW_BOX_SET = "moviemanager.NewBoxSet";
    public static final String CMD_NEW_MOVIE = "moviemanager.NewMovieAction";
    public static final String CMD_NEW_ACTOR = "moviemanager.NewActorAction";
    public static final String CMD_OPEN_ACTORS_PERSPECTIVE = "moviemanager.OpenActorsPerspectiveAction";
    public static final String CMD_OPEN_ACTORS_IMAGES_PERSPECTIVE = "moviemanager.OpenActorsImagesPerspectiveAction";
    public static final String CMD_OPEN_MOVIES_PERSPECTIVE = "moviemanager.OpenMoviesPerspectiveAction";
    public static final String CMD_OPEN_MOVIES_IMAGES_PERSPECTIVE = "moviemanager.OpenMoviesImagesPerspectiveAction";
    public static final String CMD_OPEN_BOX_SET_PERSPECTIVE = "moviemanager.OpenBoxSetPerspectiveAction";
    public static final String CMD_CHECK_FOR_UPDATES = "moviemanager.CheckForUpdatesAction";
    public static final String CMD_CONTACT_US = "moviemanager.ContactUsAction";
    public static final String CMD_SHOW_IP = "moviemanager.ShowIPAction";
    /**
     * Used by GetActvK101Action, which ExportAction may also run directly.
     */
    public static final String CMD_LICENCE = "moviemanager.LicenceAction";
    public static final String CMD_DB_LOCATION = "moviemanager.DbLocation";
    public static final String CMD_MOVIE_MANAGER_ON_THE_WEB = "moviemanager.MovieManagerOnTheWebAction";
    public static final String CMD_BULK_CHANGE = "moviemanager.BulkChangeAction";
    public static final String CMD_COLOR_CHANGE = "moviemanager.ColorChangeAction";
    //Server
    public static final String CMD_APACHE_SERVER_CONTROL = "moviemanager.ApacheServerControlAction";
    /**
     * Paired with CMD_APACHE_SERVER_CONTROL as the second id in the server group.
     */
    public static final String CMD_APACHE_UNINSTALL = "moviemanager.ApacheUninstallAction";
}
