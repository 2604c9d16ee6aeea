/*
 * Lets the user edit up to three images for the actor open in the active actor details editor.
 * Slot one is filled by an IMDb lookup; slots two and three are filled from a local file, a typed
 * http URL or a URL dropped onto the section. createDialogArea builds three side-by-side sections,
 * then hookActions attaches the listeners, populateImages loads the stored records through
 * MovieFacade, and redrawAllImages rebuilds the canvases. Each slot keeps an ActorImage record for
 * the database and a decoded ImageData for display, and every edit sets the dirty flag. save
 * checks the default-view check boxes through validate, then writes or deletes each slot's row;
 * closing while dirty offers to save first.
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
import moviemanager.generate.ImdbActorLoader;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.editors.ActorDetailsEditor;
import moviemanager.gui.editors.ActorDetailsEditorInput;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.vo.Actor;
import moviemanager.vo.ActorImage;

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
 * A dialog to edit the 'image' field for the actor
 */
public class ActorImageDialog extends Dialog {
	/**
	 * Reassigned three times in createDialogArea, once for each section's control holder, so after
	 * setup it refers only to the slot-three holder.
	 */
	private Composite composite2;
	private Button resetButton;
	private Button saveButton;	
	private Label dialogTitle;	
	ProgressBar progressBar;
	private Button closeButton;
	/** Actor Image 1 information */
	private ActorImage actorImage1 = null;
	/**
	 * Built from image1Data on every paint and released right after drawing, so between paints it
	 * normally holds an already cleaned-up image.
	 */
	private org.eclipse.swt.graphics.Image image1;
	/**
	 * Decoded pixels shown in slot one; null means the slot is empty, and createImage1Canvas sizes
	 * the canvas from it. Once it exceeds maxImageHeight it is replaced by a resized copy.
	 */
	private ImageData image1Data = null;
	private Canvas image1Canvas;
	private Button removeImage1Button;
	private Button image1ViewDefaultButton;
	private Button upload1Button;
	/** Actor Image 2 information */	
	private ActorImage actorImage2 = null;
	/**
	 * Same per-paint image as image1, for slot two.
	 */
	private org.eclipse.swt.graphics.Image image2;
	/**
	 * Display data for slot two; actorImage2 holds the raw bytes that are actually saved.
	 */
	private ImageData image2Data = null;
	private Canvas image2Canvas;
	private Text image2FileLocationText;
	private Composite textArea2Composite;
	private Button file2OpenButton;
	private Button removeImage2Button;
	private Button image2ViewDefaultButton;
	private Button upload2Button;
	/**
	 * Holds an http URL for slot two; the upload action and the drop target both read it.
	 */
	private Text image2HTTPLocationText;
	/** Actor Image 3 information */	
	private ActorImage actorImage3 = null;
	/**
	 * Same per-paint image as image1, for slot three.
	 */
	private org.eclipse.swt.graphics.Image image3;
	/**
	 * Display data for slot three, paired with the bytes in actorImage3.
	 */
	private ImageData image3Data = null;
	private Canvas image3Canvas;
	private Text image3FileLocationText;
	private Composite textArea3Composite;
	private Button file3OpenButton;
	private Button removeImage3Button;
	private Button image3ViewDefaultButton;
	private Button upload3Button;
	private Text image3HTTPLocationText;
	/**
	 * Set from the active editor's input in populateImages; an id of 0 means the actor has not
	 * been saved yet, and save refuses to run for it.
	 */
	Actor actor;
	/**
	 * Set by every edit handler and cleared only at the end of a save that completes;
	 * handleShellCloseEvent reads it to decide whether to prompt.
	 */
	boolean dirty = false;
	/**
	 * When false, an IMDb lookup that finds only a URL and no bytes is still accepted, and
	 * populateImages later fetches that URL for display.
	 */
	private boolean storeImage = true;
	private Button helpButton;
	private Composite parent;
	private Composite compositeImage1;
	private Composite compositeImage2;
	private Composite compositeImage3;
	/**
	 * Used as both the width and height hint of an empty canvas, so an empty slot shows as a 160
	 * by 160 square.
	 */
	private static final int DEFAULT_IMAGE_HEIGHT = 160;
	// get a handle to the preference store
	IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	// Check if the user wants to load large images
	boolean loadLargeImages = ips.getBoolean("imdbLoadLargeImages");
	private Composite compositeSection1;
	private Composite compositeSection2;
	private Composite compositeSection3;
	private Action upload2;
	private Action upload3;
	/**
	 * The 9999 is replaced in the constructor by the primary monitor height minus 500; any image
	 * taller than this is resized before display.
	 */
	private int maxImageHeight = 9999;
	private Label imageSizeLabel1;
	private Label imageSizeLabel2;
	private Label imageSizeLabel3;
	/**
	 * Identifier string for this dialog.
	 */
	public static final String ID = "moviemanager.ActorImageDialog";

	/**
	 * Must be created on the UI thread, because Display.getCurrent returns null on any other
	 * thread and the monitor lookup would then fail.
	 */
	public ActorImageDialog(Shell parentShell) {
		super(parentShell);
		Rectangle r = Display.getCurrent().getPrimaryMonitor().getBounds();
		// Leaves room for the dialog's other controls; a 1080-pixel-high monitor gives a cap of
		// 580, so an 800-pixel-high image is shrunk to 580.
		this.maxImageHeight = r.height-500;
		
		// Uses the value the user set when one exists, and otherwise falls back to the store's
		// registered default for the same key.
		if (ips.contains("imdbStoreActorImage")){
			this.storeImage = ips.getBoolean("imdbStoreActorImage");
		}else{
			this.storeImage = ips.getDefaultBoolean("imdbStoreActorImage");
		}
	}
	
	/**
	 * Gives the whole dialog area a URL drop target whose listener overrides nothing, so drops
	 * outside the two URL sections have no effect.
	 */
	private void setBlankDropTarget(Composite composite1) {
		// Register an empty URL drop target so that drops onto the dialog itself do nothing.
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		DropTarget target = new DropTarget(composite1, operations);
		final Transfer ts[] = new Transfer[] { URLTransfer.getInstance() };
		target.setTransfer(ts);
		// DropTargetAdapter's methods are all empty, so this listener leaves every drag event
		// unchanged.
		target.addDropListener(new DropTargetAdapter() {
		});
	}

