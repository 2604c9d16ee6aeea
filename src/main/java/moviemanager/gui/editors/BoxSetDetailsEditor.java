/*
 * An Eclipse editor part for viewing and editing one box set record. createPartControl builds the
 * form and poster canvas, wires the buttons to Actions and the field edits to the dirty flag, and
 * then loads the input's box set through setBoxSet. The box set lives in the editor input.
 * saveBoxSet copies the form back into it and stores it through BoxSetModel and BoxSetFacade,
 * while dirty, imageData and boxSetImage carry editing state between handlers. The navigation
 * buttons move the selection in the box set list view's table and replace this editor with one for
 * the chosen row, but only after unsaved edits are settled. A preference listener re-applies
 * localized texts when the language changes.
 */
package moviemanager.gui.editors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import moviemanager.Activator;
import moviemanager.db.BoxSetFacade;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.dialogs.BoxSetImageDialog;
import moviemanager.gui.dialogs.CalendarDialog;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.calendar.SWTCalendarEvent;
import moviemanager.gui.util.calendar.SWTCalendarListener;
import moviemanager.gui.views.BoxSetView;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.vo.BoxSet;
import moviemanager.vo.BoxSetImage;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Also serves as the calendar listener for the Added On date dialog, receiving the picked date in
 * dateChanged.
 */
public class BoxSetDetailsEditor extends EditorPart implements SWTCalendarListener {

	private Label label15;

	private Composite secondButtonsAreaComposite2;

	private Button lastButton;

	private Button forwardButton;

	private Button backButton;

	private Button firstButton;

	private Canvas imageCanvas;

	private Composite dataTextAreaComposite;

	private Label label2;

	private Text titleText;

	private Composite dataAreaComposite;

	private Composite seperatorComposite;

	private Button saveButton;

	private Button resetButton;

	private Button deleteButton;

	private Button closeButton;

	private Composite secondButtonsAreaComposite1;

	private Composite imageAreaComposite;

	/**
	 * Decoded poster drawn on imageCanvas; null leaves the canvas blank. setBoxSet, manageImages
	 * and a successful IMDb lookup replace it, and every paint reads it.
	 */
	private ImageData imageData = null;

	private Composite firstButtonsComposite;

	/**
	 * Initial size given to the title field; the grid layout data decides the final bounds once
	 * the form is laid out.
	 */
	private final static Point LONG_POINT = new Point(260, 19);

	private Action deleteAction;

	private Action resetAction;

	private Action saveAction;

	private Action firstAction;

	private Action lastAction;

	private Action forwardAction;

	private Action backAction;

	private Action titleChangeAction;

	private Action closeAction;

	/**
	 * Backs isDirty, so the workbench's save state follows it. Every field modify listener and the
	 * IMDb lookup set it; a successful save, a reset, and the end of setBoxSet for a stored box
	 * set clear it.
	 */
	private boolean dirty = false;

	private Label label4;

	private Text boxSetIdText;

	private Button imageManagementButton;

	private Action manageImageAction;

	private Label label3;

	private Text addedOn;

	private Label label5;

	private Combo yearCombo;

	private Label label6;

	private Text personalRating;

	private Label label7;

	private Text onLoanTo;

	private Label label8;

	private Text descriptionText;

	/**
	 * Image record that saveBoxSet writes when updating a stored box set. In this class only the
	 * IMDb lookup fills it, creating it with the box set's id when it is null.
	 */
	private BoxSetImage boxSetImage;

	/**
	 * While false, edits to the description neither rename the tab nor mark the editor dirty.
	 */
	private boolean descriptionTextModifyEvent = true;

	private Composite spacerComposite;

	private Button imdbLookupButton;

	/**
	 * Fixed pixel height for the poster: the canvas is sized from it and paint scales every image
	 * to it.
	 */
	private final static int IMAGE_DISPLAY_HEIGHT = 220;

	/**
	 * Holds this editor so the anonymous mouse listener on the Added On field can register it with
	 * the calendar dialog.
	 */
	private SWTCalendarListener swtCalendarListener = null;

	/*
	 * The id of the BoxSet details editor
	 */
	public static final String ID = "moviemanager.BoxSetDetailsEditor";

	/**
	 * Site, input and tab name are set before the cast, so an input of any other type fails with
	 * ClassCastException after the part is partly set up. The tab starts with the input's name
	 * until titleChangeAction replaces it with the title text.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Initialize the editor part
		swtCalendarListener = this;
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// Only box set inputs are accepted
		BoxSetDetailsEditorInput boxSetInput = (BoxSetDetailsEditorInput) input;
	}

	/**
	 * Opens a new editor on a clone of the given box set. A failure to open is logged and
	 * otherwise ignored.
	 */
	private void createEditor(BoxSet boxSet) {
		BoxSetDetailsEditorInput input = new BoxSetDetailsEditorInput((BoxSet) boxSet.clone());

		try {
			GuiUtils.getActivePage().openEditor(input, BoxSetDetailsEditor.ID);
		} catch (PartInitException e) {
			GuiUtils.logError(e.getMessage(), e);
		}

	}

	/**
	 * After the part is disposed and the preference listener is removed, scans the open editors.
	 * If none whose part is already created holds a box set input, the shared model's current box
	 * set becomes an empty BoxSet. Editors whose part is not yet created (getEditor(false) is
	 * null) are skipped, and a null editor list ends the method without the reset.
	 */
	@Override
	public void dispose() {
		super.dispose();
		ips.removePropertyChangeListener(preferenceChgListener);

		boolean lastEditor = true;
		IEditorReference[] ier = GuiUtils.getEditors();
		if (ier == null)
			return;
		for (int i = 0; i < ier.length; i++) {
			if (ier[i].getEditor(false) != null)
				try {

					if (ier[i].getEditorInput() instanceof BoxSetDetailsEditorInput) {
						lastEditor = false;
						break;
					}
				} catch (PartInitException e) {
					GuiUtils.logError(e);
				}
		}
		if (lastEditor) {
			BoxSetModel.getBoxSetModel().setCurrentBoxSet(new BoxSet());
		}
	}

	/**
	 * Save requested by the workbench. A failed save, such as a blank title, cancels the monitor
	 * so the workbench treats the save as not done.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		GuiUtils.logDebugInfo("External call .... doSave called in BoxSetDetailsEditor ");
		if (!saveBoxSet())
			monitor.setCanceled(true);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Publishing this editor's box set as the model's current one on each focus keeps the shared
	 * model in step with the active editor.
	 */
	@Override
	public void setFocus() {
		BoxSetModel.getBoxSetModel().setCurrentBoxSet(getInputBoxSet());
		titleText.setFocus();
	}

