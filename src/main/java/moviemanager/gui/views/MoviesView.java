/*
 * Shows the movie collection in a workbench view either as a sortable SWT table (text mode) or as
 * a grid of poster images painted on a scrolling Canvas (image mode). Switching modes disposes
 * every header and body widget and rebuilds them. MovieListContentProvider listens to the shared
 * MovieModel and receives each new movie array through setElements; in image mode it sorts that
 * array, stamps each movie's array index and resizes the scrollbar, and the paint handler then
 * draws rows straight from the array. The current selection lives in the table in text mode and in
 * the selectedMovie field in image mode. Navigation methods update it, open the details editor
 * through movieSelected and scroll with repositionList. View mode, column layout, sort order and
 * image size are kept in the plug-in preference store, and PreferenceChgListener applies changes
 * to them while the view is open.
 */
package moviemanager.gui.views;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.action.GetActvK101Action;
import moviemanager.gui.dialogs.AddToBoxSetDialog;
import moviemanager.gui.dialogs.AddToSeriesDialog;
import moviemanager.gui.dialogs.AddToSplitMovieParentDialog;
import moviemanager.gui.dialogs.ImdbMovieLookupDialog;
import moviemanager.gui.dialogs.MovieHoverDialog;
import moviemanager.gui.dialogs.MovieSearchDialog;
import moviemanager.gui.dialogs.MovieViewTableConfigDialog;
import moviemanager.gui.editors.MovieDetailsEditor;
import moviemanager.gui.editors.MovieDetailsEditorInput;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.IGenreViewer;
import moviemanager.gui.model.IMovieViewer;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * MoviesView allow for viewing/selecting movies via two ways: 
 * a table view and a graphic view.
 * 
 * --Not Thread Safe!--
 */
public class MoviesView extends ViewPart {

    /**
     * Lets the anonymous Action subclasses hand the view to dialogs, since inside those classes
     * "this" is the Action, not the view.
     */
    private final MoviesView thisMoviesView = this; 

    private Label availableCategoriesLabel;
    private Label pageOptionsLabel;

    private Composite mainTextComposite;
    private TableColumn addedOn;
    private TableColumn plotColumn;
    private TableColumn episodeColumn;
    private TableColumn durationColumn;
    private TableColumn yearColumn;
    private TableColumn previouslyViewedColumn;
    private TableColumn directorColumn;
    private TableColumn personalRatingColumn;
    private TableColumn locationColumn;
    private TableColumn ratingColumn;
    private TableColumn genreColumn;
    private TableColumn titleColumn;
    private TableColumn movieTypeColumn;
    private TableColumn userDefined1Column;
    private TableColumn onLoanToColumn;
    private TableColumn classificationColumn;
    private TableViewer movieListTableViewer;
    private Table movieListTable;
    private Combo genreCombo;

   /**
    * Both models are process-wide singletons shared with other views, so changes pushed through
    * them reach every listener, not only this view.
    */
   private MovieModel movieModel = MovieModel.getMovieModel();
   private GenreModel genreModel = GenreModel.getGenreModel();

    String[] years;

    // -- Manage Sorting on View
    boolean descending = false;
    /**
     * Static, so it is shared by every MoviesView instance; it holds the table column index last
     * used for sorting, which columnSortClicked compares against to decide whether to flip the
     * direction.
     */
    private static int oldColumn = -1;

    public static final int MOVIES_VIEW_TEXT_MODE = 0;
    public static final int MOVIES_VIEW_IMAGE_MODE = 1;
    /**
     * Read from the "moviesViewMode" preference in loadPreferences and switched by textSelected
     * and imagesSelected; nearly every method branches on it to choose between the table selection
     * and the selectedMovie field.
     */
    public int moviesViewMode = MOVIES_VIEW_TEXT_MODE;

    private Composite parent;
    
    public int getMoviesViewMode () {
    	return moviesViewMode;
    }

    // Views are themselves Content Providers
    private GenreContentProvider genreContentProvider = new GenreContentProvider();

 	/**
 	 * Replaced by whichever provider instance last had inputChanged called on it; the inner class
 	 * writes this field itself.
 	 */
 	private MovieListContentProvider movieListContentProvider = new MovieListContentProvider();

	public MovieListContentProvider getMovieListContentProvider() {
		return (MovieListContentProvider)movieListContentProvider;
	}

    /**
     * Holds the layout, sort and display settings that the view reads when it builds widgets and
     * writes back when the user changes them.
     */
    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

    // Top-level Actions
    private Action editMovieAction;

    private Action iMDbLookupAction;
    private Action addToSeriesAction;
	private Action addToBoxSetAction;
	private Action addToSplitMovieAction;
	private Action playAction; // shared between context menu and double-click
    	private Action playWithAlternateAction;
    private Action genreAction;
    private Action sortAction;
    private Action openFileExplorerAction;
    private Action deleteMovieAction;
    private Action searchDialogAction;
    private Action selectAllAction;
    private Action textAction;
    private Action imagesAction;
    private Action configureColumnsAction;
    private Action showEpisodesAction;
    private Action showChildrenAction;
    private Action watchTrailerAction;

    private Composite compositeHeader1;
    private Canvas scrollComposite;
    /**
     * The authoritative selection in image mode, where no SWT selection exists; in text mode it is
     * only a copy of the last row chosen, used when switching back to images.
     */
    private Movie selectedMovie;

    // IMDb Action
    private Action iMDbWebAction;

    // -- Search fields
    private Combo searchFieldCombo;
    private Text searchText;
    private Button searchButton;

   	/**
   	 * Both setters return silently if the widget has not been built yet or was disposed by a mode
   	 * switch, so outside callers such as the search dialog can call them at any time.
   	 */
   	public void setSearchFieldComboText(String text){
   		if(searchFieldCombo == null)return;
   		if(searchFieldCombo.isDisposed())return;
   		searchFieldCombo.setText(text);
   	}
   	public void setSearchTextText(String text){
   		
   		if(searchText == null)return;
   		if(searchText.isDisposed())return;
   		searchText.setText(text);
   	}

    private boolean widgetUpdate = false; // keeps events from firing on programmatic widget changes

    private Combo sortCombo;
    private Button sortDescendingButton;

    private ScrollBar verticalScrollBar;
    /**
     * Poster height and width come from the "moviesViewImageSize" preference at construction and
     * are recomputed only in PreferenceChgListener when that preference changes.
     */
    private int IMAGE_HEIGHT = ImageUtils.getRequiredMoviesViewImageHeight(ips
            .getInt("moviesViewImageSize"));
    /**
     * Room for two text lines under each poster; drawImageRow draws the second title line at
     * TEXT_HEIGHT/2 below the first.
     */
    private int TEXT_HEIGHT =  Activator.TEXT_HEIGHT_HINT * 2;

    // size of movie image
    private int IMAGE_WIDTH = ImageUtils.getRequiredMoviesViewImageWidth(ips
            .getInt("moviesViewImageSize"));

    // margin around movie image
    private static final int TOP_MARGIN = 5;
    /**
     * Both margins feed the grid geometry: drawImageRow offsets each row by TOP_MARGIN and places
     * column i at SIDE_MARGIN + 5*i + IMAGE_WIDTH*i.
     */
    private static final int SIDE_MARGIN = 5;

    // total of image height plus space for 2 rows of text
    private int SIZE = IMAGE_HEIGHT + TEXT_HEIGHT + 10;

    // The offset in pixels of the top of the client area relative to the origin
    // of the virtual space.
    public static int scrollOffset = 0;
    int lastX = 0;

    /**
     * Number of movies in the image-mode array, set in setElements; it is used with the column
     * count to size the scrollbar maximum.
     */
    private int movieCount = 0;

    /**
     * Rebuilt on every paint with the movies actually drawn, each with the x/y it was drawn at;
     * mouse hit-testing and the visibility check in setMovie read it.
     */
    private ArrayList<Movie> visibleMovies;
    private TableColumn fileTypeColumn;

    /**
     * When false, the next MovieListContentProvider.setMovie call skips scrolling the image grid
     * and sets this back to true; handlers clear it when the chosen movie is already on screen.
     */
    private boolean repositionList = true;

    /**
     * Set while columnSortClicked swaps the sorter so the selection-changed events fired by the
     * re-sort do not reopen the details editor.
     */
    private boolean isInSort = false;

    /**
     * The genre filter currently in force; "" or Movie.ALL_MOVIES means no filter, and
     * reloadMovieList, addMovie and updateMovie use it to decide which movies belong in the list.
     */
    private String genreSelected = Movie.ALL_MOVIES;

    private Action plusAction;

    private Action negAction;

    private Action newMovieAction;

    /**
     * Break position for splitting a title onto two lines, recomputed from the image-size
     * preference at the start of each paint.
     */
    private int requiredTextBreak;

    private Label searchlabel;

    private Label genreLabel;

    private Label orderLabel;

    private Composite searchComposite;
    private Composite genreComposite;
    private Composite orderComposite;

    private TableColumn idColumn;

    /**
     * True while the scrollbar thumb is being dragged (detail 1), in which case
     * scrollForMouseWheel adopts the new offset directly instead of clamping it to one row.
     */
    private boolean inVerticalScrollBarEvent = false;

    /**
     * Create PreferenceChgListener for monitoring Preference Changes
     */
    private PreferenceChgListener preferenceChgListener;

    private MovieHoverDialog movieHoverDialog;

    /**
     * Shared placeholder drawn for movies without a poster; drawImageRow compares against it so
     * that it is never disposed along with the per-movie images.
     */
    private Image blankImage = null;

	private static int hoverCount;
	/**
	 * Set by every scroll so the first hover event after scrolling is ignored and a stale hover
	 * dialog does not pop up at the old position.
	 */
	private static boolean hoverScroll = false;

	private static int hoverMovieId;
	private Button resetButton;

    /**
     * Updates the combo under widgetUpdate so its selection listener does not run the genre query
     * a second time.
     */
    public void setGenreSelected(String genreSelected) {
        this.genreSelected = genreSelected;
        widgetUpdate = true;
        genreCombo.setText(genreSelected);
        widgetUpdate = false;
    }

    /**
     * Constructor
     */
    public MoviesView() {
        super();
        
        // Pixel data starts at 0, which transparentPixel marks transparent, so the blank image
        // draws as an empty slot in the grid.
        ImageData imageData = new ImageData(IMAGE_WIDTH, IMAGE_HEIGHT, 16, new PaletteData(255, 255, 255));
        imageData.transparentPixel = 0; 
        blankImage = new Image(PlatformUI.getWorkbench().getDisplay(), imageData);
        blankImage.setBackground(GuiUtils.getBackgroundColor(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell()));

        // default part name.
        setPartName(Activator.getMessage("msg_Movies"));

        // handle preference changes
        preferenceChgListener = new PreferenceChgListener();

        // Registers both providers with their models before any widget exists, so list and genre
        // updates are received from the moment the view is constructed.
        movieListContentProvider.inputChanged(null, movieModel, movieModel);
        genreContentProvider.inputChanged(genreModel, genreModel);
    }

    /**
     * Only sets the site and the localized part name; all widget creation waits for
     * createPartControl.
     */
    public void init(IViewSite site) throws PartInitException {

        setPartName(Activator.getMessage("msg_Movies"));
        setSite(site);

    }

    public TableViewer getMovieListTableViewer() {
        return movieListTableViewer;
    }

    /**
     * Cleans up the controls and the genre content provider
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {

        // Disposes the widgets of both modes; any of them may already be disposed or null,
        // depending on which mode was last built.
        GuiUtils.cleanupControl(mainTextComposite);
        GuiUtils.cleanupControl(scrollComposite);
        GuiUtils.cleanupControl(searchComposite);
        GuiUtils.cleanupControl(compositeHeader1);
        GuiUtils.cleanupControl(parent);
        // Detaches the preference listener and the model listener so the shared singletons stop
        // calling into a disposed view.
        ips.removePropertyChangeListener(preferenceChgListener);
        if (movieListContentProvider != null)
            movieListContentProvider.dispose();
        super.dispose();

		if(genreContentProvider != null){
			try{
				genreContentProvider.dispose();
			}catch(Exception ex){
				// Ignore
			}
		}
    }

    /**
     * Set Focus
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {

        // In text mode, gaining focus also saves the current column order and widths, so user
        // changes to the table layout are persisted often.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) // text view
        {
            savePreferences();
            movieListTable.setFocus();
        } else // image view
        {
            scrollComposite.setFocus();
        }
    }

    /**
     * reposition List on newly selected movie.
     */
    private void repositionList() {

        // Scrolls the image grid so the selected movie's row sits near the top. It does nothing in
        // text mode or when the list is empty. The target offset is the movie's proportional
        // position in the array, scaled to the scrollbar range and then moved back one row.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
            return;

        Object[] elements = (Object[]) movieListContentProvider.getElements(null);
        
        if (elements.length == 0)	// no reposition if list is empty
            return;

        int newScrollOffset = scrollOffset;
        int min = verticalScrollBar.getMinimum();
        int max = verticalScrollBar.getMaximum() - verticalScrollBar.getThumb();

        // should result in a value somewhere between min and max

        // where we are in the list in relation to the total # of movies
        float index = 0;
        if (selectedMovie != null)
            index = selectedMovie.getArrayIndex();
        // Example: 100 movies, selected array index 50, scrollbar maximum 5000 and thumb 600 (so
        // max is 4400), SIZE 200: 5000 * 0.5 = 2500, minus 200 gives 2300, which lies inside
        // 0..4400 and is used as is.
        float elementsLength = elements.length;

        // .5 means that we're half way through the list
        float relativePosition = index / elementsLength;

        // where should we be in the list
        newScrollOffset = (int) ((max + verticalScrollBar.getThumb()) * relativePosition);
        // then we want to get back one row so this is at the top of the screen
        newScrollOffset = newScrollOffset - SIZE;
        // then we need to make sure it's between min and max
        if (newScrollOffset > max)
            newScrollOffset = max;
        if (newScrollOffset < min)
            newScrollOffset = min;

        // The redraw in the else branch is still needed because the highlighted movie changed even
        // though the offset did not.
        if (newScrollOffset != scrollOffset) {
            scroll(newScrollOffset);
            verticalScrollBar.setSelection(newScrollOffset);
        } else // need to force a redraw since the graphic rows moved
            redrawImageComposite();
    }

    /**
     * invoked on click on item in list or image view
     * 
     * @param event
     */
    private void movieSelected(Event event) {

        // -- only left-button clicks select a movie
        if (event != null && event.button != 1)
            return;

        // A null event comes from the navigation methods; mouse events other than the left button
        // were filtered above. The editor input is keyed on the movie, so an editor already open
        // for it is brought to front instead of opening a duplicate.
        crudActionEnablement();
        Movie movie = getSelectedMovie();
        if (movie == null)
            return;

        MovieDetailsEditorInput mdei = new MovieDetailsEditorInput(movie);
        mdei.setReadOnly(false);
        // findEditor matches on MovieDetailsEditorInput equality, so reopening the same movie
        // reuses its editor.
        MovieDetailsEditor editor = (MovieDetailsEditor)GuiUtils.getActivePage().findEditor(mdei);
        if (editor != null) {
            GuiUtils.getActivePage().bringToTop(editor);
        } else
            try {
                GuiUtils.getActivePage().openEditor(mdei,
                        "moviemanager.MovieDetailsEditor");
            } catch (PartInitException e) {
                GuiUtils.logError(e.getMessage(), e);
            }

        // The cast view is updated before selectedMovie is assigned, so it must not depend on this
        // field.
        MovieModel.getMovieModel().updateCastView(movie);
        selectedMovie = movie;

        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
            movieListTable.setFocus();
        else
            scrollComposite.setFocus();

    }

