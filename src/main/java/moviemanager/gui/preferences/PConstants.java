/*
 * Defines the string keys under which the application's settings are kept in its preference store,
 * grouped by the screen or task they belong to. PInitializer uses these constants to register a
 * default value for most of the keys. The store only sees the quoted string: renaming a constant
 * is harmless, but changing a quoted key leaves previously saved values under the old string,
 * where they are no longer read. Several keys, such as the recent database locations and the
 * lookup-cancelled flag, get no default from PInitializer. Reading one of those before anything is
 * written returns the JFace store's built-in default for the requested type (false, 0 or an empty
 * string).
 */
package moviemanager.gui.preferences;

/**
 * Every member is a public static final String, so callers use the keys as PConstants.P_...
 * without creating an instance; the annotation only silences unused-member warnings.
 */
@SuppressWarnings("unused")
public class PConstants {

	/* miscellaneous constants */
	public static final String P_CANCEL_MODAL_PROCESS =			"cancelModalProcess";

	/* Localization Preferences */
	public static final String P_LANGUAGE =						"language";
	public static final String P_LANGUAGE_SET =					"languageSet";
	/**
	 * No default is registered for this key, so a read before the first write returns the store's
	 * type default.
	 */
	public static final String P_LANGUAGE_REDRAW =				"languageRedraw";

	/* IMDB Preferences */
	public static final String P_IMDB_BROWSER_URL =					"imdbDomain";

	/* General Preferences */
	public static final String P_GENERAL_CHECK_FOR_UPDATES = 			"checkForUpdates";
	/**
	 * Like P_LANGUAGE_REDRAW, this key gets no default from PInitializer.
	 */
	public static final String P_UPDATE_DOWNLOADED =					"updateDownloaded";
	public static final String P_GENERAL_SHOW_STARTUP_MESSAGE = 		"showStartupMessage";
	public static final String P_GENERAL_SHOW_SECOND_STARTUP_MESSAGE = 	"showSecondStartupMessage";

	/**
	 * Each of the background, foreground and textbox colours is split into three entries, one per
	 * channel name. PInitializer registers these as decimal strings such as "233" rather than
	 * ints.
	 */
	public static final String P_GENERAL_COLOR_BACKGROUND_RED =			"generalColorBackgroundRed";
	public static final String P_GENERAL_COLOR_BACKGROUND_GREEN =			"generalColorBackgroundGreen";
	public static final String P_GENERAL_COLOR_BACKGROUND_BLUE =			"generalColorBackgroundBlue";

	public static final String P_GENERAL_COLOR_FOREGROUND_RED =			"generalColorForegroundRed";
	public static final String P_GENERAL_COLOR_FOREGROUND_GREEN =		"generalColorForegroundGreen";
	public static final String P_GENERAL_COLOR_FOREGROUND_BLUE =		"generalColorForegroundBlue";

	/**
	 * Unlike the background and foreground channels, these three default to empty strings.
	 */
	public static final String P_GENERAL_COLOR_TEXTBOX_RED =			"generalColorTextboxRed";
	public static final String P_GENERAL_COLOR_TEXTBOX_GREEN =			"generalColorTextboxGreen";
	public static final String P_GENERAL_COLOR_TEXTBOX_BLUE =			"generalColorTextboxBlue";

	/**
	 * The HTML and views switches both default to true. The word list they refer to defaults to
	 * the space-separated string "A The".
	 */
	public static final String P_GENERAL_REMOVE_WORDS_IN_SORT_FOR_HTML =	"generalRemoveWordsInSortForHTML";
	public static final String P_GENERAL_REMOVE_WORDS_IN_SORT_FOR_VIEWS =	"generalRemoveWordsInSortForViews";
	public static final String P_GENERAL_REMOVE_WORDS_LIST =				"generalRemoveWordsInSort";
	/**
	 * Proxy host and port default to an empty string and 0, and PInitializer registers them among
	 * the general settings.
	 */
	public static final String P_PROXY_SERVER =								"proxyServer";
	public static final String P_PROXY_PORT =								"proxyPort";

