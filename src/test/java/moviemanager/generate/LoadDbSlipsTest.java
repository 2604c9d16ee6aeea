package moviemanager.generate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import moviemanager.db.MovieFacade;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * Folder scan slip: the year token cut out of a file name leaves no trailing space in the title.
 */
public class LoadDbSlipsTest {

	@Test
	public void scannedTitleLosesItsYearWithoutATrailingSpace() throws Exception {
		File folder = Files.createTempDirectory("scan").toFile();
		File file = new File(folder, "Moonlit Quarry 2001.avi");
		file.createNewFile();
		new LoadDb().load(new String[] {folder.getPath()}, new NullProgressMonitor());
		Movie movie = MovieFacade.getMoviesByTitle("Moonlit Quarry").iterator().next();
		assertEquals("Moonlit Quarry", movie.getTitle());
		assertEquals("2001", movie.getYearmade());
		assertEquals(file.getAbsolutePath(), movie.getLocation());
		MovieFacade.deleteMovie(movie, null);
		file.delete();
		folder.delete();
	}
}
