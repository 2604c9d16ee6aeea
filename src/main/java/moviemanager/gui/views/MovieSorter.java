/*
 * Orders Movie objects for a JFace viewer by one field, chosen by an integer criteria code,
 * ascending or descending. compare mostly builds one string key per movie, the chosen field
 * followed by a sort title, and passes the pair to the sorter's inherited string comparator, so
 * movies with an equal field fall back to title order. The no-argument constructor fills two
 * lookup maps that translate between display labels and criteria codes, while the four-argument
 * constructor sets the sort state and writes it to the plugin preference store. compare also reads
 * one preference on every call to decide whether the user-defined field is compared as integers.
 */
package moviemanager.gui.views;

import java.util.HashMap;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * An ordering for movies.
 * <ul>
 * <li>
 * Movies are sorted using these criteria: 
 * <ul>
 * <li>Order by one of the criteria constants of this class
 * <li>Compare sort titles if both movies have same criteria.
 * </li>
 * </ul>
 * </li>
 * </ul>
 */
public class MovieSorter extends ViewerSorter {
	/**
	 * Criteria codes switched on in compare and stored as strings in the lookup maps; every code
	 * from 0 to 17 is used once.
	 */
	public final static int TITLE = 0;
	public final static int EPISODE = 1;
	public final static int GENRE = 2;
	public final static int YEAR = 3;
	public final static int ADDED_ON = 4;
	public final static int TYPE = 5;
	public final static int FILE_TYPE = 6;
	public final static int PREVIOUSLY_VIEWED = 7;
	public final static int RATING = 8;
	public final static int PERSONAL_RATING = 9;
	public final static int DURATION = 10;
	public final static int DIRECTOR = 11;
	public final static int USER_DEFINED_1 = 12;
	public final static int ON_LOAN_TO = 13;
	public final static int CLASSIFICATION = 14;
	public final static int PLOT = 15;
	public final static int LOCATION = 16;
	public final static int ID = 17;
	/**
	 * Maps each display label to its criteria code as a decimal string, e.g. Movie.YEAR_LABEL to
	 * "3"; filled only by the no-argument constructor.
	 */
	public HashMap<String, String> sortComboOrderLookupMap = new HashMap<String, String>();
	
	/**
	 * Returns the map field itself rather than a copy, so changes a caller makes show up in this
	 * sorter.
	 */
	public HashMap<String, String> getSortComboMap() {
		return sortComboOrderLookupMap;
	}
	
	/**
	 * Reverse of the order map: a criteria code as a decimal string, e.g. "3", to its display
	 * label. Also empty unless the no-argument constructor built this instance.
	 */
	public HashMap<String, String> sortComboLabelLookupMap = new HashMap<String, String>();
	
	public HashMap<String, String> getSortComboLabelLookupMap() {
		return sortComboLabelLookupMap;
	}
	
	/**
	 * Resolved once, when the class is initialised, and read by compare on every call.
	 */
	private static final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();			// moviemanager preferences
	
	/**
	 * Labels offered for sort selection, evaluated once at class initialisation, so the
	 * user-defined label is whatever Movie.getUserDefined1Label() returned then. Plot is not among
	 * them, though both lookup maps hold it.
	 */
	public static final String[] sortComboArray = {
		Movie.ADDED_ON_LABEL,
		Movie.CLASSIFICATION_LABEL,
		Movie.getUserDefined1Label(),
		Movie.DIRECTOR_LABEL,
		Movie.DURATION_LABEL,
		Movie.EPISODE_LABEL,
		Movie.FILE_TYPE_LABEL,
		Movie.GENRE_LABEL,
		Movie.LOCATION_LABEL,
		Movie.ON_LOAN_TO_LABEL,
		Movie.PERSONAL_RATING_LABEL, 
		Movie.RATING_LABEL,
		Movie.PREVIOUSLY_VIEWED_LABEL,
		Movie.TITLE_LABEL,
		Movie.TYPE_LABEL,
		Movie.YEAR_LABEL,
		Movie.ID_LABEL
	};