	/* Cast View preferences */
	public static final String P_CAST_VIEW_IMAGE_SIZE =			"castViewImageSize";
	/**
	 * The cast image size defaults to 5 and this flag to true.
	 */
	public static final String P_CAST_VIEW_SHOW_LARGE_IMAGE =	"castViewShowLargeImage";


	/* Actor View preferences */
	public static final String P_ACTORS_VIEW_MODE =				"actorsViewMode";
	public static final String P_ACTORS_VIEW_IMAGE_SIZE =		"actorsViewImageSize";
	/**
	 * The sort column is an int index, defaulting to 0, paired with a descending flag that
	 * defaults to false; the box set view uses the same pair of defaults.
	 */
	public static final String P_ACTORS_VIEW_SORT =				"actorsViewSortColumn";
	public static final String P_ACTORS_VIEW_SORT_DESCENDING =	"actorsViewSortDescending";

	/* BoxSet View preferences */
	public static final String P_BOX_SET_VIEW_SORT =			"boxSetViewSortColumn";
	public static final String P_BOX_SET_VIEW_SORT_DESCENDING =	"boxSetViewSortDescending";

	/* internal player preferences */
	public static final String P_PLAYER =					"player";
	/**
	 * The two player paths default to empty strings and both use-flags to false. PInitializer sets
	 * them inside its general section, not a player section.
	 */
	public static final String P_ALTERNATE_PLAYER =			"alternatePlayer";
	public static final String P_USE_ALTERNATE_PLAYER =		"useAlternatePlayer";
	public static final String P_USE_DEFAULT_PLAYER =		"useDefaultPlayer";
	public static final String P_PLAY_FROM_PARENT_FOLDER =	"playFromParentFolder";

	/* HTML Generation preferences */
	public static final String P_HTML_FOLDER =					"htmlFolder";
	/**
	 * Unlike P_MOVIES_VIEW_SORT, whose default is the int column index 3, this key defaults to the
	 * text label "Added On".
	 */
	public static final String P_HTML_SORT =					"htmlSort";
	public static final String P_HTML_SORT_DESCENDING =			"htmlSortDescending";
	/**
	 * Stored as "includedCategories"; the default value is a pipe-separated list of names, for
	 * example "Trailer|Genre|Picture|...".
	 */
	public static final String P_HTML_CATEGORIES =				"includedCategories";
	public static final String P_HTML_FILE_NAME =				"htmlFileName";
	public static final String P_HTML_INCLUDE_EPISODES =		"includeEpisodes";
	public static final String P_HTML_INCLUDE_SPLIT_CHILDREN =	"includeSplitChildren";
	public static final String P_HTML_INCLUDE_NO_LOCATION =		"includeNoLocation";
	/**
	 * The constant says height while the stored key says "htmlImageSize"; the default is the int
	 * 215.
	 */
	public static final String P_HTML_IMAGE_HEIGHT =			"htmlImageSize";
	public static final String P_HTML_USE_LARGE_IMAGE =			"htmlUseLargeImage";
	public static final String P_HTML_CLOSE_WHEN_DONE =			"htmlCloseWhenDone";

	/* Publish preferences */
	public static final String P_HTML_PUBLISH_CLOSE_WHEN_DONE =						"htmlPublishCloseWhenDone";
	/**
	 * These two stored keys drop the "htmlPublish" prefix their neighbours use, so lookups must go
	 * through the constants rather than a retyped prefix.
	 */
	public static final String P_HTML_PUBLISH_EMAIL_PUBLISHED_URL =							"emailThePublishedURL";
	public static final String P_HTML_PUBLISH_EMAIL_ADDRESS_FOR_PUBLISHED_URL =				"emailAddressForThePublishedURL";
	public static final String P_HTML_PUBLISH_REMOTE_MEDIA_FILES =					"htmlPublishRemoteMediaFiles";
	/**
	 * Defaults to the int 80.
	 */
	public static final String P_HTML_PUBLISH_APACHE_PORT =							"htmlPublishApachePort";

