/*
 * Writes an HTML page listing movies from the database, grouped under headings by the sort field
 * set in preferences. buildList drives the run. It calls loadPreferences to fill the option
 * fields, fetches all movies or one genre, and sorts them. It then writes the header, one table
 * row per movie through printMovie, and the footer. The orderBy code is shared: buildList uses it
 * to start groups, and printMovie uses it to leave out the column that repeats the group heading.
 * In publish mode buildList first fills locationMap and the images folder, which getLocationURL
 * and savePoster then use while rows are written.
 */
package moviemanager.generate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.ConfFileHandler;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Holds the options for one run. The print flags start false and only loadPreferences switches
 * them on, from the category names found in preferences.
 */
public class ListBuilder2 {

	Vector<Object> nodes = new Vector<Object>();
	private String sortOrder = "Title";
	/**
	 * Sort and grouping code given to the Movie comparator: 0 title, 2 genre, 3 year, 4 added on,
	 * 7 previously viewed, 8 rating, 9 personal rating, 11 director, 12 user defined 1, 13 on loan
	 * to. A sort name that matches none keeps the previous value, which is 0 on a new instance.
	 */
	private int orderBy = 0;
	private boolean printGenre = false;
	private boolean printRating = false;
	private boolean printAddedOn = false;
	private boolean printPicture = false;
	private boolean printPlot = false;
	private boolean printCast = false;
	private boolean printViewed = false;
	private boolean printDirector = false;
	private boolean printUserDefined1 = false;
	private boolean printOnLoanTo = false;
	private boolean printDuration = false;
	private boolean printClassification = false;
	private boolean printYear = false;
	private boolean printTrailer = false;
	
	private boolean includeEpisodes = true;
	private boolean includeSplitChildern = true;
	private boolean includeWhenNoLocation = true;
	private boolean removeWordsWhenSortingHTML = false;
	private String wordList = "";

	private int imageHeight = 140;
	private boolean sortDescending;
	private String userDefined1Label = "";

	/**
	 * Filled only in publish mode, from the aliases registered in buildList; keys are location
	 * prefixes and values are URL paths appended after ipAddress.
	 */
	private HashMap<String, String> locationMap;
	/**
	 * Read once, when the instance is created; every published link for this instance uses it.
	 */
	private String ipAddress = ConfFileHandler.getIPAddress();
	/**
	 * Set by buildList; picks web links and copied posters over local file links and stored image
	 * URLs.
	 */
	private boolean publish = false;

