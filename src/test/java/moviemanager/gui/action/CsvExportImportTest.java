/*
 * Runs one series movie with season, disk, viewed flag, date, genres and a two-actor cast out
 * through a CSV file and back in as a new movie, then compares the copy's fields and cast with the
 * original. The original, the copy and both actors are deleted in the finally block whether the
 * assertions pass or not.
 */
package moviemanager.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import moviemanager.UI;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

/**
 * ExportAction.run and ImportAction.run only run through a native folder/file dialog and native message boxes.
 * So the export row is written here in ExportAction's cell order with the program's own formatters
 * (EXPORT_LABELS, getTypeText, formatDate, getGenre, getActorsString), and the file is read back by
 * ImportAction's own CSVReader call and its loadRecords, the code the import's progress dialog runs.
 */
public class CsvExportImportTest {

	@Test
	public void exportedMovieImportsBackWithTypeGenresAndCast() throws Exception {
		// The characters hold "^" and "|", which the actors cell uses as separators; the import is
		// expected to bring them back with a space, as "Eve Twin" and "Max Ghost".
		Movie series = new Movie();
		series.setTitle("Csv Round Trip Lane");
		series.setType(Movie.MOVIE_TYPE_SERIES);
		series.setSeason(2);
		series.setDiskNumber(3);
		series.setPreviouslyViewed(true);
		series.setAddedOn(GuiUtils.getDate("2024-05-06"));
		series.setGenreCol(MyWordUtils.getGenreCol("Comedy, Drama"));
		series.setCastCol(Arrays.asList(part("Csvia Northcote", "Eve^Twin", 1), part("Csvan Holt", "Max|Ghost", 2)));
		series = MovieFacade.insertMovie(series, null);
		Movie copy = null;
		try {
			Movie exported = null;
			// The exported movie is taken from getAllMovies so the row is built from the movie as
			// the full list loads it, not from the object just inserted.
			for (Movie movie : MovieFacade.getAllMovies())
				if (movie.getId() == series.getId())
					exported = movie;
			// The file has a fixed name in the temporary directory, so it is overwritten on each
			// run and deleted only when the assertions pass.
			File file = new File(System.getProperty("java.io.tmpdir"), "MovieManagerExport.csv");
			CSVWriter writer = new CSVWriter(new FileWriter(file), ',');
			writer.writeNext(ExportAction.EXPORT_LABELS);
			writer.writeNext(exportRow(exported));
			writer.close();

			// Every CSV row comes back as a String array; the list is typed Object because
			// loadRecords takes the rows that way, header row first.
			ArrayList<Object> all = new ArrayList<Object>(new CSVReader(new FileReader(file)).readAll());
			assertEquals(Arrays.asList(ExportAction.EXPORT_LABELS), Arrays.asList((String[]) all.get(0)));
			// loadRecords is private and static, so it is reached by reflection and invoked with a
			// null target.
			Method loadRecords = ImportAction.class.getDeclaredMethod("loadRecords", ArrayList.class, boolean.class,
					org.eclipse.core.runtime.IProgressMonitor.class, Shell.class);
			loadRecords.setAccessible(true);
			Shell shell = UI.waitForWorkbench().getShell();
			loadRecords.invoke(null, all, false, new NullProgressMonitor(), shell);

			// The copy has the same title, so it is told apart by an id larger than the
			// original's.
			for (Movie movie : MovieFacade.getMoviesByTitle(series.getTitle()))
				if (movie.getId() > series.getId())
					copy = movie;
			assertNotNull("imported row", copy);
			assertEquals(Movie.MOVIE_TYPE_SERIES, copy.getType());
			assertEquals(2, copy.getSeason());
			assertEquals(3, copy.getDiskNumber());
			assertTrue(copy.isPreviouslyViewed());
			assertEquals("2024-05-06", GuiUtils.formatDate(copy.getAddedOn()));
			// getGenre builds its text from the genre collection, so the copy's genres are read
			// from the database first.
			copy.setGenreCol(MovieFacade.getGenreByMovieId(copy));
			assertEquals("Comedy, Drama", copy.getGenre());
			List<Part> original = new ArrayList<Part>(MovieFacade.getCastByMovieId(series));
			List<Part> imported = new ArrayList<Part>(MovieFacade.getCastByMovieId(copy));
			assertEquals(2, imported.size());
			// The same actor ids in the same order show the import reuses the stored actors
			// instead of creating new ones.
			assertEquals(original.get(0).getActor().getId(), imported.get(0).getActor().getId());
			assertEquals(original.get(1).getActor().getId(), imported.get(1).getActor().getId());
			assertEquals("Eve Twin", imported.get(0).getCharacter());
			assertEquals("Max Ghost", imported.get(1).getCharacter());
			assertEquals(2, imported.get(1).getSequence());
			file.delete();
		} finally {
			// The cast is read before the movies are deleted so its actors can still be found and
			// deleted after them.
			Collection<Part> cast = MovieFacade.getCastByMovieId(series);
			if (copy != null)
				MovieFacade.deleteMovie(copy, null);
			MovieFacade.deleteMovie(series, null);
			for (Iterator<Part> it = cast.iterator(); it.hasNext();)
				MovieFacade.deleteActor(it.next().getActor());
		}
	}

	/**
	 * Builds an unsaved actor and part; insertMovie stores both with the movie.
	 */
	private static Part part(String name, String character, int sequence) {
		Actor actor = new Actor();
		actor.setName(name);
		Part part = new Part();
		part.setActor(actor);
		part.setCharacter(character);
		part.setSequence(sequence);
		return part;
	}

	/** One data row in ExportAction's cell order. */
	private static String[] exportRow(Movie movie) throws Exception {
		// Empty strings fill the cells this row leaves blank, and numbers and the flag are turned
		// into text with + "", such as "3" and "true".
		return new String[] {movie.getTitle(), movie.getTypeText(), movie.getEpisode(),
				GuiUtils.formatDate(movie.getAddedOn()), movie.getGenre(), movie.getDirector(), movie.getWriter(),
				"", movie.getYearmade(), movie.getDuration(), movie.getRating(), movie.getDiskNumber() + "",
				movie.getPlot(), movie.getClassification(), movie.getPersonalRating(), movie.getLocation(),
				movie.getOnLoanTo(), movie.getUserDefined1(), movie.getImdbKey(), movie.isPreviouslyViewed() + "",
				"", movie.getSeason() + "", "", ExportAction.getActorsString(MovieFacade.getCastByMovieId(movie))};
	}
}
