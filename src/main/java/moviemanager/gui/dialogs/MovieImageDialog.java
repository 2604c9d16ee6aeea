/*
 * Edits the three images linked to the movie open in the active details editor. Slot one is the
 * poster (type 0, sequence 0) and is filled by an IMDb lookup; slots two and three are user images
 * (type 2, sequences 1 and 2) filled from a local file, a typed HTTP URL or a dropped URL.
 * createDialogArea builds the widgets, wires the listeners, loads stored images through
 * MovieFacade and then draws them. Each slot keeps a MovieImage record, which is what gets saved,
 * and decoded ImageData, which is what gets painted; edits rebuild all three canvases and set the
 * dirty flag. save checks the default-image checkboxes, then updates each filled slot and deletes
 * each empty one, and closing while dirty asks whether to save first.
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
import moviemanager.db.MovieFacade;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.editors.MovieDetailsEditor;
import moviemanager.gui.editors.MovieDetailsEditorInput;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.vo.Movie;
import moviemanager.vo.MovieImage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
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

// The Movie Image Dialog box
public class MovieImageDialog extends Dialog {
    /**
     * Reassigned once per section in createDialogArea, so after construction it holds the third
     * section's control column.
     */
    private Composite composite2;
    private Button resetButton;
    private Button saveButton;
    private Label dialogTitle;
    ProgressBar progressBar;
    private Button closeButton;

    //Image one
    private MovieImage movieImage1 = null;
    /**
     * Native image rebuilt on every paint and released straight after drawing; it is a field so
     * the next paint can release any leftover first.
     */
    private Image image1;
    /**
     * Decoded pixels painted on the canvas; null means the slot shows an empty square. Once an
     * image is taller than maxImageHeight this holds the scaled copy, not the original.
     */
    private ImageData image1Data = null;
    /**
     * Disposed and recreated on every redraw, because its size hint is fixed when it is created.
     */
    private Canvas image1Canvas;
    private Button image1HTMLDefaultButton;
    private Button removeImage1Button;
    private Button image1ViewDefaultButton;
    private Button upload1Button;
    /**
     * Shows the poster URL that was loaded from the database or returned by the IMDb lookup.
     */
    private Text image1HTTPLocationText;

    //Image two
    private MovieImage movieImage2 = null;
    /**
     * Same per-paint lifetime as image1, for the second slot.
     */
    private Image image2;
    /**
     * Null when slot two is empty; otherwise the painted pixels, scaled down if taller than
     * maxImageHeight.
     */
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
     * Read by the upload2 action, which the Upload button and the drop target both run.
     */
    private Text image2HTTPLocationText;

    //Image three
    private MovieImage movieImage3 = null;
    /**
     * Same per-paint lifetime as image1, for the third slot.
     */
    private Image image3;
    /**
     * Null when slot three is empty; otherwise the painted pixels, scaled down if too tall.
     */
    private ImageData image3Data = null;
    private Canvas image3Canvas;
    private Text image3FileLocationText;
    private Composite textArea3Composite;
    private Button file3OpenButton;
    private Button image3HTMLDefaultButton;
    private Button removeImage3Button;
    private Button image3ViewDefaultButton;
    private Button upload3Button;
    /**
     * Read by the upload3 action, whether it was typed or filled in by a drop.
     */
    private Text image3HTTPLocationText;

    /**
     * Taken from the active editor's input in populateImages; its id keys every image record that
     * is read, created or deleted.
     */
    Movie movie;
    /**
     * Set by the edit handlers and cleared only when save completes; handleShellCloseEvent reads
     * it to decide whether to ask about saving.
     */
    boolean dirty = false;
    private Button helpButton;
    private Composite parent;
    private Composite compositeImage1;
    private Composite compositeImage2;
    private Composite compositeImage3;
    /**
     * Used as both width and height of the empty-slot square for slots two and three, giving a 160
     * by 160 placeholder.
     */
    private static final int DEFAULT_IMAGE_HEIGHT = 160; // pixels
	/**
	 * Read once when the dialog object is built, so preference changes made later are not seen by
	 * an open dialog.
	 */
	IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    /**
     * Chooses the image-size argument for the IMDb loader: 4 when set, 0 otherwise.
     */
    boolean loadLargeImages = ips.getBoolean("imdbLoadLargeImages");
	private Composite compositeSection1;
	private Composite compositeSection2;
	private Composite compositeSection3;
	/**
	 * Stored as an Action so the Upload button and the drop target share one download routine.
	 */
	private Action upload2;
	private Action upload3;
    /**
     * The initial 9999 is replaced in the constructor; any decoded image taller than this is
     * scaled down before it is shown.
     */
    private int maxImageHeight = 9999;
	/**
	 * Shows the image's width x height as decoded, before any scaling, or blank for an empty slot.
	 */
	private Label imageSizeLabel1;
	private Label imageSizeLabel2;
	private Label imageSizeLabel3;
	public static final String ID = "moviemanager.MovieImageDialog";

    // ******************************************************
    // Default constructor
    // ******************************************************
    public MovieImageDialog(Shell parentShell) {
        // After the Dialog base is set up, the height limit is derived from the primary monitor:
        // on a 1080-pixel-high monitor images taller than 580 pixels are scaled. A monitor 500
        // pixels high or less gives a limit of zero or below, so every image exceeds it.
        super(parentShell);
        
        // Get the primary screen bounds
        Rectangle r = Display.getCurrent().getPrimaryMonitor().getBounds();

        // Keep the images 500 pixels shorter than the screen
        maxImageHeight = r.height - 500;
  }
  
    // ******************************************************
    // Register a drop target with an empty drop listener,
    // so that URLs dropped outside of the HTTP download
    // location boxes have no effect.
    //
    // @params - composite - the composite to apply this to
    // ******************************************************
    private void setBlankDropTarget(final Composite composite) {
        // Set up support for drop targets
        final int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        
        // The target accepts URL drags on the whole dialog area; sections two and three register
        // their own targets on child composites, so a drop over them reaches those handlers
        // instead.
        final DropTarget target = new DropTarget(composite, operations);
        // Only URLTransfer is registered, so files or plain text dragged here are not offered to
        // any listener.
        target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
        // The adapter overrides nothing, so a URL dropped here loads nothing and changes no field.
        target.addDropListener (new DropTargetAdapter() {
        });    
    }

    // ******************************************************
    // Overridden so the default button bar is not created
    // ******************************************************
    @Override
    protected Control createButtonBar(Composite parent) {
        // Returning the parent instead of building a bar stops the base Dialog from adding its
        // standard buttons; the Save, Help, Reset and Close row made in createDialogArea takes
        // their place.
        return parent;
    }

    // ******************************************************
    // Hook up actions
    // ******************************************************
    private void hookActions() {
        // Define the action to be taken when the Upload 2 button is pressed.
        // This code is re-useable, so making it an action prevents having to re-code it.
        upload2 = new Action() {
            // Downloads the URL typed in slot two's HTTP box, checks that it decodes as an image,
            // and stores both the raw bytes and the decoded pixels in slot two.
            @Override
            public void run() {
                // Trimmed so stray spaces around a pasted URL do not fail the prefix test.
                String url = image2HTTPLocationText.getText().trim();

                if ((url.length() <= 8) ||
                        (!url.toLowerCase().startsWith("http://"))) {
                    // The warning replaces the user's text in the box as well as being shown in a
                    // message box.
                    image2HTTPLocationText.setText(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
                    GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
                    return;
                }

                // Test connectivity - did it succeed?
                if (!HTTPConnection.testConnection(url)) {
                    // Stops before downloading when the connection probe fails, leaving the slot
                    // and dirty unchanged.
                    GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". " +
                    							Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
                    return;
                }
                
                // Bytes as fetched from the URL; these raw bytes, not the decoded pixels, are what
                // get stored in the record.
                byte[] ba = null;

                // Get the image data
                ba = HTTPConnection.getImageData(url);

                // A null result or 500 bytes or fewer counts as nothing fetched: the slot keeps
                // its old image, though dirty is still set below.
                if (ba == null || ba.length <= 500) {
                } else {
                    // Decoding from the bytes proves they form an image format SWT can read before
                    // anything in the slot is replaced.
                    InputStream is = new ByteArrayInputStream(ba);
                    ImageData imageData = null;
                    // Make sure this is a valid image so that we can
                    // redraw the image
                    try {
                        // On failure the catch returns before the record, the pixels or dirty are
                        // touched.
                        imageData = new ImageData(is);
                    } catch (Exception e) {
                        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
                        return;
                    }
                    
                    // Only set the image if the raw data was saved properly
                    if (movieImage2 == null) {
                        // A new record gets only the movie id here; save stamps its sequence and
                        // type. An existing record is overwritten in place, keeping its other
                        // values.
                        movieImage2 = new MovieImage();
                        movieImage2.setId(movie.getId());
                    }
                    // The URL is stored beside the bytes so populateImages can later put it back
                    // in the HTTP box.
                    movieImage2.setImageURL(url);
                    movieImage2.setImage(ba);
                    // Replaces the painted pixels; the canvas is rebuilt by redrawAllImages so its
                    // size follows the new image.
                    image2Data = imageData;
                    // Clearing the file box leaves only the source that actually supplied the
                    // image on screen.
                    image2FileLocationText.setText(""); // Reset the other box
                    redrawAllImages();
                }
                // Reached on success and when the download returned too little data, but not on
                // the early returns above.
                dirty = true;
            }
        };
        
        // Define the action to be taken when the Upload 3 button is pressed.
        // This code is re-useable, so making it an action prevents having to re-code it.
        upload3 = new Action() {
            // Same steps as upload2, working on slot three's boxes, record and pixels.
            @Override
            public void run() {
                // Trimmed before checking, as in upload2.
                String url = image3HTTPLocationText.getText().trim();

                if ((url.length() <= 8) ||
                        (!url.toLowerCase().startsWith("http://"))) {
                    // The warning text replaces the user's entry in the box.
                    image3HTTPLocationText.setText(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
                    GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
                    return;
                }

                // Test connectivity - did it succeed?
                if (!HTTPConnection.testConnection(url)) {
                    // A failed probe returns before anything in slot three changes.
                    GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". " +
                    							Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
                    return;
                }
                
                // Raw downloaded bytes, which are what the record stores.
                byte[] ba = null;

                // Get the image data
                ba = HTTPConnection.getImageData(url);

                // Null or 500 bytes or fewer leaves slot three unchanged, though dirty is still
                // set below.
                if (ba == null || ba.length <= 500) {
                } else {
                    // Decode first so a non-image download never replaces the current slot
                    // contents.
                    InputStream is = new ByteArrayInputStream(ba);
                    ImageData imageData = null;
                    // Make sure this is a valid image so that we can
                    // redraw the image
                    try {
                        // The catch returns before the slot is modified.
                        imageData = new ImageData(is);
                    } catch (Exception e) {
                        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
                        return;
                    }
                    
                    // Only set the image if the raw data was saved properly
                    if (movieImage3 == null) {
                        // New records carry only the movie id until save sets sequence 2 and type
                        // 2.
                        movieImage3 = new MovieImage();
                        movieImage3.setId(movie.getId());
                    }
                    movieImage3.setImageURL(url);
                    movieImage3.setImage(ba);
                    image3Data = imageData;
                    // Clears the file box so only the HTTP source is shown for this image.
                    image3FileLocationText.setText(""); // Reset the other box
                    redrawAllImages();
                }
                // Set after a successful load or a too-short download; skipped on the early
                // returns.
                dirty = true;
            }
        };

        // Hook up event handlers to the controls
        upload1Button.addListener(SWT.Selection, new Listener(){
            // Runs the IMDb lookup for the current movie and puts the returned poster into slot
            // one.
            public void handleEvent(Event e) {
                // A fixed IMDb host used only to probe connectivity before the lookup starts.
                String url = "http://akas.imdb.com";

                // Test connectivity - did it succeed?
                if (!HTTPConnection.testConnection(url)) {
                    GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". " +
                    							Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
                    return;
                }
                
                // The wait cursor is set on the workbench window's shell; the finally block resets
                // it and disposes the cursor on every path, including the returns inside the try.
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
                shell.setCursor(cursor);
                
                try {
                    // Generate the movie from IMDb url
                    ImdbMovieLoader imdbMovieLoader = new ImdbMovieLoader();
                    // Only the loadLargeImages choice is decided here, passed as 4 or 0; the
                    // workbench shell is handed over for the loader's own use.
                    Movie imdbMovie = imdbMovieLoader.getMovieWithImdbData(movie, null, true, false, loadLargeImages ? 4 : 0, false, true, null, 
                                                                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

                    // A null result returns through the finally block without setting dirty.
                    if (imdbMovie == null) return;

                    // No poster in the result likewise leaves slot one and dirty unchanged.
                    if (imdbMovie.getNewPoster() == null) {
                        return;
                    } else {
                        // Decodes the poster bytes first so an unreadable poster never replaces
                        // the slot.
                        InputStream is = new ByteArrayInputStream(imdbMovie.getNewPoster());
                        ImageData imageData = null;
                        // Make sure this is a valid image so that we can
                        // redraw the image
                        try {
                            // On failure the message is shown and the finally block still restores
                            // the cursor.
                            imageData = new ImageData(is);
                        } catch (Exception ex) {
                            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
                            return;
                        }
                        
                        // Only set the image if the raw data was saved properly
                        image1Data = imageData;
                        // A fresh record gets only the movie id; save adds sequence 0 and type 0.
                        if (movieImage1 == null) {
                            movieImage1 = new MovieImage();
                            movieImage1.setId(movie.getId());
                        }
                        // Bytes and URL both come from the lookup result, and the URL is also
                        // shown in slot one's text box.
                        movieImage1.setImage(imdbMovie.getNewPoster());
                        movieImage1.setImageURL(imdbMovie.getNewImageURL());
                        image1HTTPLocationText.setText(imdbMovie.getNewImageURL());
                        redrawAllImages();
                        // The poster and URL have been copied into slot one, so they are cleared
                        // on the returned movie object.
                        imdbMovie.setNewPoster(null);
                        imdbMovie.setNewImageURL(null);
                    }
                } catch (Exception ex) {
                    // Any exception from the loader is logged without a message box, and dirty is
                    // still set after the finally block.
                    GuiUtils.logError(ex);
                } finally {
                    shell.setCursor(null);
                    cursor.dispose();
                }
                // Reached after a poster is stored or after a logged exception.
                dirty = true;
            }   
        });
        
        // Clearing both the record and the pixels makes save delete slot one's row; the two
        // default checkboxes are unticked so validate does not reject a default on an empty slot.
        removeImage1Button.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event e) {
                image1HTTPLocationText.setText("");
                image1HTMLDefaultButton.setSelection(false);
                image1ViewDefaultButton.setSelection(false);
                image1Data = null;
                movieImage1 = null;
                redrawAllImages();
                dirty = true;
            }   
        });
        
        // Both callbacks do the same thing: ticking this box unticks the other two HTML-default
        // boxes, so at most one is ticked. Unticking leaves the others alone, so none may be
        // ticked.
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
        
        // Ticking this box unticks the other two screen-default boxes, so at most one slot is the
        // screen default.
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

        // Hook up event handlers to the controls
        file2OpenButton.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event e) {
                String filterPath = null;
                if (image2FileLocationText.getText().toLowerCase().startsWith("file://") && 
                        image2FileLocationText.getText().trim().length() > 8) {
                    filterPath = image2FileLocationText.getText().substring(7);
                }
        
                // Get the file location using a file dialog box
                String fileLocation = getFileLocation(filterPath);
                // A null location means the dialog was cancelled; nothing is loaded, but dirty is
                // still set at the end.
                if (fileLocation != null) {
                    byte[] ba = null;
                    try {
                        // Reads the whole file into memory; a read failure is reported by the
                        // IOException catch below.
                        ba = getBytesFromFile(fileLocation);
                        InputStream is = new ByteArrayInputStream(ba);
                        ImageData imageData = null;
                        // Make sure this is a valid image so that we can
                        // redraw the image
                        try {
                            // Decoding fails for files that are not a format SWT reads, and the
                            // handler returns before changing the slot.
                            imageData = new ImageData(is);
                        } catch (Exception ex) {
                            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
                            return;
                        }
                        
                        // Only set the image if the raw data was saved properly
                        if (movieImage2 == null) {
                            // A new record carries only the movie id until save assigns sequence 1
                            // and type 2.
                            movieImage2 = new MovieImage();
                            movieImage2.setId(movie.getId());
                        }
                        movieImage2.setImageURL("file://" + fileLocation);
                        movieImage2.setImage(ba);
                        image2Data = imageData;
                        image2FileLocationText.setText("file://" + fileLocation);
                        // Clears the HTTP box so only the file source is shown.
                        image2HTTPLocationText.setText(""); // Reset the other box
                        redrawAllImages();
                    } catch (IOException ex) {
                        // Shown when the file cannot be opened or read completely.
                        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImageFile"));
                        return;
                    }
                }  
                dirty = true;
            }   
        });
        
        // Image 2 upload button
        upload2Button.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event e) {
               // Runs the same action the slot two drop target uses.
               upload2.run();
            }   
        });
        
        // Empties both source boxes, unticks both defaults and clears the record and pixels, so
        // save deletes slot two's row.
        removeImage2Button.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event e) {
                image2FileLocationText.setText("");
                image2HTTPLocationText.setText("");
                image2HTMLDefaultButton.setSelection(false);
                image2ViewDefaultButton.setSelection(false);
                image2Data = null;
                movieImage2 = null;
                redrawAllImages();
                dirty = true;
            }   
        });
        
        // Ticking makes slot two the only HTML default; unticking leaves the other two boxes
        // unchanged.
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
        
        // Ticking makes slot two the only screen default.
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

        // Hook up event handlers to the controls
        file3OpenButton.addListener(SWT.Selection, new Listener(){
            // Same steps as the slot two Browse handler, storing the chosen file in slot three.
            public void handleEvent(Event e) {
                String filterPath = null;
                if (image3FileLocationText.getText().toLowerCase().startsWith("file://") && 
                        image3FileLocationText.getText().trim().length() > 8) {
                    filterPath = image3FileLocationText.getText().substring(7);
                }

                // Get the file location using a file dialog box
                String fileLocation = getFileLocation(filterPath);
                // Null from the file dialog means cancel; dirty is still set below.
                if (fileLocation != null) {
                    byte[] ba = null;
                    try {
                        ba = getBytesFromFile(fileLocation);
                        InputStream is = new ByteArrayInputStream(ba);
                        ImageData imageData = null;
                        // Make sure this is a valid image so that we can
                        // redraw the image
                        try {
                            // An undecodable file returns before slot three changes.
                            imageData = new ImageData(is);
                        } catch (Exception ex) {
                            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
                            return;
                        }
                        
                        // Only set the image if the raw data was saved properly
                        if (movieImage3 == null) {
                            // New records get only the movie id; save sets sequence 2 and type 2.
                            movieImage3 = new MovieImage();
                            movieImage3.setId(movie.getId());
                        }
                        movieImage3.setImageURL("file://" + fileLocation);
                        movieImage3.setImage(ba);
                        image3Data = imageData;
                        image3FileLocationText.setText("file://" + fileLocation);
                        // Clears the HTTP box so only the file source is shown.
                        image3HTTPLocationText.setText(""); // Reset the other box
                        redrawAllImages();
                    } 
                    catch (IOException ex) {
                        // Shown when the file cannot be opened or fully read.
                        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImageFile"));
                        return;
                    }
                }  
                dirty = true;
            }   
        });
        
        // Image 3 upload button
        upload3Button.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event e) {
               // Shares the download code with slot three's drop target.
               upload3.run();
            }   
        });
        
        // Clearing record and pixels makes save delete slot three's row; unticking the defaults
        // keeps validate from rejecting them.
        removeImage3Button.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event e) {
                image3FileLocationText.setText("");
                image3HTTPLocationText.setText("");
                image3HTMLDefaultButton.setSelection(false);
                image3ViewDefaultButton.setSelection(false);
                image3Data = null;
                movieImage3 = null;
                redrawAllImages();
                dirty = true;
            }   
        });
        
        // Ticking makes slot three the only HTML default.
        image3HTMLDefaultButton.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
                if (image3HTMLDefaultButton.getSelection()) {
                    image2HTMLDefaultButton.setSelection(false);
                    image1HTMLDefaultButton.setSelection(false);
                }
                dirty = true;
            }
            
            public void widgetSelected(SelectionEvent e) {
                if (image3HTMLDefaultButton.getSelection()) {
                    image2HTMLDefaultButton.setSelection(false);
                    image1HTMLDefaultButton.setSelection(false);
                }
                dirty = true;
            }
        });
        
        // In this listener the default-selection callback sets dirty only when the box ends up
        // ticked, while the plain selection callback always sets it.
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
        
        // Discards unsaved edits by clearing the pixels, rebuilding the canvases and reloading the
        // three records from the database; dirty is not changed here.
        resetButton.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                // Pixels are cleared before the canvases are rebuilt so each one starts as an
                // empty placeholder until populateImages refills the data.
                image1Data = null;
                if (image1Canvas != null && !image1Canvas.isDisposed()) {
                    image1Canvas.dispose();
                }
                createImage1Canvas();
                image1Canvas.redraw();
                image2Data = null;
                if (image2Canvas != null && !image2Canvas.isDisposed()) {
                    image2Canvas.dispose();
                }
                createImage2Canvas();
                image2Canvas.redraw();
                image3Data = null;
                if (image3Canvas != null && !image3Canvas.isDisposed()) {
                    image3Canvas.dispose();
                }
                createImage3Canvas();
                image3Canvas.redraw();
                // Replaces the three records with fresh reads; a slot with no stored row gets a
                // null record and cleared boxes.
                populateImages();
                // Rebuilds the canvases again, now sized from the reloaded pixels.
                redrawAllImages();
                // Colours are applied again because the rebuilt canvases are new widgets.
                GuiUtils.setDefaultColors(parent);
            }
        });
        
        // Save keeps the dialog open; the boolean result is not used here.
        saveButton.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                save();               
            }
        });
            
        // Closing through handleShellCloseEvent means this button gets the same unsaved-changes
        // prompt as the window's close box.
        closeButton.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                handleShellCloseEvent();               
            }
        });
    }

    // ******************************************************
    // Locate a file to open
    // @params - the path to start at
    // ******************************************************
    private String getFileLocation(String filterPath) {
        // Opens a modal file chooser over the workbench window and returns the chosen path, or
        // null when cancelled.
        FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),SWT.OPEN | SWT.APPLICATION_MODAL);
    
        // One filter entry whose pattern lists six extensions separated by semicolons, so they all
        // show together.
        String[] filterExtensions = new String[]{"*.jpg; *.gif; *.jpeg; *.bmp; *.ico; *.png"};
        dialog.setFilterExtensions(filterExtensions);
    
        // Without a saved path the dialog opens in its platform default folder.
        if (filterPath != null) {
            dialog.setFilterPath(filterPath);
        }
        dialog.setText(Activator.getMessage("msg_Openanimagefileorcancel"));
        // Blocks until the user picks a file or cancels.
        return dialog.open();
    }

    // ******************************************************
    //  Populate the three images
    // ******************************************************
    private void populateImages() {
        // Assumes the active editor is a MovieDetailsEditor; any other editor makes the cast throw
        // ClassCastException.
        MovieDetailsEditor movieDetailsEditor = (MovieDetailsEditor) GuiUtils.getActivePage().getActiveEditor();
        MovieDetailsEditorInput mdei = (MovieDetailsEditorInput) movieDetailsEditor.getEditorInput();
        // The movie is re-read on every call, so a reset reloads whatever movie the active editor
        // holds then.
        movie = mdei.getMovie();
        
        // A movie with id 0 or below has no stored images, so nothing is loaded and the slots keep
        // their current contents.
        if (movie.getId() > 0) {
            try {
                // Get the movie images that are already linked to this
                // Only load the desired image type
                movieImage1 = MovieFacade.getMovieImage(movie.getId(), 0, 0); // Poster Images Allways Sequence 0
                // A null record means no poster row exists, handled by the else branch that clears
                // slot one's controls.
                if (movieImage1 != null) {
                    byte[] ba = movieImage1.getImage();
                    // A row without bytes keeps its record but gets no pixels, so the slot paints
                    // empty while its URL and checkboxes are still filled in.
                    if (ba == null) {
                    } else {
                        // Decoding may fail on bad stored bytes, and the catch then drops the
                        // record so the slot behaves as empty.
                        try { // try is used here because someone may have put junk in the database
                            InputStream is = new ByteArrayInputStream(ba);
                            image1Data = new ImageData(is);
                            // With a limit of 580, a 900-pixel-high poster is replaced by a copy
                            // scaled to the limit before it is shown.
                            if (image1Data.height > maxImageHeight) {
                                image1Data = ImageUtils.resizeImageData(image1Data, maxImageHeight);
                            }
                        } catch (Exception e) {
                            movieImage1 = null;
                        }
                    }
                    // Skipped when decoding failed, so the boxes are not filled from a dropped
                    // record.
                    if (movieImage1 != null) {
                        image1HTTPLocationText.setText(movieImage1.getImageURL());
                        image1HTMLDefaultButton.setSelection(movieImage1.isHtmlDefault());
                        image1ViewDefaultButton.setSelection(movieImage1.isViewDefault());
                    }
                } else {
                    image1HTTPLocationText.setText("");
                    image1HTMLDefaultButton.setSelection(false);
                    image1ViewDefaultButton.setSelection(false);
                }

                // Get the user definded movie images that are already linked to this - image one
                // We need to populate both boxes - the HTTP url location and the File location
                // Only load the desired image type
                movieImage2 = MovieFacade.getMovieImage(movie.getId(), 2, 1); // This is the first User image - Sequence
                // A null record means no first user image is stored; the else branch clears both
                // boxes and both checkboxes.
                if (movieImage2 != null) {
                    byte[] ba = movieImage2.getImage();
                    // Unlike slot one, a record with null bytes leaves slot two's boxes and
                    // checkboxes untouched, because they are set inside the decode block.
                    if (ba == null) {
                    } else {
                        try { // try is used here because someone may have put junk in the database
                            InputStream is = new ByteArrayInputStream(ba);
                            // Decoding failure clears the record in the catch, leaving the boxes
                            // as they were.
                            image2Data = new ImageData(is);
                            // Scaled like the poster when taller than maxImageHeight.
                            if (image2Data.height > maxImageHeight) {
                                image2Data = ImageUtils.resizeImageData(image2Data, maxImageHeight);
                            }
                            // Only set the Http URL location or File location boxes based on the URL that
                            // has been retrieved.
                            if (movieImage2.getImageURL().startsWith("file://")) {
                                image2FileLocationText.setText(movieImage2.getImageURL());
                                image2HTTPLocationText.setText("");
                            } else {
                                image2FileLocationText.setText("");
                                image2HTTPLocationText.setText(movieImage2.getImageURL());
                            }
                                    
                            // The stored default flags are restored into the checkboxes.
                            image2HTMLDefaultButton.setSelection(movieImage2.isHtmlDefault());
                            image2ViewDefaultButton.setSelection(movieImage2.isViewDefault());
                        } catch (Exception e) {
                            // Bad stored bytes make the slot behave as empty.
                            movieImage2 = null;
                        }
                    }
                } else {
                    image2HTTPLocationText.setText("");
                    image2FileLocationText.setText("");
                    image2HTMLDefaultButton.setSelection(false);
                    image2ViewDefaultButton.setSelection(false);
                }

                // Get the movie images that are already linked to this Movie - Image Two
                // We need to populate both boxes - the HTTP url location and the File location
                // Only load the desired image type
                movieImage3 = MovieFacade.getMovieImage(movie.getId(), 2, 2); // This is the second user image (Sequence 2)
                // Same loading rules as slot two, using the row with type 2 and sequence 2.
                if (movieImage3 != null) {
                    byte[] ba = movieImage3.getImage();
                    // A record with null bytes leaves slot three's boxes unchanged.
                    if (ba == null) {
                    } else {
                        try { // try is used here because someone may have put junk in the database
                            InputStream is = new ByteArrayInputStream(ba);
                            // Bad bytes drop the record in the catch.
                            image3Data = new ImageData(is);
                            // Taller images are scaled to maxImageHeight.
                            if (image3Data.height > maxImageHeight) {
                                image3Data = ImageUtils.resizeImageData(image3Data, maxImageHeight);
                            }
                            // Only set the Http URL location or File location boxes based on the URL that
                            // has been retrieved.
                            if (movieImage3.getImageURL().startsWith("file://")) {
                                image3FileLocationText.setText(movieImage3.getImageURL());
                                image3HTTPLocationText.setText("");
                            } else {
                                image3FileLocationText.setText("");
                                image3HTTPLocationText.setText(movieImage3.getImageURL());
                            }
                            image3HTMLDefaultButton.setSelection(movieImage3.isHtmlDefault());
                            image3ViewDefaultButton.setSelection(movieImage3.isViewDefault());
                        } catch (Exception e) {
                            // Undecodable stored bytes leave slot three without a record.
                            movieImage3 = null;
                        }
                    }
                } else {
                    image3HTTPLocationText.setText("");
                    image3FileLocationText.setText("");
                    image3HTMLDefaultButton.setSelection(false);
                    image3ViewDefaultButton.setSelection(false);
                }
            } catch (SQLException e) {
                // Database errors are logged and rethrown unchecked, which aborts building the
                // dialog or the reset that called this.
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        }
    }

    // ******************************************************
    // Save this information to the databae
    // @returns - true if successful, false if not
    // ******************************************************
    private boolean save() {
        // An unsaved movie has id 0, so no image row can be keyed to it yet.
        if (movie.getId() == 0) {
            GuiUtils.infoMessageBox(Activator.getMessage("msg_ImagesCannotBeSavedUntilTheMovieIsSaved"));
            return false;
        }

        // Validate this data
        if (!validate()) return false;

        // Check for existence of records
        if (movieImage1 != null) {
            // Sequence and type are set on every save, so records created by the handlers, which
            // carry only the id, get their full key.
            movieImage1.setSequence(0); // Poster images are allways sequence 0
            movieImage1.setType(0);
            // The checkbox states become the stored default flags.
            movieImage1.setHtmlDefault(image1HTMLDefaultButton.getSelection());
            movieImage1.setViewDefault(image1ViewDefaultButton.getSelection());
            // An update failure is logged and rethrown unchecked; the later slots are then not
            // written and dirty stays set.
            try {
                MovieFacade.updateMovieImage(movieImage1, null);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        } else {
            // Delete the existing record
            MovieImage movieImage = new MovieImage();
            // The delete needs only the key, so a throwaway record carries id, sequence 0 and type
            // 0.
            movieImage.setId(movie.getId());
            movieImage.setSequence(0); // Poster images are allways sequence 0
            movieImage.setType(0);
            try {
                // Runs even when no poster row exists.
                MovieFacade.deleteMovieImage(movieImage, null);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        }

        // Slot two is always written as sequence 1, type 2.
        if (movieImage2 != null) {
            movieImage2.setSequence(1);
            // Type 2 marks the user-defined images, as opposed to type 0 for the poster.
            movieImage2.setType(2);
            // The checkbox states become the stored default flags.
            movieImage2.setHtmlDefault(image2HTMLDefaultButton.getSelection());
            movieImage2.setViewDefault(image2ViewDefaultButton.getSelection());
            try {
                // Failures propagate unchecked after slot one has already been written.
                MovieFacade.updateMovieImage(movieImage2, null);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        } else {
            // Delete the existing one
            MovieImage movieImage = new MovieImage();
            // Key of slot two's row for deletion: movie id, sequence 1, type 2.
            movieImage.setId(movie.getId());
            movieImage.setSequence(1);
            movieImage.setType(2);
            try {
                MovieFacade.deleteMovieImage(movieImage, null);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        }

        // Slot three is always written as sequence 2, type 2.
        if (movieImage3 != null) {
            movieImage3.setSequence(2);
            movieImage3.setType(2);
            // The checkbox states become the stored default flags.
            movieImage3.setHtmlDefault(image3HTMLDefaultButton.getSelection());
            movieImage3.setViewDefault(image3ViewDefaultButton.getSelection());
            try {
                // Failures propagate unchecked after the first two slots have been written.
                MovieFacade.updateMovieImage(movieImage3, null);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        } else {
            // Delete the existing one
            MovieImage movieImage = new MovieImage();
            // Key of slot three's row for deletion: movie id, sequence 2, type 2.
            movieImage.setId(movie.getId());
            movieImage.setSequence(2);
            movieImage.setType(2);
            try {
                MovieFacade.deleteMovieImage(movieImage, null);
            } catch (SQLException e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            }
        }
        // Cleared only after all three writes return normally.
        dirty = false;
        return true;
    }

    // ******************************************************
    //  Recreate and redraw all of the canvases
    // ******************************************************
    private void redrawAllImages() {
        // Each canvas is disposed before its replacement is made; otherwise the new one would sit
        // beside the old one in the same composite.
        if (image1Canvas != null && !image1Canvas.isDisposed()) {
            image1Canvas.dispose();
        }
        // Recreating is what applies the new size hint, since a canvas's GridData is built only at
        // creation.
        createImage1Canvas();
        image1Canvas.redraw();
        if (image2Canvas != null && !image2Canvas.isDisposed()) {
            image2Canvas.dispose();
        }
        createImage2Canvas();
        image2Canvas.redraw();
        if (image3Canvas != null && !image3Canvas.isDisposed()) {
            image3Canvas.dispose();
        }
        createImage3Canvas();
        image3Canvas.redraw();
        // The shell-level composite is laid out with all descendants marked changed, so the new
        // hints take effect; pack then resizes the window to fit, letting it grow or shrink with
        // the images.
        parent.getParent().layout(true, true);
        parent.getParent().pack(true);
    }

      // ******************************************************
      // Create the image one Canvas
      // ******************************************************
      private void createImage1Canvas() {
      // Added to compositeImage1, which holds only this canvas.
      image1Canvas = new Canvas(compositeImage1, SWT.NONE);
      GridData gridData = new GridData();
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      if (image1Data != null) {
    	  // The label shows the size before scaling, so a 600 x 900 poster reads "600 x 900" even
    	  // when it is drawn smaller.
    	  imageSizeLabel1.setText(image1Data.width + " x " + image1Data.height);
    	  // Normally already scaled by populateImages, but pixels set by the IMDb lookup reach
    	  // here unscaled.
    	  if (image1Data.height > maxImageHeight) {
    		  image1Data = ImageUtils.resizeImageData(image1Data, maxImageHeight);
    	  }
    	  // The hints match the image, so a 400 x 580 image reserves exactly 400 by 580 pixels.
    	  gridData.heightHint = image1Data.height;
    	  gridData.widthHint = image1Data.width;
      } else { // No image: reserve a default-sized area
    	  imageSizeLabel1.setText("");
	      // An empty slot reserves a 160 by 160 area and blanks the size label.
	      gridData.heightHint = 160;
	      gridData.widthHint = 160;
      }

      // FILL alignment plus grabbing excess space lets the canvas take any spare room in its cell.
      gridData.grabExcessVerticalSpace = true;
      gridData.grabExcessHorizontalSpace = true;
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      image1Canvas.setLayoutData(gridData);
      image1Canvas.setLayout(gridLayout);
      // Every paint of the canvas rebuilds the native image from image1Data.
      image1Canvas.addPaintListener(new PaintListener() {
          public void paintControl(PaintEvent evt) {
              image1PaintControl(evt);
          }
      });
  }

  // ******************************************************
  // Create the image two Canvas
  // ******************************************************
  private void createImage2Canvas() {
	  // Added to compositeImage2, which holds only this canvas.
	  image2Canvas = new Canvas(compositeImage2, SWT.NONE);
	  GridData gridData = new GridData();
	  gridData.verticalAlignment = GridData.FILL;
	  gridData.horizontalAlignment = GridData.FILL;
	  if (image2Data != null) {
		  // The label records the size before any scaling.
		  imageSizeLabel2.setText(image2Data.width + " x " + image2Data.height);
		  // Pixels from a download or a file reach here unscaled and are scaled to maxImageHeight
		  // if taller.
		  if (image2Data.height > maxImageHeight) {
			  image2Data = ImageUtils.resizeImageData(image2Data, maxImageHeight);
		  }
		  // The hints equal the possibly scaled image size.
		  gridData.heightHint = image2Data.height;
		  gridData.widthHint = image2Data.width;
	  } else { // No image: reserve a default-sized area
		  // An empty slot reserves a square of DEFAULT_IMAGE_HEIGHT on each side.
		  gridData.heightHint = DEFAULT_IMAGE_HEIGHT;
		  gridData.widthHint = DEFAULT_IMAGE_HEIGHT;
		  imageSizeLabel2.setText("");
	  }
      gridData.grabExcessVerticalSpace = true;
      gridData.grabExcessHorizontalSpace = true;
      GridLayout gridLayout = new GridLayout();
      image2Canvas.setLayoutData(gridData);
      image2Canvas.setLayout(gridLayout);
      // Each paint rebuilds slot two's native image from image2Data.
      image2Canvas.addPaintListener(new PaintListener() {
          public void paintControl(PaintEvent evt) {
              image2PaintControl(evt);
          }
      });
  }

  // ******************************************************
  // Create the image three Canvas
  // ******************************************************  
  private void createImage3Canvas() {
      // Added to compositeImage3, which holds only this canvas.
      image3Canvas = new Canvas(compositeImage3, SWT.NONE);
      GridData gridData = new GridData();
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      if (image3Data != null) {
    	  // The size label shows the unscaled dimensions.
    	  imageSizeLabel3.setText(image3Data.width + " x " + image3Data.height);
    	  // Downloaded or file images are scaled here when taller than the limit.
    	  if (image3Data.height > maxImageHeight) {
    		  image3Data = ImageUtils.resizeImageData(image3Data, maxImageHeight);
    	  }
    	  // The hints equal the possibly scaled image size.
    	  gridData.heightHint = image3Data.height;
    	  gridData.widthHint = image3Data.width;
      } else { // No image: reserve a default-sized area
	      // An empty slot reserves the default square.
	      gridData.heightHint = DEFAULT_IMAGE_HEIGHT;
	      gridData.widthHint = DEFAULT_IMAGE_HEIGHT;
	      imageSizeLabel3.setText("");
      }
      
      gridData.grabExcessHorizontalSpace = true;
      gridData.grabExcessVerticalSpace = true;
      GridLayout gridLayout = new GridLayout();
      image3Canvas.setLayoutData(gridData);
      image3Canvas.setLayout(gridLayout);
      // Each paint rebuilds slot three's native image from image3Data.
      image3Canvas.addPaintListener(new PaintListener() {
          public void paintControl(PaintEvent evt) {
              image3PaintControl(evt);
          }
      });
  }
  
    // ******************************************************
    // Create the controls in the dialog box
    // ******************************************************
    public Control createDialogArea(Composite parent) {
    	SWTResourceManager.registerResourceUser(parent);
        // Set the drop target so that drop targets outside of the
        // http download location are disabled.
        setBlankDropTarget(parent);
        
        // Kept so redrawAllImages and the reset handler can reach the dialog area and its
        // shell-level parent.
        this.parent = parent;
        GridLayout parentLayout = new GridLayout();
        parentLayout.marginWidth = 10;
        // Three columns, one per image section; the separator and the button row below each span
        // all three.
        parentLayout.numColumns = 3;
      GridData gridData = new GridData();
      gridData.grabExcessVerticalSpace = true;
      gridData.grabExcessHorizontalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      parent.setLayoutData(gridData);
      parentLayout.makeColumnsEqualWidth = false;
      parent.setLayout(parentLayout);
      
// Composite for Section 1 IMDB Movie Poster
      compositeSection1 = new Composite(parent, SWT.NONE);
      // Each section stacks title, image area, size label and controls in one column.
      GridLayout composite1Layout = new GridLayout();
      composite1Layout.numColumns = 1;
      composite1Layout.makeColumnsEqualWidth = false;
      gridData = new GridData();
      gridData.grabExcessHorizontalSpace = true;
      gridData.grabExcessVerticalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      compositeSection1.setLayoutData(gridData);
      compositeSection1.setLayout(composite1Layout);

      // The same field is reused for every section's title, so after construction it refers to
      // section three's label.
      dialogTitle = new Label(compositeSection1, SWT.NONE);
      dialogTitle.setText(Activator.getMessage("msg_IMDbMoviePoster"));
      gridData = new GridData();
        gridData.horizontalIndent = 8;
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.horizontalAlignment = GridData.BEGINNING;
      dialogTitle.setLayoutData(gridData);
            dialogTitle.setFont(
                    SWTResourceManager.getFont(
                            "Tahoma", 9, SWT.BOLD, false, false));

        // Composite for the first image
        compositeImage1 = new Composite(compositeSection1, SWT.NONE);
        // Holder whose only child is the slot one canvas that redrawAllImages recreates.
        GridLayout composite3Layout = new GridLayout();
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        compositeImage1.setLayoutData(gridData);
        compositeImage1.setLayout(composite3Layout);

        // label for size of image 1
        imageSizeLabel1 = new Label(compositeSection1, SWT.NONE);
      // Small bold font for the width x height text under the image.
      imageSizeLabel1.setFont(
          SWTResourceManager.getFont(
              "Arial", 7, SWT.BOLD, false, false));
      gridData = new GridData();
      gridData.verticalIndent = 0;
      gridData.horizontalIndent = 8;
      imageSizeLabel1.setLayoutData(gridData);

        // Control column for the poster: URL box, lookup button, two default checkboxes and the
        // remove button.
        composite2 = new Composite(compositeSection1, SWT.NONE);
        GridLayout composite2Layout = new GridLayout();
        composite2Layout.makeColumnsEqualWidth = false;
        composite2Layout.numColumns = 1;
        composite2Layout.verticalSpacing = 10;
      GridData composite2LData = new GridData();
        composite2LData.verticalIndent = 0;
        composite2.setLayoutData(composite2LData);
        composite2.setLayout(composite2Layout);
      GridData fieldLData = new GridData();
      // Shared height constant keeps all URL and file boxes the same height.
      fieldLData.heightHint = Activator.TEXT_HEIGHT_HINT;
      fieldLData.widthHint = 300;
        // Entries are capped at 500 characters.
        image1HTTPLocationText = new Text(composite2, SWT.SINGLE | SWT.BORDER);
        image1HTTPLocationText.setTextLimit(500);
        image1HTTPLocationText.setLayoutData(fieldLData);
        // Triggers the IMDb lookup handler wired in hookActions.
        upload1Button = new Button(composite2, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.verticalAlignment = GridData.BEGINNING;
      // Forty pixels wider than the standard button to fit the longer label.
      gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 40;
      gridData.heightHint = 28;
        upload1Button.setText(Activator.getMessage("msg_IMDbLookup"));
      // Interim size only; the grid layout later sets the bounds from the GridData hints.
      upload1Button.setSize(120, 28);
        upload1Button.setLayoutData(gridData);
        // Check-style buttons, kept to at most one ticked per group by the listeners in
        // hookActions.
        image1HTMLDefaultButton = new Button(composite2, SWT.CHECK | SWT.LEFT);
        GridData buttonLData = new GridData();
        image1HTMLDefaultButton.setLayoutData(buttonLData);
        image1HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
        image1ViewDefaultButton = new Button(composite2, SWT.CHECK | SWT.LEFT);
        buttonLData = new GridData();
        image1ViewDefaultButton.setLayoutData(buttonLData);
        image1ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
        removeImage1Button = new Button(composite2, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
      gridData.heightHint = 28;
        removeImage1Button.setText(Activator.getMessage("msg_RemoveImage"));
        removeImage1Button.setLayoutData(gridData);


// Composite for Section 2 User Defined Image Name 1
      compositeSection2 = new Composite(parent, SWT.NONE);
      // Second section, laid out like the first but with file and HTTP sources.
      GridLayout composite1Layout1 = new GridLayout();
      composite1Layout1.numColumns = 1;
      composite1Layout1.makeColumnsEqualWidth = false;
      gridData = new GridData();
      gridData.grabExcessHorizontalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      gridData.grabExcessVerticalSpace = true;
      compositeSection2.setLayoutData(gridData);
      compositeSection2.setLayout(composite1Layout1);

      dialogTitle = new Label(compositeSection2, SWT.NONE);
      dialogTitle.setText(Activator.getMessage("msg_UserDefinedImageOne"));
      gridData = new GridData();
        gridData.horizontalIndent = 8;
      dialogTitle.setLayoutData(gridData);
            dialogTitle.setFont(
                    SWTResourceManager.getFont(
                            "Tahoma", 9, SWT.BOLD, false, false));

        // Composite for the second image
        compositeImage2 = new Composite(compositeSection2, SWT.NONE);
        // Holder whose only child is slot two's recreated canvas.
        GridLayout composite3Layout1 = new GridLayout();
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        compositeImage2.setLayoutData(gridData);
        compositeImage2.setLayout(composite3Layout1);

        // label for size of image 2
        imageSizeLabel2 = new Label(compositeSection2, SWT.NONE);
      imageSizeLabel2.setFont(
          SWTResourceManager.getFont(
              "Arial", 7, SWT.BOLD, false, false));
      gridData = new GridData();
      gridData.verticalIndent = 0;
      // A larger indent than section one's size label.
      gridData.horizontalIndent = 14;
      imageSizeLabel2.setLayoutData(gridData);

        // Same field as section one's control column, now pointing at section two's.
        composite2 = new Composite(compositeSection2, SWT.NONE);
        GridLayout composite2Layout1 = new GridLayout();
        composite2Layout1.makeColumnsEqualWidth = false;
        composite2Layout1.numColumns = 1;
      gridData = new GridData();
      gridData.verticalIndent = 0;
      gridData.verticalAlignment = GridData.BEGINNING;
      gridData.horizontalAlignment = GridData.BEGINNING;
        composite2.setLayoutData(gridData);
        composite2.setLayout(composite2Layout1);      

        // Single column: file box, Browse, URL box, Upload, the two default checkboxes and Remove,
        // top to bottom.
        textArea2Composite = new Composite(composite2, SWT.NONE);
        GridLayout textGridLayout = new GridLayout();
        textGridLayout.numColumns = 1;
        textGridLayout.verticalSpacing = 10;
      GridData textLData = new GridData();
      textLData.verticalIndent = 0;
      textLData.horizontalAlignment = GridData.BEGINNING;
      textLData.verticalAlignment = GridData.BEGINNING;
        textArea2Composite.setLayoutData(textLData);
        textArea2Composite.setLayout(textGridLayout);

        // File Location For Image 2
        GridData fieldLData1 = new GridData();
        fieldLData1.heightHint = Activator.TEXT_HEIGHT_HINT;
        fieldLData1.widthHint = 300;
        fieldLData1.horizontalAlignment = GridData.BEGINNING;
        fieldLData1.verticalAlignment = GridData.BEGINNING;
        // Filled by the Browse handler or by populateImages; entries are capped at 500 characters.
        image2FileLocationText = new Text(textArea2Composite, SWT.SINGLE | SWT.BORDER);
        image2FileLocationText.setTextLimit(500);
        image2FileLocationText.setLayoutData(fieldLData1);
        file2OpenButton = new Button(textArea2Composite, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.verticalAlignment = GridData.BEGINNING;
        // Twenty-eight pixels wider than a standard button.
        gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
        gridData.heightHint = 28;
        file2OpenButton.setText(Activator.getMessage("msg_Browse..."));
        file2OpenButton.setSize(88, 28);
        file2OpenButton.setLayoutData(gridData);

        // HTTP Download Location for Image 2
        GridData fieldLData2 = new GridData();
        fieldLData2.heightHint = Activator.TEXT_HEIGHT_HINT;
        fieldLData2.widthHint = 300;
        fieldLData2.horizontalAlignment = GridData.BEGINNING;
        fieldLData2.verticalAlignment = GridData.BEGINNING;
        // Read by the upload2 action and filled in by drops on section two.
        image2HTTPLocationText = new Text(textArea2Composite, SWT.SINGLE | SWT.BORDER);
        image2HTTPLocationText.setTextLimit(500);
        image2HTTPLocationText.setLayoutData(fieldLData2);
        upload2Button = new Button(textArea2Composite, SWT.PUSH);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.verticalAlignment = GridData.BEGINNING;
      gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
        gridData.heightHint = 28;
        // Runs the upload2 action through the listener in hookActions.
        upload2Button.setText(Activator.getMessage("msg_Upload"));
      upload2Button.setSize(88, 28);
        upload2Button.setLayoutData(gridData);

        // One of three HTML-default checkboxes kept mutually exclusive by hookActions.
        image2HTMLDefaultButton = new Button(textArea2Composite, SWT.CHECK | SWT.LEFT);
        GridData buttonLData1 = new GridData();
        image2HTMLDefaultButton.setLayoutData(buttonLData1);
        image2HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
        image2ViewDefaultButton = new Button(textArea2Composite, SWT.CHECK | SWT.LEFT);
        GridData buttonLData2 = new GridData();
        image2ViewDefaultButton.setLayoutData(buttonLData2);
        image2ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
        // Clears slot two through the listener wired in hookActions.
        removeImage2Button = new Button(textArea2Composite, SWT.PUSH);
        gridData = new GridData();
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.heightHint = 28;
        removeImage2Button.setText(Activator.getMessage("msg_RemoveImage"));
        removeImage2Button.setLayoutData(gridData);

        // URLs dropped anywhere over section two are written into its HTTP box and then downloaded
        // via upload2.
        setImageUrlDropTarget(compositeSection2, image2HTTPLocationText, 2);


// Composite for Section 3 User Defined Image Name 2
      compositeSection3 = new Composite(parent, SWT.NONE);
      // Third section, mirroring the second for slot three.
      GridLayout composite1Layout2 = new GridLayout();
      composite1Layout2.numColumns = 1;
      composite1Layout2.makeColumnsEqualWidth = false;
      gridData = new GridData();
      gridData.grabExcessHorizontalSpace = true;
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      gridData.grabExcessVerticalSpace = true;
      compositeSection3.setLayoutData(gridData);
      compositeSection3.setLayout(composite1Layout2);

      dialogTitle = new Label(compositeSection3, SWT.NONE);
      dialogTitle.setText(Activator.getMessage("msg_UserDefinedImageTwo"));
      gridData = new GridData();
        gridData.horizontalIndent = 8;
      dialogTitle.setLayoutData(gridData);
            dialogTitle.setFont(
                    SWTResourceManager.getFont(
                            "Tahoma", 9, SWT.BOLD, false, false));

        // Composite for the third image
        compositeImage3 = new Composite(compositeSection3, SWT.NONE);
        // Holder whose only child is slot three's recreated canvas.
        GridLayout composite3Layout2 = new GridLayout();
        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        compositeImage3.setLayoutData(gridData);
        compositeImage3.setLayout(composite3Layout2);

        // label for size of image 3
        imageSizeLabel3 = new Label(compositeSection3, SWT.NONE);
        imageSizeLabel3.setFont(
                SWTResourceManager.getFont(
                        "Arial", 7, SWT.BOLD, false, false));
        gridData = new GridData();
        gridData.verticalIndent = 0;
        gridData.horizontalIndent = 14;
        imageSizeLabel3.setLayoutData(gridData);

        // Final reassignment of this field, to section three's control column.
        composite2 = new Composite(compositeSection3, SWT.NONE);
        GridLayout composite2Layout2 = new GridLayout();
        composite2Layout2.makeColumnsEqualWidth = false;
        composite2Layout2.numColumns = 1;
        gridData = new GridData();
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.verticalIndent = 0;
        gridData.horizontalAlignment = GridData.BEGINNING;
        composite2.setLayoutData(gridData);
        composite2.setLayout(composite2Layout2);

        // Single column holding slot three's controls, in the same order as slot two's.
        textArea3Composite = new Composite(composite2, SWT.NONE);
        GridLayout textGridLayout1 = new GridLayout();
        textGridLayout1.numColumns = 1;
        textGridLayout1.verticalSpacing = 10;
        GridData textLData1 = new GridData();
        textLData1.horizontalIndent = 0;
        textLData1.verticalIndent = 0;
        textLData1.horizontalAlignment = GridData.BEGINNING;
        textLData1.verticalAlignment = GridData.BEGINNING;
        textArea3Composite.setLayoutData(textLData1);
        textArea3Composite.setLayout(textGridLayout1);

        // File Location For Image 3
        GridData fieldLData3 = new GridData();
        fieldLData3.verticalAlignment = GridData.BEGINNING;
        fieldLData3.horizontalAlignment = GridData.BEGINNING;
        fieldLData3.heightHint = Activator.TEXT_HEIGHT_HINT;
        fieldLData3.widthHint = 300;
        // Filled by the Browse handler or by populateImages for slot three.
        image3FileLocationText = new Text(textArea3Composite, SWT.SINGLE | SWT.BORDER);
        image3FileLocationText.setTextLimit(500);
        image3FileLocationText.setLayoutData(fieldLData3);
        file3OpenButton = new Button(textArea3Composite, SWT.PUSH);
        gridData = new GridData();
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
        gridData.heightHint = 28;
        file3OpenButton.setText(Activator.getMessage("msg_Browse..."));
        file3OpenButton.setSize(88, 28);
        file3OpenButton.setLayoutData(gridData);

        // HTTP Download Location for Image 3
        GridData fieldLData4 = new GridData();
        fieldLData4.verticalAlignment = GridData.BEGINNING;
        fieldLData4.horizontalAlignment = GridData.BEGINNING;
        fieldLData4.heightHint = Activator.TEXT_HEIGHT_HINT;
        fieldLData4.widthHint = 300;
        // Read by upload3 and filled in by drops on section three.
        image3HTTPLocationText = new Text(textArea3Composite, SWT.SINGLE | SWT.BORDER);
        image3HTTPLocationText.setTextLimit(500);
        image3HTTPLocationText.setLayoutData(fieldLData4);
        upload3Button = new Button(textArea3Composite, SWT.PUSH);
        gridData = new GridData();
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.horizontalAlignment = GridData.BEGINNING;
      gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 28;
        gridData.heightHint = 28;
        upload3Button.setText(Activator.getMessage("msg_Upload"));
      upload3Button.setSize(88, 28);
        upload3Button.setLayoutData(gridData);

        image3HTMLDefaultButton = new Button(textArea3Composite, SWT.CHECK | SWT.LEFT);
        GridData buttonLData3 = new GridData();
        image3HTMLDefaultButton.setLayoutData(buttonLData3);
        image3HTMLDefaultButton.setText(Activator.getMessage("msg_DefaultHTMLImage"));
        image3ViewDefaultButton = new Button(textArea3Composite, SWT.CHECK | SWT.LEFT);
        GridData buttonLData4 = new GridData();
        image3ViewDefaultButton.setLayoutData(buttonLData4);
        image3ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));
        removeImage3Button = new Button(textArea3Composite, SWT.PUSH);
        gridData = new GridData();
        gridData.verticalAlignment = GridData.BEGINNING;
      gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.heightHint = 28;
        removeImage3Button.setText(Activator.getMessage("msg_RemoveImage"));
        removeImage3Button.setLayoutData(gridData);
        
        // Dropped URLs over section three load into slot three via upload3.
        setImageUrlDropTarget(compositeSection3, image3HTTPLocationText, 3);

      // Thin strip spanning the three columns that holds the separator line above the buttons.
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayout compositeLayout = new GridLayout();
      compositeLayout.makeColumnsEqualWidth = true;
      compositeLayout.marginHeight = 1;
      GridData compositeLData = new GridData();
      compositeLData.horizontalAlignment = GridData.FILL;
      compositeLData.grabExcessHorizontalSpace = true;
      compositeLData.horizontalSpan = 3;
      compositeLData.verticalIndent = 0;
      compositeLData.verticalAlignment = GridData.BEGINNING;
      compositeLData.heightHint = 6;
      composite.setLayoutData(compositeLData);
      composite.setLayout(compositeLayout);

      GridData gridData1 = new GridData();
      gridData1.horizontalAlignment = GridData.FILL;
      gridData1.grabExcessHorizontalSpace = true;
      gridData1.verticalAlignment = GridData.END;
      // Horizontal separator anchored to the strip's bottom edge.
      Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL
              | SWT.SHADOW_IN | SWT.BORDER);
      label.setLayoutData(gridData1);

        // Buttons
      Composite composite10 = new Composite(parent, SWT.NONE);
        // Four columns put Save, Help, Reset and Close on one centred row.
        GridLayout composite10Layout = new GridLayout();
        composite10Layout.numColumns = 4;
        composite10Layout.makeColumnsEqualWidth = false;
      GridData composite10LData = new GridData();
        composite10LData.horizontalAlignment = GridData.CENTER;
        composite10LData.horizontalSpan = 3;
        composite10LData.grabExcessHorizontalSpace = true;
      composite10LData.verticalAlignment = GridData.BEGINNING;
        composite10.setLayoutData(composite10LData);
        composite10.setLayout(composite10Layout);
  
        // Saves through the listener added in hookActions.
        saveButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
        saveButton.setText(Activator.getMessage("msg_Save"));
      GridData imdbButtonLData = new GridData();
      imdbButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
      imdbButtonLData.heightHint = 28;
        saveButton.setLayoutData(imdbButtonLData);
      saveButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);

        helpButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
        GridData applyButtonLData = new GridData();
      applyButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
      applyButtonLData.heightHint = 28;
        applyButtonLData.horizontalIndent = 5;
        helpButton.setLayoutData(applyButtonLData);
        helpButton.setText(Activator.getMessage("msg_Help"));
        helpButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Looks up the application's help action by id and points it at the help topic for
                // this dialog before running it.
                ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
                HelpAction helpAction = (HelpAction) aaba.getIAction("moviemanager.HelpAction");
                helpAction.setHelpId("MovieImages");
                helpAction.run(); 
            }
        });

        // Reloads stored images through the listener in hookActions.
        resetButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
        resetButton.setText(Activator.getMessage("msg_Reset"));
        GridData buttonLData5 = new GridData();
        buttonLData5.widthHint = Activator.BUTTON_STANDARD_WIDTH;
        buttonLData5.heightHint = 28;
        buttonLData5.horizontalIndent = 5;
        resetButton.setLayoutData(buttonLData5);
        resetButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
        
        // Routes to handleShellCloseEvent so the unsaved-changes prompt applies.
        closeButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
        closeButton.setText(Activator.getMessage("msg_Close"));
      GridData buttonLData6 = new GridData();
      buttonLData6.widthHint = Activator.BUTTON_STANDARD_WIDTH;
      buttonLData6.heightHint = 28;
        buttonLData6.horizontalIndent = 5;
        closeButton.setLayoutData(buttonLData6);
        closeButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);

        // Listeners are attached only once every widget they use exists.
        hookActions();

        // Loads the movie and its records before the first draw, so the canvases are sized from
        // stored images.
        populateImages();

        // Creates the first canvases; until this call the image composites are empty.
        redrawAllImages();
        // Applied last so the canvases just created get the colours too.
        GuiUtils.setDefaultColors(parent); // apply the default colors

        return parent;
    }
  
    // ******************************************************
    // Paint Control One
    // ******************************************************
    private void image1PaintControl(PaintEvent evt) {
        // Paints with the event's graphics context, so drawing is clipped to the canvas.
        paintImage1(evt.gc);
    }

    // ******************************************************
    // Paint Image One
    // ******************************************************
    private void paintImage1(GC gc) {
        // Releases any image left from an earlier paint before building a new one.
        GuiUtils.cleanupImage(image1);
        if (image1Data != null) {
            try {
                // The native image is built from the pixels on each paint and released right after
                // drawing, so none outlives the paint call.
                image1 = new Image(PlatformUI.getWorkbench().getDisplay(), image1Data);
                gc.drawImage(image1, 0, 0);
                GuiUtils.cleanupImage(image1);
          } catch (SWTException ex) {
            // A failed image build is logged and the field is nulled; the canvas stays blank.
            GuiUtils.logError(ex.getMessage(), ex);
            image1 = null;
            }
        }
    }

    // ******************************************************
    // Paint Control Two
    // ******************************************************
    private void image2PaintControl(PaintEvent evt) {
        // Delegates to paintImage2 with the event's graphics context.
        paintImage2(evt.gc);
    }

    // ******************************************************
    // Paint Image Two
    // ******************************************************
    private void paintImage2(GC gc) {
        // Releases any image left from an earlier paint.
        GuiUtils.cleanupImage(image2);

        if (image2Data != null) {
            try {
                // Built, drawn at the canvas origin and released within one paint.
                image2 = new Image(PlatformUI.getWorkbench().getDisplay(), image2Data);
                gc.drawImage(image2, 0, 0);
                GuiUtils.cleanupImage(image2);
          } catch (SWTException ex) {
            // Logged and nulled on failure, leaving the canvas blank.
            GuiUtils.logError(ex.getMessage(), ex);
            image2 = null;
            }
        }
    }

    // ******************************************************
    // Paint Control Three
    // ******************************************************
    private void image3PaintControl(PaintEvent evt) {
        // Delegates to paintImage3 with the event's graphics context.
        paintImage3(evt.gc);      
    }
    
    // ******************************************************
    // Paint Image Three
    // ******************************************************
    private void paintImage3(GC gc) {
        // Releases any image left from an earlier paint.
        GuiUtils.cleanupImage(image3);
        if (image3Data != null) {
            try {
                // Built, drawn at the canvas origin and released within one paint.
                image3 = new Image(PlatformUI.getWorkbench().getDisplay(), image3Data);
                gc.drawImage(image3, 0, 0);
                GuiUtils.cleanupImage(image3);
          } catch (SWTException ex) {
            // Logged and nulled on failure, leaving the canvas blank.
            GuiUtils.logError(ex.getMessage(), ex);
            image3 = null;
            }
        }
    }

    // *************************************************************************
    // Returns the contents of the file in a byte array.
    // @param fileName the file this method should read
    // @return byte[] Returns a byte[] array of the contents of the file
    // *************************************************************************
    public static byte[] getBytesFromFile(String fileName) throws IOException {
        // Opening the stream throws FileNotFoundException, an IOException, for a missing or
        // unreadable file, before the try is entered.
        File file = new File(fileName);
        InputStream is = new FileInputStream(file);
        // The finally block closes the stream on every path, including the early return and the
        // thrown IOException.
        try {
      
        // Get the size of the file
        long length = file.length();
      
        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
        // File is too large
            return null;
        }
      
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];
      
        // Read in the bytes
        int offset = 0;
        // A read may return fewer bytes than requested, so the loop repeats until the array is
        // full or the stream reports end of file with -1.
        int numRead = 0;
        // If the first read returns 8192 of 10000 bytes, offset becomes 8192 and the next read
        // asks for the remaining 1808. An empty file gives a zero-length array and the loop is not
        // entered.
        while (offset < bytes.length
            && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }
      
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // Fewer bytes than the length reported at the start means the stream ended early, so
            // the partial array is not returned.
            throw new IOException("Could not completely read file "+file.getName());
        }
      
        return bytes;
        } finally {
            is.close();
        }
    }
  
    // ******************************************************
    // Validate the fields on the screen
    // ******************************************************
    private boolean validate() {
        // Make sure the user has a view default screen image set
        if (movieImage1 == null || movieImage1.getImage() == null) {
        } else {
            // If slot one holds image bytes, some screen-default box must be ticked; the same test
            // follows for slots two and three, so any filled slot requires one screen default.
            if (!image1ViewDefaultButton.getSelection() && 
                    !image2ViewDefaultButton.getSelection() &&
                    !image3ViewDefaultButton.getSelection()) {
                // The first failing check returns immediately, so only one message is shown.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultScreenImage"));
                return false;
            }
        }
        if (movieImage2 == null || movieImage2.getImage() == null) {
        } else {
            // Same requirement, triggered by slot two holding bytes.
            if (!image1ViewDefaultButton.getSelection() && 
                    !image2ViewDefaultButton.getSelection() &&
                    !image3ViewDefaultButton.getSelection()) {
                // Shown when slot two has bytes but no screen default is ticked.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultScreenImage"));
                return false;
            }
        }
        if (movieImage3 == null || movieImage3.getImage() == null) {
        } else {
            // Same requirement, triggered by slot three holding bytes.
            if (!image1ViewDefaultButton.getSelection() && 
                    !image2ViewDefaultButton.getSelection() &&
                    !image3ViewDefaultButton.getSelection()) {
                // Shown when slot three has bytes but no screen default is ticked.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultScreenImage"));
                return false;
            }
        }

        // Make sure the user has a view default html image set
        if (movieImage1 == null || movieImage1.getImage() == null) {
        } else {
            // A filled slot also requires one ticked HTML-default box.
            if (!image1HTMLDefaultButton.getSelection() && 
                    !image2HTMLDefaultButton.getSelection() &&
                    !image3HTMLDefaultButton.getSelection()) {
                // Shown when slot one has bytes but no HTML default is ticked.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultHTMLImage"));
                return false;
            }
        }
        if (movieImage2 == null || movieImage2.getImage() == null) {
        } else {
            // Same HTML-default requirement, triggered by slot two.
            if (!image1HTMLDefaultButton.getSelection() && 
                    !image2HTMLDefaultButton.getSelection() &&
                    !image3HTMLDefaultButton.getSelection()) {
                // Shown when slot two has bytes but no HTML default is ticked.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultHTMLImage"));
                return false;
            }
        }
        if (movieImage3 == null || movieImage3.getImage() == null) {
        } else {
            // Same HTML-default requirement, triggered by slot three.
            if (!image1HTMLDefaultButton.getSelection() && 
                    !image2HTMLDefaultButton.getSelection() &&
                    !image3HTMLDefaultButton.getSelection()) {
                // Shown when slot three has bytes but no HTML default is ticked.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseSelectTheDefaultHTMLImage"));
                return false;
            }
        }

        // The selection checks below only apply when at least one image is present
        if ((movieImage1 != null && movieImage1.getImage() != null)
                || (movieImage2 != null && movieImage2.getImage() != null)
                || (movieImage3 != null && movieImage3.getImage() != null)) {
            // Make sure the selected default screen image has an image
            if (image1ViewDefaultButton.getSelection() && (movieImage1 == null || movieImage1.getImage() == null)){
                // A ticked screen default on a slot without bytes is rejected; with a poster
                // loaded and slot two empty but ticked, this check for slot two fails. A record
                // loaded with null bytes counts as empty.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultScreenImageSelected"));
                return false;
            }
            if (image2ViewDefaultButton.getSelection() && (movieImage2 == null || movieImage2.getImage() == null)){
                // Rejects a screen default ticked on an empty slot two.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultScreenImageSelected"));
                return false;
            }
            if (image3ViewDefaultButton.getSelection() && (movieImage3 == null || movieImage3.getImage() == null)){
                // Rejects a screen default ticked on an empty slot three.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultScreenImageSelected"));
                return false;
            }    
        
            // Make sure the selected HTML default image has an image
            if (image1HTMLDefaultButton.getSelection() && (movieImage1 == null || movieImage1.getImage() == null)){
                // A ticked HTML default must also point at a slot that holds bytes.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultHTMLImageSelected"));
                return false;
            }
            if (image2HTMLDefaultButton.getSelection() && (movieImage2 == null || movieImage2.getImage() == null)){
                // Rejects an HTML default ticked on an empty slot two.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultHTMLImageSelected"));
                return false;
            }
            if (image3HTMLDefaultButton.getSelection() && (movieImage3 == null || movieImage3.getImage() == null)){
                // Rejects an HTML default ticked on an empty slot three.
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidDefaultHTMLImageSelected"));
                return false;
            }
        }
        // Also reached with all three slots empty, whatever boxes are ticked.
        return true;
    } 

    // ************************************************************
    // Set up support for drop targets.  This drop target
    // will check to see if the user has dragged and dropped
    // an image url, and then initiate the loading of that url.
    //
    // @params - the composite to set the drop target on
    // ************************************************************
    private void setImageUrlDropTarget(Composite composite, final Text text, final int buttonNum) {
        // Set up support for drop targets
        final int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
    
        // Registered on a section composite, so it receives drops anywhere over that section's
        // widgets.
        final DropTarget target = new DropTarget(composite, operations);
        // Only URL data is offered to this listener.
        target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
        target.addDropListener (new DropTargetAdapter() {
    
            // A drag whose operation is none is switched to a link so the pointer shows it can be
            // dropped.
            public void dragEnter(DropTargetEvent e) {
                if (e.detail == DND.DROP_NONE) {
                    e.detail = DND.DROP_LINK;
                }
            }
            
            // Applies the same switch when a modifier key changes the operation mid-drag.
            public void dragOperationChanged(DropTargetEvent e) {
                if (e.detail == DND.DROP_NONE) {
                    e.detail = DND.DROP_LINK;
                }
            }
    
            // Writes the dropped URL into the section's HTTP box, then runs that section's upload
            // action.
            public void drop(DropTargetEvent event) {
                // Missing data rejects the drop and leaves the box unchanged.
                if (event.data == null) {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                try {
                    // URLTransfer delivers its data as a String.
                    String temp = (String) event.data;
                    GuiUtils.logDebugInfo("****** Drop Target Received " + text + "*******");
    
                    // Dropped URL data may carry further lines; only the text before the first
                    // newline is kept. A newline at position 0 leaves the text whole.
                    int i = temp.indexOf('\n');
                    if (i > 0) {
                        temp = temp.substring(0, i);
                    }
                    // The action reads the box, so it must be filled before the upload runs.
                    text.setText(temp);
                    
                    // If a valid button number has been sent in, run the
                    // matching upload action, thus loading the dropped url.
                    if (buttonNum == 2) {
                        // Slot two's action validates, downloads and stores the URL just written.
                        upload2.run();
                    } else if (buttonNum == 3) {
                        // Slot three's action does the same for section three.
                        upload3.run();
                    }
                } catch (Exception ex) {
                    // Failures are logged without a message box.
                    GuiUtils.logError(ex);
                }
            }
        });
    }
  
    // ******************************************************
    // Handle the shell close event
    // If the screen is dirty then prompt for save
    // ******************************************************
    @Override
    protected void handleShellCloseEvent() {
        // A clean dialog closes without asking.
        if (dirty) {
            // The answer picks between closing without saving and saving first.
            int result = GuiUtils.infoYesNoMessageBox(Activator.getMessage("msg_Doyouwanttosaveanychanges"));
            if (result == SWT.NO) {
                // Answering no closes without saving, leaving the database unchanged.
                super.handleShellCloseEvent();
            }
            if (result == SWT.YES) {
                // A failed save returns before closing so the user can correct the input.
                if (!save()) {
                    return; // Save not successful - don't let window close
                }
            }
        }
        // Closes a clean dialog, or one whose changes were just saved.
        super.handleShellCloseEvent();
    }
}