	/**
	 * Copies the HTML list settings from the plugin preference store into the fields. It throws
	 * when the sort order is blank, before any database work or file output.
	 */
	private void loadPreferences() {

		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		imageHeight = ips.getInt("htmlImageSize");
		sortDescending = ips.getBoolean("htmlSortDescending");
		includeEpisodes = ips.getBoolean("includeEpisodes");
		includeSplitChildern = ips.getBoolean("includeSplitChildren");
		includeWhenNoLocation = ips.getBoolean("includeNoLocation");
		removeWordsWhenSortingHTML = ips.getBoolean("generalRemoveWordsInSortForHTML");
		wordList = ips.getString("generalRemoveWordsInSort");
		userDefined1Label = Movie.getUserDefined1Label();

		sortOrder = ips.getString("htmlSort");
		if (sortOrder == null || sortOrder.trim().equals(""))
			throw new RuntimeException("HTML Sort Order Is Missing From Preferences");

		// Labels are compared without regard to case and in this order, so a user-defined label
		// equal to a built-in label resolves to the built-in code.
		if (sortOrder.equalsIgnoreCase(Movie.TITLE_LABEL))
			orderBy = 0;
		else
			if (sortOrder.equalsIgnoreCase(Movie.YEAR_LABEL))
				orderBy = 3;
		else
			if (sortOrder.equalsIgnoreCase(Movie.ADDED_ON_LABEL))
				orderBy = 4;
		else
			if (sortOrder.equalsIgnoreCase(Movie.GENRE_LABEL))
				orderBy = 2;
		else
			if (sortOrder.equalsIgnoreCase(Movie.DIRECTOR_LABEL))
				orderBy = 11;
		else
			if (sortOrder.equalsIgnoreCase(Movie.PREVIOUSLY_VIEWED_LABEL))
				orderBy = 7;
		else
			if (sortOrder.equalsIgnoreCase(userDefined1Label))
				orderBy = 12;
		else
			if (sortOrder.equalsIgnoreCase(Movie.ON_LOAN_TO_LABEL))
				orderBy = 13;
		else
		if (sortOrder.equalsIgnoreCase(Movie.RATING_LABEL))
			orderBy = 8;
		else
		if (sortOrder.equalsIgnoreCase(Movie.PERSONAL_RATING_LABEL))
			orderBy = 9;

		// Included categories are separated by '|'
		String includedCategories = ips.getString("includedCategories");
		// Tokens are trimmed and unknown ones are ignored. For example, "picture | Trailer" sets
		// printPicture and printTrailer and leaves the others untouched.
		if (includedCategories != null) {
			StringTokenizer st = new StringTokenizer(includedCategories, "|");
			while (st.hasMoreTokens()) {
				String category = st.nextToken().trim();

				if (category.equalsIgnoreCase(Movie.GENRE_LABEL))
					printGenre = true;
				else
				if (category.equalsIgnoreCase(Movie.RATING_LABEL))
					printRating = true;
				else
				if (category.equalsIgnoreCase("picture"))
					printPicture = true;
				else
				if (category.equalsIgnoreCase(Movie.YEAR_LABEL))
					printYear = true;
				else
				if (category.equalsIgnoreCase(Movie.ADDED_ON_LABEL))
					printAddedOn = true;
				else 
				if (category.equalsIgnoreCase(Movie.PLOT_LABEL))
					printPlot = true;
				else 
				if (category.equalsIgnoreCase(Movie.CAST_LABEL))
					printCast = true;
				else
				if (category.equalsIgnoreCase(Movie.PREVIOUSLY_VIEWED_LABEL))
					printViewed = true;
				else
				if (category.equalsIgnoreCase(Movie.DIRECTOR_LABEL))
					printDirector = true;
				else
				if (category.equalsIgnoreCase(userDefined1Label))
					printUserDefined1 = true;
				else
				if (category.equalsIgnoreCase(Movie.ON_LOAN_TO_LABEL))
					printOnLoanTo = true;
				else
				if (category.equalsIgnoreCase(Movie.DURATION_LABEL))
					printDuration = true;
				else
				if (category.equalsIgnoreCase(Movie.CLASSIFICATION_LABEL))
					printClassification = true;
				else 
					if (category.equalsIgnoreCase("Trailer"))
						printTrailer = true;
			}
		}

	}

	/**
	 * genreSelected must not be null. If the monitor is cancelled, this throws, leaving a
	 * partly written file and skipping the server configuration step. The configuration is written
	 * and the server restarted only after the HTML file was written without error. A failed
	 * configuration write is logged and skips the restart.
	 */
	public void buildList(IProgressMonitor monitor, String filePath, String genreSelected, boolean publish) {

		// Preferences are reloaded on each call, so the sort code and flags are current before
		// sorting and grouping.
		loadPreferences();
		boolean isGenreSelected = false;
		this.publish = publish;

		ConfFileHandler cfh = null;
		Collection<?> col = null;
		try {
			// The default selection text means every genre. Any other value filters by that genre
			// and is later shown in the page title.
			if (genreSelected.equalsIgnoreCase(Movie.SELECT_GENRE_DEFAULT)) {
				col = MovieFacade.getAllMovies();
				isGenreSelected = false;
			} else {
				col = MovieFacade.getMoviesByGenre(genreSelected);
				isGenreSelected = true;
			}
		} catch (SQLException sqle) {
			GuiUtils.logError(sqle.getMessage(), sqle);
			throw new RuntimeException(sqle);
		}

		// In publish mode the images root must be a directory before savePoster writes into it; a
		// plain file with that name is deleted and replaced.
		if (publish) {
			cfh = new ConfFileHandler();
			File file = new File(ConfFileHandler.APACHE_IMAGES_ROOT);
			if (!file.exists())
				file.mkdir();
			else {
				if (!file.isDirectory()) {
					file.delete();
					file.mkdir();
				}
			}
			
			// Only locations of at least 9 characters become aliases. getLocationURL uses the same
			// minimum, so shorter locations never get web links. Cancelling here throws before the
			// output file exists.
			Iterator<?> it = col.iterator();
			while (it.hasNext()) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
					
				Movie movie = (Movie) it.next();
				String location = movie.getLocation();
				if (location != null && location.length() >= 9) {
					// Add movie locations to the alias section
					cfh.addAlias(location);
				}
			}
			
			// Taken after all aliases are added; getLocationURL reads this map for every row.
			this.locationMap = cfh.getLocationMap();
		}
		
