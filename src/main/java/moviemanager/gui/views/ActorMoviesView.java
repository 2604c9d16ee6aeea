/*
 * Shows the filmography of the actor selected in the shared ActorModel. The view has a canvas for
 * the actor's default screen image and a two-column table of the parts that actor played. The
 * nested content provider listens to the model. When the actor changes, it rebuilds its parts
 * array and image data, then redraws the canvas and refreshes the table. paint scales that image
 * data to a height read from preferences. The selected row drives context-menu actions that edit
 * or open a movie, list its actors, or hand it to a native player. A preference listener re-labels
 * the columns and rebuilds the actions when the language changes.
 */
package moviemanager.gui.views;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.editors.MovieDetailsEditor;
import moviemanager.gui.editors.MovieDetailsEditorInput;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.IActorViewer;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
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
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ActorMoviesView extends ViewPart {

    private Composite composite2;
    private TableColumn characterColumn;
    private TableColumn movieTitleColumn;
    private TableViewer actorMoviesListTableViewer;
    private Table actorMoviesListTable;
    private Action movieSelectedAction;
    private Action movieDoubleClickAction;
    private Action actorsAction;
    private Action playAction;
    private Action playUsingAlternateAction;
    /**
     * Shared singleton model; the content provider also unregisters itself from this field in its
     * own dispose.
     */
    private ActorModel actorModel = ActorModel.getActorModel();
    private Action editItemAction;
    private Canvas imageCanvas;
    private Image image;
    /**
     * Written by the content provider whenever the actor changes and read by paint; null means the
     * canvas draws nothing.
     */
    private ImageData imageData = null;
    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    private PreferenceChgListener preferenceChgListener;
    public static final String ID = "moviemanager.ActorMoviesView";
    /**
     * Upper bounds for the cover area: they size the canvas and set the height above which a
     * loaded image is downsized.
     */
    public static int MAX_IMAGE_HEIGHT = ImageUtils.getRequiredMoviesViewImageHeight(6);
    public static int MAX_IMAGE_WIDTH = ImageUtils.getRequiredMoviesViewImageWidth(6);
    /**
     * Display height used by paint, read once from the castViewImageSize preference when the view
     * is constructed.
     */
    private int requiredImageHeight = ImageUtils.getRequiredCastViewImageHeight(ips.getInt("castViewImageSize"));

    public ActorMoviesView() {
        setPartName("Filmography");
        // The listener's own constructor registers it with the preference store, so registration
        // happens here; dispose removes it.
        preferenceChgListener = new PreferenceChgListener();
    }

    public void init(IViewSite site) throws PartInitException {
        setPartName("Filmography");
        setSite(site);
    }

    /**
     * The listeners read the action fields only when an event fires, so they always run the
     * instance held at that moment, including actions recreated after a language change.
     */
    private void hookActions() {
        actorMoviesListTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                movieSelectedAction.run();
            }
        });
        actorMoviesListTableViewer.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                movieDoubleClickAction.run();
            }
        });
    }

    /**
     * Context menu handling.
     */
    private void createContextMenu() {
        MenuManager menuMgr = new MenuManager();
        // Emptying the menu before each display lets fillContextMenu add the current action
        // instances, so rebuilt actions and their new labels appear without touching the menu.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        Menu menu = menuMgr.createContextMenu(actorMoviesListTableViewer.getControl());
        actorMoviesListTableViewer.getControl().setMenu(menu);
        // Registering with the site lets other plug-ins contribute to this menu, with the viewer
        // as the selection provider.
        getSite().registerContextMenu(menuMgr, actorMoviesListTableViewer);
    }

    private void fillContextMenu(IMenuManager mgr) {
        mgr.add(playAction);
        mgr.add(playUsingAlternateAction);
        mgr.add(new Separator());
        mgr.add(editItemAction);
        mgr.add(new Separator());
        mgr.add(actorsAction);
    }

    /**
     * Builds every action anew; it runs once from createPartControl and again on each language
     * change, so labels come from the current messages.
     */
    private void contributeActions() {
        editItemAction = new Action(Activator.getMessage("msg_EditMovie")) {

            @Override
            public void run() {
                Part part = getSelectedPart();
                if (part == null) {
                    return;
                }
                // The editor opens editable on the movie of the selected part; the workbench
                // activates an already open editor with an equal input instead of opening another.
                MovieDetailsEditorInput mdei = new MovieDetailsEditorInput(part.getMovie());
                mdei.setReadOnly(false);
                try {
                    GuiUtils.getActivePage().openEditor(mdei, "moviemanager.MovieDetailsEditor");
                } catch (PartInitException e) {
                    GuiUtils.logError(e.getMessage(), e);
                }
            }
        };
        editItemAction.setImageDescriptor(GuiUtils.getImageDescriptor("text_edit.gif"));
        actorsAction = new Action(Activator.getMessage("msg_ListActorsinMovie")) {

            @Override
            public void run() {
                actorsSelected();
            }
        };
        actorsAction.setImageDescriptor(GuiUtils.getImageDescriptor("person.gif"));
        // Runs on every selection change and does nothing; each action reads the selection itself
        // when it runs.
        movieSelectedAction = new Action() {

            @Override
            public void run() {
            }
        };
        movieDoubleClickAction = new Action() {

            @Override
            public void run() {
                Part part = getSelectedPart();
                if (part == null) {
                    return;
                }
                MovieDetailsEditorInput mdei = new MovieDetailsEditorInput(part.getMovie());
                mdei.setReadOnly(false);
                // findEditor matches on the input, so an editor already open for this movie is
                // brought forward rather than duplicated.
                MovieDetailsEditor editor = (MovieDetailsEditor) GuiUtils.getActivePage().findEditor(mdei);
                if (editor != null) {
                    GuiUtils.getActivePage().bringToTop(editor);
                } else {
                    try {
                        GuiUtils.getActivePage().openEditor(mdei, "moviemanager.MovieDetailsEditor");
                    } catch (PartInitException e) {
                        GuiUtils.logError(e.getMessage(), e);
                    }
                }
                // After the editor is shown, the movie perspective is activated and the movie
                // becomes the model's current movie.
                GuiUtils.showMoviePerspective();
                MovieModel.getMovieModel().setCurrentMovie(part.getMovie());
            }
        };
        playAction = new Action(Activator.getMessage("msg_Play")) {

            @Override
            public void run() {
                playSelected(false);
            }
        };
        playAction.setImageDescriptor(GuiUtils.getImageDescriptor("play.gif"));
        playUsingAlternateAction = new Action(Activator.getMessage("msg_PlayMovieUsingAlternatePlayer")) {

            @Override
            public void run() {
                playSelected(true);
            }
        };
        playUsingAlternateAction.setImageDescriptor(GuiUtils.getImageDescriptor("play.gif"));
    }

    /**
     * Shows the actors of the selected movie.
     */
    private void actorsSelected() {
        Part part = getSelectedPart();
        if (part == null || part.getMovie() == null) {
            return;
        }
        part.getMovie();
        if (part.getMovie() == null) {
            return;
        }
        // Asks the actor model for this movie's actors, switches to the actor perspective, then
        // records the movie as the actors' movie in the model.
        ActorModel.getActorModel().getActorsByMovieId(part.getMovie().getId());
        GuiUtils.showActorPerspective();
        ActorModel.getActorModel().setActorsMovie(part.getMovie());
    }

    /**
     * Returns the first selected element, or null for an empty selection; with several rows
     * selected the others are ignored.
     */
    private Part getSelectedPart() {
        IStructuredSelection selection = (IStructuredSelection) actorMoviesListTableViewer.getSelection();
        if (selection.isEmpty()) return null;
        Part part = (Part) selection.getFirstElement();
        return part;
    }

    /**
     * Also skips disposed columns, since a language change can arrive after the view's widgets are
     * gone.
     */
    private void setText() {
        if (movieTitleColumn != null && !movieTitleColumn.isDisposed()) {       // Avoid problem with first call
            movieTitleColumn.setText(Activator.getMessage("msg_MovieTitle"));
            characterColumn.setText(Activator.getMessage("msg_Character"));
        }
    }

    /**
     * Plays the current Movie.  If there are subordinates (parent is a split movie
     * or movie item is a series) they are all played in a playlist.
     */
    private void playSelected(boolean useAlternatePlayer) {
        Part part = getSelectedPart();
        // Nothing plays without a selection, for a part with no movie, or for a movie id below 1.
        if (part == null) { return; }
        Movie movie = part.getMovie();
        if (movie != null && movie.getId() >= 1) {
            Collection<Movie> col = null;
            // Type 3 collects the children found by parent id, and type 1 the episodes found by
            // series id. An empty or null result shows an error and stops. Any other type leaves
            // col null, and the movie's own location is played.
            if (movie.getType() == 3) {
                try {
                    col = MovieFacade.getChildrenByParentId(movie.getId());
                } catch (SQLException e) {
                    // A database error is logged and rethrown unchecked, so the action ends before
                    // any player is started.
                    GuiUtils.logError(e);
                    throw new RuntimeException(e);
                }
                if (col == null || col.isEmpty()) {
                    GuiUtils.errorMessageBox(Activator.getMessage("msg_ThisSplitMovieParentdoesn'thaveanyrelatedChildrentoplay"));
                    return;
                }
            } else
                if (movie.getType() == 1) {
                    try {
                        col = MovieFacade.getEpisodesBySeriesId(movie.getId());
                    } catch (SQLException e) {
                        GuiUtils.logError(e);
                        throw new RuntimeException(e);
                    }
                    if (col == null || col.isEmpty()) {
                        GuiUtils.errorMessageBox(Activator.getMessage("msg_NoEpisodesWereFoundToPlay"));
                        return;
                    }
                }
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            // A wait cursor shows while the player launches; finally clears it and disposes the
            // native cursor even if launching throws.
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
            } finally {
                shell.setCursor(null);
                cursor.dispose();
            }
        }
    }

    /**
     * Builds the layout, the table and then the viewer, and then wires the menu and actions. It
     * loads the current actor last, because that update redraws the canvas and refreshes the
     * viewer, so both must already exist.
     */
    public void createPartControl(Composite parent) {
        SWTResourceManager.registerResourceUser(parent);
        GridLayout parentLayout = new GridLayout();
        parentLayout.makeColumnsEqualWidth = true;
        parentLayout.marginWidth = 10;
        parent.setLayout(parentLayout);
        parent.setSize(360, 189);
        composite2 = new Composite(parent, SWT.NULL);
        GridLayout composite2Layout = new GridLayout();
        composite2Layout.makeColumnsEqualWidth = false;
        composite2Layout.numColumns = 2;
        composite2Layout.marginHeight = 0;
        composite2Layout.marginBottom = 10;
        GridData composite2LData = new GridData();
        composite2LData.grabExcessHorizontalSpace = true;
        composite2LData.horizontalAlignment = GridData.FILL;
        composite2LData.grabExcessVerticalSpace = true;
        composite2LData.verticalAlignment = GridData.FILL;
        composite2LData.verticalIndent = 5;
        composite2.setLayoutData(composite2LData);
        composite2.setLayout(composite2Layout);
        GridData coverCanvasLData = new GridData();
        coverCanvasLData.verticalAlignment = GridData.CENTER;
        coverCanvasLData.horizontalAlignment = GridData.CENTER;
        // The canvas always reserves the maximum image size, so the table beside it keeps its
        // place whatever image is shown.
        coverCanvasLData.widthHint = MAX_IMAGE_WIDTH;
        coverCanvasLData.heightHint = MAX_IMAGE_HEIGHT;
        imageCanvas = new Canvas(composite2, SWT.NONE);
        imageCanvas.setLayoutData(coverCanvasLData);
        imageCanvas.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent evt) {
                paint(evt.gc);
            }
        });
        GridData tableLData = new GridData();
        tableLData.grabExcessHorizontalSpace = true;
        tableLData.grabExcessVerticalSpace = true;
        tableLData.verticalAlignment = GridData.FILL;
        tableLData.horizontalAlignment = GridData.FILL;
        // Several rows may be selected, but every action uses only the first selected part.
        actorMoviesListTable = new Table(composite2, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        actorMoviesListTable.setLinesVisible(true);
        actorMoviesListTable.setHeaderVisible(true);
        actorMoviesListTable.setLayoutData(tableLData);
        movieTitleColumn = new TableColumn(actorMoviesListTable, SWT.NONE);
        movieTitleColumn.setWidth(200);
        movieTitleColumn.setResizable(true);
        movieTitleColumn.setMoveable(true);
        movieTitleColumn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                // Clicking a header installs a new sorter for that column's index; the initial
                // sorter uses index 2.
                actorMoviesListTableViewer.setSorter(new ActorMoviesSorter(0));
            }
        });
        characterColumn = new TableColumn(actorMoviesListTable, SWT.NONE);
        characterColumn.setWidth(200);
        characterColumn.setResizable(true);
        characterColumn.setMoveable(true);
        characterColumn.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                actorMoviesListTableViewer.setSorter(new ActorMoviesSorter(1));
            }
        });
        actorMoviesListTableViewer = new TableViewer(actorMoviesListTable);
        // Hash lookup maps elements to table items through a hash table, which relies on equals
        // and hashCode of the Part elements.
        actorMoviesListTableViewer.setUseHashlookup(true);
        actorMoviesListTableViewer.setContentProvider(new ActorMoviesListContentProvider());
        actorMoviesListTableViewer.setLabelProvider(new ActorMoviesListLabelProvider());
        // Setting the model as input triggers inputChanged, which registers the content provider
        // as a model listener.
        actorMoviesListTableViewer.setInput(actorModel);
        actorMoviesListTableViewer.setSorter(new ActorMoviesSorter(2));
        actorMoviesListTableViewer.setColumnProperties(ActorMoviesListLabelProvider.actorMoviesListColumns);
        // Column headers get their labels only here, after the columns exist.
        setText();
        createContextMenu();
        hookActions();
        contributeActions();
        initialize();
        GuiUtils.setDefaultColors(parent);
    }

    /**
     * Pushes the model's current actor into the content provider so the view opens already filled.
     */
    private void initialize() {
        ActorMoviesListContentProvider amlcp = (ActorMoviesListContentProvider) actorMoviesListTableViewer.getContentProvider();
        amlcp.setActor(ActorModel.getActorModel().getCurrentActor());
    }

    /**
     * Paints the actor's default image.
     *
     * @param gc The graphics context.
     */
    private void paint(GC gc) {
        GuiUtils.cleanupImage(image);
        Image scaledImage = null;
        // Without image data nothing is drawn and the canvas stays blank.
        if (imageData != null) {
            float originalWidth = imageData.width;
            float originalHeight = imageData.height;
            // New height is adjusted image Height, width prorated off original aspect ratio.
            float displayHeight = requiredImageHeight;
            // The height is fixed and the width follows the aspect ratio: a 300x200 image with a
            // required height of 150 gives a ratio of 0.75 and a width of 225.
            float ratio = displayHeight / originalHeight;
            int displayWidth = Math.round(originalWidth * ratio);
            try {
                // A scaled native image is created on every paint and released in finally, even
                // when drawing throws.
                scaledImage = new Image(Display.getDefault(),
                                        imageData.scaledTo(displayWidth, (int) displayHeight));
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
     * Validate fields.
     */
    public boolean validate() {
        // Calls the private overload without allowing an empty list; that overload returns true
        // whatever its argument.
        return validate(false);
    }

    private boolean validate(boolean allowEmptyList) {
        boolean validated = true;
        return validated;
    }

    public void setFocus() {
    }

    public void reset() {
    }

    public void dispose() {
        // Removes the listener that PreferenceChgListener's constructor added, before the base
        // part disposes.
        ips.removePropertyChangeListener(preferenceChgListener);
        super.dispose();
    }

    /**
     * Supplies the current actor's parts as table elements and implements IActorViewer so the
     * model can push actor changes. Only updateActorMoviesView and setActor do any work; the other
     * callbacks are empty.
     */
    public class ActorMoviesListContentProvider implements IStructuredContentProvider, IActorViewer {

        private Object[] parts = null;

        /**
         * Moves the listener registration from the old input to the new one, so the provider
         * listens only to the model it shows; both inputs are cast to ActorModel.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (oldInput != null) {
                ((ActorModel) oldInput).removeChangeListener(this);
            }
            if (newInput != null) {
                ((ActorModel) newInput).addChangeListener(this);
            }
        }

        public void dispose() {
            actorModel.removeChangeListener(this);
        }

        /**
         * Returns the array built by updateActorMoviesView, substituting an empty array before any
         * actor has been set.
         */
        public Object[] getElements(Object parent) {
            if (parts == null) {
                parts = new Object[0];
            }
            return parts;
        }

        public void addActor(Actor actor) {
        }

        public void removeActor(Actor actor) {
        }

        public void updateActor(Actor actor) {
        }

        /**
         * An actor with id 0 gets the plain title but still has its parts and image loaded; only a
         * null actor clears both the table and the image.
         */
        public void updateActorMoviesView(Actor actor) {
            if (actor == null || actor.getId() == 0) {
                setPartName("Filmography");
            } else {
                setPartName("Filmography - " + actor.getName());
            }
            if (actor == null) {
                parts = new Object[0];
                imageData = null;
                imageCanvas.redraw();
                return;
            }
            parts = ActorModel.getActorModel().getParts(actor);
            imageData = null;
            byte[] ba = actor.getDefaultScreenImage();
            if (ba != null) {
                try {
                    InputStream is = new ByteArrayInputStream(ba);
                    imageData = new ImageData(is);
                    if (imageData.height > MAX_IMAGE_HEIGHT) { // Downsize big images so they fit the view.
                        imageData = ImageUtils.resizeImageData(imageData, MAX_IMAGE_HEIGHT);
                    }
                } catch (Exception e) {
                    GuiUtils.logError(e.getMessage(), e);
                    imageData = null;
                }
            }
            // Both the redraw and the refresh are needed: parts and imageData are plain fields,
            // and neither widget notices when they change.
            imageCanvas.redraw();
            actorMoviesListTableViewer.refresh();
        }

        public void setActor(Actor actor) {
            updateActorMoviesView(actor);
        }

        public void setElements(Object[] elements) {
        }

        public void setActorsMovie(Movie m) {
        }

        public void resetMoviesCombo() {
        }
    }

    /**
     * Registers itself with the preference store when constructed; it reacts only to the
     * languageRedraw property and ignores all others.
     */
    public class PreferenceChgListener implements IPropertyChangeListener {

        public PreferenceChgListener() {
            ips.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("languageRedraw")) {
                setText();
                // Rebuilt actions appear the next time the context menu opens, because the menu is
                // refilled on each display.
                contributeActions();
                return;
            }
        }
    }
}
