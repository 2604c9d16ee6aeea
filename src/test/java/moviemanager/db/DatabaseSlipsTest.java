/*
 * Checks the database facades and models on rows that each test inserts itself, through the movie
 * and boxSet helpers, and compares what the queries return as title lists built by titles. Most
 * tests call MovieFacade directly from the test thread; the commit, box-set search and
 * search-field tests run inside UI.sync or UI.run so the models work on the workbench's UI thread.
 * Each test uses its own distinctive titles, names, genres or folder words, so its assertions look
 * only at the rows it inserted.
 */
package moviemanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import moviemanager.UI;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.BoxSet;
import moviemanager.vo.Genre;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.junit.Test;

/**
 * Database slips: writers commit, box-set search columns, year search filter, genre search
 * duplicates, search by every offered field, folder-scan duplicate checks,
 * cast actors without a key saved once, bulk change of values holding LIKE wildcards.
 */
public class DatabaseSlipsTest {

	/**
	 * Builds a movie from the given fields and stores it with MovieFacade.insertMovie, returning
	 * the stored movie; type 0 is used for plain movies, and the year search test also stores one
	 * of type 4 that it expects the search to leave out.
	 */
	static Movie movie(String title, int type, String year, String location, String genres) throws Exception {
		Movie m = new Movie();
		m.setTitle(title);
		m.setType(type);
		m.setYearmade(year);
		m.setLocation(location);
		// The genres text is comma separated, so "Slipnoir, Slipnoir Comedy" becomes a collection
		// of two genres, and an empty text gives the movie no named genre.
		m.setGenreCol(MyWordUtils.getGenreCol(genres));
		return MovieFacade.insertMovie(m, null);
	}

	/**
	 * Stores a box set through BoxSetModel; rating and onLoanTo fill the two columns that
	 * boxSetSearchUsesTheChosenColumn searches.
	 */
	static BoxSet boxSet(String title, String rating, String onLoanTo) {
		BoxSet b = new BoxSet();
		b.setTitle(title);
		b.setPersonalRating(rating);
		b.setOnLoanTo(onLoanTo);
		return BoxSetModel.getBoxSetModel().insertBoxSet(b);
	}

	/**
	 * Takes movies or box sets only, since any other element fails the BoxSet cast; the list keeps
	 * the collection's iteration order, so the tests' List.of comparisons check order as well as
	 * content.
	 */
	static List<String> titles(Collection<?> col) {
		List<String> titles = new ArrayList<String>();
		for (Object o : col)
			titles.add(o instanceof Movie ? ((Movie) o).getTitle() : ((BoxSet) o).getTitle());
		return titles;
	}

	@Test
	public void writersCommitTheirChanges() {
		UI.sync(() -> {
			// Each write below is followed by a rollback on this same connection, so a later read
			// finds only what the writer committed itself.
			Connection conn = ConnectionFactory.getConnection(null);
			Movie m = new Movie();
			m.setTitle("Commit Old");
			m.setDirector("Commit Director");
			m.setLocation("");
			m = MovieModel.getMovieModel().insertMovie(m);
			conn.rollback();
			assertNotNull(MovieFacade.getMovieById(m.getId()));
			m.setTitle("Commit New");
			MovieModel.getMovieModel().updateMovie(m);
			conn.rollback();
			assertEquals("Commit New", MovieFacade.getMovieById(m.getId()).getTitle());
			// Changes every movie whose director is "Commit Director"; the rollback and read after
			// it show that the bulk change is committed too.
			MovieFacade.bulkChangeMovie("director", "Commit Director", "Commit Changed");
			conn.rollback();
			assertEquals("Commit Changed", MovieFacade.getMovieById(m.getId()).getDirector());

			BoxSet b = boxSet("Commit Box", "", "");
			conn.rollback();
			assertNotNull(BoxSetFacade.getBoxSetById(b.getId()));
			b.setTitle("Commit Box New");
			BoxSetModel.getBoxSetModel().updateBoxSet(b);
			conn.rollback();
			assertEquals("Commit Box New", BoxSetFacade.getBoxSetById(b.getId()).getTitle());

			// The orphan genre belongs to no movie; it is committed first so that only
			// cleanupGenre's own commit can make it disappear after the rollback.
			Genre orphan = new Genre();
			orphan.setName("Commit Orphan");
			MovieFacade.insertGenre(orphan);
			conn.commit();
			GenreModel.getGenreModel().cleanupGenre();
			conn.rollback();
			assertFalse(Arrays.asList(MovieFacade.getDistinctGenres()).contains("Commit Orphan"));
			return null;
		});
	}