	/**
	 * One of the criteria constants; a value matching none makes compare return 0 for every pair.
	 */
	private int criteria;
	private boolean descending;
	/**
	 * Passed unchanged with wordList to every Movie.getSortTitle call, so both decide what title
	 * text is compared.
	 */
	private boolean removeWords;
	private String[] wordList;
	
	/**
	 * MovieSorter constructor
	 */
	public MovieSorter() {
		// Criteria stays 0 (TITLE) and descending false, so an instance built here sorts ascending
		// by title, with removeWords false and a null word list.
		super();

		// HashMap.put replaces an existing key, so a user-defined label equal to another label
		// would leave only the later entry.
		sortComboOrderLookupMap.put(Movie.TITLE_LABEL, String.valueOf(TITLE));
		sortComboOrderLookupMap.put(Movie.EPISODE_LABEL, String.valueOf(EPISODE));
		sortComboOrderLookupMap.put(Movie.GENRE_LABEL, String.valueOf(GENRE));
		sortComboOrderLookupMap.put(Movie.YEAR_LABEL, String.valueOf(YEAR));
		sortComboOrderLookupMap.put(Movie.ADDED_ON_LABEL, String.valueOf(ADDED_ON));
		sortComboOrderLookupMap.put(Movie.TYPE_LABEL, String.valueOf(TYPE));
		sortComboOrderLookupMap.put(Movie.FILE_TYPE_LABEL, String.valueOf(FILE_TYPE));
		sortComboOrderLookupMap.put(Movie.PREVIOUSLY_VIEWED_LABEL, String.valueOf(PREVIOUSLY_VIEWED));
		sortComboOrderLookupMap.put(Movie.RATING_LABEL, String.valueOf(RATING));
		sortComboOrderLookupMap.put(Movie.PERSONAL_RATING_LABEL, String.valueOf(PERSONAL_RATING));
		sortComboOrderLookupMap.put(Movie.DURATION_LABEL, String.valueOf(DURATION));
		sortComboOrderLookupMap.put(Movie.DIRECTOR_LABEL, String.valueOf(DIRECTOR));
		sortComboOrderLookupMap.put(Movie.getUserDefined1Label(), String.valueOf(USER_DEFINED_1));
		sortComboOrderLookupMap.put(Movie.ON_LOAN_TO_LABEL, String.valueOf(ON_LOAN_TO));
		sortComboOrderLookupMap.put(Movie.CLASSIFICATION_LABEL, String.valueOf(CLASSIFICATION));
		sortComboOrderLookupMap.put(Movie.PLOT_LABEL, String.valueOf(PLOT));
		sortComboOrderLookupMap.put(Movie.LOCATION_LABEL, String.valueOf(LOCATION));
		sortComboOrderLookupMap.put(Movie.ID_LABEL, String.valueOf(ID));
		
		// Keys are String.valueOf of the codes, so a lookup must use the decimal string, e.g. "12"
		// for USER_DEFINED_1, not the int.
		sortComboLabelLookupMap.put(String.valueOf(TITLE), Movie.TITLE_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(EPISODE), Movie.EPISODE_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(GENRE), Movie.GENRE_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(YEAR), Movie.YEAR_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(ADDED_ON), Movie.ADDED_ON_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(TYPE), Movie.TYPE_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(FILE_TYPE), Movie.FILE_TYPE_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(PREVIOUSLY_VIEWED), Movie.PREVIOUSLY_VIEWED_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(RATING), Movie.RATING_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(PERSONAL_RATING), Movie.PERSONAL_RATING_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(DURATION), Movie.DURATION_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(DIRECTOR), Movie.DIRECTOR_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(USER_DEFINED_1), Movie.getUserDefined1Label());
		sortComboLabelLookupMap.put(String.valueOf(ON_LOAN_TO), Movie.ON_LOAN_TO_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(CLASSIFICATION), Movie.CLASSIFICATION_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(PLOT), Movie.PLOT_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(LOCATION), Movie.LOCATION_LABEL);
		sortComboLabelLookupMap.put(String.valueOf(ID), Movie.ID_LABEL);
	}
	