	/**
	 * Returning the parent without adding children removes the standard OK/Cancel bar; the Save,
	 * Help, Reset and Close row built in createDialogArea takes its place.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		return parent;
	}

	/**
	 * Must run after createDialogArea has created every button and text field, because each
	 * addListener call below dereferences those fields. The two Action objects are built first,
	 * because the upload buttons and the drop targets registered earlier both call them.
	 */
	private void hookActions() {
		
		// Upload image 2 from the URL field
			upload2 = new Action() {
				// Validates the slot-two URL, probes it, downloads the bytes and decodes them;
				// only a download that decodes successfully updates actorImage2 and image2Data.
				@Override
				public void run() {
			    	// get the URL to upload
			    	String imageLocation = image2HTTPLocationText.getText().trim();
			    	if (imageLocation.length() <= 8 || !imageLocation.toLowerCase().startsWith("http://")) {					
			    		image2HTTPLocationText.setText(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
			    		GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
			    		return;
			    	}
			    	
					// Test the URL before connecting.
					if (!HTTPConnection.testConnection(imageLocation)){
						
						// The message joins the failing URL with the connection and proxy hint;
						// the slot is left unchanged.
						GuiUtils
										.errorMessageBox(Activator
														.getMessage("msg_Cannotconnectto")
														+ ": "
														+ imageLocation
														+ ". "
														+ Activator
																		.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
						return;
					}  
			    	
			    	// Raw downloaded bytes; they are stored as-is in actorImage2 and are what save
			    	// writes to the database.
			    	byte[] ba = null;
			    	// Try to read the image from the URL
			    	ba = HTTPConnection.getImageData(imageLocation);

			    	// A null result, or 500 bytes or fewer, is ignored without a message: the slot
			    	// is left unchanged, but dirty is still set below.
			    	if (ba != null && ba.length > 500) {
			    		InputStream is = new ByteArrayInputStream(ba);
		        	 	ImageData imageData = null;
		        	 	try {
		        	 		// SWT throws if the bytes are not a supported image format; the broad
		        	 		// catch turns any decode failure into one message and leaves the slot
		        	 		// unchanged.
		        	 		imageData = new ImageData(is);
		        	 	} catch (Exception e) {
		        	 		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
		        	 		return;
		        	 	}
		       	 		// Creates the record on first use, keyed by the actor's id; an existing
		       	 		// record is reused, so fields not set here survive.
		       	 		if (actorImage2 == null) {
		       	 			actorImage2 = new ActorImage();
		       	 			actorImage2.setId(actor.getId());
		            	}
		       	 		actorImage2.setImageURL(imageLocation);		        	 	
		       	 		actorImage2.setImage(ba);
		       	 		image2Data = imageData;
		       	 		// Clearing the file field keeps only one source shown for the slot.
		       	 		image2FileLocationText.setText("");
		       	 		redrawAllImages();
			    	} 
			    	// Reached on every path that gets past both early checks, including a download
			    	// that was ignored.
			    	dirty = true;
				} //end run method
			};


		// Upload image 3 from the URL field
			upload3 = new Action() {
				// Same flow as upload2, applied to the slot-three URL field, actorImage3 and
				// image3Data.
				@Override
				public void run() {
			    	// get the URL to upload
			    	String imageLocation = image3HTTPLocationText.getText().trim();
			    	if (imageLocation.length() <= 8 || !imageLocation.toLowerCase().startsWith("http://")) {					
			    		image3HTTPLocationText.setText(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
			    		GuiUtils.infoMessageBox(Activator.getMessage("msg_PleaseEnterAValidImageURL"));
			    		return;
			    	}
			    	
					// Test the URL before connecting.
					if (!HTTPConnection.testConnection(imageLocation)){
						
						// Connection failure leaves slot three unchanged.
						GuiUtils
								.errorMessageBox(Activator
												.getMessage("msg_Cannotconnectto")
												+ ": "
												+ imageLocation
												+ ". "
												+ Activator
																.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
						return;
					}  
			    	
			    	// Raw bytes for slot three, saved unchanged by save.
			    	byte[] ba = null;
			    	// Try to read the image from the URL
			    	ba = HTTPConnection.getImageData(imageLocation);

			    	// Downloads of 500 bytes or fewer are dropped silently, as in slot two.
			    	if (ba != null && ba.length > 500) {
			    		InputStream is = new ByteArrayInputStream(ba);
		        	 	ImageData imageData = null;
		        	 	try {
		        	 		// Decode failures are reported and leave slot three unchanged.
		        	 		imageData = new ImageData(is);
		        	 	} catch (Exception e) {
		        	 		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
		        	 		return;
		        	 	}
		       	 		// Record is created lazily with the actor's id and reused afterwards.
		       	 		if (actorImage3 == null) {
		       	 			actorImage3 = new ActorImage();
		       	 			actorImage3.setId(actor.getId());
		            	}
		       	 		actorImage3.setImageURL(imageLocation);		        	 	
		       	 		actorImage3.setImage(ba);
		       	 		image3Data = imageData;
		       	 		// Clears the file field so only the URL source shows.
		       	 		image3FileLocationText.setText("");
		       	 		redrawAllImages();
			    	}
			    	// Set even when nothing was stored, as in slot two.
			    	dirty = true;
				} //end run method
			};

		
		
		// Add the listeners

		// Add the IMDB Upload Event
		upload1Button.addListener(SWT.Selection, new Listener() {
			// IMDb lookup for slot one: probes connectivity, runs the loader on a copy of the
			// actor, then takes either the returned bytes or the returned image URL. On success it
			// makes slot one the default view.
			public void handleEvent(Event event){
				// Used only as a connectivity probe; the image itself comes from whatever the
				// loader returns.
				String imageLocation = "http://akas.imdb.com";
				
				// Test the URL before connecting.
				if (!HTTPConnection.testConnection(imageLocation)){
					
					GuiUtils.errorMessageBox(Activator
									.getMessage("msg_Cannotconnectto")
									+ ": "
									+ imageLocation
									+ ". "
									+ Activator
													.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
					return;
				}

				// Wait cursor on the active workbench window; the finally block restores the
				// cursor and disposes it, including on the early returns inside the try.
				Shell activeShell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				Cursor c = new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT);
				activeShell.setCursor(c);

				try {
					// A throwaway Actor carrying id, name and IMDb key, so the loader writes its
					// results onto this copy and not onto the edited actor.
					Actor imdbActor = new Actor();
					imdbActor.setId(actor.getId());
					imdbActor.setName(actor.getName());
					imdbActor.setImdbKey(actor.getImdbKey());

					// Run the imdb Actor Load Routine
					ImdbActorLoader aloader = ImdbActorLoader.getImdbLoader();	
					// Loader result; false means the user cancelled, and the return that follows
					// skips the dirty flag at the end.
					boolean found = aloader.getActorImdbData(imdbActor, PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell());
					// return immediately if the user cancelled
					if (!found) return;

					// Check If there is no image to load
					if (imdbActor.getNewImage() == null) {
						// Don't display an error message if the user doesn't want to load the actor image to the database,
						// but the URL does exist.  This will be loaded on-the-fly
						if (storeImage) {
							// With storeImage on, missing bytes count as failure even when a URL
							// came back.
							GuiUtils.errorMessageBox(Activator
								.getMessage("msg_ImageNotFound"));
							activeShell.setCursor(null);
							c.dispose();
							return;
						} else {
							// If the user didn't select to save images to the database,
							// and no image url found, return immediately.
							if (imdbActor.getNewImageURL() == null || imdbActor.getNewImageURL().trim().equals("") ) {
								// With storeImage off, a URL alone is enough; the lookup fails
								// only when the URL is also null or blank.
								GuiUtils.errorMessageBox(Activator
									.getMessage("msg_ImageURLNotFound"));
								activeShell.setCursor(null);
								c.dispose();
								return;								
							}
						}
					}
					// If the image was loaded....
					if (imdbActor.getNewImage() != null) {
						// Bytes returned by the loader are decoded for display; a decode failure
						// returns before actorImage1 is touched.
						InputStream is = new ByteArrayInputStream(imdbActor.getNewImage());
	           	 		ImageData imageData = null;
	           	 		try {
	           	 			imageData = new ImageData(is);
	           	 		} catch (Exception e) {
	           	 			GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
	           	 			return;
	           	 		}
	           	 		if (imageData != null) {
	       	 				image1Data = imageData;
	       	 				redrawAllImages();
	           	 		}
					// Otherwise, only the url exists
	           	 	} else if (imdbActor.getNewImageURL() != null && !imdbActor.getNewImageURL().trim().equals("")) {
						// Test the URL before connecting.
	           	 		
						if (HTTPConnection.testConnection("http://akas.imdb.com")) {
							// URL-only result: fetched for display after a second probe of the
							// same fixed host.
							byte[] ba = HTTPConnection.getImageData(imdbActor.getNewImageURL());
							// The threshold here is 200 bytes, lower than the 500 used for
							// user-supplied URLs; shorter responses leave image1Data unchanged.
							if (ba !=null && ba.length > 200) {
								InputStream is = new ByteArrayInputStream(ba);
					       	 	ImageData imageData = null;
					       	 	try {
					       	 		imageData = new ImageData(is);
					       	 	}catch(Exception e){
					       	 		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
					       	 		return;
					       	 	}
					       	 	if (imageData != null) {
					   				image1Data = imageData;
					   				redrawAllImages();
					       	 	} //end imageData not null
							} //end byte length > 200
						} //end network connection OK
	           	 	} // end http URL not null

					// The record gets the loader's bytes and URL as they are, so with storeImage
					// off it may hold a URL and null bytes.
					if (actorImage1 == null) {
						actorImage1 = new ActorImage();
						actorImage1.setId(actor.getId());
					}
					actorImage1.setImage(imdbActor.getNewImage());	
					actorImage1.setImageURL(imdbActor.getNewImageURL());	

					// make the first image the 'view default'
					image1ViewDefaultButton.setSelection(true);
					image2ViewDefaultButton.setSelection(false);	
					image3ViewDefaultButton.setSelection(false);						
				} catch (Exception ex) {
					// Any failure inside the lookup is logged; the finally block still restores
					// the cursor.
					GuiUtils.logError(ex);
				} finally {
					activeShell.setCursor(null);
					c.dispose();
				}
				// Reached only when the try block does not return early, so cancel and error paths
				// leave dirty unchanged.
				dirty = true;

			} //end handleEvent method
					
		}); //end button adapter
		
		
		
		// Add the Remove image Event
		removeImage1Button.addListener(SWT.Selection, new Listener() {
			// Clearing both the record and the display data makes save delete slot one's database
			// row.
			public void handleEvent(Event e) {					
				image1ViewDefaultButton.setSelection(false);
				image1Data = null;
				actorImage1 = null;
				redrawAllImages();
				dirty = true;
			}
		}); //end listener		
		

		// Change the image view default flag
		image1ViewDefaultButton.addSelectionListener(new SelectionListener(){
			// Checking this box clears the other two, so at most one default is kept; unchecking
			// it leaves all three clear, which validate rejects while any image exists.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (image1ViewDefaultButton.getSelection()) {
					image2ViewDefaultButton.setSelection(false);
					image3ViewDefaultButton.setSelection(false);
				}
				dirty = true;
			}
			// Same rule as widgetDefaultSelected, for ordinary clicks.
			public void widgetSelected(SelectionEvent e) {
				if (image1ViewDefaultButton.getSelection()) {
					image2ViewDefaultButton.setSelection(false);
					image3ViewDefaultButton.setSelection(false);
				}	
				dirty = true;
			}
		});

		
		// Add the Open File Button Event
		file2OpenButton.addListener(SWT.Selection, new Listener() {
			// Picks a local image for slot two, reads it fully into memory and decodes it before
			// any field changes.
			public void handleEvent(Event e) {
				// handle Addition of a file
				String path = null;
				if (image2FileLocationText.getText().toLowerCase().startsWith("file://") && image2FileLocationText.getText().trim().length() > 8){
					path = image2FileLocationText.getText().substring(7);
				}
				// Null when the user cancels; the slot is then unchanged, though dirty is still
				// set.
				String imageLocation = getFileLocation(path);
				if (imageLocation != null) {
					byte[] ba = null;
					InputStream is;
	        	 	ImageData imageData = null;
	        	 	
	        	 	try {
		    			// Reads the whole file; an I/O failure is reported as an invalid file and
		    			// changes nothing.
		    			ba = getBytesFromFile(imageLocation);
		    			is = new ByteArrayInputStream(ba);
	        	 	} catch (IOException ioe) {
	            		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImageFile"));
	            		return;
	            	}
	        	 	try {
	        	 		// Decode failure is reported and changes nothing.
	        	 		imageData = new ImageData(is);
	        	 	} catch (Exception ex) {
	        	 		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
	        	 		return;
	        	 	}
	       	 		if (actorImage2 == null) {
	       	 			actorImage2 = new ActorImage();
	       	 			actorImage2.setId(actor.getId());
	            	}
	       	 		actorImage2.setImageURL("file://"+imageLocation);	        	 		
					actorImage2.setImage(ba);
					image2Data = imageData;
					image2FileLocationText.setText("file://"+imageLocation);	        	 		
					// Clears the URL field so only the file source shows.
					image2HTTPLocationText.setText("");	        	 		
	       	 		redrawAllImages();
				}
				dirty = true;
			} //end handleEvent method								
		}); //end listener		

		// Add the Upload Event
		upload2Button.addListener(SWT.Selection, new Listener(){
			// Delegates to the shared action, so clicking Upload and dropping a URL follow the
			// same path.
			public void handleEvent(Event e){
				upload2.run();
			}
		});

		// Add the Remove image Event
		removeImage2Button.addListener(SWT.Selection, new Listener() {
			// Clears both source fields, the check box, the record and the display data; save then
			// deletes slot two's row.
			public void handleEvent(Event e) {					
				image2FileLocationText.setText("");	
				image2HTTPLocationText.setText("");	
				image2ViewDefaultButton.setSelection(false);					
				image2Data = null;
				actorImage2 = null;
				redrawAllImages();
				dirty = true;
			}
		});		
		
		// Change the image view default flag
		image2ViewDefaultButton.addSelectionListener(new SelectionListener(){
			// Keeps at most one default checked, as for slot one.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (image2ViewDefaultButton.getSelection()) {
					image1ViewDefaultButton.setSelection(false);
					image3ViewDefaultButton.setSelection(false);
				}
				dirty = true;
			}
			// Same exclusivity for ordinary clicks.
			public void widgetSelected(SelectionEvent e) {
				if (image2ViewDefaultButton.getSelection()) {
					image1ViewDefaultButton.setSelection(false);
					image3ViewDefaultButton.setSelection(false);
				}	
				dirty = true;
			}
		}); //end listener
				
		// Add the Open File Button Event
		file3OpenButton.addListener(SWT.Selection, new Listener() {
			// Same file flow as slot two, applied to slot three's fields.
			public void handleEvent(Event e) {
				// handle Addition of a file
				String path = null;
				if (image3FileLocationText.getText().toLowerCase().startsWith("file://") && image3FileLocationText.getText().trim().length() > 8){
					path = image3FileLocationText.getText().substring(7);
				}
				// Null on cancel; the slot is left as it was.
				String imageLocation = getFileLocation(path);
				if (imageLocation != null) {
					byte[] ba = null;
					InputStream is;
	        	 	ImageData imageData = null;

	        	 	try {
		    			// Whole file read into memory; read errors produce the invalid-file
		    			// message.
		    			ba = getBytesFromFile(imageLocation);
		    			is = new ByteArrayInputStream(ba);
	        	 	} catch (IOException ioe) {
	            		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImageFile"));
	            		return;
	            	}
	        	 	try {
	        	 		// Bytes that do not decode as an image are rejected before any field
	        	 		// changes.
	        	 		imageData = new ImageData(is);
	        	 	} catch (Exception ex) {
	        	 		GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
	        	 		return;
	        	 	}
	       	 		if (actorImage3 == null) {
	       	 			actorImage3 = new ActorImage();
	       	 			actorImage3.setId(actor.getId());
	            	}
	       	 		actorImage3.setImageURL("file://"+imageLocation);	        	 		
					actorImage3.setImage(ba);
					image3Data = imageData;
					image3FileLocationText.setText("file://"+imageLocation);	        	 		
					image3HTTPLocationText.setText("");	        	 		
	       	 		redrawAllImages();
				}
				dirty = true;
			} //end handleEvent method								
		}); //end listener		

		// Add the Upload Event
		upload3Button.addListener(SWT.Selection, new Listener(){
			// Same shared-action delegation as slot two.
			public void handleEvent(Event e){
				upload3.run();
			}
		});

		// Add the Remove image Event
		removeImage3Button.addListener(SWT.Selection, new Listener() {
			// Emptying slot three here makes save delete its row.
			public void handleEvent(Event e) {					
				image3FileLocationText.setText("");	
				image3HTTPLocationText.setText("");	
				image3ViewDefaultButton.setSelection(false);					
				image3Data = null;
				actorImage3 = null;
				redrawAllImages();
				dirty = true;
			}
		});		
		
		// Change the image view default flag
		image3ViewDefaultButton.addSelectionListener(new SelectionListener(){
			// Exclusivity rule for slot three's box.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (image3ViewDefaultButton.getSelection()) {
					image2ViewDefaultButton.setSelection(false);
					image1ViewDefaultButton.setSelection(false);
				}
				dirty = true;
			}
			public void widgetSelected(SelectionEvent e) {
				if (image3ViewDefaultButton.getSelection()) {
					image2ViewDefaultButton.setSelection(false);
					image1ViewDefaultButton.setSelection(false);
				}
				dirty = true;
			}
		});
		
		
		
		
		// reset the fields
		resetButton.addSelectionListener(new SelectionListener(){
			// Default selection is ignored for these row buttons.
			public void widgetDefaultSelected(SelectionEvent e) {}
			// Discards unsaved edits by clearing the display data, rebuilding the canvases empty,
			// re-reading the records from the database, then rebuilding again so the canvases are
			// sized from the reloaded data.
			public void widgetSelected(SelectionEvent e) {		
				// reset all the forms with the stored data.				
				image1Data = null;
				if (image1Canvas != null && !image1Canvas.isDisposed())
					image1Canvas.dispose();
				createImage1Canvas();
				image1Canvas.redraw();
				
				image2Data = null;
				if (image2Canvas != null && !image2Canvas.isDisposed())
					image2Canvas.dispose();
				createImage2Canvas();
				image2Canvas.redraw();
			
				image3Data = null;
				if (image3Canvas != null && !image3Canvas.isDisposed())
					image3Canvas.dispose();
				createImage3Canvas();
				image3Canvas.redraw();

				populateImages();
				redrawAllImages();
				// The canvases were just recreated, so the default colours are applied again.
				GuiUtils.setDefaultColors(parent);
			}
		}); //end listener

		
		// Save button listener
		saveButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
       	    	// The boolean result is not needed here; save and validate show their own messages
       	    	// on failure.
       	    	save();
			}
		}); //end listener
		
		
		// Close button listener
		closeButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			// Routes through the same handler as the window's close box, so the unsaved-changes
			// prompt applies to both.
			public void widgetSelected(SelectionEvent e) {
				// call the close dialog handler
				handleShellCloseEvent();
			}
		}); //end listener
	
	} //end hook actions

	
	
    
    /** Ask the user for an image file, starting in the given folder if one is set. */
	private String getFileLocation(String path) {
        // Application-modal open dialog on the workbench window; it blocks until the user picks a
        // file or cancels.
        FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
        // One filter entry with several patterns separated by semicolons, shown to the user as a
        // single choice.
        String[] filterExt = { "*.jpg; *.gif; *.jpeg; *.bmp; *.ico; *.png" };
        fd.setFilterExtensions(filterExt);
        if (path != null){
        	// Only set when a previous file location exists; otherwise the platform's default
        	// folder is used.
        	fd.setFilterPath(path);
        }
        fd.setText(Activator.getMessage("msg_Openanimagefileorcancel"));
        // Full path of the chosen file, or null when cancelled.
        return fd.open();
	}

    /**
     * Fill out image fields from the database, loading image 1 from its URL if no image is stored.
     */	
	private void populateImages(){
		// Get a handle to the active ActorDetailsEditorInput
		ActorDetailsEditor actorDetailsEditor = (ActorDetailsEditor)GuiUtils.getActivePage().getActiveEditor();
       	// The cast assumes the active editor is an ActorDetailsEditor; any other editor type
       	// throws ClassCastException.
       	ActorDetailsEditorInput mdei = (ActorDetailsEditorInput)actorDetailsEditor.getEditorInput();    	
       	// Sets the shared actor field that save and every upload handler rely on; createDialogArea
       	// calls this during setup, before any handler can run.
       	actor = mdei.getActor();

		// An actor with no database id has no stored images, so every slot stays empty.
		if (actor.getId() > 0) {
			try {
				// Get Image 1 information
				actorImage1 = MovieFacade.getActorImage(actor.getId(), 1, 0);
				if (actorImage1 != null) {
					byte[] ba = actorImage1.getImage();
	
					if (ba != null) {
		        	 	try {
		        			InputStream is = new ByteArrayInputStream(ba);
		        	 		image1Data = new ImageData(is);
		        	 		// Caps tall images at maxImageHeight; with a cap of 580, an image 900
		        	 		// pixels high is resized down to 580.
		        	 		if (image1Data.height > this.maxImageHeight){
		        	 			image1Data = ImageUtils.resizeImageData(image1Data, this.maxImageHeight);
		        	 		}
		        	 		image1ViewDefaultButton.setSelection(actorImage1.isViewDefault());
		        	 	} catch (Exception e) {
		        	 		// A record whose bytes cannot be decoded is dropped, so the slot shows
		        	 		// as empty, and a later save deletes that row.
		        	 		actorImage1 = null;
		        	 	}
					} else {
						// No image exists in the database
						// If the url exists  
						if (actorImage1.getImageURL() != null && !actorImage1.getImageURL().trim().equals("")) {
							// Test the URL before connecting.
							if (HTTPConnection.testConnection("http://akas.imdb.com")) {
								// No stored bytes, only a URL: the image is fetched for display
								// when the fixed host answers the probe, and responses of 200
								// bytes or fewer are ignored.
								ba = HTTPConnection.getImageData(actorImage1.getImageURL());
								if (ba != null && ba.length > 200){
									InputStream is = new ByteArrayInputStream(ba);
					        	 	try {
					        	 		image1Data = new ImageData(is);
					        	 	} catch (Exception e) {
					        	 		// A failed decode leaves the record in place but shows
					        	 		// nothing.
					        	 		image1Data = null;
					        	 	}
			        	 			image1ViewDefaultButton.setSelection(actorImage1.isViewDefault());
								}
							}
						}
					}
				}
				
				
				// Get Image 2 information
				actorImage2 = MovieFacade.getActorImage(actor.getId(), 3, 1);
				// Slot two is shown only when bytes are stored; a record holding only a URL gets
				// neither display data nor field text.
				if (actorImage2 != null){
					byte[] ba = actorImage2.getImage();
					if (ba != null) {
		        	 	try {
							InputStream is = new ByteArrayInputStream(ba);
			        	 	image2Data = new ImageData(is);
	        	 			if (image2Data.height > this.maxImageHeight){
	        	 				image2Data = ImageUtils.resizeImageData(image2Data, this.maxImageHeight);
	        	 			}
	        	 			if (actorImage2.getImageURL().startsWith("file://")) {
	        	 				image2FileLocationText.setText(actorImage2.getImageURL());
	        	 				image2HTTPLocationText.setText("");
	        	 			}else{
	        	 				image2FileLocationText.setText("");
	        	 				image2HTTPLocationText.setText(actorImage2.getImageURL());
	        	 			}
	        	 			image2ViewDefaultButton.setSelection(actorImage2.isViewDefault());
		        	 	} catch (Exception e) {
		        	 		actorImage2 = null;
		        	 	}
					}
				}
				
				
				// Get Image 3 information
				actorImage3 = MovieFacade.getActorImage(actor.getId(), 3, 2);
				// Same loading rules as slot two, applied to slot three.
				if (actorImage3 != null){
					byte[] ba = actorImage3.getImage();
					if (ba != null) {
		        	 	try {
							InputStream is = new ByteArrayInputStream(ba);
			        	 	image3Data = new ImageData(is);
			        	 	if (image3Data.height > this.maxImageHeight){
			        	 		image3Data = ImageUtils.resizeImageData(image3Data, this.maxImageHeight);
			        	 	}
	        	 			// Local sources go to the file field and everything else to the HTTP
	        	 			// field.
	        	 			if (actorImage3.getImageURL().startsWith("file://")) {
	        	 				image3FileLocationText.setText(actorImage3.getImageURL());
	        	 				image3HTTPLocationText.setText("");
	        	 			}else{
	        	 				image3FileLocationText.setText("");
	        	 				image3HTTPLocationText.setText(actorImage3.getImageURL());
	        	 			}
			        	 	image3ViewDefaultButton.setSelection(actorImage3.isViewDefault());
		        	 	} catch (Exception e) {
		        	 		actorImage3 = null;
		        	 	}
					}
				}
			} catch (SQLException e) {
				// A database error is logged, then rethrown unchecked, which aborts building or
				// resetting the dialog.
				GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}	
	}
	
	// Save the images to the database, deleting the ones that were removed.
	// Returns false if nothing was saved.
	private boolean save(){ 
		
		// The actor has to be saved first
		if (actor.getId() == 0) {
			// An unsaved actor has no id to key the image rows on, so nothing is written.
			GuiUtils.infoMessageBox(Activator.getMessage("msg_ImagesCannotBeSavedUntilTheActorIsSaved"));
			return false;
		}

		// Ensure that at least one is selected as the 'default' view.
		if (!validate()) return false;			
		
		// Save the first image
		if (actorImage1 != null) {
			// Sequence and type are assigned here, so a slot's database identity comes from which
			// field holds the record and not from where the record came from.
			actorImage1.setSequence(0);
			actorImage1.setType(1); //Actor Images
			// The check box state is copied into the record only at save time.
			actorImage1.setViewDefault(image1ViewDefaultButton.getSelection());
			try {
				// check if there is already a record.
				ActorImage oldActorImage = MovieFacade.getActorPicture(actorImage1.getId());
				// If there is no record, we'll need to add a new entry.
				// Otherwise, update the existing record.
		    	if (oldActorImage == null) {
		    		// Slot one is inserted when no row is found for the actor's id, and updated
		    		// otherwise.
		    		MovieFacade.insertActorImage(actorImage1, null);	
		    	} else {
		    		MovieFacade.updateActorImage(actorImage1, null);			    			
		    	}
			} catch (SQLException ex) {
				GuiUtils.logError(ex);
				// On a database error the remaining slots are not processed and dirty stays set.
				throw new RuntimeException(ex);			
			}
		} else {
			// delete the image from the database, if necessary.
			ActorImage actorImage = new ActorImage();
			// A key-only record is enough for the delete; it runs whenever slot one is empty,
			// whether or not a row exists.
			actorImage.setId(actor.getId());
			actorImage.setSequence(0);
			actorImage.setType(1); // actor Images		
			try {
				MovieFacade.deleteActorImage(actorImage, null);
			}catch (SQLException e){
				GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}

		// Save the second image
		if (actorImage2 != null) {
			// Slot two always uses sequence 1 and type 3.
			actorImage2.setSequence(1);
			actorImage2.setType(3); //Actor User Defined Images
			actorImage2.setViewDefault(image2ViewDefaultButton.getSelection());		    	    						
			try {
   	    		// No existence check is made for this slot; updateActorImage receives the record
   	    		// directly.
   	    		MovieFacade.updateActorImage(actorImage2, null);			    			
			} catch (SQLException e) {
				GuiUtils.logError(e);
				throw new RuntimeException(e);			
			}
					
		} else {
			// delete the image from the database, if necessary.
			ActorImage actorImage = new ActorImage();
			// Deletes slot two's row by actor id, sequence 1 and type 3.
			actorImage.setId(actor.getId());
			actorImage.setSequence(1);
			actorImage.setType(3); // actor user defined Images		
			try {
				MovieFacade.deleteActorImage(actorImage, null);
			}catch (SQLException e){
				GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}
		
		
		// Save the third image
		if (actorImage3 != null) {
			// Slot three always uses sequence 2 and type 3.
			actorImage3.setSequence(2);
			actorImage3.setType(3); //Actor User Defined Images
			actorImage3.setViewDefault(image3ViewDefaultButton.getSelection());		    	    						
			try {
   	    		// Same direct update as slot two.
   	    		MovieFacade.updateActorImage(actorImage3, null);			    			
			} catch (SQLException e) {
				GuiUtils.logError(e);
				throw new RuntimeException(e);			
			}
					
		} else {
			// delete the image from the database, if necessary.
			ActorImage actorImage = new ActorImage();
			// Deletes slot three's row by actor id, sequence 2 and type 3.
			actorImage.setId(actor.getId());
			actorImage.setSequence(2);
			actorImage.setType(3); // actor user defined Images		
			try {
				MovieFacade.deleteActorImage(actorImage, null);
			}catch (SQLException e){
				GuiUtils.logError(e);
				throw new RuntimeException(e);
			}
		}		
		// Cleared only after all three slots were written or deleted without error.
		dirty = false;
		return true;
	}
	
	/**
	 * Canvas size hints are fixed when a canvas is created, so each canvas is disposed and
	 * recreated from its current data rather than resized. The grandparent is then laid out and
	 * packed so the dialog grows or shrinks to fit.
	 */
	private void redrawAllImages(){
		if (image1Canvas != null && !image1Canvas.isDisposed())
			image1Canvas.dispose();
		createImage1Canvas();
		image1Canvas.redraw();
		
		if (image2Canvas != null && !image2Canvas.isDisposed())
			image2Canvas.dispose();
		createImage2Canvas();
		image2Canvas.redraw();
	
		if (image3Canvas != null && !image3Canvas.isDisposed())
			image3Canvas.dispose();
		createImage3Canvas();		
		image3Canvas.redraw();

		// layout(true, true) discards cached sizes for every descendant, which lets the new hints
		// take effect before pack(true) resizes to the preferred size.
		parent.getParent().layout(true,true);
		parent.getParent().pack(true);
	}
	
	
	/**
	 * Appends a new canvas to compositeImage1; callers dispose the old canvas first, otherwise
	 * canvases would stack.
	 */
	private void createImage1Canvas(){
		image1Canvas = new Canvas(compositeImage1,SWT.NONE);
		GridData gridData1 = new GridData();
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.horizontalAlignment = GridData.FILL;
		if (image1Data != null) {
			// display the image dimension information
			imageSizeLabel1.setText(image1Data.width+" x "+image1Data.height);			
			if (image1Data.height > this.maxImageHeight){				
				// Replacing image1Data means the resize happens once and later redraws reuse the
				// smaller data.
				image1Data = ImageUtils.resizeImageData(image1Data, this.maxImageHeight);				
	 		}
			// Hints equal the image size, so the canvas fits the drawn image exactly.
			gridData1.heightHint = image1Data.height;
			gridData1.widthHint = image1Data.width;
		} else {
			imageSizeLabel1.setText("");
			// An empty slot gets the 160 by 160 placeholder size.
			gridData1.heightHint = DEFAULT_IMAGE_HEIGHT;
			gridData1.widthHint = DEFAULT_IMAGE_HEIGHT;
		}
		gridData1.grabExcessVerticalSpace = true;
		gridData1.grabExcessHorizontalSpace = true;
		
		GridLayout canvas1Layout = new GridLayout();
		canvas1Layout.numColumns = 1;			    		
		image1Canvas.setLayoutData(gridData1);
		image1Canvas.setLayout(canvas1Layout);
		// Drawing happens on each paint event from whatever image1Data holds at that moment.
		image1Canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent evt) {
				image1PaintControl(evt);
			}
		});	
	}

	
	/**
	 * Same construction as createImage1Canvas, for compositeImage2 and image2Data.
	 */
	private void createImage2Canvas(){
		image2Canvas = new Canvas(compositeImage2,SWT.NONE);
		GridData gridData2 = new GridData();
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.horizontalAlignment = GridData.FILL;
		if (image2Data != null) {
			// display the image dimension information
			imageSizeLabel2.setText(image2Data.width+" x "+image2Data.height);			
			if (image2Data.height > this.maxImageHeight){				
				// Stored back, so the cap is applied once.
				image2Data = ImageUtils.resizeImageData(image2Data, this.maxImageHeight);				
	 		}
			gridData2.heightHint = image2Data.height;
			gridData2.widthHint = image2Data.width;
		} else {			
			// Empty-slot placeholder of 160 by 160.
			gridData2.heightHint = DEFAULT_IMAGE_HEIGHT;
			gridData2.widthHint = DEFAULT_IMAGE_HEIGHT;
			imageSizeLabel2.setText("");
		}
		gridData2.grabExcessVerticalSpace = true;
		gridData2.grabExcessHorizontalSpace = true;		
		GridLayout canvas2Layout = new GridLayout();	    		
		image2Canvas.setLayoutData(gridData2);
		image2Canvas.setLayout(canvas2Layout);
		// Paints from image2Data on each paint event.
		image2Canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent evt) {
				image2PaintControl(evt);
			}
		});													
	}

	
	/**
	 * Same construction as createImage1Canvas, for compositeImage3 and image3Data.
	 */
	private void createImage3Canvas(){
		image3Canvas = new Canvas(compositeImage3,SWT.NONE);
		GridData gridData3 = new GridData();
		gridData3.verticalAlignment = GridData.FILL;
		gridData3.horizontalAlignment = GridData.FILL;
		if (image3Data != null) {
			// display the image dimension information
			imageSizeLabel3.setText(image3Data.width+" x "+image3Data.height);			
			if (image3Data.height > this.maxImageHeight){				
				// Resized copy replaces image3Data.
				image3Data = ImageUtils.resizeImageData(image3Data, this.maxImageHeight);				
	 		}
			gridData3.heightHint = image3Data.height;
			gridData3.widthHint = image3Data.width;
		} else {
			gridData3.heightHint = DEFAULT_IMAGE_HEIGHT;
			gridData3.widthHint = DEFAULT_IMAGE_HEIGHT;
			imageSizeLabel3.setText("");
		}	    		
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.grabExcessVerticalSpace = true;
		
		GridLayout canvas3Layout = new GridLayout();		
		image3Canvas.setLayoutData(gridData3);
		image3Canvas.setLayout(canvas3Layout);				    		
		// Paints from image3Data on each paint event.
		image3Canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent evt) {
				image3PaintControl(evt);
			}
		});													
	}
	
	
	
	
	/**
	 * This method initializes an actor image dialog
	 */
	public Control createDialogArea(Composite parent) {
		// Register Resource Manager with the parent composite so resources will be automatically disposed. 
		SWTResourceManager.registerResourceUser(parent);		
		
		// Disable DND onto this 
		setBlankDropTarget(parent);
		
		// Kept because redrawAllImages lays out and packs this composite's parent.
		this.parent = parent;
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 10;
		// Three columns, one per image section; the separator and button row below span all three.
		mainLayout.numColumns = 3;
		GridData mainGridData = new GridData();
		mainGridData.grabExcessVerticalSpace = true;
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
		parent.setLayoutData(mainGridData);		
		mainLayout.makeColumnsEqualWidth = false;
		parent.setLayout(mainLayout);	
	
		
		// Main Window Layout and Other Displays ************************************************************* 
		compositeSection1 = new Composite(parent, SWT.NONE);
		GridLayout composite1Layout = new GridLayout();
		composite1Layout.numColumns = 1;
		composite1Layout.makeColumnsEqualWidth = false;
		mainGridData = new GridData();	
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.grabExcessVerticalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
		compositeSection1.setLayoutData(mainGridData);
		compositeSection1.setLayout(composite1Layout);
		
		
		// This one label field is reused for all three section titles.
		dialogTitle = new Label(compositeSection1, SWT.NONE);
		dialogTitle.setText(Activator.getMessage("msg_IMDbActorPicture"));
		mainGridData = new GridData();	
		mainGridData.horizontalIndent = 8;
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		dialogTitle.setLayoutData(mainGridData);
		// Style 1 is SWT.BOLD; the font comes from the resource manager registered above, which
		// handles its disposal.
		dialogTitle.setFont(SWTResourceManager.getFont("Tahoma", 9, 1, false, false));
			
		
	
		// Create a composite to hold the canvas for image 1
		compositeImage1 = new Composite(compositeSection1,SWT.NONE);
		GridLayout compositeImage3Layout = new GridLayout();
		mainGridData = new GridData();	
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
		mainGridData.grabExcessVerticalSpace = true;
		compositeImage1.setLayoutData(mainGridData);
		compositeImage1.setLayout(compositeImage3Layout);				    		

		
		// Dimension text below the canvas; the canvas-building methods fill or clear it.
		imageSizeLabel1 = new Label(compositeSection1, SWT.NONE);
		imageSizeLabel1.setFont(SWTResourceManager.getFont("Arial", 7, 1, false, false));
		mainGridData = new GridData();
		mainGridData.verticalIndent = 0;
		mainGridData.horizontalIndent = 8;
		imageSizeLabel1.setLayoutData(mainGridData);

		
		// setup a composite to hold the IMDB lookup button.
		composite2 = new Composite(compositeSection1, SWT.NONE);
		GridLayout composite2Layout = new GridLayout();
		composite2Layout.makeColumnsEqualWidth = false;
		composite2Layout.numColumns = 1;
		composite2Layout.verticalSpacing = 10;
		GridData composite2LData = new GridData(); 
		composite2LData.verticalIndent = 0;
		composite2.setLayoutData(composite2LData);
		composite2.setLayout(composite2Layout);
	    
		// Assign the actor image
		upload1Button = new Button(composite2, SWT.PUSH);
		mainGridData = new GridData();
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.verticalAlignment = GridData.BEGINNING;
		// Forty pixels wider than the standard button width, for the longer lookup caption.
		mainGridData.widthHint = Activator.BUTTON_STANDARD_WIDTH+40;
		mainGridData.heightHint = 28;
		upload1Button.setText(Activator.getMessage("msg_IMDbLookup"));
		// The grid layout applies the hints above, so setSize matters only before the first
		// layout.
		upload1Button.setSize(120, 28);
		upload1Button.setLayoutData(mainGridData);	
		
		// Set the default field
		image1ViewDefaultButton = new Button(composite2, SWT.CHECK | SWT.LEFT);
		GridData buttonLData = new GridData();
		image1ViewDefaultButton.setLayoutData(buttonLData);
		image1ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));

		// Add the remove image button
		removeImage1Button = new Button(composite2, SWT.PUSH);
		mainGridData = new GridData();
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.heightHint = 28;
		removeImage1Button.setText(Activator.getMessage("msg_RemoveImage"));	
		removeImage1Button.setLayoutData(mainGridData);		
		




		
		// setup a composite to hold image 2 uploads
		compositeSection2 = new Composite(parent, SWT.NONE);
		GridLayout composite1Layout1 = new GridLayout();
		composite1Layout1.numColumns = 1;
		composite1Layout1.makeColumnsEqualWidth = false;
		mainGridData = new GridData();	
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
		mainGridData.grabExcessVerticalSpace = true;
		compositeSection2.setLayoutData(mainGridData);
		compositeSection2.setLayout(composite1Layout1);

		dialogTitle = new Label(compositeSection2, SWT.NONE);
		dialogTitle.setText(Activator.getMessage("msg_UserDefinedImageOne"));
		mainGridData = new GridData();
		mainGridData.horizontalIndent = 8;
		dialogTitle.setLayoutData(mainGridData);
		dialogTitle.setFont(SWTResourceManager.getFont("Tahoma", 9, 1, false, false));
	
       	
       	// Canvas holder for slot two, refilled by createImage2Canvas on every redraw.
       	compositeImage2 = new Composite(compositeSection2,SWT.NONE);
		GridLayout compositeImage1Layout1 = new GridLayout();
		mainGridData = new GridData();	
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
		mainGridData.grabExcessVerticalSpace = true;
		compositeImage2.setLayoutData(mainGridData);
		compositeImage2.setLayout(compositeImage1Layout1);				    		       	
       	
		// Slot-two size label, indented 14 pixels, more than slot one's 8.
		imageSizeLabel2 = new Label(compositeSection2, SWT.NONE);
		imageSizeLabel2.setFont(SWTResourceManager.getFont("Arial", 7, 1, false, false));
		mainGridData = new GridData();
		mainGridData.verticalIndent = 0;
		mainGridData.horizontalIndent = 14;
		imageSizeLabel2.setLayoutData(mainGridData);
					
		
		
		// setup a composite to hold image 2 information
		composite2 = new Composite(compositeSection2, SWT.NONE);
		GridLayout composite2Layout2 = new GridLayout();
		composite2Layout2.makeColumnsEqualWidth = false;
		composite2Layout2.numColumns = 1;
		mainGridData = new GridData();
		mainGridData.verticalIndent = 0; 
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		composite2.setLayoutData(mainGridData);
		composite2.setLayout(composite2Layout2);
			
		
	// Assign the actor file
        textArea2Composite = new Composite(composite2, SWT.NONE);
	    GridLayout textAreaLayout = new GridLayout();
	    textAreaLayout.numColumns = 1;
	    textAreaLayout.verticalSpacing = 10;
	    GridData textAreaLData = new GridData(); 
	    textAreaLData.verticalIndent = 0;
	    textAreaLData.horizontalAlignment = GridData.BEGINNING;
	    textAreaLData.verticalAlignment = GridData.BEGINNING;
	    textArea2Composite.setLayoutData(textAreaLData);
	    textArea2Composite.setLayout(textAreaLayout);

		GridData image2FileLocationTextLData = new GridData();
		image2FileLocationTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;	
	    image2FileLocationTextLData.widthHint = 300;
	    image2FileLocationTextLData.horizontalAlignment = GridData.BEGINNING;
	    image2FileLocationTextLData.verticalAlignment = GridData.BEGINNING;
		image2FileLocationText = new Text(textArea2Composite, SWT.SINGLE | SWT.BORDER);
		// Paths longer than 500 characters cannot be typed or set in this field.
		image2FileLocationText.setTextLimit(500);
	    image2FileLocationText.setLayoutData(image2FileLocationTextLData);
	    		
		// Add the button		
	    file2OpenButton = new Button(textArea2Composite, SWT.PUSH);
	    mainGridData = new GridData();
	    mainGridData.horizontalAlignment = GridData.BEGINNING;
	    mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.widthHint = Activator.BUTTON_STANDARD_WIDTH+28;
		mainGridData.heightHint = 28;
	    file2OpenButton.setText(Activator.getMessage("msg_Browse..."));
	    // Overridden by the layout hints once the layout runs.
	    file2OpenButton.setSize(88,28);
	    file2OpenButton.setLayoutData(mainGridData);
	    

    	// Assign the actor URL
		GridData image2HTTPLocationTextLData = new GridData();
		image2HTTPLocationTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;	
	    image2HTTPLocationTextLData.widthHint = 300;
	    image2HTTPLocationTextLData.horizontalAlignment = GridData.BEGINNING;
	    image2HTTPLocationTextLData.verticalAlignment = GridData.BEGINNING;
		image2HTTPLocationText = new Text(textArea2Composite, SWT.SINGLE | SWT.BORDER);
		// URLs over 500 characters cannot be typed into this field.
		image2HTTPLocationText.setTextLimit(500);
	    image2HTTPLocationText.setLayoutData(image2HTTPLocationTextLData);
		
		
		// Assign the actor image
		upload2Button = new Button(textArea2Composite, SWT.PUSH);
		mainGridData = new GridData();
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.widthHint = Activator.BUTTON_STANDARD_WIDTH+28;
		mainGridData.heightHint = 28;
		upload2Button.setText(Activator.getMessage("msg_Upload"));
		upload2Button.setSize(88, 28);
		upload2Button.setLayoutData(mainGridData);	
		
		// Set the default field
		image2ViewDefaultButton = new Button(textArea2Composite, SWT.CHECK | SWT.LEFT);
		GridData gridData = new GridData();
		image2ViewDefaultButton.setLayoutData(gridData);
		image2ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));

		// Add the remove image button
		removeImage2Button = new Button(textArea2Composite, SWT.PUSH);
		mainGridData = new GridData();
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.heightHint = 28;
		removeImage2Button.setText(Activator.getMessage("msg_RemoveImage"));	
		removeImage2Button.setLayoutData(mainGridData);		
		

		// Add drop target for URLS 
		setImageUrlDropTarget(compositeSection2, image2HTTPLocationText, 2);
		
		


		// setup a composite to hold image 3 uploads
		compositeSection3 = new Composite(parent, SWT.NONE);
		GridLayout composite1Layout2 = new GridLayout();
		composite1Layout2.numColumns = 1;
		composite1Layout2.makeColumnsEqualWidth = false;
		mainGridData = new GridData();	
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
		mainGridData.grabExcessVerticalSpace = true;
		compositeSection3.setLayoutData(mainGridData);
		compositeSection3.setLayout(composite1Layout2);

		dialogTitle = new Label(compositeSection3, SWT.NONE);
		dialogTitle.setText(Activator.getMessage("msg_UserDefinedImageTwo"));
		mainGridData = new GridData();
		mainGridData.horizontalIndent = 8;
		dialogTitle.setLayoutData(mainGridData);
		dialogTitle.setFont(SWTResourceManager.getFont("Tahoma", 9, 1, false, false));
	
       	
       	// Canvas holder for slot three, refilled on each redraw.
       	compositeImage3 = new Composite(compositeSection3,SWT.NONE);
		GridLayout compositeImage1Layout2 = new GridLayout();
		mainGridData = new GridData();	
		mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.verticalAlignment = GridData.FILL;
		mainGridData.horizontalAlignment = GridData.FILL;
	    mainGridData.grabExcessHorizontalSpace = true;
		mainGridData.grabExcessVerticalSpace = true;
		compositeImage3.setLayoutData(mainGridData);
		compositeImage3.setLayout(compositeImage1Layout2);				    		       	
       	
		imageSizeLabel3 = new Label(compositeSection3, SWT.NONE);
		imageSizeLabel3.setFont(SWTResourceManager.getFont("Arial", 7, 1, false, false));
		mainGridData = new GridData();
		mainGridData.verticalIndent = 0;
		mainGridData.horizontalIndent = 14;
		imageSizeLabel3.setLayoutData(mainGridData);

		

		// setup a composite to hold image 3 information
		composite2 = new Composite(compositeSection3, SWT.NONE);
		GridLayout composite2Layout3 = new GridLayout();
		composite2Layout3.makeColumnsEqualWidth = false;
		composite2Layout3.numColumns = 1;
		mainGridData = new GridData();
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.verticalIndent = 0;
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		composite2.setLayoutData(mainGridData);
		composite2.setLayout(composite2Layout3);
			
		
	// Assign the actor file
        textArea3Composite = new Composite(composite2, SWT.NONE);
	    GridLayout textArea3Layout = new GridLayout();
	    textArea3Layout.numColumns = 1;
	    textArea3Layout.verticalSpacing = 10;
	    GridData textAreaL3Data = new GridData(); 
	    textAreaL3Data.horizontalIndent = 0;
	    textAreaL3Data.verticalIndent = 0;
	    textAreaL3Data.horizontalAlignment = GridData.BEGINNING;
	    textAreaL3Data.verticalAlignment = GridData.BEGINNING;
	    textArea3Composite.setLayoutData(textAreaL3Data);
	    textArea3Composite.setLayout(textArea3Layout);

		GridData image3FileLocationTextLData = new GridData();
	    image3FileLocationTextLData.verticalAlignment = GridData.BEGINNING;
	    image3FileLocationTextLData.horizontalAlignment = GridData.BEGINNING;
	    image3FileLocationTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
	    image3FileLocationTextLData.widthHint = 300;
		// 300-pixel-wide file field limited to 500 characters.
		image3FileLocationText = new Text(textArea3Composite, SWT.SINGLE | SWT.BORDER);
		image3FileLocationText.setTextLimit(500);
	    image3FileLocationText.setLayoutData(image3FileLocationTextLData);
		
		// Add the button		
	    file3OpenButton = new Button(textArea3Composite, SWT.PUSH);
	    mainGridData = new GridData();
	    mainGridData.verticalAlignment = GridData.BEGINNING;
	    mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.widthHint = Activator.BUTTON_STANDARD_WIDTH+28;
		mainGridData.heightHint = 28;
	    file3OpenButton.setText(Activator.getMessage("msg_Browse..."));
	    file3OpenButton.setSize(88,28);
	    file3OpenButton.setLayoutData(mainGridData);
	    

    	// Assign the actor URL
		GridData image3HTTPLocationTextLData = new GridData();
	    image3HTTPLocationTextLData.verticalAlignment = GridData.BEGINNING;
	    image3HTTPLocationTextLData.horizontalAlignment = GridData.BEGINNING;
	    image3HTTPLocationTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
	    image3HTTPLocationTextLData.widthHint = 300;
		// URL field for slot three; the drop target fills it as well.
		image3HTTPLocationText = new Text(textArea3Composite, SWT.SINGLE | SWT.BORDER);
		image3HTTPLocationText.setTextLimit(500);
	    image3HTTPLocationText.setLayoutData(image3HTTPLocationTextLData);		
				
		// Assign the actor image
		upload3Button = new Button(textArea3Composite, SWT.PUSH);
		mainGridData = new GridData();
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.widthHint = Activator.BUTTON_STANDARD_WIDTH+28;
		mainGridData.heightHint = 28;
		upload3Button.setText(Activator.getMessage("msg_Upload"));
		upload3Button.setSize(88, 28);
		upload3Button.setLayoutData(mainGridData);	
		
		// Set the default field
		image3ViewDefaultButton = new Button(textArea3Composite, SWT.CHECK | SWT.LEFT);
		GridData button1gridData = new GridData();
		image3ViewDefaultButton.setLayoutData(button1gridData);
		image3ViewDefaultButton.setText(Activator.getMessage("msg_DefaultScreenImage"));

		// Add the remove image button
		removeImage3Button = new Button(textArea3Composite, SWT.PUSH);
		mainGridData = new GridData();
		mainGridData.verticalAlignment = GridData.BEGINNING;
		mainGridData.horizontalAlignment = GridData.BEGINNING;
		mainGridData.heightHint = 28;
		removeImage3Button.setText(Activator.getMessage("msg_RemoveImage"));	
		removeImage3Button.setLayoutData(mainGridData);		
		
		
		// Add drop target for URLS 
		setImageUrlDropTarget(compositeSection3, image3HTTPLocationText, 3);
		
		
		
		
		// Thin strip spanning all three columns that holds the horizontal separator above the
		// button row.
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
		// Six pixels high, just enough for the separator line.
		compositeLData.heightHint = 6;
		composite.setLayoutData(compositeLData);
		composite.setLayout(compositeLayout);				
	    GridData gridData1 = new GridData();
	    gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.verticalAlignment = GridData.END;
		Label label = new Label(composite, SWT.SHADOW_IN | SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BORDER);
		label.setLayoutData(gridData1);		
		
		
		

		
		// setup a composite to hold the buttons
		Composite composite10 = new Composite(parent, SWT.NONE);
		// Four columns: Save, Help, Reset and Close, centred under the three sections.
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


	    
		// Setup the save button
		saveButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
		saveButton.setText(Activator.getMessage("msg_Save"));
		GridData imdbButtonLData = new GridData(); 
		imdbButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		imdbButtonLData.heightHint = 28;
		saveButton.setLayoutData(imdbButtonLData);	
		saveButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);

		// Setup the help button
		helpButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
		GridData applyButtonLData = new GridData();
		applyButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		applyButtonLData.heightHint = 28;
		applyButtonLData.horizontalIndent = 5;
		helpButton.setLayoutData(applyButtonLData);
		helpButton.setText(Activator.getMessage("msg_Help"));
		// Looks up the application's registered help action, sets its topic and runs it; the cast
		// assumes that identifier maps to a HelpAction.
		helpButton.addSelectionListener(new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent evt) {
	    		ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
	    		HelpAction action = (HelpAction)aaba.getIAction("moviemanager.HelpAction");
	    		action.setHelpId("MovieImages");
	    		action.run();
	    	} //end widgetSelected
		}); //end SelectionAdapter
		
		// Setup the Reset button
		resetButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
		resetButton.setText(Activator.getMessage("msg_Reset"));
		GridData buttonLData3 = new GridData(); 
		buttonLData3.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		buttonLData3.heightHint = 28;
		buttonLData3.horizontalIndent = 5;
		resetButton.setLayoutData(buttonLData3);	
		resetButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);		
		
		// Setup the close button
		closeButton = new Button(composite10, SWT.PUSH | SWT.CENTER);
		closeButton.setText(Activator.getMessage("msg_Close"));
		GridData buttonL2Data = new GridData(); 
		buttonL2Data.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		buttonL2Data.heightHint = 28;
		buttonL2Data.horizontalIndent = 5;
		closeButton.setLayoutData(buttonL2Data);	
		// Layout hints govern the final size; the explicit size applies only before the first
		// layout.
		closeButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);

		
		// Add Listeners to buttons
		hookActions();
		
		// pre-populate the fields 
		populateImages();
		
       	// draw the images
       	redrawAllImages();
		
		// Set all the controls, colors, and fonts to the defaults.
		GuiUtils.setDefaultColors(parent);
		
		// Returns the given parent and not a new child, matching createButtonBar.
		return parent;
	}
	
	// Draw image 1
	private void image1PaintControl(PaintEvent evt){
		// Forwards the paint event's graphics context; SWT owns the context, so it is not disposed
		// here.
		paintImage1(evt.gc);
	}
	
	/**
	 * Releases any image left from an earlier paint, builds a fresh SWT Image from image1Data,
	 * draws it at the top-left corner and releases it again, so no native image is kept between
	 * paints.
	 */
	private void paintImage1(GC gc){    	
		GuiUtils.cleanupImage(image1);
		if (image1Data != null){
    		try {
    			image1 = new org.eclipse.swt.graphics.Image(PlatformUI.getWorkbench().getDisplay(),
    					image1Data);
    			gc.drawImage(image1, 0, 0);
    			GuiUtils.cleanupImage(image1);
    		} catch (SWTException e) {
    			// Image creation can fail for data SWT cannot render; the error is logged and the
    			// slot simply stays blank.
    			GuiUtils.logError(e.getMessage(),e);
    			image1 = null;
    		}					
    	} //end if
	}

	
	/**
	 * Forwards the slot-two paint context.
	 */
	private void image2PaintControl(PaintEvent evt){
		paintImage2(evt.gc);
	}
	
	/**
	 * Same per-paint create, draw and release cycle as paintImage1, for image2Data.
	 */
	private void paintImage2(GC gc){    	
		GuiUtils.cleanupImage(image2);
		if (image2Data != null){
    		try {
    			image2 = new org.eclipse.swt.graphics.Image(PlatformUI.getWorkbench().getDisplay(),
    					image2Data);
    			gc.drawImage(image2, 0, 0);
    			GuiUtils.cleanupImage(image2);
    		} catch (SWTException e) {
    			GuiUtils.logError(e.getMessage(),e);
    			// A failed image build is logged and leaves the field null.
    			image2 = null;
    		}					
    	} //end if
	}

	/**
	 * Forwards the slot-three paint context.
	 */
	private void image3PaintControl(PaintEvent evt){
		paintImage3(evt.gc);
	}
	
	/**
	 * Same per-paint cycle for image3Data.
	 */
	private void paintImage3(GC gc){    	
		GuiUtils.cleanupImage(image3);
		if (image3Data != null){
    		try {
    			image3 = new org.eclipse.swt.graphics.Image(PlatformUI.getWorkbench().getDisplay(),
    					image3Data);
    			gc.drawImage(image3, 0, 0);
    			GuiUtils.cleanupImage(image3);
    		} catch (SWTException e) {
    			GuiUtils.logError(e.getMessage(),e);
    			// A failed image build is logged and leaves the field null.
    			image3 = null;
    		}					
    	} //end if
	}
	

	/**
	 * Returns the contents of the file in a byte array.
	 */
	public static byte[] getBytesFromFile(String fName) throws IOException {
		// A missing file makes FileInputStream throw FileNotFoundException, an IOException, before
		// the try block, so callers report it as an invalid file.
		File file = new File(fName);
		InputStream is = new FileInputStream(file);
		try {
		
		// Get the size of the file
		long length = file.length();
		
		// A byte array cannot exceed Integer.MAX_VALUE elements, so larger files return null.
		if (length > Integer.MAX_VALUE) {
			// File is too large
			return null;
		}
			
		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)length];
			
		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than requested, so the loop continues from the new offset
		// until the array is full or read returns -1 at end of stream.
		while (offset < bytes.length
					 && ((numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)){
			offset += numRead;
		}
			
		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// Reached when the stream ends early, for example when a file shrinks during the read.
			throw new IOException("Could not completely read file " + file.getName());
		}
			
		return bytes;
		} finally {
			// Closing in finally releases the file handle on every exit, including the early null
			// return and thrown exceptions.
			is.close();
		}
	}
	
	// Ensure that if a picture exists, at least one image is selected as 'the default' view.
	// If not, popup an error message and do nothing.
	private boolean validate(){ 

		// The checks apply only when some slot holds stored bytes; records with a URL and no bytes
		// do not count. With only such a record in slot one and the other slots empty, any check
		// box state passes.
		if ((actorImage1 != null && actorImage1.getImage() != null) || 
				(actorImage2 != null && actorImage2.getImage() != null ) || 
				(actorImage3 != null && actorImage3.getImage() != null)) {

			// If all unselected
			if (!image1ViewDefaultButton.getSelection() && !image2ViewDefaultButton.getSelection() && !image3ViewDefaultButton.getSelection()) {
				// At least one default must be chosen once any image bytes exist.
				GuiUtils.errorMessageBox(Activator
						.getMessage("msg_PleaseSelectTheDefaultScreenImage"));
				return false;
			}

			// If button is selected, but the field is empty	
			if (image1ViewDefaultButton.getSelection()) {
				// A checked box must point at a slot with bytes; for example, slot one checked
				// while holding only a URL, with slot two holding a file, is rejected.
				if (actorImage1 == null || actorImage1.getImage() == null) {
					GuiUtils.errorMessageBox(Activator
							.getMessage("msg_InvalidDefaultScreenImageSelected"));
					return false;
				}
			}	
			
			// If button is selected, but the field is empty	
			if (image2ViewDefaultButton.getSelection()) {
				// Same rule for slot two.
				if (actorImage2 == null || actorImage2.getImage() == null) {
					GuiUtils.errorMessageBox(Activator
							.getMessage("msg_InvalidDefaultScreenImageSelected"));
					return false;
				}
			}

			// If button is selected, but the field is empty	
			if (image3ViewDefaultButton.getSelection()) {
				// Same rule for slot three.
				if (actorImage3 == null || actorImage3.getImage() == null) {
					GuiUtils.errorMessageBox(Activator
							.getMessage("msg_InvalidDefaultScreenImageSelected"));
					return false;
				}
			}	
			
		}
		return true;
	}

	
	
	/**
	 * Makes the whole section accept dropped URLs; a drop writes the URL into the given text field
	 * and runs the matching upload action, so dropping behaves like typing the URL and clicking
	 * Upload.
	 */
	private void setImageUrlDropTarget(Composite composite, final Text text, final int buttonNum) {
		// Add drop target for URLS 
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		DropTarget target = new DropTarget(composite, operations);
		final Transfer ts[] = new Transfer[] { URLTransfer.getInstance() };
		target.setTransfer(ts);
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {
				// When no operation was chosen for the drag, link is requested so the URL drop is
				// accepted.
				if (e.detail == DND.DROP_NONE) {
					e.detail = DND.DROP_LINK;
				}
			}

			public void dragOperationChanged(DropTargetEvent e) {
				// Same fallback when the user changes modifier keys during the drag.
				if (e.detail == DND.DROP_NONE) {
					e.detail = DND.DROP_LINK;
				}
			}

			public void drop(DropTargetEvent event) {
				// With no data, the drop is rejected and no field changes.
				if (event.data == null) {
					event.detail = DND.DROP_NONE;
					return;
				}
				try {
					String temp = (String)event.data;	
					GuiUtils.logDebugInfo("****** Drop Target Received "+text+"*******");					
					int i = temp.indexOf("\n");
					if (i > 0) {
						temp = temp.substring(0, i);
					}
					
					text.setText(temp);
					
					// 2 and 3 select the slot's action; any other number only fills the text
					// field.
					if (buttonNum == 2) {
						upload2.run();
					}else if (buttonNum == 3) {
						upload3.run();
					}
					
				} catch (Exception ex) {
					// Any failure during the drop is logged and not shown to the user.
					GuiUtils.logError(ex);
				}
			} //end drop method
		}); //end target
	} //end setImageUrlDropTarget method




	/**
	 * When dirty, the user is asked to save; YES saves first and keeps the dialog open if save
	 * returns false. In every other case the method ends by calling the superclass close.
	 */
	@Override
	protected void handleShellCloseEvent() {		
		// If dirty, ask the user if they want to save changes first.
		if (dirty){
	       	int result = GuiUtils.infoYesNoMessageBox(Activator.getMessage("msg_Doyouwanttosaveanychanges"));
	       	// NO closes without saving.
	       	if (result == SWT.NO) {
	       		super.handleShellCloseEvent();
	       	}
	       	if (result == SWT.YES) {
	       		// Save.  If false, return immediately without closing
	       		if (!this.save()){
	       			return;
	       		}
	       	}
		}
   		// Reached when nothing changed, after a successful save, or for any answer other than YES
   		// and NO.
   		super.handleShellCloseEvent();
	}



}
