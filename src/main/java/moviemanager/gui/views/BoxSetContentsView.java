package moviemanager.gui.views;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.editors.MovieDetailsEditor;
import moviemanager.gui.editors.MovieDetailsEditorInput;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.model.IBoxSetViewer;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.BoxSet;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * BoxSetContentsView shows the movies of the current box set on a canvas along with
 * the logic to keep it updated once those movies are modified. Most of this
 * is handled by the BoxSetContentProvider inner class.<p>
 *
 */
public class BoxSetContentsView extends ViewPart
{
    /**
     * The scrollComposite in which all the movies are laid out.
     */
    private Canvas scrollComposite;
    ISelectionProvider is;
    
    // Menu actions
    private Action editMovieAction;
    private Action removeMovieAction;
    private Action playAction;
    private Action openFileExplorerAction;
    
    /**
     * The (last) selected movie, right click action will take effect on this one.
     */
    private Movie selectedMovie;
    
    /**
     * Reference to the boxSet that's displayed in this view.
     */
    private BoxSet boxSet;
    
    private BoxSetContentProvider boxSetContentProvider = new BoxSetContentProvider();
    
    /**
     * Reference to the data model that holds the boxSet and movies and keeps them updated once changes occur.
     */
    private BoxSetModel boxSetModel = BoxSetModel.getBoxSetModel();
    
    private ScrollBar verticalScrollBar;
    
    // All these constants are used to determine how everything should scroll etc.
    public static final int MARGIN = 10;
    public static final int IMAGE_HEIGHT = 160;
    public static final int TEXT_HEIGHT = 40;
    public static final int IMAGE_WIDTH = 140;
    /**
     * Height of one row in pixels: 160 + 40 + 2*10 = 220. Rows, scroll steps and hit boxes are all
     * measured in it.
     */
    public static final int SIZE = IMAGE_HEIGHT + TEXT_HEIGHT  + 2*MARGIN;

    /**
     * Pixels scrolled from the top of the movie grid. It is static, so every instance of this view
     * shares it.
     */
    public static int scrollOffset = 0;
    int lastX = 0;
    
    private int movieCount = 0;
    /**
     * Rebuilt on every paint, so it holds only the movies drawn in the last paint. Clicks are
     * matched against this list.
     */
    private Collection<Movie> visibleMovies; 

    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

    /**
     * Listener for preference changes.
     *
     */
    private PreferenceChgListener preferenceChgListener;
    
    /* (non-Javadoc)
     * Method declared on ViewPart.
     */
    public void init(IViewSite site) throws PartInitException
    {
        setPartName(Activator.getMessage("msg_BoxSetContents"));
        setSite( site );
    }

    /**
	 * Constructor
	 */
	public BoxSetContentsView()
	{
		setPartName(Activator.getMessage("msg_BoxSetContents"));
	}
	
	/**
	 * Unique identifier of this view
	 */
	public static final String ID = "moviemanager.BoxSetContentsView";
	
	/**
	 * Fill up the popup menu.
	 * 
	 * @param mgr
	 *            the menu manager
	 */
	private void fillContextMenu(IMenuManager mgr)
	{
		mgr.add(playAction);
		mgr.add(openFileExplorerAction);
		mgr.add( new Separator() );
		mgr.add(editMovieAction);
		mgr.add(removeMovieAction);
	}
	
	// Ties actions to the view; nothing to hook at present
	private void hookActions()
	{	
	}
	
	// Uses the operating system's associated movie player
	private void playSelected()
	{
		if (selectedMovie == null)
			return;
	    // Open a native movie player
		GuiUtils.openNativePlayer(selectedMovie.getLocation(), false);
	}
	
	// Open up the file's folder in explorer.
	private void openFileExplorer()
	{
		if (selectedMovie == null)
			return;
		GuiUtils.openFileExplorer(selectedMovie.getLocation());
	}

	// Opens up the selected movie in an editor
	private void editMovie() 
	{
		if (selectedMovie == null)
			return;

        MovieDetailsEditorInput mdei = new MovieDetailsEditorInput(selectedMovie);
        mdei.setReadOnly(false);
        // If an editor for this input is already open, it is closed first, saving its contents if
        // required, and then reopened as editable.
        MovieDetailsEditor editor = (MovieDetailsEditor) GuiUtils.getActivePage().findEditor(mdei);
        if ( editor != null )
        {
            GuiUtils.getActivePage().closeEditor(editor, true);
        }
        
        mdei.setReadOnly(false);
        try 
        {
            GuiUtils.getActivePage().openEditor(mdei, "moviemanager.MovieDetailsEditor");
        } 
        catch (PartInitException e) 
        {
            GuiUtils.logError(e.getMessage(), e);
        }
	}