	/**
	 * Each button only forwards to an Action field. createPartControl calls this before
	 * contributeActions creates those Actions; that works because the fields are read only when a
	 * button is clicked.
	 */
	private void hookActions() {
		deleteButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				deleteAction.run();
			}
		});
		saveButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				saveAction.run();
			}
		});
		resetButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				resetAction.run();
			}
		});
		// Fetches a poster for this box set from IMDb and shows it without saving. The editor is
		// only marked dirty, and the bytes are written later by saveBoxSet.
		imdbLookupButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// Unsaved edits must be resolved first; Cancel or a failed save stops the lookup.
				if (!isBoxSetChangeOk())
					return;
				// Check for connection to imdb.com
				String url = "http://akas.imdb.com";
				if (!HTTPConnection.testConnection(url)) {
					GuiUtils.errorMessageBox(moviemanager.Activator.getMessage("msg_Cannotconnectto") + ": " + url + ". "
							+ moviemanager.Activator.getMessage("msg_Pleasecheckyourinternetconnectionandproxysettings"));
					return;
				}
				// The wait cursor stays up for the whole lookup. The finally block resets and
				// disposes it, early returns included.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
				shell.setCursor(cursor);
				try {
					// A throwaway Movie carries the title, year and box set id as the search key
					// for the loader.
					Movie movie = new Movie();
					movie.setTitle(titleText.getText());
					movie.setId(getInputBoxSet().getId());
					movie.setYearmade(yearCombo.getText());

					ImdbMovieLoader imdbMovieLoader = new ImdbMovieLoader();
					IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

					boolean loadLargeImages = ips.getBoolean("imdbLoadLargeImages");
					Movie imdbMovie = imdbMovieLoader.getMovieWithImdbData(movie, null, true, false, loadLargeImages ? 4 : 0, false, true, null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

					// No match or no poster ends the lookup and leaves the current image and dirty
					// state as they were.
					if (imdbMovie == null)
						return;
					if (imdbMovie.getNewPoster() == null) {
						return;
					}

					// The poster bytes are decoded before anything changes, so undecodable bytes
					// show an error and keep the old image.
					InputStream is = new ByteArrayInputStream(imdbMovie.getNewPoster());
					ImageData newImageData = null;
					try {
						newImageData = new ImageData(is);
					} catch (Exception e) {
						GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
						return;
					}
					imageData = newImageData;
					imageCanvas.redraw();
					// A box set without an image record gets a new one carrying its id; an
					// existing record is overwritten in place.
					if (boxSetImage == null) {
						boxSetImage = new BoxSetImage();
						boxSetImage.setId(getInputBoxSet().getId());
					}
					boxSetImage.setImage(imdbMovie.getNewPoster());
					boxSetImage.setImageURL(imdbMovie.getNewImageURL());
					boxSetImage.setHtmlDefault(true);
					boxSetImage.setViewDefault(true);
					boxSetImage.setSequence(0);
					boxSetImage.setType(0);
					dirty = true;
					// Once copied into boxSetImage, the poster data is cleared from the loaded
					// movie.
					imdbMovie.setNewPoster(null);
					imdbMovie.setNewImageURL(null);
				} catch (Exception e) {
					GuiUtils.logError(e);
					GuiUtils.errorMessageBox(e.getMessage() != null ? e.getMessage() : e.toString());
					return;
				} finally {
					shell.setCursor(null);
					cursor.dispose();
				}
				dirty = true;
			}

		});

		imageManagementButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				manageImageAction.run();
			}
		});
		firstButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				firstAction.run();
			}
		});
		lastButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				lastAction.run();
			}
		});
		forwardButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				forwardAction.run();
			}
		});
		backButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				backAction.run();
			}
		});
		closeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				closeAction.run();
			}
		});
	}

	/**
	 * Three-way prompt used before an IMDb lookup. With no unsaved edits, or on No, the change
	 * goes ahead. Yes lets it go ahead only if saveBoxSet succeeds, and Cancel refuses it. Any
	 * other response falls through to true.
	 */
	private boolean isBoxSetChangeOk() {
		if (dirty) {
			int response = GuiUtils.infoConfirmMessageBox("'" + titleText.getText() + "' " + moviemanager.Activator.getMessage("msg_hasbeenmodified.Savechanges"));
			switch (response) {
			case SWT.NO:
				return true;
			case SWT.YES:
				return saveBoxSet();
			case SWT.CANCEL:
				return false;
			}
		}
		return true;
	}

	/**
	 * Every listener renames the tab from the title and sets dirty. Programmatic setText calls in
	 * setBoxSet and dateChanged therefore mark the editor dirty too, which is why setBoxSet
	 * settles dirty only at its end. The listener-count checks add a listener only to a field that
	 * has none yet.
	 */
	private void hookModifyActions() {
		titleText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				titleChangeAction.run();
				dirty = true;
			}
		});
		if (descriptionText.getListeners(SWT.Modify).length == 0) {
			descriptionText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (!descriptionTextModifyEvent)
						return;
					titleChangeAction.run();
					dirty = true;
				}
			});
		}
		if ((titleText != null) && (titleText.getListeners(SWT.Modify).length == 0)) {
			titleText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					titleChangeAction.run();
					dirty = true;
				}
			});
		}
		if (yearCombo.getListeners(SWT.Modify).length == 0) {
			yearCombo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					titleChangeAction.run();
					dirty = true;
				}
			});
		}
		if (personalRating.getListeners(SWT.Modify).length == 0) {
			personalRating.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					titleChangeAction.run();
					dirty = true;
				}
			});
		}
		if (onLoanTo.getListeners(SWT.Modify).length == 0) {
			onLoanTo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					titleChangeAction.run();
					dirty = true;
				}
			});
		}
		if (addedOn.getListeners(SWT.Modify).length == 0) {
			addedOn.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					titleChangeAction.run();
					dirty = true;
				}
			});
		}
	}

	/**
	 * Creates the Actions the buttons run, plus a Tab handler for the description. Clicks
	 * dereference these fields, so this must run before the form is used.
	 */
	private void contributeActions() {
		deleteAction = new Action() {
			@Override
			public void run() {
				deleteSelected();
			}
		};
		// After a successful save, the editor is replaced by a fresh one on the same box set,
		// opened as not read-only. saveBoxSet has just cleared dirty, so the close finds the
		// editor clean.
		saveAction = new Action() {
			@Override
			public void run() {
				if (!saveBoxSet())
					return;

				BoxSetDetailsEditorInput input = new BoxSetDetailsEditorInput(getInputBoxSet());
				input.setReadOnly(false);

				try {
					closeThisEditor();

					GuiUtils.getActivePage().openEditor(input, BoxSetDetailsEditor.ID);
				} catch (PartInitException e) {
					GuiUtils.logError(e.getMessage(), e);
				}
			}
		};
		// The form is restored from the input box set and dirty is cleared before the close, so
		// the close has nothing to save. A new editor is then opened on that input box set.
		resetAction = new Action() {
			@Override
			public void run() {
				resetSelected();
				closeThisEditor();
				BoxSetDetailsEditorInput input = new BoxSetDetailsEditorInput(getInputBoxSet());
				input.setReadOnly(false);

				try {
					GuiUtils.getActivePage().openEditor(input, BoxSetDetailsEditor.ID);
				} catch (PartInitException e) {
					GuiUtils.logError(e.getMessage(), e);
				}
			}
		};
		// Shows the trimmed title as the tab name.
		titleChangeAction = new Action() {
			@Override
			public void run() {
				setPartName(titleText.getText().trim());
			}
		};
		closeAction = new Action() {
			@Override
			public void run() {
				closeThisEditor();
			}
		};
		firstAction = new Action() {
			@Override
			public void run() {
				editFirstBoxSet();
			}
		};
		lastAction = new Action() {
			@Override
			public void run() {
				editLastBoxSet();
			}
		};
		forwardAction = new Action() {
			@Override
			public void run() {
				editNextBoxSet();
			}
		};
		backAction = new Action() {
			@Override
			public void run() {
				editPreviousBoxSet();
			}
		};
		manageImageAction = new Action() {
			@Override
			public void run() {
				manageImages();
			}
		};

		// Tab (key code 9) in the multi-line description moves focus to the first navigation
		// button. Setting doit to false keeps a tab character from being inserted.
		descriptionText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == 9) {
					firstButton.setFocus();
					e.doit = false;
				}
			}

			public void keyReleased(KeyEvent e) {
			}

		});
	}

	/**
	 * An id of 0 means the box set was never stored, so there is nothing to delete. After
	 * confirmation the record is removed, the model's list is reloaded, and the editor closes
	 * without saving.
	 */
	private void deleteSelected() {
		if (getInputBoxSet().getId() == 0)
			return; // cannot delete new BoxSet.

		if (GuiUtils.infoOkCancelMessageBox(moviemanager.Activator.getMessage("msg_DeletethisBoxSet")) != SWT.OK)
			return;

		BoxSetModel.getBoxSetModel().removeBoxSet(getInputBoxSet());
		BoxSetModel.getBoxSetModel().resetBoxSets();
		GuiUtils.getActivePage().closeEditor(this, false);
	}

	/**
	 * Two-way prompt used before navigation and the image dialog. Yes goes ahead only if the save
	 * succeeds; No returns false, so the move does not happen. With no unsaved edits it returns
	 * true at once.
	 */
	private boolean isChangeBoxSetOk() {
		if (dirty) {
			int response = GuiUtils.infoYesNoMessageBox("'" + getTitle() + "' " + moviemanager.Activator.getMessage("msg_hasbeenmodified.Savechanges"));
			switch (response) {
			case SWT.YES:
				return saveBoxSet();
			case SWT.NO:
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the list view's selection one row down and reopens the editor on that row. With 5
	 * rows, a selection at index 2 goes to 3, a selection at index 4 does nothing, and no
	 * selection picks index 0.
	 */
	private void editNextBoxSet() {
		if (!isChangeBoxSetOk())
			return;
		BoxSetModel boxSetModel = BoxSetModel.getBoxSetModel();

		BoxSetView boxSetView = GuiUtils.getBoxSetView();
		if (boxSetView == null)
			return;
		TableViewer bsltv = boxSetView.getBoxSetListTableViewer();

		Table table = bsltv.getTable();
		if (table.getItemCount() == 0)
			return;

		int[] indices = table.getSelectionIndices();
		TableItem ti = null;
		int i = 0;
		if (indices.length > 0) {
			i = indices[0];
			if (i >= table.getItemCount() - 1)
				return;
			i++;
		}
		// The selection moves before the equality check, so the list selection can change even
		// when the row holds the box set already being edited and no new editor opens.
		table.setSelection(i);
		ti = table.getItem(i);
		BoxSet boxSet = (BoxSet) ti.getData();
		if (boxSet.equals(getInputBoxSet()))
			return;
		boxSetModel.setCurrentBoxSet(boxSet);
		// The new editor opens before this one closes, so a box set editor is open when this one's
		// dispose runs its check. The close skips saving because isChangeBoxSetOk has already
		// settled unsaved edits.
		createEditor(boxSet);
		closeEditor(this, false);
	}

	/**
	 * Mirror of editNextBoxSet, moving up. With 5 rows, selection 3 goes to 2, index 0 does
	 * nothing, and no selection picks the last row, index 4.
	 */
	private void editPreviousBoxSet() {
		if (!isChangeBoxSetOk())
			return;
		BoxSetModel boxSetModel = BoxSetModel.getBoxSetModel();

		BoxSetView boxSetView = GuiUtils.getBoxSetView();
		if (boxSetView == null)
			return;
		TableViewer bsltv = boxSetView.getBoxSetListTableViewer();

		Table table = bsltv.getTable();
		if (table.getItemCount() == 0)
			return;
		int[] indices = table.getSelectionIndices();
		TableItem ti = null;
		int i = table.getItemCount() - 1;
		if (indices.length > 0) {
			i = indices[0];
			if (i <= 0)
				return;
			i--;
		}
		table.setSelection(i);
		ti = table.getItem(i);
		BoxSet boxSet = (BoxSet) ti.getData();
		if (boxSet.equals(getInputBoxSet()))
			return;
		boxSetModel.setCurrentBoxSet(boxSet);
		createEditor(boxSet);
		closeEditor(this, false);
	}

	/**
	 * Always targets row 0, and returns without opening an editor when that row holds the box set
	 * already being edited.
	 */
	private void editFirstBoxSet() {
		if (!isChangeBoxSetOk())
			return;
		BoxSetModel boxSetModel = BoxSetModel.getBoxSetModel();

		BoxSetView boxSetView = GuiUtils.getBoxSetView();
		if (boxSetView == null)
			return;
		TableViewer bsltv = boxSetView.getBoxSetListTableViewer();

		Table table = bsltv.getTable();
		if (table.getItemCount() == 0)
			return;
		TableItem ti = null;
		table.setSelection(0);
		ti = table.getItem(0);
		BoxSet boxSet = (BoxSet) ti.getData();
		if (boxSet.equals(getInputBoxSet()))
			return;
		boxSetModel.setCurrentBoxSet(boxSet);
		createEditor(boxSet);
		closeEditor(this, false);
	}

	/**
	 * Targets the last row, index getItemCount() - 1. An empty table, or the same box set in that
	 * row, ends the method.
	 */
	private void editLastBoxSet() {
		if (!isChangeBoxSetOk())
			return;
		BoxSetModel boxSetModel = BoxSetModel.getBoxSetModel();

		BoxSetView boxSetView = GuiUtils.getBoxSetView();
		if (boxSetView == null)
			return;
		TableViewer bsltv = boxSetView.getBoxSetListTableViewer();

		Table table = bsltv.getTable();
		if (table.getItemCount() == 0)
			return;
		TableItem ti = null;
		table.setSelection(table.getItemCount() - 1);
		ti = table.getItem(table.getItemCount() - 1);
		BoxSet boxSet = (BoxSet) ti.getData();
		if (boxSet.equals(getInputBoxSet()))
			return;
		boxSetModel.setCurrentBoxSet(boxSet);
		createEditor(boxSet);
		closeEditor(this, false);
	}

	/**
	 * Opens the image dialog, then refreshes the canvas from the database's view image for this
	 * box set's id.
	 */
	private void manageImages() {
		if (!isChangeBoxSetOk())
			return;
		BoxSetImageDialog dialog = new BoxSetImageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.open();

		// This local shadows the field, so the record that saveBoxSet writes is not changed here.
		BoxSetImage boxSetImage;
		try {
			boxSetImage = BoxSetFacade.getBoxSetImageForView(getInputBoxSet().getId());
		} catch (SQLException e1) {
			GuiUtils.logError(e1);
			throw new RuntimeException(e1);
		}
		// Stored bytes take priority; otherwise the image URL is downloaded if IMDb answers.
		// Downloads of 200 bytes or fewer are ignored, and in that case, or with an empty URL,
		// imageData keeps its previous value. No record at all clears the image.
		if (boxSetImage != null) {
			if (boxSetImage.getImage() != null) {
				InputStream is = new ByteArrayInputStream(boxSetImage.getImage());
				imageData = new ImageData(is);
			} else if (!boxSetImage.getImageURL().equals("") && HTTPConnection.testConnection("http://akas.imdb.com")) {
				byte[] ba = HTTPConnection.getImageData(boxSetImage.getImageURL());
				if ((ba != null) && (ba.length > 200)) {
					InputStream is = new ByteArrayInputStream(ba);
					imageData = new ImageData(is);
				}
			}
		} else {
			imageData = null;
		}
		imageCanvas.redraw();
	}

	/**
	 * Copies the trimmed form values into the input's box set and stores it, updating when the id
	 * is above 0 and inserting otherwise. Returns false only when validation fails; database
	 * errors are logged and rethrown unchecked.
	 */
	private boolean saveBoxSet() {
		if (!validate())
			return false;
		BoxSet boxSet = getInputBoxSet();

		if (boxSet == null) {
			boxSet = new BoxSet();
		}
		boxSet.setTitle(titleText.getText().trim());
		boxSet.setDescription(descriptionText.getText().trim());
		boxSet.setYearmade(yearCombo.getText().trim());
		boxSet.setAddedOn(GuiUtils.getDate(addedOn.getText().trim()));
		boxSet.setPersonalRating(personalRating.getText().trim());
		boxSet.setOnLoanTo(onLoanTo.getText().trim());

		try {
			// A stored box set with the same title but a different id lends its id to this one.
			// Saving a new box set (id 0) titled like stored box set 12 therefore updates record
			// 12 instead of inserting a new one.
			BoxSet lookupBoxSet = BoxSetFacade.getBoxSetByTitle(boxSet.getTitle());
			if ((lookupBoxSet == null) || (lookupBoxSet.getId() == boxSet.getId())) {
				// do nothing here....
			}
			else {
				boxSet.setId(lookupBoxSet.getId());

			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			throw new RuntimeException(e);
		}

		// Only the update path writes boxSetImage; an insert stores no image.
		if (boxSet.getId() > 0) {
			BoxSetModel.getBoxSetModel().updateBoxSet(boxSet);
			if (boxSetImage != null) {
				try {
					BoxSetFacade.updateBoxSetImage(boxSetImage, null);
				} catch (SQLException e) {
					GuiUtils.logError(e);
					throw new RuntimeException(e);
				}
			}
		} else {
			// insertBoxSet returns the stored box set. It becomes the new editor input and its id
			// is shown, so later saves take the update path.
			dirty = false;
			boxSet = BoxSetModel.getBoxSetModel().insertBoxSet(boxSet);
			BoxSetDetailsEditorInput input = new BoxSetDetailsEditorInput(boxSet);
			setInput(input);
			boxSetIdText.setText(Integer.toString(boxSet.getId()));
		}

		dirty = false;
		return true;
	}

	/**
	 * Reloads the form from the input box set. dirty is cleared after setBoxSet because setBoxSet
	 * leaves an unsaved (id 0) box set dirty.
	 */
	private void resetSelected() {
		setBoxSet(getInputBoxSet());
		dirty = false;
	}

	/**
	 * Closes the given editor, saving only when save is true.
	 */
	private void closeEditor(IEditorPart editor, boolean save) {
		GuiUtils.getActivePage().closeEditor(editor, save);
	}

	/**
	 * Closes with save requested, so a dirty editor goes through the workbench's save handling,
	 * which ends in doSave.
	 */
	private void closeThisEditor() {
		GuiUtils.getActivePage().closeEditor(this, true);
	}

	/**
	 * saveBoxSet may replace the editor input, so the box set is read from the current input here
	 * rather than kept in a field.
	 */
	private BoxSet getInputBoxSet() {
		BoxSetDetailsEditorInput bsdei = (BoxSetDetailsEditorInput) getEditorInput();
		return bsdei.getBoxSet();
	}

	/**
	 * Re-applies the localized label, button and tooltip texts. The language preference listener
	 * runs it so an open editor updates without being rebuilt.
	 */
	private void setText() {
		label2.setText(moviemanager.Activator.getMessage("msg_Title") + ":");
		label4.setText(moviemanager.Activator.getMessage("msg_Id"));
		label3.setText(moviemanager.Activator.getMessage("msg_AddedOn") + ":");
		label5.setText(moviemanager.Activator.getMessage("msg_Year") + ":");
		label6.setText(moviemanager.Activator.getMessage("msg_PersonalRating") + ":");
		label7.setText(moviemanager.Activator.getMessage("msg_OnLoanTo") + ":");
		label8.setText(Activator.getMessage("msg_Description") + ":");

		firstButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotofirstBoxSetinlist"));
		backButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotopreviousBoxSetinlist"));
		forwardButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotonextBoxSetinlist"));
		lastButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotolastBoxSetinlist"));
		imdbLookupButton.setText(moviemanager.Activator.getMessage("msg_IMDbLookup"));
		imdbLookupButton.setToolTipText(moviemanager.Activator.getMessage("msg_GetBoxSetposterfromIMDb"));
		imageManagementButton.setText(moviemanager.Activator.getMessage("msg_Images"));
		imageManagementButton.setToolTipText(moviemanager.Activator.getMessage("msg_OpenBoxSetimagemanagementdialog"));
		closeButton.setText(moviemanager.Activator.getMessage("msg_Close"));
		closeButton.setToolTipText(moviemanager.Activator.getMessage("msg_Closeeditor"));
		saveButton.setToolTipText(moviemanager.Activator.getMessage("msg_Savechanges"));
		saveButton.setText(moviemanager.Activator.getMessage("msg_Save"));
		deleteButton.setSize(moviemanager.Activator.BUTTON_STANDARD_WIDTH, 28);
		deleteButton.setToolTipText(moviemanager.Activator.getMessage("msg_DeletethisBoxSet"));
		closeButton.setSize(moviemanager.Activator.BUTTON_STANDARD_WIDTH, 28);
		closeButton.setToolTipText(moviemanager.Activator.getMessage("msg_Closeeditor"));
	}

	/**
	 * Builds a one-column form from top to bottom: the data area (field grid and poster canvas),
	 * the navigation row, a separator, the bottom button row, and a spacer. It then fills the year
	 * list, wires the handlers and loads the box set. The handlers are wired before setBoxSet, so
	 * loading fires the modify listeners and setBoxSet resets dirty afterwards.
	 */
	public void createPartControl(Composite parent) {
		SWTResourceManager.registerResourceUser(parent);

		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		dataAreaComposite = new Composite(parent, SWT.NONE);
		GridLayout composite7Layout = new GridLayout();
		composite7Layout.numColumns = 2;
		composite7Layout.makeColumnsEqualWidth = false;
		GridData composite7LData = new GridData();
		composite7LData.widthHint = 1000;
		composite7LData.grabExcessHorizontalSpace = true;
		composite7LData.grabExcessVerticalSpace = true;
		composite7LData.horizontalAlignment = GridData.BEGINNING;
		composite7LData.verticalAlignment = GridData.FILL;
		dataAreaComposite.setLayoutData(composite7LData);
		dataAreaComposite.setLayout(composite7Layout);
		{
			dataTextAreaComposite = new Composite(dataAreaComposite, SWT.NONE);
			GridLayout composite8Layout = new GridLayout();
			// Four columns hold label and field pairs; Title, On Loan To and Description span
			// three columns to fill their row.
			composite8Layout.numColumns = 4;
			composite8Layout.verticalSpacing = 8;
			composite8Layout.makeColumnsEqualWidth = false;
			GridData composite8LData = new GridData();
			composite8LData.verticalAlignment = GridData.FILL;
			composite8LData.grabExcessHorizontalSpace = true;
			composite8LData.grabExcessVerticalSpace = true;
			composite8LData.horizontalAlignment = GridData.BEGINNING;
			dataTextAreaComposite.setLayoutData(composite8LData);
			dataTextAreaComposite.setLayout(composite8Layout);
			{
				label2 = new Label(dataTextAreaComposite, SWT.NONE);
				GridData label2LData = new GridData();
				label2LData.horizontalAlignment = GridData.END;
				label2.setLayoutData(label2LData);
				label2.setText(moviemanager.Activator.getMessage("msg_Title") + ":");
			}
			{
				GridData gridData = new GridData();
				gridData.heightHint = Activator.TEXT_HEIGHT_HINT;
				gridData.horizontalAlignment = GridData.FILL;
				gridData.horizontalSpan = 3;
				titleText = new Text(dataTextAreaComposite, SWT.BORDER);
				titleText.setTextLimit(198);
				titleText.setLayoutData(gridData);
				titleText.setSize(LONG_POINT);
				titleText.setFont(SWTResourceManager.getFont("Tahoma", 8, 1, false, false));
				titleText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}
			{
				label4 = new Label(dataTextAreaComposite, SWT.NONE);
				GridData gridData3 = new GridData();
				gridData3.horizontalAlignment = GridData.END;
				label4.setLayoutData(gridData3);
				label4.setText(moviemanager.Activator.getMessage("msg_Id"));
			}
			{
				GridData gridData1 = new GridData();
				gridData1.heightHint = Activator.TEXT_HEIGHT_HINT;
				gridData1.widthHint = 50;
				// Display only; setBoxSet fills it, and saveBoxSet sets it after an insert.
				boxSetIdText = new Text(dataTextAreaComposite, SWT.BORDER | SWT.SINGLE);
				boxSetIdText.setTextLimit(6);
				boxSetIdText.setEditable(false);
				boxSetIdText.setLayoutData(gridData1);
				boxSetIdText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}
			{
				label3 = new Label(dataTextAreaComposite, SWT.NONE);
				GridData gridData2 = new GridData();
				gridData2.horizontalAlignment = GridData.END;
				label3.setLayoutData(gridData2);
				label3.setText(moviemanager.Activator.getMessage("msg_AddedOn") + ":");
			}
			{
				GridData gridData4 = new GridData();
				gridData4.heightHint = Activator.TEXT_HEIGHT_HINT;
				gridData4.horizontalAlignment = GridData.FILL;
				gridData4.grabExcessHorizontalSpace = true;
				addedOn = new Text(dataTextAreaComposite, SWT.BORDER);
				addedOn.setTextLimit(10);
				addedOn.setToolTipText(moviemanager.Activator.getMessage("msg_DateformatisYYYY-MM-DDDouble-clicktoopenCalendar"));
				addedOn.setLayoutData(gridData4);
				addedOn.setBackground(GuiUtils.getTextboxColor(parent.getShell()));

				// A double-click opens a calendar seeded with the current text. The chosen date
				// comes back through dateChanged, which rewrites this field and so marks the
				// editor dirty.
				addedOn.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDoubleClick(MouseEvent e) {
						CalendarDialog calendarDialog = new CalendarDialog(Display.getDefault().getActiveShell());
						calendarDialog.setDate(GuiUtils.getDate(addedOn.getText()));
						calendarDialog.addDateChangedListener(swtCalendarListener);
						calendarDialog.setCalendarPrompt(moviemanager.Activator.getMessage("msg_SelectanewAddedOndate"));
						calendarDialog.open();
					}
				});

			}

			{
				label5 = new Label(dataTextAreaComposite, SWT.NONE);
				GridData gridData5 = new GridData();
				gridData5.verticalIndent = 3;
				gridData5.horizontalAlignment = GridData.END;
				label5.setLayoutData(gridData5);
				label5.setText(moviemanager.Activator.getMessage("msg_Year") + ":");
			}
			{
				GridData gridData6 = new GridData();
				gridData6.heightHint = 12;
				gridData6.widthHint = 36;
				gridData6.verticalIndent = 3;
				// In a read-only combo, SWT ignores setText for a value not in the item list.
				// setBoxSet can therefore show only listed years or the blank first entry.
				yearCombo = new Combo(dataTextAreaComposite, SWT.READ_ONLY);
				GridLayout yearComboLayout = new GridLayout();
				yearCombo.setLayout(yearComboLayout);
				yearCombo.setLayoutData(gridData6);
				yearCombo.setVisibleItemCount(12);
				yearCombo.setTextLimit(4);
			}
			{
				label6 = new Label(dataTextAreaComposite, SWT.NONE);
				label6.setText(moviemanager.Activator.getMessage("msg_PersonalRating") + ":");
				GridData gridData7 = new GridData();
				gridData7.horizontalAlignment = GridData.END;
				gridData7.grabExcessHorizontalSpace = true;
				gridData7.verticalIndent = 3;
				gridData7.horizontalIndent = 2;
				label6.setLayoutData(gridData7);
			}
			{
				GridData gridData8 = new GridData();
				gridData8.verticalIndent = 3;
				gridData8.heightHint = Activator.TEXT_HEIGHT_HINT;
				gridData8.horizontalAlignment = GridData.FILL;
				gridData8.grabExcessHorizontalSpace = true;
				personalRating = new Text(dataTextAreaComposite, SWT.BORDER);
				personalRating.setTextLimit(78);
				personalRating.setLayoutData(gridData8);
				personalRating.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}
			{
				label7 = new Label(dataTextAreaComposite, SWT.NONE);
				label7.setText(moviemanager.Activator.getMessage("msg_OnLoanTo") + ":");
				GridData gData = new GridData();
				gData.horizontalAlignment = GridData.END;
				label7.setLayoutData(gData);
			}
			{
				GridData gData1 = new GridData();
				gData1.heightHint = Activator.TEXT_HEIGHT_HINT;
				gData1.horizontalAlignment = GridData.FILL;
				gData1.grabExcessHorizontalSpace = true;
				gData1.horizontalSpan = 3;
				onLoanTo = new Text(dataTextAreaComposite, SWT.BORDER);
				onLoanTo.setTextLimit(80);
				onLoanTo.setLayoutData(gData1);
				onLoanTo.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}
			{
				label8 = new Label(dataTextAreaComposite, SWT.NONE);
				GridData gData2 = new GridData();
				gData2.horizontalAlignment = GridData.END;
				label8.setLayoutData(gData2);
				label8.setText(Activator.getMessage("msg_Description") + ":");
			}
			{
				GridData gData3 = new GridData();
				gData3.verticalAlignment = GridData.FILL;
				gData3.horizontalAlignment = GridData.FILL;
				gData3.horizontalSpan = 3;
				gData3.grabExcessHorizontalSpace = true;
				gData3.grabExcessVerticalSpace = true;

				descriptionText = new Text(dataTextAreaComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
				descriptionText.setTextLimit(1198);
				descriptionText.setLayoutData(gData3);
				descriptionText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}

		}
		{
			imageAreaComposite = new Composite(dataAreaComposite, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			GridData gridData9 = new GridData();
			gridData9.grabExcessHorizontalSpace = true;
			gridData9.horizontalAlignment = GridData.FILL;
			gridData9.horizontalIndent = 20;
			gridData9.verticalIndent = 0;
			imageAreaComposite.setLayoutData(gridData9);
			imageAreaComposite.setLayout(gridLayout);

			{
				GridData gData4 = new GridData();
				// Canvas width keeps a 5:7 shape for the fixed height: 220 * 5 / 7 = 157.14,
				// rounded to 157 pixels.
				gData4.widthHint = (int) Math.round(IMAGE_DISPLAY_HEIGHT * 5.0 / 7.0);
				gData4.heightHint = IMAGE_DISPLAY_HEIGHT;
				imageCanvas = new Canvas(imageAreaComposite, SWT.NONE);
				imageCanvas.setLayoutData(gData4);
				imageCanvas.addPaintListener(new PaintListener() {
					/**
					 * Paints the control
					 */
					public void paintControl(PaintEvent evt) {
						coverCanvasPaintControl(evt);

					}

				});
			}
		}
		{

			{
				firstButtonsComposite = new Composite(parent, SWT.NONE);
				GridLayout composite5Layout = new GridLayout();
				composite5Layout.numColumns = 6;
				GridData composite5LData = new GridData();
				composite5LData.verticalAlignment = GridData.BEGINNING;
				composite5LData.horizontalIndent = 70;
				firstButtonsComposite.setLayoutData(composite5LData);

				firstButtonsComposite.setLayout(composite5Layout);
			}
			{
				firstButton = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
				// createImage makes an image this code must free, and disposeImageWithButton frees
				// it along with its button.
				firstButton.setImage(GuiUtils.getImageDescriptor("first.gif").createImage());
				disposeImageWithButton(firstButton);
				GridData firstButtonLData = new GridData();
				firstButtonLData.widthHint = 30;
				firstButtonLData.heightHint = 23;
				firstButton.setLayoutData(firstButtonLData);
				firstButton.setSize(30, 23);
				firstButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotofirstBoxSetinlist"));
			}
			{
				backButton = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
				backButton.setImage(GuiUtils.getImageDescriptor("back.gif").createImage());
				disposeImageWithButton(backButton);
				GridData backButtonLData = new GridData();
				backButtonLData.widthHint = 30;
				backButtonLData.heightHint = 23;
				backButton.setLayoutData(backButtonLData);
				backButton.setSize(30, 23);
				backButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotopreviousBoxSetinlist"));
			}
			{
				forwardButton = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
				forwardButton.setImage(GuiUtils.getImageDescriptor("forward.gif").createImage());
				disposeImageWithButton(forwardButton);
				GridData forwardButtonLData = new GridData();
				forwardButtonLData.widthHint = 30;
				forwardButtonLData.heightHint = 23;
				forwardButton.setLayoutData(forwardButtonLData);
				forwardButton.setSize(30, 23);
				forwardButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotonextBoxSetinlist"));
			}
			{
				lastButton = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
				GridData lastButtonLData = new GridData();
				lastButtonLData.widthHint = 30;
				lastButtonLData.heightHint = 23;
				lastButton.setLayoutData(lastButtonLData);
				lastButton.setImage(GuiUtils.getImageDescriptor("last.gif").createImage());
				disposeImageWithButton(lastButton);
				lastButton.setSize(30, 23);
				lastButton.setToolTipText(moviemanager.Activator.getMessage("msg_GotolastBoxSetinlist"));
			}
			{
				imdbLookupButton = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
				GridData buttonLData = new GridData();
				buttonLData.horizontalIndent = 10;
				buttonLData.heightHint = 28;
				imdbLookupButton.setLayoutData(buttonLData);
				imdbLookupButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				imdbLookupButton.setText(moviemanager.Activator.getMessage("msg_IMDbLookup"));
				imdbLookupButton.setToolTipText(moviemanager.Activator.getMessage("msg_GetBoxSetposterfromIMDb"));

			}
			{
				imageManagementButton = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
				GridData buttonLData1 = new GridData();
				buttonLData1.horizontalIndent = 10;
				buttonLData1.widthHint = Activator.BUTTON_STANDARD_WIDTH;
				buttonLData1.heightHint = 28;
				imageManagementButton.setLayoutData(buttonLData1);
				imageManagementButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				imageManagementButton.setText(moviemanager.Activator.getMessage("msg_Images"));
				imageManagementButton.setToolTipText(moviemanager.Activator.getMessage("msg_OpenBoxSetimagemanagementdialog"));
			}

		}
		{
			seperatorComposite = new Composite(parent, SWT.NONE);
			GridLayout composite3Layout = new GridLayout();
			composite3Layout.makeColumnsEqualWidth = true;
			composite3Layout.marginHeight = 1;
			GridData composite3LData = new GridData();
			composite3LData.horizontalAlignment = GridData.FILL;
			composite3LData.grabExcessHorizontalSpace = true;
			composite3LData.verticalIndent = 0;
			composite3LData.verticalAlignment = GridData.BEGINNING;
			composite3LData.heightHint = 6;
			seperatorComposite.setLayoutData(composite3LData);
			seperatorComposite.setLayout(composite3Layout);
			{
				GridData label15LData = new GridData();
				label15LData.horizontalAlignment = GridData.FILL;
				label15LData.grabExcessHorizontalSpace = true;
				label15LData.verticalAlignment = GridData.END;
				label15 = new Label(seperatorComposite, SWT.SEPARATOR | SWT.SHADOW_IN | SWT.HORIZONTAL | SWT.BORDER);
				label15.setLayoutData(label15LData);
			}
		}

		{

			{
				secondButtonsAreaComposite1 = new Composite(parent, SWT.NONE);
				GridLayout composite4Layout = new GridLayout();
				composite4Layout.marginRight = 12;
				composite4Layout.marginHeight = 0;
				GridData composite4LData = new GridData();
				composite4LData.horizontalAlignment = GridData.FILL;
				composite4LData.verticalAlignment = GridData.BEGINNING;
				composite4LData.grabExcessHorizontalSpace = true;
				composite4LData.heightHint = 39;
				secondButtonsAreaComposite1.setLayoutData(composite4LData);
				secondButtonsAreaComposite1.setLayout(composite4Layout);
			}
			{
				secondButtonsAreaComposite2 = new Composite(secondButtonsAreaComposite1, SWT.NONE);
				GridLayout composite10Layout = new GridLayout();
				composite10Layout.numColumns = 4;
				composite10Layout.marginBottom = 0;
				composite10Layout.makeColumnsEqualWidth = true;
				GridData composite10LData = new GridData();
				composite10LData.horizontalAlignment = GridData.END;
				composite10LData.grabExcessHorizontalSpace = true;
				composite10LData.verticalAlignment = GridData.END;
				secondButtonsAreaComposite2.setLayoutData(composite10LData);
				secondButtonsAreaComposite2.setLayout(composite10Layout);
			}
			{
				saveButton = new Button(secondButtonsAreaComposite2, SWT.PUSH | SWT.CENTER);
				GridData imdbButtonLData = new GridData();
				imdbButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
				imdbButtonLData.heightHint = 28;
				saveButton.setLayoutData(imdbButtonLData);
				saveButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				saveButton.setToolTipText(moviemanager.Activator.getMessage("msg_Savechanges"));
				saveButton.setText(moviemanager.Activator.getMessage("msg_Save"));

			}
			{
				resetButton = new Button(secondButtonsAreaComposite2, SWT.PUSH | SWT.CENTER);
				resetButton.setText(moviemanager.Activator.getMessage("msg_Reset"));
				GridData buttonLData2 = new GridData();
				buttonLData2.widthHint = Activator.BUTTON_STANDARD_WIDTH + 0;
				buttonLData2.heightHint = 28;
				buttonLData2.horizontalIndent = 5;
				resetButton.setLayoutData(buttonLData2);
				resetButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				resetButton.setToolTipText(moviemanager.Activator.getMessage("msg_Resetvaluestopreviouslysaved"));

			}
			{
				deleteButton = new Button(secondButtonsAreaComposite2, SWT.PUSH | SWT.CENTER);
				GridData button3LData = new GridData();
				button3LData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
				button3LData.heightHint = 28;
				button3LData.horizontalIndent = 5;
				deleteButton.setLayoutData(button3LData);
				deleteButton.setText(moviemanager.Activator.getMessage("msg_Delete"));
				deleteButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				deleteButton.setToolTipText(moviemanager.Activator.getMessage("msg_DeletethisBoxSet"));
			}
			{
				closeButton = new Button(secondButtonsAreaComposite2, SWT.PUSH | SWT.CENTER);
				closeButton.setText(moviemanager.Activator.getMessage("msg_Close"));
				GridData buttonLData3 = new GridData();
				buttonLData3.widthHint = Activator.BUTTON_STANDARD_WIDTH;
				buttonLData3.heightHint = 28;
				buttonLData3.horizontalIndent = 5;
				closeButton.setLayoutData(buttonLData3);
				closeButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				closeButton.setToolTipText(moviemanager.Activator.getMessage("msg_Closeeditor"));
			}
			{
				// The spacer takes the remaining vertical space so the rows above stay at the top.
				spacerComposite = new Composite(parent, SWT.NONE);
				GridLayout spacerCompositeLayout = new GridLayout();
				spacerCompositeLayout.marginHeight = 0;
				spacerCompositeLayout.marginWidth = 0;
				GridData spacerCompositeData = new GridData();
				spacerCompositeData.grabExcessVerticalSpace = true;
				spacerCompositeData.verticalAlignment = GridData.FILL;
				spacerComposite.setLayoutData(spacerCompositeData);
				spacerComposite.setLayout(spacerCompositeLayout);
			}
		}
		// Years run from 1920 through nine years past the current one. For a current year Y there
		// are Y - 1920 + 10 entries, and the last is 1920 + (Y - 1920 + 9) = Y + 9.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new java.util.Date());
		int lastYear = calendar.get(Calendar.YEAR);
		int numYears = (lastYear - 1920) + 10;
		String[] years = new String[numYears];
		for (int i = 0; i < years.length; i++) {
			int j = 1920 + i;
			years[i] = Integer.toString(j);
		}
		yearCombo.setItems(years);
		// A blank entry at index 0 lets a box set without a year be shown and saved as empty.
		yearCombo.add("", 0);
		hookActions();
		contributeActions();
		hookModifyActions();

		Object obj = ((BoxSetDetailsEditorInput) getEditorInput()).getBoxSet();

		if (obj == null) {
			throw new RuntimeException("Input Actor Was null, createPartControl() ActorDetailsEditor ");
		}

		BoxSet boxSet = (BoxSet) obj;
		// A stored box set (non-zero id) is read back through the model, and a missing record is
		// an error. Id 0 keeps the input object as a new, unsaved box set.
		if (boxSet.getId() != 0) {
			// reload the stored BoxSet from the db
			boxSet = (BoxSet) BoxSetModel.getBoxSetModel().getBoxSet(boxSet.getId());

			if (boxSet == null) {
				throw new RuntimeException("Get BoxSet From DB Was null, createPartControl() BoxSetDetailsEditor ");
			}

		}
		setBoxSet(boxSet);
		
		GuiUtils.setDefaultColors(parent);
	}

	/**
	 * The title is the only required field; a blank or whitespace-only title is refused with a
	 * message.
	 */
	private boolean validate() {
		if (titleText.getText().trim().equals("")) {
			GuiUtils.errorMessageBox(moviemanager.Activator.getMessage("msg_PleaseenteraTitle"));
			return false;
		}
		return true;
	}

	private void coverCanvasPaintControl(PaintEvent evt) {
		paint(evt.gc);
	}

	/**
	 * Frees the button's image when the button is disposed, unless the image is null or already
	 * freed.
	 */
	private void disposeImageWithButton(final Button button) {
		button.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Image image = button.getImage();
				if (image != null && !image.isDisposed())
					image.dispose();
			}
		});
	}

	/**
	 * Scales imageData to IMAGE_DISPLAY_HEIGHT, keeping its aspect ratio, and draws it at the
	 * canvas's top-left. A 500 x 700 image gives ratio 220 / 700 = 0.314 and width round(157.1) =
	 * 157. Each paint makes a new Image and frees it in the finally block; any error is logged and
	 * nothing is drawn.
	 */
	private void paint(GC gc) {
		if (imageData != null) {
			float originalWidth = imageData.width;
			float originalHeight = imageData.height;
			Image scaledImage = null;
			float ratio = ((float) IMAGE_DISPLAY_HEIGHT) / originalHeight;
			int displayWidth = Math.round(originalWidth * ratio);
			try {
				scaledImage = new Image(Display.getDefault(), imageData.scaledTo(displayWidth, IMAGE_DISPLAY_HEIGHT));
				gc.drawImage(scaledImage, 0, 0);
				GuiUtils.cleanupImage(scaledImage);
			} catch (Exception e) {
				GuiUtils.logError(e.getMessage(), e);
				return;
			} finally {
				if (scaledImage != null && !scaledImage.isDisposed()) {
					scaledImage.dispose();
				}
			}

		}
	}
	
	/**
	 * Opens an editor on the given input, then closes this one even when the open failed and was
	 * only logged.
	 */
	public void setNewReadOnlyBoxSet(BoxSetDetailsEditorInput bdei) {
		try {
			GuiUtils.getActivePage().openEditor(bdei, BoxSetDetailsEditor.ID);
		} catch (PartInitException ex) {
			GuiUtils.logError(ex.getMessage(), ex);
			
		}
		closeThisEditor();
	}
	
	/**
	 * Fills every field and the poster from a box set, treating null as an empty new one. An id of
	 * 0 means unsaved: the id field is blank, Added On gets today's date as yyyy-MM-dd, and the
	 * editor ends dirty. A stored box set ends clean.
	 */
	public void setBoxSet(BoxSet boxSet) {
		if (boxSet == null)
			boxSet = new BoxSet();
		boolean boxSetChanged = false;
		if (boxSet.getId() == 0) {
			boxSetChanged = true;
			boxSetIdText.setText("");
		} else {
			boxSetIdText.setText(Integer.toString(boxSet.getId()));
		}

		titleText.setText(boxSet.getTitle());
		boxSetIdText.setText((boxSet.getId() == 0 ? "" : Integer.toString(boxSet.getId())));
		
		descriptionText.setText(boxSet.getDescription());
		yearCombo.setText(boxSet.getYearmade());
		onLoanTo.setText(boxSet.getOnLoanTo());
		personalRating.setText(boxSet.getPersonalRating());
		if (boxSet.getId() == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			addedOn.setText(sdf.format(new java.util.Date()));

		} else {
			String added = GuiUtils.formatDate(boxSet.getAddedOn());
			addedOn.setText(added.equals("") ? "YYYY-MM-DD" : added);
		}
		// Cleared first so a box set without a usable image shows a blank canvas instead of the
		// previous poster. The lookup matches manageImages: stored bytes first, then a download of
		// more than 200 bytes when IMDb answers.
		imageData = null;
		if (boxSet.getId() != 0) {
			BoxSetImage boxSetImage;
			try {
				boxSetImage = BoxSetFacade.getBoxSetImageForView(boxSet.getId());
			} catch (SQLException e1) {
				GuiUtils.logError(e1);
				throw new RuntimeException(e1);
			}
			if (boxSetImage != null) {
				if (boxSetImage.getImage() != null) {
					InputStream is = new ByteArrayInputStream(boxSetImage.getImage());
					imageData = new ImageData(is);
				} else {
					if (!boxSetImage.getImageURL().equals("") && HTTPConnection.testConnection("http://akas.imdb.com")) {
						byte[] ba = HTTPConnection.getImageData(boxSetImage.getImageURL());
						if ((ba != null) && (ba.length > 200)) {
							InputStream is = new ByteArrayInputStream(ba);
							imageData = new ImageData(is);
						}
					}
				}
			}
		}

		imageCanvas.redraw();
		// Set last because the setText calls above fired the modify listeners, which set dirty to
		// true.
		if (boxSetChanged) {
			dirty = true;
		} else {
			dirty = false;
		}
	}

	/**
	 * The Calendar was changed.
	 */
	@Override
	public void dateChanged(SWTCalendarEvent event) {
		// Converts the picked date to java.sql.Date for GuiUtils.formatDate, and the resulting
		// setText marks the editor dirty.
		Calendar calendar = event.getCalendar();

		addedOn.setText(GuiUtils.formatDate(new java.sql.Date(calendar.getTimeInMillis())));
	}

	public void handleEvent(Event event) {
	}

	/**
	 * Field initializers run in textual order, so ips must stay above preferenceChgListener, whose
	 * constructor registers with it. dispose removes the listener again.
	 */
	private IPreferenceStore ips = moviemanager.Activator.getDefault().getPreferenceStore();
	private PreferenceChgListener preferenceChgListener = new PreferenceChgListener();

	/**
	 * An inner class so it can call the editor's setText when the language changes.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {

		/**
		 * Constructor for PreferenceChgListener; registers itself with the preference store.
		 */
		public PreferenceChgListener() {
			ips.addPropertyChangeListener(this);
		}

		/**
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only the languageRedraw property triggers a refresh of the texts.
			if (event.getProperty().equals("languageRedraw")) {
				setText();
				return;
			}
			// other properties are ignored
		}
	}

}