    /**
     * Gets the selected movie
     * @return selected movie
     */
    public Movie getSelectedMovie() {

        // Text mode reads the first element of the viewer selection and returns null when the
        // table is empty or nothing is selected; image mode returns the field, which may also be
        // null.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
            IStructuredSelection selection = (IStructuredSelection) movieListTableViewer
                    .getSelection();

            if (!(movieListTable.getItemCount() == 0 || selection.isEmpty()))
                return (Movie) selection.getFirstElement();
            else {
                return null;
            }
        } else
            return selectedMovie;
    }

    /**
     * Sets the selected movie
     * @param selectedMovie - movie to select
     */
    public void setSelectedMovie(Movie selectedMovie) {
        this.selectedMovie = selectedMovie;
    }

    /**
     * Gets all selected movies
     * @return selected movie
     */
    private Collection<Movie> getSelectedMovies() {

        // Unlike getSelectedMovie, this shows a "please select a movie" box and returns null when
        // nothing is selected, so callers only have to check for null or empty. Image mode has no
        // multi-selection, so at most one movie is returned.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
            IStructuredSelection selection = (IStructuredSelection) movieListTableViewer
                    .getSelection();

            if (!(movieListTable.getItemCount() == 0 || selection.isEmpty())) {
                Collection<Movie> movies = new ArrayList<Movie>();

                for (Iterator<?> it = selection.iterator(); it.hasNext();) {
                    Movie movie = (Movie) it.next();
                    movies.add(movie);
                }
                return movies;
            } else {

                GuiUtils.infoMessageBox(Activator
                        .getMessage("msg_PleaseselectaMovie"));
                return null;
            }
        } else {
            if (selectedMovie == null) {
                GuiUtils.infoMessageBox(Activator
                        .getMessage("msg_PleaseselectaMovie"));
                return null;
            } else {
                Collection<Movie> movies = new ArrayList<Movie>();
                movies.add(selectedMovie);
                return movies;
            }
        }
    }

    /**
     * Selects and returns the next movie in the viewer - or null if any condition fails
     * @return the next movie or null 
     */
    public Movie getNextMovie() {

       // Moves the selection one step down and opens that movie. In text mode with no selection it
       // picks row 0; at the last row it returns null without changing anything. Image mode steps
       // through the sorted array by the movie's array index.
       if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
            if (movieListTable.getItemCount() == 0)
                return null;

            int indices[] = movieListTable.getSelectionIndices();
            int i = 0;
            TableItem ti = null;
            // Example: 10 rows with row 4 selected gives row 5; with row 9 selected the check
            // below returns null.
            if (indices.length > 0) {
                i = indices[0];
                if (i >= movieListTable.getItemCount() - 1) {
                    return null;
                }
                i = i + 1;
            }

            // Programmatic Table.setSelection sends no selection event, so movieSelected has to be
            // called explicitly to open the editor.
            movieListTable.setSelection(i);
            ti = movieListTable.getItem(i);
            selectedMovie = (Movie) ti.getData();
            movieSelected(null);

            return (Movie) ti.getData();
        } else // image view
        {
            // determine position in the list
            Object[] elements = (Object[]) movieListContentProvider
                    .getElements(null);
            // With no current selection, image mode returns null rather than starting at the first
            // movie.
            if (selectedMovie == null)
                return null;
            try {
                // At the end of the array the index is out of range and the catch returns null,
                // leaving the selection unchanged.
                Movie m = (Movie) elements[selectedMovie.getArrayIndex() + 1];

                selectedMovie = m;
                
                movieSelected(null);
                repositionList();
                
                return m;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Selects and returns the previous movie in the viewer or returns null.
     * @return - previous Movie 
     */
    public Movie getPreviousMovie() {

        // Mirror of getNextMovie: with no selection the text table jumps to the last row, at row 0
        // it returns null, and in image mode the catch returns null before the first element.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {

            if (movieListTable.getItemCount() == 0)
                return null;

            int indices[] = movieListTable.getSelectionIndices();
            // Default when nothing is selected: the last row, so pressing "previous" first lands
            // at the end of the list.
            int i = movieListTable.getItemCount() - 1;

            TableItem ti = null;
            if (indices.length > 0) {
                i = indices[0];
                if (i <= 0) {
                    return null;
                }
                i = i - 1;
            }

            movieListTable.setSelection(i);
            ti = movieListTable.getItem(i);
            selectedMovie = (Movie) ti.getData();
            movieSelected(null);

            return selectedMovie;
        } else // image view
        {
            // determine position in the list
            Object[] elements = (Object[]) movieListContentProvider
                    .getElements(null);
            if (selectedMovie == null)
                return null;
            try {
                // Array index 0 gives -1, which throws and is caught below, so the first movie has
                // no predecessor.
                Movie m = (Movie) elements[selectedMovie.getArrayIndex() - 1];
                
                selectedMovie = m;
                movieSelected(null);
                repositionList();

                return selectedMovie;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Selects and returns the very first movie in the list
     * @return first movie in the list
     */
    public Movie getFirstMovie() {

        // Both branches return null on an empty list; otherwise they select and open the first row
        // or first array element.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {

            if (movieListTable.getItemCount() == 0)
                return null;

            TableItem ti = null;

            movieListTable.setSelection(0);
            ti = movieListTable.getItem(0);
            selectedMovie = (Movie) ti.getData();
            movieSelected(null);

            return (Movie) ti.getData();
        } else {
            Object[] elements = (Object[]) movieListContentProvider
                    .getElements(null);
            if (elements.length == 0)
                return null;

            selectedMovie = (Movie) elements[0];
            movieSelected(null);
            repositionList();
            
            return selectedMovie;
        }

    }

    /**
     * Selects and returns the last movie in the list
     * @return last movie in the list
     */
    public Movie getLastMovie() {

        // Text mode returns from inside the if; image mode falls through to the array code below.
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {

            if (movieListTable.getItemCount() == 0)
                return null;

            TableItem ti = null;
            movieListTable.setSelection(movieListTable.getItemCount() - 1);
            ti = movieListTable.getItem(movieListTable.getItemCount() - 1);
            selectedMovie = (Movie) ti.getData();

            movieSelected(null);
            return (Movie) ti.getData();
        } 

        // The array is the sorted image-mode order, so the last element is the bottom-right movie
        // of the grid.
        Object[] elements = (Object[]) movieListContentProvider
        .getElements(null);
        if (elements.length == 0)
        	return null;
        
        selectedMovie = (Movie) elements[elements.length - 1];
        movieSelected(null);
        repositionList();
        return selectedMovie;
    }

    /**
     * Switches the view to text mode
     */
    public void textSelected() {
    	
    	// Carries the search field and text over the rebuild, since disposing the header widgets
    	// loses their contents.
    	String prevSearchtext = "";
    	String prevSearchField = "";

    	if(	searchText != null && !searchText.isDisposed() ){
    		prevSearchtext =searchText.getText();
    	}
    	if(	searchFieldCombo != null && !searchFieldCombo.isDisposed() ){
    		prevSearchField =searchFieldCombo.getText();
    	}
    	
        textAction.setEnabled(false);
        imagesAction.setEnabled(true);
        plusAction.setEnabled(false);
        negAction.setEnabled(false);

        configureColumnsAction.setEnabled(true);
        moviesViewMode = MOVIES_VIEW_TEXT_MODE;

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        // Disposes every control of either mode before building the table, so no widget from the
        // image layout is left in the parent.
        GuiUtils.cleanupControl(genreComposite);
        GuiUtils.cleanupControl(orderComposite);
        GuiUtils.cleanupControl(searchFieldCombo);
        GuiUtils.cleanupControl(searchlabel);
        GuiUtils.cleanupControl(searchText);
        GuiUtils.cleanupControl(searchButton);
        GuiUtils.cleanupControl(resetButton);        
        GuiUtils.cleanupControl(mainTextComposite); 
        GuiUtils.cleanupControl(scrollComposite); 
        GuiUtils.cleanupControl(searchComposite); 
        GuiUtils.cleanupControl(compositeHeader1);        
        GuiUtils.cleanupControl(genreLabel);
        GuiUtils.cleanupControl(orderLabel);
        GuiUtils.cleanupControl(genreCombo);
        GuiUtils.cleanupControl(sortCombo);
        GuiUtils.cleanupControl(sortDescendingButton);
       
        // The new combos get their old values under widgetUpdate so their selection listeners do
        // not fire a search or genre query.
        createTextPartControl();
        widgetUpdate = true;
        genreCombo.setText(genreSelected);
        
        searchFieldCombo.setText(prevSearchField);
        searchText.setText(prevSearchtext);
        
        widgetUpdate = false;
        // Feeding the current arrays back through setElements fills the fresh table and the fresh
        // genre combo, which start out empty.
        movieListContentProvider
                .setElements((Object[]) movieListContentProvider
                        .getElements(null));
        genreContentProvider.setElements((Object[]) genreContentProvider
                .getElements(null));
        selectAllAction.setEnabled(true);

        // Reuses the array index stamped during image-mode sorting as a table row index to carry
        // the selection across the switch.
        if (selectedMovie != null && selectedMovie.getArrayIndex() > 0) {
            movieListTableViewer.getTable().setSelection(
                    selectedMovie.getArrayIndex());
            MovieModel.getMovieModel().setCurrentMovie(selectedMovie);
        }

        movieListTable.setFocus();
        parent.layout(true, true);

        getSite().getShell().setCursor(null);
        cursor.dispose();

    }

    private int getColumnCount() {
		
		 // Number of poster columns that fit the canvas, never less than 1. A column counts if at
		 // least three quarters of an image width remains. Example: width 800, IMAGE_WIDTH 100,
		 // SIDE_MARGIN 5: (800 + 100 - 25) / 105 = 8.
		 Rectangle rect = scrollComposite.getClientArea();
		 int count = (rect.width + IMAGE_WIDTH -(IMAGE_WIDTH/4)) / (IMAGE_WIDTH + SIDE_MARGIN);
		 if(count < 1)count=1;
		return count;
	}

	/**
     * Switches the View to Graphics mode
     */
    public void imagesSelected() {

    	// Resets the drag flag because the new scrollbar starts with no drag in progress.
    	inVerticalScrollBarEvent = false;

    	String prevSearchtext = "";
    	String prevSearchField = "";

    	if(	searchText != null && !searchText.isDisposed() ){
    		prevSearchtext =searchText.getText();
    	}
    	if(	searchFieldCombo != null && !searchFieldCombo.isDisposed() ){
    		prevSearchField =searchFieldCombo.getText();
    	}
    	
        // Saves the table's column order and widths now, while the table still exists; after the
        // cleanup below, savePreferences would find it disposed and save nothing.
        savePreferences();
        textAction.setEnabled(true);
        imagesAction.setEnabled(false);
        configureColumnsAction.setEnabled(false);
        plusAction.setEnabled(true);
        negAction.setEnabled(true);

        moviesViewMode = MOVIES_VIEW_IMAGE_MODE;

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        GuiUtils.cleanupControl(searchComposite);
        GuiUtils.cleanupControl(orderComposite);
        GuiUtils.cleanupControl(genreComposite);
        GuiUtils.cleanupControl(searchFieldCombo);
        GuiUtils.cleanupControl(searchlabel);
        GuiUtils.cleanupControl(searchText);
        GuiUtils.cleanupControl(resetButton);
        GuiUtils.cleanupControl(searchButton);
        GuiUtils.cleanupControl(mainTextComposite);
        GuiUtils.cleanupControl(scrollComposite);
        GuiUtils.cleanupControl(compositeHeader1);
        GuiUtils.cleanupControl(genreLabel);
        GuiUtils.cleanupControl(orderLabel);
        GuiUtils.cleanupControl(genreCombo);
        GuiUtils.cleanupControl(sortCombo);
        GuiUtils.cleanupControl(sortDescendingButton);
       

        // Builds the header and the canvas; the canvas stays empty until setElements below
        // supplies and sorts the movies.
        createImagePartControl(parent);
        widgetUpdate = true;
        genreCombo.setText(genreSelected);

        searchText.setText(prevSearchtext);
        searchFieldCombo.setText(prevSearchField);

        widgetUpdate = false;
        movieListContentProvider
                .setElements((Object[]) movieListContentProvider
                        .getElements(null));
        genreContentProvider.setElements((Object[]) genreContentProvider
                .getElements(null));
        selectAllAction.setEnabled(false);

        parent.layout(true, true);
			// Runs after layout so the scrollbar knows the canvas height before the selected movie
			// is scrolled into view.
			repositionList();
			
        getSite().getShell().setCursor(null);
        cursor.dispose();

    }

    /**
     * Redraws composite
     */
    public void redrawImageComposite() {
        // Text mode has no canvas to redraw, so the call is ignored there.
        if (moviesViewMode == MOVIES_VIEW_IMAGE_MODE) {
            scrollComposite.redraw();
        }
    }

    /**
     * contributeActions
     */
    private void contributeActions() {

        // new Action
        newMovieAction = new Action(Activator.getMessage("msg_NewMovie")) {
            // When Activator.trxpd is set, GetActvK101Action runs in place of opening an editor on
            // a new, empty Movie.
            public void run() {
                if (Activator.trxpd) {
                    new GetActvK101Action(PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow(), "").run();
                } else {
                    createEditor(new Movie());
                }
            }
        };
        newMovieAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("new_file.gif"));

        // Plus Action
        plusAction = new Action(
                Activator.getMessage("msg_IncreaseImageSize")) {
            public void run() {
                if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
                    return;
                } else {
                    // The view picks up a new image size only through a "moviesViewImageSize"
                    // preference change, handled in PreferenceChgListener; this action itself only
                    // calls ImageUtils with true, and negAction calls it with false.
                    ImageUtils.getRequiredMoviesViewImageHeight(true);
                }
            }
        };
        plusAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("add.gif"));

        // Minus Action
        negAction = new Action(
                Activator.getMessage("msg_DecreaseImageSize")) {
            public void run() {
                if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
                    return;
                } else {
                    ImageUtils.getRequiredMoviesViewImageHeight(false);
                }
            }
        };
        negAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("minus.png"));

        // Delete Movie Action
        deleteMovieAction = new Action(
                Activator.getMessage("msg_DeleteMovie")) {
            public void run() {
                if (Activator.trxpd) {
                    new GetActvK101Action(PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow(), "").run();
                } else {
                    deleteMovies();
                }
            }
        };
        deleteMovieAction.setImageDescriptor(GuiUtils.getImageDescriptor("trash.gif"));

        // The dialog gets the view so it can write into the search combo and text through the
        // public setters above.
        searchDialogAction = new Action(Activator.getMessage("msg_Search")) {

            public void run() {
                MovieSearchDialog dialog = new MovieSearchDialog(
                        PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow().getShell());
                // thisMoviesView is needed because "this" inside this anonymous class is the
                // Action.
                dialog.setMoviesView(thisMoviesView);
                dialog.open();
            }
        };

        searchDialogAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("binoculars1_trans.gif"));

        addToSeriesAction = new Action("Add to a Series") {
            public void run() {
                addToSeries();
            }
        };
        addToSeriesAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("dvd_icon16_trans.gif"));

        addToBoxSetAction = new Action(Activator
                .getMessage("msg_AddtoBoxSet")) {
            public void run() {
                addToBoxSet();
            }
        };
        addToBoxSetAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("box_set.gif"));

        addToSplitMovieAction = new Action(Activator
                .getMessage("msg_AddtoSplitMovieParent")) {
            public void run() {
                addToSplitMovieParent();
            }
        };
        addToSplitMovieAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("dvd_icon16_trans.gif"));

        // openFileExplorer Action
        openFileExplorerAction = new Action(Activator
                .getMessage("msg_OpenFileExplorer")) {
            public void run() {
                openFileExplorer();
            }
        };

        openFileExplorerAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("folder.gif"));

        // Used both by the menus and as the workbench Select All handler; selectAll ignores it in
        // image mode.
        selectAllAction = new Action(Activator.getMessage("msg_SelectAll")) {
            public void run() {

                selectAll();
            }
        };

        // movie Detail Action
        editMovieAction = new Action(
                Activator.getMessage("msg_EditMovie")) {
            public void run() {
                editMovie();
            }
        };
        editMovieAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("text_edit.gif"));

        // iMDb Lookup Action
        iMDbLookupAction = new Action(Activator
                .getMessage("msg_IMDbLookup")) {
            public void run() {
                imdbLookup();
            }
        };

        iMDbLookupAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("web_lookup.gif"));

        // iMDb Web Action
        iMDbWebAction = new Action(Activator.getMessage("msg_GotoIMDb")) {
            public void run() {
                gotoIMDbWebSite();
            }
        };

        iMDbWebAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("imdb_18.gif"));

        // playFile Action
        playAction = new Action(Activator.getMessage("msg_Play")) {
            public void run() {
                playSelected(false);
            }
        };
        playAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("play.gif"));
        
        // playWithAltPlayer Action
        playWithAlternateAction = new Action(Activator.getMessage("msg_PlayMovieUsingAlternatePlayer")) {
            public void run() {
                playSelected(true);
            }
        };
        playWithAlternateAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("play.gif"));

        // playTrailer Action
        watchTrailerAction = new Action(Activator.getMessage("msg_WatchTrailer")) {
            public void run() {
                watchTrailer();
            }
        };
        watchTrailerAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("play.gif"));
        // text Action
        textAction = new Action(Activator.getMessage("msg_Text")) {
            public void run() {
                textSelected();
            }
        };

        textAction.setImageDescriptor(GuiUtils.getImageDescriptor("text.gif"));

        // image Action
        imagesAction = new Action(Activator
                .getMessage("msg_ImagesView")) {
            public void run() {
                imagesSelected();
            }
        };
        imagesAction.setImageDescriptor(GuiUtils
                .getImageDescriptor("images.gif"));

        // Label-less actions used only as callbacks from the genre combo and the sort controls,
        // not added to any menu.
        genreAction = new Action() {
            public void run() {
                getMoviesByGenre();
            }
        };

        sortAction = new Action() {
            public void run() {
                sortImages();
            }
        };

        configureColumnsAction = new Action(Activator
                .getMessage("msg_ConfigureColumns")) {
            public void run() {
                configureColumns();
            }
        };

        // toggle between showing and hiding split file children
        if (ips.getBoolean("moviesViewShowClidren")) {
            // The label states what running the action will do, so it is chosen from the current
            // preference. Running it swaps in the opposite action, saves the preference and
            // reloads the list. The preference change then reaches PreferenceChgListener, which
            // rebuilds the menu so the swapped action appears there.
            showChildrenAction = new Action(Activator
                    .getMessage("msg_DontShowSplitFileChildren")) {
                public void run() {
                    showSplitFileChildren(false);
                    ips.setValue("moviesViewShowClidren", false);
                    getMovieListContentProvider().reloadMovieList();

                }
            };
        } else {
            showChildrenAction = new Action(Activator
                    .getMessage("msg_ShowSplitFileChildren")) {
                public void run() {
                    showSplitFileChildren(true);
                    ips.setValue("moviesViewShowClidren", true);
                    getMovieListContentProvider().reloadMovieList();
                }
            };

        }

        // toggle between showing and hiding episodes
        if (ips.getBoolean("moviesViewShowEpisodes")) {
            showEpisodesAction = new Action(Activator
                    .getMessage("msg_DontShowEpisodes")) {
                public void run() {
                    showEpisodes(false);
                    ips.setValue("moviesViewShowEpisodes", false);
                    getMovieListContentProvider().reloadMovieList();

                }
            };
        } else {
            showEpisodesAction = new Action(Activator
                    .getMessage("msg_ShowEpisodes")) {
                public void run() {
                    showEpisodes(true);
                    ips.setValue("moviesViewShowEpisodes", true);
                    getMovieListContentProvider().reloadMovieList();
                }
            };
        }
    }

    /**
     * createToolbar
     */
    private void createToolbar() {
        // Called again after a language change, once the toolbar has been emptied, so it adds the
        // freshly built actions.
        IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();

        tbm.add(plusAction);
        tbm.add(negAction);
        tbm.add(textAction);
        tbm.add(imagesAction);
        tbm.add(searchDialogAction);
        tbm.add(newMovieAction);
    }

    /**
     * createMenu
     */
    private void createMenu() {
        IMenuManager mgr = getViewSite().getActionBars().getMenuManager();

        try {
            // The menu is rebuilt whenever actions are replaced, so the old entries are removed
            // first to avoid duplicates.
            mgr.removeAll();
        } catch (Exception ex) {
        }

        mgr.add(plusAction);
        mgr.add(negAction);
        mgr.add(new Separator());
        mgr.add(textAction);
        mgr.add(imagesAction);
        mgr.add(new Separator());
        mgr.add(searchDialogAction);
        
        mgr.add(newMovieAction);
        mgr.add(new Separator());
        mgr.add(selectAllAction);
        mgr.add(new Separator());
        mgr.add(configureColumnsAction);
        mgr.add(showChildrenAction);
        mgr.add(showEpisodesAction);
    }

    /**
     * createContextMenu
     */
    private void createContextMenu() {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager();
        // The menu is refilled by fillContextMenu each time it opens, so it always uses the
        // current action objects even after they are rebuilt.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });

        // Create menu.
        Menu menu = menuMgr.createContextMenu(movieListTableViewer
                .getControl());
        movieListTableViewer.getControl().setMenu(menu);

        // Register menu for extension.
        getSite().registerContextMenu(menuMgr, movieListTableViewer);
    }

    /**
     * hookGlobalActions
     */
    private void hookGlobalActions() {
        IActionBars bars = getViewSite().getActionBars();
        // Routes the workbench Select All and Delete commands to this view's own actions while the
        // view is active.
        bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
                selectAllAction);
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
                deleteMovieAction);
    }

    /**
     * fillContextMenu
     * 
     * @param mgr
     */
    private void fillContextMenu(IMenuManager mgr) {
        // Table context menu; unlike the image menu it has add-to-series, select-all and column
        // configuration, but no image size actions.
        mgr.add(playAction);
        mgr.add(playWithAlternateAction);
        mgr.add(watchTrailerAction);
        mgr.add(new Separator());
        mgr.add(iMDbLookupAction);
        mgr.add(iMDbWebAction);
        mgr.add(new Separator());
        mgr.add(editMovieAction);
        mgr.add(deleteMovieAction);
        mgr.add(openFileExplorerAction);
        mgr.add(new Separator());
        mgr.add(addToSeriesAction);
        mgr.add(addToBoxSetAction);
        mgr.add(addToSplitMovieAction);
        mgr.add(new Separator());
        mgr.add(selectAllAction);
        mgr.add(configureColumnsAction);
    }

    /**
     * fillImageContextMenu
     * 
     * @param mgr
     */
    private void fillImageContextMenu(IMenuManager mgr) {
        // Image-grid context menu; add-to-series, select-all and column configuration are left
        // out, while the image size actions are offered.
        mgr.add(playAction);
        mgr.add(playWithAlternateAction);
        mgr.add(watchTrailerAction);
        mgr.add(new Separator());
        mgr.add(plusAction);
        mgr.add(negAction);
        mgr.add(new Separator());
        mgr.add(iMDbLookupAction);
        mgr.add(iMDbWebAction);
        mgr.add(new Separator());
        mgr.add(editMovieAction);
        mgr.add(deleteMovieAction);
        mgr.add(openFileExplorerAction);
        mgr.add(new Separator());
        mgr.add(addToBoxSetAction);
        mgr.add(addToSplitMovieAction);
    }

    /**
     * movieDetailsAction (or edit mode)
     */
    private void editMovie() {
        // Opens an editor for the current selection, or shows a message and stops when nothing is
        // selected.
        Movie movie = getSelectedMovie();
        if (movie == null) {

            GuiUtils.infoMessageBox(Activator
                    .getMessage("msg_PleaseselectaMovie"));
            return;
        }

        createEditor(movie);
    }

    /**
     * Creates a editor for the Movie
     * @param movie - Movie to edit
     * 
     */
    private void createEditor(Movie movie) {

        // open the editor in read/write mode
        MovieDetailsEditorInput mdei = null;
        // Always asks the page to open a read/write editor; unlike movieSelected it does not look
        // for an existing one first.
        mdei = new MovieDetailsEditorInput(movie);
        mdei.setReadOnly(false); // can edit
        try {
            GuiUtils.getActivePage().openEditor(mdei,
                    "moviemanager.MovieDetailsEditor");

        } catch (PartInitException e) {
            GuiUtils.logError(e.getMessage(), e);
        }
    }

    /**
     * Delete Action
     */
    private void deleteMovies() {
        final boolean DELETE_MESSAGE = false;

        // Removes the selected movies after one confirmation. Series with episodes and split
        // parents with children are skipped with an error box, and at most one question is asked
        // about the files on disk. The movie list, genres and actor combo are refreshed once,
        // after the loop.
        Collection<Movie> movies = getSelectedMovies();

        if (movies == null || movies.isEmpty())
            return;

        boolean deletePhysicalFiles = false;
        boolean deletePhysicalFilesResponse = false;

        // Anything other than OK (cancel, closed dialog) ends the method before any movie is
        // touched.
        int answer = GuiUtils
                .infoOkCancelMessageBox(Activator
                        .getMessage("msg_DeleteTheSelectedMovie(s)FromMovieManager"));

        if (answer != SWT.OK)
            return;

        final Cursor cursor = GuiUtils.getWaitCursor(getSite());
        getSite().getShell().setCursor(cursor);

        try {
            Movie movie;
            Collection<?> col;
            for (Iterator<Movie> it = movies.iterator(); it.hasNext();) {
                movie = (Movie) it.next();
                // Type 1 is checked for related episodes and type 3 for related children; while
                // those still exist the movie is skipped and the loop moves on to the next.
                if (movie.getType() == 1) {
                    col = MovieFacade.getEpisodesBySeriesId(movie.getId());
                    if (col != null && !col.isEmpty()) {
                        GuiUtils
                                .errorMessageBox(MyWordUtils
                                        .formatListTitle(movie)
                                        + " - "
                                        + Activator
                                                .getMessage("msg_SeriescannotbedeletedbecauserelatedEpisodesstillexist"));
                        continue;
                    }
                } else if (movie.getType() == 3) {
                    col = MovieFacade.getChildrenByParentId(movie.getId());
                    if (col != null && !col.isEmpty()) {
                        GuiUtils
                                .errorMessageBox(MyWordUtils
                                        .formatListTitle(movie)
                                        + " - "
                                        + Activator
                                                .getMessage("msg_SplitMovieParentcannotbedeletedbecauserelatedChildrenstillexist"));
                        continue;
                    }
                }

                String location = movie.getLocation().trim();
                // The file question is asked only for the first movie that has a non-empty
                // location. The flag is set even when that path turns out not to exist, in which
                // case no question is asked and deletePhysicalFiles stays false for all remaining
                // movies.
                if (!deletePhysicalFilesResponse && !location.equals("")) {
                    deletePhysicalFilesResponse = true;

                    File file = null;

                    try {
                        file = new File(location);
                    } catch (Exception ex) {
                    }
                    // The answer given here applies to every later movie in the loop, not only to
                    // this one.
                    if ((file != null) && (file.isDirectory() || file.exists())) {
                        answer = GuiUtils
                                .infoConfirmMessageBox(Activator
                                        .getMessage("msg_KEEPTHEPHYSICALMOVIEFILES"));

                        // The question asks whether to KEEP the files, so NO is the answer that
                        // deletes them. Cancel stops the loop at once; movies already handled
                        // in the loop stay removed, and the list is still reloaded below.
                        if (answer == SWT.CANCEL)
                            break;
                        if (answer == SWT.NO)
                            deletePhysicalFiles = true;
                    }
                }

                // Movies handled before the file question was answered keep their files, because
                // the flag only becomes true at that point.
                if (deletePhysicalFiles)
                    GuiUtils.deleteMovie(movie.getLocation());

                GuiUtils.closeMovieEditor(movie, DELETE_MESSAGE);
                // Listeners are not notified per movie; the single reloadMovieList after the loop
                // refreshes all views at once.
                movieModel.removeMovieNoNotify(movie);
            }

            // Runs after a Cancel break as well, so movies already removed disappear from the
            // list.
            movieModel.reloadMovieList();
            GenreModel.getGenreModel().cleanupGenre();
            ActorModel.getActorModel().resetMoviesCombo();
            searchText.setText("");
        	if(searchFieldCombo != null && !searchFieldCombo.isDisposed()){
        		widgetUpdate = true;
        		searchFieldCombo.setText(Movie.TITLE_LABEL);
        		widgetUpdate = false;
        		}
            GuiUtils.setStatusLineAll(GuiUtils.getViewPart());

        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            getSite().getShell().setCursor(null);
            cursor.dispose();
        }
    }

    /**
     * Do look up
     */
    private void imdbLookup() {
        Collection<Movie> movies = getSelectedMovies();

        if (movies == null || movies.isEmpty())
            return;

        // Stops with an error box when the site cannot be reached, before any open editor is
        // closed.
        if (!HTTPConnection.testConnection("http://akas.imdb.com")) {
            GuiUtils
                    .errorMessageBox(Activator
                            .getMessage("msg_Cannotconnecttoimdb.Pleasecheckyourinternetconnectionandproxysettings"));
            return;
        }

        // Close any open movie editor windows for the selected movies because
        // the data is about to be updated by the dialog
        IEditorReference[] editors = GuiUtils.getEditors();
        for (int i = 0; editors != null && i < editors.length; i++) {

            try {
                // Editors showing one of the selected movies are closed without saving, so the
                // lookup dialog's changes are not overwritten by stale editor contents. A failure
                // on one editor is logged and the loop continues with the next.
                if (editors[i].getId().equals(
                        "moviemanager.MovieDetailsEditor")) {
                    MovieDetailsEditorInput mdei = (MovieDetailsEditorInput) editors[i]
                            .getEditorInput();
                    for (Iterator<Movie> it = movies.iterator(); it.hasNext();) {
                        Movie movie = (Movie) it.next();
                        if (mdei.getMovie().equals(movie)) {
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                    .getActivePage().closeEditor(
                                            editors[i].getEditor(false),
                                            false);
                        }
                    }
                }
            } catch (Exception ex) {
                GuiUtils.logError(ex);
            }
        }

        ImdbMovieLookupDialog dialog = new ImdbMovieLookupDialog(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell());

        dialog.setMovies(movies);
        dialog.open();

        // always reload, in case something has been added or changed
        MovieModel.getMovieModel().reloadMovieList();
        GenreModel.getGenreModel().cleanupGenre();
        ActorModel.getActorModel().resetActors();
        
       
        GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
        searchText.setText("");

    	if(searchFieldCombo != null && !searchFieldCombo.isDisposed() ){
    		widgetUpdate = true;
    		searchFieldCombo.setText(Movie.TITLE_LABEL);
    		widgetUpdate = false;
    		}

        // Requests garbage collection after the lookup dialog closes.
        System.gc();
    }

    /**
     * Do IMDb web lookup
     */
    private void gotoIMDbWebSite() {

        Movie movie = getSelectedMovie();
        if (movie == null) {

            GuiUtils.infoMessageBox(Activator
                    .getMessage("msg_PleaseselectaMovie"));
            return;
        }

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);
        try {
            // A key of 8 or more characters is treated as a title key and opened directly. Shorter
            // keys fall back to a title search, and if the title is also empty nothing opens; the
            // return still runs the finally block, so the wait cursor is cleared.
            String url = movie.getImdbKey().trim();
            String titleText = movie.getTitle();
            if (titleText.length() == 0 && url.length() < 8)
                return;

            // Example: title "Heat", year "1995", short key: IMDB_BROWSER_URL + "/find?s=tt&q=Heat
            // (1995)". Ampersands are stripped from the title, and the year is appended only when
            // it has exactly four characters.
            if (url.length() < 8) {
                url = Activator.IMDB_BROWSER_URL + "/find?s=tt&q="
                        + titleText.replaceAll("&", "");
                String year = movie.getYearmade().trim();
                if (year.length() == 4
                        && !url.endsWith(" (" + year + ")"))
                    url += " (" + year + ")";
            } else
                url = Activator.IMDB_BROWSER_URL + "/title/" + url;

            // URLs of 20 characters or fewer are not opened.
            if (url.trim().length() > 20)
                GuiUtils.openNativeBrowser(url);
        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }
    }

    /**
     * Add Movie/Episodes to a Series
     */
    private void addToSeries() {

        Collection<Movie> movies = getSelectedMovies();

        if (movies == null || movies.isEmpty())
            return;

        // need to make sure this is an episode.
        Movie movie;
        // Only type 2 movies are passed to the dialog; other selected movies are dropped silently,
        // and if none are type 2 the user is told to pick an episode.
        Collection<Movie> episodesOnly = new ArrayList<Movie>();
        boolean isEpisode = false;

        for (Iterator<Movie> it = movies.iterator(); it.hasNext();) {
            movie = (Movie) it.next();

            if (movie.getType() == 2) {
                isEpisode = true;
                episodesOnly.add(movie);
            }
        }

        if (!isEpisode) {
            GuiUtils.infoMessageBox("Please select an Episode");
            return;
        }

        AddToSeriesDialog dialog = new AddToSeriesDialog(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell());
        dialog.setMovies(episodesOnly);

        dialog.open();
    }

    /**
     * Add Movie/Episodes to a BoxSet
     */
    private void addToBoxSet() {

        Collection<Movie> movies = getSelectedMovies();

        if (movies == null || movies.isEmpty())
            return;

        // Every selected movie goes to the dialog unfiltered, unlike addToSeries.
        AddToBoxSetDialog dialog = new AddToBoxSetDialog(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell());
        dialog.setMovies(movies);

        dialog.open();
    }

    /**
     * Add Movie/Episodes to a SplitMovieParent
     */
    private void addToSplitMovieParent() {

        Collection<Movie> movies = getSelectedMovies();

        if (movies == null || movies.isEmpty())
            return;

        // Same shape as addToBoxSet: all selected movies are handed to the split-parent dialog
        // without filtering.
        AddToSplitMovieParentDialog dialog = new AddToSplitMovieParentDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        dialog.setMovies(movies);
        dialog.open();
    }

    /**
     * Configure Columns Action
     */
    private void configureColumns() {
        // The dialog gets the view itself, presumably to reach the table and savePreferences.
        MovieViewTableConfigDialog dialog = new MovieViewTableConfigDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        dialog.setMoviesView(this);
        dialog.open();
    }

    /**
     * Show Split Movie Children
     */
    private void showSplitFileChildren(boolean show) {

        // Only replaces showChildrenAction with the one for the opposite toggle; callers must
        // still save the preference, reload the list and rebuild the menu for the change to show.
        if (show) {
            showChildrenAction = new Action(Activator
                    .getMessage("msg_DontShowSplitFileChildren")) {
                public void run() {
                    showSplitFileChildren(false);
                    ips
                            .setValue(
                                    "moviesViewShowClidren",
                                    false);
                    getMovieListContentProvider().reloadMovieList();
                }
            };

        } else {
            showChildrenAction = new Action(Activator
                    .getMessage("msg_ShowSplitFileChildren")) {
                public void run() {
                    showSplitFileChildren(true);
                    ips.setValue("moviesViewShowClidren",
                            true);
                    getMovieListContentProvider().reloadMovieList();
                }
            };

        }
    }

    /**
     * Show Series Episodes
     */
    private void showEpisodes(boolean show) {

        // Same pattern as showSplitFileChildren, for episodes and the "moviesViewShowEpisodes"
        // preference.
        if (show) {
            showEpisodesAction = new Action(Activator
                    .getMessage("msg_DontShowEpisodes")) {
                public void run() {
                    showEpisodes(false);
                    ips.setValue("moviesViewShowEpisodes",
                            false);
                    getMovieListContentProvider().reloadMovieList();

                }
            };

        } else {
            showEpisodesAction = new Action(Activator
                    .getMessage("msg_ShowEpisodes")) {
                public void run() {
                    showEpisodes(true);
                    ips.setValue("moviesViewShowEpisodes",
                            true);
                    getMovieListContentProvider().reloadMovieList();
                }
            };

        }
    }

    /**
     * playAction
     * 
     * @param useAlternatePlayer - whether or not to user the default player or force alternate player
     * 
     * --Not Thread Safe!--
     */
    private void playSelected(boolean useAlternatePlayer) {

        Movie movie = getSelectedMovie();
        if (movie == null) {
            GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseselectaMovie"));
            return;
        }

        Collection<Movie> col = null;
        // Type 3 plays all its children and type 1 all its episodes; any other type plays its own
        // location. An empty child or episode list shows an error instead of starting the player.
        if (movie.getType() == 3) {
            try {
                col = MovieFacade.getChildrenByParentId(movie.getId());
            } catch (SQLException e) {
                GuiUtils.logError(e);
                // Database failures here are logged and then rethrown unchecked, so they escape
                // the action rather than being shown as a message.
                throw new RuntimeException(e);
            }

            if (col == null || col.isEmpty()) {
                GuiUtils
                        .errorMessageBox(Activator
                                .getMessage("msg_ThisSplitMovieParentdoesn'thaveanyrelatedChildrentoplay"));
                return;
            }
        } else if (movie.getType() == 1) {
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
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        try {
            // col is non-null only for types 3 and 1, so every other movie goes through the
            // single-file branch.
            if (col != null)
                GuiUtils.openNativePlayer(col, useAlternatePlayer);
            else
                GuiUtils.openNativePlayer(movie.getLocation(), useAlternatePlayer);
        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }
    }

    /**
     * watchTrailer()
     */
    private void watchTrailer() {
        Movie movie = getSelectedMovie();
        if (movie == null) {
            GuiUtils
                    .infoMessageBox(Activator
                            .getMessage("msg_PleaseselectaMovie"));
            return;
        }

        // Only checks that a movie is selected; finding and playing the trailer is left to
        // GuiUtils.watchTrailer.
        GuiUtils.watchTrailer(movie);
    }

    /**
     * openFileExplorer
     */
    private void openFileExplorer() {
        Movie movie = getSelectedMovie();
        if (movie == null) {

            GuiUtils.infoMessageBox(Activator
                    .getMessage("msg_PleaseselectaMovie"));
            return;
        }

        // Passes the movie's stored location as is.
        GuiUtils.openFileExplorer(movie.getLocation());
    }

    /**
     * getMoviesByGenre
     */
    private void getMoviesByGenre() {

        // move the focus away from the genre combo
        if(sortDescendingButton != null && !sortDescendingButton.isDisposed()) sortDescendingButton.setFocus();

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        try {
            // The blank first entry of the genre combo ends the method without changing the list;
            // the finally block still clears the wait cursor.
            if (genreCombo.getText().equals(""))
            {
                return;
            }

            genreSelected = genreCombo.getText();
            
            if(searchText != null && !searchText.isDisposed())searchText.setText("");

            // "All movies" also resets the genre model, while a specific genre only filters the
            // view list. The search text is cleared because a genre choice replaces any search.
            if (genreSelected.equals(Movie.ALL_MOVIES)) {
                movieModel.getViewMovies(null, null);
                GenreModel.getGenreModel().resetGenre(); // reset everything
            }
            else {
                movieModel.getViewMovies(genreSelected);
            }

            
            if(searchText != null && !searchText.isDisposed())searchText.setText("");
            if(searchFieldCombo != null && !searchFieldCombo.isDisposed()){
            	widgetUpdate = true;
            	searchFieldCombo.setText(Movie.TITLE_LABEL);
            	widgetUpdate = false;
            	}


            // reset the scroll of the image view for the new list and
            // start over at the top
            if (moviesViewMode == MOVIES_VIEW_IMAGE_MODE) {

            // After the list changes, the image grid is returned to the scrollbar minimum so the
            // new list starts at its first row.
            int newScrollOffset = scrollOffset;
            int min = verticalScrollBar.getMinimum();
                    newScrollOffset = min;

            if (newScrollOffset != scrollOffset) {
                scroll(newScrollOffset);
                verticalScrollBar.setSelection(newScrollOffset);
            }
            
            
            }            
        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }
    }

    /**
     * sortImages
     */
    private void sortImages() {

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        try {
            if (sortCombo.getText().equals(""))
                return;

            // The combo label is mapped to a numeric string through MovieSorter's map; labels not
            // in the map end the method quietly. A non-numeric value would throw in parseInt and
            // be logged by the catch below.
            String sortOrderString = (String) (new MovieSorter().getSortComboMap()).get(sortCombo.getText());
            if (sortOrderString == null)
                return;

            // -- Get Sort Order Int from combo text
            int sortOrder = Integer.parseInt(sortOrderString);

            // setElements reads the sort column and direction from these preferences in image
            // mode, so they must be stored before the list is re-sorted below.
            ips.setValue("moviesViewSortColumn", sortOrder);
            ips.setValue("moviesViewSortDescending",
                    sortDescendingButton.getSelection());

            // -- Resort List
            movieListContentProvider.setElements((Object[]) movieListContentProvider
                    .getElements(null));
        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }

    }

    /**
     * searchbuttonWidgetSelected
     */
    private void searchbuttonWidgetSelected() {

        // move the focus away from the search controls
        if(sortDescendingButton != null && !sortDescendingButton.isDisposed()) sortDescendingButton.setFocus();

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        try {
            // Blank or whitespace-only search text shows all movies and puts the field combo back
            // to Title; otherwise the model is queried with the chosen field and the trimmed text.
            if (((String) searchText.getText().trim()).equals("")) {
                MovieModel.getMovieModel().getViewMovies(null, null);
                setSearchFieldComboText(Movie.TITLE_LABEL);
            } else
                MovieModel.getMovieModel().getViewMovies(
                        searchFieldCombo.getText().toString(),
                        searchText.getText().trim());

            // A search covers the whole collection, so the genre filter is reset to all movies,
            // both in the combo and in genreSelected.
            widgetUpdate = true;
            genreCombo.setText(Movie.ALL_MOVIES);
            widgetUpdate = false;
            genreSelected = Movie.ALL_MOVIES;
        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }

    }

    /**
     * resetbuttonWidgetSelected
     */
    private void resetbuttonWidgetSelected() {

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getShell();
		final Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);

        try {
            // Clears search text, search field and genre filter, then reloads everything;
            // afterwards GuiUtils.closeMovieEditors closes the open movie editors.
            searchText.setText("");
            MovieModel.getMovieModel().getViewMovies(null, null);
    		setSearchFieldComboText(Movie.TITLE_LABEL);
            widgetUpdate = true;
            genreCombo.setText(Movie.ALL_MOVIES);
            widgetUpdate = false;
            genreSelected = Movie.ALL_MOVIES;
        } catch (Exception ex) {
            GuiUtils.logError(ex);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }
	    // Runs after the finally block, so editors are closed even when the reload failed and was
	    // only logged.
	    GuiUtils.closeMovieEditors(true);
	}

    /**
     * selectAll
     */
    private void selectAll() {
        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
            // Table.selectAll sends no selection event, so the delete action's enablement has to
            // be refreshed by hand.
            movieListTableViewer.getTable().selectAll();
            crudActionEnablement();
        }
    }

    /**
     * Enables the delete action depending on the table selection
     */
    private void crudActionEnablement() {

        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
            IStructuredSelection sel = (IStructuredSelection) movieListTableViewer
                    .getSelection();
            // In image mode the delete action keeps whatever enablement it already had.
            deleteMovieAction.setEnabled(sel.size() > 0);
        }
    }

    /**
     * startup intercept point
     * 
     * Create Part Control
     * 
     * Based on preferences build text of image based views.
     * 
     * Build configurable components
     * Set columns visible, column order
     * Call other methods to build components
     */
    public void createPartControl(Composite parent) {

    	SWTResourceManager.registerResourceUser(parent);

        // The parent must be stored before either builder runs, since both lay out into this
        // field; the mode read from preferences decides which builder runs.
        this.parent = parent;

        loadPreferences();

        if (moviesViewMode == MOVIES_VIEW_IMAGE_MODE) {
            createImagePartControl(parent);
        } else {
            createTextPartControl();
        }

        // initialize creates the actions and loads the movie list; widget listeners built above
        // only touch the actions when events arrive, so building the widgets first is safe.
        initialize();

        // -- action enablement after the actions have been created
        if (moviesViewMode == MOVIES_VIEW_IMAGE_MODE) {
            selectAllAction.setEnabled(false);
            textAction.setEnabled(true);
            imagesAction.setEnabled(false);
            plusAction.setEnabled(true);
            negAction.setEnabled(true);
        } else {
            selectAllAction.setEnabled(true);
            textAction.setEnabled(false);
            imagesAction.setEnabled(true);
            plusAction.setEnabled(false);
            negAction.setEnabled(false);
        }

    }

    /**
     * Create the header part control
     * @param headerParent
     */
    private void createHeaderPartControl(Composite headerParent) {

        // Text-mode header: a single row of search label, field combo, search text, search button,
        // genre label, genre combo and reset button, matching the seven grid columns.
        compositeHeader1 = new Composite(headerParent, SWT.NONE);
        final GridLayout chGridLayout = new GridLayout();
        chGridLayout.marginWidth = 0;
        chGridLayout.marginLeft = 5;
        chGridLayout.marginRight = 5;
        chGridLayout.marginTop = 0;
        chGridLayout.marginBottom = 0;
        chGridLayout.verticalSpacing = 0;
        chGridLayout.numColumns = 1;
        chGridLayout.makeColumnsEqualWidth = false;
        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        compositeHeader1.setLayoutData(gridData);
        compositeHeader1.setLayout(chGridLayout);
        {
            searchComposite = new Composite(compositeHeader1, SWT.NONE);
            gridData = new GridData();
            gridData.horizontalSpan = 1;
            gridData.verticalIndent = 5;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 7;
            gridLayout.marginHeight = 0;
            gridLayout.makeColumnsEqualWidth = false;
            searchComposite.setLayoutData(gridData);
            searchComposite.setLayout(gridLayout);
            {
                searchlabel = new Label(searchComposite, SWT.NONE);
                searchlabel.setText(Activator.getMessage("msg_Search") + ":");
            }
            {
                searchFieldCombo = new Combo(searchComposite, SWT.DROP_DOWN
                        | SWT.READ_ONLY | SWT.BORDER);
                searchFieldCombo.setItems(Movie.SEARCH_LABELS);

                searchFieldCombo.setVisibleItemCount(12);
                gridData = new GridData();
                gridData.horizontalIndent = 2;
                searchFieldCombo.setLayoutData(gridData);
                searchFieldCombo.setText(Activator.getMessage("msg_Title"));
            }
            {
                final GridData searchtextLData = new GridData();
                searchtextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
                searchtextLData.grabExcessHorizontalSpace = true;
                searchtextLData.horizontalIndent = 5;
                searchtextLData.horizontalAlignment = GridData.FILL;
                searchText = new Text(searchComposite, SWT.SINGLE | SWT.BORDER);
                searchText.setLayoutData(searchtextLData);
            }
            {
                searchButton = new Button(searchComposite, SWT.PUSH
                        | SWT.CENTER);
                final GridData buttonLData = new GridData();
                buttonLData.heightHint = 28;
                buttonLData.horizontalIndent = 5;
                searchButton.setLayoutData(buttonLData);
                searchButton.setText(Activator.getMessage("msg_Search"));
                searchButton
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent evt) {
                                searchbuttonWidgetSelected();
                            }
                        });

                // -- If user hits return in search text
                searchText.addKeyListener(new KeyListener() {
                    public void keyPressed(KeyEvent e) {
                        // Return in the search box runs the same search as the button.
                        if (e.keyCode == SWT.CR) {
                            searchbuttonWidgetSelected();
                        }
                    }

                    public void keyReleased(KeyEvent e) {
                    }

                });
            }
            {
                genreLabel = new Label(searchComposite, SWT.NONE);
                GridData gridData2 = new GridData();
                gridData2.horizontalIndent = 15;
                genreLabel.setLayoutData(gridData2);
                genreLabel.setText(Activator.getMessage("msg_Genre") + ":");
            }
            {
                genreCombo = new Combo(searchComposite, SWT.DROP_DOWN
                        | SWT.READ_ONLY | SWT.BORDER);
                GridData genreComboData = new GridData();
                genreComboData.grabExcessHorizontalSpace = false;
                genreComboData.horizontalAlignment = GridData.BEGINNING;
                genreComboData.horizontalSpan = 1;
                genreComboData.horizontalIndent = 2;
                genreComboData.widthHint = 150;
                gridLayout = new GridLayout();
                genreCombo.setVisibleItemCount(12);
                genreCombo.setLayoutData(genreComboData);
                genreCombo.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Skipped while the code itself sets the combo text, so only user choices
                        // trigger a genre query.
                        if (!widgetUpdate) {
                            genreSelected = genreCombo.getText();
                            genreAction.run();
                        }
                    }
                });
            }
        }

        {
            resetButton = new Button(searchComposite, SWT.PUSH
                    | SWT.CENTER);
            final GridData buttonLData = new GridData();
            buttonLData.heightHint = 28;
            buttonLData.horizontalIndent = 10;
            resetButton.setLayoutData(buttonLData);
            resetButton.setText(Activator.getMessage("msg_Reset"));
            resetButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    resetbuttonWidgetSelected();
                }
            });
        }

    }

    /**
     * Create the Image
     * @param parent  - Parent Image composite
     */
    private void createImagePartControl(Composite parent) {

        // Saving the mode here means the next startup reopens the view in image mode.
        ips.setValue("moviesViewMode", MOVIES_VIEW_IMAGE_MODE);

        GridLayout parentLayout = new GridLayout();
        parentLayout.numColumns = 1;
        parentLayout.makeColumnsEqualWidth = false;
        parentLayout.verticalSpacing = 0;

        parent.setLayout(parentLayout);
        {
            searchComposite = new Composite(parent, SWT.NONE);
            GridData gridData = new GridData();
            gridData.horizontalSpan = 1;
            gridData.verticalIndent = 0;
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            GridLayout gridLayout = new GridLayout();
            // Image-mode header: the text header's controls plus an order group (label, sort
            // combo, descending check box) placed before the reset button.
            gridLayout.numColumns = 9;
            gridLayout.marginHeight = 0;
            gridLayout.marginBottom = 5;
            gridLayout.makeColumnsEqualWidth = false;
            searchComposite.setLayoutData(gridData);
            searchComposite.setLayout(gridLayout);
            {
                searchlabel = new Label(searchComposite, SWT.NONE);
                final GridData labelLData = new GridData();
                labelLData.grabExcessHorizontalSpace = false;
                searchlabel.setText(Activator.getMessage("msg_Search") + ":");
            }
            {
                searchFieldCombo = new Combo(searchComposite, SWT.DROP_DOWN
                        | SWT.READ_ONLY | SWT.BORDER);
                searchFieldCombo.setItems(Movie.SEARCH_LABELS);

                searchFieldCombo.setVisibleItemCount(12);
                gridData = new GridData();
                gridData.horizontalIndent = 2;
                searchFieldCombo.setLayoutData(gridData);
                searchFieldCombo.setText(Activator.getMessage("msg_Title"));
            }
            {
                final GridData searchtextLData = new GridData();
                searchtextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
                searchtextLData.grabExcessHorizontalSpace = true;
                searchtextLData.horizontalIndent = 5;
                searchtextLData.horizontalAlignment = GridData.FILL;
                searchText = new Text(searchComposite, SWT.SINGLE | SWT.BORDER);
                searchText.setLayoutData(searchtextLData);
                // -- If user hits return in search text
                searchText.addKeyListener(new KeyListener() {
                    public void keyPressed(KeyEvent e) {
                        if (e.keyCode == SWT.CR) {
                            searchbuttonWidgetSelected();
                        }
                    }

                    public void keyReleased(KeyEvent e) {
                    }
                });
            }
            {
                searchButton = new Button(searchComposite, SWT.PUSH
                        | SWT.CENTER);
                final GridData buttonLData = new GridData();
                buttonLData.horizontalIndent = 5;
                buttonLData.heightHint = 28;
                searchButton.setLayoutData(buttonLData);
                searchButton.setText(Activator.getMessage("msg_Search"));
                searchButton
                        .addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent evt) {
                                searchbuttonWidgetSelected();
                            }
                        });

            }
            {
                genreLabel = new Label(searchComposite, SWT.NONE);
                GridData gridData2 = new GridData();
                gridData2.horizontalIndent = 10;
                genreLabel.setLayoutData(gridData2);
                genreLabel.setText(Activator.getMessage("msg_Genre") + ":");
            }
            {
                gridData = new GridData();
                gridData.grabExcessHorizontalSpace = false;
                gridData.horizontalAlignment = SWT.LEFT;
                gridData.horizontalIndent = 2;
                gridData.widthHint = 100;
                genreCombo = new Combo(searchComposite, SWT.DROP_DOWN
                        | SWT.READ_ONLY | SWT.BORDER);
                genreCombo.setVisibleItemCount(10);
                genreCombo.setLayoutData(gridData);
                genreCombo.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (!widgetUpdate) {
                            genreSelected = genreCombo.getText();
                            genreAction.run();
                        }
                    }
                });
            }

            {
                orderComposite = new Composite(searchComposite, SWT.NULL);
                gridData = new GridData();
                gridLayout = new GridLayout();
                gridLayout.marginLeft = 0;
                gridLayout.numColumns = 3;
                gridLayout.makeColumnsEqualWidth = false;
                orderComposite.setLayoutData(gridData);
                orderComposite.setLayout(gridLayout);

                {
                    orderLabel = new Label(orderComposite, SWT.NONE);
                    orderLabel.setText(" " + Activator.getMessage("msg_Order") + ":");
                }
                {
                    gridData = new GridData();
                    sortCombo = new Combo(orderComposite, SWT.DROP_DOWN
                            | SWT.READ_ONLY | SWT.BORDER);
                    sortCombo.setVisibleItemCount(10);
                    sortCombo.setTextLimit(10);
                    sortCombo.setSize(15, 12);
                    sortCombo.setLayoutData(gridData);
                    // The sort combo shows labels while preferences store a column number; the
                    // lookup map converts the stored number back to the label to preselect.
                    sortCombo.setItems(MovieSorter.sortComboArray);
                    int sortOrder = ips
                            .getInt("moviesViewSortColumn");
                    sortCombo.setText((String) ((new MovieSorter())
                            .getSortComboLabelLookupMap())
                            .get(new StringBuilder()
                                    .append(sortOrder).toString()));

                    sortCombo.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            if (!widgetUpdate) {
                                sortAction.run();
                            }
                        }
                    });
                }
                {
                    gridData = new GridData();
                    gridData.horizontalIndent = 4;
                    sortDescendingButton = new Button(orderComposite,
                            SWT.CHECK);
                    sortDescendingButton.setText(Activator.getMessage("msg_Desc"));
                    sortDescendingButton.setLayoutData(gridData);
                    // Starts from the saved direction; changing either sort control runs
                    // sortAction, which saves both values and re-sorts.
                    sortDescendingButton.setSelection(ips
                            .getBoolean("moviesViewSortDescending"));
                    sortDescendingButton
                            .addSelectionListener(new SelectionAdapter() {
                                public void widgetSelected(SelectionEvent e) {
                                    if (!widgetUpdate) {
                                        sortAction.run();
                                    }
                                }
                            });

                }
            }

            {
                resetButton = new Button(searchComposite, SWT.PUSH
                        | SWT.CENTER);
                final GridData buttonLData = new GridData();
                buttonLData.heightHint = 28;
                resetButton.setLayoutData(buttonLData);
                resetButton.setText(Activator.getMessage("msg_Reset"));
                resetButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent evt) {
                        resetbuttonWidgetSelected();
                    }
                });
            }

        }

        // A canvas left over from a previous build is disposed before the new one is created.
        GuiUtils.cleanupControl(scrollComposite);
        // Double buffering avoids flicker because each paint draws every visible row.
        scrollComposite = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.V_SCROLL);

        GridData gridData1 = new GridData();
        gridData1.horizontalSpan = 1;
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.grabExcessVerticalSpace = true;
        gridData1.verticalAlignment = GridData.FILL;
        gridData1.verticalIndent = 0;
        scrollComposite.setLayoutData(gridData1);

        GridLayout gridLayout1 = new GridLayout();
        gridLayout1.numColumns = 1;
        gridLayout1.makeColumnsEqualWidth = false;
        scrollComposite.setLayout(gridLayout1);

        verticalScrollBar = scrollComposite.getVerticalBar();
        // One arrow-key or line step moves exactly one grid row, poster plus text.
        verticalScrollBar.setIncrement(SIZE);
        // Scroll positions from any source, including wheel and drag, are turned into redraws
        // through scrollForMouseWheel.
        verticalScrollBar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                scrollForMouseWheel(verticalScrollBar.getSelection());
            }
        });

        // Records whether the current scrollbar event is a thumb drag, which scrollForMouseWheel
        // uses to choose between direct and clamped scrolling.
        verticalScrollBar.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                if (e.detail == 0) // no detail, e.g. mouse wheel
                {
                    inVerticalScrollBarEvent = false;
                    return;
                }
                if (e.detail == 1) // drag
                {
                    inVerticalScrollBarEvent = true;
                    return;
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        /**
		 * Handler recalculates the scrollbar on resize
		 */
        scrollComposite.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                // On resize the thumb and page size match the visible height and the maximum is
                // recomputed for the new column count.
                int height = scrollComposite.getClientArea().height;
                verticalScrollBar.setThumb(height);
                verticalScrollBar.setPageIncrement(height);

                int colCount = getColumnCount();
                // Example: 100 movies, 8 columns, SIZE 200: (108 * 200) / 8 = 2700, which is one
                // row more than the 13 rows (2600 pixels) that 100 posters need, so the partial
                // last row always fits.
                verticalScrollBar.setMaximum(((movieCount + colCount) * (SIZE))
                        / colCount);
            }
        });

        /** Handler for key events */
        scrollComposite.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event event) {
            	
                // Arrow keys move the selection and adopt whatever offset that move left behind;
                // Page keys move one screen height within min and max; Home and End jump to the
                // ends and select the first or last movie.
                int newScrollOffset = scrollOffset;
                int max = verticalScrollBar.getMaximum()
                        - verticalScrollBar.getThumb();
                int min = verticalScrollBar.getMinimum();
                int pageIncrement = verticalScrollBar.getPageIncrement();

                switch (event.keyCode) {
                case 'p':
	        			// Requires Control alone, matching the Ctrl+P shortcut of the table.
	        			if(event.stateMask == SWT.CONTROL){
	        				playAction.run();
	        			}
                    break;
                case SWT.ARROW_UP:
                    getPreviousMovie();
                    // take the new scrollOffset value since it may have
					// changed by the getPreviousMovie method
                    newScrollOffset = scrollOffset;
                    break;
                case SWT.ARROW_DOWN:
                    getNextMovie();
                    // take the new scrollOffset value since it may have
					// changed by the getNextMovie method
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
                	// repositionList is cleared while the first or last movie is selected so
                	// setMovie does not scroll as well; the explicit offset below decides the
                	// final position.
                	repositionList = false;
                    getFirstMovie();
                    newScrollOffset = min;
                    repositionList = true;
                    break;
                case SWT.END:
                	repositionList = false;
                    getLastMovie();
                    newScrollOffset = max;
                    repositionList = true;
                    break;
                }
                // Scrolls only when the offset actually changed, and keeps the scrollbar thumb in
                // step with the canvas.
                if (newScrollOffset != scrollOffset) {
                    scroll(newScrollOffset);
                    verticalScrollBar.setSelection(newScrollOffset);
                }
            }
        });

        /** The paint event handler draws the items */
        scrollComposite.addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event e) {

                // Reads the image-size preference on every paint so title wrapping follows the
                // current size.
                int sizePreference = ips
                        .getInt("moviesViewImageSize");
                requiredTextBreak = ImageUtils
                        .getRequiredTextBreak(sizePreference);

                // ---- Always reset visibleMovies if Paint event is called
                visibleMovies = new ArrayList<Movie>();

                // Only rows intersecting the damaged area are drawn; visibleMovies is refilled
                // from scratch during this pass.
                GC gc = e.gc;
                // Example: scrollOffset 450, damage y 0, height 600, SIZE 200: first = 450 / 200 =
                // 2, last = 1050 / 200 = 5, so rows 2 to 5 are drawn.
                int first = ((scrollOffset + e.y) / SIZE);
                int last = (scrollOffset + (e.y + e.height)) / SIZE;

                int numColumns = getColumnCount();

                final Display display = Display.getCurrent();

                // -- Reset this regardless b/c if a new movie is loaded, needs
				// to be painted
                setBlankImage();

                // drawImageRow stops at the first index past the end of the array, so rows beyond
                // the list draw nothing.
                for (int i = first; i <= last; i++) {
                    drawImageRow(i, numColumns, display, gc);
                    
                }
            }
        });

        // update for when user clicks on movie
        scrollComposite.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                // determine what movie was clicked on
                Movie movie = getClickedMovie(event.x, event.y);
                // Clicks that miss every poster are ignored. For a hit, repositionList is cleared
                // during selection because the clicked movie is already on screen.
                if (movie != null) {
                    repositionList = false;
                    selectedMovie = movie;
                    movieSelected(event);
                    scrollComposite.redraw();
                    
                    repositionList = true;
                }
            }
        });

        scrollComposite.addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				// The first hover after a scroll is swallowed and the flag cleared; later hovers
				// open a dialog unless one for the same movie id is already showing.
				if (hoverScroll) {
					hoverScroll = false;
					return;
				}
				Movie movie = getClickedMovie(event.x, event.y);
				if (movie != null) {
					// The dialog is identified by its shell still being open and its movie id
					// matching.
					if (movieHoverDialog != null
							&& movieHoverDialog.getThisShell() != null
							&& !movieHoverDialog.getThisShell().isDisposed()
							&& movie.getId() == movieHoverDialog.getMovie()
									.getId()) {
						// already showing
						return;
					}
					// The flag is left false here, so the next setMovie call skips repositioning
					// once and resets it.
					repositionList = false;
					movieHoverDialog = new MovieHoverDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getShell(), movie, event.x, event.y);
					movieHoverDialog.open();
				}
			}
		});

        scrollComposite.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                // Double-click plays the selected movie, which was set by the mouse-down that
                // preceded it.
                playAction.run();
            }
        });

        MenuManager menuMgr = new MenuManager();
        // Like the table menu, it is refilled from fillImageContextMenu on every show.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                fillImageContextMenu(mgr);
            }
        });

        // Create menu.
        Menu menu = menuMgr.createContextMenu(scrollComposite);
        scrollComposite.setMenu(menu);

        // Register menu for extension.
        getSite().registerContextMenu("actorImagesMenuId", menuMgr,
                getSite().getSelectionProvider());
        // Re-registers the provider with the model after the rebuild.
        movieListContentProvider.inputChanged(null, movieModel, movieModel);

        // Set default colors
        GuiUtils.setDefaultColors(parent);

    }

    private void setBlankImage()
    {
    	// Disposes the previous placeholder before replacing it, so repeated paints do not
    	// accumulate images; it is rebuilt to pick up the current size and background colour.
    	GuiUtils.cleanupImage(blankImage);
    	ImageData imageData = new ImageData(IMAGE_WIDTH, IMAGE_HEIGHT, 16, new PaletteData(255, 255, 255));
        imageData.transparentPixel = 0; 
    	blankImage = new Image(PlatformUI.getWorkbench().getDisplay(), imageData);
    	blankImage.setBackground(GuiUtils.getBackgroundColor(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell()));
    }

    /**
	 * Mouse scroll. This case is different since a TON of events goes through.
	 * This takes care of the low hanging fruit by just scrolling smaller
	 * amounts so the user doesn't go flying
	 * 
	 * @param newScrollOffset -new scroll offset 
	 */
	private void scrollForMouseWheel(int newScrollOffset) {

		// When the event is not a drag, the move is limited to one row (SIZE pixels) per event.
		// When it is a drag, the offset is taken as is and only a redraw follows. Either way any
		// hover dialog is closed and the next hover is suppressed.
		int delta = 0;
		// ---- just need to redraw scrollComposite if scrolling happens via
		// dragging
		if (!inVerticalScrollBarEvent) {
			// Example: offset 0, new selection 600, SIZE 200: delta -600 is clamped to -200, the
			// canvas shifts up 200, scrollOffset becomes 200 and the scrollbar is pushed back to
			// 200.
			delta = scrollOffset - newScrollOffset;
			// Arbitrary - Keep It Reasonable
			delta = (delta > SIZE) ? SIZE : delta;
			delta = (delta < -SIZE) ? -SIZE : delta;
			
			Rectangle rect = scrollComposite.getClientArea();
			scrollComposite.scroll(rect.x, rect.y + delta, rect.x, rect.y, rect.width, rect.height, false);
			scrollOffset = scrollOffset + (delta * -1);
			verticalScrollBar.setSelection(scrollOffset);
		} else {
			// A drag already moved the thumb, so only the offset is taken over; the full redraw
			// below repaints at the new position.
			scrollOffset = newScrollOffset;
		}
		
		// A hover dialog anchored to the old position would be misplaced after scrolling, so it is
		// closed.
		if (movieHoverDialog != null) {
			movieHoverDialog.close();
			movieHoverDialog = null;
		}
		hoverScroll = true;
		
		scrollComposite.redraw();
	}

    /** helper for scrolling */
    private void scroll(int newScrollOffset) {
        // Shifts the existing pixels by the difference and then redraws everything, so the
        // highlight and row contents are correct after the jump.
        int delta = scrollOffset - newScrollOffset;
        Rectangle rect = scrollComposite.getClientArea();
        scrollComposite.scroll(rect.x, rect.y + delta, rect.x, rect.y,
                rect.width, rect.height, false);
        
        scrollOffset = newScrollOffset;
        
        // This forces a redraw so that all the movies are repainted correctly
        scrollComposite.redraw();        
    }

    /** helper for drawing */
    private void drawImageRow(int index, int numColumns, Display display,
            GC gc) {
        // Draws row index left to right. Each movie's position is stored on the movie and the
        // movie is added to visibleMovies. Poster images are created per paint and disposed after
        // drawing, except the shared blank image.
        for (int i = 0; i < numColumns; i++) {
            Movie movie;
            // Example: SIZE 200, row 3, scrollOffset 450: y = 600 + 5 - 450 = 155; column 2 with
            // IMAGE_WIDTH 100 gives x = 5 + 10 + 200 = 215.
            int y = SIZE * index + TOP_MARGIN - scrollOffset;
            int x = SIDE_MARGIN + 5 * i + IMAGE_WIDTH * i;

            movie = null;
            try {
                // Past the end of the array the lookup throws and the row ends there; movies after
                // the last one are never drawn.
                movie = (Movie) movieListContentProvider
                        .getElements(null)[(index * numColumns) + i];
            } catch (Exception ex) {
                return;
            }

            // -- Highlight
            boolean selected = false;
            // Selection is matched by id, so a reloaded copy of the selected movie is still
            // highlighted.
            if (selectedMovie != null && selectedMovie.getId() == movie.getId()) {
                selected = true;
            }

            // -- Set x & y in movie
            movie.setX(x);
            movie.setY(y);

            // -- Save Movie in visibleMovies
            visibleMovies.add(movie);

            // -- Build Image
            try {
                // Posters are decoded from the movie's byte array; a missing or empty array uses
                // the blank image.
                byte posterBytes[] = movie.getViewPoster();
                Image image = null;
                float displayHeight = IMAGE_HEIGHT;

                // -- Scale the poster to the display height, or use the blank image
                if (posterBytes != null && posterBytes.length > 0) {
                    InputStream posterStream = new ByteArrayInputStream(posterBytes);
                    ImageData imageData = new ImageData(posterStream);

                    float originalWidth = imageData.width;
                    float originalHeight = imageData.height;

                    // Posters already at display height are used unscaled; others are scaled to
                    // IMAGE_HEIGHT with the width kept in proportion.
                    if (originalHeight == displayHeight) {
                        image = new org.eclipse.swt.graphics.Image(Display
                                .getDefault(), imageData);
                    } else {
                        // Example: a 200 x 300 poster with display height 150 gives ratio 0.5 and
                        // a 100 x 150 image.
                        float ratio = displayHeight / originalHeight;
                        int displayWidth = Math.round(originalWidth * ratio);

                        image = new org.eclipse.swt.graphics.Image(Display
                                .getDefault(), imageData.scaledTo(displayWidth,
                                (int) displayHeight));
                    }
                } else {
                	image = blankImage;
                }

                posterBytes = null;

                // -- Draw a grayed copy if selected
                if (selected) {
                    // The selected movie is shown as a grey copy that is disposed right after it
                    // is drawn.
                    Image selectedImage = new Image(display, image,
                            SWT.IMAGE_GRAY);
                    gc.drawImage(selectedImage, movie.getX(), movie.getY());
                    GuiUtils.cleanupImage(selectedImage);

                } else
                    gc.drawImage(image, movie.getX(), movie.getY());

               y = y + (int) displayHeight + 3;
                
               // Per-movie images are disposed after drawing; the shared blank image must survive
               // for later cells.
               if(!image.equals(blankImage)){
                   GuiUtils.cleanupImage(image);
               }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (selected) {
                // The title of the selected movie is drawn in a fixed colour from
                // SWTResourceManager; other titles use the canvas foreground.
                org.eclipse.swt.graphics.Color selectedColor = SWTResourceManager
                        .getColor(65, 105, 225);
                gc.setForeground(selectedColor);
            } else {
                final Color fg = scrollComposite.getForeground();
                gc.setForeground(fg);
            }
            // title split over two rows
            String[] titleArray = movie.getSplitListTitle(requiredTextBreak);

            // y now sits 3 pixels under the poster; the second title line is drawn only when the
            // split produced one.
            gc.drawString(titleArray[0], x, y);
            if (titleArray[1].length() > 0)
                gc.drawString(titleArray[1], x, y + TEXT_HEIGHT/2 );
        }
    }

    // -- Get clicked (mouse down) movie
    private Movie getClickedMovie(int x, int y) {
        // Hit-tests against the positions recorded in the last paint. The box is one image wide
        // and one full row (SIZE) high, so clicks on the title text also count.
        Movie movie;
        for (Iterator<Movie> it = visibleMovies.iterator(); it.hasNext();) {
            movie = (Movie) it.next();
            if (x >= movie.getX() && y >= movie.getY()) {
                if (x <= movie.getX() + IMAGE_WIDTH
                        && y <= movie.getY() + SIZE) {
                    return movie;
                }
            }
        }

        return null;
    }

    /**
     * Used by setMovie to decide whether a movie is on screen; returns null before the first paint
     * has filled the list.
     */
    private Movie getVisibleMovieById(int movieId) {

        if (visibleMovies == null)
            return null;

        Movie movie;
        for (Iterator<Movie> it = visibleMovies.iterator(); it.hasNext();) {
            movie = (Movie) it.next();
            if (movie.getId() == movieId)
                return movie;
        }

        return null;
    }

    /**
 * setText
 */
private void setText() {
    	
    	// Relabels every header control and table column from the current message bundle after a
    	// language change. Each header control is checked because only one mode's widgets exist at
    	// a time, and columns are skipped when the table has not been built.
    	if(searchFieldCombo != null && !searchFieldCombo.isDisposed())searchFieldCombo.setText(Movie.TITLE_LABEL);
    	if(genreCombo != null && !genreCombo.isDisposed())genreCombo.setText(Movie.ALL_MOVIES);

    	if(searchlabel != null && !searchlabel.isDisposed())searchlabel.setText(Activator.getMessage("msg_Search") + ":");
    	if(searchButton != null && !searchButton.isDisposed())searchButton.setText(Activator.getMessage("msg_Search"));
    	if(genreLabel != null && !genreLabel.isDisposed())genreLabel.setText(Activator.getMessage("msg_Genre") + ":");
    	if(orderLabel != null && !orderLabel.isDisposed())orderLabel.setText(" " + Activator.getMessage("msg_Order") + ":");
    	if(sortDescendingButton != null && !sortDescendingButton.isDisposed())sortDescendingButton.setText(Activator.getMessage("msg_Desc"));

    	if(	movieListTable == null || movieListTable.isDisposed())return;
    	
    	if(titleColumn == null || titleColumn.isDisposed())return;
    
    	titleColumn.setText(Activator.getMessage("msg_Title"));
        episodeColumn.setText(Activator.getMessage("msg_Episode"));
        genreColumn.setText(Activator.getMessage("msg_Genre"));
        yearColumn.setText(Activator.getMessage("msg_Year"));
        addedOn.setText(Activator.getMessage("msg_AddedOn"));
        movieTypeColumn.setText(Activator.getMessage("msg_Type"));
        fileTypeColumn.setText(Activator.getMessage("msg_FileType"));
        previouslyViewedColumn.setText( Activator.getMessage("msg_Viewed"));
        ratingColumn.setText(Activator.getMessage("msg_Rating"));
        personalRatingColumn.setText(Activator.getMessage("msg_PersonalRating"));
        durationColumn.setText(Activator.getMessage("msg_Duration"));
        directorColumn.setText(Activator.getMessage("msg_Director"));
        userDefined1Column.setText(Movie.getUserDefined1Label());
        onLoanToColumn.setText(Activator.getMessage("msg_OnLoanTo"));
        classificationColumn.setText(Activator.getMessage("msg_Classification"));
        plotColumn.setText(Activator.getMessage("msg_Plot"));
        locationColumn.setText(Activator.getMessage("msg_Location"));
        idColumn.setText(Activator.getMessage("msg_ID"));
    }
    
    /** Labels for table columns */
    public static final String[] COLUMN_LABELS = new String[] {
        Movie.TITLE_LABEL,
        Movie.EPISODE_LABEL,
        Movie.GENRE_LABEL,
        Movie.YEAR_LABEL,
        Movie.ADDED_ON_LABEL,
        Movie.TYPE_LABEL,
        Movie.FILE_TYPE_LABEL,
        Movie.PREVIOUSLY_VIEWED_LABEL,
        Movie.RATING_LABEL,
        Movie.PERSONAL_RATING_LABEL,
        Movie.DURATION_LABEL,
        Movie.DIRECTOR_LABEL,
        Movie.getUserDefined1Label(),
        Movie.ON_LOAN_TO_LABEL,
        Movie.CLASSIFICATION_LABEL,
        Movie.PLOT_LABEL,
        Movie.LOCATION_LABEL,
        Movie.ID_LABEL
    };    
	/** # of table columns */
	public static final int COLUMN_COUNT = COLUMN_LABELS.length;

	/**
	 * The workbench view id, used to find or open this view.
	 */
	public static final String ID = "moviemanager.MoviesView";


    /**
     * createTextPartControl
     */
    private void createTextPartControl() {

        // Reads the comma-separated visible flags and column order from preferences. If the number
        // of flags differs from COLUMN_COUNT, both settings are reset to their defaults and read
        // again, so the per-column code below can index the flags without going out of range.
        ips.setValue("moviesViewMode", MOVIES_VIEW_TEXT_MODE);

        // Need defensive logic to let us know we need to reset these columns
        String temp = ips.getString("moviesViewColumns");
        // Example: "true,true,false,..." with 18 entries gives visibleColumns[2] = "false", so the
        // genre column is created with width 0.
        String visibleColumns[] = temp.split(",");
        temp = ips.getString("moviesViewColumnOrder");
        String tempArray[] = temp.split(",");
        int columnOrder[] = new int[tempArray.length];
        for (int i = 0; i < tempArray.length; i++)
            columnOrder[i] = Integer.parseInt(tempArray[i]);

        // Only the number of visibility flags is checked; a column order of the wrong length is
        // handled later, when setColumnOrder rejects it.
        if (visibleColumns.length != COLUMN_COUNT) {
            ips.setToDefault("moviesViewColumns");
            ips.setToDefault("moviesViewColumnOrder");
            temp = ips.getString("moviesViewColumns");
            visibleColumns = temp.split(",");
            temp = ips.getString("moviesViewColumnOrder");
            tempArray = temp.split(",");
            columnOrder = new int[tempArray.length];
            for (int i = 0; i < tempArray.length; i++)
                columnOrder[i] = Integer.parseInt(tempArray[i]);
        }

        // Incremented once per column, so each column reads its own flag in creation order, which
        // follows COLUMN_LABELS.
        int columnNumber = 0; // used below as we loop through the columns

        GridLayout parentLayout = new GridLayout();
        parentLayout.numColumns = 1;
        parentLayout.marginWidth = 0;
        parentLayout.marginHeight = 0;
        parentLayout.verticalSpacing = 0;

        parent.setLayout(parentLayout);
        {

            // The header is built first so it sits above the table in the parent's one-column
            // grid.
            createHeaderPartControl(parent);

            mainTextComposite = new Composite(parent, SWT.NONE);
            GridLayout composite2Layout = new GridLayout();
            composite2Layout.numColumns = 1;
            composite2Layout.marginRight = 5;
            composite2Layout.marginLeft = 5;
            composite2Layout.marginTop = 0;
            composite2Layout.marginBottom = 5; // so doesn't hit the very bottom
            final GridData composite2LData = new GridData();
            composite2LData.grabExcessHorizontalSpace = true;
            composite2LData.horizontalAlignment = GridData.FILL;
            composite2LData.grabExcessVerticalSpace = true;
            composite2LData.verticalAlignment = GridData.FILL;
            composite2LData.verticalIndent = 0;

            mainTextComposite.setLayoutData(composite2LData);
            mainTextComposite.setLayout(composite2Layout);

            // ---- Movie Table ----
            final GridData movieListTableLData = new GridData();
            movieListTableLData.grabExcessHorizontalSpace = true;
            movieListTableLData.grabExcessVerticalSpace = true;
            movieListTableLData.verticalAlignment = GridData.FILL;
            movieListTableLData.horizontalAlignment = GridData.FILL;

            // MULTI allows several rows to be selected for delete, lookup and the add-to dialogs.
            movieListTable = new Table(mainTextComposite, SWT.MULTI
                    | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
            movieListTable.setLinesVisible(true);
            movieListTable.setHeaderVisible(true);

            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 0;
            gridLayout.verticalSpacing = 0;
            movieListTable.setLayout(gridLayout);
            movieListTable.setLayoutData(movieListTableLData);

            titleColumn = new TableColumn(movieListTable, SWT.NONE);
            titleColumn.setMoveable(true);
            titleColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(titleColumn, 0);
                }
            });

            // new Boolean(String) is true only for "true" in any case, so any other value hides
            // the column.
            Boolean titleVisible = new Boolean(visibleColumns[columnNumber]);
            if (!titleVisible.booleanValue()) {
                // A hidden column keeps its place in the table but has width 0 and cannot be
                // resized, which keeps the column indexes used for sorting and saving stable.
                titleColumn.setWidth(0);
                titleColumn.setResizable(false);
            } else {
                titleColumn.setWidth(ips
                        .getInt("moviesViewColWidthTitle"));
                titleColumn.setResizable(true);
            }

            episodeColumn = new TableColumn(movieListTable, SWT.NONE);
            episodeColumn.setMoveable(true);
            episodeColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(episodeColumn, 1);
                }
            });

            columnNumber += 1;
            Boolean episodeVisible = new Boolean(visibleColumns[columnNumber]);
            if (!episodeVisible.booleanValue()) {
                episodeColumn.setWidth(0);
                episodeColumn.setResizable(false);
            } else {
                episodeColumn.setWidth(ips
                        .getInt("moviesViewColWidthEpisode"));
                episodeColumn.setResizable(true);
            }

            genreColumn = new TableColumn(movieListTable, SWT.NONE);
            genreColumn.setMoveable(true);
            genreColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(genreColumn, 2);
                }
            });

            columnNumber += 1;
            Boolean genreVisible = new Boolean(visibleColumns[columnNumber]);
            if (!genreVisible.booleanValue()) {
                genreColumn.setWidth(0);
                genreColumn.setResizable(false);
            } else {
                genreColumn.setWidth(ips
                        .getInt("moviesViewColWidthGenre"));
                genreColumn.setResizable(true);
            }

            yearColumn = new TableColumn(movieListTable, SWT.NONE);
            yearColumn.setMoveable(true);
            yearColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(yearColumn, 3);
                }
            });

            columnNumber += 1;
            Boolean yearVisible = new Boolean(visibleColumns[columnNumber]);
            if (!yearVisible.booleanValue()) {
                yearColumn.setWidth(0);
                yearColumn.setResizable(false);
            } else {
                yearColumn.setWidth(ips
                        .getInt("moviesViewColWidthYear"));
                yearColumn.setResizable(true);
            }

            addedOn = new TableColumn(movieListTable, SWT.NONE);

            addedOn.setMoveable(true);
            addedOn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(addedOn, 4);
                }
            });

            columnNumber += 1;
            Boolean addedOnVisible = new Boolean(visibleColumns[columnNumber]);
            if (!addedOnVisible.booleanValue()) {
                addedOn.setWidth(0);
                addedOn.setResizable(false);
            } else {
                addedOn.setWidth(ips
                        .getInt("moviesViewColWidthAddedOn"));
                addedOn.setResizable(true);
            }

            movieTypeColumn = new TableColumn(movieListTable, SWT.NONE);

            movieTypeColumn.setMoveable(true);
            movieTypeColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(movieTypeColumn, 5);
                }
            });

            columnNumber += 1;
            Boolean movieTypeVisible = new Boolean(visibleColumns[columnNumber]);
            if (!movieTypeVisible.booleanValue()) {
                movieTypeColumn.setWidth(0);
                movieTypeColumn.setResizable(false);
            } else {
                movieTypeColumn.setWidth(ips
                        .getInt("moviesViewColWidthType"));
                movieTypeColumn.setResizable(true);
            }

            fileTypeColumn = new TableColumn(movieListTable, SWT.NONE);

            fileTypeColumn.setMoveable(true);
            fileTypeColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(fileTypeColumn, 6);
                }
            });

            columnNumber += 1;
            Boolean fileTypeVisible = new Boolean(visibleColumns[columnNumber]);
            if (!fileTypeVisible.booleanValue()) {
                fileTypeColumn.setWidth(0);
                fileTypeColumn.setResizable(false);
            } else {
                fileTypeColumn.setWidth(ips
                        .getInt("moviesViewColWidthFileType"));
                fileTypeColumn.setResizable(true);
            }

            previouslyViewedColumn = new TableColumn(movieListTable, SWT.NONE);

            previouslyViewedColumn.setMoveable(true);
            previouslyViewedColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(previouslyViewedColumn, 7);
                }
            });

            columnNumber += 1;
            Boolean previouslyViewedVisible = new Boolean(visibleColumns[columnNumber]);
            if (!previouslyViewedVisible.booleanValue()) {
                previouslyViewedColumn.setWidth(0);
                previouslyViewedColumn.setResizable(false);
            } else {
                // This column gets a fixed width of 40 when shown; savePreferences stores no width
                // for it.
                previouslyViewedColumn.setWidth(40);
                previouslyViewedColumn.setResizable(true);
            }

            ratingColumn = new TableColumn(movieListTable, SWT.NONE);
            ratingColumn.setMoveable(true);
            ratingColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(ratingColumn, 8);
                }
            });

            columnNumber += 1;
            Boolean ratingVisible = new Boolean(visibleColumns[columnNumber]);
            if (!ratingVisible.booleanValue()) {
                ratingColumn.setWidth(0);
                ratingColumn.setResizable(false);
            } else {
                ratingColumn.setWidth(ips
                        .getInt("moviesViewColWidthRating"));
                ratingColumn.setResizable(true);
            }

            personalRatingColumn = new TableColumn(movieListTable, SWT.NONE);
            personalRatingColumn.setMoveable(true);
            personalRatingColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(personalRatingColumn, 9);
                }
            });

            columnNumber += 1;
            Boolean personalRatingVisible = new Boolean(visibleColumns[columnNumber]);
            if (!personalRatingVisible.booleanValue()) {
                personalRatingColumn.setWidth(0);
                personalRatingColumn.setResizable(false);
            } else {
                personalRatingColumn.setWidth(ips
                        .getInt("moviesViewColWidthPersonalRating"));
                personalRatingColumn.setResizable(true);
            }

            durationColumn = new TableColumn(movieListTable, SWT.NONE);
            durationColumn.setMoveable(true);
            durationColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(durationColumn, 10);
                }
            });

            columnNumber += 1;
            Boolean durationVisible = new Boolean(visibleColumns[columnNumber]);
            if (!durationVisible.booleanValue()) {
                durationColumn.setWidth(0);
                durationColumn.setResizable(false);
            } else {
                durationColumn.setWidth(ips
                        .getInt("moviesViewColWidthDuration"));
                durationColumn.setResizable(true);
            }

            directorColumn = new TableColumn(movieListTable, SWT.NONE);

            directorColumn.setMoveable(true);
            directorColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(directorColumn, 11);
                }
            });

            columnNumber += 1;
            Boolean directorVisible = new Boolean(visibleColumns[columnNumber]);
            if (!directorVisible.booleanValue()) {
                directorColumn.setWidth(0);
                directorColumn.setResizable(false);
            } else {
                directorColumn.setWidth(ips
                        .getInt("moviesViewColWidthDirector"));
                directorColumn.setResizable(true);
            }

            userDefined1Column = new TableColumn(movieListTable, SWT.NONE);

            userDefined1Column.setMoveable(true);
            userDefined1Column.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(userDefined1Column, 12);
                }
            });

            columnNumber += 1;
            Boolean userDefined1Visible = new Boolean(visibleColumns[columnNumber]);
            if (!userDefined1Visible.booleanValue()) {
                userDefined1Column.setWidth(0);
                userDefined1Column.setResizable(false);
            } else {
                userDefined1Column
                        .setWidth(ips
                                .getInt("moviesViewColWidthUserDefined"));
                userDefined1Column.setResizable(true);
            }

            onLoanToColumn = new TableColumn(movieListTable, SWT.NONE);

            onLoanToColumn.setMoveable(true);
            onLoanToColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(onLoanToColumn, 13);
                }
            });

            columnNumber += 1;
            Boolean onLoanToVisible = new Boolean(visibleColumns[columnNumber]);
            if (!onLoanToVisible.booleanValue()) {
                onLoanToColumn.setWidth(0);
                onLoanToColumn.setResizable(false);
            } else {
                onLoanToColumn.setWidth(ips
                        .getInt("moviesViewColWidthOnLoanTo"));
                onLoanToColumn.setResizable(true);
            }

            classificationColumn = new TableColumn(movieListTable, SWT.NONE);
            classificationColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(classificationColumn, 14);
                }
            });

            columnNumber += 1;
            Boolean classificationVisible = new Boolean(visibleColumns[columnNumber]);
            if (!classificationVisible.booleanValue()) {
                classificationColumn.setWidth(0);
                classificationColumn.setResizable(false);
            } else {
                classificationColumn
                        .setWidth(ips
                                .getInt("moviesViewColWidthClassification"));
                classificationColumn.setResizable(true);
            }

            plotColumn = new TableColumn(movieListTable, SWT.NONE);

            columnNumber += 1;
            Boolean plotVisible = new Boolean(visibleColumns[columnNumber]);
            if (!plotVisible.booleanValue()) {
                plotColumn.setWidth(0);
                plotColumn.setResizable(false);
            } else {
                plotColumn.setWidth(ips
                        .getInt("moviesViewColWidthPlot"));
                plotColumn.setResizable(true);
            }

            locationColumn = new TableColumn(movieListTable, SWT.NONE);
            locationColumn.setMoveable(true);
            locationColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(locationColumn, 16);
                }
            });

            columnNumber += 1;
            Boolean locationVisible = new Boolean(visibleColumns[columnNumber]);
            if (!locationVisible.booleanValue()) {
                locationColumn.setWidth(0);
                locationColumn.setResizable(false);
            } else {
                locationColumn.setWidth(ips
                        .getInt("moviesViewColLocation"));
                locationColumn.setResizable(true);
            }

            idColumn = new TableColumn(movieListTable, SWT.NONE);

            idColumn.setMoveable(true);
            idColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent evt) {
                    columnSortClicked(idColumn, 17);
                }
            });

            columnNumber += 1;
            Boolean idVisible = new Boolean(visibleColumns[columnNumber]);
            if (!idVisible.booleanValue()) {
                idColumn.setWidth(0);
                idColumn.setResizable(false);
            } else {
                idColumn.setWidth(ips
                        .getInt("moviesViewColWidthId"));
                idColumn.setResizable(true);
            }

            // In that case savePreferences writes the table's current order, which is the creation
            // order, so the stored order is valid on the next start.
            try {
                movieListTable.setColumnOrder(columnOrder);
            } catch (IllegalArgumentException iae) // stored column order doesn't fit the current columns
            {
                GuiUtils
                        .logInfoAlways("Saving New Column Order for new Version");
                savePreferences();
            }

            movieListTableViewer = new TableViewer(movieListTable);
            // Hash lookup lets the viewer find rows for refresh(movie) and remove by element
            // quickly.
            movieListTableViewer.setUseHashlookup(true);
            movieListTableViewer.setContentProvider(movieListContentProvider);

            movieListTableViewer.setLabelProvider(new MovieListLabelProvider());
            // Setting the input triggers inputChanged and getElements on the content provider,
            // filling the table from its current array.
            movieListTableViewer.setInput(movieModel);
            movieListTableViewer.setColumnProperties(MovieListLabelProvider.movieListColumns);
            movieListTableViewer
                    .addSelectionChangedListener(new ISelectionChangedListener() {
                        public void selectionChanged(SelectionChangedEvent event) {
                            // Every user selection change opens or focuses the details editor for
                            // the first selected movie, except while a column sort is being
                            // applied.
                            if (isInSort)
                                return;
                            movieSelected(null);
                        }
                    });

            movieListTableViewer.getControl().addKeyListener(
                    new KeyAdapter() {
                        public void keyPressed(KeyEvent event) {
                            // Delete works only without modifiers and while the delete action is
                            // enabled, that is while rows are selected.
                            if (event.character == SWT.DEL
                                    && event.stateMask == SWT.NONE
                                    && deleteMovieAction.isEnabled()) {
                                deleteMovieAction.run();
                            }
                            else if (event.keyCode == 'p' && event.stateMask == SWT.CONTROL) {
                                playAction.run();
                            }
                        }
                    });

            movieListTableViewer.getControl().addMouseListener(
                    new MouseAdapter() {
                        public void mouseDoubleClick(MouseEvent e) {
                            playAction.run();
                        }
                    });

            // The sorter gets the saved column and direction plus the list of words to ignore,
            // which is split on single spaces.
            movieListTableViewer.setSorter(new MovieSorter(ips
                    .getInt("moviesViewSortColumn"), ips
                    .getBoolean("moviesViewSortDescending"), ips
                    .getBoolean("generalRemoveWordsInSortForViews"),
                    ips.getString("generalRemoveWordsInSort")
                            .split(" ")));

            movieListTable
                    .setSortDirection(ips
                            .getBoolean("moviesViewSortDescending") ? SWT.DOWN
                            : SWT.UP);
            // The saved sort column is an index into the table's columns in creation order.
            movieListTable.setSortColumn(movieListTable.getColumn(ips
                    .getInt("moviesViewSortColumn")));
            oldColumn = ips.getInt("moviesViewSortColumn");
            descending = ips.getBoolean("moviesViewSortDescending");

			// Column headers are labelled only after every column exists, because setText returns
			// early unless the title column is present.
			setText();

			setColumnWidths();

			createContextMenu(); 

			// Re-registers the provider with the model after the rebuild.
			movieListContentProvider.inputChanged(null, movieModel,
					movieModel);

			// Set default colors
			GuiUtils.setDefaultColors(parent);
		}

	}

    private void setColumnWidths() {
		
	}

	/**
	 * Clicking the column already sorted on flips the direction; clicking another column keeps the
	 * current direction. Example: title ascending, click title: descending; then click year: year
	 * descending.
	 */
	private void columnSortClicked(TableColumn newTableColumn,
            int newColumn) {
        // Installing a sorter refreshes the viewer and can change the selection, which the
        // viewer's listener would otherwise treat as a user pick.
        isInSort = true;

        if (oldColumn == newColumn) {
            descending = !descending;
        }
        oldColumn = newColumn;

        movieListTableViewer.setSorter(new MovieSorter(newColumn, descending,
                ips.getBoolean("generalRemoveWordsInSortForViews"),
                ips.getString("generalRemoveWordsInSort")
                        .split(" ")));
        movieListTable.setSortDirection(descending ? SWT.DOWN : SWT.UP);
        movieListTable.setSortColumn(newTableColumn);
        ips.setValue("moviesViewSortDescending", descending);
        ips.setValue("moviesViewSortColumn", newColumn);
        // The new sort is saved together with the current column layout.
        savePreferences();
        isInSort = false;
    }

    /**
     * Initialize
     */
    private void initialize() {
        // Actions must exist before the toolbar, global handlers and menu that refer to them are
        // built.
        contributeActions();
        createToolbar();
        hookGlobalActions();
        createMenu();

        // Asks the genre model for its distinct genres and the movie model for the full list; the
        // results reach this view through the registered providers.
        GenreModel.getGenreModel().getDistinctGenreArray();
        MovieModel.getMovieModel().getViewMovies(null, null);
    }

    /**
     * Load Preferences
     */
    private void loadPreferences() {

        // Only the mode is loaded here; widths, order and sort settings are read while the widgets
        // are built.
        moviesViewMode = ips.getInt("moviesViewMode");

    }

    /**
     * Save Preferences
     */
    public void savePreferences() {

        // the table may already be disposed, e.g. when shutting down
        if ( movieListTable == null || movieListTable.isDisposed())
            return;

        // Builds a string like "0,2,1,3,..." from the table's current column order for
        // COLUMN_COUNT entries, then stores each column's width under its own key.
        String columnOrder = "";
        // set columnOrder
        for (int i = 0; i < COLUMN_COUNT; i++) {
            if (i == 0)
                columnOrder += movieListTable.getColumnOrder()[i];
            else
                columnOrder += "," + movieListTable.getColumnOrder()[i];
        }

        // Hidden columns are stored with width 0 like the others; visibility itself is not written
        // here.
        ips.setValue("moviesViewColumnOrder", columnOrder);

        // set columnWidths
        ips.setValue("moviesViewColWidthTitle", titleColumn
                .getWidth());
        ips.setValue("moviesViewColWidthEpisode",
                episodeColumn.getWidth());
        ips
                .setValue("moviesViewColWidthGenre", genreColumn
                        .getWidth());
        ips.setValue("moviesViewColWidthYear", yearColumn
                .getWidth());
        ips.setValue("moviesViewColWidthAddedOn", addedOn
                .getWidth());
        ips.setValue("moviesViewColWidthType", movieTypeColumn
                .getWidth());
        ips.setValue("moviesViewColWidthFileType",
                fileTypeColumn.getWidth());
        ips.setValue("moviesViewColWidthRating", ratingColumn
                .getWidth());
        ips.setValue("moviesViewColWidthPersonalRating",
                personalRatingColumn.getWidth());
        ips.setValue("moviesViewColWidthDuration",
                durationColumn.getWidth());
        ips.setValue("moviesViewColWidthDirector",
                directorColumn.getWidth());
        ips.setValue("moviesViewColWidthUserDefined",
                userDefined1Column.getWidth());
        ips.setValue("moviesViewColWidthOnLoanTo",
                onLoanToColumn.getWidth());
        ips.setValue("moviesViewColWidthClassification",
                classificationColumn.getWidth());
        ips.setValue("moviesViewColWidthPlot", plotColumn
                .getWidth());
        ips.setValue("moviesViewColLocation", locationColumn
                .getWidth());
        // Every column except the previously viewed column has a width key; that one is always
        // recreated at 40.
        ips.setValue("moviesViewColWidthId", idColumn
                .getWidth());

    }

    /**
     * Kept for callers expecting a validate method; the private overload returns true.
     */
    public boolean validate() {
        return validate(false);
    }

    /**
     * Always return valid, just to follow convention
     * 
     * @param allowEmptyList
     *                whether an empty list is allowed
     * @return true if controls in the editor have valid values
     */
    private boolean validate(boolean allowEmptyList) {
        return true;
    }

    /**
     * Accessor
     * 
     * @return Returns the pageOptionsLabel.
     */
    public Label getPageOptionsLabel() {
        return pageOptionsLabel;
    }

    /**
     * Accessor
     * 
     * @return Returns the availableCategoriesLabel.
     */
    public Label getAvailableCategoriesLabel() {
        return availableCategoriesLabel;
    }

    /**
     * Preference Change Listener
     */
    public class PreferenceChgListener implements IPropertyChangeListener {
        /**
         * Registers itself on construction, and the view removes it in dispose.
         */
        public PreferenceChgListener() {

            // setup listener for any preference changes we might care about
            ips.addPropertyChangeListener(this);
        }

        public void propertyChange(final PropertyChangeEvent event) {

            // A new image size recomputes height, width and row size, then resizes the scrollbar
            // and scrolls back to the selected movie. Nothing happens if the height did not change
            // or the canvas does not exist.
            if (event.getProperty().equals("moviesViewImageSize")) {
                int sizePreference = ips
                        .getInt("moviesViewImageSize");
                int requiredImageHeight = ImageUtils
                        .getRequiredMoviesViewImageHeight(sizePreference);
                if (IMAGE_HEIGHT != requiredImageHeight) {

                    // -- Set new values
                    IMAGE_HEIGHT = requiredImageHeight;
                    IMAGE_WIDTH = ImageUtils
                            .getRequiredMoviesViewImageWidth(sizePreference);
                    // SIZE must be recomputed together with the image height because row layout,
                    // hit-testing and the scrollbar maximum all use it.
                    SIZE = IMAGE_HEIGHT + (TEXT_HEIGHT) + 10;

                    if (verticalScrollBar != null
                            && !verticalScrollBar.isDisposed()) {
                        // -- Set new scrollbar increment
                        verticalScrollBar.setIncrement(SIZE);

                        int colCount = getColumnCount();
                        // Same maximum formula as the resize handler: one row of SIZE pixels per
                        // colCount movies, plus one spare row.
                        verticalScrollBar.setMaximum(((movieCount + colCount) * (SIZE))
                                / colCount);

                        // reposition the list from the last selected movie
                        repositionList();

                        // Requests garbage collection after the size change.
                        System.gc();
                    }
                }
            } else if (event.getProperty().equals("languageRedraw")) {

                // Actions take their labels at construction, so a language change rebuilds them,
                // restores their enablement for the current mode, and rebuilds the toolbar, global
                // handlers and menu around the new objects.
                setText();

                // -- rebuild the actions so the menu gets the new language
                contributeActions();

                // These enablements match those set in createPartControl for the current mode.
                boolean imageMode = moviesViewMode == MOVIES_VIEW_IMAGE_MODE;
                selectAllAction.setEnabled(!imageMode);
                textAction.setEnabled(imageMode);
                imagesAction.setEnabled(!imageMode);
                plusAction.setEnabled(imageMode);
                negAction.setEnabled(imageMode);
                // The toolbar is emptied first so createToolbar does not add a second copy of
                // every button.
                getViewSite().getActionBars().getToolBarManager().removeAll();
                createToolbar();
                hookGlobalActions();

                createMenu();

                getViewSite().getActionBars().updateActionBars();
            } else if (event.getProperty().equals(
                    "moviesViewShowClidren")) {

                // Keeps the toggle action in line with the preference even when another part
                // changes it, then reloads the list and rebuilds the menu to show the swapped
                // action.
                showSplitFileChildren(ips
                        .getBoolean("moviesViewShowClidren"));
                getMovieListContentProvider().reloadMovieList();
                createMenu();
            } else if (event.getProperty().equals(
                    "moviesViewShowEpisodes")) {

                showEpisodes(ips
                        .getBoolean("moviesViewShowEpisodes"));
                getMovieListContentProvider().reloadMovieList();
                createMenu();
            } else if (event.getProperty().equals("generalColorBackgroundBlue")) {
            	// The blank image carries the view background, so it is recreated when the
            	// background colour preference changes.
            	setBlankImage();
            } 
            
           }

    } // end preference class

    /**
     * Holds the current movie array for both modes and receives MovieModel change callbacks. In
     * text mode it feeds the TableViewer; in image mode it keeps a sorted array whose array
     * indexes the navigation and paint code depend on.
     */
    public class MovieListContentProvider implements IStructuredContentProvider, IMovieViewer{

        // stores all the movies.
        private Object[] elements = null;

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            // The outer field is pointed at this instance so the view always talks to the provider
            // that is registered with the model. Removing from the old model before adding to the
            // new one means passing the same model for both re-registers it instead of adding it
            // again, provided removeChangeListener drops the earlier registration.
            movieListContentProvider = this;
            if (oldInput != null) {
                ((MovieModel) oldInput).removeChangeListener(this);
            }
            if (newInput != null) {
                ((MovieModel) newInput).addChangeListener(this);
            }
        }

        @Override
        public void dispose() {
            // Detaches from the shared model so it stops calling into the disposed view.
            movieModel.removeChangeListener(this);
        }

        /**
         * Never returns null: an empty array stands in until the first list arrives.
         */
        public Object[] getElements(Object parent) {

            if (elements == null)
                return new Object[0];

            return (Object[]) elements;
        }

        @Override
        public void reloadMovieList() {
            // Asks the model for the list matching the current genre filter. The selected table
            // row is restored by position, so after a reload the same row index, not necessarily
            // the same movie, is selected.
            int selected = -1;
            if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
                selected = movieListTableViewer.getTable().getSelectionIndex();

            }

            // An empty genre or "all movies" means no filter.
            if (genreSelected.equals("") || genreSelected.equals(Movie.ALL_MOVIES)) {
                movieModel.getViewMovies(null, null);
            } else {
                movieModel.getViewMovies(genreSelected);
            }

            if (moviesViewMode == MOVIES_VIEW_TEXT_MODE && selected != -1) {
                movieListTableViewer.getTable().setSelection(selected);
            }
        }

        public void reloadElements() {
            // -- Get Movies List
            if (genreSelected.equals("") || genreSelected.equals(Movie.ALL_MOVIES)) {

                try {
                    elements = MovieFacade.getAllViewMovies().toArray();
                } catch (SQLException e) {
                    GuiUtils.logError(e.getMessage(), e);
                    throw new RuntimeException(e);
                }

            } else {
                try {
                    // The genre is read from the combo text here, not from genreSelected; in image
                    // mode the result goes through setElements so it is sorted and indexed before
                    // drawing.
                    elements = MovieFacade.getViewMoviesByGenre(genreCombo.getText()).toArray();
                } catch (SQLException e) {
                    GuiUtils.logError(e.getMessage(), e);
                    throw new RuntimeException(e);
                }

            }

            // In text mode the array is only stored; callers refresh the viewer themselves.
            if (moviesViewMode == MOVIES_VIEW_IMAGE_MODE)
                setElements(elements);
        }

        /**
         * Adds a movie reported by the model only when no genre filter is active or the movie has
         * the selected genre; movies with a blank genre are dropped under a filter.
         */
        @Override
        public void addMovie(Movie movie) {

            // need to know if we've got any genres to match
            if (genreSelected.equals("") || genreSelected.equals(Movie.ALL_MOVIES)) {
                if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                    movieListTableViewer.add(movie);
                reloadElements();
            } else {
                // only add the movie if this genre matches the genre in the
				// category combo box
                if (movie.getGenre() == null
                        || movie.getGenre().trim().equals(""))
                    return;

                // Text mode also adds the row to the viewer directly; both modes then reload the
                // array from the database.
                if (movie.hasGenre(genreSelected)) {
                    if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                        movieListTableViewer.add(movie);

                    reloadElements();
                }
            }
        }

        /* helper to update movies in all lists. */
        @Override
        public void remove(Movie movie) {

            // The whole array is reloaded from the database rather than removing just this movie.
            reloadElements();
            if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                movieListTableViewer.refresh();
            else
                // image view
                setElements(elements);
        }

        @Override
        public void updateMovie(Movie movie) {

            // Replaces the stored copy of a changed movie, matched by id. Under a genre filter a
            // movie that lost the genre triggers a full reload so it leaves the list; otherwise
            // only its row is refreshed in text mode, and image mode re-sorts the array.
            if (elements == null)
                return;

            // -- We are just cycling through the array to update the row
			// contents
            // -- with latest. The Change Listener does the rest
            int index = findMovie(movie);
            if (index > -1) {
                // The element is replaced before any refresh so the label provider and paint code
                // read the new values.
                elements[index] = movie;

                // need to know if we've got any genres to match
                if (!genreSelected.equals("") && !genreSelected.equals(Movie.ALL_MOVIES)) {
                    // Only a filtered list can lose the movie; with no filter an updated movie
                    // always stays.
                    if (!movie.hasGenre(genreSelected)) {
                        reloadElements();
                        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                            movieListTableViewer.refresh();
                        else
                            // image view
                            setElements(elements);
                    } // Just refresh it again
                    else {
                        if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                            movieListTableViewer.refresh(movie, true);
                        else
                            // image view
                            setElements(elements);
                    }
                } else {
                    if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                        movieListTableViewer.refresh(movie, true);
                    else
                        // image view
                        setElements(elements);
                }
            } else {
                // must be an added movie?
                if (!genreSelected.equals("") && !genreSelected.equals(Movie.ALL_MOVIES)
                        && movie.hasGenre(genreSelected)) {
                    // A movie not in the array is treated as new only under a genre filter it
                    // matches; with no filter, nothing is added here.
                    if (moviesViewMode == MOVIES_VIEW_TEXT_MODE)
                        movieListTableViewer.add(movie);
                    else
                        // image view
                        setElements(elements);
                }
            }
        }

        @Override
        public void updateCastView(Movie movie) {
        }

        @Override
        public void setMovie(Movie movie) {

            // Makes the given movie current. Movies without a positive id are ignored, as are type
            // 2 movies when episodes are hidden and type 4 movies when split-file children are
            // hidden.
            if (movie == null || movie.getId() < 1)
                return;
            // don't set movie if not showing "type" (children, episodes, etc)
            if (movie.getType() == 2 && !ips.getBoolean("moviesViewShowEpisodes"))
                return;
            else if (movie.getType() == 4 && !ips.getBoolean("moviesViewShowClidren"))
                return;

            // The incoming copy replaces the stored one so the grid and table show its latest
            // data.
            int index = findMovie(movie);

            if (index > -1) {
                elements[index] = movie;
            }

            // selectedMovie is set in both modes, so switching modes later keeps this choice.
            selectedMovie = movie;

            if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
                TableItem[] tableItems = movieListTableViewer.getTable().getItems();
                for (int i = 0; i < tableItems.length; i++) {
                    // Rows are matched with equals, and the first match is selected; if no row
                    // matches, the selection is left unchanged.
                    if (((Movie) tableItems[i].getData()).equals(movie)) {
                        movieListTableViewer.getTable().setSelection(i);
                        return;
                    }
                }
            } else {
                // The grid scrolls only when the movie is off screen; an on-screen movie just gets
                // a redraw for the highlight. A cleared flag skips both and is reset for the next
                // call.
                if (repositionList)
                {
                    Movie tempMovie = getVisibleMovieById(movie.getId());
                    // movie isn't visible in current viewport, so reposition
					// from selected
                    if (tempMovie == null)
                        repositionList();
                    else
                        // this forces a redraw so that the new one (which
						// should be the visible one) is drawn
                        // in the right color.
                        scrollComposite.redraw();

                } else
                    repositionList = true;
            }

        }

        /**
         * Linear search by id over the stored array; callers must make sure the array is not null.
         */
        private int findMovie(Movie movie) {
            for (int i = 0; i < elements.length; i++) {
                Movie tableMovie = (Movie) elements[i];
                if (tableMovie.getId() == movie.getId()) {
                    return i;
                }
            }

            return -1;
        }

        public void setCast(Object[] cast) {
            // do nothing
        }

        @Override
        public void setElements(Object[] elements) {
            // Central entry point for a new movie list. Text mode removes the listed items from
            // the viewer and refreshes, which re-reads getElements, so the table is rebuilt from
            // the new array under the active sorter. Image mode copies and sorts the array using
            // the saved sort preferences, stamps each movie's position, resizes the scrollbar and
            // redraws.
            this.elements = elements;

            if (moviesViewMode == MOVIES_VIEW_TEXT_MODE) {
                // Removing the elements before the refresh makes the viewer re-add them in sorter
                // order.
                if (this.elements != null)
                    movieListTableViewer.remove(this.elements);
                movieListTableViewer.refresh();
            } else {
                // movieCount drives the scrollbar maximum below and in the resize handler.
                movieCount = elements.length;

                ArrayList<Object> imageMovies = new ArrayList<Object>(elements.length);

                for (int i = 0; i < elements.length; i++) {
                    imageMovies.add(elements[i]);
                }

                int orderBy = ips.getInt("moviesViewSortColumn");
                boolean sortDescending = ips.getBoolean("moviesViewSortDescending");
                boolean removeWordsWhenSortingView = ips.getBoolean("generalRemoveWordsInSortForViews");
                String wordList = ips.getString("generalRemoveWordsInSort");

                // A Movie built with the sort settings serves as the comparator, so the grid order
                // matches the saved column and direction, with the configured words ignored if
                // that preference is on.
                Collections.sort(imageMovies, new Movie(orderBy, sortDescending, removeWordsWhenSortingView, wordList));
                for (int i = 0; i < imageMovies.size(); i++) {
                    Movie m = (Movie) imageMovies.get(i);
                    m.setArrayIndex(i);
                }

                this.elements = imageMovies.toArray();


                // The array index stamped above is what getNextMovie, getPreviousMovie and
                // repositionList use to find neighbours and positions.
                int colCount = getColumnCount();
                if (colCount > 0)
                    verticalScrollBar.setMaximum(((movieCount + colCount) * (SIZE))
                            / colCount);

                scrollComposite.redraw();
            }

            // The cast view is updated only when the list is not empty; the selected movie passed
            // on may still be null.
            if (this.elements == null || this.elements.length == 0)
                return;

            // update the cast view for the selected movie
            Movie movie = getSelectedMovie();
            MovieModel.getMovieModel().updateCastView(movie);
        }
    }

    /**
     * Keeps the distinct genre list from GenreModel and mirrors it into the genre combo, putting
     * back the previous choice when that genre still exists.
     */
    public class GenreContentProvider implements IGenreViewer {

        // stores all the genres.
        private Object[] elements = null;

        public void dispose() {
            genreModel.removeChangeListener(this);
        }

        public void inputChanged(Object oldInput, Object newInput) {
            if (oldInput != null) {
                ((GenreModel) oldInput).removeChangeListener(this);
            }
            if (newInput != null) {
                ((GenreModel) newInput).addChangeListener(this);
            }
        }

        public Object[] getElements(Object parent) {

            // With no genres stored yet, GenreModel is asked to compute them; the value returned
            // is whatever setElements has stored by then, which may still be null.
            if (elements == null)
                GenreModel.getGenreModel().getDistinctGenreArray();

            return (Object[]) elements;
        }

        @Override
        public void addGenre(final String genre) {
            // -- Nothing
        }

        @Override
        public void setElements(Object[] elements) {

            // The current choice is captured before setItems replaces the combo contents and
            // clears its text.
            String old = (String) genreSelected;

            this.elements = elements;

            genreCombo.setItems((String[]) elements);
            // Both inserts go to index 0, so the final order is the blank entry, then "all
            // movies", then the genres; the blank entry is the one getMoviesByGenre ignores.
            genreCombo.add(Movie.ALL_MOVIES, 0);
            genreCombo.add("", 0);

            // see if we had this one, if so set it again
            for (int i = 0; i < elements.length; i++) {
                // Only the genre array is searched, so a previous choice of "all movies" is not
                // found and the combo ends up blank.
                if (((String) elements[i]).equals(old)) {
                    genreCombo.setText(old);
                    return;
                }
            }

            // No match leaves the blank entry showing, which is the text getMoviesByGenre treats
            // as "do nothing".
            genreCombo.setText("");
        }
    }
}
