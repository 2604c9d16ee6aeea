/*
 * Runs the IMDb movie and actor loaders on titles and names the pages answer for, then reads the
 * rows back from the database and compares fields, cast and image bytes. Expected posters and
 * pictures are the files in the images folder under the stubs.dir system property. Movies and
 * actors are inserted on the UI thread through the models, while the loaders are called from the
 * test thread with the workbench shell.
 */
package moviemanager.generate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moviemanager.Activator;
import moviemanager.UI;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.vo.Actor;
import moviemanager.vo.Genre;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * IMDb lookups of movies and actors against the web stand-in.
 */
public class ImdbLookupTest {

	/**
	 * The program's own preference store, so a value changed here holds for the whole program
	 * until it is reset.
	 */
	private final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	/**
	 * Field initializers run for each test instance, so every test first waits for the workbench
	 * window before it gets its shell.
	 */
	private final Shell shell = UI.waitForWorkbench().getShell();

	@Test
	public void batchLookupFillsMoviesFromTheirTitles() throws Exception {
		Movie lighthouse = newMovie("The Glass Lighthouse");
		Movie comets = newMovie("paper comets");
		// Turned off only for this batch; the finally block puts the stored default back even when
		// the load throws.
		ips.setValue("imdbLoadSelectACandidate", false);
		try {
			new ImdbMovieLoader().loadMovieImdbData(new NullProgressMonitor(), Arrays.asList(lighthouse, comets), shell);
		} finally {
			ips.setToDefault("imdbLoadSelectACandidate");
		}

		Movie m = MovieFacade.getMovieById(lighthouse.getId());
		// The fields are joined with "|" so one failure message shows all of them; for comets,
		// looked up as "paper comets", the stored title comes back as "Paper Comets", so the title
		// is taken from the lookup.
		assertEquals("The Glass Lighthouse|2004|tt9100001|Orla Brennick|[Drama, Mystery]",
				m.getTitle() + "|" + m.getYearmade() + "|" + m.getImdbKey() + "|" + m.getDirector() + "|" + genres(m));
		List<String> cast = new ArrayList<String>();
		for (Part p : MovieFacade.getCastByMovieId(m))
			cast.add(p.getActor().getName() + " (" + p.getActor().getImdbKey() + ") as " + p.getCharacter());
		assertEquals("[Halvard Stone (nm9200001) as Aldous Finch, Ines Marr (nm9200002) as Clara Finch, "
				+ "Ren\u00e9e Okafor (nm9200003) as The Cartographer]", cast.toString());
		// The poster must equal the large image file byte for byte.
		assertArrayEquals(image("glass-lighthouse-large.png"), m.getViewPoster());

		Movie c = MovieFacade.getMovieById(comets.getId());
		assertEquals("Paper Comets|1998|Dunstan Abery|[Comedy, Family]",
				c.getTitle() + "|" + c.getYearmade() + "|" + c.getDirector() + "|" + genres(c));
		// This movie's page gives no cast, so none is stored.
		assertTrue(MovieFacade.getCastByMovieId(c).isEmpty());
		assertArrayEquals(image("paper-comets-large.png"), c.getViewPoster());
	}

	@Test
	public void actorLookupFillsNameKeyAndPicture() throws Exception {
		Actor actor = new Actor();
		actor.setName("ines marr");
		// insertActor runs on the UI thread and returns the stored actor with its id, which is
		// what the loader then updates.
		Actor saved = UI.sync(() -> ActorModel.getActorModel().insertActor(actor));
		ImdbActorLoader.getImdbLoader().loadAllActorImdbData(new ArrayList<Actor>(Arrays.asList(saved)), new NullProgressMonitor(), shell);

		Actor a = MovieFacade.getActorById(saved.getId());
		// The lower-case name "ines marr" comes back capitalised together with its key.
		assertEquals("Ines Marr (nm9200002)", a.getName() + " (" + a.getImdbKey() + ")");
		assertArrayEquals(image("ines-marr.png"), a.getActorPicture());
	}

	@Test
	public void unknownTitleOrNameGivesNoMatch() {
		Movie movie = new Movie();
		movie.setTitle("Quantum Turnip Saga");
		movie.setYearmade("1977");
		// No match makes the movie lookup return null and the actor lookup return false, with no
		// exception.
		assertNull(new ImdbMovieLoader().getMovieWithImdbData(movie, null, false, false, 4, false, false, new NullProgressMonitor(), shell));
		Actor actor = new Actor();
		actor.setName("Nobody Atall");
		assertFalse(ImdbActorLoader.getImdbLoader().getActorImdbData(actor, shell));
	}

	private static Movie newMovie(String title) {
		Movie movie = new Movie();
		movie.setTitle(title);
		// The stored movie with its id is returned from the UI thread, so the batch load and the
		// later reads refer to the same row.
		return UI.sync(() -> MovieModel.getMovieModel().insertMovie(movie));
	}

	/**
	 * The genre collection is read as Genre objects; the name list prints as "[Drama, Mystery]".
	 */
	private static String genres(Movie movie) {
		List<String> names = new ArrayList<String>();
		for (Object g : movie.getGenreCol())
			names.add(((Genre) g).getName());
		return names.toString();
	}

	private static byte[] image(String file) throws Exception {
		// Reads the expected image file whole.
		return Files.readAllBytes(Path.of(System.getProperty("stubs.dir"), "images", file));
	}
}
