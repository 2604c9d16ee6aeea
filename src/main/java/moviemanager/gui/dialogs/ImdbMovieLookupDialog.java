/*
 * A JFace dialog that collects IMDb lookup settings, keeps them in the plugin preference store,
 * and starts a lookup with ImdbMovieLoader. createDialogArea builds every control and then calls
 * loadPreferences to fill them from the store. Checkbox listeners write each change to the store
 * at once, and savePreferences writes the whole set again before a lookup or before the preference
 * page opens. lookupButtonSelected closes straight away when a single movie was set. Otherwise it
 * runs the loader under a wait cursor or inside a cancellable progress dialog, then reads the
 * "imdbLoadLookupCancelled" flag to decide whether to refresh the models or close.
 */
package moviemanager.gui.dialogs;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.action.PreferencesMyAction;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ImdbMovieLookupDialog  extends Dialog
{
  private Composite composite8;
  private Composite composite6;
  private Label label3;
  private Label label4;
  ProgressBar progressBar;
  private Button closeButton;
  /**
   * Captured once, when the dialog object is created, from the active workbench window; the wait
   * cursor and both loader calls use this shell rather than the dialog's own.
   */
  private Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  private Label maximumActorsLabel;
  private Button actorsImagesButton;
  private Composite composite10;
  private Text maximumActors;
  /**
   * Set while the maximum-actors listener rewrites its own text, so the ModifyEvent that setText
   * fires is ignored instead of being handled again.
   */
  private boolean widgetUpdate = false;
  /**
   * Text put back when a non-numeric value is typed; only loadPreferences refreshes it, so a
   * revert goes to the last loaded value, not the last valid one typed.
   */
  private String oldMaximumActors = "20";
  private Button lookupButton;
  private Button helpButton;
  private Button newMoviesOnlyButton;
  private Collection <Movie> movies = null;
  private Movie movie = null;
  
  /**
   * When a movie is set, Lookup only saves the settings and closes, with no loader call made here.
   */
  public void setMovie(Movie movie) { this.movie = movie; }
  /**
   * A non-empty collection limits the lookup to these movies and sizes the progress task; null or
   * empty makes both loader calls receive null.
   */
  public void setMovies(Collection <Movie> movies) { this.movies = movies; }
  
  /**
   * Field initializers run before the constructor body, so the store is already available when the
   * constructor writes to it.
   */
  private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
  private Button candidatesListButton;
  private Button closeWhenDoneButton;
  private Button preferencesButton;
  private Button useImdbKeyButton;

  /**
   * The cancelled flag starts true, so closing without pressing Lookup leaves it true; the
   * IMDb-key option is reset to false on every opening, which matches its checkbox, since
   * loadPreferences never restores that box.
   */
  public ImdbMovieLookupDialog(Shell parentShell) {
    super(parentShell);
    ips.setValue("imdbLoadLookupCancelled", true);
    ips.setValue("imdbLoadUseImdbKey", false);
  }

  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    return contents;
  }
  
  // Registers a drop target for URLs whose drops are ignored
  private void setBlankDropTarget(Composite composite)
  {
    int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
    DropTarget target = new DropTarget(composite, operations);

    // Receive data in URL Format
    final URLTransfer urlTransfer = URLTransfer.getInstance();
    target.setTransfer(new Transfer[] {urlTransfer});
    // An adapter with no overridden methods accepts URL drags on the dialog but does nothing with
    // the dropped data.
    target.addDropListener (new DropTargetAdapter() { });
  }
  
  /**
   * Returning the parent unchanged creates no standard OK/Cancel bar; the Lookup, Preferences,
   * Help and Close buttons built in createDialogArea take its place.
   */
  @Override
  protected Control createButtonBar(Composite parent)
  {
    return parent;
  }

  public static final String ID = "moviemanager.ImdbMovieLookupDialog";

  public Control createDialogArea(Composite parent)
  {
    SWTResourceManager.registerResourceUser(parent);
    setBlankDropTarget(parent);
    parent.getShell().setText(Activator.getMessage("msg_GetMovieInformationfromIMDbViatheInternet"));
    GridLayout parentLayout = new GridLayout();
    parentLayout.makeColumnsEqualWidth = true;
    parentLayout.marginWidth = 10;
    parent.setLayout(parentLayout);
    
    Composite composite3 = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginLeft = 2;
    gridLayout.marginBottom = 0;
    GridData gridData = new GridData();
    gridData.verticalIndent = 10;
    composite3.setLayoutData(gridData);
    composite3.setLayout(gridLayout);

    label3 = new Label(composite3, SWT.NONE);
    gridData = new GridData();
    label3.setLayoutData(gridData);
    label3.setText(Activator.getMessage("msg_Movielookupsettings") + ":");
    // Style 1 is SWT.BOLD, so the section headings are 9-point bold Tahoma.
    label3.setFont(SWTResourceManager.getFont("Tahoma", 9, 1, false, false));

    candidatesListButton = new Button(composite3, SWT.CHECK | SWT.LEFT);
    candidatesListButton.setText(Activator.getMessage("msg_DisplayallpossibleIMDbcandidates"));
    gridData = new GridData();
    gridData.verticalIndent = 2;
    gridData.horizontalSpan = 2;
    candidatesListButton.setLayoutData(gridData);
    candidatesListButton.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent e){
        ips.setValue("imdbLoadSelectACandidate", candidatesListButton.getSelection());
      }
    });

    newMoviesOnlyButton = new Button(composite3, SWT.CHECK | SWT.LEFT);
    newMoviesOnlyButton.setText(Activator.getMessage("msg_Loadnew,non-loadedMoviesonly(recommended)"));
    gridData = new GridData();
    gridData.verticalIndent = 2;
    gridData.horizontalSpan = 2;
    newMoviesOnlyButton.setLayoutData(gridData);
    // The new-movies-only and IMDb-key options exclude each other. Checking this box stores
    // NewMoviesOnly true, stores UseImdbKey as key && !true, which is false, and unchecks the key
    // box. Unchecking it stores the key box's current state.
    newMoviesOnlyButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        ips.setValue("imdbLoadNewMoviesOnly", newMoviesOnlyButton.getSelection());
        ips.setValue("imdbLoadUseImdbKey", useImdbKeyButton.getSelection() && !newMoviesOnlyButton.getSelection());
        if (newMoviesOnlyButton.getSelection())
          useImdbKeyButton.setSelection(false);
      }
    });

    useImdbKeyButton = new Button(composite3, SWT.CHECK | SWT.LEFT);
    useImdbKeyButton.setText("Lookup using the IMDb Key when available");
    gridData = new GridData();
    gridData.verticalIndent = 2;
    gridData.horizontalSpan = 2;
    useImdbKeyButton.setLayoutData(gridData);
    // Checking the key box stores NewMoviesOnly false and unchecks that box. Unchecking it stores
    // NewMoviesOnly true without checking the box, and savePreferences later overwrites that value
    // from the checkbox when Lookup is pressed.
    useImdbKeyButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        ips.setValue("imdbLoadUseImdbKey", useImdbKeyButton.getSelection());
        ips.setValue("imdbLoadNewMoviesOnly", !useImdbKeyButton.getSelection());
        if (useImdbKeyButton.getSelection())
          newMoviesOnlyButton.setSelection(false);
      }
    });

    Composite composite31 = new Composite(parent, SWT.NONE);
    GridLayout gridLayout1 = new GridLayout(2, false);
    gridLayout1.marginLeft = 2;
    gridLayout1.marginBottom = 5;
    GridData gridData1 = new GridData();
    gridData1.verticalIndent = 10;
    composite31.setLayoutData(gridData1);
    composite31.setLayout(gridLayout1);

    // label3 is reused, so the field keeps only this second heading.
    label3 = new Label(composite31, SWT.NONE);
    gridData1 = new GridData();
    label3.setLayoutData(gridData1);
    label3.setText(Activator.getMessage("msg_Castlookupsettings") + ":");
    label3.setFont(SWTResourceManager.getFont("Tahoma", 9, 1, false, false));
    actorsImagesButton = new Button(composite31, SWT.CHECK | SWT.LEFT);
    actorsImagesButton.setText(Activator.getMessage("msg_LoadActorimages,notethiswillslowdowntheIMDblookup"));

    gridData1 = new GridData();
    gridData1.verticalIndent = 3;
    gridData1.horizontalSpan = 2;
    actorsImagesButton.setLayoutData(gridData1);
    actorsImagesButton.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent e){
        ips.setValue("imdbLoadActorImage", actorsImagesButton.getSelection());
      }
    });

    maximumActorsLabel = new Label(composite31, SWT.NONE);
    gridData1 = new GridData();
    maximumActorsLabel.setLayoutData(gridData1);
    maximumActorsLabel.setText(Activator.getMessage("msg_MaximumnumberofActorstoloadpermovie") + ":");

    maximumActors = new Text(composite31, SWT.BORDER);
    // Three characters cap typed input at 999, the top of the accepted range.
    maximumActors.setTextLimit(3);
    gridData1 = new GridData();
    gridData1.widthHint = 30;
    maximumActors.setLayoutData(gridData1);
    // Empty text is allowed so the user can clear the field and retype. Any other text that does
    // not parse is replaced by oldMaximumActors. A parsed value outside 5..999 is stored as the
    // preference default. For example, "3" stores the default while the field still shows 3. Empty
    // text throws in the second parse and leaves the store unchanged.
    maximumActors.addModifyListener(new ModifyListener(){
      public void modifyText(ModifyEvent e){
        if (widgetUpdate)
          return;
        try {
          Integer.parseInt(maximumActors.getText().trim());
        } catch (Exception e1) {
          if (!maximumActors.getText().trim().equals("")) {
            widgetUpdate = true;
            maximumActors.setText(oldMaximumActors);
            widgetUpdate = false;
          }
        }
        int temp = ips.getDefaultInt("imdbMaximumActorsdLoaded");
        try {
          temp = Integer.parseInt(maximumActors.getText());
          if (temp < 5 || temp > 999)
            temp = ips.getDefaultInt("imdbMaximumActorsdLoaded");
          ips.setValue("imdbMaximumActorsdLoaded", temp);
        }
        catch (Exception e1) {
        }
      }
    });

    // A full-width row holding only a horizontal separator line between the settings and the
    // buttons.
    composite6 = new Composite(parent, SWT.NONE);
    GridLayout composite6Layout = new GridLayout();
    composite6Layout.makeColumnsEqualWidth = true;
    composite6Layout.marginHeight = 0;
    GridData gridData2 = new GridData();
    gridData2.horizontalAlignment = GridData.FILL;
    gridData2.grabExcessHorizontalSpace = true;
    gridData2.verticalIndent = 5;
    composite6.setLayoutData(gridData2);
    composite6.setLayout(composite6Layout);

    label4 = new Label(composite6, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN | SWT.BORDER);
    GridData label4LData = new GridData();
    label4LData.grabExcessHorizontalSpace = true;
    label4LData.horizontalAlignment = GridData.FILL;
    label4.setLayoutData(label4LData);

    // Two columns: the close-when-done checkbox on the left, and the button group pushed to the
    // right by END alignment plus grabbed space.
    composite10 = new Composite(parent, SWT.NONE);
    GridLayout composite10Layout = new GridLayout();
    composite10Layout.makeColumnsEqualWidth = false;
    composite10Layout.numColumns = 2;
    composite10Layout.marginBottom = 5;
    GridData composite10LData = new GridData();
    composite10LData.grabExcessHorizontalSpace = true;
    composite10LData.horizontalAlignment = GridData.FILL;
    composite10.setLayoutData(composite10LData);
    composite10.setLayout(composite10Layout);

    closeWhenDoneButton = new Button(composite10, SWT.CHECK | SWT.LEFT);
    GridData closeWhenDoneButtonLData = new GridData();
    closeWhenDoneButtonLData.horizontalIndent = 0;
    closeWhenDoneButton.setLayoutData(closeWhenDoneButtonLData);
    closeWhenDoneButton.setText(Activator.getMessage("msg_CloseWhenDone"));
    closeWhenDoneButton.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        ips.setValue("imdbLoadCloseWhenDone", closeWhenDoneButton.getSelection());
      }
    });

    composite8 = new Composite(composite10, SWT.NONE);
    GridLayout composite8Layout = new GridLayout();
    composite8Layout.numColumns = 4;
    composite8Layout.makeColumnsEqualWidth = false;
    GridData composite8LData = new GridData();
    composite8LData.horizontalAlignment = GridData.END;
    composite8LData.grabExcessHorizontalSpace = true;
    composite8.setLayoutData(composite8LData);
    composite8.setLayout(composite8Layout);
    
    lookupButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    GridData lookupButtonLData = new GridData();
    lookupButtonLData.heightHint = 28;
    lookupButton.setLayoutData(lookupButtonLData);
    lookupButton.setText(Activator.getMessage("msg_Lookup"));
    lookupButton.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        lookupButtonSelected(evt);
      }
    });
    
    preferencesButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    GridData applyButtonLData = new GridData();
    applyButtonLData.heightHint = 28;
    applyButtonLData.horizontalIndent = 5;
    preferencesButton.setLayoutData(applyButtonLData);
    preferencesButton.setText(Activator.getMessage("msg_Preferences"));
    preferencesButton.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        // Saving first lets the preference page open with the dialog's current choices.
        // loadPreferences after run returns pulls any edits made there back into the controls.
        savePreferences(); 
        // The action is looked up by id and cast, so the registered action must be a
        // PreferencesMyAction.
        PreferencesMyAction preferencesAction = (PreferencesMyAction) ApplicationActionBarAdvisor.getApplicationActionBarAdvisor().getIAction("moviemanager.PreferencesAction");
        preferencesAction.setPageId("moviemanager.gui.preferences.imdbPreferencePage");
        preferencesAction.run();
        loadPreferences();
      }
    });
    helpButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    GridData applyButtonLData1 = new GridData();
    applyButtonLData1.heightHint = 28;
    applyButtonLData1.horizontalIndent = 5;
    helpButton.setLayoutData(applyButtonLData1);
    helpButton.setText(Activator.getMessage("msg_Help"));
    helpButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
        HelpAction action = (HelpAction) aaba.getIAction("moviemanager.HelpAction");
        // The help id picks the topic shown for this dialog.
        action.setHelpId("ImdbLookup");
        action.run();
      }
    });
    closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    closeButton.setText(Activator.getMessage("msg_Close"));
    GridData closeButtonLData = new GridData();
    closeButtonLData.heightHint = 28;
    closeButtonLData.horizontalIndent = 5;
    closeButton.setLayoutData(closeButtonLData);
    closeButton.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent evt){
        closeButtonWidgetSelected(evt);
      }
    });

    // Must come after every control is created, because loadPreferences dereferences each of them.
    loadPreferences();
    GuiUtils.setDefaultColors(parent);
    return parent;
  }

  /**
   * Always returns true, so the lookup branch in lookupButtonSelected always runs.
   */
  private boolean validate() {
    return true;
  }
  
  /**
   * The local store shadows the field, but both come from Activator's default preference store.
   * The IMDb-key checkbox is not restored here and stays unchecked.
   */
  private void loadPreferences() {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    candidatesListButton.setSelection(ips.getBoolean("imdbLoadSelectACandidate"));
    newMoviesOnlyButton.setSelection(ips.getBoolean("imdbLoadNewMoviesOnly"));
    actorsImagesButton.setSelection(ips.getBoolean("imdbLoadActorImage"));
    maximumActors.setText(""+ips.getInt("imdbMaximumActorsdLoaded"));
    // Snapshot of the loaded value, used by the modify listener as its fallback text.
    oldMaximumActors = maximumActors.getText();
    maximumActors.setEnabled(true);
    closeWhenDoneButton.setSelection(ips.getBoolean("imdbLoadCloseWhenDone"));
  }

  /**
   * Close-when-done and the IMDb-key option are not written here; only their listeners store them.
   * Example: "120" stores 120; "abc", "" or "4" store the preference default.
   */
  private void savePreferences() {
    ips.setValue("imdbLoadSelectACandidate", candidatesListButton.getSelection());
    ips.setValue("imdbLoadNewMoviesOnly", newMoviesOnlyButton.getSelection());
    ips.setValue("imdbLoadActorImage", actorsImagesButton.getSelection());
    int temp = ips.getDefaultInt("imdbMaximumActorsdLoaded");
    try {
      temp = Integer.parseInt(maximumActors.getText());
    } catch (Exception e) { }
    if (temp < 5 || temp > 999)
      temp = ips.getDefaultInt("imdbMaximumActorsdLoaded");
    ips.setValue("imdbMaximumActorsdLoaded", temp);
  }
  
  /**
   * Resetting the cancelled flag first means a true value read after the loader returns was set
   * during this lookup. The alternate search URL option is also switched off for every new lookup.
   */
  private void lookupButtonSelected(SelectionEvent evt) {
    ips.setValue("imdbLoadLookupCancelled", false);
    ips.setValue("useAlternateSearchUrl", false);
    if (validate()) {
      savePreferences();
      if (movie != null) {
        close();
        return;
      }
      boolean cancelled = false;
      // With the candidate list enabled, the loader runs directly on the UI thread, with only a
      // wait cursor and no progress dialog.
      if (candidatesListButton.getSelection()) {
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor( cursor );
        
        if(movies != null && !movies.isEmpty())
          new ImdbMovieLoader().loadMovieImdbData(null, movies, shell);
        else
          new ImdbMovieLoader().loadMovieImdbData(null, null, shell);
        String imdbKey = ips.getString("imdbLoadSelectedCandidate");
        // A selected candidate key that is missing or not exactly 9 characters long counts as a
        // cancelled lookup.
        if (imdbKey == null || imdbKey.length() != 9)
          cancelled = true;
        shell.setCursor(null);
        // The wait cursor is an SWT resource, so it is disposed once it is no longer set on the
        // shell.
        cursor.dispose();
      } else {
        // IMDb lookup with progress bar support
        try {
          ProgressMonitorDialog pmd = new ProgressMonitorDialog(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
          // The first argument forks the work off the UI thread and the second makes it
          // cancellable through the monitor.
          pmd.run(true, true, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
              // Total work defaults to the full movie count and becomes the collection size when
              // one is given. The extra 5 units are added to that total, so 10 movies give 15
              // units.
              int size = new MovieModel().getMovieCount();
              if(movies != null && !movies.isEmpty())
                size = movies.size();
              monitor.beginTask("Performing IMDb Lookup", size + 5);
              ImdbMovieLoader imdbMovieLoader = new ImdbMovieLoader();
              if(movies != null && !movies.isEmpty())
                imdbMovieLoader.loadMovieImdbData(monitor, movies, shell);
              else
                imdbMovieLoader.loadMovieImdbData(monitor,
                    null, shell);
              monitor.done();
            }
          });
        } catch (Exception e) {
          GuiUtils.logError(e);
          Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null)
              ? e.getCause() : e;
          GuiUtils.errorMessageBox(cause.toString());
        }
      }
      
      // In the progress branch the local cancelled stays false, so only the stored flag decides
      // this. On success the movie, actor and genre models are reloaded and the status line
      // updated; otherwise the dialog closes.
      if (!cancelled && !ips.getBoolean("imdbLoadLookupCancelled")) {
        MovieModel.getMovieModel().getViewMovies(null, null); // update cache
        ActorModel.getActorModel().getAllActors();
        ActorModel.getActorModel().resetMoviesCombo();
        GenreModel.getGenreModel().cleanupGenre();
        GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
      } else {
        close();
      }
      // Close-when-done applies only after a completed, uncancelled lookup.
      if (!cancelled && !ips.getBoolean("imdbLoadLookupCancelled"))
        if (closeWhenDoneButton.getSelection())
          close();
    }
  }
  
  /**
   * Closes without saving; settings already written by the listeners remain in the store.
   */
  private void closeButtonWidgetSelected(SelectionEvent evt) {
    close();
  }
  
}