	/* Movie Load preferences */
	public static final String P_MOVIE_LOCATIONS =						"movieLocations";
	/**
	 * No default is registered for this key.
	 */
	public static final String P_MOVIE_LAST_MOVIE_LOCATION =			"lastMovieLocation";
	/**
	 * The default is one space-separated string of lower-case extensions without dots, for example
	 * "vob avi mov".
	 */
	public static final String P_MOVIE_EXTENSIONS =						"movieExtensions";
	/**
	 * The stored key "movieDuplicatesRemove" does not follow the constant's name; saved values
	 * live under that exact string.
	 */
	public static final String P_MOVIE_AVOID_LOCATION_DUPLICATES =		"movieDuplicatesRemove";
	public static final String P_MOVIE_AVOID_FILE_NAME_DUPLICATES =		"movieAvoidFileNameDuplicates";
	public static final String P_MOVIE_AVOID_PARENT_FOLDER_DUPLICATES =	"movieAvoidParentFolderDuplicates";
	public static final String P_MOVIE_MISSING_REMOVE =					"movieMissingRemove";
	public static final String P_MOVIE_PARENT_FOLDER_AS_GENRE =			"parentFolderAsGenre";
	/**
	 * These three defaults are space-separated token lists: single characters, upper-case words,
	 * and double-quoted phrases. The quotes keep a multi-word entry such as DIR CUT together as
	 * one item.
	 */
	public static final String P_MOVIE_REPLACE_SPECIAL_CHARACTERS =		"replaceSpecialCharacters";
	public static final String P_MOVIE_REMOVE_SPECIAL_WORDS =			"removeSpecialWords";
	public static final String P_MOVIE_REMOVE_SPECIAL_PHRASES =			"removeSpecialPhrases";
	/**
	 * All four season and disk conversion flags default to true.
	 */
	public static final String P_MOVIE_CONVERT_SEASON_ABREV =			"seasonAbrev";
	public static final String P_MOVIE_CONVERT_SEASON_FULL =			"seasonFull";
	public static final String P_MOVIE_CONVERT_DISK_ABREV =				"diskAbrev";
	public static final String P_MOVIE_CONVERT_DISK_FULL =				"diskFull";
	public static final String P_MOVIE_CONVERT_YEAR = 					"convertYear";
	public static final String P_MOVIE_REMOVE_YEAR =					"removeYear";
	public static final String P_MOVIE_FORCE_NON_DVD_FILES_TO_TAKE_PARENT_FOLDER_NAME = "forceNonDVDFilesToTakeParentFoldersName";
	/**
	 * Both location-update keys start with a capital letter, unlike the other keys in this group,
	 * and both default to false.
	 */
	public static final String P_MOVIE_UPDATE_EXISTING_MOVIE_LOCATION =		"UpdateExistingMovieLocation";
	public static final String P_MOVIE_UPDATE_EXISTING_MOVIE_LOCATION_NON_DVD =	"UpdateExistingMovieLocationNonDvd";
	public static final String P_MOVIE_CLOSE_WHEN_DONE =				"movieCloseWhenDone";

