/*
 * Dialog for viewing, replacing, removing and choosing defaults among three images of the box set
 * open in the active box set editor: a poster found through ImdbMovieLoader in the first column,
 * and two user images taken from a local file or an http URL in the other two. createDialogArea
 * builds the three columns and a bottom button bar, then hookActions wires the listeners,
 * populateImages loads stored rows through BoxSetFacade, and redrawAllImages rebuilds the
 * canvases. Each slot keeps a BoxSetImage record for storage and a decoded ImageData for display;
 * listeners edit both, and canvases are disposed and recreated after each change so every canvas
 * takes its image's size. The shared dirty flag is raised by the edit listeners and cleared by a
 * successful save, and the close path offers to save while it is set. Saving validates the default
 * check boxes, then writes or deletes one row per slot keyed by box set id, sequence and type.
 */
package moviemanager.gui.dialogs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.db.BoxSetFacade;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.editors.BoxSetDetailsEditor;
import moviemanager.gui.editors.BoxSetDetailsEditorInput;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.vo.BoxSet;
import moviemanager.vo.BoxSetImage;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog for entering user defined box set images
 */
public class BoxSetImageDialog extends Dialog {
	
	/**
	 * Reassigned for each column in createDialogArea, so once the dialog is built it holds the
	 * third column's field panel.
	 */
	private Composite fieldsComposite;
	private Button resetButton;
	private Button saveButton;
	private Label dialogTitle;
	ProgressBar progressBar;
	private Button closeButton;
	
	// First image data
	private BoxSetImage boxSetImage1 = null;
	/**
	 * Native image rebuilt from image1Data on every paint of image1Canvas; it is passed to
	 * GuiUtils.cleanupImage before and after drawing.
	 */
	private Image image1;
	/**
	 * Decoded pixels of the first slot; null means the slot shows a blank square of
	 * DEFAULT_IMAGE_HEIGHT, otherwise its width and height become the canvas size hints.
	 */
	private ImageData image1Data = null;
	/**
	 * Recreated rather than resized by redrawAllImages and reset, because its size hint is fixed
	 * when it is created.
	 */
	private Canvas image1Canvas;
	
	/**
	 * Check boxes marking this slot as the HTML or screen default; listeners keep at most one of
	 * each kind checked across the three slots.
	 */
	private Button image1HTMLDefaultButton;
	private Button removeImage1Button;
	private Button image1ViewDefaultButton;
	private Button upload1Button;
		
	/**
	 * Displays the URL of the poster found by lookup or loaded from the stored row.
	 */
	private Text image1HTTPLocationText;
	
	// Second image data
	private BoxSetImage boxSetImage2 = null;
	private Image image2;
	private ImageData image2Data = null;
	private Canvas image2Canvas;
	
  private Text image2FileLocationText;
  private Composite textArea2Composite;

	private Button file2OpenButton;
	private Button image2HTMLDefaultButton;
	private Button removeImage2Button;
	private Button image2ViewDefaultButton;
	private Button upload2Button;

  /**
   * URL typed or dropped for the second slot; upload2 reads and checks it.
   */
  private Text image2HTTPLocationText;
        
	// Third image data
	private BoxSetImage boxSetImage3 = null;
	private Image image3;
	private ImageData image3Data = null;
	private Canvas image3Canvas;
	
  private Text image3FileLocationText;
  private Composite textArea3Composite;
        
  private Button file3OpenButton;
  
  private Button image3ViewDefaultButton;
  private Button image3HTMLDefaultButton;
  private Button removeImage3Button;
  private Button upload3Button;
	
  private Text image3HTTPLocationText;
        
	/**
	 * Set by populateImages from the active editor's input; its id is copied into new BoxSetImage
	 * records, and save refuses to run while that id is 0.
	 */
	BoxSet boxSet;
	
  /**
   * Raised by the edit listeners and uploads and cleared only by a successful save;
   * handleShellCloseEvent asks to save while it is true.
   */
  boolean dirty = false;
	
	private Button helpButton;
	private Composite parent;
	
	/**
	 * Holders into which the canvases are recreated; each holds only its canvas, so a new canvas
	 * takes the old one's place.
	 */
	private Composite compositeImage1;
	private Composite compositeImage2;
	private Composite compositeImage3;
	
	// Canvas size used when there is no image
	private static final int DEFAULT_IMAGE_HEIGHT = 160;
	
	private Composite compositeSection1;
	private Composite compositeSection2;
	private Composite compositeSection3;
	
	/**
	 * Built in hookActions and shared by the Upload buttons and the URL drop targets, so a click
	 * and a drop run the same steps.
	 */
	private Action upload2;
	private Action upload3;

	// LOAD LARGE IMAGE PREFERENCE
	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	/**
	 * Read once when the dialog object is built; the preference listener does not refresh it, so a
	 * change applies from the next dialog.
	 */
	boolean loadLargeImages = ips.getBoolean("imdbLoadLargeImages");
	
  /**
   * Created in the constructor, after the field initializers have set ips, which the listener's
   * own constructor registers with; it is removed again when the dialog area is disposed.
   */
  private PreferenceChgListener preferenceChgListener;
		
	private Label dialog2Title;
	private Label dialog3Title;
	
	public static final String ID = "moviemanager.BoxSetImageDialog";
	
  /**
   * Replaced in the constructor by the monitor height minus 500; images taller than this are
   * scaled on load and again before each canvas is built.
   */
  private int maxImageHeight = 9999;
  
	public BoxSetImageDialog(Shell parentShell) {
		super(parentShell);
	
		// Display.getCurrent only returns a display on the UI thread, so the dialog must be
		// constructed there. For a 1080 pixel high primary monitor, maxImageHeight becomes 580.
		Rectangle rectangle = Display.getCurrent().getPrimaryMonitor().getBounds(); 
    
    // Limit image height to the screen height less room for the rest of the dialog
    maxImageHeight = rectangle.height - 500;
    
		// LISTEN FOR PREFERENCE CHANGES
    preferenceChgListener = new PreferenceChgListener();
	}
	
	/**
	 * Override createButtonBar so that no button bar is created
	 */
	
	protected Control createButtonBar(Composite parent) {
		// Returning the parent instead of building a bar keeps JFace from adding its standard OK
		// and Cancel buttons; the dialog area makes its own Save, Help, Reset and Close buttons.
		return(parent);
	}
	