	@Test
	public void boxSetSearchUsesTheChosenColumn() {
		UI.sync(() -> {
			// "Keeper Set" holds quilla only in its rating and loan columns, and "Quilla Set" only
			// in its title, so a search that ignored the chosen column and matched titles would
			// return "Quilla Set" instead.
			boxSet("Keeper Set", "Quilla", "Quilla");
			boxSet("Quilla Set", "", "");
			// The column is named by the lower-cased search label, as the view searches pass it.
			assertEquals(List.of("Keeper Set"), titles(BoxSetFacade.getSelectedBoxSets(Movie.ON_LOAN_TO_LABEL.toLowerCase(), "quilla")));
			assertEquals(List.of("Keeper Set"), titles(BoxSetFacade.getSelectedBoxSets(Movie.PERSONAL_RATING_LABEL.toLowerCase(), "quilla")));
			return null;
		});
	}

	@Test
	public void searchForSeveralYearsKeepsHiddenChildrenOut() throws Exception {
		movie("Year Movie A", 0, "1901", "", "");
		movie("Year Child", 4, "1901", "", "");
		movie("Year Movie B", 0, "1902", "", "");
		// The two years are given in one value separated by a space; both 1901 movies match, and
		// the test expects only the type 0 one, in insertion order A then B.
		List<String> found = titles(MovieFacade.getSelectedViewMovies(Movie.YEAR_LABEL.toLowerCase(), "1901 1902"));
		assertEquals(List.of("Year Movie A", "Year Movie B"), found);
	}

	@Test
	public void genreSearchListsAMovieOnce() throws Exception {
		// Both genres contain "slipnoir", so a search matching each genre row on its own would
		// list the movie twice.
		movie("Genre Twice", 0, "", "", "Slipnoir, Slipnoir Comedy");
		assertEquals(List.of("Genre Twice"), titles(MovieFacade.searchMoviesByGenre("slipnoir")));
	}

	@Test
	public void everyOfferedSearchFieldCanBeSearched() {
		UI.run(() -> {
			// Passes if no label's search throws for the value "1"; the results are not checked.
			for (String label : Movie.SEARCH_LABELS)
				MovieModel.getMovieModel().getViewMovies(label, "1");
			// Null label and value refill the Movies view without a filter after the searches.
			MovieModel.getMovieModel().getViewMovies(null, null);
		});
	}

	@Test
	public void folderScanFindsStoredFoldersAndFiles() throws Exception {
		// The DVD layout keeps the title in the folder above VIDEO_TS, so the parent-folder lookup
		// must find "Scan Disc" by "Slipheat", while the file-name lookup finds only "Scan File"
		// by its file name.
		movie("Scan Disc", 0, "", "/m/Slipheat/VIDEO_TS/VTS_01_1.VOB", "");
		movie("Scan File", 0, "", "/m/x/slipheat.avi", "");
		assertEquals(List.of("Scan Disc"), titles(MovieFacade.getMoviesByParentFolder("Slipheat")));
		assertEquals(List.of("Scan File"), titles(MovieFacade.getMoviesByFileName("slipheat.avi")));
	}

	@Test
	public void savingAMovieAgainKeepsOneRowForAnActorWithoutKey() throws Exception {
		Movie m = movie("Cast Twice", 0, "", "", "");
		// The actor has a name but no IMDb key, so the second updateMovie has no key to find the
		// saved actor by and must still reuse the one row.
		Actor actor = new Actor();
		actor.setName("Ottilie Brandvek");
		Part part = new Part();
		part.setActor(actor);
		m.setCastCol(new ArrayList<Part>(List.of(part)));
		MovieFacade.updateMovie(m, null);
		MovieFacade.updateMovie(m, null);
		assertEquals(1, MovieFacade.searchActorsByName("Ottilie Brandvek").size());
	}

	@Test
	public void bulkChangeFindsValuesWithLikeWildcards() throws Exception {
		// The title holds "%", a LIKE wildcard; the change must report exactly one changed row and
		// replace only the matched part, turning "Bulk 50% Off" into "Bulk Half Price".
		movie("Bulk 50% Off", 0, "", "", "");
		assertEquals(1, MovieFacade.bulkChangeMovie("title", "50% Off", "Half Price"));
		assertEquals(List.of("Bulk Half Price"), titles(MovieFacade.getSelectedViewMovies(Movie.TITLE_LABEL.toLowerCase(), "Bulk Half")));
	}
}