	// Remove a movie from the curently selected box set
	private void removeMovie() 
	{
		if (selectedMovie == null)
			return;
		// A box set with id 0 is treated like no box set, so nothing is removed.
		if ( (boxSet == null) || (boxSet.getId() == 0) )
			return;
		boxSetModel.removeMovie(selectedMovie);
	}
	
	// Where the actions for the popup menu are created.
	private void contributeActions()
	{
		playAction = new Action(Activator.getMessage("msg_Play")) 
		{	
			@Override
			public void run()
			{
				playSelected();
			}
		 };
		 playAction.setImageDescriptor(
				GuiUtils.getImageDescriptor("play.gif")); //$NON-NLS-1$

     openFileExplorerAction = new Action(Activator.getMessage("msg_OpenFileExplorer")) 
     {  
         @Override
         public void run()
         {
        	 openFileExplorer();
         }
      };
      openFileExplorerAction.setImageDescriptor(
             GuiUtils.getImageDescriptor("folder.gif")); //$NON-NLS-1$

		editMovieAction = new Action(Activator.getMessage("msg_EditMovie")) 
		{	
			@Override
			public void run() 
			{
                editMovie();
			}
		};
		editMovieAction.setImageDescriptor(
				GuiUtils.getImageDescriptor("text_edit.gif")); //$NON-NLS-1$

		removeMovieAction = new Action(Activator.getMessage("msg_RemoveMovie")) 
		{	
			@Override
			public void run() 
			{
				removeMovie();
			}
		};
		removeMovieAction.setImageDescriptor(
				GuiUtils.getImageDescriptor("trash.gif")); //$NON-NLS-1$
	}
	
    /**
     * Sets the texts of the GUI elements; nothing to set at present.
     */
    private void setText()
    {
    }
    