	/**
	 * Hook the actions
	 */
	 private void hookActions() {

     // Fetches the image at the second slot's URL, checks that it decodes, and stores the raw
     // bytes and the URL in boxSetImage2, creating the record with the box set id when the slot
     // was empty.
     upload2 = new Action() {
         public void run() {
           String url = image2HTTPLocationText.getText().trim();
           if ((url.length() > 8) && (url.toLowerCase().startsWith("http://"))) {
             if (!HTTPConnection.testConnection(url)) {
               GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". " + 
                                        Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
               return;
             }
            byte[] ba = null;
            ba = HTTPConnection.getImageData(url);
            // Example: a 300 byte response skips this block, the slot keeps its previous image,
            // and dirty is still set below.
            if (ba != null && ba.length > 500) {
               // Ignore missing or very small images
               InputStream is = new ByteArrayInputStream(ba);
               ImageData imageData = null;
               try {
                 imageData = new ImageData(is);
               } catch (Exception e) {
                 // Invalid image
                 GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage")); 
                 return;
               }
               // An existing record is reused, and only its URL and bytes are replaced.
               if (boxSetImage2 == null) {
                 boxSetImage2 = new BoxSetImage();
                 boxSetImage2.setId(boxSet.getId());
               }
               boxSetImage2.setImageURL(url);
               boxSetImage2.setImage(ba);
               image2Data = imageData;
               // The file field is cleared because the slot now comes from a URL; imageURL holds
               // whichever location was set last.
               image2FileLocationText.setText("");
               redrawAllImages();
             }
             dirty = true;
           } else {
             // The field is overwritten with the prompt text itself, so the entry the user typed
             // is replaced.
             image2HTTPLocationText.setText(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
             GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
           }
         }
     };
     
     // Same steps as upload2 for the third slot, writing boxSetImage3, image3Data and the third
     // column's fields.
     upload3 = new Action() {
       public void run() {
         String url = image3HTTPLocationText.getText().trim();
         if ((url.length() > 8) && (url.toLowerCase().startsWith("http://"))) {
           if (!HTTPConnection.testConnection(url)) {
             GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". " + 
                                      Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
             return;
           }
          byte[] ba = null;
          ba = HTTPConnection.getImageData(url);
          if (ba != null && ba.length > 500) {
             // Ignore missing or very small images
             InputStream is = new ByteArrayInputStream(ba);
             ImageData imageData = null;
             try {
               imageData = new ImageData(is);
             } catch (Exception e) {
               // Invalid image
               GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage")); 
               return;
             }
             if (boxSetImage3 == null) {
               boxSetImage3 = new BoxSetImage();
               boxSetImage3.setId(boxSet.getId());
             }
             boxSetImage3.setImageURL(url);
             boxSetImage3.setImage(ba);
             image3Data = imageData;
             image3FileLocationText.setText("");
             redrawAllImages();
           }
           dirty = true;
         } else {
           image3HTTPLocationText.setText(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
           GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
         }
       }
   };
     
    // Looks up a poster for the box set and puts it in the first slot; the site is probed first so
    // that a machine without a connection gets a message instead of a failed lookup.
    upload1Button.addListener(SWT.Selection, new Listener(){
			
      public void handleEvent(Event event) {
        String url = "http://akas.imdb.com";
        if (!HTTPConnection.testConnection(url)) {
          GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". " + 
                                   Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
          return;
        }
        // A wait cursor is shown on the workbench shell during the lookup; the finally block
        // restores and disposes it on every path, including the early returns.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Cursor cursor = new Cursor(shell.getDisplay(),SWT.CURSOR_WAIT); 
        shell.setCursor(cursor);
			  try {

        // Use the IMDb loader to look up the poster
          Movie movie = new Movie();
          
          // A Movie is filled with the box set's title, id and year because the loader works on
          // movies.
          movie.setTitle(boxSet.getTitle());
          movie.setId(boxSet.getId());
          movie.setYearmade(boxSet.getYearmade());
          
          ImdbMovieLoader imdbMovieLoader = new ImdbMovieLoader();
          
          // Load the movie details (direct from Imdb)
          Movie imdbMovie = imdbMovieLoader.getMovieWithImdbData(movie, null, true, false, loadLargeImages?4:0, false, true, null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
          // No result or no poster ends the handler quietly, and this return skips setting dirty
          // below.
          if (imdbMovie == null || imdbMovie.getNewPoster() == null) return;
          
          // Ready to view/save the image
          InputStream is = new ByteArrayInputStream(imdbMovie.getNewPoster());
          ImageData imageData = null;
          try {
            imageData = new ImageData(is);
          } catch (Exception e) {
            // Invalid image
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage")); 
            return;
          }
          // The full downloaded poster bytes are stored in the record, while image1Data may later
          // be scaled down to maxImageHeight when the canvas is built.
          image1Data = imageData;
          if (boxSetImage1 == null) {
            boxSetImage1 = new BoxSetImage();
            boxSetImage1.setId(movie.getId());
          }
          boxSetImage1.setImage(imdbMovie.getNewPoster());
          boxSetImage1.setImageURL(imdbMovie.getNewImageURL());
          image1HTTPLocationText.setText(imdbMovie.getNewImageURL());
          redrawAllImages();
          // The poster and URL are cleared on the loader's result once they have been copied into
          // boxSetImage1.
          imdbMovie.setNewPoster(null);
          imdbMovie.setNewImageURL(null);
        }
        catch (Exception e) {
          // Any other failure is only logged; the handler then falls through and still sets dirty.
          GuiUtils.logError(e);
        } finally {
          shell.setCursor(null);
          cursor.dispose();
        }
        dirty = true;
			}
		});

		// Clears the first slot in memory only; the stored row is deleted when save runs and finds
		// boxSetImage1 null.
		removeImage1Button.addListener(SWT.Selection, new Listener() {

       public void handleEvent(Event event) {
         image1HTTPLocationText.setText("");
         image1HTMLDefaultButton.setSelection(false);
         image1ViewDefaultButton.setSelection(false);
         image1Data = null;
         boxSetImage1 = null;
         redrawAllImages();  
         dirty = true;
       }
		});
	
		// The three HTML default boxes act like radio buttons: checking one clears the other two,
		// while unchecking leaves the others as they are, which validate catches if none is left
		// checked.
		image1HTMLDefaultButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				if (image1HTMLDefaultButton.getSelection()) {
					image2HTMLDefaultButton.setSelection(false);
					image3HTMLDefaultButton.setSelection(false);
				}
				dirty = true;
			}
			
      public void widgetSelected(SelectionEvent e) {
				if (image1HTMLDefaultButton.getSelection()) {
					image2HTMLDefaultButton.setSelection(false);
					image3HTMLDefaultButton.setSelection(false);
				}
				dirty = true;
     } 
		});

		// Same one-of-three rule for the screen default boxes.
		image1ViewDefaultButton.addSelectionListener(new SelectionListener(){
			
      public void widgetDefaultSelected(SelectionEvent e) {
        if (image1ViewDefaultButton.getSelection()) {
          image2ViewDefaultButton.setSelection(false);
          image3ViewDefaultButton.setSelection(false);
        }
        dirty = true;
      }

      public void widgetSelected(SelectionEvent e) {
        if (image1ViewDefaultButton.getSelection()) {
          image2ViewDefaultButton.setSelection(false);
          image3ViewDefaultButton.setSelection(false);
        }
        dirty = true;
      }
		});
		
		file2OpenButton.addListener(SWT.Selection,new Listener(){
       public void handleEvent(Event event) {
         
         String filterPath = null;
         if (image2FileLocationText.getText().toLowerCase().startsWith("file://") && image2FileLocationText.getText().trim().length() > 8) {
           filterPath = image2FileLocationText.getText().substring(7);
         }
         
         String fileLocation = getFileLocation(filterPath);

         // A cancelled dialog returns null and leaves the slot alone, though dirty is still set.
         if (fileLocation != null) {
           // Load the file and replace any http location
           byte[] ba = null;
           try {
             ba = getBytesFromFile(fileLocation);
             InputStream is = new ByteArrayInputStream(ba);
             ImageData imageData = null;
             try {
               imageData = new ImageData(is);
             } catch (Exception e) {
               // Invalid image
               GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage")); 
               return;
             }
             if (boxSetImage2 == null) {
               boxSetImage2 = new BoxSetImage();
               boxSetImage2.setId(boxSet.getId());
             }
             boxSetImage2.setImageURL("file://" + fileLocation);
             boxSetImage2.setImage(ba);
             image2Data = imageData;
             image2FileLocationText.setText("file://" + fileLocation);
             // The URL field is cleared because the file now supplies the slot.
             image2HTTPLocationText.setText("");
             redrawAllImages();
           } catch (IOException e1) {
             // Invalid image
             GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImageFile")); 
             // Read errors show a message and return before dirty is set.
             return;
           }           
         }
         dirty = true;
       };
		});

    // Delegates to upload2 so the button and URL drops share one path.
    upload2Button.addListener(SWT.Selection,new Listener(){
      
      public void handleEvent(Event event) {
        upload2.run();
      }
      
    });
    
		// Clears both location fields and both defaults; the stored row is deleted only when save
		// runs.
		removeImage2Button.addListener(SWT.Selection,new Listener(){

      public void handleEvent(Event event) {
        image2FileLocationText.setText("");
        image2HTTPLocationText.setText("");
        image2HTMLDefaultButton.setSelection(false);
        image2ViewDefaultButton.setSelection(false);
        image2Data = null;
        boxSetImage2 = null;
        redrawAllImages();  
        dirty = true;
        }
		});
	
	
		// Checking slot two as the HTML default unchecks slots one and three.
		image2HTMLDefaultButton.addSelectionListener(new SelectionListener(){
			
      public void widgetDefaultSelected(SelectionEvent e) {
        if (image2HTMLDefaultButton.getSelection()) {
          image1HTMLDefaultButton.setSelection(false);
          image3HTMLDefaultButton.setSelection(false);
        }
        dirty = true;
      }

			public void widgetSelected(SelectionEvent e) {
				if (image2HTMLDefaultButton.getSelection()) {
					image1HTMLDefaultButton.setSelection(false);
					image3HTMLDefaultButton.setSelection(false);
				}
        dirty = true;
			}
		});
		
		image2ViewDefaultButton.addSelectionListener(new SelectionListener(){
      
      public void widgetDefaultSelected(SelectionEvent e) {
        if (image2ViewDefaultButton.getSelection()) {
          image1ViewDefaultButton.setSelection(false);
          image3ViewDefaultButton.setSelection(false);
        }
        dirty = true;
      }
      
			public void widgetSelected(SelectionEvent e) {
				if (image2ViewDefaultButton.getSelection()) {
					image1ViewDefaultButton.setSelection(false);
					image3ViewDefaultButton.setSelection(false);
				}
        dirty = true;
			}
		});

		// Mirrors the second slot's Browse handler for the third slot.
		file3OpenButton.addListener(SWT.Selection,new Listener(){
			
      public void handleEvent(Event event) {
        String filterPath = null;
        if (image3FileLocationText.getText().toLowerCase().startsWith("file://") && image3FileLocationText.getText().trim().length() > 8) {
          filterPath = image3FileLocationText.getText().substring(7);
        }

        String fileLocation = getFileLocation(filterPath);
        if (fileLocation != null) {
          // Load the file and replace any http location
          byte[] ba = null;
          try {
            ba = getBytesFromFile(fileLocation);
            InputStream is = new ByteArrayInputStream(ba);
            ImageData imageData = null;
            try {
              imageData = new ImageData(is);
            } catch (Exception e) {
              // Invalid image
              GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage")); 
              return;
            }
            if (boxSetImage3 == null) {
              boxSetImage3 = new BoxSetImage();
              boxSetImage3.setId(boxSet.getId());
            }
            boxSetImage3.setImageURL("file://" + fileLocation);
            boxSetImage3.setImage(ba);
            image3Data = imageData;
            image3FileLocationText.setText("file://" + fileLocation);
            image3HTTPLocationText.setText("");
            redrawAllImages();
          } catch (IOException e1) {
            // Invalid image
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImageFile")); 
            return;
          }           
        }
        dirty = true;
      };
		});

    // Delegates to upload3, the action the third column's drop target also runs.
    upload3Button.addListener(SWT.Selection,new Listener(){

      public void handleEvent(Event event) {
        upload3.run();
        }
		});
    
		removeImage3Button.addListener(SWT.Selection,new Listener(){

      public void handleEvent(Event event) {
        image3FileLocationText.setText("");
        image3HTTPLocationText.setText("");
        image3HTMLDefaultButton.setSelection(false);
        image3ViewDefaultButton.setSelection(false);
        image3Data = null;
        boxSetImage3 = null;
        redrawAllImages();  
        dirty = true;
      }
		});
	
		image3HTMLDefaultButton.addSelectionListener(new SelectionListener(){
			
      public void widgetDefaultSelected(SelectionEvent e) {
        if (image3HTMLDefaultButton.getSelection()) {
          image1HTMLDefaultButton.setSelection(false);
          image2HTMLDefaultButton.setSelection(false);
        }
        dirty = true;
      }

			public void widgetSelected(SelectionEvent e) {
				if (image3HTMLDefaultButton.getSelection()) {
					image1HTMLDefaultButton.setSelection(false);
					image2HTMLDefaultButton.setSelection(false);
				}
        dirty = true;
			}
		});
		
		// Same one-of-three rule as the other screen default boxes; widgetSelected raises dirty on
		// any change, widgetDefaultSelected only when the box ends up checked.
		image3ViewDefaultButton.addSelectionListener(new SelectionListener(){
      
			public void widgetDefaultSelected(SelectionEvent e) {
				if (image3ViewDefaultButton.getSelection()) {
					image2ViewDefaultButton.setSelection(false);
					image1ViewDefaultButton.setSelection(false);
          dirty = true;
				}
			}
			
      public void widgetSelected(SelectionEvent e) {
        dirty = true;
        if (image3ViewDefaultButton.getSelection()) {
          image2ViewDefaultButton.setSelection(false);
          image1ViewDefaultButton.setSelection(false);
          dirty = true;
        }
      }
		});

		// Discards unsaved edits by dropping the decoded images and reloading all three slots from
		// the database; dirty is left as it was.
		resetButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				image1Data = null;
				// The canvases are rebuilt empty before the reload; redrawAllImages rebuilds them
				// again once populateImages has set the new image data.
				if (image1Canvas != null && !image1Canvas.isDisposed()) image1Canvas.dispose();
				createImage1Canvas();
				image1Canvas.redraw();

				image2Data = null;
				if (image2Canvas != null && !image2Canvas.isDisposed()) image2Canvas.dispose();
				createImage2Canvas();
				image2Canvas.redraw();

				image3Data = null;
				if (image3Canvas != null && !image3Canvas.isDisposed()) image3Canvas.dispose();
				createImage3Canvas();
				image3Canvas.redraw();

				// A slot with no stored row gets empty fields and unchecked boxes. With a box set
				// id of 0 nothing is reloaded, so the records and fields keep their edits while
				// the images go blank.
				populateImages();
				redrawAllImages();
			}		
		});

		saveButton.addSelectionListener(new SelectionListener(){
			
      public void widgetDefaultSelected(SelectionEvent e) {
			}
			
      public void widgetSelected(SelectionEvent e) {
				// The result is not needed here; on failure save has already shown its message.
				save();
			}
		});

		closeButton.addSelectionListener(new SelectionListener(){
			
      public void widgetDefaultSelected(SelectionEvent e) {
			}
			
      public void widgetSelected(SelectionEvent e) {
				// Goes through the same unsaved changes check as closing the window.
				BoxSetImageDialog.this.handleShellCloseEvent();
			}
		});
	
	}
	
	/**
	 * Get the File location
	 */
	
	private String getFileLocation(String filterPath) {
		// Returns the chosen path, or null when the user cancels; the single filter entry lists
		// every accepted image pattern separated by semicolons.
		FileDialog dialog = 
      new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		String[] filterExtensions =
		{"*.jpg; *.gif; *.jpeg; *.bmp; *.ico; *.png"}; 
		dialog.setFilterExtensions(filterExtensions);

    if (filterPath != null) {
      // Open at previously located point
      dialog.setFilterPath(filterPath);
    }
    
		// Open the File Dialog
		dialog.setText(Activator.getMessage("msg_Openanimagefileorcancel"));
		return dialog.open();
	}
	
	/**
	 * Populate the images
	 */
	private void populateImages() {

		// The dialog must be opened while a BoxSetDetailsEditor is the active editor; otherwise
		// these casts throw ClassCastException.
		BoxSetDetailsEditor boxSetDetailsEditor = (BoxSetDetailsEditor) GuiUtils.getActivePage().getActiveEditor();
		BoxSetDetailsEditorInput mdei= (BoxSetDetailsEditorInput)boxSetDetailsEditor.getEditorInput();
		boxSet = mdei.getBoxSet();
		
		// A box set with id 0 has no stored images, so the slots keep whatever they already hold.
		if (boxSet.getId() > 0) {
			try {
				// The two numbers after the id match the type and sequence that save writes: 0 and
				// 0 for the poster, then type 2 with sequence 1 and 2 for the user images.
				boxSetImage1 = BoxSetFacade.getBoxSetImage(boxSet.getId(), 0, 0);
				if (boxSetImage1 != null) {
					byte[] ba = boxSetImage1.getImage();
					if (ba != null) {
				
					// Load into image data (validity test)
						try {
							InputStream is = new ByteArrayInputStream(ba);
							image1Data = new ImageData(is);
              // If decoding throws, the record is dropped, so the slot shows empty and the next
              // save deletes its row.
              if (image1Data.height > maxImageHeight) image1Data = ImageUtils.resizeImageData(image1Data, maxImageHeight);
						} catch (Exception ex) {
							// Not a valid image
							boxSetImage1 = null;
						}
					}
					// Also reached with a record whose bytes are null, so its URL and defaults are
					// shown without an image.
					if (boxSetImage1 != null) {
						image1HTTPLocationText.setText(boxSetImage1.getImageURL());
						image1HTMLDefaultButton.setSelection(boxSetImage1.isHtmlDefault());
						image1ViewDefaultButton.setSelection(boxSetImage1.isViewDefault());
					}
				}
				else {
					image1HTTPLocationText.setText("");
					image1HTMLDefaultButton.setSelection(false);
					image1ViewDefaultButton.setSelection(false);
				}

				boxSetImage2 = BoxSetFacade.getBoxSetImage(boxSet.getId(), 2, 1);
				if (boxSetImage2 != null) {
					byte[] ba = boxSetImage2.getImage();
					if (ba != null) {
				
						// Load into image data (validity test)
						try {
							InputStream is = new ByteArrayInputStream(ba);
							image2Data = new ImageData(is);
              if (image2Data.height > maxImageHeight) image2Data = ImageUtils.resizeImageData(image2Data, maxImageHeight);
              
              if (boxSetImage2.getImageURL().startsWith("file://")) {
                image2FileLocationText.setText(boxSetImage2.getImageURL());
                image2HTTPLocationText.setText("");
              } else {
                image2FileLocationText.setText("");
                image2HTTPLocationText.setText(boxSetImage2.getImageURL());
              }
              
              // Unlike the first slot, this slot's fields are set only after a successful decode;
              // a record with null bytes is kept but the fields stay as they were.
              image2HTMLDefaultButton.setSelection(boxSetImage2.isHtmlDefault());
              image2ViewDefaultButton.setSelection(boxSetImage2.isViewDefault());
						} catch (Exception ex) {
							// Not a valid image
							boxSetImage2 = null;
						}
					}
				}
				else {
          image2FileLocationText.setText("");
					image2HTTPLocationText.setText("");
					image2HTMLDefaultButton.setSelection(false);
					image2ViewDefaultButton.setSelection(false);
				}
				
				boxSetImage3 = BoxSetFacade.getBoxSetImage(boxSet.getId(), 2, 2);
				if (boxSetImage3 != null) {
					byte[] ba = boxSetImage3.getImage();
					if (ba != null) {
				
						// Load into image data (validity test)
						try {
							InputStream is = new ByteArrayInputStream(ba);
							image3Data = new ImageData(is);
              if (image3Data.height > maxImageHeight) image3Data = ImageUtils.resizeImageData(image3Data, maxImageHeight);
              
              if (boxSetImage3.getImageURL().startsWith("file://")) {
                image3FileLocationText.setText(boxSetImage3.getImageURL());
                image3HTTPLocationText.setText("");
              } else {
                image3FileLocationText.setText("");
                image3HTTPLocationText.setText(boxSetImage3.getImageURL());
              }
              
              image3HTMLDefaultButton.setSelection(boxSetImage3.isHtmlDefault());
              image3ViewDefaultButton.setSelection(boxSetImage3.isViewDefault());
						} catch (Exception ex) {
							// Not a valid image
							boxSetImage3 = null;
						}
					}
				}
				else {
          image3FileLocationText.setText("");
          image3HTTPLocationText.setText("");
					image3HTMLDefaultButton.setSelection(false);
					image3ViewDefaultButton.setSelection(false);
				}
			
			
			} catch (SQLException e) {
        GuiUtils.logError(e);
				// Database errors are logged and rethrown unchecked, which aborts the dialog
				// creation or reset in progress.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Writes the three slots in order, stamping each record with its fixed sequence and type and
	 * the current default check boxes, while an empty slot instead deletes the row with that key.
	 * Returns false and writes nothing when the box set has no id yet or validate rejects the
	 * defaults; otherwise returns true and clears dirty.
	 */
	private boolean save() {
		if (boxSet.getId() == 0) {
			GuiUtils.infoMessageBox(Activator.getMessage("msg_ImagesCannotBeSavedUntilTheMovieIsSaved"));
      return(false);
		}
    if (!validate()) return(false);
    
		// Sequence 0 and type 0 key the poster slot; populateImages reads it back with the same
		// pair.
		if (boxSetImage1 != null) {
			boxSetImage1.setSequence(0);
			boxSetImage1.setType(0);
			boxSetImage1.setHtmlDefault(image1HTMLDefaultButton.getSelection());
			boxSetImage1.setViewDefault(image1ViewDefaultButton.getSelection());
			try {
				BoxSetFacade.updateBoxSetImage(boxSetImage1, null);
			} catch (SQLException e) {
        GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}
		else {
			// A bare record holding only the key fields identifies the row to delete.
			BoxSetImage boxSetImage = new BoxSetImage();
			boxSetImage.setId(boxSet.getId());
			boxSetImage.setSequence(0);
			boxSetImage.setType(0);
			try {
				BoxSetFacade.deleteBoxSetImage(boxSetImage, null);
			} catch (SQLException e) {
        GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		
		}

		// The second slot is keyed by sequence 1 and type 2.
		if (boxSetImage2 != null) {
			boxSetImage2.setSequence(1);
			boxSetImage2.setType(2);
			boxSetImage2.setHtmlDefault(image2HTMLDefaultButton.getSelection());
			boxSetImage2.setViewDefault(image2ViewDefaultButton.getSelection());
			try {
				BoxSetFacade.updateBoxSetImage(boxSetImage2, null);
			} catch (SQLException e) {
        GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}
		else {
			BoxSetImage boxSetImage = new BoxSetImage();
			boxSetImage.setId(boxSet.getId());
			boxSetImage.setSequence(1);
			boxSetImage.setType(2);
			try {
				BoxSetFacade.deleteBoxSetImage(boxSetImage, null);
			} catch (SQLException e) {
        GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}
		// The third slot is keyed by sequence 2 and type 2.
		if (boxSetImage3 != null) {
			boxSetImage3.setSequence(2);
			boxSetImage3.setType(2);
			boxSetImage3.setHtmlDefault(image3HTMLDefaultButton.getSelection());
			boxSetImage3.setViewDefault(image3ViewDefaultButton.getSelection());
			try {
				BoxSetFacade.updateBoxSetImage(boxSetImage3, null);
			} catch (SQLException e) {
        GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}
		else {
			BoxSetImage boxSetImage = new BoxSetImage();
			boxSetImage.setId(boxSet.getId());
			boxSetImage.setSequence(2);
			boxSetImage.setType(2);
			try {
				BoxSetFacade.deleteBoxSetImage(boxSetImage, null);
			} catch (SQLException e) {
        GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}
		// User images have now been saved
    dirty = false;
    return(true);
	}

  		
	/**
	 * Refresh all the images
	 */
	private void redrawAllImages() {

		// Each canvas is disposed and created again because its size hints come from the image
		// dimensions at creation time.
		if (image1Canvas != null &&!image1Canvas.isDisposed()) image1Canvas.dispose();
		createImage1Canvas();
		image1Canvas.redraw();

		if (image2Canvas != null &&!image2Canvas.isDisposed()) image2Canvas.dispose();
		createImage2Canvas();
		image2Canvas.redraw();
		
		if (image3Canvas != null &&!image3Canvas.isDisposed()) image3Canvas.dispose();
		createImage3Canvas();
		image3Canvas.redraw();
		
		// Relaying out and packing the container above the dialog area resizes the window to the
		// new canvases. Example: replacing a blank 160 pixel slot with a 400 by 600 image makes
		// that column taller, and pack grows the window to match.
		parent.getParent().layout(true, true);
		parent.getParent().pack(true);
	}


	/*
	 * First image canvas
	 */
	private void createImage1Canvas() {	
		// Builds a canvas sized to the decoded image, or 160 by 160 when the slot is empty, and
		// paints it through image1PaintControl.
		image1Canvas = new Canvas(compositeImage1, SWT.NONE);      

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;

		if (image1Data != null) {
      // Oversized images are scaled here, replacing image1Data, so the next rebuild already finds
      // it within bounds. Example: with maxImageHeight 580, a 900 pixel tall poster is resized
      // before its height and width become the hints.
      if (image1Data.height > maxImageHeight) {
        image1Data = ImageUtils.resizeImageData(image1Data, maxImageHeight);
			}
			gridData.heightHint = image1Data.height;
			gridData.widthHint = image1Data.width;
		}
		else {
			gridData.heightHint = DEFAULT_IMAGE_HEIGHT;
			gridData.widthHint = DEFAULT_IMAGE_HEIGHT;
		}
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
			
		image1Canvas.setLayoutData(gridData);
		image1Canvas.setLayout(gridLayout);
		image1Canvas.addPaintListener(new PaintListener(){
			
      public void paintControl(PaintEvent evt) {
				image1PaintControl(evt);
			}
		});
	}
	
	/*
	 * Second image canvas
	 */
	private void createImage2Canvas() {
		// Same sizing and paint hookup as createImage1Canvas, for the second slot.
		image2Canvas = new Canvas(compositeImage2, SWT.NONE);      

		GridData gridData = new GridData();
		
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;

		if (image2Data != null) {
      
      if (image2Data.height > maxImageHeight) {
        image2Data = ImageUtils.resizeImageData(image2Data, maxImageHeight);
			}
			gridData.heightHint = image2Data.height;
			gridData.widthHint = image2Data.width;
		}
		else {
			gridData.heightHint = DEFAULT_IMAGE_HEIGHT;
			gridData.widthHint = DEFAULT_IMAGE_HEIGHT;
		}
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		
		GridLayout gridLayout = new GridLayout();
		
		image2Canvas.setLayoutData(gridData);
		image2Canvas.setLayout(gridLayout);
		image2Canvas.addPaintListener(new PaintListener(){
			
      public void paintControl(PaintEvent evt) {
				image2PaintControl(evt);
			}
		});
	}

	/*
	 * Third image canvas
	 */
	private void createImage3Canvas() {	
		// Same sizing and paint hookup as createImage1Canvas, for the third slot.
		image3Canvas = new Canvas(compositeImage3, SWT.NONE);      

		GridData gridData = new GridData();
		
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;

		if (image3Data != null) {
      if (image3Data.height > maxImageHeight) {
        image3Data = ImageUtils.resizeImageData(image3Data, maxImageHeight);
			}
			gridData.heightHint = image3Data.height;
			gridData.widthHint = image3Data.width;
		}
		else {
			gridData.heightHint = DEFAULT_IMAGE_HEIGHT;
			gridData.widthHint = DEFAULT_IMAGE_HEIGHT;
		}
		
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
		
		GridLayout gridLayout = new GridLayout();
		
		image3Canvas.setLayoutData(gridData);
		image3Canvas.setLayout(gridLayout);
		image3Canvas.addPaintListener(new PaintListener(){
			
      public void paintControl(PaintEvent evt) {
				image3PaintControl(evt);
			}
		});
	}
	
	/**
	 * Set the language specific text
	 */
	
	private void setText() {
		// Relabels the buttons and titles from the message bundle; PreferenceChgListener calls it
		// when the language changes, so an open dialog follows without being reopened.
		upload1Button.setText(Activator.getMessage("msg_IMDbLookup"));
		image1HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
		image1ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
		removeImage1Button.setText(Activator.getMessage("msg_RemoveImage"));
		image2HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
		image2ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
		file2OpenButton.setText(Activator.getMessage("msg_Browse..."));
		removeImage2Button.setText(Activator.getMessage("msg_RemoveImage"));
		image3HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
		image3ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
		file3OpenButton.setText(Activator.getMessage("msg_Browse..."));
		removeImage3Button.setText(Activator.getMessage("msg_RemoveImage"));
		dialogTitle.setText(Activator.getMessage("msg_IMDbMoviePoster"));
		dialog2Title.setText(Activator.getMessage("msg_UserDefinedImageOne"));
		dialog3Title.setText(Activator.getMessage("msg_UserDefinedImageTwo"));
		saveButton.setText(Activator.getMessage("msg_Save"));
		helpButton.setText(Activator.getMessage("msg_Help"));
		resetButton.setText(Activator.getMessage("msg_Reset"));
		closeButton.setText(Activator.getMessage("msg_Close"));
	}

	
	/**
	 * Create the dialog area
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */

	public Control createDialogArea(Composite parent) {

    // The area is registered with SWTResourceManager before any fonts are taken from it for the
    // titles below.
    SWTResourceManager.registerResourceUser(parent);

		// The whole area gets a URL drop target with an empty listener; the second and third
		// columns get their own targets that act on drops.
		setBlankDropTarget(parent);
		
		// Kept for redrawAllImages, which lays out and packs this area's parent.
		this.parent = parent;
		 
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		// Three columns, one per image slot; the separator and the button bar below span all
		// three.
		parentLayout.numColumns = 3;
		 
		GridData gridData = new GridData();
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		// In GridData, 4 is FILL, 1 is BEGINNING, 2 is CENTER and 3 is END; these numbers set the
		// alignments throughout this method.
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		parent.setLayoutData(gridData);
		parentLayout.makeColumnsEqualWidth = false;
		parent.setLayout(parentLayout);
		 
		/*
		 * First Image Column
		 */
		compositeSection1 = new Composite(parent, SWT.NONE);
		 
		GridLayout section1Layout = new GridLayout();
		section1Layout.numColumns = 1;
		section1Layout.makeColumnsEqualWidth = false;
		 
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		compositeSection1.setLayoutData(gridData);
		compositeSection1.setLayout(section1Layout);
		 
		dialogTitle = new Label(compositeSection1, SWT.NONE);
		dialogTitle.setText(Activator.getMessage("msg_IMDbMoviePoster"));
		gridData = new GridData();
		gridData.horizontalIndent = 8;
		gridData.verticalAlignment = 1;
		gridData.horizontalAlignment = 1;
		dialogTitle.setLayoutData(gridData);
		dialogTitle.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD, false, false));
		 
		// Holder for image1Canvas, which redrawAllImages replaces.
		compositeImage1 = new Composite(compositeSection1, SWT.NONE);
		 
		GridLayout image1Layout = new GridLayout();
		 
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		gridData.grabExcessVerticalSpace = true;
		 
		compositeImage1.setLayoutData(gridData);
		compositeImage1.setLayout(image1Layout);
		 
		fieldsComposite = new Composite(compositeSection1, SWT.NONE);
		GridLayout fieldsLayout = new GridLayout();
		fieldsLayout.makeColumnsEqualWidth = false;
		fieldsLayout.numColumns = 1;
		fieldsLayout.verticalSpacing = 10;
		
		GridData fieldsLData = new GridData();
		fieldsLData.verticalIndent = 17;
		fieldsComposite.setLayoutData(fieldsLData);
		fieldsComposite.setLayout(fieldsLayout);
		 
		GridData image1UrlLData = new GridData();
		image1UrlLData.heightHint = Activator.TEXT_HEIGHT_HINT;
		image1UrlLData.widthHint = 300;
		// Shows the poster URL; every URL and file field in the dialog accepts up to 500
		// characters.
		image1HTTPLocationText = new Text(fieldsComposite, SWT.BORDER | SWT.SINGLE);
		image1HTTPLocationText.setTextLimit(500);
		image1HTTPLocationText.setLayoutData(image1UrlLData);

		upload1Button = new Button(fieldsComposite, SWT.PUSH);
		 
		gridData = new GridData();
		gridData.horizontalAlignment = 1;
		gridData.verticalAlignment = 1;
		gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 40;
		gridData.heightHint = 28;
		upload1Button.setText(Activator.getMessage("msg_IMDbLookup"));
		upload1Button.setSize(120,28);
		upload1Button.setLayoutData(gridData);
		 
		image1HTMLDefaultButton = new Button(fieldsComposite, SWT.CHECK | SWT.LEFT);
		GridData buttonLayoutData = new GridData();
		image1HTMLDefaultButton.setLayoutData(buttonLayoutData);
		image1HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
		 
		image1ViewDefaultButton = new Button(fieldsComposite, SWT.CHECK | SWT.LEFT);
		buttonLayoutData = new GridData();
		image1ViewDefaultButton.setLayoutData(buttonLayoutData);
		image1ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
		 
		removeImage1Button = new Button(fieldsComposite, SWT.PUSH);
		gridData = new GridData();
		gridData.horizontalAlignment = 1;
		gridData.heightHint = 28;
		removeImage1Button.setText(Activator.getMessage("msg_RemoveImage"));
		removeImage1Button.setLayoutData(gridData);
	
		 /*
		 * Second Image Column
		 */
		compositeSection2 = new Composite(parent, SWT.NONE);
		 
		GridLayout section2Layout = new GridLayout();
		section2Layout.numColumns = 1;
		section2Layout.makeColumnsEqualWidth = false;
		 
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		gridData.grabExcessVerticalSpace = true;
		compositeSection2.setLayoutData(gridData);
		compositeSection2.setLayout(section2Layout);
		 
		dialog2Title = new Label(compositeSection2, SWT.NONE);
		dialog2Title.setText(Activator.getMessage("msg_UserDefinedImageOne"));
		gridData = new GridData();
		gridData.horizontalIndent = 8;
		dialog2Title.setLayoutData(gridData);
		dialog2Title.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD, false, false));
		 
		compositeImage2 = new Composite(compositeSection2, SWT.NONE);
		 
		GridLayout image2Layout = new GridLayout();
		 
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		gridData.grabExcessVerticalSpace = true;
		compositeImage2.setLayoutData(gridData);
		compositeImage2.setLayout(image2Layout);
		 
		fieldsComposite = new Composite(compositeSection2, SWT.NONE);
		GridLayout fields2Layout = new GridLayout();
		fields2Layout.makeColumnsEqualWidth = false;
		fields2Layout.numColumns = 1;
		gridData = new GridData();
		gridData.verticalAlignment = 1;
		gridData.horizontalAlignment = 1;
		fieldsComposite.setLayoutData(gridData);
		fieldsComposite.setLayout(fields2Layout);
		 
		textArea2Composite = new Composite(fieldsComposite, SWT.NONE);
		GridLayout textArea2Layout = new GridLayout();
		textArea2Layout.numColumns = 1;
		textArea2Layout.verticalSpacing = 10;
		GridData textArea2LData = new GridData();
		textArea2LData.verticalIndent = 12;
		textArea2LData.horizontalAlignment = 1;
		textArea2LData.verticalAlignment = 1;
		textArea2Composite.setLayoutData(textArea2LData);
		textArea2Composite.setLayout(textArea2Layout);
		 
		GridData image2FileLData = new GridData();
		image2FileLData.heightHint = Activator.TEXT_HEIGHT_HINT;
		image2FileLData.widthHint = 300;
		image2FileLData.horizontalAlignment = 1;
		image2FileLData.verticalAlignment = 1;
		image2FileLocationText = new Text(textArea2Composite, SWT.BORDER | SWT.SINGLE);
		image2FileLocationText.setTextLimit(500);
		image2FileLocationText.setLayoutData(image2FileLData);
		 
		file2OpenButton = new Button(textArea2Composite, SWT.PUSH);
		gridData = new GridData();
		gridData.horizontalAlignment = 1;
		gridData.verticalAlignment = 1;
		gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
		gridData.heightHint = 28;
		file2OpenButton.setText(Activator.getMessage("msg_Browse..."));
		file2OpenButton.setSize(88,28);
		file2OpenButton.setLayoutData(gridData);

    GridData image2UrlLData = new GridData();
    image2UrlLData.heightHint = Activator.TEXT_HEIGHT_HINT;
    image2UrlLData.widthHint = 300;
    image2UrlLData.horizontalAlignment = 1;
    image2UrlLData.verticalAlignment = 1;
    image2HTTPLocationText = new Text(textArea2Composite, SWT.BORDER | SWT.SINGLE);
    image2HTTPLocationText.setTextLimit(500);
    image2HTTPLocationText.setLayoutData(image2UrlLData);

    upload2Button = new Button(textArea2Composite, SWT.PUSH);
    gridData = new GridData();
    gridData.horizontalAlignment = 1;
    gridData.verticalAlignment = 1;
    gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
    gridData.heightHint = 28;
    upload2Button.setText(Activator.getMessage("msg_Upload"));
    upload2Button.setSize(88,28);
    upload2Button.setLayoutData(gridData);
		 
		image2HTMLDefaultButton = new Button(textArea2Composite, SWT.CHECK | SWT.LEFT);
		GridData image2HtmlLData = new GridData();
		image2HTMLDefaultButton.setLayoutData(image2HtmlLData);
		image2HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
		 
		image2ViewDefaultButton = new Button(textArea2Composite, SWT.CHECK | SWT.LEFT);
		GridData image2ViewLData = new GridData();
		image2ViewDefaultButton.setLayoutData(image2ViewLData);
		image2ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
		 
		removeImage2Button = new Button(textArea2Composite, SWT.PUSH);
		gridData = new GridData();
		gridData.verticalAlignment = 1;
		gridData.horizontalAlignment = 1;
		gridData.heightHint = 28;
		removeImage2Button.setText(Activator.getMessage("msg_RemoveImage"));
		removeImage2Button.setLayoutData(gridData);

    // Dropping a URL anywhere on the second column fills its URL field and runs upload2.
    setImageUrlDropTarget(compositeSection2, image2HTTPLocationText, 2);
		 
		/*
		 * Third Image Column
		 */
		compositeSection3 = new Composite(parent, SWT.NONE);
		 
		GridLayout section3Layout = new GridLayout();
		section3Layout.numColumns = 1;
		section3Layout.makeColumnsEqualWidth = false;
		 
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		gridData.grabExcessVerticalSpace = true;
		compositeSection3.setLayoutData(gridData);
		compositeSection3.setLayout(section3Layout);
		 
		dialog3Title = new Label(compositeSection3, SWT.NONE);
		dialog3Title.setText(Activator.getMessage("msg_UserDefinedImageTwo"));
		gridData = new GridData();
		gridData.horizontalIndent = 8;
		dialog3Title.setLayoutData(gridData);
		dialog3Title.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD, false, false));
		 
		compositeImage3 = new Composite(compositeSection3, SWT.NONE);
		 
		GridLayout image3Layout = new GridLayout();
		 
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = 4;
		gridData.horizontalAlignment = 4;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		compositeImage3.setLayoutData(gridData);
		compositeImage3.setLayout(image3Layout);
		 
		fieldsComposite = new Composite(compositeSection3, SWT.NONE);
		GridLayout fields3Layout = new GridLayout();
		fields3Layout.makeColumnsEqualWidth = false;
		fields3Layout.numColumns = 1;
		gridData = new GridData();
		gridData.verticalAlignment = 1;
		gridData.horizontalAlignment = 1;
		fieldsComposite.setLayoutData(gridData);
		fieldsComposite.setLayout(fields3Layout);
		 
		textArea3Composite = new Composite(fieldsComposite, SWT.NONE);
		GridLayout textArea3Layout = new GridLayout();
		textArea3Layout.numColumns = 1;
		textArea3Layout.verticalSpacing = 10;
		GridData textArea3LData = new GridData();
		textArea3LData.horizontalIndent = 0;
		textArea3LData.verticalIndent = 12;
		textArea3LData.horizontalAlignment = 1;
		textArea3LData.verticalAlignment = 1;
		textArea3Composite.setLayoutData(textArea3LData);
		textArea3Composite.setLayout(textArea3Layout);
		 
		GridData image3FileLData = new GridData();
		image3FileLData.verticalAlignment = 1;
		image3FileLData.horizontalAlignment = 1;
		image3FileLData.heightHint = Activator.TEXT_HEIGHT_HINT;
		image3FileLData.widthHint = 300;
		image3FileLocationText = new Text(textArea3Composite, SWT.BORDER | SWT.SINGLE);
		image3FileLocationText.setTextLimit(500);
		image3FileLocationText.setLayoutData(image3FileLData);
		 
		file3OpenButton = new Button(textArea3Composite, SWT.PUSH);
		gridData = new GridData();
		gridData.verticalAlignment = 1;
		gridData.horizontalAlignment = 1;
		gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
		gridData.heightHint = 28;
		file3OpenButton.setText(Activator.getMessage("msg_Browse..."));
		file3OpenButton.setSize(88,28);
		file3OpenButton.setLayoutData(gridData);

    GridData image3UrlLData = new GridData();
    image3UrlLData.verticalAlignment = 1;
    image3UrlLData.horizontalAlignment = 1;
    image3UrlLData.heightHint = Activator.TEXT_HEIGHT_HINT;
    image3UrlLData.widthHint = 300;
    image3HTTPLocationText = new Text(textArea3Composite, SWT.BORDER | SWT.SINGLE);
    image3HTTPLocationText.setTextLimit(500);
    image3HTTPLocationText.setLayoutData(image3UrlLData);

    upload3Button = new Button(textArea3Composite, SWT.PUSH);
    gridData = new GridData();
    gridData.verticalAlignment = 1;
    gridData.horizontalAlignment = 1;
    gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
    gridData.heightHint = 28;
    upload3Button.setText(Activator.getMessage("msg_Upload"));
    upload3Button.setSize(88,28);
    upload3Button.setLayoutData(gridData);

		image3HTMLDefaultButton = new Button(textArea3Composite, SWT.CHECK | SWT.LEFT);
		GridData image3HtmlLData = new GridData();
		image3HTMLDefaultButton.setLayoutData(image3HtmlLData);
		image3HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
		 
		image3ViewDefaultButton = new Button(textArea3Composite, SWT.CHECK | SWT.LEFT);
		GridData image3ViewLData = new GridData();
		image3ViewDefaultButton.setLayoutData(image3ViewLData);
		image3ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
		 
		removeImage3Button = new Button(textArea3Composite, SWT.PUSH);
		gridData = new GridData();
		gridData.verticalAlignment = 1;
		gridData.horizontalAlignment = 1;
		gridData.heightHint = 28;
		removeImage3Button.setText(Activator.getMessage("msg_RemoveImage"));
		removeImage3Button.setLayoutData(gridData);
    		 
    // Same for the third column with upload3; the first column has no URL drop target and gets its
    // image only from the lookup.
    setImageUrlDropTarget(compositeSection3, image3HTTPLocationText, 3);
    
		/*
		 * Horizontal separator line.
		 */
		Composite separatorComposite = new Composite(parent, SWT.NONE);
		GridLayout separatorLayout = new GridLayout();
		separatorLayout.makeColumnsEqualWidth = true;
		separatorLayout.marginHeight = 1;
		 
		GridData separatorLData = new GridData();
		separatorLData.horizontalAlignment = 4;
		separatorLData.grabExcessHorizontalSpace = true;
		// Spans the three columns so the line runs under all the image slots.
		separatorLData.horizontalSpan = 3;
		separatorLData.verticalIndent = 0;
		separatorLData.verticalAlignment = 1;
		separatorLData.heightHint = 6;
		separatorComposite.setLayoutData(separatorLData);
		separatorComposite.setLayout(separatorLayout);
	 
	  GridData separatorGridData = new GridData();
		separatorGridData.horizontalAlignment = 4;
		separatorGridData.grabExcessHorizontalSpace = true;
		separatorGridData.verticalAlignment = 3;
		
		Label separatorLabel = new Label(separatorComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN | SWT.BORDER);
		separatorLabel.setLayoutData(separatorGridData);

		/*
		 * Save, Help, Reset and Close buttons at the bottom
		 */
		Composite buttonBarComposite = new Composite(parent, SWT.NONE);
		GridLayout buttonBarLayout = new GridLayout();
		buttonBarLayout.numColumns = 4;
		buttonBarLayout.makeColumnsEqualWidth = false;
		 
		GridData buttonBarLData = new GridData();
		// CENTER alignment over a three-column span centres the button row under the columns.
		buttonBarLData.horizontalAlignment = 2;
		buttonBarLData.horizontalSpan = 3;
		buttonBarLData.grabExcessHorizontalSpace = true;
		buttonBarLData.verticalAlignment = 1;
		buttonBarComposite.setLayoutData(buttonBarLData);
		buttonBarComposite.setLayout(buttonBarLayout);
		
		saveButton = new Button(buttonBarComposite, SWT.PUSH | SWT.CENTER);
		saveButton.setText(Activator.getMessage("msg_Save"));
		GridData saveLData = new GridData();
		saveLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		saveLData.heightHint = 28;
		saveButton.setLayoutData(saveLData);
		saveButton.setSize(Activator.BUTTON_STANDARD_WIDTH,28);
		 
		helpButton = new Button(buttonBarComposite, SWT.PUSH | SWT.CENTER);
		GridData helpLData = new GridData();
		helpLData.heightHint = 28;
		helpLData.horizontalIndent = 5;
		helpButton.setLayoutData(helpLData);
		helpButton.setText(Activator.getMessage("msg_Help"));
    // Looks up the shared HelpAction by id and points it at the BoxSetImages topic before running
    // it.
    helpButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
         ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
         HelpAction action = (HelpAction)aaba.getIAction("moviemanager.HelpAction");
         action.setHelpId("BoxSetImages");
         action.run();
      }
     });
	
		resetButton = new Button(buttonBarComposite, SWT.PUSH | SWT.CENTER);
		resetButton.setText(Activator.getMessage("msg_Reset"));
		GridData resetLData = new GridData();
		resetLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		resetLData.heightHint = 28;
		resetLData.horizontalIndent = 5;
		resetButton.setLayoutData(resetLData);
		resetButton.setSize(Activator.BUTTON_STANDARD_WIDTH,28);
		 
		closeButton = new Button(buttonBarComposite, SWT.PUSH | SWT.CENTER);
		closeButton.setText(Activator.getMessage("msg_Close"));
		GridData closeLData = new GridData();
		closeLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		closeLData.heightHint = 28;
		closeLData.horizontalIndent = 5;
		closeButton.setLayoutData(closeLData);
		closeButton.setSize(Activator.BUTTON_STANDARD_WIDTH,28);
		  
		// Listeners are hooked only after every widget exists, populateImages needs the text
		// fields and check boxes, and redrawAllImages needs the image holders and the parent
		// field, so this order must be kept.
		hookActions();
		populateImages();

		redrawAllImages();
    
    // Unregisters the preference listener added in the constructor when the area goes away, so it
    // stops calling setText on disposed widgets.
    parent.addDisposeListener(e -> ips.removePropertyChangeListener(preferenceChgListener));
    GuiUtils.setDefaultColors(parent);
		return(parent);
	}
	
	/**
	 * Refresh the image 1 (by painting)
	 */
	private void image1PaintControl(PaintEvent evt) {
		paintImage1(evt.gc);
	}

	/**
	 * Creates a native image from image1Data on each paint, draws it at the top left and hands it
	 * to GuiUtils.cleanupImage before and after drawing. An empty slot draws nothing, and a
	 * creation failure is logged with nothing drawn.
	 */
	private void paintImage1(GC gc) {
		GuiUtils.cleanupImage(image1);
		if (image1Data != null) {
			try {
				image1 = new Image(PlatformUI.getWorkbench().getDisplay(), image1Data);
				gc.drawImage(image1,0,0);
				GuiUtils.cleanupImage(image1);
			} catch (SWTException e) {
        GuiUtils.logError(e.getMessage(), e);
				// Not a valid image
				image1 = null;
			}
		}
	}

	/**
	 * Refresh the image (by painting)
	 */
	private void image2PaintControl(PaintEvent evt) {
		paintImage2(evt.gc);
	}

	/**
	 * Same paint steps as paintImage1, for the second slot.
	 */
	private void paintImage2(GC gc) {
		GuiUtils.cleanupImage(image2);
		if (image2Data != null) {
			try {
				image2 = new Image(PlatformUI.getWorkbench().getDisplay(), image2Data);
				gc.drawImage(image2,0,0);
				GuiUtils.cleanupImage(image2);
			} catch (SWTException e) {
        GuiUtils.logError(e.getMessage(), e);
				// Not a valid image
				image2 = null;
			}
		}
	}

	/**
	 * Refresh the image (by painting)
	 */
	private void image3PaintControl(PaintEvent evt) {
		paintImage3(evt.gc);
	}

	/**
	 * Same paint steps as paintImage1, for the third slot.
	 */
	private void paintImage3(GC gc) {
		GuiUtils.cleanupImage(image3);
		if (image3Data != null) {
			try {
				image3 = new Image(PlatformUI.getWorkbench().getDisplay(), image3Data);
				gc.drawImage(image3,0,0);
				GuiUtils.cleanupImage(image3);
			} catch (SWTException e) {
        GuiUtils.logError(e.getMessage(), e);
				// Not a valid image
				image3 = null;
			}
		}
	}

	/**
	 * Get the bytes from the file
	 */
	public static byte[] getBytesFromFile(String fileName) throws IOException {
		
		// Reads a whole file into an array sized from File.length; returns null when the file is
		// longer than Integer.MAX_VALUE bytes and throws IOException when fewer bytes arrive than
		// the length promised. The finally block closes the stream on every path.
		File file = new File(fileName);
		InputStream is = new FileInputStream(file);
		try {
		 
    // Get the size of the file
    long length = file.length();
		 
    // You cannot create an array using a long, it needs to be an int type.
		// Before converting to an int type, check to ensure that file is not larger than Integer.MAX_VALUE.
		if (length > Integer.MAX_VALUE) return(null);
		 
    // Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];
		 
    // Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so the loop keeps reading from the new offset
		// until the array is full or read returns -1 at end of file. Example: a 10000 byte file
		// read in chunks of 8192 and 1808 ends with offset 10000.
		while (offset < bytes.length
				   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			offset += numRead;
		}
		 
    // Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}
		 
		return(bytes);
		} finally {
			is.close();
		}
	}
	
	/**
	 * Validate Fields
	 */
	private boolean validate() {
    // The checks apply only when at least one slot has bytes; with every slot empty any check box
    // state passes, and save then deletes all three rows.
    if ((boxSetImage1 != null && boxSetImage1.getImage() != null)
        || (boxSetImage2 != null && boxSetImage2.getImage() != null)
        || (boxSetImage3 != null && boxSetImage3.getImage() != null)) {

      // A screen default and an HTML default must both be chosen, and each chosen one must belong
      // to a slot with bytes. Example: with an image only in slot two, slot one checked for screen
      // and slot two for HTML fails at the slot one screen check.
      if (!image1ViewDefaultButton.getSelection()
          && !image2ViewDefaultButton.getSelection()
          && !image3ViewDefaultButton.getSelection()) {
        GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultScreenImage")); 
        return(false);
      }
      if (!image1HTMLDefaultButton.getSelection()
          && !image2HTMLDefaultButton.getSelection()
        && !image3HTMLDefaultButton.getSelection()) {
        GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultHTMLImage"));
        return(false);
      }
      
      if (image1ViewDefaultButton.getSelection() 
          && (boxSetImage1 == null || boxSetImage1.getImage() == null)){
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultScreenImageSelected")); 
        return(false);
      }
      if (image2ViewDefaultButton.getSelection() 
          && (boxSetImage2 == null || boxSetImage2.getImage() == null)){
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultScreenImageSelected")); 
        return(false);
      }
      if (image3ViewDefaultButton.getSelection() 
          && (boxSetImage3 == null || boxSetImage3.getImage() == null)){
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultScreenImageSelected")); 
        return(false);
      }
      
      if (image1HTMLDefaultButton.getSelection() 
          && (boxSetImage1 == null || boxSetImage1.getImage() == null)){
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultHTMLImageSelected")); 
        return(false);
      }
      if (image2HTMLDefaultButton.getSelection() 
          && (boxSetImage2 == null || boxSetImage2.getImage() == null)){
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultHTMLImageSelected")); 
        return(false);
      }
      if (image3HTMLDefaultButton.getSelection() 
          && (boxSetImage3 == null || boxSetImage3.getImage() == null)){
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultHTMLImageSelected")); 
        return(false);
      }
    }
		return(true);
	}
	
	/**
	 * Set a URL drop target that ignores anything dropped on it
	 */
	private void setBlankDropTarget(Composite composite) {
		// The adapter overrides nothing, so drops on the area outside the column targets change no
		// field.
		int operations = DND.DROP_LINK | DND.DROP_COPY | DND.DROP_MOVE;
			DropTarget target = new DropTarget(composite, operations);
			target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
			target.addDropListener(new DropTargetAdapter() {});
	}

	/**
	 * Set the image http location drop target
	 * buttonNum selects which upload action is run
	 */
	private void setImageUrlDropTarget(final Composite composite, final Text text, final int buttonNum) {
		// Accepts URLs dragged onto a column; dragEnter and dragOperationChanged turn a none
		// operation into a link so that the drag is accepted.
		int operations = DND.DROP_LINK | DND.DROP_COPY | DND.DROP_MOVE;
		DropTarget target = new DropTarget(composite, operations);
		target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {
				if (e.detail == DND.DROP_NONE) {
					e.detail = DND.DROP_LINK;
				}
			}
			public void dragOperationChanged(DropTargetEvent e) {
				if (e.detail == DND.DROP_NONE) {
					e.detail = DND.DROP_LINK;
				}
			}
			public void drop(DropTargetEvent event) {
				// Null data rejects the drop by setting the operation to none.
				if (event.data == null) {
					event.detail = DND.DROP_NONE;
					return;
				}
				try {
	        // Text Drop Target received something  
					String temp = (String) event.data;


					GuiUtils.logDebugInfo("****** Drop Target Received " + text + "*******");

					// Only the first line of the dropped text is kept; a newline at index 0 fails
					// the i > 0 test, so then the string stays whole.
					int i = temp.indexOf('\n'); // Stop at any newline character
					if (i > 0) temp = temp.substring(0, i);
					text.setText(temp);
					
					// buttonNum picks the upload action; any value other than 2 or 3 only fills
					// the text field.
					if (buttonNum == 2) {
						upload2.run();
					}
					else if (buttonNum == 3) {
						upload3.run();
					}
				} catch (Exception e) {
          GuiUtils.logError(e);
				}
			}
		});
	}

  /**
   * Over-ride handleShellCloseEvent
   *
   */
  protected void handleShellCloseEvent() {
    // Only a dirty dialog asks before closing, and the Close button also goes through here.
    if(dirty) {
      int result = GuiUtils.infoYesNoMessageBox(Activator.getMessage("msg_Doyouwanttosaveanychanges"));
      if (result == SWT.NO) {
        super.handleShellCloseEvent();
      }
      if (result == SWT.YES) {
        if (!save()) return; // Stay open when the save fails
      }
    }
    super.handleShellCloseEvent();
  }
	
	/**
	 * Preferences change Listener
	 *
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {
  	/**
  	 * Registers itself with the preference store on construction, so creating it is enough; the
  	 * dialog removes it when its area is disposed.
  	 */
  	public PreferenceChgListener() {
  		// ADD A PROPERTY CHANGE LISTENER
      ips.addPropertyChangeListener(this);
    }
          
    public  void propertyChange(PropertyChangeEvent event) {
      // Only the languageRedraw property is handled; it relabels the dialog through setText, and
      // every other preference is ignored.
      if (event.getProperty().equals("languageRedraw")) {
        setText();
        return;
      }
    }
	}
}
