/*
 * Feeds rows straight to ImportAction's private loadRecords by reflection, with ExportAction's
 * labels as the header row. One test runs the load on a worker thread, reads the native box it
 * raises for a short row and then checks that the rows after it were stored and committed; the
 * other fills the series id and season cells by their header names and leaves the actors cell
 * empty.
 */
package moviemanager.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moviemanager.NativeBox;
import moviemanager.UI;
import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Import slip: a bad row is reported from the worker thread and skipped, and the import goes on; the rows
 * and their cast are committed. The header names the series id and season cells, and an empty actors cell
 * casts nobody.
 */
public class ImportSlipTest {

	/**
	 * A row as wide as the header with all cells empty except the title in the first and an actors
	 * cell giving "Import Actor^Lead^1", read as name, character and sequence.
	 */
	static String[] row(String title) {
		String[] row = new String[ExportAction.EXPORT_LABELS.length];
		Arrays.fill(row, "");
		row[0] = title;
		row[row.length - 1] = "Import Actor^Lead^1";
		return row;
	}

	/**
	 * loadRecords is private, so it is looked up with its exact parameter types and made
	 * accessible before each use.
	 */
	static Method loadRecords() throws Exception {
		Method load = ImportAction.class.getDeclaredMethod("loadRecords", ArrayList.class, boolean.class, IProgressMonitor.class, Shell.class);
		load.setAccessible(true);
		return load;
	}

	@Test
	public void badRowIsReportedAndSkipped() throws Exception {
		// The middle row has just one cell, so it cannot be read as a full record and is the one
		// the import must report.
		ArrayList<Object> rows = new ArrayList<Object>(Arrays.asList(ExportAction.EXPORT_LABELS, row("Import First"), new String[] {"Import Short"}, row("Import Third")));
		Method load = loadRecords();
		Shell shell = UI.waitForWorkbench().getShell();
		Throwable[] failure = new Throwable[1];
		// A reflective call wraps loadRecords' exception, so getCause keeps the exception
		// loadRecords threw itself; null means it returned normally.
		Thread worker = new Thread(() -> {
			try {
				load.invoke(null, rows, false, new NullProgressMonitor(), shell);
			} catch (Exception e) {
				failure[0] = e.getCause();
			}
		});
		// NativeBox is open before the worker starts so the box the worker raises is caught;
		// next(10) waits for its text, which must name the short row.
		try (NativeBox boxes = new NativeBox()) {
			worker.start();
			assertTrue(String.valueOf(boxes.next(10)).contains("Import Short"));
			worker.join();
		}
		assertNull(failure[0]);
		// Anything left uncommitted is rolled back first, so the third movie and its one cast
		// entry are found only if the import committed them.
		ConnectionFactory.getConnection(null).rollback();
		Movie third = MovieFacade.getMoviesByTitle("Import Third").iterator().next();
		assertEquals(1, MovieFacade.getCastByMovieId(third).size());
	}

	@Test
	public void headerNamesTheSeriesCellsAndAnEmptyActorsCellCastsNobody() throws Exception {
		List<String> labels = Arrays.asList(ExportAction.EXPORT_LABELS);
		String[] row = row("Import Episode");
		// The cells are found by their header names, so the test follows the label order; the
		// series id 4 and season 1 must come back as numbers.
		row[labels.indexOf("seriesId")] = "4";
		row[labels.indexOf("season")] = "1";
		// An empty actors cell must leave the episode with no cast, not an actor with an empty
		// name.
		row[row.length - 1] = "";
		Method load = loadRecords();
		load.invoke(null, new ArrayList<Object>(Arrays.asList(ExportAction.EXPORT_LABELS, row)), false, new NullProgressMonitor(), UI.waitForWorkbench().getShell());
		Movie episode = MovieFacade.getMoviesByTitle("Import Episode").iterator().next();
		assertEquals(4, episode.getSeriesId());
		assertEquals(1, episode.getSeason());
		assertEquals(0, MovieFacade.getCastByMovieId(episode).size());
	}
}