	/* IMDB Preferences */
	public static final String P_IMDB_ACTOR_AVOID_WITH_IMAGE_ALREADY =	"actorAvoidWithImageAlready";
	public static final String P_IMDB_LOAD_MOVIE_TITLE =				"imdbLoadTitle";
	public static final String P_IMDB_LOAD_MOVIE_GENRE =				"imdbLoadGenre";
	public static final String P_IMDB_LOAD_MOVIE_YEAR =					"imdbLoadYear";
	public static final String P_IMDB_LOAD_MOVIE_DURATION =				"imdbLoadDuration";
	/**
	 * The constant says plot, but the stored key is "imdbLoadDescription".
	 */
	public static final String P_IMDB_LOAD_MOVIE_PLOT =					"imdbLoadDescription";
	public static final String P_IMDB_LOAD_MOVIE_RATING =				"imdbLoadRating";
	public static final String P_IMDB_LOAD_MOVIE_IMAGE =				"imdbLoadImage";
	public static final String P_IMDB_LOAD_MOVIE_CAST =					"imdbLoadCast";
	public static final String P_IMDB_LOAD_MOVIE_CLASSIFICATION =		"imdbLoadClassification";
	public static final String P_IMDB_LOAD_MOVIE_DIRECTOR =				"imdbLoadDirector";
	public static final String P_IMDB_LOAD_MOVIE_WRITER =				"imdbLoadWriter";
	/**
	 * Neither this key nor P_IMDB_LOAD_LOOKUP_CANCELLED gets a default from PInitializer.
	 */
	public static final String P_IMDB_LOAD_LIST_POSSIBLE_MATCHES =		"imdbLoadListPossibleMatches";
	public static final String P_IMDB_LOAD_LARGE_IMAGES =				"imdbLoadLargeImages";
	public static final String P_IMDB_LOAD_NEW_MOVIES_ONLY =			"imdbLoadNewMoviesOnly";
	public static final String P_IMDB_LOAD_NEW_ACTORS_ONLY =			"imdbLoadNewActorsOnly";
	/**
	 * The flag defaults to true, and the selected-candidate string defaults to empty.
	 */
	public static final String P_IMDB_LOAD_SELECT_A_CANDIDATE =			"imdbLoadSelectACandidate";
	public static final String P_IMDB_LOAD_SELECTED_CANDIDATE =			"imdbLoadSelectedCandidate";
	public static final String P_IMDB_LOAD_LOOKUP_CANCELLED =			"imdbLoadLookupCancelled";
	public static final String P_IMDB_LOAD_CLOSE_WHEN_DONE =			"imdbLoadCloseWhenDone";
	public static final String P_IMDB_LOAD_DONT_LOOKUP_DURING_DRAG_AND_DROP =	"imdbDontLookupDuringDragAndDrop";
	public static final String P_IMDB_LOAD_USE_ALTERNATE_SEARCH_URL =	"useAlternateSearchUrl";
	public static final String P_IMDB_LOAD_USE_IMDB_KEY =				"imdbLoadUseImdbKey";
	public static final String P_IMDB_FIRST_BILLED_ACTORS_ONLY =		"imdbFirstBilledActorsOnly";
	/**
	 * The stored string is exactly "imdbMaximumActorsdLoaded"; its default is the int 16.
	 */
	public static final String P_IMDB_MAXIMUM_ACTORS_LOADED =			"imdbMaximumActorsdLoaded";
	public static final String P_IMDB_STORE_ACTOR_IMAGE =				"imdbStoreActorImage";
	/**
	 * Stored as "imdbLoadActorImage"; it defaults to false, while P_IMDB_STORE_ACTOR_IMAGE
	 * defaults to true.
	 */
	public static final String P_IMDB_LOAD_ACTOR_IMAGE_WITH_MOVIE =		"imdbLoadActorImage";

	/* internal program preferences */
	public static final String P_PACK_DB_COUNTER =				"packDbCounter";
	/**
	 * Both the first-run and intro flags default to true.
	 */
	public static final String P_FIRST_TIME_RUN =				"firstTimeRun";
	public static final String P_SHOW_INTRO =					"showIntro";
	/**
	 * Stored as "fileLocation"; its default is "/" whatever the platform.
	 */
	public static final String P_LAST_BROWSE_DIR =				"fileLocation";
	/**
	 * This key and the backup, export and recent location keys have no defaults registered; the
	 * recent-location count defaults to 4.
	 */
	public static final String P_LAST_DB_LOCATION =				"lastDbLocation";
	public static final String P_BACKUP_DB_LOCATION =			"backupDbLocation";
	public static final String P_EXPORT_LOCATION =				"exportLocation";
	public static final String P_RECENT_DB_LOCATION = 			"recentDbLocation";
	public static final String P_RECENT_DB_LOCATION_COUNT = 	"recentDbLocationCount";
	/**
	 * The label defaults to "Comment" and the numeric flag to false.
	 */
	public static final String P_USER_DEFINED_1_LABEL = 		"userDefined1Label";
	public static final String P_USER_DEFINED_1_IS_NUMERIC = 	"userDefined1IsNumeric";


