/*
 * Regression checks over views, dialogs and sorting. Most tests run on the UI thread through
 * UI.sync after switching perspective. Dialog tests open the dialog with UI.async, wait for its
 * shell by title, then click through it and close it. Afterwards they check the shared preference
 * store and reset the keys they changed to their defaults. Helpers find buttons by label
 * recursively and fake a click by setting the selection and firing a Selection event.
 */
package moviemanager.gui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import moviemanager.Activator;
import moviemanager.UI;
import moviemanager.gui.dialogs.ImdbMovieLookupDialog;
import moviemanager.gui.dialogs.MovieViewTableConfigDialog;
import moviemanager.gui.dialogs.YesNoDialog;
import moviemanager.gui.editors.ActorDetailsEditorInput;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.BoxSet;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * View and dialog slips: actor navigation, search kept on save, hash lookup, billing order,
 * column reset, lookup options, yes/no answer.
 */
public class ViewSlipsTest {

	/**
	 * The plug-in's own preference store, shared with the running application, so the dialogs read
	 * and write these same values.
	 */
	private final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	static void show(String perspective) throws Exception {
		PlatformUI.getWorkbench().showPerspective(perspective, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/**
	 * Depth-first over nested composites; returns the first button whose text equals the label
	 * exactly, or null.
	 */
	static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Composite && button((Composite) c, text) != null)
				return button((Composite) c, text);
		}
		return null;
	}

	/**
	 * setSelection fires no event in SWT, so the Selection event is sent by hand after it;
	 * listeners that read getSelection then see the new state.
	 */
	static void click(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	static Shell window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Assumes the active editor is an actor editor; any other input type throws
	 * ClassCastException.
	 */
	static Actor editorActor() {
		return ((ActorDetailsEditorInput) GuiUtils.getActivePage().getActiveEditor().getEditorInput()).getActor();
	}

	@Test
	public void actorNavigationInTextModeShowsTheActorInTheEditor() {
		UI.sync(() -> {
			show("moviemanager.ActorsPerspective");
			// Two actors are inserted so that there is a next actor after the first.
			for (String name : new String[] {"Nav Actor One", "Nav Actor Two"}) {
				Actor actor = new Actor();
				actor.setName(name);
				ActorModel.getActorModel().insertActor(actor);
			}
			ActorsView view = GuiUtils.getActorsView();
			view.textSelected();
			// getFirstActor and getNextActor must each show the actor they return in the active
			// editor.
			assertEquals(view.getFirstActor().getId(), editorActor().getId());
			assertEquals(view.getNextActor().getId(), editorActor().getId());
			GuiUtils.getActivePage().closeAllEditors(false);
			return null;
		});
	}

	@Test
	public void savingAMovieKeepsTheSearchResult() {
		UI.sync(() -> {
			show("moviemanager.MoviesPerspective");
			Movie movie = new Movie();
			movie.setTitle("Kept Zephyrine");
			movie.setLocation("");
			movie = MovieModel.getMovieModel().insertMovie(movie);
			MoviesView view = GuiUtils.getMoviesView();
			view.setSearchFieldComboText(Movie.TITLE_LABEL);
			view.setSearchTextText("Zephyrine");
			Field search = MoviesView.class.getDeclaredField("searchButton");
			search.setAccessible(true);
			((Button) search.get(view)).notifyListeners(SWT.Selection, new Event());
			assertEquals(1, view.getMovieListContentProvider().getElements(null).length);
			// Saving the movie must not replace the filtered list: it still holds one element.
			MovieModel.getMovieModel().updateMovie(movie);
			assertEquals(1, view.getMovieListContentProvider().getElements(null).length);
			// Clears the search and reloads the list so later tests start from the full list.
			view.setSearchTextText("");
			MovieModel.getMovieModel().getViewMovies(null, null);
			return null;
		});
	}

	@Test
	public void savedBoxSetCopyRefreshesItsRow() {
		UI.sync(() -> {
			show("moviemanager.BoxSetPerspective");
			BoxSet boxSet = new BoxSet();
			boxSet.setTitle("Hash Old");
			boxSet = BoxSetModel.getBoxSetModel().insertBoxSet(boxSet);
			// A clone with a new title is saved rather than the inserted instance; the table's
			// first column must then show the new title.
			BoxSet copy = (BoxSet) boxSet.clone();
			copy.setTitle("Hash New");
			BoxSetModel.getBoxSetModel().updateBoxSet(copy);
			boolean shown = false;
			for (TableItem item : GuiUtils.getBoxSetView().getBoxSetListTableViewer().getTable().getItems())
				shown |= item.getText(0).equals("Hash New");
			assertTrue(shown);
			show("moviemanager.MoviesPerspective");
			return null;
		});
		// Runs outside the UI thread: a movie and an actor with equal ids must equal their clones
		// and hash alike, so each HashSet of the pair holds one element.
		Movie movie = new Movie();
		movie.setId(7);
		Actor actor = new Actor();
		actor.setId(7);
		actor.setName("");
		actor.setImdbKey("");
		assertEquals(1, new HashSet<Object>(Arrays.asList(movie, movie.clone())).size());
		assertEquals(1, new HashSet<Object>(Arrays.asList(actor, actor.clone())).size());
	}

	@Test
	public void filmographySortsByBillingNumber() {
		// Sequences 10, 2, 1 in that order: sorting them as text would give 1, 10, 2, so the
		// expected 1, 2, 10 proves numeric order.
		Part[] parts = new Part[3];
		for (int i = 0; i < 3; i++) {
			parts[i] = new Part();
			parts[i].setSequence(new int[] {10, 2, 1}[i]);
		}
		new ActorMoviesSorter(ActorMoviesSorter.SEQUENCE).sort(null, parts);
		assertEquals(List.of(1, 2, 10), List.of(parts[0].getSequence(), parts[1].getSequence(), parts[2].getSequence()));
	}

	@Test
	public void columnResetIsKeptByTheNextClick() {
		// Column visibility is a comma-separated list of booleans; replacing the first "true,true"
		// with "true,false" makes the stored value differ from the default before the dialog
		// opens.
		String defaults = ips.getDefaultString("moviesViewColumns");
		ips.setValue("moviesViewColumns", defaults.replaceFirst("true,true", "true,false"));
		UI.sync(() -> {
			show("moviemanager.MoviesPerspective");
			return null;
		});
		// Opened with async because open() blocks until the dialog closes; this thread waits for
		// the shell by its title instead.
		UI.async(() -> {
			MovieViewTableConfigDialog dialog = new MovieViewTableConfigDialog(window());
			dialog.setMoviesView(GuiUtils.getMoviesView());
			dialog.open();
		});
		Shell dialog = UI.waitForShell(Activator.getMessage("msg_SelectTheColumnsToDisplay"));
		UI.run(() -> {
			// Reset restores the default columns, and the next click must start from that state.
			// With defaults "true,true,true", unticking the last column must store
			// "true,true,false".
			click(button(dialog, Activator.getMessage("msg_ResetColumns")), true);
			click(button(dialog, MoviesView.COLUMN_LABELS[MoviesView.COLUMN_COUNT - 1]), false);
			dialog.close();
		});
		assertEquals(defaults.substring(0, defaults.lastIndexOf(',')) + ",false", ips.getString("moviesViewColumns"));
		// Reset so later tests see the default columns.
		ips.setToDefault("moviesViewColumns");
	}

	@Test
	public void useImdbKeyOptionLeavesNewMoviesOnlyOff() {
		// Starts with new-movies-only off; ticking the IMDb-key option must leave it off.
		ips.setValue("imdbLoadNewMoviesOnly", false);
		UI.async(() -> new ImdbMovieLookupDialog(window()).open());
		Shell dialog = UI.waitForShell(Activator.getMessage("msg_GetMovieInformationfromIMDbViatheInternet"));
		UI.run(() -> {
			click(button(dialog, "Lookup using the IMDb Key when available"), true);
			dialog.close();
		});
		assertTrue(ips.getBoolean("imdbLoadUseImdbKey"));
		assertFalse(ips.getBoolean("imdbLoadNewMoviesOnly"));
		ips.setToDefault("imdbLoadUseImdbKey");
		ips.setToDefault("imdbLoadNewMoviesOnly");
	}

	@Test
	public void yesNoDialogTellsNoFromYes() {
		// Opened without blocking so the No click can happen in the same sync call, and the return
		// code is read afterwards.
		int code = UI.sync(() -> {
			YesNoDialog dialog = new YesNoDialog(window());
			dialog.setBlockOnOpen(false);
			dialog.open();
			click(button(dialog.getShell(), Activator.getMessage("msg_No")), true);
			return dialog.getReturnCode();
		});
		assertEquals(Window.CANCEL, code);
	}
}