	/**
	 * Create the mainPanel SWT objects.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		SWTResourceManager.registerResourceUser(parent);
		
    // Set parent composite's layout
    GridLayout parentLayout = new GridLayout();
    parentLayout.numColumns = 5;
    parentLayout.makeColumnsEqualWidth = false;
    parent.setLayout(parentLayout);
    
    // Double buffering keeps the custom painting below from flickering.
    scrollComposite = new Canvas(parent, SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED);
    
    GridData gridData = new GridData();
    gridData.horizontalSpan = 5;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessVerticalSpace = true;
    gridData.verticalAlignment = GridData.FILL;
    gridData.verticalIndent = 0;
    scrollComposite.setLayoutData(gridData);
    
		verticalScrollBar  = scrollComposite.getVerticalBar();
		scrollOffset = 0;
		// One arrow step scrolls exactly one row (220 pixels).
		verticalScrollBar.setIncrement(SIZE);
		
		scrollComposite.addListener(SWT.Resize, new Listener(){
			public void handleEvent(Event event)
			{
				Rectangle rect = scrollComposite.getClientArea();
				// The thumb and page step equal the visible height, so a page scroll moves one
				// screenful.
				verticalScrollBar.setThumb(rect.height);
				verticalScrollBar.setPageIncrement(rect.height);
				int colCount = getColumnCount();
				if (colCount > 0)
				{
					// This reserves one extra row beyond movieCount/colCount. For example, 10
					// movies in 4 columns gives (10+4)*220/4 = 770. A zero column count is skipped
					// to avoid dividing by zero.
					verticalScrollBar.setMaximum((movieCount+colCount)*SIZE / colCount);
				}
			}
		});
		
		verticalScrollBar.addListener (SWT.Selection, new Listener() 
	  {
	      public void handleEvent (Event event) {
	      	scroll(verticalScrollBar.getSelection());
	      }
	  });

		// Scroll accordingly if an arrow key is pressed.
    scrollComposite.addListener (SWT.KeyDown, new Listener() {
        public void handleEvent (Event event)
        {
            int newScrollOffset = scrollOffset;
            // The selection can reach only maximum minus thumb, so keyboard scrolling is clamped
            // to the same range the scroll bar allows.
            int max = verticalScrollBar.getMaximum() - verticalScrollBar.getThumb();
            int min = verticalScrollBar.getMinimum();
            int increment = verticalScrollBar.getIncrement();
            int pageIncrement = verticalScrollBar.getPageIncrement();
  
            switch (event.keyCode)
            {
                case SWT.ARROW_DOWN:
                    newScrollOffset = Math.min(max, newScrollOffset + increment);
                    break;
                    
                case SWT.ARROW_UP:
                    newScrollOffset = Math.max(min, newScrollOffset - increment);
                    break;
                    
                case SWT.HOME:
                    newScrollOffset = min;
                    break;
                    
                case SWT.END:
                    newScrollOffset = max;
                    break;

                case SWT.PAGE_DOWN:
                    newScrollOffset = Math.min(max, newScrollOffset + pageIncrement);
                    break;

                case SWT.PAGE_UP:
                    newScrollOffset = Math.max(min, newScrollOffset - pageIncrement);
                    break;
            }
            
            // The bar is updated after scrolling. Setting its selection from code does not fire
            // its Selection listener, so the view would not scroll twice.
            if (newScrollOffset != scrollOffset)
            {
            	scroll(newScrollOffset);
            	verticalScrollBar.setSelection(newScrollOffset);
            }
        }
    });

		// Main paint listener.
    scrollComposite.addListener (SWT.Paint, new Listener() {
        public void handleEvent (Event event)
        {
        	// The visible list is cleared here; drawImageRow refills it with each movie it draws.
        	visibleMovies = new ArrayList<Movie>();

        	GC gc = event.gc;
        	
        	// This converts the damaged area into row indexes. With offset 300, y 0 and height
        	// 500, rows 300/220 = 1 through 800/220 = 3 are drawn.
        	int first = (scrollOffset + event.y) / SIZE;
        	int last = (scrollOffset + event.y + event.height) / SIZE;
        	
        	for (int i = first; i <= last; i++)
        	{
                drawImageRow(i, gc);
        	}
        }
    });
    
    // On double click open up editor with clicked movie.
    scrollComposite.addListener (SWT.MouseDoubleClick, new Listener() {
        public void handleEvent (Event event)
        {
        	if (selectedMovie == null)
        		return;
        	editMovie();
        }
    });
    
    // Select the clicked movie and redraw to highlight it.
    scrollComposite.addListener (SWT.MouseDown, new Listener() {
        public void handleEvent (Event event)
        {
        	Movie movie = getClickedMovie(event.x, event.y);
        	if (movie != null)
        	{    
               selectedMovie = movie;
        	   scrollComposite.redraw();
        	}
        }
    });
    
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before every show, so fillContextMenu rebuilds it each time. That is
		// also why the actions can be created after the menu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager mgr)
			{
				fillContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(scrollComposite);
		scrollComposite.setMenu(menu);
		getSite().registerContextMenu("actorImagesMenuId", menuMgr,
		    getSite().getSelectionProvider()); 
		
		hookActions();
		contributeActions();
		
		// Register with the model, then load the data.
		boxSetContentProvider.inputChanged(null, boxSetModel);
		initializeView();
		GuiUtils.setDefaultColors(parent);
	}
	
	private int getColumnCount()
	{
		Rectangle rect = scrollComposite.getClientArea();
		// Example: a client width of 600 gives 600/150 = 4 columns. Any width under 150 still
		// gives one column.
		return Math.max(1, rect.width / (IMAGE_WIDTH+MARGIN));
	}
	
	private void scroll(int newScrollOffset)
	{
		// The existing pixels are shifted by the difference between the old and new offsets before
		// repainting. A positive delta moves the content down.
		int delta = scrollOffset - newScrollOffset;
		Rectangle rect = scrollComposite.getClientArea();
		scrollComposite.scroll(rect.x, rect.y + delta, 
					rect.x, rect.y, rect.width, rect.height, false);
		scrollOffset = newScrollOffset;
		scrollComposite.redraw();	
	}

	private void drawImageRow(int index, GC gc)
	{
		int numColumns = getColumnCount();
		
		Display display = Display.getCurrent();
    Color selectedColor = new Color(display, 65,105,225);

    // Draw images and titles
		for ( int i=0; i<numColumns; i++ )
		{
	    // The row's top edge is in canvas coordinates. Row 1 at offset 300 gives 10 + 220 - 300 =
	    // -70, which is partly above the view.
	    int y = MARGIN+(SIZE*index) - scrollOffset;
	    int x = MARGIN + (MARGIN * i) + (IMAGE_WIDTH*i); 
	    
	    Movie movie = null;
	    // Stop at the end of the movie list.
	    try
	    {
				// When the index runs past the elements array, the exception ends this row. This
				// is how a partial last row stops.
				movie = (Movie)boxSetContentProvider.getElements()[(index*numColumns)+i];
	    }
	    catch (Exception e)
	    {
	    	break;
	    }
	    
	    boolean selected = false;
	    if (selectedMovie != null && selectedMovie.getId() == movie.getId())
	       selected = true;

	  	// Record movie position
      movie.setX(x);
      movie.setY(y);
      visibleMovies.add(movie);

      byte[] ba = movie.getViewPoster();
      
      if (ba!=null && ba.length > 0)
      {
      	InputStream is = null;
      	Image scaledImage = null;
      	try
      	{
      		is = new ByteArrayInputStream(ba);
      		ImageData imageData = new ImageData(is);
      		if ( imageData != null )
      		{
      			float originalWidth = imageData.width;
      			float originalHeight = imageData.height;
      			
      			// Float division scales the poster to a fixed height of 160 and keeps its aspect
      			// ratio. A 300x450 poster becomes 107x160.
      			float ratio = IMAGE_HEIGHT / originalHeight;
      			
      			int displayHeight = IMAGE_HEIGHT;
      			int displayWidth = Math.round(originalWidth * ratio);

      			try
      			{
      				scaledImage = new Image(Display.getDefault(), imageData.scaledTo(displayWidth, displayHeight));
      			}
      			catch (Exception e)
      			{
      				GuiUtils.logError(e.getMessage(), e);
      			}
      		}
      		
      		if ( scaledImage != null )
      		{
      			if (selected)
      			{
      				// Draw a grayed copy of the image
      				Image image2 = new Image(display, scaledImage, SWT.IMAGE_GRAY);
      				gc.drawImage(image2, movie.getX(), movie.getY());
      				GuiUtils.cleanupImage(image2);
      			}
      			else
      			{
      				gc.drawImage(scaledImage, movie.getX(), movie.getY());
      			}
      			// push down text 5 pixels below the image.
      			y = y + scaledImage.getImageData().height+5;
      			GuiUtils.cleanupImage(scaledImage);
      		}
      	}
      	catch (Exception e)
    		{
      		GuiUtils.logError(e.getMessage(), e);
      	}
      	finally
      	{
      		GuiUtils.cleanupImage(scaledImage);
      	}
      }

			if (selected)
			{
				gc.setForeground(selectedColor );
			}
			else
			{
				gc.setForeground(scrollComposite.getForeground());
			}
		      
			// The title comes back in two parts. The second line is drawn 20 pixels lower only
			// when it is non-empty.
			String[] titleArray = movie.getSplitListTitle(18);

			gc.drawString(titleArray[0], x, y);
		  if (titleArray[1].length() > 0)
		  	gc.drawString(titleArray[1], x, y+20);
		}
		selectedColor.dispose();
	}
	
	/**
	 * Find the visible movie that lies under the given point, or null if there is none.
	 */
	private Movie getClickedMovie(int x, int y)
	{
		for ( Movie movie : visibleMovies )
		{
			// The hit box is IMAGE_WIDTH wide and SIZE tall from the movie's stored position. The
			// first match wins, and a point outside every box gives null.
			if ( (x >= movie.getX()) && (y >= movie.getY()) )
			{
				if ( ((x <= movie.getX()+IMAGE_WIDTH) && (y <= movie.getY() + SIZE)) )
				{
					return movie;
				}
			}
		}
		return null;
	}

