/*
 * Edits one actor: its name, IMDb key, read-only id and a default picture, inside an Eclipse
 * editor part that reads and writes through ActorModel and MovieFacade. createPartControl builds
 * the widgets, wires the buttons to Action objects, registers a URL drop target and fills the
 * fields with setActor. Edits set the shared dirty flag, which saveActor clears after an insert or
 * update. IMDb lookups, whether from the button or a dropped URL, fill the transient imdbActor,
 * which setImdbActor compares with the stored actor and saveActor later copies image data from.
 * Navigation buttons first ask to save or discard pending edits and then hand control to
 * ActorsView.
 */
package moviemanager.gui.editors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.generate.ImdbActorLoader;
import moviemanager.gui.action.ActorStatusLineContribution;
import moviemanager.gui.dialogs.ActorImageDialog;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.gui.views.ActorsView;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.vo.Actor;
import moviemanager.vo.ActorImage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Keeps the actor being edited in its ActorDetailsEditorInput; getInputActor reads it back, and a
 * save or reset replaces the whole editor with a fresh one.
 */
public class ActorDetailsEditor extends EditorPart {
  private Label label15;
  private Composite secondButtonsAreaComposite2;
  private Button lastButton;
  private Button forwardButton;
  private Button backButton;
  private Button firstButton;
  private Canvas imageCanvas;
  private Button imdbButton;
  private Composite dataTextAreaComposite;
  private Label label2;
  private Text nameText;
  private Composite dataAreaComposite;
  private Composite seperatorComposite;
  private Button saveButton;
  private Button resetButton;
  private Button deleteButton;
  private Button closeButton;
  private Composite secondButtonsAreaComposite1;
  private Label label3;
  private Text iMDbKeyText;
  private Composite imageAreaComposite;
  private Label dummyLabel1;
  /**
   * Short-lived SWT image built from imageData on each paint and disposed again right after
   * drawing.
   */
  private Image image;
  /**
   * Picture already scaled to IMAGE_HEIGHT; null means the canvas paints nothing.
   */
  private ImageData imageData = null;
  private Button imdbWebButton;
  private Composite firstButtonsComposite;

  /**
   * Preferred size given to the name field before layout; the grid layout data also sets its width
   * hint.
   */
  private static final Point LONG_POINT = new Point(260,19);
  private Action deleteAction;
  private Action iMDBLookupAction;
  private Action iMDBWebAction;
  private Action resetAction;
  private Action saveAction;
  private Action firstAction;
  private Action lastAction;
  private Action forwardAction;
  private Action backAction;
  private Action titleChangeAction;
  private Action closeAction;
  /**
   * Set by the modify listeners, setActor and setImdbActor, and cleared by saveActor and
   * resetSelected; isDirty reports it to the workbench.
   */
  private boolean dirty = false;
  private Label label4;
  private Text actorIdText;
  private Label dummyLabel2;
  private Composite firstButtonsComposite2;
  private Button imageManagementButton;
  private Action manageImageAction;
  /**
   * Result of the most recent IMDb lookup; saveActor copies its new image fields onto the saved
   * actor and then sets it back to null.
   */
  private Actor imdbActor = null;
  /**
   * Target height in pixels for every displayed picture; the canvas width hint is derived from it.
   */
  private static final int IMAGE_HEIGHT = 188;
  /**
   * Plugin preference store; the listener below watches it for language changes.
   */
  private IPreferenceStore ips;
  private PreferenceChgListener preferenceChgListener;
  /**
   * Editor id passed to openEditor when this editor reopens itself or another actor.
   */
  public static final String ID = "moviemanager.ActorDetailsEditor";

  
  /**
   * The listener registers itself with the preference store in its own constructor, so ips must be
   * assigned first.
   */
  public ActorDetailsEditor() {
    this.ips = Activator.getDefault().getPreferenceStore();
    this.preferenceChgListener = new PreferenceChgListener();
  }
  
