/*
 * Shows the cast of the current movie in a three-column table, next to a canvas that paints the
 * movie's poster scaled to a height taken from preferences. The viewer's input is the shared
 * MovieModel, and the inner content provider subscribes to it; when it is handed a movie, it
 * decodes the poster into imageData, rebuilds the canvas, fills its cast array and refreshes the
 * table. PreferenceChgListener reacts to the image size, language and background color preferences
 * by rebuilding the canvas, relabelling controls or recoloring the canvas. createPartControl must
 * run before any movie is set, because setMovie and the listeners use the composites, the viewer
 * and the action fields it creates. Actions to play the movie, edit an actor, remove cast members
 * and jump to movie or actor lists are reached from table events, two buttons, a table context
 * menu and a popup menu on the poster.
 */
package moviemanager.gui.views;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.editors.ActorDetailsEditor;
import moviemanager.gui.editors.ActorDetailsEditorInput;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.IMovieViewer;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class CastView extends ViewPart {

	private TableColumn characterColumn;

	private TableColumn nameColumn;

	private TableViewer castListTableViewer;

	private Table castListTable;

	private Button moviesButton;

	/**
	 * Decoded poster of the current movie; null means nothing is painted, the canvas width falls
	 * back to a height-based guess, and the plus and minus actions return at once.
	 */
	private ImageData imageData = null;

	/**
	 * Replaced by a new Canvas on every createLeftComposite call, so any reference held elsewhere
	 * can become disposed.
	 */
	private Canvas imageCanvas;

	private Action castSelectedAction;

	private Action castDoubleClickAction;

	private Action moviesAction;

	private Action actorsAction;

	private Action editItemAction;

	private Action removeCastMemberAction;

	private Composite composite3;

	/**
	 * The shared model singleton; it is set as the viewer input, which makes the content provider
	 * subscribe to it.
	 */
	private MovieModel movieModel = MovieModel.getMovieModel();

	private Button actorsButton;

	private TableColumn sequenceColumn;

	public static final String ID = "moviemanager.CastView";

	/**
	 * Static, so it is read when the class loads and Activator.getDefault() must already be
	 * available then.
	 */
	private static IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	// registers itself at the preference store on creation
	private final PreferenceChgListener preferenceChgListener = new PreferenceChgListener();

	// display height of the poster, derived from the size preference
	private int requiredImageHeight = ImageUtils.getRequiredCastViewImageHeight(ips
			.getInt("castViewImageSize"));

	/**
	 * Holds the cast rows and the current movie for the table; as an IMovieViewer it is called by
	 * the model when the current movie changes.
	 */
	public class CastListContentProvider implements IStructuredContentProvider, IMovieViewer {

		private Object[] cast = null;

		private Movie movie = null;

		/**
		 * Moves the listener subscription from the old input to the new one; both casts assume the
		 * input is always a MovieModel.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (oldInput != null) {
				((MovieModel) oldInput).removeChangeListener(this);
			}
			if (newInput != null) {
				((MovieModel) newInput).addChangeListener(this);
			}
		}

		/**
		 * Unsubscribes from the movieModel field rather than from the current input, which only
		 * matches while the input is that same singleton.
		 */
		public void dispose() {
			movieModel.removeChangeListener(this);
		}

		/**
		 * Ignores parent and returns the cached array; before any movie is set it returns an empty
		 * array, so the table starts with no rows.
		 */
		public Object[] getElements(Object parent) {
			if (cast == null) {
				cast = new Object[0];
			}
			return cast;
		}

		/**
		 * Adding or removing movies in the model leaves the shown cast unchanged.
		 */
		public void addMovie(Movie movie) {
		}

		public void remove(Movie movie) {
		}

		/**
		 * A null movie or id 0 shows a blank Movie; setMovie then sets the same part title again.
		 */
		public void updateMovie(Movie movie) {
			if ((movie == null) || (movie.getId() == 0)) {
				setMovie(new Movie());
				setPartName(Activator.getMessage("msg_MovieCast"));
			} else {
				setMovie(movie);
				setPartName(Activator.getMessage("msg_MovieCast") + " - " + MyWordUtils.formatListTitle(movie));
			}
		}

		public void updateCastView(Movie movie) {
			setMovie(movie);
		}

		/**
		 * The part title becomes the cast label alone for id 0, or the label plus " - " and the
		 * formatted movie title otherwise.
		 */
		public void setMovie(Movie movie) {
			if (movie == null) {
				movie = new Movie();
			}
			if (movie.getId() == 0) {
				setPartName(Activator.getMessage("msg_MovieCast"));
			} else {
				setPartName(Activator.getMessage("msg_MovieCast") + " - " + MyWordUtils.formatListTitle(movie));
			}
			this.movie = movie;
			// The previous poster is cleared first, so a movie without a poster paints nothing. If
			// the bytes cannot be decoded, no poster is painted either.
			CastView.this.imageData = null;
			// The old canvas is disposed here only when a poster exists; createLeftComposite
			// cleans it up in either case.
			byte poster[] = movie.getViewPoster();
			if (poster != null) {
				if ((imageCanvas != null) && !imageCanvas.isDisposed()) {
					imageCanvas.dispose();
				}
				InputStream isa;
				try {
					isa = new ByteArrayInputStream(poster);
					CastView.this.imageData = new ImageData(isa);
				} catch (Exception e) {
					CastView.this.imageData = null;
				}
			}
			createLeftComposite();
			// Rows come from the movie's own cast collection when it holds entries, otherwise from
			// the model's query for this movie, so clearing the collection with setCastCol(null)
			// forces a reload.
			if ((movie.getCastCol() == null) || movie.getCastCol().isEmpty()) {
				cast = MovieModel.getMovieModel().getCast(movie);
			} else {
				cast = movie.getCastCol().toArray();
			}
			// refresh makes the viewer call getElements again and pick up the new array.
			castListTableViewer.refresh();
		}

		public void setElements(Object[] elements) {
		}

		public Movie getMovie() {
			return movie;
		}

		public void reloadMovieList() {
		}

	}

	private Composite leftComposite;

	private Composite parent;

	private Action plusAction;

	private Action negAction;

	private Action playAction;

	private Action playUsingAlternateAction;

	private Menu rightContextMenu;

	/**
	 * Listens on the static preference store from the moment the view object is built; the view's
	 * dispose removes it.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {

		public PreferenceChgListener() {
			super();
			ips.addPropertyChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent event) {
			// A size change rebuilds the canvas only when the derived height really differs, then
			// repaints it at the new height.
			if (event.getProperty().equals("castViewImageSize")) {
				int sizePreference = ips.getInt("castViewImageSize");
				int newImageHeight = ImageUtils.getRequiredCastViewImageHeight(sizePreference);
				if (requiredImageHeight != newImageHeight) {
					requiredImageHeight = newImageHeight;
					createLeftComposite();
					imageCanvas.redraw();
				}
			} else if (event.getProperty().equals("languageRedraw")) {
				// Labels are reset, then the actions are rebuilt with the new language; menus,
				// listeners and popup items read the action fields when they fire, so they use the
				// new objects without rewiring.
				setText();
				contributeActions();
			} else if (event.getProperty().equals("generalColorBackgroundBlue")) {
				// The canvas may not exist yet or may have been replaced, so it is checked first.
				if ((imageCanvas != null) && !imageCanvas.isDisposed()) {
					imageCanvas.setBackground(GuiUtils.getBackgroundColor(parent.getShell()));
				}
			}
		}
	}

	/**
	 * Sets the shared static button width to eight average character widths plus the extra margin;
	 * createPartControl adds to it for both buttons.
	 */
	public CastView() {
		setPartName(Activator.getMessage("msg_MovieCast"));
		Activator.BUTTON_STANDARD_WIDTH = (8 * Activator.TEXT_AVERAGE_CHARACTER_WIDTH) + Activator.BUTTON_WIDTH_EXTRA;
	}

	public void init(IViewSite site) throws PartInitException {
		setPartName(Activator.getMessage("msg_MovieCast"));
		setSite(site);
	}

	/**
	 * Disposing the popup menu also fires the dispose listeners from disposeWithMenu, which free
	 * its icon images.
	 */
	public void dispose() {
		ips.removePropertyChangeListener(preferenceChgListener);
		if ((imageMenu != null) && !imageMenu.isDisposed()) {
			imageMenu.dispose();
		}
		super.dispose();
	}

	public TableViewer getCastListTableViewer() {
		return castListTableViewer;
	}

	/**
	 * With removeAllWhenShown, the menu is emptied and refilled by fillRightContextMenu each time
	 * it opens, so it always shows the current action objects. Registering it with the site lets
	 * other plug-ins add entries.
	 */
	private void createRightContextMenu() {
		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager mgr) {
				fillRightContextMenu(mgr);
			}
		});
		rightContextMenu = menuMgr.createContextMenu(castListTableViewer.getControl());
		castListTableViewer.getControl().setMenu(rightContextMenu);
		getSite().registerContextMenu(menuMgr, castListTableViewer);
	}

	/**
	 * Entries are grouped by separators: play, image size, edit, remove.
	 */
	private void fillRightContextMenu(IMenuManager mgr) {
		mgr.add(playAction);
		mgr.add(playUsingAlternateAction);
		mgr.add(new Separator());
		mgr.add(plusAction);
		mgr.add(negAction);
		mgr.add(new Separator());
		mgr.add(editItemAction);
		mgr.add(new Separator());
		mgr.add(removeCastMemberAction);
	}

	private Menu imageMenu;

	/**
	 * Builds the poster popup with two play items and two size items; each item calls its action
	 * through the field at click time. The play icon is shared by both play items and freed once,
	 * with the menu.
	 */
	private void createImageContextMenu() {
		imageMenu = new Menu(parent.getShell(), SWT.POP_UP);
		MenuItem playItem = new MenuItem(imageMenu, SWT.CASCADE);
		playItem.setText(Activator.getMessage("msg_PlayMovie"));
		Image image = new Image(PlatformUI.getWorkbench().getDisplay(), "icons/play.gif");
		disposeWithMenu(image);
		playItem.setImage(image);
		playItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				playAction.run();
			}
		});
		MenuItem alternateItem = new MenuItem(imageMenu, SWT.CASCADE);
		alternateItem.setText(Activator.getMessage("msg_PlayMovieUsingAlternatePlayer"));
		alternateItem.setImage(image);
		alternateItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				playUsingAlternateAction.run();
			}
		});
		new MenuItem(imageMenu, SWT.SEPARATOR);
		MenuItem increaseItem = new MenuItem(imageMenu, SWT.CASCADE);
		increaseItem.setText(Activator.getMessage("msg_IncreaseImageSize"));
		image = new Image(PlatformUI.getWorkbench().getDisplay(), "icons/add.gif");
		disposeWithMenu(image);
		increaseItem.setImage(image);
		increaseItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				plusAction.run();
			}
		});
		MenuItem decreaseItem = new MenuItem(imageMenu, SWT.CASCADE);
		decreaseItem.setText(Activator.getMessage("msg_DecreaseImageSize"));
		image = new Image(PlatformUI.getWorkbench().getDisplay(), "icons/minus.png");
		disposeWithMenu(image);
		decreaseItem.setImage(image);
		decreaseItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				negAction.run();
			}
		});
	}

	/**
	 * The listener is attached to whatever imageMenu holds at call time, so the menu must be
	 * created before this is called.
	 */
	private void disposeWithMenu(final Image image) {
		imageMenu.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}

	private void createToolbar() {
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(plusAction);
		tbm.add(negAction);
	}

	/**
	 * Each listener runs the action held in its field when the event fires, so these can be hooked
	 * before contributeActions fills the fields, as long as no event arrives in between.
	 */
	private void hookActions() {
		castListTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				castSelectedAction.run();
			}
		});
		castListTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				castDoubleClickAction.run();
			}
		});
		moviesButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				moviesAction.run();
			}
		});
		actorsButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				actorsAction.run();
			}
		});
	}

	/**
	 * Does nothing on an empty selection or when the user does not confirm with OK.
	 */
	private void removeCastMember() {
		IStructuredSelection selection = (IStructuredSelection) castListTableViewer.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		if (GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_RemovetheselectedCastmembers")) != SWT.OK) {
			return;
		}
		Movie movie = ((CastListContentProvider) castListTableViewer.getContentProvider()).getMovie();
		Iterator<Part> iterator = selection.iterator();
		// Stays true only if every selected part has a movie; then the cast collection is dropped
		// and setMovie reloads the rows through the model. For example, two selected stored parts
		// leave the collection null, while one stored and one movie-less part keep the collection
		// minus both.
		boolean clearMovieCast = true;
		while (iterator.hasNext()) {
			Part part = (Part) iterator.next();
			// A part with no movie is only taken out of the movie's cast collection; no database
			// call is made.
			if (part.getMovie() == null) {
				movie.getCastCol().remove(part);
				clearMovieCast = false;
			} else {
				try {
					// A part with a movie is deleted through the facade; on SQLException the error
					// is logged and rethrown unchecked, ending the loop with earlier deletions
					// already done.
					MovieFacade.deleteMovieCast(part);
					if (movie.getCastCol() != null) {
						movie.getCastCol().remove(part);
					}
				} catch (SQLException e) {
					GuiUtils.logError(e.getMessage(), e);
					throw new RuntimeException(e);
				}
			}
		}
		if (movie != null) {
			if (clearMovieCast) {
				movie.setCastCol(null);
			}
			// force reload cast from db
			((CastListContentProvider) castListTableViewer.getContentProvider()).setMovie(movie);
		}
	}

	/**
	 * Builds fresh Action objects on every call, replacing the ones held in the fields.
	 */
	private void contributeActions() {
		editItemAction = new Action(Activator.getMessage("msg_EditActor")) {

			// Opens a writable editor for the selected part's actor. If the actor id no longer
			// resolves, the cast collection is cleared and the rows reloaded so the stale row goes
			// away, and no editor opens.
			public void run() {
				Part part = getSelectedPart();
				if (part == null) {
					return;
				}
				if (part.getActor() == null) {
					return;
				}
				try {
					Actor actor = MovieFacade.getActorById(part.getActor().getId());
					if (actor == null) { // if actor not found
						Movie movie = ((CastListContentProvider) castListTableViewer.getContentProvider()).getMovie();
						if (movie != null) {
							movie.setCastCol(null);
							// force reload cast from db
							((CastListContentProvider) castListTableViewer.getContentProvider()).setMovie(movie);
						}
						return;
					}
				} catch (SQLException e) {
					GuiUtils.logError(e.getMessage(), e);
					throw new RuntimeException(e);
				}
				// The editor input uses the part's own actor object, not the one just looked up.
				ActorDetailsEditorInput editorInput = new ActorDetailsEditorInput(part.getActor());
				editorInput.setReadOnly(false);
				try {
					GuiUtils.getActivePage().openEditor(editorInput, "moviemanager.ActorDetailsEditor");
				} catch (PartInitException e) {
					GuiUtils.logError(e.getMessage(), e);
					return;
				}
			}
		};

		playAction = new Action(Activator.getMessage("msg_Play")) {

			public void run() {
				playSelected(false);
			}
		};
		playAction.setImageDescriptor(GuiUtils.getImageDescriptor("play.gif"));
		playUsingAlternateAction = new Action(Activator.getMessage("msg_PlayMovieUsingAlternatePlayer")) {

			public void run() {
				playSelected(true);
			}
		};
		playUsingAlternateAction.setImageDescriptor(GuiUtils.getImageDescriptor("play.gif"));
		editItemAction.setImageDescriptor(GuiUtils.getImageDescriptor("text_edit.gif"));
		removeCastMemberAction = new Action(Activator.getMessage("msg_RemoveCastMember")) {

			public void run() {
				removeCastMember();
			}
		};
		removeCastMemberAction.setImageDescriptor(GuiUtils.getImageDescriptor("trash.gif"));
		// Selection changes run this action, which does nothing.
		castSelectedAction = new Action() {

			public void run() {
			}
		};
		// Runs the same actor lookup and stale-row reload as editItemAction, then reuses an open
		// editor for this actor or opens a new one, switches to the actor perspective and makes
		// the actor current in ActorModel.
		castDoubleClickAction = new Action() {

			public void run() {
				Part part = getSelectedPart();
				if (part == null) {
					return;
				}
				if (part.getActor() == null) {
					return;
				}
				try {
					Actor actor = MovieFacade.getActorById(part.getActor().getId());
					if (actor == null) { // if actor not found
						Movie movie = ((CastListContentProvider) castListTableViewer.getContentProvider()).getMovie();
						if (movie != null) {
							movie.setCastCol(null);
							// force reload cast from db
							((CastListContentProvider) castListTableViewer.getContentProvider()).setMovie(movie);
						}
						return;
					}
				} catch (SQLException e) {
					GuiUtils.logError(e.getMessage(), e);
					throw new RuntimeException(e);
				}
				ActorDetailsEditorInput editorInput = new ActorDetailsEditorInput(part.getActor());
				editorInput.setReadOnly(false);
				// reuse an already open editor for this actor
				ActorDetailsEditor editor = (ActorDetailsEditor) GuiUtils.getActivePage().findEditor(editorInput);
				if (editor != null) {
					GuiUtils.getActivePage().bringToTop(editor);
				} else {
					// no open editor for this actor, so open a new one
					try {
						GuiUtils.getActivePage().openEditor(editorInput, "moviemanager.ActorDetailsEditor");
					} catch (PartInitException e) {
						GuiUtils.logError(e.getMessage(), e);
					}
				}
				GuiUtils.showActorPerspective();
				// Runs even if opening the editor failed, since that exception is only logged.
				ActorModel.getActorModel().setCurrentActor(part.getActor());
			}
		};
		new Action() {

			public void run() {
				gotoImdb();
			}
		};
		moviesAction = new Action() {

			public void run() {
				moviesSelected();
			}
		};
		actorsAction = new Action() {

			public void run() {
				actorsSelected();
			}
		};
	}

	/**
	 * Only movies with an id of 1 or more are played. Types 3 and 1 play the related children or
	 * episodes, showing an error box when none exist; every other type plays the movie's own
	 * location.
	 */
	private void playSelected(boolean useAlternatePlayer) {
		CastListContentProvider contentProvider = (CastListContentProvider) castListTableViewer.getContentProvider();
		Movie movie = contentProvider.getMovie();
		if ((movie == null) || (movie.getId() < 1)) {
			return;
		}
		Collection<Movie> col = null;
		if (movie.getType() == 3) {
			// load split movie parts
			try {
				col = MovieFacade.getChildrenByParentId(movie.getId());
			} catch (SQLException e) {
				GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
			if ((col == null) || col.isEmpty()) {
				GuiUtils.errorMessageBox(Activator
						.getMessage("msg_ThisSplitMovieParentdoesn'thaveanyrelatedChildrentoplay"));
				return;
			}
		} else if (movie.getType() == 1) {
			// load all episodes that are related with this series
			try {
				col = MovieFacade.getEpisodesBySeriesId(movie.getId());
			} catch (SQLException e) {
				GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
			if ((col == null) || col.isEmpty()) {
				GuiUtils.errorMessageBox(Activator.getMessage("msg_NoEpisodesWereFoundToPlay"));
				return;
			}
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// A wait cursor is shown while the player starts; the finally block restores the default
		// cursor and disposes this one, even when the player call throws.
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			if (col != null) {
				GuiUtils.openNativePlayer(col, useAlternatePlayer);
			} else {
				GuiUtils.openNativePlayer(movie.getLocation(), useAlternatePlayer);
			}
		} catch (Exception e) {
			GuiUtils.logError(e);
			return;
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Opens the browser at the actor's page, built from the selected part's actor key; it does
	 * nothing on an empty table and shows a hint when no row is selected.
	 */
	private void gotoImdb() {
		if (castListTable.getItemCount() == 0) {
			return;
		}
		Part part = getSelectedPart();
		if ((castListTable.getItemCount() == 0) || (part == null)) {
			GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseselectaCastmember"));
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			GuiUtils.openNativeBrowser("http://akas.imdb.com/name/" + part.getActor().getImdbKey() + "/");
		} catch (Exception e) {
			GuiUtils.logError(e);
			return;
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * The table allows several selected rows; only the first is returned, and null when nothing is
	 * selected.
	 */
	private Part getSelectedPart() {
		IStructuredSelection selection = (IStructuredSelection) castListTableViewer.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		// get first element
		Part part = (Part) selection.getFirstElement();
		return part;
	}

	/**
	 * Asks the model to load the movies of the selected part's actor; an empty table returns
	 * silently and a missing selection shows a hint.
	 */
	private void moviesSelected() {
		if (castListTable.getItemCount() == 0) {
			return;
		}
		Part part = getSelectedPart();
		if ((castListTable.getItemCount() == 0) || (part == null)) {
			GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseselectaCastmember"));
			return;
		}
		MovieModel.getMovieModel().getViewMovies(part.getActor().getId());
	}

	/**
	 * Uses the first entry of the provider's cast array, not the table selection or the sorted
	 * table order, to find the movie. It stops if that part has no movie, otherwise it loads that
	 * movie's actors and switches to the actor perspective.
	 */
	private void actorsSelected() {
		if (castListTable.getItemCount() == 0) {
			return;
		}
		CastListContentProvider castListContentProvider = (CastListContentProvider) castListTableViewer
				.getContentProvider();
		Object[] objArray = castListContentProvider.cast;
		Part part = (Part) objArray[0];
		if (part.getMovie() == null) {
			return;
		}
		ActorModel.getActorModel().getActorsByMovieId(part.getMovie().getId());
		GuiUtils.showActorPerspective();
		ActorModel.getActorModel().setActorsMovie(part.getMovie());
	}

	/**
	 * Replaces the poster canvas with a new one sized from requiredImageHeight. Once the viewer
	 * exists, a poster keeps its aspect ratio: 300x450 at height 180 gives ratio 0.4 and width
	 * 120. Without a poster the width is height divided by 1.2, so 180 gives 150.
	 */
	private void createLeftComposite() {
		// remove first, if already an image was there
		GuiUtils.cleanupControl(imageCanvas);
		GridData coverCanvasLData = new GridData();
		coverCanvasLData.verticalAlignment = GridData.CENTER;
		coverCanvasLData.horizontalAlignment = GridData.CENTER;
		coverCanvasLData.grabExcessHorizontalSpace = true;
		if (castListTableViewer != null) {
			if (imageData != null) {
				float originalWidth = imageData.width;
				float originalHeight = imageData.height;
				float displayHeight = requiredImageHeight;
				float ratio = displayHeight / originalHeight;
				coverCanvasLData.widthHint = Math.round(originalWidth * ratio);
				coverCanvasLData.minimumWidth = coverCanvasLData.widthHint;
			} else if (imageData != null) {
				coverCanvasLData.widthHint = imageData.width;
			} else {
				// no image data yet, so derive the width from the height
				coverCanvasLData.widthHint = Math.round(requiredImageHeight / 1.2f);
			}
		} else if (imageData != null) {
			// Before the viewer exists, a poster's width is used unscaled.
			coverCanvasLData.widthHint = imageData.width;
		} else {
			// no image data yet, so derive the width from the height
			coverCanvasLData.widthHint = Math.round(requiredImageHeight / 1.2f);
		}
		// The height hint is always the preference-derived height, whatever the poster's own
		// height.
		coverCanvasLData.heightHint = requiredImageHeight;
		imageCanvas = new Canvas(leftComposite, SWT.NONE);
		imageCanvas.setLayoutData(coverCanvasLData);
		imageCanvas.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent evt) {
				paint(evt.gc);
			}
		});
		imageCanvas.setBackground(GuiUtils.getBackgroundColor(parent.getShell()));
		// One popup menu is shared by every canvas built here. It is recreated only if it was
		// never made, has been disposed or belongs to another shell than the canvas.
		if ((imageMenu == null) || imageMenu.isDisposed() || imageMenu.getShell() != imageCanvas.getShell()) {
			createImageContextMenu();
		}
		imageCanvas.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent evt) {
				playAction.run();
			}
		});
		imageCanvas.setMenu(imageMenu);
		// Lays out all descendants again so the new canvas size takes effect.
		parent.layout(true, true);
	}

	/**
	 * Each control is checked first because the preference listener can call this before the
	 * controls exist or after they are disposed. The three columns are created together, so
	 * checking nameColumn alone covers all three.
	 */
	private void setText() {
		if ((moviesButton != null) && !moviesButton.isDisposed()) {
			moviesButton.setText(Activator.getMessage("msg_Movies"));
		}
		if ((actorsButton != null) && !actorsButton.isDisposed()) {
			actorsButton.setText(Activator.getMessage("msg_Actors"));
		}
		if ((nameColumn != null) && !nameColumn.isDisposed()) {
			nameColumn.setText(Activator.getMessage("msg_Name"));
			characterColumn.setText(Activator.getMessage("msg_Character"));
			sequenceColumn.setText(Activator.getMessage("msg_Sequence"));
		}
	}

	/**
	 * Builds the layout, table, buttons, viewer and menus in an order that matters, and finally
	 * shows the model's current movie if there is one.
	 */
	public void createPartControl(Composite parent) {
		boolean isDe = Locale.getDefault().getLanguage().equals("de");
		// A German default locale widens both buttons by 20 more pixels, so each gets
		// BUTTON_STANDARD_WIDTH plus 42 instead of plus 22.
		int button_width_plus = 22 + (isDe ? 20 : 0);
		plusAction = new Action(Activator.getMessage("msg_IncreaseImageSize")) {

			public void run() {
				// Returns at once when no poster is shown; the value returned by the ImageUtils
				// call is not used here.
				if (imageData == null) {
					return;
				}
				ImageUtils.getRequiredCastViewImageHeight(true);
			}
		};
		plusAction.setImageDescriptor(GuiUtils.getImageDescriptor("add.gif"));
		negAction = new Action(Activator.getMessage("msg_DecreaseImageSize")) {

			public void run() {
				if (imageData == null) {
					return;
				}
				ImageUtils.getRequiredCastViewImageHeight(false);
			}
		};
		negAction.setImageDescriptor(GuiUtils.getImageDescriptor("minus.png"));
		// The toolbar uses plusAction and negAction, so it has to be built after they are created
		// just above.
		createToolbar();
		this.parent = parent;
		SWTResourceManager.registerResourceUser(parent);
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parentLayout.makeColumnsEqualWidth = false;
		parentLayout.numColumns = 2;
		GridData parentLData = new GridData();
		parentLData.widthHint = 200;
		parent.setLayoutData(parentLData);
		parent.setLayout(parentLayout);
		// The left cell holds only the poster canvas, which createLeftComposite adds later.
		leftComposite = new Composite(parent, SWT.NONE);
		GridLayout leftCompositeLayout = new GridLayout();
		leftCompositeLayout.numColumns = 3;
		leftCompositeLayout.marginHeight = 0;
		leftCompositeLayout.marginBottom = 10;
		GridData leftCompositeLData = new GridData();
		leftCompositeLData.grabExcessHorizontalSpace = true;
		leftCompositeLData.grabExcessVerticalSpace = true;
		leftCompositeLData.horizontalAlignment = GridData.FILL;
		leftCompositeLData.verticalAlignment = GridData.FILL;
		leftCompositeLData.verticalIndent = 5;
		leftComposite.setLayoutData(leftCompositeLData);
		leftComposite.setLayout(leftCompositeLayout);
		// The right cell holds the table and a column of two buttons.
		Composite composite2 = new Composite(parent, SWT.NONE);
		GridLayout composite2Layout = new GridLayout();
		composite2Layout.numColumns = 3;
		composite2Layout.marginHeight = 0;
		composite2Layout.marginBottom = 10;
		GridData composite2LData = new GridData();
		composite2LData.grabExcessHorizontalSpace = true;
		composite2LData.grabExcessVerticalSpace = true;
		composite2LData.horizontalAlignment = GridData.FILL;
		composite2LData.verticalAlignment = GridData.FILL;
		composite2LData.verticalIndent = 5;
		composite2.setLayoutData(composite2LData);
		composite2.setLayout(composite2Layout);
		GridData castListTableLData = new GridData();
		castListTableLData.verticalAlignment = GridData.FILL;
		castListTableLData.horizontalAlignment = GridData.FILL;
		castListTableLData.grabExcessVerticalSpace = true;
		castListTableLData.grabExcessHorizontalSpace = true;
		// Multi-selection lets removeCastMember act on several rows at once.
		castListTable = new Table(composite2, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL);
		castListTable.setLinesVisible(true);
		castListTable.setHeaderVisible(true);
		castListTable.setLayoutData(castListTableLData);
		composite3 = new Composite(composite2, SWT.NONE);
		GridData composite3LData = new GridData();
		composite3LData.verticalAlignment = SWT.TOP;
		GridLayout composite3Layout = new GridLayout();
		composite3Layout.marginHeight = 0;
		composite3Layout.marginLeft = 6;
		composite3.setLayout(composite3Layout);
		composite3.setLayoutData(composite3LData);
		moviesButton = new Button(composite3, SWT.CENTER | SWT.PUSH);
		GridData moviesButtonLData = new GridData();
		moviesButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH + button_width_plus;
		moviesButtonLData.heightHint = 28;
		moviesButtonLData.verticalIndent = 5;
		moviesButton.setLayoutData(moviesButtonLData);
		moviesButton.setToolTipText(Activator.getMessage("msg_ListMoviesfortheselectedActor"));
		moviesButton.setSize(76, 28);
		actorsButton = new Button(composite3, SWT.CENTER | SWT.PUSH);
		GridData actorsButtonLData = new GridData();
		actorsButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH + button_width_plus;
		actorsButtonLData.heightHint = 28;
		actorsButtonLData.verticalIndent = 5;
		actorsButton.setLayoutData(actorsButtonLData);
		actorsButton.setToolTipText(Activator.getMessage("msg_ListActorsinthisMovie"));
		actorsButton.setSize(76, 28);
		nameColumn = new TableColumn(castListTable, SWT.NONE);
		nameColumn.setWidth(130);
		nameColumn.setResizable(true);
		nameColumn.setMoveable(true);
		nameColumn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				// Clicking a column header sorts by that column's index: 0 for name, 1 for
				// character, 2 for sequence.
				castListTableViewer.setSorter(new CastSorter(0));
			}
		});
		characterColumn = new TableColumn(castListTable, SWT.NONE);
		characterColumn.setWidth(150);
		characterColumn.setResizable(true);
		characterColumn.setMoveable(true);
		characterColumn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				castListTableViewer.setSorter(new CastSorter(1));
			}
		});
		sequenceColumn = new TableColumn(castListTable, SWT.NONE);
		sequenceColumn.setWidth(45);
		sequenceColumn.setResizable(true);
		sequenceColumn.setMoveable(true);
		sequenceColumn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				castListTableViewer.setSorter(new CastSorter(2));
			}
		});
		castListTableViewer = new TableViewer(castListTable);
		castListTableViewer.setUseHashlookup(true);
		// The content provider is set before the input, so setInput runs its inputChanged and
		// subscribes it to the model.
		castListTableViewer.setContentProvider(new CastListContentProvider());
		castListTableViewer.setLabelProvider(new CastListLabelProvider());
		castListTableViewer.setInput(movieModel);
		// The table is sorted by the sequence column until a header is clicked.
		castListTableViewer.setSorter(new CastSorter(2));
		castListTableViewer.setColumnProperties(CastListLabelProvider.castListColumns);
		// Labels need the columns and buttons; the context menu needs the viewer; the action
		// fields must be set before initializeCast, because setMovie builds the canvas whose
		// double-click runs playAction.
		setText();
		createRightContextMenu();
		createImageContextMenu();
		hookActions();
		contributeActions();
		initializeCast();
		GuiUtils.setDefaultColors(parent);
	}

	/**
	 * Without a current movie in the model, the table stays empty and no canvas is built.
	 */
	private void initializeCast() {
		if (MovieModel.getMovieModel().getCurrentMovie() == null) {
			return;
		}
		((CastListContentProvider) castListTableViewer.getContentProvider()).setMovie(MovieModel.getMovieModel()
				.getCurrentMovie());
	}

	/**
	 * On each paint, the poster is scaled to requiredImageHeight, keeping its aspect ratio, and
	 * drawn at the top left corner; a 300x450 poster at height 180 is drawn at 120x180. The scaled
	 * image is freed after use and any error is only logged.
	 */
	private void paint(GC gc) {
		Image scaledImage = null;
		if (imageData != null) {
			float originalWidth = imageData.width;
			float originalHeight = imageData.height;
			float displayHeight = requiredImageHeight;
			float ratio = displayHeight / originalHeight;
			int displayWidth = Math.round(originalWidth * ratio);
			try {
				scaledImage = new Image(Display.getDefault(), imageData.scaledTo(displayWidth,
						(int) displayHeight));
				gc.drawImage(scaledImage, 0, 0);
				GuiUtils.cleanupImage(scaledImage);
			} catch (Exception e) {
				GuiUtils.logError(e.getMessage(), e);
			} finally {
				GuiUtils.cleanupImage(scaledImage);
			}
		}
	}

	/**
	 * Always reports success.
	 */
	public boolean validate() {
		return validate(false);
	}

	private boolean validate(boolean allowEmptyList) {
		return true;
	}

	public void setFocus() {
	}

	public void reset() {
	}
}
