/*
 * Calls the IMDb loaders for single cases: a series' episodes, a trailer link, an episode's own
 * key, a batch run without a connection and an actor key of ten characters. Movie lookups run
 * through lookup on the UI thread with the workbench shell; PageServer, opened in
 * try-with-resources, serves the given page text, or none when given null, for the lookup inside
 * its block, and NativeBox collects the text of native message boxes.
 */
package moviemanager.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import moviemanager.Activator;
import moviemanager.NativeBox;
import moviemanager.PageServer;
import moviemanager.UI;
import moviemanager.db.MovieFacade;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * IMDb lookup slips: series episodes, trailer link, episode candidates, offline batch lookup,
 * actor keys longer than nine characters.
 */
public class ImdbSlipsTest {

	/**
	 * Waits for the workbench window, up to two minutes, each time it is called.
	 */
	static Shell window() {
		return UI.waitForWorkbench().getShell();
	}

	/**
	 * Runs the movie lookup on the UI thread; url is passed on as given and is null in every test
	 * here except the trailer test, and trailerOnly is the loader's trailer flag.
	 */
	static Movie lookup(Movie movie, String url, boolean trailerOnly) {
		return UI.sync(() -> new ImdbMovieLoader().getMovieWithImdbData(movie, url, false, trailerOnly, 0, false, false, null, window()));
	}

	@Test
	public void seriesLookupLoadsItsEpisodes() throws Exception {
		Movie series = new Movie();
		// Type 1 with an IMDb key is the series case, which must store its episodes as their own
		// rows under the series id.
		series.setType(1);
		series.setTitle("Harbour Lights");
		series.setImdbKey("tt9100002");
		series.setLocation("");
		series = MovieFacade.insertMovie(series, null);
		lookup(series, null, false);
		List<String> episodes = new ArrayList<String>();
		for (Movie episode : MovieFacade.getEpisodesBySeriesId(series.getId()))
			episodes.add(episode.getEpisode());
		assertEquals(List.of("Low Tide", "The Night Ferry"), episodes);
	}

	@Test
	public void trailerLinkEndsAtItsQuote() throws Exception {
		// The link comes after 700 spaces and is followed by more markup, so the expected value
		// ends exactly at the href's closing quote.
		String page = " ".repeat(700) + "<a href=\"/video/imdb/vi123/\" class=\"video-modal\">Trailer</a><div class=\"poster\"></div>";
		try (PageServer web = new PageServer(page)) {
			// No movie is passed; the returned one carries the trailer URL read from the page.
			assertEquals("/video/imdb/vi123/", lookup(null, "http://akas.imdb.com/title/tt0000001", true).getTrailerURL());
		}
	}

	@Test
	public void episodeSearchTakesTheEpisodeKey() {
		Movie episode = new Movie();
		episode.setType(2);
		episode.setTitle("Harbour Lights");
		episode.setEpisode("Low Tide");
		episode.setImdbKey("");
		// Searching by series title and episode name must give the episode's key tt9100021, not
		// the series' key tt9100002.
		assertEquals("tt9100021", lookup(episode, null, false).getImdbKey());
	}

	@Test
	public void offlineBatchLookupSaysSo() throws Exception {
		Shell window = window();
		try (PageServer offline = new PageServer(null); NativeBox boxes = new NativeBox()) {
			// The batch runs on its own thread so this thread can read the message box it raises;
			// an empty movie list is enough for the connection check to report.
			Thread batch = new Thread(() -> new ImdbMovieLoader().loadMovieImdbData(new NullProgressMonitor(), new ArrayList<Movie>(), window));
			batch.start();
			// next(10) hands back the text of the next native box, which must be the program's
			// connection message.
			assertEquals(Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"), boxes.next(10));
			batch.join();
		}
	}

	@Test
	public void actorKeyIsReadWhole() throws Exception {
		Actor actor = new Actor();
		actor.setName("Ines Marr");
		// Ten characters after "nm"; the lookup must succeed on a page giving only the name and
		// leave the key whole.
		actor.setImdbKey("nm10000001");
		try (PageServer web = new PageServer(" <h1 itemprop=\"name\">Ines Marr</h1>")) {
			assertTrue(ImdbActorLoader.getImdbLoader().getActorImdbData(actor, window()));
		}
		assertEquals("nm10000001", actor.getImdbKey());
	}
}
