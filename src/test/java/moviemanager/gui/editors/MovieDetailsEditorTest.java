/*
 * Exercises the movie details editor on the UI thread, reading its private widgets by reflection.
 * One test creates a movie through the new-movie action, fills in title, year and genre, and
 * checks that delete does nothing before the first save. After saving, it checks that the editor,
 * the database and the movie list agree. Another inserts and removes a movie through the model.
 * The last builds a drop event by hand on the main window's drop target and checks that a new
 * editor is filled in. Tests that open an editor close it without saving.
 */
package moviemanager.gui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import moviemanager.UI;
import moviemanager.db.MovieFacade;
import moviemanager.gui.action.NewMovieAction;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

/**
 * The movie editor: a new movie typed in and saved, the delete below its confirmation box, and an IMDb URL
 * dropped on the main window.
 */
public class MovieDetailsEditorTest {

	/**
	 * A renamed field throws NoSuchFieldException and so fails the test.
	 */
	private static Object widget(MovieDetailsEditor editor, String name) throws Exception {
		Field field = MovieDetailsEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(editor);
	}

	/**
	 * Asks the movie list's content provider rather than the database, so it proves the view
	 * itself was updated.
	 */
	private static boolean listed(int id) {
		return Arrays.stream(GuiUtils.getMoviesView().getMovieListContentProvider().getElements(null))
				.anyMatch(element -> ((Movie) element).getId() == id);
	}

	@Test
	public void newMovieIsSavedAndListed() {
		IWorkbenchWindow window = UI.waitForWorkbench();
		// The nanosecond suffix keeps the title unique across runs, so the title search below
		// finds exactly one movie.
		String title = "Typed In " + System.nanoTime();
		UI.sync(() -> {
			IWorkbenchPage page = window.getActivePage();
			new NewMovieAction(window, "").run();
			MovieDetailsEditor editor = (MovieDetailsEditor) page.getActiveEditor();
			// A new movie editor is dirty before anything is typed.
			assertTrue(editor.isDirty());
			((Text) widget(editor, "titleText")).setText(title);
			((Combo) widget(editor, "yearCombo")).setText("1987");
			((Text) widget(editor, "genreText")).setText("Drama");
			((Button) widget(editor, "deleteButton")).notifyListeners(SWT.Selection, new Event());
			// Delete on a movie never saved must leave this same editor active, as there is
			// nothing in the database to remove.
			assertSame("nothing to delete before the first save", editor, page.getActiveEditor());
			((Button) widget(editor, "saveButton")).notifyListeners(SWT.Selection, new Event());

			// The active editor is fetched again instead of reusing the old reference; it must be
			// clean and named after the title.
			MovieDetailsEditor reopened = (MovieDetailsEditor) page.getActiveEditor();
			assertFalse(reopened.isDirty());
			assertEquals(title, reopened.getPartName());
			Collection<Movie> found = MovieFacade.getMoviesByTitle(title);
			assertEquals(1, found.size());
			// Reloaded by id before checking the stored year and genre.
			Movie movie = MovieFacade.getMovieById(found.iterator().next().getId());
			assertEquals("1987", movie.getYearmade());
			assertEquals("Drama", movie.getGenre());
			// The id field must show the id the database assigned, as decimal text.
			assertEquals(Integer.toString(movie.getId()), ((Text) widget(reopened, "movieIdText")).getText());
			assertTrue(listed(movie.getId()));
			page.closeEditor(reopened, false);
			return null;
		});
	}

	/** The editor's Delete asks OK/Cancel in a native box; this runs what it does after OK. */
	@Test
	public void deleteRemovesMovieFromDatabaseAndList() {
		UI.waitForWorkbench();
		UI.sync(() -> {
			Movie movie = new Movie();
			movie.setTitle("To Be Deleted " + System.nanoTime());
			// insertMovie returns the stored movie, and its id is what the checks below use.
			movie = MovieModel.getMovieModel().insertMovie(movie);
			assertTrue(listed(movie.getId()));
			MovieModel.getMovieModel().removeMovie(movie);
			// After removal the movie is gone from both the id lookup (null) and the list.
			assertNull(MovieFacade.getMovieById(movie.getId()));
			assertFalse(listed(movie.getId()));
			return null;
		});
	}

	@Test
	public void droppedImdbUrlFillsNewEditor() {
		IWorkbenchWindow window = UI.waitForWorkbench();
		UI.sync(() -> {
			// SWT keeps a control's drop target as widget data under DND.DROP_TARGET_KEY.
			DropTarget target = (DropTarget) window.getShell().getData(DND.DROP_TARGET_KEY);
			// DNDEvent is not public, so it is loaded and built by reflection; a DropTargetEvent
			// is then made from it with its first public constructor.
			Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DropTarget.class.getClassLoader())
					.getDeclaredConstructor();
			dndEvent.setAccessible(true);
			Event event = (Event) dndEvent.newInstance();
			event.widget = target;
			// The drop data is a URL line, then a title line; the year and director checked below
			// are not part of this data.
			event.data = "http://akas.imdb.com/title/tt9100001\nThe Glass Lighthouse";
			// Only the first drop listener is called, and directly, without the drag-enter and
			// drag-over steps.
			target.getDropListeners()[0].drop((DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(event));

			MovieDetailsEditor editor = (MovieDetailsEditor) window.getActivePage().getActiveEditor();
			assertEquals("The Glass Lighthouse", ((Text) widget(editor, "titleText")).getText());
			assertEquals("2004", ((Combo) widget(editor, "yearCombo")).getText());
			assertEquals("Orla Brennick", ((Text) widget(editor, "directorText")).getText());
			// The filled editor is dirty because nothing has been saved yet.
			assertTrue(editor.isDirty());
			window.getActivePage().closeEditor(editor, false);
			return null;
		});
	}
}