		PrintWriter pw = null;
		try {
			// UTF-8 output matches the charset declared in the meta tag written by header.
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			header(pw);
			// Sorts the fetched collection in place, so it must be a List. The grouping below
			// depends on the sort placing equal heading values next to each other.
			Collections.sort((List) col, new Movie(orderBy, sortDescending, removeWordsWhenSortingHTML, wordList));

			Movie movie;
			Iterator<?> iterator = col.iterator();

			// Each holds the last heading value of its grouping. Null means no group table is open
			// yet, so no closing tag is written before the first heading.
			String prevGenre = null;
			String prevYear = null;
			String prevAddedOn = null;
			String prevViewed = null;
			String prevDirector = null;
			String prevUserDefined1 = null;
			String prevOnLoanTo = null;
			String prevRating = null;
			String prevPersonalRating = null;

		    if (isGenreSelected)
				pw.println("<H1>Movie List for: " + genreSelected + "</H1>");
			else
				pw.println("<H1>Movie List for: All Genre</H1>");
			
			// Title order has no headings, so its single table is opened here. Grouped orders open
			// a table after each heading instead.
			if (orderBy == 0)
				pw.println("<table cellspacing=\"6\" cellpadding=\"0\">");
			
			while (iterator.hasNext()) {
				if (monitor.isCanceled()) 
					throw new OperationCanceledException();
				
				movie = (Movie) iterator.next();
				
				// Type 2 rows are dropped when includeEpisodes is off, and type 4 rows when
				// includeSplitChildern is off.
				if (!includeEpisodes && movie.getType() == 2)
					continue;

				if (!includeSplitChildern && movie.getType() == 4)
					continue;

				// A location that is empty or only spaces counts as missing.
				if (!includeWhenNoLocation && movie.getLocation().trim().equals(""))
					continue;

				// At most one branch runs per movie. When the grouped value changes, the previous
				// table is closed, an H2 heading is written and a new table is opened. For
				// example, genres Action, Action, Drama give heading Action with two rows, then a
				// close, then heading Drama.
				if (orderBy == 2 && !movie.getGenre().equals(prevGenre)) {
					if (prevGenre != null)
						pw.println("</table>");
					
					prevGenre = movie.getGenre();
					printGenre(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 4 && !GuiUtils.formatDate(movie.getAddedOn()).equals(prevAddedOn)) {
					if (prevAddedOn != null)
						pw.println("</table>");

					prevAddedOn = GuiUtils.formatDate(movie.getAddedOn());
					printAddedOn(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 7 && !(movie.isPreviouslyViewed()?"1":"0").equals(prevViewed)) {
					if (prevViewed != null)
						pw.println("</table>");

					prevViewed = (movie.isPreviouslyViewed()?"1":"0");
					printPreviouslyViewed(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 11 && !movie.getDirector().equals(prevDirector)) {
					if (prevDirector != null)
						pw.println("</table>");

					prevDirector = movie.getDirector();
					printDirector(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 12 && !movie.getUserDefined1().equals(prevUserDefined1)) {
					if (prevUserDefined1 != null)
						pw.println("</table>");

					prevUserDefined1 = movie.getUserDefined1();
					printUserDefined1(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 13 && !movie.getOnLoanTo().equals(prevOnLoanTo)) {
					if (prevOnLoanTo != null)
						pw.println("</table>");
					
					prevOnLoanTo = movie.getOnLoanTo();
					printOnLoanTo(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 9 && !movie.getPersonalRating().equals(prevPersonalRating)) {
					if (prevPersonalRating != null)
						pw.println("</table>");

					prevPersonalRating = movie.getPersonalRating();
					printPersonalRating(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 8 && !movie.getRating().equals(prevRating)) {
					if (prevRating != null)
						pw.println("</table>");

					prevRating = movie.getRating();
					printRating(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				} else 
					if (orderBy == 3 && !movie.getYearmade().equals(prevYear)) {
					if (prevYear != null)
						pw.println("</table>");

					// A null year is stored as an empty string.
					prevYear = movie.getYearmade() != null?movie.getYearmade():"";
					printYear(movie, pw);

					pw.println("<table cellspacing=\"0\" cellpadding=\"0\">");
				}

				// Each movie row is followed by a spacer row holding a line break.
				pw.println("<tr style='valign: top'>");
				printMovie(movie, pw);
				pw.println("</tr>");
				
				// Blank line
				pw.println("<tr style='valign: top'>");
				pw.print("<td style='valign: top'>");
				pw.println("<br>&nbsp;");
				pw.println("</td>");
				pw.println("</tr>");
				
				// Only movies actually written advance the monitor; skipped ones do not.
				monitor.worked(1);
			}

			// Footer Table
			pw.println("</table>");
			
			footer(pw);
			GuiUtils.logDebugInfo("************* DONE *****************");
		} catch (OperationCanceledException e) {
			throw e;
		} catch (Exception e) {
			GuiUtils.logError(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			// The writer is closed on success, cancellation and error alike, before any
			// configuration work.
			if (pw != null)
				pw.close();
		}

		if (publish) {
			try {
				cfh.writeConf();
			} catch (IOException e) {
				GuiUtils.logError(e);
				return;
			}
			ConfFileHandler.restartApache();
		}
	}

	/**
	 * Each heading writer prints one H2 with class h, styled in header. Text fields are escaped
	 * with stringToHTMLString; the date and the Yes/No text are not.
	 */
	private void printGenre(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + MyWordUtils.stringToHTMLString(movie.getGenre()) + "</H2>");
	}

	private void printAddedOn(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.ADDED_ON_LABEL + ": " + GuiUtils.formatDate(movie.getAddedOn()) + "</H2>");
	}

	private void printPreviouslyViewed(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.PREVIOUSLY_VIEWED_LABEL + ": " + (movie.isPreviouslyViewed()?"Yes":"No") + "</H2>");
	}

	private void printDirector(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.DIRECTOR_LABEL + ": " + MyWordUtils.stringToHTMLString(movie.getDirector()) + "</H2>");
	}

	private void printUserDefined1(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + userDefined1Label + ": " + MyWordUtils.stringToHTMLString(movie.getUserDefined1()) + "</H2>");
	}

	private void printOnLoanTo(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.ON_LOAN_TO_LABEL + ": " + MyWordUtils.stringToHTMLString(movie.getOnLoanTo()) + "</H2>");
	}

	private void printPersonalRating(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.PERSONAL_RATING_LABEL + ": " + MyWordUtils.stringToHTMLString(movie.getPersonalRating()) + "</H2>");
	}

	private void printRating(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.RATING_LABEL + ": " + MyWordUtils.stringToHTMLString(movie.getRating()) + "</H2>");
	}

