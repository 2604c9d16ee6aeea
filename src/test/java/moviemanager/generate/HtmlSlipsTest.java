/*
 * Builds the HTML list for one movie filed under a genre made for the test and checks the page
 * text for escaped episode rows and the IMDb search link, and checks that a monitor cancelled
 * beforehand makes the build throw.
 */
package moviemanager.generate;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import moviemanager.db.MovieFacade;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * HTML list slips: episode rows, IMDb search links, cancel.
 */
public class HtmlSlipsTest {

	/**
	 * Inserts the movie under the given genre, then writes the list for that genre through
	 * ListBuilder2 into a temporary file and returns its text; the movie stays in the database.
	 */
	static String generate(String genre, Movie movie, NullProgressMonitor monitor) throws Exception {
		movie.setLocation("/m/list.avi");
		movie.setGenreCol(MyWordUtils.getGenreCol(genre));
		MovieFacade.insertMovie(movie, null);
		File file = File.createTempFile("list", ".html");
		file.deleteOnExit();
		new ListBuilder2().buildList(monitor, file.getPath(), genre, false);
		return Files.readString(file.toPath());
	}

	@Test
	public void episodeRowEscapesTitleAndEpisodeApart() throws Exception {
		Movie episode = new Movie();
		episode.setType(2);
		episode.setTitle("A&B");
		episode.setEpisode("X<Y");
		String page = generate("Htmlepisode", episode, new NullProgressMonitor());
		// Title and episode are escaped each on its own around the unescaped "<br>", and season
		// and episode numbers still at their defaults print as S0 and E0.
		assertTrue(page, page.contains("A&amp;B S0 E0<br>X&lt;Y"));
	}

	@Test
	public void imdbSearchLinkCarriesTheRawTitle() throws Exception {
		Movie movie = new Movie();
		movie.setTitle("Tom & \"Jerry\"");
		movie.setYearmade("1999");
		String page = generate("Htmllink", movie, new NullProgressMonitor());
		// In the query the "&" is gone and its two spaces remain as %20%20, quotes become %22 and
		// the year's brackets %28 and %29, while the separator before q is written as &amp; inside
		// the attribute.
		assertTrue(page, page.contains("href=\"http://www.imdb.com/find?s=tt&amp;q=Tom%20%20%22Jerry%22%20%281999%29\""));
	}

	@Test
	public void cancelledGenerationFails() throws Exception {
		NullProgressMonitor cancelled = new NullProgressMonitor();
		// The monitor is cancelled before buildList starts, so the build is expected to end with a
		// RuntimeException instead of a page.
		cancelled.setCanceled(true);
		assertThrows(RuntimeException.class, () -> generate("Htmlcancel", new Movie(), cancelled));
	}
}