	private void initializeView() 
	{
		// Make sure a box set is current
		if ( BoxSetModel.getBoxSetModel().getCurrentBoxSet() == null )
			return;
		boxSetModel.setBoxSetForceRefresh();
	}
	
	/**
	 * Does nothing.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
	}

	public void dispose()
	{
		boxSetContentProvider.dispose();
		super.dispose();
	}
	
	/**
	 * Ensure that all required fields have been filled in. 
	 */
	public boolean validate()
	{
		return validate(false);
	}
	
	/**
	 * Ensure that all required fields have been filled in. On demand
	 * 
	 * @param allowEmptyList
	 * 							<code>true</code> if an empty box set is OK.
	 */
	@SuppressWarnings("unused")
	private boolean validate(boolean allowEmptyList)
	{
		return true;
	}
	
	/**
	 * Does nothing.
	 */
	public void reset()
	{
	}

	/**
	 * The content provider class is responsible for providing the movies of the
	 * current box set to this view. It listens to the BoxSetModel for changes.
	 */
	public class BoxSetContentProvider implements IBoxSetViewer
	{
		/**
		 * Null until setBoxSet runs. Until then drawImageRow draws nothing.
		 */
		Object[] elements = null;
		
		/*
		 * Moves this listener from the old model to the new one.
		 */
		public void inputChanged( Object oldInput, Object newInput )
		{
			if ( oldInput != null )
			{
				((BoxSetModel) oldInput).removeChangeListener( this );
			}
			if ( newInput != null )
			{
				((BoxSetModel) newInput).addChangeListener( this );
			}
		}

