/*
 * Shows the actors of a shared ActorModel in a workbench view, either as a sortable two-column
 * table (text mode) or as a hand-painted, vertically scrolled grid of actor images with names
 * (image mode). The nested ActorContentProvider registers as a change listener on the model and
 * receives actor arrays through setElements. In image mode it sorts a copy, stamps each actor's
 * array index and sizes the scrollbar. Switching modes disposes every control and rebuilds it,
 * carries over the search and movie-combo text, and stores the mode in the preference store.
 * Selection lives in the table viewer in text mode and in the selectedActor field in image mode,
 * and the editing, deletion, IMDb and cast actions read it from there.
 */
package moviemanager.gui.views;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.dialogs.ActorSearchDialog;
import moviemanager.gui.dialogs.AddToCastDialog;
import moviemanager.gui.dialogs.ImdbActorLookupDialog;
import moviemanager.gui.editors.ActorDetailsEditor;
import moviemanager.gui.editors.ActorDetailsEditorInput;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.IActorViewer;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class ActorsView extends ViewPart {
	/**
	 * Container for the actor table in text mode; it is disposed whenever the view switches to
	 * image mode.
	 */
	private Composite mainTextComposite;
	private TableColumn nameColumn;

	private TableViewer actorListTableViewer;
	private Table actorListTable;
	private Canvas scrollComposite;

	private Action imdbLookupAction;
	private Action imdbWebAction;
	private Action moviesAction;
	private Action searchAction;
	/**
	 * Shared model instance; the content provider adds and removes itself as its change listener.
	 */
	private ActorModel actorModel = ActorModel.getActorModel();

	String[] years;
	private Action addItemAction;
	private Action editItemAction;
	private Action deleteItemAction;
	private Action selectAllAction;
	private Action addToCastAction;
	private Action textAction;
	private Action imagesAction;
	/**
	 * Header-click sort state. It is reloaded from the preference store each time the table is
	 * built, so it survives mode switches and restarts.
	 */
	private boolean descending = false;
	/**
	 * Index of the last sorted column. Clicking the same header again toggles descending; clicking
	 * the other header keeps the current direction.
	 */
	protected int oldColumn = -1;

	private Composite parent;
	/**
	 * 0 selects the table (ACTORS_VIEW_TEXT_MODE) and 1 selects the image grid
	 * (ACTORS_VIEW_IMAGE_MODE). Some code compares against the literal 0, so both constants must
	 * keep these values.
	 */
	private int actorsViewMode;
	private Button sortDescendingButton;

	private Action sortAction;

	public int getActorsViewMode() {
		return actorsViewMode;
	}

	/**
	 * One provider instance is kept across mode rebuilds, so its elements array outlives the
	 * controls that display it.
	 */
	private ActorContentProvider actorContentProvider = new ActorContentProvider();

	/**
	 * The only selection in image mode. In text mode it holds the last actor chosen, and
	 * textSelected uses it to restore the table selection.
	 */
	private Actor selectedActor;

	public static final int MARGIN = 10;
	public static final int IMAGE_HEIGHT = ImageUtils.getRequiredMoviesViewImageHeight(5);
	public static final int TEXT_HEIGHT = Activator.TEXT_HEIGHT_HINT * 2; // 2 lines
	public static final int IMAGE_WIDTH = ImageUtils.getRequiredMoviesViewImageWidth(5);
	/**
	 * Row pitch of the image grid in pixels: image box plus two text lines plus 20 px padding. It
	 * is also the scrollbar's line increment and the divisor when mapping pixels to rows.
	 */
	public static final int SIZE = IMAGE_HEIGHT + TEXT_HEIGHT + 20;
	/**
	 * Pixel distance from the top of the virtual grid to the top of the visible canvas. Paint,
	 * click and key handling all subtract it. It is static, so every instance of the view shares
	 * it.
	 */
	public static int scrollOffset = 0;
	int lastX = 0;
	/**
	 * Number of actors in the last image-mode setElements; it feeds the scrollbar maximum in the
	 * resize handler.
	 */
	private int actorCount = 0;
	/**
	 * Actors drawn by the most recent paint, with their x/y set. Click hit-testing and setActor
	 * use it to find what is on screen.
	 */
	private ArrayList<Actor> visibleActors;
	private ScrollBar verticalScrollBar;

	public static final String ID = "moviemanager.ActorsView";

	// ActorsViewMode OPTIONS: Text or Images
	public static final int ACTORS_VIEW_TEXT_MODE = 0;
	public static final int ACTORS_VIEW_IMAGE_MODE = 1;

	/**
	 * Set while the view changes the movie combo text itself, so the combo's selection listener
	 * does not call getActorsByMovie.
	 */
	private boolean widgetUpdate = false;

	// combo
	private Combo moviesCombo;

	/**
	 * Title of the movie whose cast is listed; empty means all actors. It decides how addActor and
	 * removeActor reload, and which combo entry a rebuild restores.
	 */
	private String selectedMovie="";

	/**
	 * Parallel to movieTitles: same index, same movie. Combo item i maps to index i - 2, because
	 * an empty entry and ALL_ACTORS are inserted in front.
	 */
	private int[] movieIds;
	private String[] movieTitles;
	/**
	 * Read by setActor in image mode. While false, the next setActor skips scrolling and sets the
	 * flag back to true.
	 */
	private boolean repositionList = false;

	private Text searchText;

	private Button searchButton;

	private TableColumn idColumn;

	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	private PreferenceChgListener preferenceChgListener;

	private Composite searchComposite;

	/**
	 * Placeholder drawn for actors without image bytes. It is rebuilt on every paint and on a
	 * background-colour preference change.
	 */
	private Image blankImage = null;

	private Button resetButton;

	/**
	 * Builds a transparent IMAGE_WIDTH x IMAGE_HEIGHT placeholder with the active shell's
	 * background colour. It needs a running workbench with an active window, even when called from
	 * the constructor.
	 */
	private void setBlankImage() {
		// The previous placeholder is disposed first; otherwise each call (one per paint) would
		// leave an image handle behind.
		GuiUtils.cleanupImage(blankImage);
		ImageData imageData = new ImageData(IMAGE_WIDTH, IMAGE_HEIGHT, 16,
				new PaletteData(255, 255, 255));
		// A new ImageData is zero-filled, so with pixel value 0 transparent the whole placeholder
		// draws as transparent.
		imageData.transparentPixel = 0;
		blankImage = new Image(PlatformUI.getWorkbench().getDisplay(),
				imageData);
		blankImage.setBackground(GuiUtils.getBackgroundColor(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell()));
	}

	/**
	 * The constructor.
	 */
	public ActorsView() {
		// The listener adds itself to the preference store in its own constructor; dispose removes
		// it again.
		preferenceChgListener = new PreferenceChgListener();
		setBlankImage();
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		// The part name comes from the message bundle and is set before the site is attached.
		setPartName(Activator.getMessage("msg_Actors"));
		setSite(site);
	}

	@Override
	public void dispose() {
		// The preference listener is removed first, so no language or colour event reaches
		// controls that are about to be disposed.
		ips.removePropertyChangeListener(preferenceChgListener);
		GuiUtils.cleanupImage(blankImage);
		// Detaches the provider from the model so model changes stop calling into disposed
		// widgets.
		actorContentProvider.dispose();
		GuiUtils.cleanupControl(mainTextComposite);
		GuiUtils.cleanupControl(scrollComposite);
		GuiUtils.cleanupControl(searchComposite);
		super.dispose();
	}

	// select the first actor and open it in the editor
	public void openEditor() {
		// Text mode only, since it reads the table. Selects the first row and opens it in an
		// editable editor; an empty table is left untouched.
		if (actorListTable.getItemCount() == 0)
			return;
		actorListTable.select(0);
		actorDoubleClick();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		// Focus goes to whichever control the current mode displays: the table or the canvas.
		if (actorsViewMode == 0)
			actorListTable.setFocus();
		else
			scrollComposite.setFocus();
	}

	/**
	 * Image mode only. Scrolls so that the selected actor's row is near the top, mapping its array
	 * index proportionally onto the scroll range. Example: 100 actors, selected index 50,
	 * scrollbar maximum 5000, thumb 500. The relative position is 0.5, giving 5000 * 0.5 = 2500,
	 * minus one row height, clamped to 0..4500.
	 */
	private void repositionList() {

		if (actorsViewMode == 0)
			return;
		Object[] elements = actorContentProvider.getElements(null);
		if (elements.length == 0)
			return;
		int newScrollOffset = scrollOffset;
		int min = verticalScrollBar.getMinimum();
		int max = verticalScrollBar.getMaximum() - verticalScrollBar.getThumb();

		float index = 0;

		// With no selection the index stays 0, which leads to the top of the grid.
		if (selectedActor != null)
			index = selectedActor.getArrayIndex();

		float elementsLength = elements.length;
		float relativePosition = index / elementsLength;

		// The fraction applies to the full content height, which is the scrollbar maximum (max
		// plus thumb), not just the scrollable range.
		newScrollOffset = (int) ((max + verticalScrollBar.getThumb()) * relativePosition);

		// Moves up one row height so the selected row sits one row below the top edge rather than
		// flush with it.
		newScrollOffset -= SIZE;

		if (newScrollOffset > max)
			newScrollOffset = max;

		if (newScrollOffset < min)
			newScrollOffset = min;

		// The canvas offset and the scrollbar thumb are updated together so painting and the thumb
		// stay in step; nothing is done when the offset would not change.
		if (newScrollOffset != scrollOffset) {
			scroll(newScrollOffset);
			verticalScrollBar.setSelection(newScrollOffset);
		}

	}

	/**
	 * Shared handler for clicks and programmatic selection. A null event means a call from code,
	 * and a mouse event with any button other than the left one is ignored. It opens the actor
	 * read-only or raises its open editor, tells the model, records the actor and refocuses the
	 * view.
	 */
	private void actorSelected(Event event) {
		if (event != null && event.button != 1) // not a left mouse click
			return;
		// action enablement
		crudActionEnablement();

		Actor actor = getSelectedActor();
		if (actor == null)
			return;

		// The read-only flag is set before lookup, so findEditor looks for an input matching this
		// one. How inputs match depends on ActorDetailsEditorInput's equality.
		ActorDetailsEditorInput adei = new ActorDetailsEditorInput(actor);
		adei.setReadOnly(true);
		ActorDetailsEditor editor = (ActorDetailsEditor) GuiUtils
				.getActivePage().findEditor(adei);

		if (editor != null) {
			// open and make active
			GuiUtils.getActivePage().bringToTop(editor);
		} else {
			try {
				// open
				GuiUtils.getActivePage().openEditor(adei,
						"moviemanager.ActorDetailsEditor");
			} catch (PartInitException e) {
				// A failure to open is only logged; the model update and selection below still
				// run.
				GuiUtils.logError(e.getMessage(), e);
			}
		}

		// update model
		ActorModel.getActorModel().updateActorMoviesView(actor);
		// Recorded so that image mode, which has no widget selection, knows the current actor.
		selectedActor = actor;
		// Opening or raising an editor can take focus, so it is handed back to the view to keep
		// arrow-key navigation working.
		if (actorsViewMode == 0)
			actorListTable.setFocus();
		else
			scrollComposite.setFocus();
	}

	/**
	 * Returns null when nothing is selected and shows no message, unlike getSelectedActors. In
	 * text mode only the first of several selected rows is returned.
	 */
	public Actor getSelectedActor() {
		if (actorsViewMode == 0) {
			IStructuredSelection selection = ((IStructuredSelection) actorListTableViewer.getSelection());
			if (actorListTable.getItemCount() == 0 || selection.isEmpty())
				return null;
			return (Actor) selection.getFirstElement();
		} else
			return selectedActor;
	}

	/**
	 * Only stores the given actor as the current selection. It neither repaints the grid nor
	 * changes the table selection.
	 */
	public void setSelectedMovie(Actor selectedActor) {
		this.selectedActor = selectedActor;
	}

	/**
	 * Returns every selected actor, or a one-element list in image mode. When nothing is selected
	 * it shows an information box and returns null, so callers must check for null.
	 */
	private Collection<Actor> getSelectedActors() {
		if (actorsViewMode == 0) {
			IStructuredSelection selection = ((IStructuredSelection) actorListTableViewer.getSelection());
			if (actorListTable.getItemCount() == 0 || selection.isEmpty()) {
				GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseselectanActor"));
				return null;
			}
			Collection<Actor> actors = new ArrayList<Actor>();
			Iterator<?> it = selection.iterator();
			while (it.hasNext()) {
				Actor actor = (Actor) it.next();
				actors.add(actor);
			}
			return actors;
		} else {
			if (selectedActor == null) {
				GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseselectanActor"));
				return null;
			}
			ArrayList<Actor> actors = new ArrayList<Actor>();
			actors.add(selectedActor);
			return actors;
		}

	}

	/**
	 * Moves the selection one actor forward and opens it. In text mode, no selection starts at row
	 * 0 and the last row returns null. In image mode it steps through the sorted elements by array
	 * index; past the end the current actor comes back unchanged. Example: 10 actors with index 9
	 * selected reads elements[10], which throws, so actor 9 is returned.
	 */
	public Actor getNextActor() {
		if (actorsViewMode == 0) {
			if (actorListTable.getItemCount() == 0)
				return null;
			int[] indices = actorListTable.getSelectionIndices();
			TableItem ti = null;
			int i = 0;
			if (indices.length > 0) {
				i = indices[0];
				if (i >= actorListTable.getItemCount() - 1)
					return null;
				i++;
			}
			// Setting a Table selection from code sends no selection event, so actorSelected is
			// called explicitly to open the editor.
			actorListTable.setSelection(i);
			actorSelected(null);
			ti = actorListTable.getItem(i);
			selectedActor = (Actor) ti.getData();
			return selectedActor;
		} else {
			Object[] elements = actorContentProvider.getElements(null);
			if (selectedActor == null)
				return null;

			// The outer catch turns any failure in actorSelected or repositionList into a null
			// result.
			try {
				try {
					// getArrayIndex is only meaningful after an image-mode setElements has stamped
					// the indexes.
					selectedActor = (Actor) elements[selectedActor.getArrayIndex() + 1];
				} catch (Exception e) {
					// ref too big
					return selectedActor;
				}
				actorSelected(null);
				repositionList();
			} catch (Exception e) {
				return null;
			}
			return selectedActor;
		}
	}

	/**
	 * Mirror of getNextActor. With no selection, text mode starts at the last row; row 0 returns
	 * null. In image mode, stepping below index 0 returns the current actor unchanged.
	 */
	public Actor getPreviousActor() {
		if (actorsViewMode == 0) {
			if (actorListTable.getItemCount() == 0)
				return null;
			int[] indices = actorListTable.getSelectionIndices();
			TableItem ti = null;
			int i = actorListTable.getItemCount() - 1;
			if (indices.length > 0) {
				i = indices[0];
				if (i <= 0)
					return null;
				i--;
			}
			actorListTable.setSelection(i);
			actorSelected(null);
			ti = actorListTable.getItem(i);
			selectedActor = (Actor) ti.getData();
			return selectedActor;
		} else {
			Object[] elements = actorContentProvider.getElements(null);
			if (selectedActor == null)
				return null;
			try {
				try {
					selectedActor = (Actor) elements[selectedActor.getArrayIndex() - 1];
				} catch (Exception e) {
					// ref out of range
					return selectedActor;
				}
				actorSelected(null);
				repositionList();
			} catch (Exception e) {
				return null;
			}
			return selectedActor;
		}
	}

	/**
	 * Selects and opens the first actor; returns null when the list is empty. Image mode also
	 * scrolls it into view.
	 */
	public Actor getFirstActor() {
		if (actorsViewMode == 0) {
			if (actorListTable.getItemCount() == 0)
				return null;
			TableItem ti = null;
			actorListTable.setSelection(0);
			actorSelected(null);
			ti = actorListTable.getItem(0);
			return (Actor) ti.getData();
		} else {
			Object[] elements = actorContentProvider.getElements(null);
			if (elements.length == 0)
				return null;
			selectedActor = (Actor) elements[0];
			actorSelected(null);
			repositionList();
			return selectedActor;
		}
	}

	/**
	 * Selects and opens the last actor; returns null when the list is empty. Image mode also
	 * scrolls toward it.
	 */
	public Actor getLastActor() {
		if (actorsViewMode == 0) {
			if (actorListTable.getItemCount() == 0)
				return null;
			TableItem ti = null;
			actorListTable.setSelection(actorListTable.getItemCount() - 1);
			actorSelected(null);
			ti = actorListTable.getItem(actorListTable.getItemCount() - 1);
			return (Actor) ti.getData();
		} else {
			Object[] elements = actorContentProvider.getElements(null);
			if (elements.length == 0)
				return null;
			try {
				selectedActor = (Actor) elements[elements.length - 1];
			} catch (Exception e) {
				// ref too big
				return selectedActor;
			}
			actorSelected(null);
			repositionList();
			return selectedActor;
		}

	}

	/**
	 * Switches to the table. It only acts while image mode is active, which the enabled states of
	 * the two toggle actions encode.
	 */
	public void textSelected() {
		if (!imagesAction.isEnabled() && textAction.isEnabled()) {
			String prevSearchtext = "";
			if (searchText != null && !searchText.isDisposed())
				prevSearchtext = searchText.getText();
			String prevMoviesComboText = "";
			if (moviesCombo != null && !moviesCombo.isDisposed())
				prevMoviesComboText = moviesCombo.getText();

			textAction.setEnabled(false);
			imagesAction.setEnabled(true);

			// The mode is set before rebuilding, because content-provider callbacks raised during
			// construction branch on it.
			actorsViewMode = 0;
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
			Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
			shell.setCursor(cursor);

			// Every search-row and content control is disposed, because the two modes lay out the
			// parent with different grid layouts.
			GuiUtils.cleanupControl(searchComposite);
			GuiUtils.cleanupControl(moviesCombo);
			GuiUtils.cleanupControl(mainTextComposite);
			GuiUtils.cleanupControl(scrollComposite);
			GuiUtils.cleanupControl(sortDescendingButton);
			GuiUtils.cleanupControl(searchButton);
			GuiUtils.cleanupControl(searchText);
			GuiUtils.cleanupControl(resetButton);
			createTextPartControl();

			// Restored under the widgetUpdate guard, so the combo listener does not reload actors.
			widgetUpdate = true;
			searchText.setText(prevSearchtext);
			moviesCombo.setText(prevMoviesComboText);
			widgetUpdate = false;

			selectAllAction.setEnabled(true);
			// The table row is chosen from the array index that the grid's sort assigned.
			if (selectedActor != null) {
				// set selection on table
				if (selectedActor.getArrayIndex() > 0)
					actorListTableViewer.getTable().setSelection(
							selectedActor.getArrayIndex());
			}
			actorListTable.setFocus();

			// Relayouts all descendants so the new controls get sizes.
			parent.layout(true, true);
			getSite().getShell().setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Switches to the image grid. Unlike textSelected it has no guard, so calling it again while
	 * in image mode rebuilds the grid.
	 */
	public void imagesSelected() {
		String prevSearchtext = "";
		if (searchText != null && !searchText.isDisposed())
			prevSearchtext = searchText.getText();
		String prevMoviesComboText = "";
		if (moviesCombo != null && !moviesCombo.isDisposed())
			prevMoviesComboText = moviesCombo.getText();

		textAction.setEnabled(true);
		imagesAction.setEnabled(false);

		actorsViewMode = 1;
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		GuiUtils.cleanupControl(moviesCombo);
		GuiUtils.cleanupControl(sortDescendingButton);
		GuiUtils.cleanupControl(mainTextComposite);
		GuiUtils.cleanupControl(scrollComposite);

		GuiUtils.cleanupControl(searchButton);
		GuiUtils.cleanupControl(searchText);
		GuiUtils.cleanupControl(resetButton);
		GuiUtils.cleanupControl(searchComposite);
		createImagePartControl();

		widgetUpdate = true;
		searchText.setText(prevSearchtext);
		moviesCombo.setText(prevMoviesComboText);
		widgetUpdate = false;

		// Feeding the provider its own array runs the image-mode branch of setElements: it sorts,
		// stamps array indexes and sets the scrollbar range the grid needs.
		actorContentProvider.setElements(actorContentProvider.getElements(null));
		selectAllAction.setEnabled(false);
		parent.layout(true, true);

		// Runs after the layout, so the canvas client area and scrollbar range are real when the
		// selected actor is scrolled into view.
		repositionList();

		getSite().getShell().setCursor(null);
		cursor.dispose();
	}

	public void redrawImageComposite() {
		if (actorsViewMode == ACTORS_VIEW_IMAGE_MODE)
			scrollComposite.redraw();
	}

	/**
	 * Each call replaces every action field with new instances carrying the current message texts.
	 * Menus, toolbar and global handlers must then be rebuilt to show them, as initialize and the
	 * language listener do.
	 */
	private void contributeActions() {
		searchAction = new Action() {
			@Override
			public void run() {
				searchSelected();
			}
		};
		searchAction.setText(Activator.getMessage("msg_Search"));
		searchAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("binoculars1_trans.gif"));

		addItemAction = new Action(Activator.getMessage("msg_NewActor")) {
			@Override
			public void run() {
				createEditor(new Actor());
			}
		};
		addItemAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("new_file.gif"));

		editItemAction = new Action(Activator.getMessage("msg_Edit")) {
			@Override
			public void run() {
				editActor();
			}
		};
		editItemAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("text_edit.gif"));

		deleteItemAction = new Action("Delete") {
			@Override
			public void run() {
				deleteActors();
			}
		};
		deleteItemAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("trash.gif"));

		selectAllAction = new Action(Activator.getMessage("msg_SelectAll")) {
			@Override
			public void run() {
				selectAll();
			}
		};

		addToCastAction = new Action(Activator.getMessage("msg_AddToMovieCast")) {
			@Override
			public void run() {
				addToCast();
			}
		};
		addToCastAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("dvd_icon16_trans.gif"));

		imdbLookupAction = new Action(Activator.getMessage("msg_IMDbLookup")) {
			@Override
			public void run() {
				imdbLookup();
			}
		};
		imdbLookupAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("web_lookup.gif"));

		imdbWebAction = new Action(Activator.getMessage("msg_GotoIMDb")) {
			@Override
			public void run() {
				imdbWebSelected();
			}
		};
		imdbWebAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("imdb_18.gif"));

		moviesAction = new Action(Activator.getMessage("msg_Movies")) {
			@Override
			public void run() {
				getActorsMovies();
			}
		};
		moviesAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("dvd_icon16_trans.gif"));

		@SuppressWarnings("unused")
		Action deleteMovieAction = new Action() {
			@Override
			public void run() {
				deleteActors();
			}
		};

		textAction = new Action(Activator.getMessage("msg_Text")) {
			@Override
			public void run() {
				textSelected();
			}
		};
		textAction.setImageDescriptor(GuiUtils.getImageDescriptor("text.gif"));

		imagesAction = new Action(Activator.getMessage("msg_Images")) {
			@Override
			public void run() {
				imagesSelected();
			}
		};
		imagesAction
				.setImageDescriptor(GuiUtils.getImageDescriptor("images.gif"));

		// Has no label; it is only run by the Desc checkbox in image mode.
		sortAction = new Action() {
			@Override
			public void run() {
				sortImages();
			}
		};

	}

	private void createToolbar() {
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		// The toolbar is rebuilt after a language change, so earlier entries are removed first.
		tbm.removeAll();
		tbm.add(textAction);
		tbm.add(imagesAction);
		tbm.add(searchAction);
		tbm.add(addItemAction);
		tbm.add(deleteItemAction);
		tbm.add(moviesAction);
	}

	private void createMenu() {
		// The view menu is cleared before refilling, so a rebuild after a language change does not
		// duplicate entries.
		IMenuManager mgr = getViewSite().getActionBars().getMenuManager();
		try {
			mgr.removeAll();
		} catch (Exception e) {
			// empty
		}
		mgr.add(textAction);
		mgr.add(imagesAction);
		mgr.add(new Separator());

		mgr.add(searchAction);

		mgr.add(new Separator());
		mgr.add(selectAllAction);
	}

	private void createContextMenu() {

		// With remove-all-when-shown, the menu is emptied and refilled by fillContextMenu on every
		// opening, so actions recreated by contributeActions appear without rebuilding the menu.
		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(actorListTableViewer
				.getControl());
		actorListTableViewer.getControl().setMenu(menu);
		// Registered with the table viewer as selection provider, so other contributions can add
		// items at the MB_ADDITIONS marker.
		getSite().registerContextMenu(menuMgr, actorListTableViewer);

	}

	/**
	 * Routes the workbench's Select All and Delete commands to this view's actions while the view
	 * is active.
	 */
	private void hookGlobalActions() {
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
				selectAllAction);
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				deleteItemAction);
	}

	private void fillContextMenu(IMenuManager mgr) {

		mgr.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		mgr.add(editItemAction);
		mgr.add(deleteItemAction);
		mgr.add(new Separator());
		mgr.add(imdbLookupAction);
		mgr.add(imdbWebAction);
		mgr.add(new Separator());
		mgr.add(addToCastAction);
		mgr.add(moviesAction);
		mgr.add(new Separator());
		mgr.add(selectAllAction);
	}

	/**
	 * Same items as the table menu except Select All, which image mode keeps disabled.
	 */
	private void fillImageContextMenu(IMenuManager mgr) {
		mgr.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		mgr.add(editItemAction);
		mgr.add(deleteItemAction);
		mgr.add(new Separator());
		mgr.add(imdbLookupAction);
		mgr.add(imdbWebAction);
		mgr.add(new Separator());
		mgr.add(addToCastAction);
		mgr.add(moviesAction);
	}

	/**
	 * The guard keeps this programmatic change from reloading actors through the combo listener.
	 */
	public void setMoviesComboText(String text) {
		widgetUpdate = true;
		moviesCombo.setText(text);
		widgetUpdate = false;
	}

	/**
	 * Opens the selected actor in an editable editor, or explains that none is selected.
	 */
	private void editActor() {
		Actor actor = getSelectedActor();
		if (actor == null) {
			GuiUtils.infoMessageBox(Activator
					.getMessage("msg_PleaseselectanActor"));
			return;
		}
		createEditor(actor);
	}

	/**
	 * Opens the editor in edit mode. New actors arrive here as a fresh Actor from addItemAction.
	 * An open failure is logged and nothing else happens.
	 */
	private void createEditor(Actor actor) {
		ActorDetailsEditorInput adei = new ActorDetailsEditorInput(actor);
		adei.setReadOnly(false);
		try {
			GuiUtils.getActivePage().openEditor(adei,
					"moviemanager.ActorDetailsEditor");
		} catch (PartInitException e) {
			GuiUtils.logError(e.getMessage(), e);
		}

	}

	/**
	 * Deletes the selection after confirmation. Order: collect the actors (null means the message
	 * was already shown), confirm, remember the first selected row, close actor editors (the user
	 * may cancel), then remove each actor through the model. Afterwards it picks a new selection
	 * and updates the current actor and status line.
	 */
	private void deleteActors() {

		Collection<Actor> actors = getSelectedActors();
		if (actors == null || actors.isEmpty())
			return;


		// confirm


		if (GuiUtils
				.infoOkCancelMessageBox(Activator
						.getMessage("msg_DeleteTheSelectedActors(s)")) != SWT.OK)
			return;

		int selectionIndex = 0;
		if (actorsViewMode == 0) {
			// In text mode getSelectedActors has already ensured a non-empty selection, so element
			// 0 exists.
			selectionIndex = actorListTable.getSelectionIndices()[0];
		}


		//	close edit screen if open

		if (!GuiUtils.closeActorEditors(true))
			return; // closure not confirmed


		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);

		try {
			Iterator<Actor> it = actors.iterator();
			while (it.hasNext()) {
				Actor actor = it.next();
				actorModel.removeActor(actor);
			}

			// set selection on table
			if (actorsViewMode == 0) { // not in image mode
				if (actorListTable != null && !actorListTable.isDisposed() && actorListTable.getItemCount() > 0) {
					// The post-decrement yields the original index, so the row at the first
					// deleted actor's former position is selected; deleting from row 0 selects row
					// 0.
					actorListTable.setSelection(selectionIndex > 0 ? selectionIndex-- : 0);
				}
			} else
				selectedActor = null; // clear selection for image mode

			// Reads back the selection. In image mode it was just cleared, so the model's current
			// actor becomes a blank new Actor.
			selectedActor = getSelectedActor();
			if (selectedActor != null)
				actorModel.setCurrentActor(selectedActor);
			else
				actorModel.setCurrentActor(new Actor());
			ActorModel.getActorModel().removeActor(null);
			GuiUtils.setStatusLineAll(GuiUtils.getViewPart());

		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Text mode only: opens the first selected row in an editable editor; no selection does
	 * nothing.
	 */
	private void actorDoubleClick() {
		ISelection selection = actorListTableViewer.getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		Actor actor = (Actor) obj;

		if (actor == null)
			return;
		createEditor(actor);
	}

	/**
	 * The preference is written before re-feeding elements, because setElements reads
	 * actorsViewSortDescending to choose the sort direction.
	 */
	private void sortImages() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);

		try {

			ips.setValue("actorsViewSortDescending",
					sortDescendingButton.getSelection());
			actorContentProvider.setElements(actorContentProvider.getElements(null));

		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}

	}

	/**
	 * For the selected actors it checks that the IMDb site is reachable, closes actor editors (a
	 * cancelled close aborts), then hands all actors to one lookup dialog.
	 */
	private void imdbLookup() {

		Collection<Actor> actors = getSelectedActors();
		if (actors == null || actors.isEmpty())
			return;

		if (!HTTPConnection.testConnection("http://akas.imdb.com")) {
			GuiUtils
					.errorMessageBox(Activator
							.getMessage("msg_Cannotconnecttoimdb.Pleasecheckyourinternetconnectionandproxysettings"));
			return;
		}

		if (!GuiUtils.closeActorEditors(true))
			return; // closure not confirmed

		if (!actors.isEmpty()) {
			ImdbActorLookupDialog dialog = new ImdbActorLookupDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell());
			dialog.setActors(actors);
			dialog.open();
		}
	}

	/**
	 * Opens the system browser at the actor's IMDb page. A trimmed key longer than 8 characters
	 * goes straight to the name page; anything shorter falls back to a name search with the name
	 * URL-encoded as UTF-8. A null key or name throws inside the try and is only logged.
	 */
	private void imdbWebSelected() {
		Actor actor = getSelectedActor();
		if (actor == null)
			return;
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			if (actor.getImdbKey().trim().length() > 8)
				GuiUtils.openNativeBrowser(Activator.IMDB_BROWSER_URL + "/name/"
						+ actor.getImdbKey().trim() + "/");
			else
				GuiUtils.openNativeBrowser(Activator.IMDB_BROWSER_URL + "/find?s=nm&q="
						+ URLEncoder.encode(actor.getName().trim(), "UTF-8"));
		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Asks the movie model for this actor's movies by id, then switches the workbench to the
	 * movies perspective.
	 */
	private void getActorsMovies() {
		Actor actor = getSelectedActor();
		if (actor == null)
			return;

		MovieModel.getMovieModel().getViewMovies(actor.getId());
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench().showPerspective("moviemanager.MoviesPerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			e.printStackTrace();
			GuiUtils.logError(e.getMessage(), e);
		}
	}

	/**
	 * The dialog receives this view through setMoviesView so it can act on it.
	 */
	private void searchSelected() {
		ActorSearchDialog dialog = new ActorSearchDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.setMoviesView(this);
		dialog.open();
	}

	/**
	 * Opens one AddToCastDialog per selected actor, in selection order.
	 */
	private void addToCast() {
		Collection<Actor> actors = getSelectedActors();
		if (actors == null)
			return;
		Iterator<Actor> it = actors.iterator();
		while (it.hasNext()) {
			Actor actor = it.next();
			AddToCastDialog dialog = new AddToCastDialog(PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.setActor(actor);
			dialog.open();
		}
	}

	/**
	 * Selecting table rows from code sends no selection event, so the action states are updated
	 * here.
	 */
	private void selectAll() {
		actorListTableViewer.getTable().selectAll();

		// update action enablement
		crudActionEnablement();
	}

	/**
	 * Loads the actors for the combo's current entry. Items are "", ALL_ACTORS, then movieTitles
	 * in order, so item i maps to movieIds[i - 2]. Example: item 3 loads movieIds[1]. Items 0 and
	 * 1 other than ALL_ACTORS, and indexes past the list, return with nothing loaded. The search
	 * text is cleared, and image mode scrolls back to the top.
	 */
	private void getActorsByMovie() {
		if (sortDescendingButton != null && !sortDescendingButton.isDisposed())
			sortDescendingButton.setFocus();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		try {
			// Cleared first, so an empty or out-of-range choice leaves the view in the all-actors
			// state.
			selectedMovie = "";
			if (moviesCombo.getText().equals(""))
				return;
			searchText.setText("");
			if (moviesCombo.getText().equals(Movie.ALL_ACTORS)) {
				actorModel.getAllActors();
				selectedMovie = "";
			} else {
				int i = moviesCombo.getSelectionIndex();
				// the movies start after the empty and ALL_ACTORS entries
				if (i < 2 || i > movieIds.length + 1)
					return;
				selectedMovie = moviesCombo.getText();
				// The wait cursor is only shown for the per-movie query; the finally block resets
				// and disposes it on every path.
				shell.setCursor(cursor);
				int movieId = movieIds[i - 2];

				actorModel.getActorsByMovieId(movieId);
			}
			// move to the top of the list
			if (actorsViewMode == 1) {
				int min = verticalScrollBar.getMinimum();
				if (min != scrollOffset) {
					scroll(min);
					verticalScrollBar.setSelection(min);
				}
				scrollComposite.redraw();
			}
		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Delete is enabled exactly when getSelectedActor finds an actor.
	 */
	private void crudActionEnablement() {
		if (getSelectedActor() != null) {
			deleteItemAction.setEnabled(true);
		} else {
			deleteItemAction.setEnabled(false);
		}
	}

	/**
	 * Relabels the controls after a language change. Each one is checked, because the controls of
	 * the inactive mode are disposed.
	 */
	private void setText() {
		// set text in all gui controls
		if (searchButton != null && !searchButton.isDisposed()) {
			searchButton.setText(Activator.getMessage("msg_Search"));
		}
		if (sortDescendingButton != null && !sortDescendingButton.isDisposed()) {
			sortDescendingButton.setText(Activator.getMessage("msg_Desc"));
		}
		// redraw actor text view column names
		if (nameColumn != null && !nameColumn.isDisposed()) {
			// The id column is created together with the name column, so the check on nameColumn
			// covers both.
			nameColumn.setText(Activator.getMessage("msg_Name"));
			idColumn.setText(Activator.getMessage("msg_ActorId"));
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {

		// Builds the view in the stored mode. Movie titles are loaded first because both builders
		// fill the combo from them. The actions are created only afterwards in initialize, so
		// their enabled states are set last.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);

		loadMoviesComboData();

		SWTResourceManager.registerResourceUser(parent);
		this.parent = parent;
		loadPreferences();
		if (actorsViewMode == ACTORS_VIEW_IMAGE_MODE)
			createImagePartControl();
		else
			createTextPartControl();
		initialize();
		if (actorsViewMode == ACTORS_VIEW_IMAGE_MODE) {
			selectAllAction.setEnabled(false);
			textAction.setEnabled(true);
			imagesAction.setEnabled(false);
		} else {
			selectAllAction.setEnabled(true);
			textAction.setEnabled(false);
			imagesAction.setEnabled(true);
		}
		shell.setCursor(null);
		cursor.dispose();
	}

	/**
	 * Builds the image mode: a search row (text, Search button, movie combo, Desc checkbox, Reset)
	 * above a double-buffered canvas. All actor drawing, scrolling, hit-testing and key navigation
	 * are done by hand in the canvas listeners. The mode is written to the preference store as 1.
	 */
	private void createImagePartControl() {

		ips.setValue("actorsViewMode", 1); // update preference setting

		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 1;
		parentLayout.marginRight = 0;
		parentLayout.makeColumnsEqualWidth = false;
		parent.setLayout(parentLayout);

		searchComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.verticalIndent = 0;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 6;
		gridLayout.marginHeight = 0;
		gridLayout.marginRight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.makeColumnsEqualWidth = false;
		searchComposite.setLayoutData(gridData);
		searchComposite.setLayout(gridLayout);

		gridData = new GridData();
		gridData.heightHint = Activator.TEXT_HEIGHT_HINT;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		searchText = new Text(searchComposite, SWT.BORDER | SWT.SINGLE);
		searchText.setLayoutData(gridData);

		// Enter in the search field runs the same search as the button.
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR)
					searchbuttonWidgetSelected();
			}
		});

		searchButton = new Button(searchComposite, SWT.PUSH | SWT.CENTER);
		gridData = new GridData();
		gridData.heightHint = 28;
		gridData.horizontalIndent = 5;
		searchButton.setText(Activator.getMessage("msg_Search"));
		searchButton.setLayoutData(gridData);

		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				searchbuttonWidgetSelected();
			}
		});

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalIndent = 15;
		gridData.widthHint = 120;
		moviesCombo = new Combo(searchComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		moviesCombo.setVisibleItemCount(20);
		moviesCombo.setLayoutData(gridData);
		moviesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!widgetUpdate)
					getActorsByMovie();
			}
		});

		// add data
		moviesCombo.setItems(movieTitles);
		moviesCombo.add(Movie.ALL_ACTORS, 0);
		moviesCombo.add("", 0);

		// A remembered movie is shown again only if its title is still among movieTitles;
		// otherwise ALL_ACTORS is shown only when nothing was remembered.
		if (selectedMovie != null && !selectedMovie.equals("")
				&& !selectedMovie.equals(Movie.ALL_ACTORS)) {
			for (int i = 0; i < movieTitles.length; i++) {
				if (movieTitles[i].equals(selectedMovie)) {
					moviesCombo.setText(selectedMovie);
					break;
				}
			}
		} else {
			moviesCombo.setText(Movie.ALL_ACTORS);
		}

		gridData = new GridData();
		gridData.horizontalIndent = 15;
		sortDescendingButton = new Button(searchComposite, SWT.CHECK);
		sortDescendingButton.setLayoutData(gridData);
		sortDescendingButton.setText(Activator.getMessage("msg_Desc"));
		// Shares the actorsViewSortDescending key with the table's header sorting, so both modes
		// start in the same direction.
		sortDescendingButton.setSelection(ips
				.getBoolean("actorsViewSortDescending"));
		sortDescendingButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sortAction.run();
			}
		});

		// reset button
		resetButton = new Button(searchComposite, SWT.PUSH | SWT.CENTER);
		GridData buttonLData = new GridData();
		buttonLData.horizontalIndent = 10;
		buttonLData.heightHint = 28;
		resetButton.setLayoutData(buttonLData);
		resetButton.setText(Activator.getMessage("msg_Reset"));
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				resetbuttonWidgetSelected();
			}
		});

		//		 Setup the ScrollComposite
		scrollComposite = new Canvas(parent, SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED);
		GridData gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.verticalIndent = 4;
		scrollComposite.setLayoutData(gridData1);
		verticalScrollBar = scrollComposite.getVerticalBar();
		// One arrow click on the scrollbar moves exactly one row.
		verticalScrollBar.setIncrement(SIZE);

		// Add the event listeners
		scrollComposite.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Thumb and page size equal the visible height. The maximum is (actorCount +
				// columns) * SIZE / columns, roughly one row beyond the last. Example: 23 actors,
				// 4 columns, SIZE 200 gives 27 * 200 / 4 = 1350 px.
				int height = scrollComposite.getClientArea().height;
				verticalScrollBar.setThumb(height);
				verticalScrollBar.setPageIncrement(height);
				int colCount = getColumnCount();
				try {
					verticalScrollBar.setMaximum((actorCount + colCount)
							* SIZE / getColumnCount());
				} catch (Exception e) {
					// empty
				}
			}
		});

		// Thumb drags and clicks go through scrollForMouseWheel, which moves at most one row per
		// event.
		verticalScrollBar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				scrollForMouseWheel(verticalScrollBar.getSelection());
			}
		});

		// Arrow keys select the next or previous actor and let those methods scroll. Page keys
		// scroll by the visible height, clamped to the scroll range. Home and End select the first
		// or last actor and jump to the ends of the range.
		scrollComposite.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int newScrollOffset = scrollOffset;
				int max = verticalScrollBar.getMaximum()
						- verticalScrollBar.getThumb();
				int min = verticalScrollBar.getMinimum();
				int increment = verticalScrollBar.getIncrement();
				int pageIncrement = verticalScrollBar.getPageIncrement();

				switch (event.keyCode) {

				case SWT.ARROW_DOWN:
					getNextActor();
					newScrollOffset = Math.min(max, newScrollOffset
							+ increment);
					newScrollOffset = scrollOffset;
					break;

				case SWT.ARROW_UP:
					getPreviousActor();
					newScrollOffset = scrollOffset;
					break;

				case SWT.PAGE_UP:
					newScrollOffset = Math.max(min, newScrollOffset
							- pageIncrement);
					break;

				case SWT.PAGE_DOWN:
					newScrollOffset = Math.min(max, newScrollOffset
							+ pageIncrement);
					break;

				case SWT.HOME:
					// Cleared while the first actor is selected, so a setActor callback during the
					// jump does not scroll; the offset is set to min below and the flag is
					// restored.
					repositionList = false;
					getFirstActor();
					newScrollOffset = min;
					repositionList = true;
					break;

				case SWT.END:
					repositionList = false;
					getLastActor();
					newScrollOffset = max;
					repositionList = true;
					break;
				}

				// Only a changed offset scrolls the canvas and moves the thumb.
				if (newScrollOffset != scrollOffset) {
					scroll(newScrollOffset);
					verticalScrollBar.setSelection(newScrollOffset);
				}
			}

		});

		// Paint the visible part of the scrollComposite
		scrollComposite.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				GC gc = event.gc;
				// Rows are found from the damaged area. Example: offset 450, event.y 0, height
				// 500, SIZE 200 gives first 450 / 200 = 2 and last 950 / 200 = 4, so rows 2 to 4
				// are drawn.
				int first = (scrollOffset + event.y) / SIZE;
				int last = (scrollOffset + event.y + event.height) / SIZE;
				// remember visible actors for the screen updates; used by mouse clicks
				visibleActors = new ArrayList<Actor>();
				setBlankImage();
				for (int i = first; i <= last; i++)
					drawImageRow(i, gc);
			}
		});

		scrollComposite.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {

				// Hit-tests against the positions recorded by the last paint. A click on empty
				// space or between images selects nothing.
				Actor actor = getClickedActor(event.x, event.y);
				if (actor != null) {
					// While false, a setActor call reaching the provider during selection does not
					// scroll; the flag is set back to true afterwards.
					repositionList = false;
					selectedActor = actor;
					actorSelected(event);
					scrollComposite.redraw();
					repositionList = true;
				}
			}

		});

		// The mouse-down listener has already set selectedActor, so the edit action opens the
		// actor under the double click.
		scrollComposite.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {

				editItemAction.run();
			}

		});

		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager mgr) {
				fillImageContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(scrollComposite);
		scrollComposite.setMenu(menu);
		// Registered under its own id with the site's selection provider, separately from the
		// table's menu.
		getSite().registerContextMenu("actorImagesMenuId", menuMgr,
				getSite().getSelectionProvider());

		// Passing the model as both old and new input removes the provider as listener and then
		// adds it again, so repeated rebuilds deregister before registering.
		actorContentProvider.inputChanged(null, actorModel, actorModel);
		GuiUtils.setDefaultColors(parent);
	}

	// number of image columns that fit in the client area
	private int getColumnCount() {
		Rectangle rect = scrollComposite.getClientArea();
		int count = (rect.width + (IMAGE_WIDTH) - ((IMAGE_WIDTH) / 2))
				/ (IMAGE_WIDTH + 10);
		if (count < 1)
			count = 1;
		return count;
	}

	/**
	 * Scrolls toward the scrollbar's new position by at most one row. Example: offset 0, selection
	 * 1000, SIZE 200 gives delta -1000, cut to -200; the offset becomes 200 and the thumb is set
	 * back to 200.
	 */
	private void scrollForMouseWheel(int newScrollOffset) {
		int delta = scrollOffset - newScrollOffset;
		delta = delta > SIZE ? SIZE : delta;
		delta = delta < -SIZE ? -SIZE : delta;

		Rectangle rect = scrollComposite.getClientArea();
		// Moves the existing pixels by delta, then the full redraw repaints with the new offset.
		scrollComposite.scroll(rect.x, rect.y + delta, rect.x, rect.y,
				rect.width, rect.height, false);
		scrollOffset += (delta * -1);
		verticalScrollBar.setSelection(scrollOffset);
		scrollComposite.redraw();
	}

	/**
	 * Scrolls to an absolute offset without clamping; callers keep it within the scrollbar's
	 * minimum and maximum.
	 */
	public void scroll(int newScrollOffset) {

		int delta = scrollOffset - newScrollOffset;
		Rectangle rect = scrollComposite.getClientArea();
		scrollComposite.scroll(rect.x, rect.y + delta, rect.x, rect.y,
				rect.width, rect.height, false);
		scrollOffset = newScrollOffset;
		scrollComposite.redraw();
	}

	/**
	 * Draws one grid row. Cell i uses element index * columns + i, at x = 10 + i * (IMAGE_WIDTH +
	 * 10) and y = SIZE * index + MARGIN - scrollOffset. Example: row 2, 4 columns, cell 1 draws
	 * element 9. The position is stored on the actor for hit-testing.
	 */
	private void drawImageRow(int index, GC gc) {
		int numColumns = getColumnCount();
		Display display = Display.getCurrent();

		// highlight for a selected actor
		Color selectedColor = SWTResourceManager.getColor(65, 105, 225);
		for (int i = 0; i < numColumns; i++) {
			int y = SIZE * index + IMAGE_HEIGHT - IMAGE_HEIGHT + MARGIN
					- scrollOffset;
			int x = 10 + (10 * i) + (IMAGE_WIDTH * i);
			Actor actor = null;
			try {
				// Past the end of the array the lookup throws and the loop stops, which is how a
				// short last row ends.
				actor = (Actor) actorContentProvider.getElements(null)[index
						* numColumns + i];
			} catch (Exception e) {
				// ref too big
				break;
			}
			boolean selected = false;
			// Matched by id, so a reloaded copy of the selected actor still shows as selected.
			if (selectedActor != null && selectedActor.getId() == actor.getId())
				selected = true;
			actor.setX(x);
			actor.setY(y);

			Image image = null;

			// In this section, the actual image is created
			float displayHeight = IMAGE_HEIGHT;
			byte[] imageBytes = actor.getDefaultScreenImage();
			try {

				// Stored image bytes are decoded and scaled down: first to IMAGE_HEIGHT if too
				// tall, then to IMAGE_WIDTH if still too wide. Actors without bytes use the shared
				// placeholder.
				if (imageBytes != null && imageBytes.length > 0) {
					InputStream imageStream = new ByteArrayInputStream(
							imageBytes);
					ImageData imageData = new ImageData(imageStream);
					if (imageData.height > IMAGE_HEIGHT) {
						imageData = ImageUtils.resizeImageData(imageData,
								IMAGE_HEIGHT); // IMAGE_HEIGHT = height of the screen image
					}
					if (imageData.width > IMAGE_WIDTH) {
						imageData = ImageUtils.resizeImageDataByWidth(
								imageData, IMAGE_WIDTH);
					}
					// A new image is created for every cell on every paint and disposed after
					// drawing; the shared placeholder is never disposed here.
					image = new Image(display, imageData);
				} else {
					if (blankImage == null || blankImage.isDisposed())
						setBlankImage();
					image = blankImage;
				}

				// drawing of the screen image
				if (selected) {
					// draw grayed image
					Image highlightedImage = new Image(display, image,
							SWT.IMAGE_GRAY);
					gc.drawImage(highlightedImage, actor.getX(), actor.getY());
					// get rid of the image
					GuiUtils.cleanupImage(highlightedImage);
				} else {
					try {
						gc.drawImage(image, actor.getX(), actor.getY());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The name starts below the full image box, whatever the scaled height, so names
				// line up across a row.
				y = y + (int) displayHeight + 3;
				if (!image.equals(blankImage))
					GuiUtils.cleanupImage(image);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// text section. Will be a maximum of two lines
			// in selected mode the text is drawn in the highlight color
			if (selected)
				gc.setForeground(selectedColor);
			else
				gc.setForeground(scrollComposite.getForeground());
			// The name comes split into at most two lines. The second is drawn half of TEXT_HEIGHT
			// lower, since TEXT_HEIGHT covers two lines, and only when it is non-empty.
			String[] nameArray = actor.getSplitName(18);

			gc.drawString(nameArray[0], x, y);
			if (nameArray[1].length() > 0) // draw the second line
				gc.drawString(nameArray[1], x, y + (TEXT_HEIGHT / 2));
			// Recorded even when image drawing failed, so the name area stays clickable.
			visibleActors.add(actor);
		}
	}

	// mouse click; find the matching actor whilst looping through the visible actors
	private Actor getClickedActor(int x, int y) {
		Iterator<Actor> it = visibleActors.iterator();
		while (it.hasNext()) {
			Actor actor = it.next();
			if (x >= actor.getX() && y >= actor.getY()
					&& x <= actor.getX() + (IMAGE_WIDTH)
					&& y <= actor.getY() + (SIZE))
				return actor;
		}
		return null;
	}

	// match on actor id among the visible actors
	private Actor getVisibleActorById(int actorId) {
		// Null before the first paint, in which case no actor counts as visible.
		if (visibleActors == null)
			return null;
		Iterator<Actor> it = visibleActors.iterator();
		while (it.hasNext()) {
			Actor actor = it.next();
			if (actor.getId() == actorId)
				return actor;
		}
		return null;
	}

	/**
	 * Runs a name search, or lists all actors when the trimmed text is empty. The combo is
	 * switched to ALL_ACTORS under the guard first, so it does not fire its own reload.
	 */
	private void searchbuttonWidgetSelected() {
		Shell shell = Display.getDefault().getActiveShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			setMoviesComboText(Movie.ALL_ACTORS);
			if (searchText.getText().trim().equals("")) { // display all actors
				selectedMovie = "";
				ActorModel.getActorModel().getAllActors();
			} else // search by name
				ActorModel.getActorModel().searchActorsByName(searchText.getText().trim());
		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Closes actor editors, clears the movie filter and search text, and reloads all actors.
	 */
	private void resetbuttonWidgetSelected() {
		// RESET BUTTON click
		Shell shell = Display.getDefault().getActiveShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		GuiUtils.closeActorEditors(true);
		selectedMovie = "";
		searchText.setText("");
		try {
			setMoviesComboText(Movie.ALL_ACTORS);
			ActorModel.getActorModel().getAllActors();
		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Builds the text mode: a search row (text, Search button, movie combo, Reset) above a
	 * multi-select table of name and id. It is sorted by a stored column and direction, and every
	 * selection change opens the actor read-only. The mode is written to the preference store as
	 * 0.
	 */
	private void createTextPartControl() {

		ips.setValue("actorsViewMode", 0); // update preference setting

		GridLayout parentLayout = new GridLayout();
		parentLayout.makeColumnsEqualWidth = false;
		parentLayout.marginWidth = 10;
		parentLayout.numColumns = 2;
		parent.setLayout(parentLayout);

		searchComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.verticalIndent = 0;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginRight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.makeColumnsEqualWidth = false;
		searchComposite.setLayoutData(gridData);
		searchComposite.setLayout(gridLayout);

		gridData = new GridData();
		gridData.heightHint = Activator.TEXT_HEIGHT_HINT;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		searchText = new Text(searchComposite, SWT.BORDER | SWT.SINGLE);
		searchText.setLayoutData(gridData);

		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR)
					searchbuttonWidgetSelected();
			}
		});

		searchButton = new Button(searchComposite, SWT.PUSH | SWT.CENTER);
		gridData = new GridData();
		gridData.heightHint = 28;
		gridData.horizontalIndent = 5;
		searchButton.setText(Activator.getMessage("msg_Search"));
		searchButton.setLayoutData(gridData);

		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				searchbuttonWidgetSelected();
			}
		});

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.verticalIndent = 2;
		gridData.horizontalIndent = 15;
		gridData.widthHint = 120;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		moviesCombo = new Combo(searchComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		moviesCombo.setVisibleItemCount(20);
		moviesCombo.setLayoutData(gridData);
		moviesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!widgetUpdate)
					getActorsByMovie();
			}
		});

		// combo data
		moviesCombo.setItems(movieTitles);
		moviesCombo.add(Movie.ALL_ACTORS, 0);
		moviesCombo.add("", 0);

		if (selectedMovie != null && !selectedMovie.equals("")
				&& !selectedMovie.equals(Movie.ALL_ACTORS)) {
			for (int i = 0; i < movieTitles.length; i++) {
				if (movieTitles[i].equals(selectedMovie)) {
					moviesCombo.setText(selectedMovie);
					break;
				}
			}
		} else {
			moviesCombo.setText(Movie.ALL_ACTORS);
		}

		// reset button
		resetButton = new Button(searchComposite, SWT.PUSH | SWT.CENTER);
		GridData buttonLData = new GridData();
		buttonLData.horizontalIndent = 10;
		buttonLData.heightHint = 28;
		resetButton.setLayoutData(buttonLData);
		resetButton.setText(Activator.getMessage("msg_Reset"));
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				resetbuttonWidgetSelected();
			}
		});

		mainTextComposite = new Composite(parent, SWT.NONE);
		// define the grid layout
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.marginWidth = 0;
		gridLayout1.numColumns = 1;
		gridLayout1.marginBottom = 10;
		gridLayout1.marginLeft = 0;
		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 2;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.verticalIndent = 0;
		mainTextComposite.setLayoutData(gridData1);
		mainTextComposite.setLayout(gridLayout1);

		gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.horizontalIndent = 0;
		gridLayout1 = new GridLayout();
		gridLayout1.marginWidth = 0;
		gridLayout1.marginLeft = 0;

		actorListTable = new Table(mainTextComposite, SWT.MULTI | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.BORDER); // no checkboxes
		actorListTable.setLinesVisible(true);
		actorListTable.setHeaderVisible(true);
		actorListTable.setLayoutData(gridData1);
		actorListTable.setLayout(gridLayout1);

		nameColumn = new TableColumn(actorListTable, SWT.NONE);
		nameColumn.setWidth(280);
		nameColumn.setResizable(true);
		nameColumn.setMoveable(true);
		nameColumn.setText(Activator.getMessage("msg_Name"));
		// column selection listener
		nameColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				if (oldColumn == 0)
					descending = !descending;
				oldColumn = 0;
				actorListTableViewer.setSorter(new ActorSorter(0, descending));
				actorListTable.setSortColumn(nameColumn);
				// preference setting
				ips.setValue("actorsViewSortColumn", 0);
				ips.setValue("actorsViewSortDescending", descending);
				actorListTable.setSortDirection(descending ? SWT.DOWN : SWT.UP);
			}
		});

		idColumn = new TableColumn(actorListTable, SWT.NONE);
		idColumn.setWidth(96);
		idColumn.setResizable(true);
		idColumn.setMoveable(true);
		idColumn.setText(Activator.getMessage("msg_ActorId"));

		// column selection listener
		idColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				if (oldColumn == 1)
					descending = !descending;
				oldColumn = 1;
				actorListTableViewer.setSorter(new ActorSorter(1, descending));
				actorListTable.setSortColumn(idColumn);
				// preference setting
				ips.setValue("actorsViewSortColumn", 1);
				ips.setValue("actorsViewSortDescending", descending);
				actorListTable.setSortDirection(descending ? SWT.DOWN : SWT.UP);
			}
		});

		actorListTableViewer = new TableViewer(actorListTable);
		// Hash lookup makes the viewer find rows through the actors' equals and hashCode.
		actorListTableViewer.setUseHashlookup(true);
		actorListTableViewer.setContentProvider(actorContentProvider);
		actorListTableViewer.setLabelProvider(new ActorListLabelProvider());
		// The first setInput reaches the provider's inputChanged with a null old input, which adds
		// it as model listener.
		actorListTableViewer.setInput(actorModel);
		actorListTableViewer.setSorter(new ActorSorter(ips
				.getInt("actorsViewSortColumn"), ips
				.getBoolean("actorsViewSortDescending")));
		actorListTableViewer
				.setColumnProperties(ActorListLabelProvider.actorListColumns);
		actorListTable
				.setSortDirection(ips.getBoolean("actorsViewSortDescending") ? SWT.DOWN
						: SWT.UP);

		// The stored column index must be 0 or 1; Table.getColumn rejects any other index.
		actorListTable.setSortColumn(actorListTable.getColumn(ips
				.getInt("actorsViewSortColumn")));

		oldColumn = ips.getInt("actorsViewSortColumn");
		descending = ips.getBoolean("actorsViewSortDescending");

		// Any selection change, by mouse or keyboard, opens the first selected actor read-only
		// through actorSelected.
		actorListTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						actorSelected(null);
					}
				});

		actorListTableViewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// Delete without modifier keys deletes, but only while the delete action is
				// enabled.
				if (event.character == SWT.DEL && event.stateMask == 0) {
					if (deleteItemAction.isEnabled())
						deleteItemAction.run();
				}
			}
		});

		createContextMenu();

		actorContentProvider.inputChanged(null, actorModel, actorModel);

		actorListTable.setFocus();
		GuiUtils.setDefaultColors(parent);
	}

	/**
	 * Create the actions, menus and toolbar and load the actors.
	 */
	private void initialize() {
		// Actions are created before the menu, toolbar and global handlers that add them. The
		// model is asked for actors last, after a part builder has registered the provider as its
		// listener.
		contributeActions();
		createMenu();
		createToolbar();
		hookGlobalActions();
		ActorModel.getActorModel().getActors();
	}

	/**
	 * Delegates to validate(true), which returns true whatever the argument.
	 */
	public boolean validate() {
		return validate(true);
	}

	@SuppressWarnings("unused")
	private boolean validate(boolean allowEmptyList) {
		return true;
	}

	/**
	 * Only clears the search field; the actor list is not reloaded.
	 */
	public void reset() {
		searchText.setText("");
	}

	private void loadPreferences() {
		// With no stored value, an int preference reads as 0, so the view starts in text mode.
		actorsViewMode = ips.getInt("actorsViewMode");
	}

	//for movie combo
	private void loadMoviesComboData() {
		Collection<Movie> movies = null;
		try {
			movies = MovieFacade.getAllMoviesLite();
		} catch (SQLException e) {
			GuiUtils.logError(e);
			throw new RuntimeException(e);
		}
		movieTitles = new String[movies.size()];
		movieIds = new int[movies.size()];
		int index = 0;
		Iterator<Movie> it = movies.iterator();
		while (it.hasNext()) {
			Movie movie = it.next();
			movieTitles[index] = MyWordUtils.formatListTitle(movie);
			movieIds[index] = movie.getId();
			index++;
		}
	 }
	
	/**
	 * Rebuilds the combo in the same item order as the part builders and restores the remembered
	 * movie when its title still exists.
	 */
	private void reloadMoviesCombo() { // 1st entry is empty, 2nd is ALL_ACTORS
		moviesCombo.setItems(movieTitles);
		moviesCombo.add(Movie.ALL_ACTORS, 0);
		moviesCombo.add("", 0);

		if (selectedMovie != null && !selectedMovie.equals("")
				&& !selectedMovie.equals(Movie.ALL_ACTORS)) {
			for (int i = 0; i < movieTitles.length; i++) {
				if (movieTitles[i].equals(selectedMovie)) {
					moviesCombo.setText(selectedMovie);
					return;
				}
			}
		} else {
			moviesCombo.setText(Movie.ALL_ACTORS);
		}

	}

	//============================================================
	//			Inner Classes                                                                                       
	//============================================================
	public class ActorContentProvider implements IStructuredContentProvider,
			IActorViewer {
		/**
		 * Null until the first setElements; getElements reports that as an empty array.
		 */
		private Object[] elements = null;

		public ActorContentProvider() {

		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (oldInput != null)
				((ActorModel) oldInput).removeChangeListener(this);
			if (newInput != null)
				((ActorModel) newInput).addChangeListener(this);
		}

		@Override
		public void dispose() {
			actorModel.removeChangeListener(this);
		}

		@Override
		public Object[] getElements(Object parent) {
			if (elements == null)
				return new Object[0];
			return elements;
		}

		@Override
		public void addActor(Actor actor) {
			if (actorsViewMode == ACTORS_VIEW_TEXT_MODE)
				actorListTableViewer.add(actor);
			else {
				// call a refresh to show the new item
				// keep the current selected list
				if (selectedMovie != null && !selectedMovie.equals(""))
					getActorsByMovie();
				else
					ActorModel.getActorModel().getAllActors();
				scrollComposite.redraw();
			}
		}

		@Override
		public void removeActor(Actor actor) {
			// refresh data
			if (selectedMovie != null && !selectedMovie.equals(""))
				getActorsByMovie();
			else
				ActorModel.getActorModel().getAllActors();

			if (actorsViewMode == 0) {
				actorListTableViewer.refresh();
			} else {
				scrollComposite.redraw();
			}

		}

		@Override
		public void updateActor(Actor actor) {
			if (actor == null || actor.getId() == 0)
				return;
			int index = findActor(actor);
			if (index > -1)
				elements[index] = actor;
			if (actorsViewMode == ACTORS_VIEW_TEXT_MODE)
				actorListTableViewer.update(actor, null);
			else
				setActor(actor);
		}

		/**
		 * Linear search by id; it expects setElements to have supplied an array.
		 */
		private int findActor(Actor actor) {
			//		match on id
			for (int i = 0; i < elements.length; i++) {
				Actor tableActor = (Actor) elements[i];
				if (tableActor.getId() == actor.getId())
					return i;
			}
			return -1;
		}

		/*
		 * Select the given actor in the current view
		 */
		@Override
		public void setActor(Actor actor) {
			if (actor == null || actor.getId() == 0)
				return;
			// update the elements array - careful of id's
			int index = findActor(actor);
			if (index > -1)
				elements[index] = actor;
			selectedActor = actor;

			if (actorsViewMode == 0) { // textual view
				Actor selected = getSelectedActor();
				// Text mode: an actor that is already selected leaves the table alone; otherwise
				// the first row whose data equals it is selected.
				if (actor.equals(selected))
					return;
				TableItem[] tableItems = actorListTableViewer.getTable()
						.getItems();
				for (int i = 0; i < tableItems.length; i++) {
					if (((Actor) tableItems[i].getData()).equals(actor)) {
						actorListTableViewer.getTable().setSelection(i);
						break;
					}
				}
			} else { // image view
				// Image mode: when the flag is set, it scrolls only if the actor was not in the
				// last paint, and otherwise just repaints. When the flag is clear, it is set back
				// to true and nothing else happens.
				if (repositionList) {
					if (getVisibleActorById(actor.getId()) == null)
						repositionList();
					else
						scrollComposite.redraw();
				} else
					repositionList = true;
			}
		}

		@Override
		public void updateActorMoviesView(Actor newActor) {
		}

		@Override
		public void resetMoviesCombo() {
			loadMoviesComboData();
			if (moviesCombo == null || moviesCombo.isDisposed())
				return;
			reloadMoviesCombo();
		}

		@Override
		public void setActorsMovie(Movie movie) {
			if (moviesCombo == null || moviesCombo.isDisposed())
				return;
			moviesCombo.setText(MyWordUtils.formatListTitle(movie));
		}

		@Override
		public void setElements(Object[] elements) {
			this.elements = elements;
			if (actorsViewMode == ACTORS_VIEW_TEXT_MODE) {
				actorListTableViewer.refresh();
				return;
			}
			// ACTORS_VIEW_IMAGE_MODE
			actorCount = elements.length;
			int colCount = getColumnCount();

			ArrayList<Object> sortedActors = new ArrayList<Object>(elements.length);
			for (int i = 0; i < elements.length; i++) {
				sortedActors.add(elements[i]);
			}
			// sort in local copy
			Collections.sort(sortedActors, new Actor(ips
					.getBoolean("actorsViewSortDescending")));

			for (int i = 0; i < sortedActors.size(); i++) {
				Actor actor = (Actor) sortedActors.get(i);
				// The index is written onto the Actor objects themselves; navigation and
				// repositionList read it back as the grid position.
				actor.setArrayIndex(i);
			}
			// set array to sorted actor list
			this.elements = sortedActors.toArray();

			// getColumnCount never returns less than 1, so this range is always set.
			if (colCount > 0) {
				verticalScrollBar.setMaximum((actorCount + colCount) * SIZE
						/ getColumnCount());
			}
			scrollComposite.redraw();
		}
	}

	/**
	 * Null until text mode has been built.
	 */
	public TableViewer getActorListTableViewer() {
		return actorListTableViewer;
	}

	/**
	 * Reacts to preference changes for the lifetime of the view; it registers itself with the
	 * store when constructed.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {

		public PreferenceChgListener() {

			ips.addPropertyChangeListener(this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {

			// A language change relabels the controls and rebuilds the actions, the view menu,
			// the toolbar and the global handlers with the new texts.
			if (event.getProperty().equals("languageRedraw")) {
				setText();
				contributeActions();
				boolean imageMode = actorsViewMode == ACTORS_VIEW_IMAGE_MODE;
				selectAllAction.setEnabled(!imageMode);
				textAction.setEnabled(imageMode);
				imagesAction.setEnabled(!imageMode);
				createMenu();
				createToolbar();
				hookGlobalActions();
				getViewSite().getActionBars().updateActionBars();
			} else if (event.getProperty().equals("generalColorBackgroundBlue")) {
				setBlankImage();
			}
		}
	}
}