	/**********************************************************************************************/
	/**********************************************************************************************/
	/************   M  O  V  I  E   T  A  B  L  E   V  O  L  U  M  N  S  ****************************/
	/**********************************************************************************************/
	/**********************************************************************************************/

	public static final String P_MOVIES_VIEW_MODE =					"moviesViewMode";
	public static final String P_MOVIES_VIEW_SHOW_EPISODES =		"moviesViewShowEpisodes";
	/**
	 * The stored key is spelled "moviesViewShowClidren"; saved values are found only under that
	 * exact string.
	 */
	public static final String P_MOVIES_VIEW_SHOW_CHILDREN =		"moviesViewShowClidren";
	/**
	 * Column visibility is one comma-separated "true" per column, and the order is comma-separated
	 * column indices. PInitializer builds both from MoviesView.COLUMN_COUNT, so each starts with
	 * that many elements.
	 */
	public static final String P_MOVIES_VIEW_COLUMNS = 				"moviesViewColumns";
	public static final String P_MOVIES_VIEW_COLUMN_ORDER = 		"moviesViewColumnOrder";
	public static final String P_MOVIES_VIEW_IMAGE_SIZE =			"moviesViewImageSize";
	public static final String P_MOVIES_VIEW_SORT =					"moviesViewSortColumn";
	public static final String P_MOVIES_VIEW_SORT_DESCENDING =		"moviesViewSortDescending";
	/**
	 * Each column width has its own int key. The defaults range from 40 for file type up to 400
	 * for plot and location.
	 */
	public static final String P_MOVIES_VIEW_COL_WIDTH_TITLE = 		"moviesViewColWidthTitle";
	public static final String P_MOVIES_VIEW_COL_WIDTH_EPISODE = 	"moviesViewColWidthEpisode";
	public static final String P_MOVIES_VIEW_COL_WIDTH_GENRE = 		"moviesViewColWidthGenre";
	public static final String P_MOVIES_VIEW_COL_WIDTH_YEAR = 		"moviesViewColWidthYear";
	public static final String P_MOVIES_VIEW_COL_WIDTH_ADDED_ON = 	"moviesViewColWidthAddedOn";
	public static final String P_MOVIES_VIEW_COL_WIDTH_TYPE = 		"moviesViewColWidthType";
	public static final String P_MOVIES_VIEW_COL_WIDTH_FILE_TYPE = 	"moviesViewColWidthFileType";
	public static final String P_MOVIES_VIEW_COL_WIDTH_RATING = 	"moviesViewColWidthRating";
	public static final String P_MOVIES_VIEW_COL_WIDTH_PERSONAL_RATING = 	"moviesViewColWidthPersonalRating";
	public static final String P_MOVIES_VIEW_COL_WIDTH_DURATION = 	"moviesViewColWidthDuration";
	public static final String P_MOVIES_VIEW_COL_WIDTH_DIRECTOR =	"moviesViewColWidthDirector";
	public static final String P_MOVIES_VIEW_COL_WIDTH_USER_DEFINED =	"moviesViewColWidthUserDefined";
	public static final String P_MOVIES_VIEW_COL_WIDTH_ON_LOAN_TO =	"moviesViewColWidthOnLoanTo";
	public static final String P_MOVIES_VIEW_COL_WIDTH_CLASSIFICATION = 	"moviesViewColWidthClassification";
	public static final String P_MOVIES_VIEW_COL_WIDTH_PLOT =		"moviesViewColWidthPlot";
	/**
	 * This key lacks the "Width" part its neighbours use; saved widths live under
	 * "moviesViewColLocation".
	 */
	public static final String P_MOVIES_VIEW_COL_WIDTH_LOCATION =	"moviesViewColLocation";
	public static final String P_MOVIES_VIEW_COL_WIDTH_ID = 		"moviesViewColWidthId";
}
