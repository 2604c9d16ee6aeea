/*
 * Tests the word utility's string helpers without any UI. They cover list, display and sort
 * titles, genre list parsing, HTML escaping, e-mail checks and the cleanup of IMDb page text. The
 * helper builds a movie of a given type with season 1, episode 2 and an episode name, so each
 * title format shows which parts it adds.
 */
package moviemanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import moviemanager.vo.Genre;
import moviemanager.vo.Movie;

import org.junit.Test;

public class MyWordUtilsTest {

	private static Movie movie(int type, String title) {
		Movie movie = new Movie();
		movie.setType(type);
		movie.setTitle(title);
		movie.setSeason(1);
		movie.setEpisodeNumber(2);
		movie.setEpisode("Lost Luggage");
		return movie;
	}

	@Test
	public void listTitleLeavesOutTheEpisodeNameAndDisplayTitleAddsIt() {
		Movie episode = movie(Movie.MOVIE_TYPE_EPISODE, "Tales");
		// A movie with no title formats to the empty string.
		assertEquals("", MyWordUtils.formatListTitle(new Movie()));
		assertEquals("Tales", MyWordUtils.formatListTitle(movie(Movie.MOVIE_TYPE_MOVIE, "Tales")));
		// A series adds its season, an episode adds season and episode number; only the display
		// title also adds the episode name.
		assertEquals("Tales S1", MyWordUtils.formatListTitle(movie(Movie.MOVIE_TYPE_SERIES, "Tales")));
		assertEquals("Tales S1 E2", MyWordUtils.formatListTitle(episode));
		assertEquals("Tales S1 E2 Lost Luggage", MyWordUtils.formatDisplayTitle(episode));
	}

	@Test
	public void sortTitleDropsOneLeadingListedWord() {
		// Splitting "A  The" on single spaces gives "A", "" and "The"; the empty entry must not
		// strip anything.
		String[] words = "A  The".split(" ");
		assertEquals("Matrix", MyWordUtils.formatSortTitle(movie(0, "The Matrix"), true, words));
		// "Theatre" begins with "The" but is kept, so only a whole leading word is dropped.
		assertEquals("Theatre of Blood", MyWordUtils.formatSortTitle(movie(0, "Theatre of Blood"), true, words));
		assertEquals("The Matrix", MyWordUtils.formatSortTitle(movie(0, "The Matrix"), false, null));
	}

	@Test
	public void genreListIsTheInverseOfMovieGenre() {
		// Blank or null text gives an empty collection; blank items between commas are skipped,
		// and joining the genres back gives "Comedy, Drama".
		assertTrue(MyWordUtils.getGenreCol("  ").isEmpty());
		assertTrue(MyWordUtils.getGenreCol(null).isEmpty());
		List<String> names = new ArrayList<String>();
		for (Genre genre : MyWordUtils.getGenreCol("Comedy, ,Drama"))
			names.add(genre.getName());
		assertEquals("[Comedy, Drama]", names.toString());
		Movie movie = new Movie();
		movie.setGenreCol(MyWordUtils.getGenreCol("Comedy, Drama"));
		assertEquals("Comedy, Drama", movie.getGenre());
	}

	@Test
	public void htmlEscapeCoversMarkupQuotesAndNonAscii() {
		// Ampersand, quote and angle brackets become named entities; any non-ASCII character
		// becomes a decimal reference, as é becomes &#233;.
		assertEquals("Tom &amp; &quot;Jerry&quot; &lt;b&gt; Am&#233;lie", MyWordUtils.stringToHTMLString("Tom & \"Jerry\" <b> Amélie"));
		assertEquals("", MyWordUtils.stringToHTMLString(null));
	}

	@Test
	public void emailMustBeLocalAtDomainDotTld() {
		assertTrue(MyWordUtils.validateEmail("ann.lee@mail.example.com"));
		assertFalse(MyWordUtils.validateEmail(""));
		assertFalse(MyWordUtils.validateEmail(null));
		// A domain without a dot fails, and so does a space in the local part.
		assertFalse(MyWordUtils.validateEmail("ann@localhost"));
		assertFalse(MyWordUtils.validateEmail("ann lee@example.com"));
	}

	@Test
	public void imdbTextLosesTagsAndEntitiesAndNbspTrimsAway() {
		// The tag breaks across a line, and the trailing &nbsp; must turn into a character that
		// trim() removes; trim leaves U+00A0 in place.
		String cell = "<td class=\"title\"\n><a href=\"/title/tt1/\">Am&eacute;lie &amp; Co</a>&nbsp;</td>";
		assertEquals("Amélie & Co", MyWordUtils.convertHtmlCharacters(MyWordUtils.removeTags(cell)).trim());
		// Decimal and hex references both decode; an unknown entity is left as it is.
		assertEquals("é é &bogus;", MyWordUtils.convertHtmlCharacters("&#233; &#xE9; &bogus;"));
	}
}