	/**
	 * A null year gives an empty heading value, matching the empty string stored in prevYear.
	 */
	private void printYear(Movie movie, PrintWriter pw) {
		pw.println("<H2 class=h>" + Movie.YEAR_LABEL + ": " + (movie.getYearmade() != null?MyWordUtils.stringToHTMLString(movie.getYearmade()):"") + "</H2>");
	}

	/**
	 * Writes the cells of one movie row: a picture or an IMDb link, the title link, then the
	 * optional columns in a fixed order. A column is left out when it is the grouped field,
	 * because the heading already shows it.
	 */
	private void printMovie(Movie movie, PrintWriter pw) {
		String imageUrl = "";
		String title = MyWordUtils.stringToHTMLString(MyWordUtils.formatListTitle(movie));
		
		// For type 2 rows the episode text is added under the title.
		if (movie.getType() == 2) {
			title += "<br>" + MyWordUtils.stringToHTMLString(movie.getEpisode());
		}

		String url;

		// When publishing, the poster is copied into the images folder. Otherwise the stored image
		// URL is used, and null becomes an empty string.
		if (publish) {			
			imageUrl = savePoster(movie);
		} else {
			try {
				imageUrl = MovieFacade.getMovieImageHtmlUrl(movie.getId());
				imageUrl = imageUrl == null?"":imageUrl;
			} catch (SQLException e1) {
				GuiUtils.logError(e1);
				throw new RuntimeException(e1);
			}
		}

		// An IMDb key shorter than 8 characters counts as missing and is replaced by a search URL.
		// For title "Alien" and year "1979", the query "Alien (1979)" encodes to
		// "Alien%20%281979%29", because URLEncoder's "+" for a space is turned into %20.
		url = movie.getImdbKey() == null?"":movie.getImdbKey().trim();
		String titleText = movie.getTitle() == null?"":movie.getTitle().trim();
		if (url.length() < 8) {									
			url = titleText.replaceAll("&", "");

			String year = movie.getYearmade() == null ? "" : movie.getYearmade().trim();
			if (year.length() == 4 && !url.endsWith(" (" + year + ")"))
				url += " (" + year + ")";
			try {
				url = "http://www.imdb.com/find?s=tt&q=" + URLEncoder.encode(url, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		} else
			url = "http://www.imdb.com/title/" + url;

		// Any remaining spaces are encoded as %20.
		url = url.replaceAll(" ", "%20");
		// The finished URL is escaped so it can sit inside the href attribute.
		url = MyWordUtils.stringToHTMLString(url);

		// Picture
		if (this.printPicture && imageUrl != null && (imageUrl.startsWith("/images/") || imageUrl.startsWith("http://") || imageUrl.startsWith("file://"))) {
			// Ampersands in the image URL are escaped for the src attribute.
			imageUrl = imageUrl.replaceAll("&", "&amp;");
			pw.print("<td style='valign: top'>");
			pw.print("<a href=\"" + url + "\" target=\"_new\">");
			pw.print("<img src=\"" + imageUrl + "\" height=\"" + imageHeight + "\" /></a>");
			pw.println("</td>");
			
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
		} else { // IMDb
			pw.println("<td style='valign: top'>&nbsp;&nbsp;");
			pw.print("<a href=\"" + url + "\" target=\"_new\">" + "IMDb" + "</a>&nbsp;&nbsp;&nbsp;");
			pw.println("</td>");
			
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
		}

		// Movie Title
		pw.print("<td style='valign: top; width: 240'>");
		// The location is trimmed without a null check, the same way buildList's location filter
		// does.
		String movieLocation = movie.getLocation().trim();
		boolean hostName = false;
		// A web link is written only when getLocationURL returns more than 4 characters; otherwise
		// the title is plain text.
		if (publish) {
			String temp = getLocationURL(movieLocation);
			if (temp != null && temp.length() > 4)
				pw.print("<a target=\"_create\" href=\"" + temp + "\">" + "<font size=\"+1\">" + title + "</font></a>");
			else
				pw.print("<font size=\"+1\">" + title + "</font>");
		} else {
			if (movieLocation.startsWith("\\\\")) // Network Host name
				hostName = true;
			pw.print("<a href=\"file:" + (hostName?"":"//") + movieLocation + "\">" + "<font size=\"+1\">" + title + "</font></a>");
		}
		pw.println("</td>");

		// External trailer
		if (this.printTrailer) {
			pw.print("<td style='valign: top'>&nbsp;</td>");
			pw.print("<td style='valign: top; width: 30'>");
			if (movie.getTrailerURL() != null && movie.getTrailerURL().length() > 10)
				pw.print("<a target=\"_create\" href=\"http://www.imdb.com" + MyWordUtils.stringToHTMLString(movie.getTrailerURL()) + "\" target=\"_new\">" + Activator.getMessage("msg_Trailer") + "</a>&nbsp;&nbsp;&nbsp;");
			pw.println("</td>");
		}
		
		// Genre
		if (orderBy != 2 && this.printGenre) {
			pw.print("<td style='valign: top'>&nbsp;</td>");
			pw.print("<td style='valign: top; width: 160'>");
			pw.print(MyWordUtils.stringToHTMLString(movie.getGenre()) + "&nbsp;");
			pw.println("</td>");
		}
		
		// Added On
		if (orderBy != 4 && this.printAddedOn) {
			pw.print("<td style='valign: top'>&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top; width: 30'>");
			pw.print("<font size=\"+1\">&nbsp;" + GuiUtils.formatDate(movie.getAddedOn()) + "</font>&nbsp;");
			pw.println("</td>");
		}

		// Year Made
		if (orderBy != 3 && this.printYear) {
			pw.print("<td style='valign: top'>&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top; width: 30'>");
			pw.print(MyWordUtils.stringToHTMLString(movie.getYearmade()) + "&nbsp;");
			pw.println("</td>");
		}
		
		// Previously Viewed
		if (orderBy != 7 && this.printViewed) {
			pw.print("<td style='valign: top'>&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top; width: 30'>");
			pw.print("<font size=\"+1\">" + (movie.isPreviouslyViewed()?"&nbsp;Viewed":"&nbsp;Not Viewed") + "</font>&nbsp;");
			pw.println("</td>");
		}
		
		// Rating
		if (orderBy != 8 && this.printRating) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top'>");
			pw.print("<font size=\"+1\">" + MyWordUtils.stringToHTMLString(movie.getRating()) + "</font>&nbsp;");
			pw.println("</td>");
		}

		// Director
		if (orderBy != 11 && this.printDirector) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top'>");
			pw.print("<font size=\"+1\">" + MyWordUtils.stringToHTMLString(movie.getDirector()) + "</font>&nbsp;");
			pw.println("</td>");
		}

		// User Defined 1
		if (orderBy != 12 && this.printUserDefined1) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top'>");
			pw.print("<font size=\"+1\">" + MyWordUtils.stringToHTMLString(movie.getUserDefined1()) + "</font>&nbsp;");
			pw.println("</td>");
		}