	/**
	 * MovieSorter constructor
	 * @param criteria
	 * @param descending
	 * @param removeWords
	 * @param wordList
	 */
	public MovieSorter(int criteria, boolean descending, boolean removeWords, String[] wordList) {
		super();
		this.criteria = criteria;
		this.descending = descending;
		// This local store shadows the static field for the rest of the constructor.
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();			// moviemanager preferences
		// The sort column and direction are saved on every construction, so building a sorter also
		// updates these two preferences. The lookup maps stay empty for instances built here.
		ips.setValue("moviesViewSortColumn", criteria);
		ips.setValue("moviesViewSortDescending", descending);
		this.removeWords = removeWords;
		this.wordList = wordList;
	}
	
	/*
	 * @see ViewerSorter#compare(Viewer, Object, Object)
	 */
	public int compare(Viewer viewer, Object o1, Object o2) {

		// Read anew on each comparison and kept in a local, so the fallback to text below affects
		// only the current pair.
		boolean isUserDefinedNumeric = ips.getBoolean("userDefined1IsNumeric");

		// Casting without a check means the viewer must supply only Movie elements, or a
		// ClassCastException is thrown.
		Movie movie1 = (Movie) o1;
		Movie movie2 = (Movie) o2;

		// Descending cases pair movie2's field with movie1's title and movie1's field with
		// movie2's title. Example: genres Drama (title B) and Action (title A) give keys ActionB
		// and DramaA, so the Drama movie sorts first; with both genres Drama and titles A and B
		// the keys are DramaA and DramaB, so ties stay in ascending title order.
		if (descending) {
			switch (criteria) {
				case TITLE: {
					// Arguments are swapped, so titles run in reverse collation order.
					return getComparator().compare(movie2.getSortTitle(removeWords, wordList), movie1.getSortTitle(removeWords, wordList));
				}
				case TYPE: {
					// Twenty '!' characters sit between type text and title in both keys, so equal
					// type texts are decided by the titles that follow.
					return getComparator().compare(
							movie2.getTypeText() + "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), 
							movie1.getTypeText() + "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case EPISODE: {
					// Only a movie whose getType() returns 2 contributes its episode; any other
					// type gets twenty '!' characters before the title.
					return getComparator().compare(movie2.getType() == 2 ? movie2.getEpisode() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getType() == 2 ? movie1.getEpisode() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case GENRE: {
					return getComparator().compare(movie2.getGenre().length() > 0 ? movie2.getGenre() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getGenre().length() > 0 ? movie1.getGenre() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case YEAR: {
					// Empty years become four '!' characters, matching the width of a four-digit
					// year, unlike the ascending branch, which uses "0000".
					return getComparator().compare(movie2.getYearmade().length() > 0 ? movie2.getYearmade() + movie1.getSortTitle(removeWords, wordList) : "!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getYearmade().length() > 0 ? movie1.getYearmade() + movie2.getSortTitle(removeWords, wordList) : "!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case ADDED_ON: {
					// The date is formatted twice per movie: once to test for emptiness and again
					// to build the key. An empty result becomes "0000-00-00", ten characters
					// shaped like a formatted date.
					return getComparator().compare(GuiUtils.formatDate(movie2.getAddedOn()).length() > 0 ? GuiUtils.formatDate(movie2.getAddedOn()) + movie1.getSortTitle(removeWords, wordList) : "0000-00-00" + movie1.getSortTitle(removeWords, wordList), GuiUtils.formatDate(movie1.getAddedOn()).length() > 0 ? GuiUtils.formatDate(movie1.getAddedOn()) + movie2.getSortTitle(removeWords, wordList) : "0000-00-00" + movie2.getSortTitle(removeWords, wordList));
				}
				case FILE_TYPE: {
					return getComparator().compare(movie2.getFileType() + "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getFileType() + "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case PREVIOUSLY_VIEWED: {
					// Viewed movies take the prefix "1" and unviewed ones "0", so this descending
					// order puts viewed movies first.
					return getComparator().compare((movie2.isPreviouslyViewed() ? "1"
							: "0") + movie1.getSortTitle(removeWords, wordList), (movie1
							.isPreviouslyViewed() ? "1" : "0")
							+ movie2.getSortTitle(removeWords, wordList));
				}

				case RATING: {
					// Empty text fields here and in the cases below are replaced by twenty '!'
					// characters, so every key still ends with a title.
					return getComparator().compare(movie2.getRating().length() > 0 ? movie2.getRating() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getRating().length() > 0 ? movie1.getRating() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case PERSONAL_RATING: {
					return getComparator().compare(movie2.getPersonalRating().length() > 0 ? movie2.getPersonalRating() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getPersonalRating().length() > 0 ? movie1.getPersonalRating() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case DURATION: {
					return getComparator().compare(movie2.getDuration().length() > 0 ? movie2.getDuration() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getDuration().length() > 0 ? movie1.getDuration() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case DIRECTOR: {
					return getComparator().compare(movie2.getDirector().length() > 0 ? movie2.getDirector() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getDirector().length() > 0 ? movie1.getDirector() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case USER_DEFINED_1: {
					// Integer.parseInt throws NumberFormatException on null, empty or non-integer
					// text, so if either value fails, this pair is compared as text instead.
					if (isUserDefinedNumeric) {
						try {
							Integer.parseInt(movie1.getUserDefined1());
							Integer.parseInt(movie2.getUserDefined1());
						}
						catch (Exception e) {
							isUserDefinedNumeric = false;
						}
					}
	
					if (isUserDefinedNumeric) {
						// Integer order differs from text order: 10 and 9 give 10 before 9 here,
						// but text collation would put "10" before "9". No title is appended, so
						// equal numbers compare as 0.
						return new Integer(movie2.getUserDefined1()).compareTo(new Integer(movie1.getUserDefined1()));
					}
					else {
						return getComparator().compare(movie2.getUserDefined1().length() > 0 ? movie2.getUserDefined1() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getUserDefined1().length() > 0 ? movie1.getUserDefined1() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
					}
				}
	
				case ON_LOAN_TO: {
					return getComparator().compare(movie2.getOnLoanTo().length() > 0 ? movie2.getOnLoanTo() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getOnLoanTo().length() > 0 ? movie1.getOnLoanTo() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
	
				case CLASSIFICATION: {
					return getComparator().compare(movie2.getClassification().length() > 0 ? movie2.getClassification() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie1.getClassification().length() > 0 ? movie1.getClassification() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
	
				case LOCATION: {
					// Upper-cased before comparing, and no title is appended, so equal locations
					// compare as 0.
					return getComparator().compare(movie2.getLocation().toUpperCase(), movie1.getLocation().toUpperCase());
				}
				
				case ID: {
						// Compared as Integer values with no title tie-break; equal ids give 0.
						return new Integer(movie2.getId()).compareTo(new Integer(movie1.getId()));
				}
	
			}
		}
		else {
			// Ascending cases put each movie's own field and title into its own key, so field
			// order and title order both run forward.
			switch (criteria) {
				case TITLE: {
					return getComparator().compare(movie1.getSortTitle(removeWords, wordList), movie2.getSortTitle(removeWords, wordList));
				}
				case TYPE: {
					return getComparator().compare(
							movie1.getTypeText() + "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), 
							movie2.getTypeText() + "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case EPISODE: {
					// Same episode rule as the descending branch: only movies whose getType()
					// returns 2 use their episode text.
					return getComparator().compare(movie1.getType() == 2 ? movie1.getEpisode() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getType() == 2 ? movie2.getEpisode() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case GENRE: {
					return getComparator().compare(movie1.getGenre().length() > 0 ? movie1.getGenre() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getGenre().length() > 0 ? movie2.getGenre() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case YEAR: {
					// Empty years become "0000", which precedes any year beginning with 1 or more,
					// so movies without a year come first.
					return getComparator().compare(movie1.getYearmade().length() > 0 ? movie1.getYearmade() + movie1.getSortTitle(removeWords, wordList) : "0000" + movie1.getSortTitle(removeWords, wordList), movie2.getYearmade().length() > 0 ? movie2.getYearmade() + movie2.getSortTitle(removeWords, wordList) : "0000" + movie2.getSortTitle(removeWords, wordList));
				}
				case ADDED_ON: {
					// Empty dates become "0000-00-00", so movies with no added-on date sort before
					// dated ones.
					return getComparator().compare(GuiUtils.formatDate(movie1.getAddedOn()).length() > 0 ? GuiUtils.formatDate(movie1.getAddedOn()) + movie1.getSortTitle(removeWords, wordList) : "0000-00-00" + movie1.getSortTitle(removeWords, wordList), GuiUtils.formatDate(movie2.getAddedOn()).length() > 0 ? GuiUtils.formatDate(movie2.getAddedOn()) + movie2.getSortTitle(removeWords, wordList) : "0000-00-00" + movie2.getSortTitle(removeWords, wordList));
				}
				case FILE_TYPE: {
					return getComparator().compare(movie1.getFileType() + "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getFileType() + "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
				case PREVIOUSLY_VIEWED: {
					// "0" before "1" puts unviewed movies ahead of viewed ones.
					return getComparator().compare((movie1.isPreviouslyViewed() ? "1"
							: "0") + movie1.getSortTitle(removeWords, wordList), (movie2
							.isPreviouslyViewed() ? "1" : "0")
							+ movie2.getSortTitle(removeWords, wordList));
				}

				case RATING: {
					return getComparator().compare(movie1.getRating().length() > 0 ? movie1.getRating() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getRating().length() > 0 ? movie2.getRating() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case PERSONAL_RATING: {
					return getComparator().compare(movie1.getPersonalRating().length() > 0 ? movie1.getPersonalRating() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getPersonalRating().length() > 0 ? movie2.getPersonalRating() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case DURATION: {
					return getComparator().compare(movie1.getDuration().length() > 0 ? movie1.getDuration() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getDuration().length() > 0 ? movie2.getDuration() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case DIRECTOR: {
					return getComparator().compare(movie1.getDirector().length() > 0 ? movie1.getDirector() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getDirector().length() > 0 ? movie2.getDirector() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				case USER_DEFINED_1: {
					if (isUserDefinedNumeric) {
						try {
							Integer.parseInt(movie1.getUserDefined1());
							Integer.parseInt(movie2.getUserDefined1());
						}
						catch (Exception e) {
							isUserDefinedNumeric = false;
						}
					}
	
					if (isUserDefinedNumeric) {
						// Integer order: "9" precedes "10" here, while the text fallback below
						// would put "10" first.
						return new Integer(movie1.getUserDefined1()).compareTo(new Integer(movie2.getUserDefined1()));
					}
					else {
						return getComparator().compare(movie1.getUserDefined1().length() > 0 ? movie1.getUserDefined1() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getUserDefined1().length() > 0 ? movie2.getUserDefined1() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
					}
				}
	
				case ON_LOAN_TO: {
					return getComparator().compare(movie1.getOnLoanTo().length() > 0 ? movie1.getOnLoanTo() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getOnLoanTo().length() > 0 ? movie2.getOnLoanTo() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}
	
				case CLASSIFICATION: {
					return getComparator().compare(movie1.getClassification().length() > 0 ? movie1.getClassification() + movie1.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie1.getSortTitle(removeWords, wordList), movie2.getClassification().length() > 0 ? movie2.getClassification() + movie2.getSortTitle(removeWords, wordList) : "!!!!!!!!!!!!!!!!!!!!" + movie2.getSortTitle(removeWords, wordList));
				}

				
				case LOCATION: {
					// Unlike the descending branch, locations are compared as returned, with no
					// upper-casing and no title tie-break.
					return getComparator().compare(movie1.getLocation(), movie2.getLocation());
				}
				
				case ID: {
					return new Integer(movie1.getId()).compareTo(new Integer(movie2.getId()));
				}

			}
		}
		// Reached by PLOT, which has no case in either branch, and by any unknown criteria code;
		// returning 0 treats the two movies as equal.
		return 0;

	}
	
	/*
	 * Returns the sort criteria of this ViewSorter.
	 * 
	 * @return the sort criterion
	 */
	public int getCriteria() {
		// Only the four-argument constructor sets this; otherwise it is 0, the TITLE code.
		return criteria;
	}
}
