/*
 * Holds one catalogue entry (a movie, a series, an episode, or the parent or a child part of a
 * split movie) with its display labels, and also works as a Comparator that sorts such entries by
 * a chosen column. Many setters cut strings to a fixed maximum length, and most string getters
 * turn null into an empty string, so the sort code can compare text without null checks. Poster
 * bytes come from a poster set in memory if there is one, and otherwise from MovieFacade by id.
 * Static labels are read from Activator messages when the class loads and again each time setText
 * runs. Sort settings are fixed by the four-argument constructor.
 */
package moviemanager.vo;

import java.io.Serializable;
import java.sql.Date;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Each instance is either a data record or a comparator; only an instance built with the sort
 * constructor carries a real word list and sort column for compare.
 */
public class Movie implements Comparator<Object>, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Values that compare checks against with String.compareTo; any zero result counts as a tie.
	 */
	public static final int EQUAL = 0;
	public static final int LESS_THAN = -1;
	public static final int GREATER_THAN = 1;
	/**
	 * The three format names are plain strings, separate from the property keys below.
	 */
	public static final String IFO = "DVD"; //$NON-NLS-1$
	public static final String BLU_RAY = "Blu-ray"; //$NON-NLS-1$
	public static final String ISO = "iso"; //$NON-NLS-1$
	
	/**
	 * Property keys, one per field, spelled the same as the field names they match.
	 */
	public static final String ID = "id"; //$NON-NLS-1$
	public static final String TYPE = "type"; //$NON-NLS-1$
	public static final String SERIES_ID = "seriesId"; //$NON-NLS-1$
	public static final String PARENT_ID = "parentId"; //$NON-NLS-1$
	public static final String CHILD_SEQUENCE = "childSequence"; //$NON-NLS-1$
	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String EPISODE = "episode"; //$NON-NLS-1$
	public static final String EPISODE_NUMBER = "episodeNumber"; //$NON-NLS-1$
	public static final String GENRE = "genre"; //$NON-NLS-1$
	public static final String YEARMADE = "yearMade"; //$NON-NLS-1$
	public static final String SEASON = "season"; //$NON-NLS-1$
	public static final String DISK_NUMBER = "diskNumber"; //$NON-NLS-1$
	public static final String DURATION = "duration"; //$NON-NLS-1$
	public static final String LOCATION = "location"; //$NON-NLS-1$
	public static final String RATING = "rating"; //$NON-NLS-1$
	public static final String IMDB = "imdbURL"; //$NON-NLS-1$
	public static final String FILE_TYPE = "fileType"; //$NON-NLS-1$
	public static final String CLASSIFICATION = "classification"; //$NON-NLS-1$
	public static final String PERSONAL_RATING = "personalRating"; //$NON-NLS-1$
	public static final String ON_DVD = "onDvd"; //$NON-NLS-1$
	public static final String PREVIOUSLY_VIEWED = "previouslyViewed"; //$NON-NLS-1$
	public static final String COMMENT = "comment"; //$NON-NLS-1$
	public static final String PLOT = "plot"; //$NON-NLS-1$
	public static final String MOVIECAST = "movieCast"; //$NON-NLS-1$
	public static final String NEW_POSTER = "newPoster"; //$NON-NLS-1$
	public static final String ADDED_ON = "addedOn"; //$NON-NLS-1$
	public static final String IMDB_KEY = "imdbKey"; //$NON-NLS-1$
	public static final String WRITER = "writer"; //$NON-NLS-1$
	public static final String DIRECTOR = "director"; //$NON-NLS-1$
	public static final String ON_LOAN_TO = "onLoanTo"; //$NON-NLS-1$
	public static final String USER_DEFINED_1 = "userDefined1"; //$NON-NLS-1$
	public static final String IMAGE_URL = "imageURL"; //$NON-NLS-1$
	public static final String TRAILER_URL = "TrailerURL"; //$NON-NLS-1$
	public static final String SKIP_LOOKUP = "SkipLookup"; //$NON-NLS-1$
	
	/**
	 * These are not final: setText reassigns all of them, so read them when needed instead of
	 * caching the value.
	 */
	public static String TITLE_LABEL = Activator.getMessage("msg_Title");
	public static String TYPE_LABEL = Activator.getMessage("msg_Type");
	public static String SERIES_ID_LABEL = Activator.getMessage("msg_SeriesId");
	public static String CHILD_SEQUENCE_LABEL = Activator.getMessage("msg_SplitMovieSequence");
	public static String EPISODE_LABEL = Activator.getMessage("msg_Episode");
	public static String EPISODE_NUMBER_LABEL = Activator.getMessage("msg_Episode") + " #";
	public static String GENRE_LABEL = Activator.getMessage("msg_Genre");
	public static String YEAR_LABEL = Activator.getMessage("msg_Year");
	public static String SEASON_LABEL = Activator.getMessage("msg_Season");
	public static String DISK_NUMBER_LABEL = Activator.getMessage("msg_Disk") + " #";
	public static String DURATION_LABEL = Activator.getMessage("msg_Duration");
	public static String LOCATION_LABEL = Activator.getMessage("msg_Location");
	public static String RATING_LABEL = Activator.getMessage("msg_Rating");
	public static String FILE_TYPE_LABEL = Activator.getMessage("msg_FileType");
	public static String CLASSIFICATION_LABEL = Activator.getMessage("msg_Classification");
	public static String PERSONAL_RATING_LABEL = Activator.getMessage("msg_PersonalRating");
	public static String ON_DVD_LABEL = Activator.getMessage("msg_MovieonDvd");
	public static String PREVIOUSLY_VIEWED_LABEL = Activator.getMessage("msg_PreviouslyViewed");
	public static String CAST_LABEL = Activator.getMessage("msg_Cast");
	public static String PLOT_LABEL = Activator.getMessage("msg_Plot");
	public static String ADDED_ON_LABEL = Activator.getMessage("msg_AddedOn");
	public static String IMDB_KEY_LABEL = Activator.getMessage("msg_IMDbKey");
	public static String WRITER_LABEL = Activator.getMessage("msg_Writer");
	public static String DIRECTOR_LABEL = Activator.getMessage("msg_Director");
	public static String ON_LOAN_TO_LABEL = Activator.getMessage("msg_OnLoanTo");
	public static String IMAGE_URL_LABEL = Activator.getMessage("msg_ImageURL");
	public static String TRAILER_URL_LABEL = Activator.getMessage("msg_TrailerURL");
	public static String ID_LABEL = Activator.getMessage("msg_ID");
	
	/**
	 * Built once at class load, in the order shown; getUserDefined1Label reads the preference
	 * store here, so Activator.getDefault() must already return the plug-in when Movie is first
	 * loaded.
	 */
	public static String[] SEARCH_LABELS = {
			TITLE_LABEL, EPISODE_LABEL, GENRE_LABEL, DIRECTOR_LABEL,
			WRITER_LABEL, YEAR_LABEL,
			DURATION_LABEL, RATING_LABEL, CLASSIFICATION_LABEL,
			PERSONAL_RATING_LABEL, LOCATION_LABEL, ON_LOAN_TO_LABEL,
			getUserDefined1Label(), FILE_TYPE_LABEL };
	
	public static String MOVIE_TYPE_MOVIE_TEXT = Activator.getMessage("msg_Movie");
	public static String MOVIE_TYPE_SERIES_TEXT = Activator.getMessage("msg_Series");
	public static String MOVIE_TYPE_EPISODE_TEXT = Activator.getMessage("msg_Episode");
	public static String MOVIE_TYPE_PARENT_TEXT = Activator.getMessage("msg_SplitFileParent");
	public static String MOVIE_TYPE_CHILD_TEXT = Activator.getMessage("msg_SplitFileChild");
	
	/**
	 * Type codes kept in type; getTypeText maps each one to a word, and setSeriesId forces
	 * MOVIE_TYPE_EPISODE.
	 */
	public static final int MOVIE_TYPE_MOVIE = 0;
	public static final int MOVIE_TYPE_SERIES = 1;
	public static final int MOVIE_TYPE_EPISODE = 2;
	public static final int MOVIE_TYPE_SPLIT_MOVIE_PARENT = 3;
	public static final int MOVIE_TYPE_SPLIT_MOVIE_CHILD = 4;

	private int id;
	private int type;
	/**
	 * Zero means no series; any other value makes the entry an episode, as setSeriesId shows.
	 */
	private int seriesId = 0;
	private int parentId = 0;
	private int childSequence = 0;
	private String title;
	private String episode;
	private int episodeNumber;
	private String yearmade;
	private int season;
	private int diskNumber = 0;
	private String duration;
	private Collection<?> locations;
	private boolean onDvd;
	private boolean previouslyViewed;
	private String rating;
	private String imdbURL;
	private String imdbKey;
	private String location;
	private String moviecast;
	private String plot;
	private String classification;
	private String personalRating;
	private String fileType;
	private String writer;
	private String director;
	private Date addedOn;
	private String onLoanTo;
	private String userDefined1;
	private String trailerURL;

	private boolean skipLookup = false;

	private Collection<?> genreCol;
	private Collection<?> castCol;
	private byte[] newPoster;
	private String newImageURL;
	
	/**
	 * A fresh Collator for the default locale on each instance; compare sets its strength on every
	 * call.
	 */
	private Collator collator = Collator.getInstance();
	/**
	 * Column code read by compare; the codes are listed inside that method. The default of 0 sorts
	 * by title.
	 */
	private int sortOrder = 0;
	private boolean sortDescendinig;
	private boolean removeWords = false;
	/**
	 * Words handed to MyWordUtils.formatSortTitle when removeWords is true. The no-argument
	 * constructor leaves this null.
	 */
	private String wordList[];
	private int x, y, arrayIndex;

	public int getArrayIndex() {
		return arrayIndex;
	}

	public void setArrayIndex(int arrayIndex) {
		this.arrayIndex = arrayIndex;
	}

	public Movie() {
	}

	/**
	 * Builds a comparator instance. The word list is split on single spaces, so "The A" gives
	 * {"The", "A"} and two spaces in a row give an empty entry. A null word list throws
	 * NullPointerException at the split.
	 */
	public Movie(int sortOrder, boolean sortDescending, boolean removeWords,
			String wordList) {
		sortDescendinig = sortDescending;
		this.sortOrder = sortOrder;
		this.removeWords = removeWords;
		this.wordList = wordList.split(" "); //$NON-NLS-1$
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns fixed English words, not the translated MOVIE_TYPE_*_TEXT labels. A type code
	 * outside 0 to 4 falls through and gives "Movie".
	 */
	public String getTypeText() {
		String typeTxt = "Movie";
		if (type == MOVIE_TYPE_EPISODE) {
			typeTxt = "Episode";
		} else if (type == MOVIE_TYPE_MOVIE) {
			typeTxt = "Movie";
		} else if (type == MOVIE_TYPE_SERIES) {
			typeTxt = "Series";
		} else if (type == MOVIE_TYPE_SPLIT_MOVIE_CHILD) {
			typeTxt = "Child";
		} else if (type == MOVIE_TYPE_SPLIT_MOVIE_PARENT) {
			typeTxt = "Parent";
		}
		return typeTxt;
	}

	// Reloads the translated labels
	public static void setText() {
		TITLE_LABEL = Activator.getMessage("msg_Title");
		TYPE_LABEL = Activator.getMessage("msg_Type");
		SERIES_ID_LABEL = Activator.getMessage("msg_SeriesId");
		CHILD_SEQUENCE_LABEL = Activator.getMessage("msg_SplitMovieSequence");
		EPISODE_LABEL = Activator.getMessage("msg_Episode");
		EPISODE_NUMBER_LABEL = Activator.getMessage("msg_Episode") + " #";
		GENRE_LABEL = Activator.getMessage("msg_Genre");
		YEAR_LABEL = Activator.getMessage("msg_Year");
		SEASON_LABEL = Activator.getMessage("msg_Season");
		DISK_NUMBER_LABEL = Activator.getMessage("msg_Disk") + " #";
		DURATION_LABEL = Activator.getMessage("msg_Duration");
		LOCATION_LABEL = Activator.getMessage("msg_Location");
		RATING_LABEL = Activator.getMessage("msg_Rating");
		FILE_TYPE_LABEL = Activator.getMessage("msg_FileType");
		CLASSIFICATION_LABEL = Activator.getMessage("msg_Classification");
		PERSONAL_RATING_LABEL = Activator.getMessage("msg_PersonalRating");
		ON_DVD_LABEL = Activator.getMessage("msg_MovieonDvd");
		PREVIOUSLY_VIEWED_LABEL = Activator.getMessage("msg_PreviouslyViewed");
		CAST_LABEL = Activator.getMessage("msg_Cast");
		PLOT_LABEL = Activator.getMessage("msg_Plot");
		ADDED_ON_LABEL = Activator.getMessage("msg_AddedOn");
		IMDB_KEY_LABEL = Activator.getMessage("msg_IMDbKey");
		WRITER_LABEL = Activator.getMessage("msg_Writer");
		DIRECTOR_LABEL = Activator.getMessage("msg_Director");
		ON_LOAN_TO_LABEL = Activator.getMessage("msg_OnLoanTo");
		IMAGE_URL_LABEL = Activator.getMessage("msg_ImageURL");
		TRAILER_URL_LABEL = Activator.getMessage("msg_TrailerURL");
		ID_LABEL = Activator.getMessage("msg_ID");
		
		// A new array replaces SEARCH_LABELS instead of being written in place, so code that still
		// holds the old array keeps the old labels.
		String temp[] = {
				TITLE_LABEL, EPISODE_LABEL, GENRE_LABEL, DIRECTOR_LABEL,
				WRITER_LABEL, YEAR_LABEL, DURATION_LABEL, RATING_LABEL,
				CLASSIFICATION_LABEL, PERSONAL_RATING_LABEL,
				LOCATION_LABEL, ON_LOAN_TO_LABEL, getUserDefined1Label(),
				FILE_TYPE_LABEL };
		SEARCH_LABELS = temp;
		
		MOVIE_TYPE_MOVIE_TEXT = Activator.getMessage("msg_Movie");
		MOVIE_TYPE_SERIES_TEXT = Activator.getMessage("msg_Series");
		MOVIE_TYPE_EPISODE_TEXT = Activator.getMessage("msg_Episode");
		MOVIE_TYPE_PARENT_TEXT = Activator.getMessage("msg_SplitFileParent");
		MOVIE_TYPE_CHILD_TEXT = Activator.getMessage("msg_SplitFileChild");
		
		ALL_ACTORS = "<" + Activator.getMessage("msg_AllActors") + ">";
		SELECT_GENRE_DEFAULT = "<" + Activator.getMessage("msg_AllGenre") + ">";
		ALL_MOVIES = "<" + Activator.getMessage("msg_AllMovies") + ">";
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		// A non-zero id switches the type to episode before the id is stored. Passing zero leaves
		// the type as it was, so clearing a series id does not turn an episode back into a movie.
		if (seriesId != 0) {
			setType(MOVIE_TYPE_EPISODE);
		}
		this.seriesId = seriesId;
	}

	public String getImdbKey() {
		// Null is stored as given but read back as "", so callers never see null from this getter.
		return imdbKey != null ? imdbKey : ""; //$NON-NLS-1$
	}

	public void setImdbKey(String imdbKey) {
		if (imdbKey != null) {
			// Keys longer than 10 characters keep only their first 10. The other truncating
			// setters below follow the same pattern with their own limits.
			if (imdbKey.length() > 10) {
				imdbKey = imdbKey.substring(0, 10);
			}
		}
		this.imdbKey = imdbKey;
	}

	public String getImdbURL() {
		return imdbURL != null ? imdbURL : ""; //$NON-NLS-1$
	}

	public void setImdbURL(String imdbURL) {
		if (imdbURL != null) {
			if (imdbURL.length() > 200) {
				imdbURL = imdbURL.substring(0, 200);
			}
		}
		this.imdbURL = imdbURL;
	}

	/**
	 * No setter for this collection appears in this class, so it stays null unless set elsewhere.
	 */
	public Collection<?> getLocations() {
		return locations;
	}

	public int getDiskNumber() {
		return diskNumber;
	}

	public void setDiskNumber(int diskNumber) {
		this.diskNumber = diskNumber;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public boolean isOnDvd() {
		return onDvd;
	}

	public void setOnDvd(boolean onDvd) {
		this.onDvd = onDvd;
	}

	public String getRating() {
		return rating != null ? rating : ""; //$NON-NLS-1$
	}

	public void setRating(String rating) {
		if (rating != null) {
			if (rating.length() > 20) {
				rating = rating.substring(0, 20);
			}
		}
		this.rating = rating;
	}

	public String getTitle() {
		return title != null ? title : ""; //$NON-NLS-1$
	}

	public String getListTitle() {
		// List and sort titles are built by MyWordUtils from this whole object, so they can depend
		// on fields other than title.
		return MyWordUtils.formatListTitle(this);
	}

	public String getSortTitle(boolean removeWords, String[] wordList) {
		return MyWordUtils.formatSortTitle(this, removeWords, wordList);
	}

	/**
	 * Splits the list title into two lines at word boundaries. Words go onto the first line while
	 * first plus a space plus the word stays below maxLength; after the first word that fails,
	 * every later word goes to the second line. The second line is then cut to maxLength + 1
	 * characters. For example, with a list title of "The Lord of the Rings" and maxLength 10,
	 * "Lord" fits (3+4+1 = 8), "of" does not (8+2+1 = 11), so the second line is "of the Rings"
	 * (12 characters), which is cut to "of the Ring".
	 */
	public String[] getSplitListTitle(int maxLength) {
		String temp = MyWordUtils.formatListTitle(this);
		String[] array = new String[2];
		String[] tempArray = temp.split(" "); //$NON-NLS-1$
		// The first word is always placed on the first line, even when it is longer than maxLength
		// on its own.
		String first = tempArray[0];
		String second = ""; //$NON-NLS-1$

		boolean done = false;
		for (int i = 1; i < tempArray.length; i++) {
			if ((!done)
					&& ((first.length() + tempArray[i].length() + 1) < maxLength)) {
				first += " "; //$NON-NLS-1$
				first += tempArray[i];
			} else {
				done = true;
				if (second.length() > 0) {
					second += " "; //$NON-NLS-1$
				}
				second += tempArray[i];
			}
		}
		array[0] = first;
		if (second.length() > maxLength + 1) {
			second = second.substring(0, maxLength + 1);
		}
		array[1] = second;

		return array;
	}

	public void setTitle(String title) {
		if (title != null) {
			if (title.length() > 200) {
				title = title.substring(0, 200);
			}
		}
		this.title = title;
	}

	public String getLocation() {
		return location != null ? location : ""; //$NON-NLS-1$
	}

	public void setLocation(String location) {
		if (location != null) {
			if (location.length() > 300) {
				location = location.substring(0, 300);
			}
		}
		this.location = location;
	}

	public String toString() {
		// Reads the raw fields, so unset values print as "null" here, unlike the getters.
		return id + " " + title + " " + location + " " + imdbKey; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getFileType() {
		return fileType != null ? fileType : ""; //$NON-NLS-1$
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte[] getNewPoster() {
		return this.newPoster;
	}

	/**
	 * Returns a poster set in memory if there is one. Otherwise it loads the view image from the
	 * database, but only for a saved entry: id 0 returns null without a query. A SQLException is
	 * logged and gives null, so callers must handle null.
	 */
	public byte[] getViewPoster() {
		if (this.newPoster == null) {
			if (this.id == 0) {
				return null;
			}
			try {
				return MovieFacade.getMovieImageViewData(this.id);
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage() != null ? e.getMessage() : "", e);
			}
			return null;
		} else {
			return this.newPoster;
		}
	}
	
	/**
	 * Same fallback as getViewPoster but with the HTML image data. The query runs for any id,
	 * including 0.
	 */
	public byte[] getHttpPoster() {
		if (this.newPoster == null) {
			try {
				return MovieFacade.getMovieImageHtmlData(this.id);
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage() != null ? e.getMessage() : "", e);
			}
			return null;
		} else {
			return this.newPoster;
		}
	}
	
	public void setNewPoster(byte[] newPoster) {
		// Null, or more than 1,000,000 bytes, clears the in-memory poster. The poster getters then
		// fall back to the database image.
		if (newPoster == null || newPoster.length > 1000000) {
			this.newPoster = null;
		} else {
			this.newPoster = newPoster;
		}
	}

	public String getDuration() {
		// The stored value keeps its spaces; only the returned value is trimmed.
		return duration != null ? duration.trim() : ""; //$NON-NLS-1$
	}

	public void setDuration(String duration) {
		if (duration != null) {
			if (duration.length() > 80) {
				duration = duration.substring(0, 80);
			}
		}
		this.duration = duration;
	}

	public String getEpisode() {
		return episode != null ? episode : ""; //$NON-NLS-1$
	}

	public void setEpisode(String episode) {
		if (episode != null) {
			if (episode.length() > 100) {
				episode = episode.substring(0, 100);
			}
		}
		this.episode = episode;
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(int episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public String getYearmade() {
		return yearmade != null ? yearmade : ""; //$NON-NLS-1$
	}

	public void setYearmade(String yearmade) {
		if (yearmade != null) {
			// Keeps the first four characters, so "1999-2001" becomes "1999".
			if (yearmade.length() > 4) {
				yearmade = yearmade.substring(0, 4);
			}
		}
		this.yearmade = yearmade;
	}

	public String getMoviecast() {
		return moviecast != null ? moviecast : ""; //$NON-NLS-1$
	}

	public void setMoviecast(String moviecast) {
		this.moviecast = moviecast;
	}

	public String getPlot() {
		return plot != null ? plot : ""; //$NON-NLS-1$
	}

	public void setPlot(String plot) {
		if (plot != null) {
			// Text longer than 3000 characters is cut to 2990, not 3000. A 3000-character plot is
			// kept whole, while a 3001-character plot becomes 2990 characters.
			if (plot.length() > 3000) {
				plot = plot.substring(0, 2990);
			}
		}
		this.plot = plot;
	}

	public Collection<?> getGenreCol() {
		// A null collection gives a new empty list each call. That list is not stored, so adding
		// to it does not change this movie.
		return this.genreCol != null ? this.genreCol : new ArrayList<>();
	}

	public void setGenreCol(Collection<?> genreCol) {
		this.genreCol = genreCol;
	}

	/**
	 * Joins the genre names with ", " after stripping commas out of each name, so any comma in the
	 * result is a separator. Genres "Action" and "Comedy" give "Action, Comedy", and an empty
	 * collection gives "". Each element must be a Genre or the cast fails.
	 */
	public String getGenre() {
		String temp = ""; //$NON-NLS-1$
		Iterator<?> it = getGenreCol().iterator();
		boolean first = true;
		while (it.hasNext()) {
			if (!first) {
				temp += ", "; //$NON-NLS-1$
			}

			Genre genre = (Genre) it.next();
			temp += genre.getName().replaceAll("[,]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			first = false;
		}

		return temp;
	}

	/**
	 * Matches names ignoring case, so "drama" finds "Drama". Null or empty input returns false
	 * without looking at the collection.
	 */
	public boolean hasGenre(String genreName) {
		if (genreName == null || genreName.equals("")) { //$NON-NLS-1$
			return false;
		}
		Genre genre;
		Iterator<?> it = getGenreCol().iterator();
		while (it.hasNext()) {
			genre = (Genre) it.next();
			if (genreName.equalsIgnoreCase(genre.getName())) {
				return true;
			}
		}
		return false;
	}

	public Date getAddedOn() {
		return addedOn;
	}

	public void setAddedOn(Date addedOn) {
		this.addedOn = addedOn;
	}

	public Collection<?> getCastCol() {
		return castCol;
	}

	public void setCastCol(Collection<?> castCol) {
		this.castCol = castCol;
	}

	public String getClassification() {
		return classification != null ? classification : ""; //$NON-NLS-1$
	}

	public void setClassification(String classification) {
		if (classification != null) {
			if (classification.length() > 500) {
				classification = classification.substring(0, 500);
			}
		}
		this.classification = classification;
	}

	public String getPersonalRating() {
		return personalRating != null ? personalRating : ""; //$NON-NLS-1$
	}

	public void setPersonalRating(String personalRating) {
		if (personalRating != null) {
			if (personalRating.length() > 40) {
				personalRating = personalRating.substring(0, 40);
			}
		}
		this.personalRating = personalRating;
	}

	public String getWriter() {
		return writer != null ? writer : ""; //$NON-NLS-1$
	}

	public void setWriter(String writer) {
		if (writer != null) {
			if (writer.length() > 200) {
				writer = writer.substring(0, 200);
			}
		}
		this.writer = writer;
	}

	public String getDirector() {
		return director != null ? director : ""; //$NON-NLS-1$
	}

	public void setDirector(String director) {
		if (director != null) {
			if (director.length() > 80) {
				director = director.substring(0, 80);
			}
		}
		this.director = director;
	}

	public String getOnLoanTo() {
		return onLoanTo == null ? "" : onLoanTo; //$NON-NLS-1$
	}

	public void setOnLoanTo(String onLoanTo) {
		if (onLoanTo != null) {
			if (onLoanTo.length() > 80) {
				onLoanTo = onLoanTo.substring(0, 80);
			}
		}
		this.onLoanTo = onLoanTo;
	}

	public String getUserDefined1() {
		return userDefined1 == null ? "" : userDefined1; //$NON-NLS-1$
	}

	public void setUserDefined1(String userDefined1) {
		if (userDefined1 != null) {
			if (userDefined1.length() > 500) {
				userDefined1 = userDefined1.substring(0, 500);
			}
		}
		this.userDefined1 = userDefined1;
	}

	public static String getUserDefined1Label() {
		// Reads the label text for the user-defined field from the plug-in preferences each time
		// it is called.
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		return ips.getString("userDefined1Label"); //$NON-NLS-1$
	}

	public boolean isPreviouslyViewed() {
		return previouslyViewed;
	}

	public void setPreviouslyViewed(boolean previouslyViewed) {
		this.previouslyViewed = previouslyViewed;
	}

	public String getNewImageURL() {
		return newImageURL == null ? "" : newImageURL; //$NON-NLS-1$
	}

	public void setNewImageURL(String newImageURL) {
		this.newImageURL = newImageURL;
	}

	public String getTrailerURL() {
		// Unlike most getters here, this one can return null.
		return trailerURL;
	}

	public void setTrailerURL(String trailerURL) {
		if (trailerURL != null) {
			if (trailerURL.length() > 200) {
				trailerURL = trailerURL.substring(0, 200);
			}
		}
		this.trailerURL = trailerURL;
	}

	/**
	 * Declared after the methods but still set at class load; setText rebuilds all three with the
	 * current messages.
	 */
	public static String ALL_ACTORS = "<" + Activator.getMessage("msg_AllActors") + ">";
	public static String SELECT_GENRE_DEFAULT = "<" + Activator.getMessage("msg_AllGenre") + ">";
	public static String ALL_MOVIES = "<" + Activator.getMessage("msg_AllMovies") + ">";
	
	/**
	 * Read once when the class loads. compare uses it to look up the numeric flag on every call,
	 * so a changed preference applies to the next sort without rebuilding the comparator.
	 */
	private static final IPreferenceStore ips = Activator.getDefault()
			.getPreferenceStore();

	public boolean isSkipLookup() {
		return skipLookup;
	}

	public void setSkipLookup(boolean skipLookup) {
		this.skipLookup = skipLookup;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getChildSequence() {
		return childSequence;
	}

	public void setChildSequence(int childSequence) {
		this.childSequence = childSequence;
	}

	/**
	 * Builds the copy through the setters, so limits and side effects run again. Genre and cast
	 * collections are shared with the original, not duplicated. The new poster and new image URL
	 * are cleared. Fields not passed here, such as trailerURL, skipLookup, x and y, keep their
	 * defaults, and the copy has the no-argument sort settings.
	 */
	public Object clone() {

		Movie newMovie = new Movie();
		newMovie.setAddedOn(addedOn);
		newMovie.setCastCol(castCol);
		newMovie.setClassification(classification);
		newMovie.setPlot(plot);
		newMovie.setDirector(director);
		newMovie.setDiskNumber(diskNumber);
		newMovie.setDuration(duration);
		newMovie.setEpisode(episode);
		newMovie.setEpisodeNumber(episodeNumber);
		newMovie.setFileType(fileType);
		newMovie.setGenreCol(genreCol);
		newMovie.setId(id);
		newMovie.setParentId(parentId);
		newMovie.setChildSequence(childSequence);
		newMovie.setImdbKey(imdbKey);
		newMovie.setLocation(location);
		newMovie.setMoviecast(moviecast);
		newMovie.setNewImageURL(null);
		newMovie.setNewPoster(null);
		newMovie.setOnDvd(onDvd);
		newMovie.setPersonalRating(personalRating);
		newMovie.setPreviouslyViewed(previouslyViewed);
		newMovie.setRating(rating);
		newMovie.setSeason(season);
		// setSeriesId may force the episode type, so setType must come after it to restore the
		// original type exactly.
		newMovie.setSeriesId(seriesId);
		newMovie.setTitle(title);
		newMovie.setType(type);
		newMovie.setWriter(writer);
		newMovie.setYearmade(yearmade);
		newMovie.setOnLoanTo(onLoanTo);
		newMovie.setUserDefined1(userDefined1);
		newMovie.setArrayIndex(arrayIndex);

		return newMovie;
	}

	/**
	 * Equality is by id alone: two entries with the same id are equal whatever their other fields
	 * hold, and this includes two unsaved entries that both have id 0. hashCode returns the id,
	 * which keeps it consistent with this rule.
	 */
	public boolean equals(Object obj) {

		if (obj instanceof Movie) {
			Movie objMovie = (Movie) obj;
			if (objMovie.getId() == this.getId()) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() { return id; }

	public void setX(int x) {
		this.x = x;

	}

	public int getX() {

		return this.x;
	}

	public void setY(int y) {
		this.y = y;

	}

	public int getY() {

		return this.y;
	}

	/**
	 * Both arguments must be Movie objects. Titles come from formatSortTitle using this instance's
	 * removeWords and wordList, then are upper-cased. Most columns use String.compareTo, which
	 * orders by character code, and fall back to the upper-cased titles on a tie. Only column 0
	 * uses the collator, whose SECONDARY strength ignores case but not accents.
	 */
	public int compare(Object o1, Object o2) {
		collator.setStrength(Collator.SECONDARY);
		// Read on every call, so the same comparator sorts numerically or as text depending on the
		// current preference.
		boolean isUserDefinedNumeric = ips
				.getBoolean("userDefined1IsNumeric"); //$NON-NLS-1$
		Movie movie1 = (Movie) o1;
		Movie movie2 = (Movie) o2;
		String title1 = MyWordUtils.formatSortTitle(movie1, removeWords,
				wordList).toUpperCase();
		String title2 = MyWordUtils.formatSortTitle(movie2, removeWords,
				wordList).toUpperCase();
		String string1 = ""; //$NON-NLS-1$
		String string2 = ""; //$NON-NLS-1$

		String genre1;
		String genre2;
		String year1;
		String year2;
		String addedOn1;
		String addedOn2;
		String rating1;
		String rating2;
		String previouslyViewed1;
		String previouslyViewed2;
		String director1;
		String director2;
		String personalRating1;
		String personalRating2;
		String userDefined1;
		String userDefined2;
		String onLoanTo1;
		String onLoanTo2;

		// sortOrder selects the column: 0 title, 1 episode, 2 genre, 3 year,
		// 4 added on, 7 previously viewed, 8 rating, 9 personal rating,
		// 11 director, 12 user defined, 13 on loan to, 14 classification,
		// 16 location, 17 id
		if (sortDescendinig) {
			switch (sortOrder) {
			case 0:
				// Descending is done by swapping the arguments, not by negating the result.
				return collator.compare(title2, title1);

			case 1:
				string1 = movie1.getEpisode();
				string2 = movie2.getEpisode();
				if (string2.compareTo(string1) == Movie.EQUAL) {
					// In descending order a tie is still broken by title in ascending order,
					// because title1 comes first here.
					return title1.compareTo(title2);
				}
				return string2.compareTo(string1);

			case 2:
				genre1 = ""; //$NON-NLS-1$
				genre1 = movie1.getGenre();
				genre2 = ""; //$NON-NLS-1$
				genre2 = movie2.getGenre();

				if (genre2.compareTo(genre1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return genre2.compareTo(genre1);

			case 3:
				year1 = ""; //$NON-NLS-1$
				year1 = movie1.getYearmade();
				year2 = ""; //$NON-NLS-1$
				year2 = movie2.getYearmade();

				if (year2.compareTo(year1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return year2.compareTo(year1);

			case 4:
				addedOn1 = ""; //$NON-NLS-1$
				// Compares the text that GuiUtils.formatDate produces, so the order follows that
				// text, not the date value.
				addedOn1 = GuiUtils.formatDate(movie1.getAddedOn());
				addedOn2 = ""; //$NON-NLS-1$
				addedOn2 = GuiUtils.formatDate(movie2.getAddedOn());

				if (addedOn2.compareTo(addedOn1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return addedOn2.compareTo(addedOn1);

			case 8:
				rating1 = ""; //$NON-NLS-1$
				rating1 = movie1.getRating();
				rating2 = ""; //$NON-NLS-1$
				rating2 = movie2.getRating();

				if (rating2.compareTo(rating1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return rating2.compareTo(rating1);

			case 9:
				personalRating1 = ""; //$NON-NLS-1$
				personalRating1 = movie1.getPersonalRating();
				personalRating2 = ""; //$NON-NLS-1$
				personalRating2 = movie2.getPersonalRating();

				if (personalRating2.compareTo(personalRating1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return personalRating2.compareTo(personalRating1);

			case 7:
				previouslyViewed1 = ""; //$NON-NLS-1$
				// "No" sorts before "Yes", so in ascending order unviewed entries come first.
				previouslyViewed1 = movie1.isPreviouslyViewed() ? "Yes" : "No"; //$NON-NLS-1$ //$NON-NLS-2$
				previouslyViewed2 = ""; //$NON-NLS-1$
				previouslyViewed2 = movie2.isPreviouslyViewed() ? "Yes" : "No"; //$NON-NLS-1$ //$NON-NLS-2$
				if (previouslyViewed2.compareTo(previouslyViewed1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return previouslyViewed2.compareTo(previouslyViewed1);

			case 11:
				director1 = ""; //$NON-NLS-1$
				director1 = movie1.getDirector();
				director2 = ""; //$NON-NLS-1$
				director2 = movie2.getDirector();

				if (director2.compareTo(director1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return director2.compareTo(director1);

			case 12:
				userDefined1 = ""; //$NON-NLS-1$
				userDefined1 = movie1.getUserDefined1();
				userDefined2 = ""; //$NON-NLS-1$
				userDefined2 = movie2.getUserDefined1();

				// Numeric order is used only if the preference is set and both values parse as
				// int. If either does not parse, including "", the flag is cleared for this call
				// and both values compare as text. For example, "9" and "10" sort as 9 then 10
				// numerically, but as text "10" comes before "9".
				if (isUserDefinedNumeric) {
					try {
						Integer.parseInt(userDefined1);
						Integer.parseInt(userDefined2);
					} catch (Exception e) {
						isUserDefinedNumeric = false;
					}
				}

				// Equal numbers return 0 here with no title tie-break.
				if (isUserDefinedNumeric) {
					return new Integer(movie2.getUserDefined1())
							.compareTo(new Integer(movie1.getUserDefined1()));
				}
				if (userDefined2.compareTo(userDefined1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return userDefined2.compareTo(userDefined1);

			case 13:
				onLoanTo1 = ""; //$NON-NLS-1$
				onLoanTo1 = movie1.getOnLoanTo();
				onLoanTo2 = ""; //$NON-NLS-1$
				onLoanTo2 = movie2.getOnLoanTo();

				if (onLoanTo2.compareTo(onLoanTo1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return onLoanTo2.compareTo(onLoanTo1);

			case 14:
				string1 = movie1.getClassification();
				string2 = movie2.getClassification();
				if (string2.compareTo(string1) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return string2.compareTo(string1);

			// Location ties return 0 here; there is no title tie-break for this column.
			case 16:
				string1 = movie1.getLocation();
				string2 = movie2.getLocation();

				return string2.compareTo(string1);

			// Ids compare as numbers, so 9 sorts before 10.
			case 17:
				return new Integer(movie2.getId()).compareTo(new Integer(movie1
						.getId()));
			}
			// Any sortOrder without a case (for example 5, 6, 10 or 15) reaches this line and
			// compares the upper-cased titles by character code, not with the collator.
			return title2.compareTo(title1);
		} else {
			switch (sortOrder) {
			case 0:
				// The ascending branch repeats the descending cases with the arguments in their
				// natural order. Tie-breaks, the numeric user-defined check and the location
				// behaviour are the same as above.
				return collator.compare(title1, title2);

			case 1:

				string1 = movie1.getEpisode();
				string2 = movie2.getEpisode();
				if (string1.compareTo(string2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return string1.compareTo(string2);

			case 2:
				genre1 = ""; //$NON-NLS-1$
				genre1 = movie1.getGenre();
				genre2 = ""; //$NON-NLS-1$
				genre2 = movie2.getGenre();

				if (genre1.compareTo(genre2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return genre1.compareTo(genre2);

			case 3:
				year1 = ""; //$NON-NLS-1$
				year1 = movie1.getYearmade();
				year2 = ""; //$NON-NLS-1$
				year2 = movie2.getYearmade();

				if (year1.compareTo(year2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return year1.compareTo(year2);

			case 4:
				addedOn1 = ""; //$NON-NLS-1$
				addedOn1 = GuiUtils.formatDate(movie1.getAddedOn());
				addedOn2 = ""; //$NON-NLS-1$
				addedOn2 = GuiUtils.formatDate(movie2.getAddedOn());

				if (addedOn1.compareTo(addedOn2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return addedOn1.compareTo(addedOn2);

			case 8:
				rating1 = ""; //$NON-NLS-1$
				rating1 = movie1.getRating();
				rating2 = ""; //$NON-NLS-1$
				rating2 = movie2.getRating();

				if (rating1.compareTo(rating2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return rating1.compareTo(rating2);

			case 9:
				personalRating1 = ""; //$NON-NLS-1$
				personalRating1 = movie1.getPersonalRating();
				personalRating2 = ""; //$NON-NLS-1$
				personalRating2 = movie2.getPersonalRating();

				if (personalRating1.compareTo(personalRating2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return personalRating1.compareTo(personalRating2);

			case 7:
				previouslyViewed1 = ""; //$NON-NLS-1$
				previouslyViewed1 = movie1.isPreviouslyViewed() ? "Yes" : "No"; //$NON-NLS-1$ //$NON-NLS-2$
				previouslyViewed2 = ""; //$NON-NLS-1$
				previouslyViewed2 = movie2.isPreviouslyViewed() ? "Yes" : "No"; //$NON-NLS-1$ //$NON-NLS-2$
				if (previouslyViewed1.compareTo(previouslyViewed2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return previouslyViewed1.compareTo(previouslyViewed2);

			case 11:
				director1 = ""; //$NON-NLS-1$
				director1 = movie1.getDirector();
				director2 = ""; //$NON-NLS-1$
				director2 = movie2.getDirector();

				if (director1.compareTo(director2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return director1.compareTo(director2);

			case 12:
				userDefined1 = ""; //$NON-NLS-1$
				userDefined1 = movie1.getUserDefined1();
				userDefined2 = ""; //$NON-NLS-1$
				userDefined2 = movie2.getUserDefined1();
				if (isUserDefinedNumeric) {
					try {
						Integer.parseInt(userDefined1);
						Integer.parseInt(userDefined2);
					} catch (Exception e) {
						isUserDefinedNumeric = false;
					}
				}

				if (isUserDefinedNumeric) {
					return new Integer(movie1.getUserDefined1())
							.compareTo(new Integer(movie2.getUserDefined1()));
				}
				if (userDefined1.compareTo(userDefined2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return userDefined1.compareTo(userDefined2);

			case 13:
				onLoanTo1 = ""; //$NON-NLS-1$
				onLoanTo1 = movie1.getOnLoanTo();
				onLoanTo2 = ""; //$NON-NLS-1$
				onLoanTo2 = movie2.getOnLoanTo();

				if (onLoanTo1.compareTo(onLoanTo2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return onLoanTo1.compareTo(onLoanTo2);

			case 14:
				string1 = movie1.getClassification();
				string2 = movie2.getClassification();
				if (string1.compareTo(string2) == Movie.EQUAL) {
					return title1.compareTo(title2);
				}
				return string1.compareTo(string2);

			case 16:

				string1 = movie1.getLocation();
				string2 = movie2.getLocation();

				return string1.compareTo(string2);

			case 17:

				return new Integer(movie1.getId()).compareTo(new Integer(movie2
						.getId()));
			}
			// Fallback for sortOrder values without a case, as in the descending branch.
			return title1.compareTo(title2);
		}
	}
}
