/*
 * Resets a fixed list of the plugin's preference keys to their defaults after the user confirms.
 * The menu entry's id and label are set in the constructor, and run does all the work: it asks
 * with an OK/Cancel box, then walks the preference store group by group, covering view layout,
 * colours, HTML export and publishing, IMDb lookup, movie import, player and proxy settings. Only
 * keys named here change; any other key in the store keeps its value. The colour keys are reset
 * first and then reapplied to the active shell, so the window updates without a restart.
 */
package moviemanager.gui.action;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ResetPreferencesAction extends Action {

	public ResetPreferencesAction(IWorkbenchWindow window, String name) {
		setText(name);
		setId("moviemanager.ToRestorePreferencesAction");
	}
	
	@Override
	public void run() {
		// Anything other than OK, including closing the box, leaves every preference untouched.
		int result = GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_AreYouSureYouWantToResetAllPreferences"));
		if (result != SWT.OK) return;
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

		ips.setToDefault("castViewImageSize");
		ips.setToDefault("castViewShowLargeImage");
		ips.setToDefault("actorsViewMode");
		ips.setToDefault("actorsViewSortDescending");
		ips.setToDefault("alternatePlayer");
		// exportLocation is cleared to an empty string rather than reset, so it ends up empty
		// whatever its registered default is.
		ips.setValue("exportLocation", "");
		ips.setToDefault("cancelModalProcess");
		ips.setToDefault("checkForUpdates");
		ips.setToDefault("showSecondStartupMessage");
		ips.setToDefault("showStartupMessage");

		ips.setToDefault("generalColorBackgroundRed");
		ips.setToDefault("generalColorBackgroundGreen");
		ips.setToDefault("generalColorBackgroundBlue");
		ips.setToDefault("generalColorForegroundRed");
		ips.setToDefault("generalColorForegroundGreen");
		ips.setToDefault("generalColorForegroundBlue");
		ips.setToDefault("generalColorTextboxRed");
		ips.setToDefault("generalColorTextboxGreen");
		ips.setToDefault("generalColorTextboxBlue");

		// This runs after the nine colour keys are reset, so whatever GuiUtils reads for the shell
		// is read after the reset and pushed straight back onto the active workbench window's
		// shell.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		GuiUtils.setBackgroundColor(shell, GuiUtils.getBackgroundColor(shell));
		GuiUtils.setForegroundColor(shell, GuiUtils.getForegroundColor(shell));
		GuiUtils.setTextboxColor(shell, GuiUtils.getTextboxColor(shell));
		GuiUtils.setTextboxColor(shell, GuiUtils.getTextboxColor(shell));

		// The remaining groups are reset after the colour repaint and do not touch the shell.
		ips.setToDefault("includedCategories");
		ips.setToDefault("htmlFileName");
		ips.setToDefault("htmlFolder");
		ips.setToDefault("includeEpisodes");
		ips.setToDefault("includeNoLocation");
		ips.setToDefault("includeSplitChildren");
		ips.setToDefault("htmlSort");
		ips.setToDefault("htmlSortDescending");
		ips.setToDefault("htmlImageSize");
		ips.setToDefault("htmlUseLargeImage");
		ips.setToDefault("htmlCloseWhenDone");

		ips.setToDefault("emailAddressForThePublishedURL");
		ips.setToDefault("emailThePublishedURL");
		ips.setToDefault("htmlPublishCloseWhenDone");
		ips.setToDefault("htmlPublishRemoteMediaFiles");
		ips.setToDefault("htmlPublishApachePort");

		ips.setToDefault("imdbLoadCast");
		ips.setToDefault("imdbLoadClassification");
		ips.setToDefault("imdbLoadDescription");
		ips.setToDefault("imdbLoadDirector");
		ips.setToDefault("imdbLoadDuration");
		ips.setToDefault("imdbLoadGenre");
		ips.setToDefault("imdbLoadImage");
		ips.setToDefault("imdbLoadRating");
		ips.setToDefault("imdbLoadTitle");
		ips.setToDefault("imdbLoadWriter");
		ips.setToDefault("imdbLoadYear");

		ips.setToDefault("imdbStoreActorImage");
		ips.setToDefault("imdbLoadActorImage");
		ips.setToDefault("imdbLoadLargeImages");
		ips.setToDefault("imdbLoadNewActorsOnly");
		ips.setToDefault("imdbLoadNewMoviesOnly");
		ips.setToDefault("imdbLoadCloseWhenDone");
		ips.setToDefault("imdbDontLookupDuringDragAndDrop");

		ips.setToDefault("actorAvoidWithImageAlready");
		ips.setToDefault("imdbFirstBilledActorsOnly");
		ips.setToDefault("imdbMaximumActorsdLoaded");

		ips.setToDefault("fileLocation");
		ips.setToDefault("movieDuplicatesRemove");
		ips.setToDefault("movieAvoidFileNameDuplicates");
		ips.setToDefault("movieAvoidParentFolderDuplicates");
		ips.setToDefault("diskAbrev");
		ips.setToDefault("diskFull");
		ips.setToDefault("seasonAbrev");
		ips.setToDefault("seasonFull");
		ips.setToDefault("movieExtensions");
		ips.setToDefault("movieLocations");
		ips.setToDefault("movieMissingRemove");
		ips.setToDefault("parentFolderAsGenre");
		ips.setToDefault("removeSpecialPhrases");
		ips.setToDefault("removeSpecialWords");
		ips.setToDefault("replaceSpecialCharacters");
		ips.setToDefault("movieAvoidFileNameDuplicates");
		ips.setToDefault("movieDuplicatesRemove");
		ips.setToDefault("movieAvoidParentFolderDuplicates");
		ips.setToDefault("forceNonDVDFilesToTakeParentFoldersName");
		ips.setToDefault("UpdateExistingMovieLocation");
		ips.setToDefault("UpdateExistingMovieLocationNonDvd");
		ips.setToDefault("movieCloseWhenDone");
		
		ips.setToDefault("moviesViewColumnOrder");
		ips.setToDefault("moviesViewColumns");
		ips.setToDefault("moviesViewMode");
		ips.setToDefault("moviesViewSortColumn");
		ips.setToDefault("moviesViewSortDescending");
		ips.setToDefault("moviesViewImageSize");
		ips.setToDefault("moviesViewShowEpisodes");
		ips.setToDefault("moviesViewShowClidren");
		
		ips.setToDefault("actorsViewImageSize");
		ips.setToDefault("actorsViewMode");
		ips.setToDefault("actorsViewSortDescending");
		
		ips.setToDefault("boxSetViewSortColumn");
		ips.setToDefault("boxSetViewSortDescending");

		ips.setToDefault("packDbCounter");
		ips.setToDefault("playFromParentFolder");
		ips.setToDefault("player");
		ips.setToDefault("proxyPort");
		ips.setToDefault("proxyServer");
		ips.setToDefault("recentDbLocationCount");
		ips.setToDefault("useAlternatePlayer");
		ips.setToDefault("useDefaultPlayer");
		ips.setToDefault("userDefined1Label");

		// The IMDb domain and the UI language are reset last; other code may only read them when
		// it next runs.
		ips.setToDefault("imdbDomain");
		ips.setToDefault("language");
	}
}