  /**
   * Takes the part title from the input's name; the input is expected to be an
   * ActorDetailsEditorInput, which getInputActor casts to.
   */
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    setSite(site);
    setInput(input);
    setPartName(input.getName());
    ActorDetailsEditorInput input1 = (ActorDetailsEditorInput)input;
  }

  /**
   * Unregisters the preference listener, then scans the open editors for any actor editor input.
   */
  public void dispose() {
    super.dispose();
    ips.removePropertyChangeListener(preferenceChgListener);
    // reset the current actor once no other actor editor is open
    boolean lastEditor = true;
    IEditorReference[] ier = GuiUtils.getEditors();
    if (ier == null)
      return;
    for (int i=0;i<ier.length;i++) {
      // References whose editor is not instantiated are skipped and do not keep the current actor
      // alive.
      if (ier[i].getEditor(false) == null)
        continue;
      try {
        if (ier[i].getEditorInput() instanceof ActorDetailsEditorInput) {
          lastEditor = false;
          break;
        }
      } catch (PartInitException e) {
        GuiUtils.logError(e);
      }
    }
    if (lastEditor) {
      ActorModel.getActorModel().setCurrentActor(new Actor());
    }
  }


  /**
   * Called by the workbench on save; a false result from saveActor (for example an empty name)
   * marks the save as cancelled.
   */
  public void doSave(IProgressMonitor monitor) {
    GuiUtils.logDebugInfo("External call .... doSave called in ActorDetailsEditor ");
    if (!this.saveActor())
      monitor.setCanceled(true);
  }

  public void doSaveAs() {}

  /**
   * The workbench uses this to decide whether to prompt on close; closeThisEditor relies on it
   * being false after a successful save.
   */
  public boolean isDirty() {
    return this.dirty;
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   * Each time the editor gains focus, its input actor becomes the model's current actor, so other
   * views follow the active editor.
   */
  public void setFocus() {
    ActorModel.getActorModel().setCurrentActor(this.getInputActor());
    nameText.setFocus();
  }
  
  /**
   * Each button only runs an Action field; the fields are read when clicked, so contributeActions
   * may run after this method.
   */
  private void hookActions() {
    deleteButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        deleteAction.run();
      }
    });
    imdbButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        iMDBLookupAction.run();
      }
    });
    saveButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        saveAction.run();
      }
    });
    resetButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        resetAction.run();
      }
    });
    imdbWebButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        iMDBWebAction.run();
      }
    });
    imageManagementButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        manageImageAction.run();
      }
    });
    firstButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        firstAction.run();
      }
    });
    lastButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        lastAction.run();
      }
    });
    forwardButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        forwardAction.run();
      }
    });
    backButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        backAction.run();
      }
    });
    closeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        closeAction.run();
      }
    });
  }
  
  /**
   * Must run after contributeActions, because the name listener calls titleChangeAction on every
   * change, including those made by setActor.
   */
  private void hookModifyActions() {
    nameText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        // Keeps the editor tab title in step with the typed name.
        titleChangeAction.run();
        dirty=true;
      }
    });
    iMDbKeyText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        dirty = true;
      }
    });
  }
  
  /**
   * Creates the Action objects that the button listeners delegate to.
   */
  private void contributeActions() {
    this.deleteAction = new Action() {
      public void run() {
        deleteSelected();
      }
    };
    // After a successful save the editor closes and reopens on the saved actor; because saveActor
    // has cleared dirty, the close does not prompt.
    this.saveAction = new Action() {
      public void run() {
        if (!saveActor())
          return;
        ActorDetailsEditorInput adei = new ActorDetailsEditorInput(getInputActor());
        adei.setReadOnly(false);
        try {
          closeThisEditor();
          GuiUtils.getActivePage().openEditor(adei, ActorDetailsEditor.ID);
        } catch (PartInitException ex) {
          GuiUtils.logError(ex.getMessage(),ex);
        }        
      }
    };
    // Restores the fields from the input actor, then reopens the editor as save does so the view
    // starts from the stored state.
    this.resetAction = new Action() {
      public void run() {
        resetSelected();
        ActorDetailsEditorInput adei = new ActorDetailsEditorInput(getInputActor());
        adei.setReadOnly(false);
        try {
          closeThisEditor();
          GuiUtils.getActivePage().openEditor(adei, ActorDetailsEditor.ID);
        } catch (PartInitException ex) {
          GuiUtils.logError(ex.getMessage(),ex);
        }        
       }
    };
    this.iMDBLookupAction = new Action() {
      public void run() {
        ActorDetailsEditor.this.imdbLookup(null);
      }
    };
    this.titleChangeAction = new Action() {
      public void run() {
        setPartName(nameText.getText().trim());
      }
    };
    this.iMDBWebAction = new Action() {
      public void run() {
        imdbWebSelected();
      }
    };
    this.closeAction = new Action() {
      public void run() {
        closeThisEditor();
      }
    };
    this.firstAction = new Action() {
      public void run() {
        ActorDetailsEditor.this.editFirstActor();
      }
    };
    this.lastAction = new Action() {
      public void run() {
        ActorDetailsEditor.this.editLastActor();
      }
    };
    this.forwardAction  = new Action() {
      public void run() {
        ActorDetailsEditor.this.editNextActor();
      }
    };
    this.backAction   = new Action() {
      public void run() {
        ActorDetailsEditor.this.editPreviousActor();
      }
    };
    this.manageImageAction   = new Action() {
      public void run() {
        ActorDetailsEditor.this.manageImages();
      }
    };
  }
  
  /**
   * An id of 0 is an actor never saved, so there is nothing to delete. After removal the status
   * line entry registered as "actorcount" shows the new total from the database, and the editor
   * closes without saving because its actor is gone.
   */
  private void deleteSelected() {
    if (getInputActor().getId() == 0)
      return;
    if (GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_DeletethisActor")) != SWT.OK)
      return;
    ActorModel.getActorModel().removeActor(getInputActor());
    ActorStatusLineContribution actorStatusContribution = (ActorStatusLineContribution)getEditorSite().getActionBars().getStatusLineManager().find("actorcount");
    try {
      actorStatusContribution.setText(MovieFacade.getActorCount() + " " + Activator.getMessage("msg_Actors"));
    } catch (SQLException e) {
      GuiUtils.logError(e);
    }
    GuiUtils.getActivePage().closeEditor(this, false);
  }
  
  /**
   * Returns whether the caller may leave the current actor. With unsaved edits the user chooses:
   * Yes returns the save result, No discards and returns true, Cancel returns false; any other
   * answer also returns true.
   */
  private boolean isChangeActorOk() {
    if (dirty) {
      int response = GuiUtils.infoConfirmMessageBox("'" + getTitle() + "' " +Activator.getMessage("msg_hasbeenmodified.Savechanges"));
      switch (response) {
        case SWT.YES:
          return this.saveActor();
        case SWT.NO:
            break;
        case SWT.CANCEL:
          return false;
      }
    }
    return true;
  }
  
  /**
   * The next, previous, first and last handlers all ask ActorsView to move its selection after the
   * save check, and do nothing when that view is not open.
   */
  private void editNextActor() {
    if (!isChangeActorOk())
      return;
    ActorsView actorsView = GuiUtils.getActorsView();
    if (actorsView == null)
      return;
    actorsView.getNextActor();
  }
  
  private void editPreviousActor() {
    if (!isChangeActorOk())
      return;
    ActorsView actorsView = GuiUtils.getActorsView();
    if (actorsView == null)
      return;
    actorsView.getPreviousActor();
  }
  
  private void editFirstActor() {
    if (!isChangeActorOk())
      return;
    ActorsView actorsView = GuiUtils.getActorsView();
    if (actorsView == null)
      return;
    actorsView.getFirstActor();
  }
  
  private void editLastActor() {
    if (!isChangeActorOk())
      return;
    ActorsView actorsView = GuiUtils.getActorsView();
    if (actorsView == null)
      return;
    actorsView.getLastActor();
  }

  /**
   * Looks up actor data on IMDb, either from the current field values (url null) or from a given
   * page URL. A wait cursor is shown for the whole call; on success setImdbActor merges the
   * result, and any exception is only logged.
   */
  private void imdbLookup(String url) {
    // Stops early with an error box when the IMDb host cannot be reached, before any cursor is
    // created.
    if (!HTTPConnection.testConnection("http://akas.imdb.com")) {
      GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnecttoimdb.Pleasecheckyourinternetconnectionandproxysettings"));
      return;
    }
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    try {
      this.imdbActor = new Actor();
      if (url == null) {
        // Without a URL, the loader gets the stored id plus the typed name and key, and the URL is
        // cleared so it searches by those values.
        this.imdbActor.setId(this.getInputActor().getId());
        this.imdbActor.setName(nameText.getText().trim());
        this.imdbActor.setImdbKey(iMDbKeyText.getText().trim());
        this.imdbActor.setImdbURL(null);
      } else {
        // With a URL only the URL is set; name and key come entirely from the loader.
        this.imdbActor.setImdbURL(url);
      }
      boolean found = ImdbActorLoader.getImdbLoader().getActorImdbData(this.imdbActor, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
      if (found) {
        setImdbActor();
      } else {
        GuiUtils.errorMessageBox(Activator.getMessage("msg_IMDblookupfailed,Actorwasnotfound"));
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
   * Opens IMDb in the system browser. A key longer than 8 characters, such as a 9-character key,
   * leads straight to the name page; a shorter or empty key falls back to a search by the
   * URL-encoded name.
   */
  private void imdbWebSelected() {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    try {
      if (iMDbKeyText.getText().trim().length() > 8 )
        GuiUtils.openNativeBrowser(Activator.IMDB_BROWSER_URL + "/name/" + iMDbKeyText.getText().trim() + "/");
      else
        GuiUtils.openNativeBrowser(Activator.IMDB_BROWSER_URL + "/find?s=nm&q=" + URLEncoder.encode(nameText.getText().trim(), "UTF-8"));
    } catch (Exception e) {
      GuiUtils.logError(e);
      return;
    } finally {
      shell.setCursor(null);
      cursor.dispose();
    }
  }

  /**
   * Pending edits must be saved or discarded first, because the dialog and the reload below work
   * from the stored actor.
   */
  private void manageImages() {
    if (!(isChangeActorOk()))
      return;
    ActorImageDialog dialog = new ActorImageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    dialog.open();
    ActorImage actorImage;
    try {
      // Reloads the default screen image after the dialog closes, since the dialog may have
      // changed it.
      actorImage = MovieFacade.getActorDefaultScreenImage(this.getInputActor().getId());
    } catch (SQLException e) {
      GuiUtils.logError(e);
      throw new RuntimeException(e);
    }
    if (actorImage != null ) {
      if (actorImage.getImage() != null) {
        InputStream is = new ByteArrayInputStream(actorImage.getImage());
        this.imageData = new ImageData(is);
      } else if (!actorImage.getImageURL().equals("") && HTTPConnection.testConnection("http://akas.imdb.com")) {
        byte[] ba = HTTPConnection.getImageData(actorImage.getImageURL());
        if (ba != null && ba.length > 200) {
          InputStream is = new ByteArrayInputStream(ba);
          this.imageData = new ImageData(is);
        }
      }
    } else {
      this.imageData = null; 
    }
    if (this.imageData != null)
      this.imageData = ImageUtils.resizeImageData(this.imageData, IMAGE_HEIGHT);
    this.imageCanvas.redraw();
    // Only saved actors are republished; clearing newImage stops a later save from writing the old
    // lookup image again.
    if (this.getInputActor().getId() != 0) {
      this.getInputActor().setNewImage(null);
      ActorModel.getActorModel().setCurrentActor(this.getInputActor());
    }
  }

  
  /**
   * Writes the field values into the input actor and stores it. It returns false only when
   * validation fails; database errors are logged and rethrown as RuntimeException.
   */
  private boolean saveActor() {
    if (!validate())
      return false;
    Actor actor = this.getInputActor();
    if (actor == null)
      actor = new Actor();
    actor.setName(nameText.getText().trim());
    actor.setImdbKey(iMDbKeyText.getText().trim());
    try {
      // When another stored actor has the same name and the same IMDb key, its id is adopted so
      // the save updates that row rather than inserting a duplicate. Example: a new actor (id 0)
      // with name and key matching a stored row with id 42 takes id 42 and goes to updateActor.
      Actor lookupActor = MovieFacade.getActorByName(actor.getName());
      if (lookupActor != null && lookupActor.getId() != actor.getId() && lookupActor.getImdbKey().equals(actor.getImdbKey())) {
        actor.setId(lookupActor.getId());
      }
    } catch (SQLException e) {
      GuiUtils.logError(e);
      throw new RuntimeException(e);
    }
    // Image data found by the last IMDb lookup travels with this save only; clearing imdbActor
    // keeps it from being applied again.
    if (this.imdbActor != null) {
      actor.setNewImageURL(this.imdbActor.getNewImageURL());
      actor.setNewImage(this.imdbActor.getNewImage());
      this.imdbActor = null;
    }
    if (actor.getId() > 0) {
      ActorModel.getActorModel().updateActor(actor);
    } else {
      dirty = false;
      // Insert returns the actor with its new id; the editor input is replaced by it so later
      // saves take the update branch, and the id field and status line are refreshed.
      actor = ActorModel.getActorModel().insertActor(actor);
      setInput(new ActorDetailsEditorInput(actor));
      actorIdText.setText(actor.getId() + "");
      GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
    }
    dirty = false;
    return true;
  }
  
  /**
   * Refills the widgets from the input actor; setActor's own dirty rule is then overridden so a
   * reset always counts as clean.
   */
  private void resetSelected() {
    setActor(this.getInputActor());
    this.dirty = false;
  }
  
  /**
   * Closes with save requested, so the workbench prompts only if isDirty is still true.
   */
  private void closeThisEditor() {
    GuiUtils.getActivePage().closeEditor(this, true);
  }
  
  private Actor getInputActor() {
    ActorDetailsEditorInput adei = (ActorDetailsEditorInput)getEditorInput();
    return adei.getActor();
  }
  
  /**
   * Replaces the editor input with a wrapper around a clone of the given actor and renames the tab
   * to match.
   */
  private void setInputActor(Actor actor) {
    ActorDetailsEditorInput adei = new ActorDetailsEditorInput((Actor)actor.clone());
    setInput(adei);
    setPartName(adei.getName());
  }
  
  /**
   * Reapplies the translated label and button texts after a language change; each widget is
   * checked first, since the listener may fire before the controls exist or after they are
   * disposed.
   */
  private void setText() {
    if (this.label3 != null && !this.label3.isDisposed())
      this.label3.setText(Activator.getMessage("msg_IMDbKey") + ":");
    if (this.label4 != null && !this.label4.isDisposed())
      this.label4.setText(Activator.getMessage("msg_ActorId") + ":");
    if (this.imdbButton != null && !this.imdbButton.isDisposed())
      this.imdbButton.setText(Activator.getMessage("msg_IMDbLookup"));
    if (this.deleteButton != null && !this.deleteButton.isDisposed()) {
      this.deleteButton.setToolTipText(Activator.getMessage("msg_DeletethisActor"));
      this.deleteButton.setText(Activator.getMessage("msg_Delete"));
    }
    if (this.resetButton != null && !this.resetButton.isDisposed()) {
      this.resetButton.setText(Activator.getMessage("msg_Reset"));
      this.resetButton.setToolTipText(Activator.getMessage("msg_Resetvaluestopreviouslysaved"));
    }
    if (this.saveButton != null && !this.saveButton.isDisposed()) {
      this.saveButton.setText(Activator.getMessage("msg_Save"));
      this.saveButton.setToolTipText(Activator.getMessage("msg_Savechanges"));
    }
    if (this.imdbWebButton != null && !this.imdbWebButton.isDisposed()) {
      this.imdbWebButton.setText(Activator.getMessage("msg_IMDb"));
    }
    if (this.imageManagementButton != null && !this.imageManagementButton.isDisposed()) {
      this.imageManagementButton.setText(Activator.getMessage("msg_Images"));
    }
    if (this.closeButton != null && !this.closeButton.isDisposed()) {
      this.closeButton.setText(Activator.getMessage("msg_Close"));
      this.closeButton.setToolTipText(Activator.getMessage("msg_Closeeditor"));
    }    
  }

  /**
   * Builds the form: an upper two-column area holding the labelled fields and the picture canvas,
   * a separator, and a bottom row of four equally wide buttons. It then wires actions and the drop
   * target and loads the actor into the widgets.
   */
  public void createPartControl(Composite parent) {
    SWTResourceManager.registerResourceUser(parent);
    GridLayout parentLayout = new GridLayout();
    parentLayout.marginWidth = 10;
    parent.setLayout(parentLayout);
    this.dataAreaComposite = new Composite(parent, 0);
    GridLayout composite7Layout = new GridLayout();
    composite7Layout.numColumns = 2;
    composite7Layout.makeColumnsEqualWidth = false;
    composite7Layout.marginTop = 5;
    GridData composite7LData = new GridData();
    composite7LData.grabExcessHorizontalSpace = true;
    composite7LData.horizontalAlignment = 1;
    composite7LData.verticalAlignment = 1;
    this.dataAreaComposite.setLayoutData(composite7LData);
    this.dataAreaComposite.setLayout(composite7Layout);
    // Two columns, label then field; the empty dummy labels further down fill the label column so
    // the button rows line up under the fields.
    this.dataTextAreaComposite = new Composite(this.dataAreaComposite, 0);
    GridLayout composite8Layout = new GridLayout();
    composite8Layout.numColumns = 2;
    composite8Layout.verticalSpacing = 8;
    GridData composite8LData = new GridData();
    composite8LData.verticalAlignment = 1;
    composite8LData.horizontalAlignment = 1;
    this.dataTextAreaComposite.setLayoutData(composite8LData);
    this.dataTextAreaComposite.setLayout(composite8Layout);
    this.label2 = new Label(this.dataTextAreaComposite, 0);
    GridData label2LData = new GridData();
    label2LData.horizontalAlignment = 3;
    this.label2.setLayoutData(label2LData);
    this.label2.setText(Activator.getMessage("msg_Name") + ":");
    GridData titleTextLData = new GridData();
    titleTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
    titleTextLData.widthHint = 240;
    titleTextLData.horizontalAlignment = 1;
    titleTextLData.grabExcessHorizontalSpace = false;
    this.nameText = new Text(this.dataTextAreaComposite, 2048);
    // Text limits: name 198 characters, IMDb key 10, id 6; the id field is read-only because ids
    // come from the database.
    this.nameText.setTextLimit(198);
    this.nameText.setLayoutData(titleTextLData);
    this.nameText.setSize(LONG_POINT);
    this.nameText.setFont(SWTResourceManager.getFont("Tahoma", 8, 1, false, false));
    this.nameText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
    this.label3 = new Label(this.dataTextAreaComposite, 0);
    GridData label3LData = new GridData();
    label3LData.horizontalAlignment = 3;
    this.label3.setLayoutData(label3LData);
    this.label3.setText(Activator.getMessage("msg_IMDbKey") + ":");
    GridData iMDbKeyTextLData = new GridData();
    iMDbKeyTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
    iMDbKeyTextLData.widthHint = 100;
    this.iMDbKeyText = new Text(this.dataTextAreaComposite, 2048);
    this.iMDbKeyText.setTextLimit(10);
    this.iMDbKeyText.setLayoutData(iMDbKeyTextLData);
    this.iMDbKeyText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
    this.label4 = new Label(this.dataTextAreaComposite, 0);
    GridData label4LData = new GridData();
    label4LData.horizontalAlignment = 3;
    this.label4.setLayoutData(label4LData);
    this.label4.setText(Activator.getMessage("msg_ActorId") + ":");
    GridData actorIdTextLData = new GridData();
    actorIdTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
    actorIdTextLData.widthHint = 100;
    this.actorIdText = new Text(this.dataTextAreaComposite, 2052);
    this.actorIdText.setTextLimit(6);
    this.actorIdText.setEditable(false);
    this.actorIdText.setLayoutData(actorIdTextLData);
    this.actorIdText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
    this.dummyLabel1 = new Label(this.dataTextAreaComposite, 0);
    this.dummyLabel1.setText("");
    this.firstButtonsComposite = new Composite(this.dataTextAreaComposite, 0);
    GridLayout composite5Layout = new GridLayout();
    composite5Layout.numColumns = 4;
    GridData composite5LData = new GridData();
    composite5LData.verticalAlignment = 1;
    composite5LData.verticalIndent = 10;
    this.firstButtonsComposite.setLayoutData(composite5LData);
    this.firstButtonsComposite.setLayout(composite5Layout);
    this.firstButton = new Button(this.firstButtonsComposite, 16777224);
    this.firstButton.setImage(GuiUtils.getImageDescriptor("first.gif").createImage());
    // Each navigation button owns the image created for it, and this listener disposes that image
    // when the button is disposed.
    this.firstButton.addDisposeListener(e -> ((Button) e.widget).getImage().dispose());
    GridData firstButtonLData = new GridData();
    firstButtonLData.widthHint = 30;
    firstButtonLData.heightHint = 23;
    this.firstButton.setLayoutData(firstButtonLData);
    this.firstButton.setSize(30, 23);
    this.firstButton.setToolTipText(Activator.getMessage("msg_GotofirstActorinlist"));
    this.backButton = new Button(this.firstButtonsComposite, 16777224);
    this.backButton.setImage(GuiUtils.getImageDescriptor("back.gif").createImage());
    this.backButton.addDisposeListener(e -> ((Button) e.widget).getImage().dispose());
    GridData backButtonLData = new GridData();
    backButtonLData.widthHint = 30;
    backButtonLData.heightHint = 23;
    this.backButton.setLayoutData(backButtonLData);
    this.backButton.setSize(30, 23);
    this.backButton.setToolTipText(Activator.getMessage("msg_GotopreviousActorinlist"));
    this.forwardButton = new Button(this.firstButtonsComposite, 16777224);
    this.forwardButton.setImage(GuiUtils.getImageDescriptor("forward.gif").createImage());
    this.forwardButton.addDisposeListener(e -> ((Button) e.widget).getImage().dispose());
    GridData forwardButtonLData = new GridData();
    forwardButtonLData.widthHint = 30;
    forwardButtonLData.heightHint = 23;
    this.forwardButton.setLayoutData(forwardButtonLData);
    this.forwardButton.setSize(30, 23);
    this.forwardButton.setToolTipText(Activator.getMessage("msg_GotonextActorinlist"));
    this.lastButton = new Button(this.firstButtonsComposite, 16777224);
    GridData lastButtonLData = new GridData();
    lastButtonLData.widthHint = 30;
    lastButtonLData.heightHint = 23;
    this.lastButton.setLayoutData(lastButtonLData);
    this.lastButton.setImage(GuiUtils.getImageDescriptor("last.gif").createImage());
    this.lastButton.addDisposeListener(e -> ((Button) e.widget).getImage().dispose());
    this.lastButton.setSize(30, 23);
    this.lastButton.setToolTipText(Activator.getMessage("msg_GotolastActorinlist"));
    this.dummyLabel2 = new Label(this.dataTextAreaComposite, 0);
    this.dummyLabel2.setText("");
    this.firstButtonsComposite2 = new Composite(this.dataTextAreaComposite, 0);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    gridLayout.marginWidth = 0;
    GridData	 gridData = new GridData();
    gridData.verticalAlignment = 1;
    gridData.horizontalAlignment = 1;
    this.firstButtonsComposite2.setLayoutData(gridData);
    this.firstButtonsComposite2.setLayout(gridLayout);
    this.imdbButton = new Button(this.firstButtonsComposite2, 16777224);
    GridData imdbButtonLData = new GridData();
    imdbButtonLData.heightHint = 28;
    this.imdbButton.setLayoutData(imdbButtonLData);
    this.imdbButton.setText(Activator.getMessage("msg_IMDbLookup"));
    this.imdbButton.setToolTipText(Activator.getMessage("msg_GetActorinformationfromIMDb"));
    this.imdbWebButton = new Button(this.firstButtonsComposite2, 16777224);
    GridData imdbWebButtonLData = new GridData();
    imdbWebButtonLData.horizontalIndent = 5;
    imdbWebButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
    imdbWebButtonLData.heightHint = 28;
    this.imdbWebButton.setLayoutData(imdbWebButtonLData);
    this.imdbWebButton.setSize(28, 76);
    this.imdbWebButton.setText(Activator.getMessage("msg_IMDb"));
    this.imdbWebButton.setToolTipText("Open IMDb web page for this Actor");
    this.imageManagementButton = new Button(this.firstButtonsComposite2, 16777224);
    GridData buttonLData = new GridData();
    buttonLData.horizontalIndent = 5;
    buttonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
    buttonLData.heightHint = 28;
    this.imageManagementButton.setLayoutData(buttonLData);
    this.imageManagementButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
    this.imageManagementButton.setText(Activator.getMessage("msg_Images"));
    this.imageManagementButton.setToolTipText(Activator.getMessage("msg_OpenActorimagemanagementdialog"));
    this.imageAreaComposite = new Composite(this.dataAreaComposite, 0);
    GridLayout composite9Layout = new GridLayout();
    composite9Layout.numColumns = 1;
    GridData composite9LData = new GridData();
    composite9LData.verticalAlignment = 1;
    composite9LData.horizontalIndent = 25;
    composite9LData.verticalIndent = 0;
    composite9LData.horizontalAlignment = 3;
    this.imageAreaComposite.setLayoutData(composite9LData);
    this.imageAreaComposite.setLayout(composite9Layout);
    GridData coverCanvasLData = new GridData();
    coverCanvasLData.verticalAlignment = 1;
    coverCanvasLData.horizontalAlignment = 3;
    // Canvas width is derived from IMAGE_HEIGHT so a scaled picture fits in it.
    coverCanvasLData.widthHint = ImageUtils.getRequiredCastViewImageWidth(IMAGE_HEIGHT);
    coverCanvasLData.heightHint = IMAGE_HEIGHT;
    this.imageCanvas = new Canvas(this.imageAreaComposite, 0);
    this.imageCanvas.setLayoutData(coverCanvasLData);
    this.imageCanvas.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent evt) {
        impageCanvasPaintControl(evt);
      }
    });
    this.seperatorComposite = new Composite(parent, 0);
    GridLayout composite3Layout = new GridLayout();
    composite3Layout.makeColumnsEqualWidth = true;
    composite3Layout.marginHeight = 1;
    GridData composite3LData = new GridData();
    composite3LData.horizontalAlignment = 4;
    composite3LData.grabExcessHorizontalSpace = true;
    composite3LData.verticalIndent = 0;
    composite3LData.verticalAlignment = 1;
    composite3LData.heightHint = 6;
    this.seperatorComposite.setLayoutData(composite3LData);
    this.seperatorComposite.setLayout(composite3Layout);
    GridData label15LData = new GridData();
    label15LData.horizontalAlignment = 4;
    label15LData.grabExcessHorizontalSpace = true;
    label15LData.verticalAlignment = 3;
    this.label15 = new Label(this.seperatorComposite, 2310);
    this.label15.setLayoutData(label15LData);
    this.secondButtonsAreaComposite1 = new Composite(parent, 0);
    GridLayout composite4Layout = new GridLayout();
    composite4Layout.marginRight = 12;
    composite4Layout.marginHeight = 0;
    GridData composite4LData = new GridData();
    composite4LData.horizontalAlignment = 4;
    composite4LData.verticalAlignment = 1;
    composite4LData.grabExcessHorizontalSpace = true;
    composite4LData.heightHint = 39;
    this.secondButtonsAreaComposite1.setLayoutData(composite4LData);
    this.secondButtonsAreaComposite1.setLayout(composite4Layout);
    this.secondButtonsAreaComposite2 = new Composite(this.secondButtonsAreaComposite1, 0);
    GridLayout composite10Layout = new GridLayout();
    composite10Layout.numColumns = 4;
    composite10Layout.makeColumnsEqualWidth = true;
    GridData composite10LData = new GridData();
    composite10LData.horizontalAlignment = 3;
    composite10LData.grabExcessHorizontalSpace = true;
    composite10LData.verticalAlignment = 3;
    this.secondButtonsAreaComposite2.setLayoutData(composite10LData);
    this.secondButtonsAreaComposite2.setLayout(composite10Layout);
    this.saveButton = new Button(this.secondButtonsAreaComposite2, 16777224);
    GridData imdbButtonLData1 = new GridData();
    imdbButtonLData1.widthHint = Activator.BUTTON_STANDARD_WIDTH;
    imdbButtonLData1.heightHint = 28;
    this.saveButton.setLayoutData(imdbButtonLData1);
    this.saveButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
    this.saveButton.setText(Activator.getMessage("msg_Save"));
    this.saveButton.setToolTipText(Activator.getMessage("msg_Savechanges"));
    this.resetButton = new Button(this.secondButtonsAreaComposite2, 16777224);
    GridData buttonLData1 = new GridData();
    buttonLData1.widthHint = Activator.BUTTON_STANDARD_WIDTH + 0;
    buttonLData1.widthHint = Activator.BUTTON_STANDARD_WIDTH;
    buttonLData1.heightHint = 28;
    buttonLData1.horizontalIndent = 5;
    this.resetButton.setLayoutData(buttonLData1);
    this.resetButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
    this.resetButton.setText(Activator.getMessage("msg_Reset"));
    this.resetButton.setToolTipText(Activator.getMessage("msg_Resetvaluestopreviouslysaved"));
    this.deleteButton = new Button(this.secondButtonsAreaComposite2, 16777224);
    GridData button3LData = new GridData();
    button3LData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
    button3LData.heightHint = 28;
    button3LData.horizontalIndent = 5;
    this.deleteButton.setLayoutData(button3LData);
    this.deleteButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
    this.deleteButton.setToolTipText(Activator.getMessage("msg_DeletethisActor"));
    this.deleteButton.setText(Activator.getMessage("msg_Delete"));
    this.closeButton = new Button(this.secondButtonsAreaComposite2, 16777224);
    GridData buttonLData2 = new GridData();
    buttonLData2.widthHint = Activator.BUTTON_STANDARD_WIDTH;
    buttonLData2.heightHint = 28;
    buttonLData2.horizontalIndent = 5;
    this.closeButton.setLayoutData(buttonLData2);
    this.closeButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
    this.closeButton.setText(Activator.getMessage("msg_Close"));
    this.closeButton.setToolTipText(Activator.getMessage("msg_Closeeditor"));
    // Order matters: hookModifyActions needs the actions from contributeActions, and setActor must
    // come last so its final dirty value wins over the dirty flag set by the modify listeners it
    // triggers.
    hookActions();
    contributeActions();
    hookModifyActions();
    setDropTarget(parent);
    
    Actor actor = ((ActorDetailsEditorInput)getEditorInput()).getActor();
    if (actor == null) {
      throw new RuntimeException("Input Actor Was null, createPartControl() ActorDetailsEditor ");
    } else if (actor.getId() != 0) {
      actor = ActorModel.getActorModel().getActor(actor.getId());
      if (actor == null) {
        throw new RuntimeException("Get Actor From DB Was null, createPartControl() ActorDetailsEditor ");
      }
    }
    setActor(actor);
    GuiUtils.setDefaultColors(parent);     
  }
  
  /**
   * Lets a URL dropped anywhere on the editor start an IMDb lookup of that page.
   */
  public void setDropTarget(Composite composite) {
    int operations = 7;
    DropTarget target = new DropTarget(composite, operations);
    target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
    target.addDropListener(new DropTargetAdapter() {
      public void dragEnter(DropTargetEvent e) {
        // When the drag offers no operation (detail 0), a fixed operation is set so the drop is
        // still accepted.
        if (e.detail == 0)
          e.detail = 4;
      }
      
      public void dragOperationChanged(DropTargetEvent e) {
        if (e.detail == 0)
          e.detail = 4; 
      }
      
      public void drop(DropTargetEvent event) {
        // Drops without data are refused by setting detail to 0.
        if (event.data == null) {
          event.detail = 0;
          return;
        } 
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);
        try {
          String text = (String)event.data;
          GuiUtils.logDebugInfo("****** Drop Target Received " + text + "*******");
          // only the first line of the dropped data holds the URL
          int i = text.indexOf('\n');
          if (i > 0)
            text = text.substring(0, i); 
          ActorDetailsEditor.this.imdbLookup(text);
        } catch (Exception e) {
          GuiUtils.logError(e);
          return;
        } finally {
          shell.setCursor(null);
          cursor.dispose();
        } 
      }
    });
  }
  
  /**
   * The only rule enforced before saving is a non-blank name.
   */
  private boolean validate() {
    if (nameText.getText().trim().equals("")) {
      GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseenteraName"));
      return false;
    }
    return true;
  }
  
  private void impageCanvasPaintControl(PaintEvent evt) {
    paint(evt.gc);
  }
  
  /**
   * Each paint disposes the previous image, builds a new one from imageData, draws it at the
   * top-left corner and disposes it again. Image data SWT cannot build into an image is logged and
   * nothing is drawn.
   */
  private void paint(GC gc) {
    GuiUtils.cleanupImage(image);
    if (imageData != null) {
      try {
        image = new Image(PlatformUI.getWorkbench().getDisplay(), imageData);
        gc.drawImage(image, 0, 0);
        GuiUtils.cleanupImage(image);
      } catch (SWTException e) {
        GuiUtils.logError(e.getMessage(),e);
        image = null;
      }
    }
  }
  
  /**
   * Merges the last IMDb lookup into the form and decides whether the editor becomes dirty. Name
   * or key differences are written into the fields; a new image URL or differing image bytes also
   * count as a change.
   */
  public void setImdbActor() {
    if (this.imdbActor == null)
      return;
    if (this.getInputActor() == null) {
      setInputActor(new Actor());
    }
    boolean actorChanged = false;
    if (!this.getInputActor().getName().equals(this.imdbActor.getName())) {
      nameText.setText(this.imdbActor.getName());
      actorChanged = true;
    }
    if (!this.getInputActor().getImdbKey().equals(this.imdbActor.getImdbKey())) {
      iMDbKeyText.setText(this.imdbActor.getImdbKey());
      actorChanged = true;
    }
    ActorImage actorImage = null;
    // Only saved actors have a stored image to compare with; new actors compare against null.
    if (this.getInputActor().getId() != 0) {
      try {
        actorImage = MovieFacade.getActorImage(this.getInputActor().getId(), 1);
      } catch (SQLException e) {
        GuiUtils.logError(e);
        throw new RuntimeException(e);
      }
    }
    // An empty new URL is ignored; otherwise a change is recorded when there is no stored image or
    // its URL differs.
    if (!this.imdbActor.getNewImageURL().equals("")) {
      if (actorImage == null || !(actorImage.getImageURL().equals(this.imdbActor.getNewImageURL())))
        actorChanged = true;
    }
    // Stored and new images are compared only by presence and byte length. Example: stored 5000
    // bytes against new 5200 counts as changed and the picture is replaced, while two different
    // images of equal length count as the same.
    if (this.imdbActor.getNewImage() != null && (actorImage == null || actorImage.getImage() == null || 
      (actorImage.getImage().length == 0 && this.imdbActor.getNewImage().length != 0) || 
      actorImage.getImage().length != this.imdbActor.getNewImage().length)) {
      this.imageData = null;
      if (this.imdbActor.getNewImage() != null) {
        InputStream is = new ByteArrayInputStream(this.imdbActor.getNewImage());
        this.imageData = new ImageData(is);
      } else {
        byte[] ba = this.imdbActor.getActorPicture();
        if (ba != null) {
          InputStream is = new ByteArrayInputStream(ba);
          this.imageData = new ImageData(is);
        }
      } 
      if (this.imageData != null) {
        this.imageData = ImageUtils.resizeImageData(this.imageData, IMAGE_HEIGHT);
      }
      this.imageCanvas.redraw();
      actorChanged = true;
    } 
    if (actorChanged) {
      // Clearing and refilling the name sends it through the modify listener, which renames the
      // tab; dirty is then set explicitly from actorChanged.
      this.nameText.setText("");
      this.nameText.setText(this.imdbActor.getName());
      dirty = true;
    } else {
      dirty = false;
    }
  }
  /**
   * Opens the given input in a new editor first and then closes this one; an open failure is
   * logged and this editor still closes.
   */
  public void setNewReadOnlyActor(ActorDetailsEditorInput adei) {
    try {
      GuiUtils.getActivePage().openEditor(adei, ActorDetailsEditor.ID);
    } catch (PartInitException ex) {
      GuiUtils.logError(ex.getMessage(),ex);
    }
    closeThisEditor();
  }
  
  /**
   * Loads an actor into the widgets and picture; null is treated as an empty new actor. A new
   * actor (id 0) leaves the editor dirty so closing prompts a save, while a stored actor leaves it
   * clean.
   */
  public void setActor(Actor actor) {
    if (actor == null) {
      actor = new Actor();
    }
    boolean actorChanged = false;
    if (actor.getId() == 0) {
      actorChanged = true;
      this.actorIdText.setText("");
    } else {
      this.actorIdText.setText(actor.getId() + "");
    } 
    this.nameText.setText(actor.getName());
    this.iMDbKeyText.setText(actor.getImdbKey());
    this.imageData = null;
    // A pending new image on the actor takes precedence; otherwise a saved actor's default screen
    // image is read from the database, or downloaded when only its URL is known.
    if (actor.getNewImage() != null) {
      InputStream is = new ByteArrayInputStream(actor.getNewImage());
      this.imageData = new ImageData(is);
    } else if (actor.getId() != 0) {
      ActorImage actorImage;
      try {
        actorImage = MovieFacade.getActorDefaultScreenImage(actor.getId());
      } catch (SQLException e) {
        GuiUtils.logError(e);
        throw new RuntimeException(e);
      }
      if (actorImage != null ) {
        if (actorImage.getImage() != null) {
          InputStream is = new ByteArrayInputStream(actorImage.getImage());
          this.imageData = new ImageData(is);
        } else if (!actorImage.getImageURL().equals("") && HTTPConnection.testConnection("http://akas.imdb.com")) {
          byte[] ba = HTTPConnection.getImageData(actorImage.getImageURL());
          if (ba != null && ba.length > 200) {
            InputStream is = new ByteArrayInputStream(ba);
            this.imageData = new ImageData(is);
          }
        }
      }
    } 
    if (this.imageData != null)
      this.imageData = ImageUtils.resizeImageData(this.imageData, 188);
    this.imageCanvas.redraw();
    if (actorChanged) {
      this.dirty = true;
    } else {
      this.dirty = false;
    } 
  }
  
  /**
   * Refreshes the widget texts when the "languageRedraw" preference changes; every other property
   * is ignored.
   */
  public class PreferenceChgListener implements IPropertyChangeListener {
    public PreferenceChgListener() {
      ips.addPropertyChangeListener(this);
    }
    
    public void propertyChange(PropertyChangeEvent event) {
      if (event.getProperty().equals("languageRedraw")) {
        setText();
      }
    }
  }
}