		public void dispose()
		{
			boxSetModel.removeChangeListener( this );
		}

		/*
		 * @see moviemanager.gui.model.IBoxSetViewer#addBoxSet(moviemanager.vo.BoxSet)
		 */
		public void addBoxSet( BoxSet boxSet )
		{

		}

		/*
		 * @see moviemanager.gui.model.IBoxSetViewer#remove(moviemanager.vo.BoxSet)
		 */
		public void remove( BoxSet removedBoxSet )
		{
			// If this is the boxSet we're showing, clear the view
			if ( boxSet == removedBoxSet )
			{
				setBoxSet( null );
			}
		}

		/*
		 * @see moviemanager.gui.model.IBoxSetViewer#updateBoxSet(moviemanager.vo.BoxSet)
		 */
		public void updateBoxSet( BoxSet boxSet )
		{
			setBoxSet( boxSet );
		}

		/*
		 * @see moviemanager.gui.model.IBoxSetViewer#setBoxSet(moviemanager.vo.BoxSet)
		 */
		public void setBoxSet( BoxSet newBoxSet )
		{
			boxSet = newBoxSet;
			Collection<Movie> movies = new ArrayList<Movie>();
			// A null box set or one with id 0 leaves the list empty and shows the plain part name.
			if ( (newBoxSet != null)  && (newBoxSet.getId() != 0) )
			{
				setPartName(Activator.getMessage("msg_BoxSetContents") + " - " + newBoxSet.getTitle());
				try 
				{
					movies = MovieFacade.getMoviesByBoxSetId(newBoxSet.getId());
				} 
				catch (SQLException e) 
				{
					GuiUtils.logError(e);
					// A database failure is logged and then rethrown unchecked, so it interrupts
					// the caller.
					throw new RuntimeException(e);
				}
			}
			else
			{
				setPartName(Activator.getMessage("msg_BoxSetContents"));
			}
			
      int colCount = getColumnCount();

			elements = movies.toArray();
			movieCount = elements.length;

			if (colCount > 0)
			{
				// Example: 10 movies in 4 columns gives (10+4)*220/4 = 770, the same formula the
				// resize listener uses.
				verticalScrollBar.setMaximum((movieCount+colCount)*SIZE / colCount);
			}
			scrollOffset = verticalScrollBar.getSelection();

			scrollComposite.redraw();
		}
		
		/*
		 * @see moviemanager.gui.model.IBoxSetViewer#setElements(java.lang.Object[])
		 */
		public void setElements( Object[] elements )
		{
			this.elements = elements;
		}

		public Object[] getElements()
		{
			return elements;
		}

		public BoxSet getBoxSet()
		{
			return boxSet;
		}

		/*
		 * @see moviemanager.gui.model.IBoxSetViewer#reloadBoxSetList()
		 */
		public void reloadBoxSetList()
		{
		}

	}

	/**
	 * Inner class PreferenceChgListener for receiving PropertyChangeEvents.
	 *
	 */
	public class PreferenceChgListener implements IPropertyChangeListener
	{
	 	/**
	 	 * Constructor
	 	 **/
		public PreferenceChgListener()
		{
			super();
			ips.addPropertyChangeListener(this);
		}
	
		/**
		 * Process the PropertyChangeEvent
		 * 
		 * @param event the PropertyChangeEvent
		 **/
		public void propertyChange(PropertyChangeEvent event)
		{
	  	if (event.getProperty().equals("languageRedraw"))
	  	{
	  		// Set the text on all the GUI elements
	  		setText();
	      
	  		// Set the text on all the actions etc
	      contributeActions();
	  	}
		}
	}
}
