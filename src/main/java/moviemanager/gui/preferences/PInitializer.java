/*
 * Registers default values for the application's settings in the plugin's JFace preference store,
 * keyed by the constants in PConstants. initializeDefaultPreferences makes one setDefault call per
 * key. setDefault fills only the default layer, so any value the user has saved still takes
 * precedence. Most defaults are literals, but two are computed first: the HTML output folder from
 * Activator.OS and the start of the home path, and the movie table's column strings from
 * MoviesView.COLUMN_COUNT.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.gui.views.MoviesView;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Implements the single abstract method of AbstractPreferenceInitializer from the Eclipse runtime.
 */
public class PInitializer extends AbstractPreferenceInitializer {

	/**
	 * The constructor takes no arguments and does nothing; all work happens in
	 * initializeDefaultPreferences.
	 */
	public PInitializer() {
	}

	public void initializeDefaultPreferences() {
		// The defaults go into the store owned by the Activator singleton, so they apply only to
		// reads through that same store.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		/** miscellaneous constants*/
		store.setDefault(PConstants.P_CANCEL_MODAL_PROCESS, false);

		/** Localization Preferences */
		store.setDefault(PConstants.P_LANGUAGE, "en");
		// The language is a short code string, "en" by default, and its separate set-flag starts
		// false.
		store.setDefault(PConstants.P_LANGUAGE_SET, false);

		/** IMDB Preferences */
		store.setDefault(PConstants.P_IMDB_BROWSER_URL, "www.imdb.com");

		/** General Preferences */
		store.setDefault(PConstants.P_GENERAL_CHECK_FOR_UPDATES, true);
		store.setDefault(PConstants.P_GENERAL_SHOW_STARTUP_MESSAGE, true);
		store.setDefault(PConstants.P_GENERAL_SHOW_SECOND_STARTUP_MESSAGE, true);

		// The channels are registered as decimal strings rather than ints, for example "233",
		// "233", "224" for the background.
		store.setDefault(PConstants.P_GENERAL_COLOR_BACKGROUND_RED, "233");
		store.setDefault(PConstants.P_GENERAL_COLOR_BACKGROUND_GREEN, "233");
		store.setDefault(PConstants.P_GENERAL_COLOR_BACKGROUND_BLUE, "224");

		store.setDefault(PConstants.P_GENERAL_COLOR_FOREGROUND_RED, "0");
		store.setDefault(PConstants.P_GENERAL_COLOR_FOREGROUND_GREEN, "0");
		store.setDefault(PConstants.P_GENERAL_COLOR_FOREGROUND_BLUE, "0");

		// The textbox channels default to empty strings, unlike the numeric background and
		// foreground values.
		store.setDefault(PConstants.P_GENERAL_COLOR_TEXTBOX_RED, "");
		store.setDefault(PConstants.P_GENERAL_COLOR_TEXTBOX_GREEN, "");
		store.setDefault(PConstants.P_GENERAL_COLOR_TEXTBOX_BLUE, "");

		store.setDefault(PConstants.P_GENERAL_REMOVE_WORDS_IN_SORT_FOR_HTML, true);
		store.setDefault(PConstants.P_GENERAL_REMOVE_WORDS_IN_SORT_FOR_VIEWS, true);
		// The default word list is a single space-separated string holding two words, A and The.
		store.setDefault(PConstants.P_GENERAL_REMOVE_WORDS_LIST, "A The");
		// The player settings are registered here, in the general section, with empty paths and
		// both flags false.
		store.setDefault(PConstants.P_USE_ALTERNATE_PLAYER, false);
		store.setDefault(PConstants.P_USE_DEFAULT_PLAYER, false);
		store.setDefault(PConstants.P_PLAYER, "");
		store.setDefault(PConstants.P_ALTERNATE_PLAYER, "");

		store.setDefault(PConstants.P_PROXY_SERVER, "");
		// The port default is the int 0, alongside an empty server string.
		store.setDefault(PConstants.P_PROXY_PORT, 0);

		/** Cast view preferences */
		store.setDefault(PConstants.P_CAST_VIEW_IMAGE_SIZE, 5);
		store.setDefault(PConstants.P_CAST_VIEW_SHOW_LARGE_IMAGE, true);

		/** Movies View preferences */
		store.setDefault(PConstants.P_MOVIES_VIEW_MODE, 1);
		// The movies view defaults are mode 1, image size 6 and sort column 3, sorted in
		// descending order.
		store.setDefault(PConstants.P_MOVIES_VIEW_SHOW_EPISODES, true);
		store.setDefault(PConstants.P_MOVIES_VIEW_SHOW_CHILDREN, false);
		store.setDefault(PConstants.P_MOVIES_VIEW_IMAGE_SIZE, 6);
		store.setDefault(PConstants.P_MOVIES_VIEW_SORT, 3);
		store.setDefault(PConstants.P_MOVIES_VIEW_SORT_DESCENDING, true);

		/** BoxSet View preferences */
		store.setDefault(PConstants.P_BOX_SET_VIEW_SORT, 0);
		store.setDefault(PConstants.P_BOX_SET_VIEW_SORT_DESCENDING, false);

		/** Actors View preferences */
		store.setDefault(PConstants.P_ACTORS_VIEW_SORT, 0);
		store.setDefault(PConstants.P_ACTORS_VIEW_SORT_DESCENDING, false);
		// The actors view uses mode 1 like the movies view, but a smaller image size of 3.
		store.setDefault(PConstants.P_ACTORS_VIEW_MODE, 1);
		store.setDefault(PConstants.P_ACTORS_VIEW_IMAGE_SIZE, 3);

		/** HTML Generation Preferences */
		String letter = System.getProperty("user.home").substring(0, 2);
		// The letter value is the first two characters of user.home, so a home of "C:\Users\name"
		// gives "C:". It is computed before the branch, even when the final branch ignores it.
		// With that home, OS 0 yields "C:\Users\Public\Desktop" and OS 1 yields "C:\Documents and
		// Settings\All Users\Desktop". Any other value uses "/".
		if (Activator.OS == 0) {
			store.setDefault(PConstants.P_HTML_FOLDER, letter + "\\Users\\Public\\Desktop");
		} else if (Activator.OS == 1) {
			store.setDefault(PConstants.P_HTML_FOLDER, letter + "\\Documents and Settings\\All Users\\Desktop");
		} else {
			store.setDefault(PConstants.P_HTML_FOLDER, "/");
		}
		
		store.setDefault(PConstants.P_HTML_INCLUDE_EPISODES, true);
		store.setDefault(PConstants.P_HTML_INCLUDE_SPLIT_CHILDREN, true);
		store.setDefault(PConstants.P_HTML_INCLUDE_NO_LOCATION, true);
		// The HTML sort is stored as a column label string, not the int index the views use.
		store.setDefault(PConstants.P_HTML_SORT, "Added On");
		store.setDefault(PConstants.P_HTML_SORT_DESCENDING, true);
		// The categories default is one pipe-separated string.
		store.setDefault(PConstants.P_HTML_CATEGORIES, "Trailer|Genre|Picture|Plot|Rating|Previously Viewed");
		store.setDefault(PConstants.P_HTML_FILE_NAME, "MOVIES.HTM");
		// The image height is an int; large images are enabled by default.
		store.setDefault(PConstants.P_HTML_IMAGE_HEIGHT, 215);
		store.setDefault(PConstants.P_HTML_USE_LARGE_IMAGE, true);
		store.setDefault(PConstants.P_HTML_CLOSE_WHEN_DONE, false);

		store.setDefault(PConstants.P_HTML_PUBLISH_CLOSE_WHEN_DONE, false);
		store.setDefault(PConstants.P_HTML_PUBLISH_EMAIL_PUBLISHED_URL, false);
		store.setDefault(PConstants.P_HTML_PUBLISH_EMAIL_ADDRESS_FOR_PUBLISHED_URL, "");
		store.setDefault(PConstants.P_HTML_PUBLISH_REMOTE_MEDIA_FILES, false);
		// The publish port defaults to 80.
		store.setDefault(PConstants.P_HTML_PUBLISH_APACHE_PORT, 80);

		// This flag is registered among the HTML settings, although PConstants groups it with the
		// player keys.
		store.setDefault(PConstants.P_PLAY_FROM_PARENT_FOLDER, false);

		/** Movie Load Preferences */
		store.setDefault(PConstants.P_MOVIE_LOCATIONS, "");
		store.setDefault(PConstants.P_MOVIE_EXTENSIONS, "vob avi mov mpeg mpg qt wmv iso flv mp4 m4v mkv");
		store.setDefault(PConstants.P_MOVIE_AVOID_LOCATION_DUPLICATES, true);
		store.setDefault(PConstants.P_MOVIE_AVOID_FILE_NAME_DUPLICATES, false);
		store.setDefault(PConstants.P_MOVIE_AVOID_PARENT_FOLDER_DUPLICATES, false);
		store.setDefault(PConstants.P_MOVIE_FORCE_NON_DVD_FILES_TO_TAKE_PARENT_FOLDER_NAME, false);
		store.setDefault(PConstants.P_MOVIE_MISSING_REMOVE, false);
		store.setDefault(PConstants.P_MOVIE_PARENT_FOLDER_AS_GENRE, false);
		// Each special character is its own space-separated token.
		store.setDefault(PConstants.P_MOVIE_REPLACE_SPECIAL_CHARACTERS, ". ( ) [ ] -");
		// The word list is two joined literals; the first ends with a space after BRRIP, so its
		// last word and BDRIP stay separate tokens.
		store.setDefault(PConstants.P_MOVIE_REMOVE_SPECIAL_WORDS, "X265 WEBRIP DTS HDTR HDRIP HDTV HDTC HD 480P 720P 1080P DVDRIP DVD DVDSCR MP3 AC3 ENG EVO BRRIP " +
				"BDRIP CPG ARC GAZ NA EXT UNRATED DOM THEATRICAL BLURAY X264 XVID YIFY UNCENSORED TS 72OP CYBER HC WBBRIP ");
		// Each phrase is wrapped in escaped double quotes, so a two-word entry like "DIR CUT"
		// stays one item.
		store.setDefault(PConstants.P_MOVIE_REMOVE_SPECIAL_PHRASES, "\"DIR CUT\" \"AC SELL\" \"EXTENDED CUT\"");
		store.setDefault(PConstants.P_MOVIE_CONVERT_SEASON_ABREV, true);
		store.setDefault(PConstants.P_MOVIE_CONVERT_SEASON_FULL, true);
		store.setDefault(PConstants.P_MOVIE_CONVERT_DISK_ABREV, true);
		store.setDefault(PConstants.P_MOVIE_CONVERT_DISK_FULL, true);
		store.setDefault(PConstants.P_MOVIE_CONVERT_YEAR, true);
		store.setDefault(PConstants.P_MOVIE_REMOVE_YEAR, true);
		store.setDefault(PConstants.P_MOVIE_UPDATE_EXISTING_MOVIE_LOCATION, false);
		store.setDefault(PConstants.P_MOVIE_UPDATE_EXISTING_MOVIE_LOCATION_NON_DVD, false);
		store.setDefault(PConstants.P_MOVIE_CLOSE_WHEN_DONE, false);

		/** IMDB Preferences */
		store.setDefault(PConstants.P_IMDB_ACTOR_AVOID_WITH_IMAGE_ALREADY, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_TITLE, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_GENRE, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_DIRECTOR, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_WRITER, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_YEAR, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_DURATION, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_PLOT, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_RATING, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_IMAGE, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_CAST, true);
		store.setDefault(PConstants.P_IMDB_LOAD_MOVIE_CLASSIFICATION, true);
		store.setDefault(PConstants.P_IMDB_LOAD_LARGE_IMAGES, true);
		store.setDefault(PConstants.P_IMDB_LOAD_NEW_MOVIES_ONLY, true);
		store.setDefault(PConstants.P_IMDB_LOAD_NEW_ACTORS_ONLY, true);
		store.setDefault(PConstants.P_IMDB_LOAD_CLOSE_WHEN_DONE, false);
		store.setDefault(PConstants.P_IMDB_LOAD_DONT_LOOKUP_DURING_DRAG_AND_DROP, false);
		store.setDefault(PConstants.P_IMDB_LOAD_USE_ALTERNATE_SEARCH_URL, false);
		store.setDefault(PConstants.P_IMDB_LOAD_USE_IMDB_KEY, false);
		store.setDefault(PConstants.P_IMDB_LOAD_SELECT_A_CANDIDATE, true);
		store.setDefault(PConstants.P_IMDB_LOAD_SELECTED_CANDIDATE, "");
		store.setDefault(PConstants.P_IMDB_FIRST_BILLED_ACTORS_ONLY, true);
		// The int 16 caps the actor count; first-billed-only is on by default.
		store.setDefault(PConstants.P_IMDB_MAXIMUM_ACTORS_LOADED, 16);
		store.setDefault(PConstants.P_IMDB_STORE_ACTOR_IMAGE, true);
		store.setDefault(PConstants.P_IMDB_LOAD_ACTOR_IMAGE_WITH_MOVIE, false);

		/** Program Preferences */
		store.setDefault(PConstants.P_PACK_DB_COUNTER, 0);
		// The first-run and intro flags start true; the pack counter starts at 0.
		store.setDefault(PConstants.P_FIRST_TIME_RUN, true);
		store.setDefault(PConstants.P_SHOW_INTRO, true);
		// The last browse directory starts at "/" on every platform, unlike the HTML folder.
		store.setDefault(PConstants.P_LAST_BROWSE_DIR, "/");
		store.setDefault(PConstants.P_RECENT_DB_LOCATION_COUNT, 4);
		store.setDefault(PConstants.P_USER_DEFINED_1_LABEL, "Comment");
		store.setDefault(PConstants.P_USER_DEFINED_1_IS_NUMERIC, false);
		
		// The column visibility and order strings are built by appending, so both hold one element
		// per column.
		String cols = "";
		String order = "";
		// With a COLUMN_COUNT of 3, the loop builds cols = "true,true,true" and order = "0,1,2". A
		// count of 0 leaves both strings empty.
		for (int i = 0; i < MoviesView.COLUMN_COUNT; i++) {
			// The first element gets no leading comma; every later one is prefixed with ",".
			if (i == 0) {
				cols = cols + "true";
				order = order + i;
			} else {
				cols = cols + ",true";
				order = order + "," + i;
			}
		}
		// Every column starts visible and in index order.
		store.setDefault(PConstants.P_MOVIES_VIEW_COLUMNS, cols);
		store.setDefault(PConstants.P_MOVIES_VIEW_COLUMN_ORDER, order);
		// Each column width is registered separately and does not depend on COLUMN_COUNT.
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_TITLE, 120);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_EPISODE, 60);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_GENRE, 100);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_YEAR, 60);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_ADDED_ON, 80);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_TYPE, 60);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_FILE_TYPE, 40);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_RATING, 48);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_PERSONAL_RATING, 48);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_DURATION, 65);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_DIRECTOR, 160);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_USER_DEFINED, 160);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_ON_LOAN_TO, 60);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_CLASSIFICATION, 80);
		// Plot and location share the widest default, 400.
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_PLOT, 400);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_LOCATION, 400);
		store.setDefault(PConstants.P_MOVIES_VIEW_COL_WIDTH_ID, 69);
	}
}