		// On Loan To
		if (orderBy != 13 && this.printOnLoanTo) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td nowrap=\"nowrap\" style='valign: top'>");
			pw.print("<font size=\"+1\">" + MyWordUtils.stringToHTMLString(movie.getOnLoanTo()) + "</font>&nbsp;");
			pw.println("</td>");
		}

		// Duration
		if (this.printDuration) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td style='valign: top; width: 60'>");
			pw.print("<font size=\"+1\">" + (movie.getDuration() != null?MyWordUtils.stringToHTMLString(movie.getDuration().trim()):"") + "</font>&nbsp;");
			pw.println("</td>");
		}

		// Plot
		if (this.printPlot) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td style='valign: top; width: 600'>");
			pw.print(MyWordUtils.stringToHTMLString(movie.getPlot()) + "&nbsp;");
			pw.println("</td>");
		}

		// Classification
		if (printClassification) {
			pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
			pw.print("<td style='valign: top; width: 60'>");
			pw.print("<font size=\"+1\">" + (movie.getClassification() != null?MyWordUtils.stringToHTMLString(movie.getClassification()):"") + "</font>&nbsp;");
			pw.println("</td>");
		}

		// Each Part's actor is looked up by id; a missing actor is skipped. Names are joined with
		// ", ". A database error logs and returns, so the row ends without a cast cell, and an
		// empty or null cast list writes no cell.
		if (printCast) {
			String cast = "";
			
			Collection<?> col = null;
			try {
				col = MovieFacade.getCastByMovieId(movie);
			} catch (SQLException e) {
				GuiUtils.logError(e);
				return;
			}
			if (col != null && !col.isEmpty()) {				
				Iterator<?> it = col.iterator();
				
				while (it.hasNext()) {
					Part part = (Part) it.next();
					
					Actor actor;
					try {
						actor = MovieFacade.getActorById(part.getActor().getId());
						if (actor == null)
							continue;
							
						cast += actor.getName();
						if (it.hasNext()) {
							cast += ", ";
						}
					} catch (SQLException e) {
						GuiUtils.logError(e);
						return;
					}
				}
				
				// The joined names are escaped once, as a whole.
				cast = MyWordUtils.stringToHTMLString(cast);

				pw.print("<td style='valign: top'>&nbsp;&nbsp;</td>");
				pw.print("<td style='valign: top; width: 400'>");
				pw.print(cast + "&nbsp;");
				pw.println("</td>");
			}
		}
	}
	
	/**
	 * Writes the doctype, the UTF-8 meta tag, the inline CSS (including class h used by the
	 * headings) and the opening body tag; it must run before any row, and footer closes what it
	 * opens.
	 */
	public void header(PrintWriter pw) {
		pw.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" ");
		pw.println("\"http://www.w3.org/TR/html4/loose.dtd\">");
		pw.println("<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		pw.println("<title>Movie Manager HTML List</title>");
		pw.println("<style type=\"text/css\"> <!--");
		pw.println("a {text-decoration:none} ");
		pw.println("div,td{color:#000}");
		pw.println(".f{color:#6f6f6f}");
		pw.println(".flc,.fl:link{color:#77c}");
		pw.println("a:link,.w,a.w:link,.w a:link,.q:visited,.q:link,.q:active,.q{color:#00c; text-decoration:none}");
		pw.println("a:visited,.fl:visited{color:#551a8b; text-decoration:none}");
		pw.println("a:active,.fl:active{color:red}");
		pw.println(".t{background:#e5ecf9;color:#000}");
		pw.println(".bb{border-bottom:1px solid #36c}");
		pw.println(".bt{border-top:1px solid #36c}");
		pw.println(".j{width:34em}");
		pw.println(".h{color:#36c}");
		pw.println(".i,.i:link{color:#a90a08}");
		pw.println(".a,.a:link{color:green}");
		pw.println(".z{display:none}");
		pw.println("div.n{margin-top:1ex}");
		pw.println(".n a{font-size:10pt;color:#000}");
		pw.println(".n .i{font-size:10pt;font-weight:bold}");
		pw.println(".b a{font-size:12pt;color:#00c;font-weight:bold}");
		pw.println(".ch{cursor:pointer;cursor:hand}");
		pw.println(".tas{padding:3px}");//All sides
		pw.println(".taf{padding:3px 3px 6px 3px}");//Top,right,bottom,left
		pw.println(".tam{padding:6px 3px}");//Top and bottom,left-right
		pw.println(".tal{padding:6px 3px 3px}");//Top,left-right,bottom
		pw.println(".sl,.r{font-weight:normal;margin:0;display:inline}");
		pw.println(".sl{font-size:84%}");
		pw.println(".r{font-size:1em}");
		pw.println(".e{margin-top:.75em;margin-bottom:.75em}");
		pw.println(".g{margin-top:1em;margin-bottom:1em}");
		pw.println(".m{color:#666;font-size:84%}");
		pw.println(".sm{display:block;margin-top:0;margin-bottom:0;margin-left:40px}");
		pw.println("img{border:none}");
		pw.println("td,div,.p,a{font-family:arial,sans-serif}");
		pw.println("body {background-color:#ffffff; font-family:arial,sans-serif;}");
		pw.println("--></style></head>"); // CSS Style end tag 
		pw.println("<!-- OVERRIDE THE PAGE STYLE BY CREATING A STYLESHEET CALLED \"MovieList.css\" AND MARK THE STYLES AS \" ! important\"-->");
		pw.println("<!-- <link rel=\"stylesheet\" type=\"text/css\" media=\"screen,projection,print\" href=\"./MovieList.css\" >");
		pw.println("-->");
		pw.println("<body>");
		pw.println("");
	}

	private void footer(PrintWriter pw) {
		pw.println("");
		pw.println("</body></html>");
		pw.println("");
	}

	
	/**
	 * Turns a movie location into a URL on ipAddress through locationMap. It returns null when the
	 * location is null, shorter than 9 characters, cannot be converted, or matches no key. Keys
	 * are matched without regard to case against the converted location, and HashMap order decides
	 * which key is tried first when several match.
	 */
	private String getLocationURL(String locationParm) {
		if (locationParm == null || locationParm.length() < 9)
			return null;

		String location = ConfFileHandler.convertLocation(locationParm);
		if (location == null)
			return null;

		Iterator<String> it = locationMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			
			if (location.toUpperCase().startsWith(key.toUpperCase())) {
				// Need to check something other than just start of string
				// to eliminate coincidental strings like "d:\foobar" and "d:\foo"
				if (!locationParm.substring(key.length()).startsWith("\\")
					&& !locationParm.substring(key.length()).startsWith("/"))
						continue;
				
				// The rest of the original path after the key has its backslashes turned into
				// slashes. An .IFO path is cut back to its folder. For example,
				// "\Alien\VIDEO_TS\VIDEO_TS.IFO" after the key becomes "/Alien/VIDEO_TS", which is
				// appended after ipAddress and the mapped path.
				String temp = locationParm.substring(key.length()).replaceAll("\\\\", "/");

				// Convert IFO files to create a link to the parent directory
				if (temp.toUpperCase().endsWith(".IFO")) {
					int index = temp.lastIndexOf("/");
					temp = temp.substring(0, index);
				}

				return "http://" + ipAddress + locationMap.get(key) + temp;
			}
		}
		return null;
	}
	
	/**
	 * Copies the movie's poster bytes into the images root and returns its "/images/" URL. It
	 * returns null when there are fewer than 350 bytes, when the bytes do not decode as an image,
	 * or when the database lookup fails. The extension comes from the detected image type and
	 * defaults to ".jpg".
	 */
	private String savePoster(Movie movie) {
		
		byte[] ba = movie.getHttpPoster(); 

		if (ba != null && ba.length >= 350) {
			InputStream is = new ByteArrayInputStream(ba);
			
			ImageData imageData = null;
			try {
				imageData = new ImageData(is);
			} catch (Exception e) {
				return null;
			}

			String fileExtension = ".jpg";
			switch(imageData.type) {
				case SWT.IMAGE_GIF:
					fileExtension = ".gif";
					break;
				case SWT.IMAGE_PNG:
					fileExtension = ".png";
					break;
				case SWT.IMAGE_JPEG:
					fileExtension = ".jpg";
					break;
				case SWT.IMAGE_BMP:
					fileExtension = ".bmp";
					break;
				case SWT.IMAGE_TIFF:
					fileExtension = ".tiff";
					break;
			}
			
			String temp;
			try {
				temp = MovieFacade.getMovieImageHtmlUrl(movie.getId());
			} catch (SQLException e) {
				GuiUtils.logError(e);
				return null;
			}
			// With no usable stored URL, the name is the title's letters and digits, lowercased,
			// followed by "_" and the movie id, so "The Matrix" becomes "thematrix_" plus the id.
			// Otherwise the stored name is reused without its
			// folders or extension, so "/images/alien.jpg" becomes "alien".
			if (temp == null || temp.length() < 5) {
				temp = movie.getTitle().replaceAll("[^A-Za-z0-9]", "").toLowerCase() + "_" + movie.getId();
			} else {

				int index = temp.lastIndexOf(".");
				// A dot at index 5 or lower is not treated as an extension, so short names keep
				// any dot they have.
				if (index > 5) // Strip old file extension if any
					temp = temp.substring(0, index);
				// Whichever of slash or backslash comes last marks the folder end. With neither,
				// the index is -1 and the whole name is kept.
				index = temp.lastIndexOf("/");
				int index2 = temp.lastIndexOf("\\");
				if (index2 > index)
					index = index2;
				if (index < temp.length() + 1)
					temp = temp.substring(index + 1);
			}
			String fileName = ConfFileHandler.APACHE_IMAGES_ROOT + Activator.FILE_SEPARATOR + temp + fileExtension;
			File file = new File(fileName);
			
			// An existing file of that name is deleted first, so the save writes it fresh.
			if (file.exists())
				file.delete();

			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[]{imageData};
			imageLoader.save(fileName, SWT.IMAGE_JPEG);
			
			// The returned path starts with "/images/", one of the prefixes printMovie accepts for
			// showing a picture.
			return "/images/" + temp + fileExtension;
		}

		return null;
	}
}
