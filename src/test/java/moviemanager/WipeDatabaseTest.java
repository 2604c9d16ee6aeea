package moviemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.MovieModel;
import moviemanager.vo.Movie;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Wipe Database leaves no movies, and Load Sample Data on the empty database brings the sample back.
 * EmptyDbAction asks two native confirmations on a filled database, so the wipe runs the restore that follows
 * them. SampleDataAction asks none on an empty database and runs as the menu runs it; the restart it asks for
 * is vetoed, because in this harness a restart stays in the same JVM, and the Movies view is refilled as a
 * fresh start fills it.
 */
public class WipeDatabaseTest {

	@Test
	public void wipeLeavesNoMoviesAndLoadSampleDataBringsTheSampleBack() throws Exception {
		UI.run(() -> {
			Movie movie = new Movie();
			movie.setTitle("Wipe Me");
			MovieModel.getMovieModel().insertMovie(movie);
		});
		assertEquals(1, MovieFacade.getMoviesByTitle("Wipe Me").size());

		UI.sync(() -> {
			ConnectionFactory.restoreDb(Activator.EMPTY_DB_LOCATION, false, false);
			return null;
		});
		assertEquals(0, MovieFacade.getMovieCount());
		assertEquals(0, MovieFacade.getActorCount());

		boolean[] restartAsked = new boolean[1];
		IWorkbenchListener vetoRestart = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				restartAsked[0] = true;
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		UI.run(() -> {
			PlatformUI.getWorkbench().addWorkbenchListener(vetoRestart);
			try {
				ApplicationActionBarAdvisor.getApplicationActionBarAdvisor().getIAction("moviemanager.SampleDataAction").run();
			} finally {
				PlatformUI.getWorkbench().removeWorkbenchListener(vetoRestart);
			}
			MovieModel.getMovieModel().getViewMovies(null, null);
		});
		assertTrue(restartAsked[0]);
		assertEquals(9, MovieFacade.getMovieCount());
		List<String> titles = ResourcesTest.moviesViewTitles();
		assertTrue(titles.toString(), titles.containsAll(ResourcesTest.SAMPLE_TITLES));
	}
}
