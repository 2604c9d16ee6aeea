/*
 * Fetches IMDb pages over HTTP and scrapes them with indexOf/substring searches to fill Movie
 * records, which loadMovieImdbData then saves through MovieFacade. For each movie,
 * getMovieWithImdbData finds a title page in one of three ways: the stored IMDb key, the first
 * search candidate, or a choice made in CandidatesDialog. It then passes that page to
 * processResult. processResult runs each field extractor whose preference flag was read in the
 * constructor, and for series pages it drives getEpisodes, which calls getMovieWithImdbData again
 * for every episode. The dialog and the loader exchange the chosen key and the cancel state
 * through preference store keys, and the last fetched page is kept in the result field.
 */
package moviemanager.generate;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.dialogs.CandidatesDialog;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.HTTPConnection;
import moviemanager.util.LookupVO;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Genre;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ImdbMovieLoader {
	
	/**
	 * Per-field switches checked by processResult; these defaults are always overwritten by the
	 * constructor from the preference store.
	 */
	boolean titleLoad = true;
	boolean genreLoad = true;
	boolean yearLoad = true;
	boolean durationLoad = true;
	boolean plotLoad = true;
	boolean ratingLoad = true;
	boolean imageLoad = true;
	boolean castLoad = true;
	boolean classificationLoad = true;
	boolean directorLoad = true;
	boolean writerLoad= true;
	/**
	 * When true, getMovieWithImdbData fetches the title page straight from a stored key longer
	 * than 7 characters, even if candidate selection is enabled.
	 */
	boolean useAlternateUrl = false;
	boolean useImdbKey = false;
	Vector<Object> nodes = new Vector<Object>();
	
	/**
	 * Shared across calls so getCast can look up actor pages when actorImageLoad is set.
	 */
	ImdbActorLoader imdbActorLoader = new ImdbActorLoader();
	boolean actorImageLoad = false;
	/**
	 * getCast stops after this many actors; it always keeps at least one, because the limit is
	 * checked after an actor has been added.
	 */
	private int maximumNumberOfActorsToLoad;
	/**
	 * When true, loadMovieImdbData reads only new movies and also skips any movie whose trimmed
	 * key is already longer than 7 characters.
	 */
	private boolean loadNewMoviesOnly;
	private final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	/**
	 * Last page body fetched by getMovieWithImdbData; loadMovieImdbData clears it after each movie
	 * so the page text is not held between lookups.
	 */
	private String result;

	/**
	 * Reads every preference once, so a preference changed later only affects loaders created
	 * after the change.
	 */
	public ImdbMovieLoader() {
		
		// Clears the cancel flag that the candidate dialog path sets, so a cancel from an earlier
		// run does not stop this one.
		ips.setValue("imdbLoadLookupCancelled", false);
		
		actorImageLoad = ips.getBoolean("imdbLoadActorImage");
		
		titleLoad  = ips.getBoolean("imdbLoadTitle");
		genreLoad = ips.getBoolean("imdbLoadGenre");
		yearLoad = ips.getBoolean("imdbLoadYear");
		durationLoad = ips.getBoolean("imdbLoadDuration");
		plotLoad = ips.getBoolean("imdbLoadDescription");
		ratingLoad = ips.getBoolean("imdbLoadRating");
		imageLoad =  ips.getBoolean("imdbLoadImage");
		castLoad = ips.getBoolean("imdbLoadCast");
		classificationLoad = ips.getBoolean("imdbLoadClassification");
		directorLoad = ips.getBoolean("imdbLoadDirector");
		writerLoad = ips.getBoolean("imdbLoadWriter");

		maximumNumberOfActorsToLoad = ips.getInt("imdbMaximumActorsdLoaded");
		loadNewMoviesOnly = ips.getBoolean("imdbLoadNewMoviesOnly");
		useAlternateUrl = ips.getBoolean("useAlternateSearchUrl");
		useImdbKey = ips.getBoolean("imdbLoadUseImdbKey");
		
	}

	/**
	 * Looks up and saves each movie in turn; when movies is null it loads them from the database
	 * instead. Every exception, including the RuntimeException thrown after a failed update, ends
	 * the whole run and is only logged by the outer catch.
	 */
	public void loadMovieImdbData(IProgressMonitor monitor, Collection<?> movies, Shell shell) {
		
		try {
			if(monitor == null){ 
				GuiUtils.resetWaitCursor(shell);
			}		

			// One connectivity check up front, so an offline run shows a single message instead of
			// failing once per movie.
			if(!HTTPConnection.testConnection("http://akas.imdb.com")){
				// The message box goes through syncExec because this method may run off the UI
				// thread under a progress monitor.
				shell.getDisplay().syncExec(() -> GuiUtils.errorMessageBox(shell,Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings")));
				return;
			}
			
			Collection<?> col = null;
			if(movies == null){
				try {
					if(loadNewMoviesOnly){
						col = MovieFacade.getAllNewMovies();
					} else {
						col = MovieFacade.getAllMovies();
					}
				} catch (SQLException sqle) {
					sqle.printStackTrace();
					GuiUtils.logError(sqle.getMessage(), sqle);
					throw new RuntimeException(sqle);
				}
			}
			else{
				col = movies;
			}

			// The connection is committed after each saved movie, so the movies already saved stay
			// saved if a later one fails.
			Connection conn = ConnectionFactory.getConnection(null);

			IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

			boolean loadLargeImage = ips.getBoolean("imdbLoadLargeImages");
			
			// 4 is the value getImageData treats as "try the large poster first"; 0 goes straight
			// to the smaller images.
			int imageType = 0;
			if(loadLargeImage){
				imageType = 4;
			}
			
			boolean displayImdbCandidates = ips.getBoolean("imdbLoadSelectACandidate");
			
			Iterator<?> iterator = col.iterator();
			Movie movie;
			while(iterator.hasNext()){
				
				// Cancelling through the monitor sets the same preference flag the dialog sets, so
				// both kinds of cancel look alike to callers.
				if(monitor != null){
					if(monitor.isCanceled()){
						ips.setValue("imdbLoadLookupCancelled", true);
						return;
					}
				}
				
				movie = (Movie)iterator.next();

				// Flagged movies are skipped. In new-only mode, a key longer than 7 characters
				// (for example "tt1234567") means the movie was looked up before.
				if(movie.isSkipLookup() || (loadNewMoviesOnly && movie.getImdbKey().trim().length() > 7) ){
					continue;
				}
				
				movie = getMovieWithImdbData(movie, null, false, false, imageType, displayImdbCandidates, false, monitor, shell);

				// A cancel inside the candidate dialog is reported only through this flag, because
				// getMovieWithImdbData then returns null just as it does when nothing is found.
				if(ips.getBoolean("imdbLoadLookupCancelled")){
					return;
				}
				
				// A null result means nothing usable was found; the movie is left unchanged and
				// the monitor is not advanced.
				if(movie == null){
					continue;
				}

				try {
					MovieFacade.updateMovie(movie,null);
				} catch (SQLException e) {
					// The rollback runs before rethrowing; the exception then ends the loop
					// through the outer catch.
					try {
						conn.rollback();
					} catch (SQLException e1) {
						GuiUtils.logError(e1.getMessage(), e1);
					}
					GuiUtils.logError(e.getMessage(),e);					
					throw new RuntimeException(e);
				}
				conn.commit();

				movie = null;

				result = null;

				System.gc();

				if(monitor != null){
					monitor.worked(1);
				}

			}

			
			GuiUtils.logDebugInfo("************* DONE *****************");

		} catch (Exception e) {
			GuiUtils.logError(e);
		}
	}	

	/**
	 * Resolves the IMDb title page for inputMovie and returns the filled movie, or null when
	 * nothing is found or the user cancels or skips. With a null inputMovie, only a full title URL
	 * is accepted. Otherwise it tries these in order: the stored key, a title search, a find
	 * search, and then either the first candidate or the user's pick in the dialog.
	 */
	public Movie getMovieWithImdbData(Movie inputMovie, String url, boolean imageOnly, 
			boolean trailerURLOnly, int imageType, boolean displayImdbCandidates, boolean isCalledFromEditor, IProgressMonitor monitor, Shell shell){
		
		if(monitor == null && shell != null && !shell.isDisposed()){
			GuiUtils.resetWaitCursor(shell);
		}
		
		// The dialog is only offered for a full lookup with no usable URL; a URL of 8 or more
		// characters is taken to already name the page.
		displayImdbCandidates = displayImdbCandidates && !imageOnly && (url == null || url.length() < 8);

		Movie movie = new Movie();
		LookupVO lookupVO = new LookupVO();
		lookupVO.setUrl(url);

		if(inputMovie == null){
			// The URL must be at least the title prefix plus 7 characters, enough to hold a "tt"
			// key.
			if(url != null && url.length() >= "http://akas.imdb.com/title/".length() + 7){
				movie = new Movie();
				lookupVO.setUrl(url);
				lookupVO = HTTPConnection.sendRequest(lookupVO);
				if(lookupVO == null){
					return null;
				}					
				result = lookupVO.getResult();				
				return processResult(result, movie, url, imageOnly, 
						trailerURLOnly, imageType, displayImdbCandidates, isCalledFromEditor, monitor, shell);
			} else {
				return null;
			}
		}
		else{
			movie = inputMovie;
		}

		
		// Key-first path: used when the dialog is off or useImdbKey is set, for series (type 1)
		// and episodes (type 2) or any type under useImdbKey, and only if the trimmed key is
		// longer than 7 characters.
		if(!displayImdbCandidates || useImdbKey){
			if(inputMovie.getType() == 2 && inputMovie.getImdbKey() == null && inputMovie.getImdbKey().length() < 7){
				return null;
			}
			
			if( (useImdbKey || movie.getType() == 1 || movie.getType() == 2) && inputMovie.getImdbKey() != null && movie.getImdbKey().trim().length() > 7){
				url = "http://akas.imdb.com/title/" + movie.getImdbKey().trim();
				lookupVO.setUrl(url);
				lookupVO = HTTPConnection.sendRequest(lookupVO);
				if(lookupVO == null){
					return null;
				}
				result = lookupVO.getResult();							
				return processResult(result, movie, url, imageOnly, trailerURLOnly, imageType, displayImdbCandidates, isCalledFromEditor, monitor, shell);
			}
		}
		
		String titleText = "";
		String episodeText = "";

		movie = inputMovie;

		// Type 2 is an episode (getEpisodes creates episodes with it). An episode is searched by
		// its own episode text when that is non-blank, and by the title otherwise.
		if(movie.getType() == 2) {
			if(movie.getEpisode() == null){
				titleText = movie.getTitle();
			}else{
				if(movie.getEpisode().trim().equals("")){
					titleText = movie.getTitle();
				}
				else{
					episodeText = movie.getEpisode().trim();
					titleText = episodeText;
				}
			}
		}
		else {
			titleText = movie.getTitle() == null ? "" : movie.getTitle().trim();
		}

		if(titleText.length() == 0){
			return null;
		}

		String titleText2 = null;		

		// '&' is removed so it cannot split the query string; the title is upper-cased before it
		// goes into the URL.
		titleText2 = titleText.trim().replaceAll("&", "");

		url = ("http://akas.imdb.com/search/title?title=" + titleText2.toUpperCase());
		url = url.trim();


		// Episodes are searched with title_type=tv_episode; everything else is restricted to
		// titles with s=tt.
		if(movie.getType() == 2){
			url += "&title_type=tv_episode";
		}
		else{
			url += "&s=tt";
		}


		lookupVO.setUrl(url);
		lookupVO = HTTPConnection.sendRequest(lookupVO);
		if(lookupVO == null){
			return null;
		}

		result = lookupVO.getResult();

		
		// Cleared so a key chosen for an earlier movie cannot be read back as this movie's
		// selection.
		ips.setValue("imdbLoadSelectedCandidate","");


		// Each group in col starts with a String label, followed by Movie candidates.
		ArrayList<Collection<Serializable>> col = getCandidates(result, inputMovie.getType() == 2);
		if(col == null || col.isEmpty()){
			// Second attempt with the find URL. When picking automatically, a 4-character year is
			// appended as " (yyyy)" to narrow the match.
			url = "http://akas.imdb.com/find?s=tt&q=" + titleText2; 
			if (!displayImdbCandidates && movie.getYearmade() != null && movie.getYearmade().length() == 4){
				url += " (" + movie.getYearmade() + ")";
			}
			if(movie.getType() == 2){
				url += "&title_type=tv_episode";				
			}

			lookupVO.setUrl(url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO == null){
				return null;
			}
			result = lookupVO.getResult();
			System.out.println("ImdbMovieLoader - alernate search URL was automatically used. URL = " + url);

			
			ips.setValue("imdbLoadSelectedCandidate","");


			col = getCandidates(result, inputMovie.getType() == 2);
			if(col == null || col.isEmpty()){
				return null;
			}


		}

		// Automatic pick: skips each group's label and takes the first Movie of the first
		// non-empty group. If no candidate is found, url keeps the search URL and lookForMatches
		// handles it below.
		if(!displayImdbCandidates){

			boolean done = false;
			Iterator<?> iter = col.iterator();
			while(iter.hasNext()){

				Collection<?> results = (Collection<?>) iter.next();

				if (results != null && !results.isEmpty()){

					Iterator<?> categoryResults = results.iterator();

					// the first entry of each category is its label
					String s = null;
					try{
						s = (String)categoryResults.next();
					}catch (Exception e2){
						GuiUtils.logError(e2); 
						continue;
					}

					while(categoryResults.hasNext()){

						try {
							Movie candiate = (Movie) categoryResults.next();
							url = "http://akas.imdb.com/title/" + candiate.getImdbKey();
							lookupVO.setUrl(url);
							done = true;
							break;
						}catch (Exception e1){
							GuiUtils.logError(e1); 
							continue;
						}
					}

					if(done){
						break;
					}
				}
			}
		}
		else{
			String temp = movie.getTitle();
			// CandidatesDialog reports back through preferences: "cancelModalProcess" for cancel
			// and "imdbLoadSelectedCandidate" for the chosen key.
			CandidatesDialog ilcd = new CandidatesDialog(shell);
			ilcd.setCandidates(col);
			ilcd.setTitle(temp);
			ilcd.setMovie(movie);
			ips.setValue("cancelModalProcess", false);
			ilcd.open();
			boolean isCancelled = ips.getBoolean("cancelModalProcess");
			if(isCancelled){
				ips.setValue("cancelModalProcess", false);
				ips.setValue("imdbLoadLookupCancelled", true);
				GuiUtils.resetCursor(shell);
				return null;
			}

			// With the alternate search URL preference, the first dialog only serves as a
			// confirmation step; the pick that counts comes from a second dialog built on the find
			// page results.
			if(ips.getBoolean("useAlternateSearchUrl")){

				url = "http://akas.imdb.com/find?s=tt&q=" + titleText2; 
				if(movie.getType() == 2){
					url += "&title_type=tv_episode";				
				}
				lookupVO.setUrl(url);
				lookupVO = HTTPConnection.sendRequest(lookupVO);
				if(lookupVO == null){
					return null;
				}
				result = lookupVO.getResult();

				ips.setValue("imdbLoadSelectedCandidate", "");


				col = getCandidates(result, inputMovie.getType() == 2);


				ilcd = new CandidatesDialog(shell);
				ilcd.setCandidates(col);
				ilcd.setTitle(temp);
				ilcd.setMovie(movie);
				ips.setValue("cancelModalProcess", false);
				ilcd.open();
				isCancelled = ips.getBoolean("cancelModalProcess");
				if(isCancelled){
					ips.setValue("cancelModalProcess", false);
					ips.setValue("imdbLoadLookupCancelled", true);
					GuiUtils.resetCursor(shell);
					return null;
				}


				// An empty selection after the second dialog is treated as no match.
				if(ips.getString("imdbLoadSelectedCandidate").equals("")){
					return null;
				}
			}

			if(monitor == null) GuiUtils.resetWaitCursor(shell);
			String imdbKey = ips.getString("imdbLoadSelectedCandidate");
			// "skipMovie" is the dialog's skip signal. Any other value must be exactly 9
			// characters, like "tt1234567", to be used as a key.
			if(imdbKey.equals("skipMovie")){
				return null;
			}
			if(imdbKey == null || imdbKey.length() != 9){
				return null;
			}
			url = "http://akas.imdb.com/title/" + imdbKey;
			lookupVO.setUrl(url);

		}

		// A URL that is already a title URL is fetched directly. Otherwise the last search page is
		// checked for a "Most Popular" link, and that page is rejected if it still looks like a
		// search result.
		if(url.indexOf("/title/tt") != -1){
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO == null){
				return null;
			}
			result = lookupVO.getResult();

		}
		else{
			url = lookForMatches(result);

			if(url == null){
				return null;
			}

			lookupVO.setUrl(url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO != null){
				result = lookupVO.getResult();
			}
			if(lookupVO == null || !isFound(result)){
				return null;
			}
		}


		return processResult(result, movie, url, imageOnly, 
				trailerURLOnly, imageType, displayImdbCandidates, isCalledFromEditor, monitor, shell);
	}

	/**
	 * Fills movie from a fetched title page and returns it, or returns null when the URL names a
	 * non-"tt" page. The trailer-only and image-only modes return early with just that field set.
	 */
	private Movie processResult(String result, Movie movie, String url,
			boolean imageOnly, boolean trailerURLOnly, int imageType, boolean displayImdbCandidates, 
			boolean isCalledFromEditor, IProgressMonitor monitor, Shell shell) {
		GuiUtils.logDebugInfo("**** IMDb Hit " + url + "****");

		// Line breaks, tabs and form feeds are removed so that markers split across lines in the
		// HTML can still be found with indexOf.
		result = result.replaceAll("\n", "");
		result = result.replaceAll("\t", "");
		result = result.replaceAll("\r", "");
		result = result.replaceAll("\f", "");

		String finalResult = result;

		if(trailerURLOnly){
			String temp = getTrailerURL(finalResult);
			if (temp != null){
				movie.setTrailerURL(temp.trim());
			}			
			return movie;
		}

		if(imageOnly){
			getImageData(finalResult,movie,imageType);
			return movie;
		}

		movie.setImdbURL(url);
		
		// The key is the URL text after "/title/" with one trailing slash removed. For example,
		// ".../title/tt1234567/" gives "tt1234567".
		if(url.indexOf("/title/") > -1){
			String temp = url.substring(url.indexOf("/title/") + 7);
			if(temp.endsWith("/")){
				temp = temp.substring(0, temp.lastIndexOf("/"));
			}
			
			if(!temp.toLowerCase().startsWith("tt")){
				return null;
			}
			
			movie.setImdbKey(temp.trim());
		}

		// An episode keeps its series title; its own title goes into the episode field instead.
		if(movie.getType() != 2 && titleLoad){
			String temp = getTitle(finalResult);		
			movie.setTitle(temp);
		}

		if(movie.getType() == 2){
			String temp = getEpisodeTitle(finalResult);
			if (temp != null){
				movie.setEpisode(temp);
			}			
		}

		// A page with an Episodes heading marks a series. From the editor the user is asked before
		// episodes load; from a batch run the type is changed and episodes load without asking.
		if(movie.getType() != 2 && isSeries(finalResult)){
			if(isCalledFromEditor){
				processSeries(movie, finalResult, imageType, isCalledFromEditor, shell);
			}
			else{
				processSeriesForList(movie, finalResult, isCalledFromEditor, shell);
			}
		}

		if(classificationLoad){
			System.out.print("");
			String temp = getClassification(finalResult , movie);		
			if (temp != null){
				movie.setClassification(temp.trim());
			}
		}

		if(genreLoad){
			Collection<Genre> col2 = getGenre(finalResult, movie);
			if (col2.size() > 0){
				movie.setGenreCol(col2);
			}
		}

		if(directorLoad){
			String temp = getDirector(finalResult);
			if (temp != null){
				movie.setDirector(temp.trim());
			}
		}

		if(writerLoad){
			String temp = getWriter(finalResult);
			if (temp != null){
				movie.setWriter(temp.trim());
			}
		}

		if(yearLoad && movie.getType() != 2){
			String temp = getYear(finalResult);
			if (temp != null){
				movie.setYearmade(temp.trim());
			}
		}

		if(plotLoad){
			String temp = getPlot(finalResult, movie);
			if (temp != null){
				movie.setPlot(temp.trim());
			}
		}

		if(durationLoad){
			System.out.print("");
			String temp = getDuration(finalResult);		
			if (temp != null){
				movie.setDuration(temp.trim());
			}
		}

		if(ratingLoad){
			String temp = getRating(finalResult);		
			if (temp != null){
				movie.setRating(temp.trim());
			}
		}

		// Cast is set even when getCast returns null, which happens on pages without a Cast
		// heading.
		if(castLoad){			
			movie.setCastCol(getCast(finalResult, movie, shell));
		}

		// The trailer URL is read whatever the flags say, and is kept only when one is found.
		String temp = getTrailerURL(finalResult);
		if (temp != null){
			movie.setTrailerURL(temp.trim());

		}

		if(imageLoad){
			getImageData(finalResult,movie,imageType);
		}

		return movie;
	}
    
	/**
	 * Asks the user to confirm the change to series (type 1), then the season, before it loads
	 * episodes. A movie that is not yet saved (id 0) cannot own episodes, so the user is told to
	 * save and look it up again.
	 */
	private void processSeries(Movie movie, String result, int imageType, boolean isCalledFromEditor, Shell shell) {


		if(movie.getType() == 2){
			return;
		}
		Movie finalMovie = (Movie)movie.clone();

		if(movie.getType() != 1){

			if(GuiUtils.infoConfirmMessageBox(shell, finalMovie.getTitle() + " " + Activator.getMessage("msg_isaTVSeriesonIMDb.DoyouwanttochangetheTypetoSeries")) != SWT.YES){
				return;
			}

			movie.setType(1);
		}

		if(movie.getId() == 0){
			GuiUtils.infoMessageBox(shell, Activator.getMessage("msg_Pleasesave") + " " + finalMovie.getTitle() + " " + Activator.getMessage("msg_anddothelookupagaintoloadanyEpisodes") );
			return;
		}

		// Season 0 means no season is set; the user is offered season 1, and it is stored on the
		// movie before the episodes are fetched.
		if(movie.getSeason() == 0){
			if(GuiUtils.infoConfirmMessageBox(shell, Activator.getMessage("msg_DoyouwanttoloadallepisodesforthefirstSeasonof")+ " " + finalMovie.getTitle()) != SWT.YES){
				return;
			}
			else{
				movie.setSeason(1);
			}

		}
		else{
			if(GuiUtils.infoConfirmMessageBox(shell, Activator.getMessage("msg_DoyouwanttoloadallepisodesforSeason")+ " " + finalMovie.getSeason() + " of " + finalMovie.getTitle()) != SWT.YES){
				return;
			}  
		}
		getEpisodes(movie, imageType, isCalledFromEditor, shell);

	}
	
	/**
	 * Batch version of processSeries: no prompts, and episodes always use imageType 4 (large
	 * poster first).
	 */
	private void processSeriesForList(Movie movie, String result, boolean isCalledFromEditor, Shell shell) {

		if(movie.getType() == 2){
			return;
		}
		
		if(movie.getType() != 1){

			movie.setType(1);
		}
		
		getEpisodes(movie, 4, isCalledFromEditor, shell);

	}

	/**
	 * Scrapes the season's episode list and looks up each episode in turn. An episode is matched
	 * to a stored one by its position in the list; unmatched episodes are inserted and matched
	 * ones updated. The loop ends at the first episode whose lookup returns null.
	 */
	private void getEpisodes(Movie movie, int imageType, boolean isCalledFromEditor, Shell shell) {

		String result2 = " ";

		String url = "http://akas.imdb.com/title/" + movie.getImdbKey() + "/episodes?season=" + movie.getSeason();
		LookupVO lookupVO = new LookupVO();
		lookupVO.setUrl(url);
		lookupVO = HTTPConnection.sendRequest(lookupVO);
		if(lookupVO == null){
			return;
		}
		result2 = lookupVO.getResult();			

		int start = 0;
		int next = 0;

		boolean oldFormat = false;
		// Two page layouts are handled: the "episode_top" marker, or else the older season-header
		// marker, which sets oldFormat and changes how links and the end marker are found.
		next = result2.indexOf("id=\"episode_top\"",next);
		if (next == -1){
			next = result2.indexOf("class=\"season-header\" name=\"filter-season-" + movie.getSeason(), next);
			if (next == -1){					
				return;
			}
			next++;
			oldFormat = true;
		}

		start = next;

		String episodeKey;
		int end;

		int episodeNumber = 0;

		Collection<Movie> testEpisodes = new ArrayList<Movie>();
		try {
			testEpisodes = MovieFacade.getEpisodesBySeriesId(movie.getId());
		} catch (SQLException e) {
			GuiUtils.logError(e);
		}
		Movie testEpisode;

		// Stops when there is no further title link, or when the next link lies past the "load
		// next episodes" marker, so links outside this season's list are not read.
		while(true){
			int nextSeason = result2.indexOf("id=\"load_next_episodes\"",start);
			if (nextSeason == -1){
				if(result2.indexOf("href=\"/title/",start) == -1){
					return;
				}
			}
			else if(result2.indexOf("href=\"/title/",start) > nextSeason){
				return;
			}


			// episodeNumber counts entries in page order, starting at 1; it is not read from the
			// page.
			episodeNumber++;

			start = result2.indexOf("href=\"/title/",start);
			if (start == -1){					
				return;
			}
			else{
				// 13 is the length of href="/title/, so start now points at the key.
				start = start + 13;
			}


			// In the new layout each entry has two title links, and the second one is used.
			if(!oldFormat){
				start = result2.indexOf("href=\"/title/",start);
				if (start == -1){					
					return;
				}
				else{
					start = start + 13;
				}
			}

			if(!oldFormat){
				end = result2.indexOf("Contribute to This Page",start);
			}
			else{
				end = result2.indexOf("Sponsored Links",start);
			}

			// A missing footer marker (-1) or one before start ends the walk.
			if(end < start){
				return;
			}

			// The key runs up to the closing /" of the link; anything after an inner slash is cut
			// off.
			end = result2.indexOf( "/\"",start);
			episodeKey = new String(result2.substring(start,end));

			start = start + 1;  

			if(episodeKey.indexOf("/") > -1){
				episodeKey = episodeKey.substring(0,episodeKey.indexOf("/"));
			}

			Movie episode = null;
			Movie lookupEpisode = null;
			for(Iterator<Movie> iter = testEpisodes.iterator(); iter.hasNext();){
				testEpisode = (Movie)iter.next();
				if(testEpisode.getEpisodeNumber() == episodeNumber){
					episode = testEpisode;
					lookupEpisode = episode;
					break;
				}
			}

			if(episode == null){
				episode = new Movie();
				episode.setType(2);
				// Only new episodes get a series id and an added-on date here; matched ones keep
				// their stored date.
				episode.setAddedOn(new java.sql.Date(new java.util.Date().getTime()));
				episode.setSeriesId(movie.getId());
			}

			url = "http://akas.imdb.com/title/" + episodeKey + "/";

			episode.setSeriesId(movie.getId());
			episode.setType(2);
			episode.setImdbKey(episodeKey);		
			// Passing the URL and type 2 sends the lookup down the key-first path with the dialog
			// off, so no prompt appears for an episode.
			episode = getMovieWithImdbData(episode, url, false, false, imageType, false, isCalledFromEditor, null, shell);

			if (episode == null){
				return;
			}
			// Series-level fields are copied onto the episode after the lookup, so they override
			// whatever the episode page gave.
			episode.setTitle(movie.getTitle());
			episode.setImdbKey(episodeKey);
			episode.setYearmade(movie.getYearmade());
			episode.setSeason(movie.getSeason());
			episode.setClassification(movie.getClassification());
			episode.setEpisodeNumber(episodeNumber);
			if(lookupEpisode == null){
				try {
					MovieFacade.insertMovie(episode, null);
				} catch (SQLException e) {
					GuiUtils.logError(e);

					throw new RuntimeException(e);
				}
			}
			else{
				try {
					MovieFacade.updateMovie(episode, null);
				} catch (SQLException e) {
					GuiUtils.logError(e);
					throw new RuntimeException(e);
				}
			}
		}
	}	

	/**
	 * A page with these search-page blocks is treated as not a title page. A match at index 0 does
	 * not count.
	 */
	private boolean isFound(String result){
		if(result.indexOf("<h2>Popular Results</h2>") > 0 || result.indexOf("<b>Suggestions For Improving Your Results</b>") > 0){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first title link after the "Most Popular" heading as a full URL, or null.
	 * Skipping 9 characters drops the opening <a href=", and the 17 characters taken are "/title/"
	 * plus a 9-character key plus the slash.
	 */
	private String lookForMatches(String result) {

		int start = -1;

		start = result.indexOf("<h1>Most Popular");
		if(start == -1){
			return null;
		}

		start = result.indexOf("<a href=\"/title/tt", start);

		if(start != -1){
			start = start + 9 ;
			String url = new String(result.substring(start,start + 17));
			url = "http://akas.imdb.com" + url; 
			return url;
		}

		return null;
	}

	/**
	 * Title is taken, in order, from the title_wrapper header, the <title> element, or the
	 * titleBar name. Tags and surrounding double quotes are then removed.
	 */
	private String getTitle(String result) {


		String title = null;

		int start = 0;
		int end = 0;
		int end2 = 0;

		start = result.indexOf("<div class=\"title_wrapper\">");
		if(start > 0){
			// Searches past the wrapper tag for the next '>' and takes text up to </h1>, or up to
			// an earlier <span id= when one comes first.
			start = result.indexOf(">", start + 28);
			end = result.indexOf("</h1>", start);
			end2 = result.indexOf("<span id=",start);
			if(end2 >  start && end2 < end){
				end = end2;
			}
			if(end > 0){
				title = new String(result.substring(start + 1, end));
				title = MyWordUtils.convertHtmlCharacters(title);
				title = title.trim();		

			}		
		}
		else{
			

			start = result.indexOf("<title>");

			if(start > 0){
				start = start + 7;
				end = result.indexOf("</title>", start);
				if(end > 0){
					title = new String(result.substring(start, end));

					// Drops the " - IMDb" suffix; a trailing "(yyyy)" is handled next.
					end2 = title.indexOf(" - IMDb");
					if(end2 > 0){
						title = new String(title.substring(0, end2));
					}
					// drop a trailing " (yyyy)"
					if(title.endsWith(")")){
						end = title.lastIndexOf(")");
						end2 = title.lastIndexOf("(");
						// Only a parenthesis exactly 5 characters back is treated as a year. For
						// example, "Name (1999)" becomes "Name", and the space before it is
						// dropped too.
						if(end2 == end - 5){ 
							title = title.substring(0, end2 - 1);
						}
					}
					title = MyWordUtils.convertHtmlCharacters(title);
					title = title.trim();			
				}
			}
		}

		if(title == null){

			start = result.indexOf("<div class=\"titleBar\">");
			start = result.indexOf("itemprop=\"name\">",start);
			if(start > 0){
				start = result.indexOf(">",start);
				start++;
				end = result.indexOf("</h1>",start);
				end2 = result.indexOf("<span",start);

				// The earlier <span cuts the title short, and it is also used when no </h1>
				// follows.
				if(end2 > 0 && end2 < end ||  end < 0){
					end = end2;
				}

				if(end > 0){
					title = new String(result.substring(start,end));
					title = MyWordUtils.convertHtmlCharacters(title);
					title = title.trim();
				}
			}		
		}

		if(title == null){
			return null;
		}

		title = MyWordUtils.removeTags(title);

		title = title.trim();

		if(title.startsWith("\"")){
			title = new String(title.substring(1));
		}
		if(title.endsWith("\"")){
			title = new String(title.substring(0,title.length() - 1));
		}

		return title;

	}

	/**
	 * Episode pages use the same title markup, so this simply calls getTitle.
	 */
	private String getEpisodeTitle(String result) {


		String episodeTitle = null;

		episodeTitle = getTitle(result);



		return episodeTitle;
	}

	/**
	 * Builds one Genre per genre link. Episode pages read link text up to the closing </div> of
	 * the Genres block. Other pages take the name from the URL path, for example /genre/Drama?...
	 * gives "Drama".
	 */
	private Collection<Genre> getGenre(String result, Movie movie) {
		
		ArrayList<Genre> col = new ArrayList<Genre>();
		Genre genre;


		int start = 0;
		int end = 0;

		if(movie.getType() == 2){

			start = result.indexOf("Genres:</h4>");

			while(start > 0){

				start = result.indexOf("<a href=\"/genre", start);
				start = result.indexOf(">", start);
				start++;

				end = result.indexOf("</a>", start);

				String temp = new String(result.substring(start, end));
				if(temp != null && temp.trim().length() > 0){
					temp = temp.trim();
					temp = MyWordUtils.removeTags(temp);
					genre = new Genre();
					genre.setName(MyWordUtils.myCapitalizeFully(temp));
					col.add(genre);
				}

				// The episode loop stops when no further genre link exists before the next </div>.
				int divStart = result.indexOf("</div>", start);
				int start2 = result.indexOf("href=\"/genre/", start);
				if(start2 == -1 || start2 > divStart){
					break;
				}
			}
			return col;
		}

		// If this header is missing, start is -1, and indexOf treats a negative start as 0, so the
		// search then covers the whole page.
		start = result.indexOf("class=\"inline\">Genres:</h4>");

		String temp;

		start = result.indexOf("href=\"/genre/", start);

		while(start > 0) {			
			start += 13;
			end = result.indexOf("?", start);
			temp = new String(result.substring(start, end));
			if(temp != null && temp.trim().length() > 0){
				genre = new Genre();
				genre.setName(MyWordUtils.myCapitalizeFully(temp));
				col.add(genre);					
			}

			start = result.indexOf("href=\"/genre/", start);
		}
		return col;
	}

	/**
	 * Returns the 4 characters after the first year link's '>', or null when there is no such
	 * link.
	 */
	private String getYear(String result) {


		String year = null;

		int start = 0;

		start = result.indexOf("<a href=\"/year/");

		if(start > 0){
			start = result.indexOf(">", start);
			if(start > 0){
				start = start + 1;
				year = new String(result.substring(start, start + 4));
			}			
		}
		return year;
	}

	/**
	 * Prefers the separate plot-summary page. It then falls back to the main page description,
	 * unless that is only an "Add a Plot" link, and then to the second paragraph after the Critics
	 * label. Each result is cut before any plotsummary or synopsis link and cleaned.
	 */
	private String getPlot(String result, Movie movie) {

		String plot = null;
		
		String url = "http://akas.imdb.com/title/" + movie.getImdbKey() + "/plotsummary";
		LookupVO lookupVO = new LookupVO();
		lookupVO.setUrl(url);
		lookupVO = HTTPConnection.sendRequest(lookupVO);
		if(lookupVO != null){
		String result2 = lookupVO.getResult();
		
		int start = result2.indexOf("<p class=\"plotSummary\">");
		if(start > 0){
			// 23 is the length of <p class="plotSummary">.
			start += 23;
			int end = result2.indexOf("</p>", start);
			String plotTemp = result2.substring(start, end);

			int end2 = 0;
			int start2 = 0;
			String plot2 = "";
			boolean containsHTML = false;

			// strip tags from the summary text
			while(true){

				// Copies the text between tags and drops each <...> run. For example, "a <b>b</b>
				// c" becomes "a b c".
				end2 = plotTemp.indexOf("<", start2);
				if(end2 == -1 || end2 > plotTemp.length() - 1){
					plot2 += plotTemp.substring(start2);
					break;
				}

				containsHTML = true;

				plot2 += plotTemp.substring(start2, end2);

				end2 = plotTemp.indexOf(">", end2);
				if(end2 == -1){
					break;
				}
				start2 = end2 + 1;

				if(start2 > plotTemp.length() - 1){
					break;
				}
			}

			if(containsHTML){
				plotTemp = plot2;
			}
			
			plot = plotTemp;
		}

		}
		if(plot == null){
			int start;
			int end;			
			start = result.indexOf("itemprop=\"description\"");
			if(start != -1){
				start = result.indexOf(">", start);
				start++;
				end = result.indexOf("</div>", start);
				plot = result.substring(start, end);
				if(plot.indexOf(">Add a Plot</a>") > -1){
					plot = null;
				}
			}
		}
		
		if(plot == null){
			int start;
			int end;
			start = result.indexOf("class=\"nobr\">Critics:");
			if(start > 0){
				start = result.indexOf("<p>", start);
				start = result.indexOf("<p>", start + 1);
				if(start == -1){
					return null;
				}
				start = start + 3;
				end = result.indexOf("</p>", start);
				if(end == -1){
					return null;
				}
				plot = new String(result.substring(start, end));				
			}
		}

		if(plot == null){
			return null;
		}
		
		int start;
		start = plot.indexOf("<a href=\"plotsummary");
		if(start > 0){
			plot = plot.substring(0, start);
		}
		
		start = plot.indexOf("<a href=\"synopsis");
		if(start > 0){
			plot = plot.substring(0, start);
		}		

		// '|' separators become spaces before trimming, removing the first div opening tag and
		// decoding entities.
		plot = plot.replace('|', ' ');
		plot = plot.trim();
		plot = stripUnwantedStuff(plot);
		plot = MyWordUtils.convertHtmlCharacters(plot);
		return plot;
	}

	/**
	 * Reads the text of the first duration time element, skipping 13 characters past its '>'. The
	 * text is used only if its end is under 80 characters away, which rejects a match that runs
	 * into unrelated markup.
	 */
	private String getDuration(String result) {


		String duration = null;

		int start = result.indexOf("<time itemprop=\"duration\"");

		if(start != -1){
			start = result.indexOf(">", start);
			start = start + 13;
			int end = result.indexOf("</", start);
			if(end != -1 && end - start < 80){
				duration = new String(result.substring(start, end));
			}
		}

		if(duration == null){
			return null;
		}

		duration = duration.trim();
		duration = duration.replaceAll("&nbsp;", "");
		duration = MyWordUtils.convertHtmlCharacters(duration);
		duration = MyWordUtils.removeTags(duration);
		duration = stripUnwantedStuff(duration);
		return duration;	

	}

	/**
	 * Builds ordered Parts from the cast table, preferring the full-credits page when the main
	 * page links to it. Returns null when the page has no Cast heading.
	 */
	private Collection<Part> getCast(String resultParm, Movie movie, Shell shell) {


		String result = "";
		int sequence = 0;

		Collection<Part> col = new ArrayList<Part>();

		int start = resultParm.indexOf("<h2>Cast</h2>");
		int next = 0;

		if(start == -1){
			return null;
		}


		int start2 = resultParm.indexOf("f=\"fullcredits?ref_=tt_cl_sm#cast", start);
		if(start2 != -1){

			String url = "http://akas.imdb.com/title/" + movie.getImdbKey() + "/fullcredits";  
			LookupVO lookupVO = new LookupVO();
			lookupVO.setUrl(url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO != null){
				result = lookupVO.getResult();	

				if(movie.getType() == 1){
					start2 = result.indexOf("<table class=\"cast_list\">");			
				}
				else{
					start2 = result.indexOf("<table class=\"cast_list\">");					
				}
				
				
				// If the full-credits page has no cast table, the main page is scanned from its
				// Cast heading instead.
				if(start2 == -1){
					result = resultParm;
				}
				else{
					start = start2;
				}
			}
		}
		else {
			result = resultParm;
		}
		
		int actorCounter = 0;
		next = result.indexOf("<td class=\"primary_photo\">",start);               

		int temp1;
		boolean done;
		while(next != -1){
			sequence++;
			Part part = new Part();
			Actor actor = new Actor();
			part.setSequence(sequence);

			next =  result.indexOf("href=\"/name/",next);
			// 12 is the length of href="/name/; the next 9 characters are taken as the actor key.
			next = next + 12 ;
			String temp =  new String(result.substring(next, next + 9));
			actor.setImdbKey(temp);

			if(next - 20 > result.length()){
				break;
			}

			next =  result.indexOf("itemprop=\"name\">",next);
			// 16 is the length of itemprop="name">; the name ends at the next </span.
			next = next + 16 ;

			temp1 = result.indexOf("</span",next);			
			temp =  new String(result.substring(next, temp1));
			temp = MyWordUtils.convertHtmlCharacters(temp);		
			temp = MyWordUtils.removeTags(temp);
			actor.setName(temp);

			// The character name is the text of the next <div>, with entities decoded, tags
			// removed and runs of spaces collapsed to one.
			next = result.indexOf("<div>",next);
			next = next + 5;
			temp1 = result.indexOf("</div>",next);

			temp = new String(result.substring(next, temp1));
			temp = MyWordUtils.convertHtmlCharacters(temp);
			temp = MyWordUtils.removeTags(temp);
			temp = temp.replaceAll("\n", "");
			temp = temp.trim();

			temp = temp.replaceAll(" +", " ");

			part.setCharacter(temp);            

			part.setActor(actor);

			if(actorImageLoad){

				try{

					done = false;

					// An actor already stored with a non-empty picture is reused as it is;
					// otherwise a copy is filled from IMDb, and the scraped actor is kept if that
					// fails.
					Actor lookupActor = MovieFacade.getActorByImdbKey(actor.getImdbKey());
					if(lookupActor != null){

						byte[] ba = lookupActor.getActorPicture();   
						if(ba != null && ba.length > 0){

							part.setActor(lookupActor);
							done = true;
						}
					}

					if(!done){
						Actor imdbActor = (Actor)actor.clone();
						boolean found = imdbActorLoader.getActorImdbData(imdbActor, shell);
						if(found){
							part.setActor(imdbActor);
						}
						else{
							part.setActor(actor);
						}
					}

				}catch(Exception e){
					GuiUtils.logError(e);
					throw new RuntimeException(e);
				}
			}

			col.add(part);	

			actorCounter++;
			if(actorCounter >= maximumNumberOfActorsToLoad){
				return col;
			}

			next = result.indexOf("<td class=\"primary_photo\">",next);
			// Stops when the next row starts more than 700 characters after this one, treating the
			// gap as the end of the cast table.
			if(next == -1 || next - temp1 > 700){
				return col;
			}

			next =  result.indexOf("href=\"/name/",next);
			if(next == -1 || next - temp1 > 700){
				return col;
			}

			next = next + 12;
		}
		return col;
	}

	/**
	 * Returns the trimmed text between the rating span (21 characters) and the next <span, or null
	 * when either is missing.
	 */
	private String getRating(String result) {

		int start = 0;
		String rating = null;

		start = result.indexOf("<span class=\"rating\">");
		if(start < 0){
			return null;
		}

		start = start + 21 ;

		int end = result.indexOf("<span", start);

		if(end == -1){
			return null;
		}

		rating = new String(result.substring(start, end));

		if(rating != null){
			rating = rating.trim();
		}

		return rating;
	}

	/**
	 * The main page contentRating span is used first; 31 is the length of that opening tag.
	 */
	private String getClassification(String result, Movie movie) {

		// Like the other getters this returns null when nothing is found. The
		// parental guide page is the fallback.
		String classification = null;
		int start = result.indexOf("<span itemprop=\"contentRating\">");
		if(start > 0){
			int end = result.indexOf( "</span>",start);
			if(end > 0){
				start = start + 31;
				classification = new String(result.substring(start, end));
			}
		}
		else {
			
			String url = "http://akas.imdb.com/title/" + movie.getImdbKey() + "/parentalguide?ref_=tt_str_pg"; 
			LookupVO lookupVO = new LookupVO();
			lookupVO.setUrl(url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO != null){
				String result2 = lookupVO.getResult();			
				start = result2.indexOf("<h5>Certification:</h5>");
				if(start > 0){
					start = result2.indexOf("<div class=\"info-content\">", start);
					// 26 is the length of <div class="info-content">; the certification text ends
					// at the next </div>.
					start = start + 26;
					int end = result2.indexOf("</div>", start);
					classification = result2.substring(start, end).trim();
					classification = MyWordUtils.convertHtmlCharacters(classification);
					classification = MyWordUtils.removeTags(classification);
				}							
			}	

		}

		return classification;
	}
	
	/**
	 * Takes the first director's name span (16 characters past itemprop="name">), decodes it, and
	 * removes a leading "Director:" label of 9 characters.
	 */
	private String getDirector(String result) {


		String director = null;

		int start = result.indexOf("itemprop=\"director\"");
		if(start == -1){
			return null;
		}

		start = result.indexOf("itemprop=\"name\">",start);
		start = start + 16 ;
		int end = result.indexOf("</span>",start);
		director = new String(result.substring(start, end));

		
		director = MyWordUtils.convertHtmlCharacters(director);
		director = MyWordUtils.removeTags(director);
		director = director.trim();
		
		if(director.toUpperCase().startsWith("DIRECTOR:") && director.length() > 9){
			director = director.substring(9);
		}
		return director;
	}

	/**
	 * Joins the names of the writer links in the writer block with ", ". Returns null when no
	 * heading is found or the first link is more than 300 characters after it.
	 */
	private String getWriter(String result) {

		String writer = "";
		int start = result.indexOf("<h4 class=\"inline\">Writers:");
		int next; 

		if(start == -1){
			start = result.indexOf("<h4 class=\"inline\">Writer:");
		}		

		if(start == -1){
			start = result.indexOf("<h4 class=\"inline\">Writing credits2:");
		}

		if(start == -1){
			return null;
		}

		next = result.indexOf("href=\"/name/", start);

		if(next > 0){
			next = result.indexOf(">",next);
		}

		if(next == -1 || next - start > 300){
			return null;
		}

		String previousWriter = "";
		int end;
		while(true){
			next++;
			end = result.indexOf("</a>",next);
			String temp = new String(result.substring(next, end));
			// A name repeated right after itself is not appended, and the separator added before
			// it is removed. For example, A, A, B gives "A, B".
			if(!temp.equals(previousWriter)){
				writer = writer + temp;
			}
			else if(writer.endsWith(", ")){
				writer = writer.substring(0, writer.length() - 2);
			}
			previousWriter = temp;
			next = result.indexOf("href=\"/name/", end);
			// The list ends at the block's closing </div>, or when no further name link exists.
			if(next == -1 || result.indexOf("</div>", end) < next){
				break;
			}
			else{
				next = result.indexOf(">",next);			
				writer = writer + ", ";
			}
		}

		writer = MyWordUtils.convertHtmlCharacters(writer);
		writer = MyWordUtils.removeTags(writer);

		return writer;		
	}

	/**
	 * Looks for a /video link starting 700 characters before the poster div. If the poster div is
	 * closer than 700 characters to the page start, there is no trailer.
	 */
	private String getTrailerURL(String result){

		String trailerURL = null;

		int start = result.indexOf("<div class=\"poster\">");
		if(start < 0){
			return null;
		}

		start = start - 700;

		if(start < 0){
			return null;
		}

		start = result.indexOf("href=\"/video", start);
		if(start < 0){
			return null;
		}
		// 6 skips href=" so the result is a relative path such as /video/...
		start = start + 6 ;
		int end = result.indexOf("\"", start);
		trailerURL = new String(result.substring(start, end));

		return trailerURL;
	}

	private boolean isSeries(String result) {

		int start = result.indexOf("<h2>Episodes</h2>");
		if(start > 0){
			return true;
		}

		return false;
	}

	/**
	 * Fetches the poster image whose src is within 300 characters of the poster div. URL and
	 * poster are cleared first, so a miss leaves them empty.
	 */
	private void getLargeImage(String result, Movie movie) {

		movie.setNewImageURL("");
		movie.setNewPoster(null);

		byte ba[] = null; 
		int start = -1;
		int start2;
		int end;

		String url;

		start = result.indexOf("<div class=\"poster\">");
		if(start > 0){
			start2 = result.indexOf("src=\"http", start);
			if(start2 != -1 && start2 - start < 300){
				start2 = start2 + 5;
				end = result.indexOf("\"",start2);
				url = new String(result.substring(start2, end));   
				ba = HTTPConnection.getImageData(url);
				movie.setNewImageURL(url);
				movie.setNewPoster(ba);
				return;
			}	
		}
	}

	/**
	 * With imageType 4, the large poster is kept only if it is more than 1200 bytes. Otherwise it
	 * falls back to the primary image or the media strip, then to a strip thumbnail; each src must
	 * be within 400 characters of its marker.
	 */
	private void getImageData(String result, Movie movie, int imageType) {

		byte ba[] = null; 
		int start = -1;
		int start2;
		int end;

		String url;

		if(imageType == 4){
			getLargeImage(result, movie);
			if(movie.getNewPoster() != null && movie.getNewPoster().length > 1200){
				return;
			}
		}

		movie.setNewImageURL("");
		movie.setNewPoster(null);

		start = result.indexOf("id=\"img_primary\"");
		if(start > 0){
			start2 = result.indexOf("src=\"http://", start);
			if(start2 != -1 && start2 - start < 400){
				start2 = start2 + 5;
				end = result.indexOf("\"",start2);
				url = new String(result.substring(start2, end));   
				ba = HTTPConnection.getImageData(url);
				movie.setNewImageURL(url);
				movie.setNewPoster(ba);
				return;
			}			
		}
		else { 
			start = result.indexOf("class=\"mediastrip\">");
			if(start > 0){
				start2 = result.indexOf("src=\"http://", start);
				if(start2 != -1 && start2 - start < 400){
					start2 = start2 + 5;
					end = result.indexOf("\"",start2);
					url = new String(result.substring(start2, end));   
					ba = HTTPConnection.getImageData(url);
					movie.setNewImageURL(url);
					movie.setNewPoster(ba);
					return;
				}						
			}
		}

		start = result.indexOf("class=\"media_strip_thumb\"><a href=\"");
		if(start > 0){
			start2 = result.indexOf("src=\"http://", start);
			if(start2 != -1 && start2 - start < 400){
				start2 = start2 + 5;
				end = result.indexOf("\"",start2);
				url = new String(result.substring(start2, end));   
				ba = HTTPConnection.getImageData(url);
				movie.setNewImageURL(url);
				movie.setNewPoster(ba);
				return;
			}						
		}

	}
	
	/**
	 * Removes only the first <div class="..."> opening tag. For example, a<div class="x">b gives
	 * ab. The closing tags are left for the caller to handle.
	 */
	private String stripUnwantedStuff(String inParm){  	

		String input = inParm;

		if(input == null){
			return null;
		}

		int start = input.indexOf("<div class=\"");

		if(start > -1){
			int end = input.indexOf("\">", start);
			if(end > -1){
				String string1 = input.substring(0, start);
				String string2 = "";
				try{
					string2 = input.substring(end + 2);
				}catch (Exception e1){
				}
				input = string1 + string2; 

			}
		}
		return input;
	}
	
	/**
	 * Returns groups of candidates. Each group starts with a String label followed by Movie
	 * entries, so callers must skip the first element. Groups come from the Most Popular list, an
	 * exact-match page fetched from the toggle link, a second toggle on that page, and the page's
	 * own Titles table.
	 */
	private ArrayList<Collection<Serializable>> getCandidates(String input, boolean isEpisode) {

		String url;
		LookupVO lookupVO;

		ArrayList<Collection<Serializable>> results = new ArrayList<Collection<Serializable>>();

		if(input == null){
			return null;
		}

		String exactResult = "";
		int start = 0;
		int end = 0;

		String temp;

		Movie movie;

		start = input.indexOf("<h1 class=\"header\">Most Popular");
        
        if (start > -1){
        	
        	Collection<Serializable> col = new ArrayList<Serializable>();
        	
        	start = input.indexOf("<span class=\"lister-item-index unbold text-primary\">" , start);
        	
        	if(start > - 1){            
        		if(isEpisode){
        			col.add("Most Popular TV Episodes With Matching Title");
        		}
        		else{
        			col.add("Most Popular Title Matches");
        		}
        	}
        	
        	
        	while(start > -1){
        		
				start = input.indexOf("<a href=\"/title/", start);
				
				if(start == -1){
					break;
				}
				movie = new Movie();
				// 16 is the length of <a href="/title/; the next 9 characters must be a "tt" key,
				// or the entry is skipped.
				movie.setImdbKey(input.substring(start + 16 , start + 25));
				
				if(movie.getImdbKey().trim().length() == 9 && movie.getImdbKey().startsWith("tt")){
					;
				}
				else{
					start = input.indexOf("<span class=\"lister-item-index unbold text-primary\">" , start);
					continue;
				}
		
		        start = input.indexOf("<a href=\"/title/tt" , start);
		        if (start == -1){					
		            break;
				}
		        start = input.indexOf(">",start) + 1;
		        end = input.indexOf("</a>",start);
		
		        movie.setTitle(input.substring(start,end));
		
		        start = input.indexOf("<span class=\"lister-item-year text-muted unbold\">", start);
		        // The year is added to the title only when its span starts within 20 characters of
		        // the title's end.
		        if(start > -1 && start - end < 20){
		        	start = input.indexOf(">", start) + 1;
		        	end = input.indexOf("</span>", start);
		        	temp = input.substring(start,end);
		        	movie.setTitle(movie.getTitle() + "  " + temp);
		        }
		        
		        if(isEpisode){
		        	start = input.indexOf(">Episode:<", start);
		        	if(start > -1 && start - end < 69){
		        		start = input.indexOf("<a href=", start);
		        		movie.setImdbKey(input.substring(start + 16, start + 25));
		        		start = start + 44;
			        	end = input.indexOf("</a>", start);
			        	temp = input.substring(start, end);
			        	
			        	movie.setTitle("  Episode:" + movie.getTitle() + "  " + temp);
			        	
			        	start = input.indexOf("\">", start) + 2;
			        	if(start > 2){
			        		end = input.indexOf("</span>", start);
			        		temp = input.substring(start,end);
			        		movie.setTitle(movie.getTitle() + "  " + temp);
			        	}
		        	}
		        }
		
		        movie.setTitle(MyWordUtils.convertHtmlCharacters(movie.getTitle()).trim());
		        movie.setTitle(MyWordUtils.removeTags(movie.getTitle()));
		        if(movie.getTitle().startsWith(";") && movie.getTitle().length() > 1){
		        	movie.setTitle(movie.getTitle().substring(1)); 
		        }
		        
		        col.add(movie);
		
		        start = input.indexOf("<span class=\"lister-item-index unbold text-primary\">" , start);
		        
			}
        	// A group holding only its label is dropped. The Titles group below is the exception
        	// and is added even when empty.
        	if(col.size() > 1){
			results.add(col);
        	}
        }

        start = input.indexOf("class=\"findToggleExact\"");
        if(start > -1){
        	start = input.indexOf("href=\"/", start);
        	end = input.indexOf(">", start);
        	// 6 skips href=" and end - 1 drops the closing quote. &amp; is decoded so the link
        	// works as a URL.
        	temp = input.substring(start + 6,end - 1);
        	temp = temp.replaceAll("&amp;","&");
	        url = "http://akas.imdb.com" + temp;
			lookupVO = new LookupVO();
			lookupVO.setUrl(url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO != null){
				exactResult = lookupVO.getResult();
		
				Collection<Serializable> col = new ArrayList<Serializable>();
				
				col.add("Exact Title Matches");
				start = exactResult.indexOf("</a>Titles</h3>");
				end = exactResult.indexOf("</table>",start);
		
				getNextCandidates(start,end,exactResult, col);
				if(col.size() > 1){
					results.add(col);
				}
			}         
        }
        
        
        // Runs only when the exact-match page was fetched, because exactResult is otherwise empty
        // and no toggle is found.
        start = exactResult.indexOf("class=\"findToggleExact\"");
        if(start > -1){
        	start = exactResult.indexOf("href=\"/", start);
        	end = exactResult.indexOf(">", start);
        	temp = exactResult.substring(start + 6,end - 1);
        	temp = temp.replaceAll("&amp;","&");
	        url = "http://akas.imdb.com" + temp;
			lookupVO = new LookupVO();
			lookupVO.setUrl(url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if(lookupVO != null){
				exactResult = lookupVO.getResult();
		
				Collection<Serializable> col = new ArrayList<Serializable>();
				
				col.add("Popular Title Matches");
				start = exactResult.indexOf("</a>Titles</h3>");
				end = exactResult.indexOf("</table>",start);
		
				getNextCandidates(start,end,exactResult, col);
				if(col.size() > 1){
					results.add(col);
				}
			}         
        }
        start = input.indexOf("</a>Titles</h3>");
		if(start > -1){
			Collection<Serializable> col = new ArrayList<Serializable>();
			
			col.add("Titles");
			
			end = input.indexOf("</table>",start);
			getNextCandidates(start,end,input, col);
			results.add(col);
		}
		return results;
	}
	
	
	/**
	 * Adds a Movie for each result_text cell between startTitle and startNextSection. Title text
	 * ends at the earliest of </td>, an aka paragraph, or an image tag.
	 */
	private void getNextCandidates(int startTitle, int startNextSection, String input, Collection<Serializable> col) {
		
		int endTitle; 

		Movie movie;
		
		while(startTitle < startNextSection){

			startTitle = input.indexOf("class=\"result_text\"",startTitle);

			if (startTitle == - 1){					
				break;
			}
			
			
			startTitle = input.indexOf("href=\"/title",startTitle);
			if (startTitle == - 1){					
				break;
			}
			
			movie = new Movie();
			// 7 + 6 skips href="/title/ (13 characters), leaving the 9-character key.
			movie.setImdbKey(input.substring(startTitle + 7 + 6, startTitle + 7 + 6  + 9));
			
			if(movie.getImdbKey().trim().length() == 9 && movie.getImdbKey().startsWith("tt")){
				;
			}
			else{
				continue;
			}

			startTitle = input.indexOf(">",startTitle);
			if(startTitle == -1){
				break;
			}
			
			startTitle++;
		
			endTitle = input.indexOf("</td>", startTitle);

			int endTitle2 = input.indexOf("<p class=\"find-aka\">", startTitle);
			int endTitle3 = input.indexOf("<img", startTitle);
			
			if(endTitle2 != -1 && endTitle2 < endTitle){
				endTitle = endTitle2;
			}
			if(endTitle3 != -1 && endTitle3 < endTitle){
				endTitle = endTitle3;
			}
			
			movie.setTitle(input.substring(startTitle, endTitle));

			movie.setTitle(MyWordUtils.convertHtmlCharacters(movie.getTitle()).trim());
			movie.setTitle(MyWordUtils.removeTags(movie.getTitle()));
			if(movie.getTitle().startsWith(";") && movie.getTitle().length() > 1){
				movie.setTitle(movie.getTitle().substring(1)); 
			}

			// Continuing from the title's end keeps the next search from finding the same cell
			// again.
			startTitle = endTitle;
			col.add(movie);
		}
	}

}
