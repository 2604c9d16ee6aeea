/*
 * Shows a dialog where the user keeps a list of root movie folders, sets load options and then
 * loads movies from those folders into the database. createDialogArea builds every widget and then
 * calls loadPreferences, which fills the list from the "|"-joined "movieLocations" preference and
 * sets the checkboxes from the preference store. Add and double-click append folders, and sortList
 * then dedupes and sorts the list. The checkbox listeners write their preference as soon as they
 * are toggled, but the folder list is only written by savePreferences. The Load button validates
 * the folders, saves them, runs LoadDb.load and an optional LoadDb.syncDb in progress dialogs, and
 * then refreshes the movie, genre and actor models.
 */
package moviemanager.gui.dialogs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.generate.LoadDb;
import moviemanager.gui.action.GetActvK101Action;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.action.PreferencesMyAction;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;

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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog area holds all buttons itself, including Load and Close, because createButtonBar
 * hands back the parent instead of building a bar.
 */
public class MovieLocationsDialog extends Dialog {

	private Composite composite2;
	private Button removeMissingButton;
	private Composite composite8;
	private Composite composite3;
	private Composite composite6;
	private Button addButton;
	private Label label5;
	private Button updateExistingLocation;
	private Label label3;
	private Composite composite7;
	private Composite composite5;
	private Button loadButton;
	private Button removeAllButton;
	private Button removeButton;
	private Composite composite4;
	private List movieLocationsList;
	private Label label2;
	private Composite composite1;
	/**
	 * Copied from the remove-missing checkbox when Load is pressed. It decides whether an empty
	 * list is allowed, whether a second confirmation appears and whether the sync pass runs.
	 */
	public boolean removeMissing;
	/**
	 * A snapshot of the list items taken when Load is pressed. The load runnable reads this array
	 * instead of the List widget because run(true, ...) executes it off the UI thread, where SWT
	 * widgets may not be touched.
	 */
	public String[] locations;
	private Button closeButton;

	public MovieLocationsDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The last folder picked through Add in this dialog instance. When it is null or empty, the
	 * "lastMovieLocation" preference is used as the start folder.
	 */
	private String prevLocation = null;
	private Button helpButton;
	/**
	 * The preference store that the checkbox listeners and savePreferences write to.
	 * loadPreferences and the Add handler fetch the same store again into a local variable.
	 */
	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	private Button closeWhenDoneButton;
	private Button preferencesButton;
	private Button updateExistingLocationNonDvd;
	private Label label35;
	public static final String ID = "moviemanager.MovieLocationsDialog";

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}

	/**
	 * Registers the specified composite as a drop target for URL transfers. Dropped data is ignored.
	 * 
	 * @param composite
	 *            The composite to register. Must not be <b>null</b>.
	 */
	private void setBlankDropTarget(Composite composite) {
		// Move, copy and link are accepted for URL data. The adapter overrides nothing, so a drop
		// leaves the dialog unchanged.
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		final DropTarget target = new DropTarget(composite, operations);
		Transfer[] types = new Transfer[] { URLTransfer.getInstance(), }; // You can add more Transfers if required
		target.setTransfer(types);
		target.addDropListener(new DropTargetAdapter() {
		});
	}

	/**
	 * No separate button bar; the dialog area holds its own buttons
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning the parent means no standard OK/Cancel bar is built. Closing goes through the
		// Close button or through the Load path when close-when-done is ticked.
		return parent;
	}

	/**
	 * Create the form
	 */
	@Override
	public Control createDialogArea(Composite parent) {
		// Registers the parent before any SWTResourceManager.getFont call below.
		SWTResourceManager.registerResourceUser(parent);
		parent.getShell().setText(Activator.getMessage("msg_SetMovieLocationsandLoadMovies"));
		setBlankDropTarget(parent);
		GridLayout parentLayout = new GridLayout();
		// The parent has a single column, so composite1 (heading), composite2 (list and buttons),
		// composite7 (options) and composite6 (action row) stack in that order.
		parentLayout.makeColumnsEqualWidth = true;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		composite1 = new Composite(parent, SWT.NONE);
		GridLayout composite1Layout = new GridLayout();
		composite1Layout.makeColumnsEqualWidth = true;
		composite1.setLayout(composite1Layout);

		composite3 = new Composite(composite1, SWT.NONE);
		GridLayout composite3Layout = new GridLayout();
		composite3Layout.makeColumnsEqualWidth = true;
		composite3Layout.marginHeight = 0;
		composite3Layout.marginTop = 5;
		composite3.setLayout(composite3Layout);

		label2 = new Label(composite3, SWT.NONE);
		label2.setText(Activator.getMessage("msg_Rootfoldersofthemoviestobeloaded") + ":");
		label2.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));

		{
			composite2 = new Composite(parent, SWT.NONE);
			GridLayout composite2Layout = new GridLayout();
			// Two columns: the list grabs the spare width on the left, and composite4 holds the
			// Add, Remove and Remove All buttons on the right.
			composite2Layout.numColumns = 2;
			composite2Layout.marginHeight = 0;
			GridData composite2LData = new GridData();
			composite2LData.grabExcessHorizontalSpace = true;
			composite2LData.horizontalAlignment = GridData.FILL;
			composite2.setLayoutData(composite2LData);
			composite2.setLayout(composite2Layout);
			{
				movieLocationsList = new List(composite2, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
				{
					GridData list1LData = new GridData();
					// This height of 100 pairs with composite4's heightHint of 102, so the list
					// and the three stacked buttons fill the same band.
					list1LData.heightHint = 100;
					list1LData.grabExcessHorizontalSpace = true;
					list1LData.horizontalAlignment = GridData.FILL;
					movieLocationsList.setToolTipText(Activator.getMessage("msg_DoubleClicktoopenfilebrowser"));
					movieLocationsList.setLayoutData(list1LData);
					movieLocationsList.addMouseListener(new MouseAdapter() {
						public void mouseDoubleClick(MouseEvent evt) {
							movieLocationsListMouseDoubleClick(evt);
						}
					});
				}
			}
			{
				composite4 = new Composite(composite2, SWT.NONE);
				GridLayout composite4Layout = new GridLayout();
				GridData composite4LData = new GridData();
				composite4LData.horizontalAlignment = GridData.FILL;
				composite4LData.heightHint = 102;
				composite4LData.grabExcessVerticalSpace = true;
				composite4LData.horizontalIndent = 5;
				composite4.setLayoutData(composite4LData);
				composite4.setLayout(composite4Layout);
				{
					addButton = new Button(composite4, SWT.PUSH | SWT.CENTER);
					addButton.setText(Activator.getMessage("msg_Add"));
					{
						GridData button1LData = new GridData();
						// Fields of the GridData are set after setLayoutData. This works because
						// the button keeps this same object and the layout reads it later.
						addButton.setLayoutData(button1LData);
						button1LData.horizontalAlignment = GridData.END;
						// The fixed width is used only for English or for labels shorter than 10
						// characters. For example, a 12-character translated label keeps its
						// natural width and is not clipped.
						if (Activator.IS_ENGLISH || addButton.getText().length() < 10)
							button1LData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 18;
						button1LData.heightHint = 23;
						addButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								addButtonWidgetSelected(evt);
							}
						});
					}
				}
				{
					removeButton = new Button(composite4, SWT.PUSH | SWT.CENTER);
					removeButton.setText(Activator.getMessage("msg_Remove"));
					{
						GridData button2LData = new GridData();
						button2LData.horizontalAlignment = GridData.END;
						if (Activator.IS_ENGLISH || removeButton.getText().length() < 10)
							button2LData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 18;
						button2LData.heightHint = 23;
						button2LData.verticalIndent = 5;
						removeButton.setLayoutData(button2LData);
						removeButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								removeButtonWidgetSelected(evt);
							}
						});
					}
				}
				{
					removeAllButton = new Button(composite4, SWT.PUSH | SWT.CENTER);
					removeAllButton.setText(Activator.getMessage("msg_RemoveAll"));
					{
						GridData button3LData = new GridData();
						button3LData.horizontalAlignment = GridData.END;
						button3LData.verticalIndent = 5;
						if (Activator.IS_ENGLISH || removeAllButton.getText().length() < 10)
							button3LData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 18;
						button3LData.heightHint = 23;
						removeAllButton.setLayoutData(button3LData);
						removeAllButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								removeAllButtonWidgetSelected(evt);
							}
						});
					}
				}
			}
		}
		{
			composite7 = new Composite(parent, SWT.NONE);
			GridLayout composite7Layout = new GridLayout();
			composite7Layout.numColumns = 1;
			composite7Layout.makeColumnsEqualWidth = false;
			GridData composite7LData = new GridData();
			composite7.setLayoutData(composite7LData);
			composite7.setLayout(composite7Layout);
			{
				composite8 = new Composite(composite7, SWT.NONE);
				GridLayout composite8Layout = new GridLayout();
				GridData composite8LData = new GridData();
				composite8.setLayoutData(composite8LData);
				composite8.setLayout(composite8Layout);
				{
					GridData topMarginLData = new GridData();
					topMarginLData.verticalIndent = 5;
					label3 = new Label(composite8, SWT.NONE);
					label3.setLayoutData(topMarginLData);
					label3.setText(Activator.getMessage("msg_DatabaseLoadOptions") + ":");
					label3.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));
				}
				{
					removeMissingButton = new Button(composite8, SWT.CHECK | SWT.LEFT);
					{
						GridData removeMissingButtonLData = new GridData();
						removeMissingButtonLData.horizontalIndent = 0;
						removeMissingButtonLData.verticalIndent = 5;
						removeMissingButton.setLayoutData(removeMissingButtonLData);
						removeMissingButton.setText(Activator.getMessage("msg_RemoveMoviesfromthedatabasewhentheMoviefilesaremissing(Syncdb)"));
						removeMissingButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								// Ticking the box shows an OK/Cancel warning, and Cancel unticks
								// it again. The resulting state is always stored, but
								// loadPreferences resets the box to unticked each time it runs.
								if (removeMissingButton.getSelection()) {
									int cancel = GuiUtils.infoOkCancelMessageBox(Activator
											.getMessage("msg_WARNINGThisoptionwilldeleteanymoviesthathavealocation"));
									if (cancel == SWT.CANCEL) {
										removeMissingButton.setSelection(false);

									}
								}
								ips.setValue("movieMissingRemove", removeMissingButton.getSelection());
							}
						});
					}
				}
				{
					GridData topMarginLData = new GridData();
					topMarginLData.verticalIndent = 5;
					label35 = new Label(composite8, SWT.NONE);
					label35.setLayoutData(topMarginLData);
					label35.setText(Activator.getMessage("msg_FilesMoved"));
					label35.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));
				}
				{
					GridData topMarginLData = new GridData();
					topMarginLData.verticalIndent = 5;
					topMarginLData.horizontalIndent = 0;
					updateExistingLocationNonDvd = new Button(composite8, SWT.CHECK | SWT.LEFT);
					updateExistingLocationNonDvd.setLayoutData(topMarginLData);
					updateExistingLocationNonDvd.setText(Activator
							.getMessage("msg_UpdateExistingMovieLocationWhenTheFileNamesMatch"));
					updateExistingLocationNonDvd.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							// Stored as soon as the box is toggled; it does not wait for Load.
							ips.setValue("UpdateExistingMovieLocationNonDvd", updateExistingLocationNonDvd.getSelection());
						}
					});
				}
				{
					GridData topMarginLData = new GridData();
					topMarginLData.verticalIndent = 5;
					topMarginLData.horizontalIndent = 0;
					updateExistingLocation = new Button(composite8, SWT.CHECK | SWT.LEFT);
					updateExistingLocation.setLayoutData(topMarginLData);
					updateExistingLocation.setText(Activator
							.getMessage("msg_UpdateExistingMovieLocationWhenTheVIDEO_TSParentFolderNamesMatch"));
					updateExistingLocation.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							// Stored as soon as the box is toggled; this one covers matches on the
							// VIDEO_TS parent folder name.
							ips.setValue("UpdateExistingMovieLocation", updateExistingLocation.getSelection());
						}
					});
				}
				{
					GridData label5LData = new GridData();
					label5LData.horizontalAlignment = GridData.FILL;
					label5LData.verticalIndent = 5;
					label5LData.grabExcessHorizontalSpace = true;
					// The horizontal separator sits in composite7 below composite8 and stretches
					// across the options block.
					label5 = new Label(composite7, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN | SWT.BORDER);
					label5.setLayoutData(label5LData);
				}
			}
		}

		{
			composite6 = new Composite(parent, SWT.NONE);
			GridLayout composite6Layout = new GridLayout();
			composite6Layout.makeColumnsEqualWidth = false;
			composite6Layout.numColumns = 2;
			composite6Layout.marginTop = 0;
			composite6Layout.marginBottom = 5;
			GridData composite6LData = new GridData();
			composite6LData.horizontalAlignment = GridData.FILL;
			composite6LData.grabExcessHorizontalSpace = true;
			composite6.setLayoutData(composite6LData);
			composite6.setLayout(composite6Layout);
			{
				closeWhenDoneButton = new Button(composite6, SWT.CHECK | SWT.LEFT);
				{
					GridData closeWhenDoneButtonLData = new GridData();
					closeWhenDoneButtonLData.horizontalIndent = 5;
					closeWhenDoneButton.setLayoutData(closeWhenDoneButtonLData);
					closeWhenDoneButton.setText(Activator.getMessage("msg_CloseWhenDone"));
					closeWhenDoneButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							// Stored immediately. loadButtonWidgetSelected reads the checkbox
							// itself to decide whether to close after a successful load.
							ips.setValue("movieCloseWhenDone", closeWhenDoneButton.getSelection());
						}
					});
				}
			}
			{
				composite5 = new Composite(composite6, SWT.NONE);
				GridLayout composite5Layout = new GridLayout();
				// Four columns, one for each of the Load, Preferences, Help and Close buttons
				// placed in that order.
				composite5Layout.numColumns = 4;
				composite5Layout.makeColumnsEqualWidth = false;
				GridData composite5LData = new GridData();
				composite5LData.horizontalAlignment = GridData.END;
				composite5LData.grabExcessHorizontalSpace = true;
				composite5.setLayoutData(composite5LData);
				composite5.setLayout(composite5Layout);
				{
					loadButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
					{
						GridData button5LData = new GridData();
						button5LData.heightHint = 28;
						loadButton.setLayoutData(button5LData);
						loadButton.setText(Activator.getMessage("msg_Loaddb"));
						loadButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								loadButtonWidgetSelected(evt);
							}
						});
					}
				}
				{
					preferencesButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
					{
						GridData applyButtonLData = new GridData();
						applyButtonLData.heightHint = 28;
						applyButtonLData.horizontalIndent = 5;
						preferencesButton.setLayoutData(applyButtonLData);
						preferencesButton.setText(Activator.getMessage("msg_Preferences"));
						preferencesButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								// Saving first puts unsaved list edits into the store that the
								// preference page shows. The reload afterwards picks up any
								// changes made on the page and unticks remove-missing again.
								savePreferences();
								PreferencesMyAction preferencesAction = (PreferencesMyAction) ApplicationActionBarAdvisor
										.getApplicationActionBarAdvisor().getIAction("moviemanager.PreferencesAction");
								// Opens the preferences action directly on the load preference
								// page.
								preferencesAction.setPageId("moviemanager.gui.preferences.loadPreferencePage");
								preferencesAction.run();
								loadPreferences();
							}
						});
					}
				}
				{
					helpButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
					{
						GridData applyButtonLData = new GridData();
						applyButtonLData.heightHint = 28;
						applyButtonLData.horizontalIndent = 5;
						helpButton.setLayoutData(applyButtonLData);
						helpButton.setText(Activator.getMessage("msg_Help"));
						helpButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor
										.getApplicationActionBarAdvisor();
								HelpAction action = (HelpAction) aaba.getIAction("moviemanager.HelpAction");
								// Points the shared help action at the "LoadDb" topic before
								// running it.
								action.setHelpId("LoadDb");
								action.run();
							}
						});
					}
				}
				{
					closeButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
					closeButton.setText(Activator.getMessage("msg_Close"));
					{
						GridData closeButtonLData = new GridData();
						closeButtonLData.heightHint = 28;
						closeButtonLData.horizontalIndent = 5;
						closeButton.setLayoutData(closeButtonLData);
						closeButton.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent evt) {
								closeButtonWidgetSelected(evt);
							}
						});
					}
				}
			}
		}
		{
			// This must run after every widget exists, because it fills the list and sets three of
			// the checkboxes.
			loadPreferences();
			addButton.setFocus();
		}
		// Applied last so the default colours reach every child created above.
		GuiUtils.setDefaultColors(parent);
		return parent;
	}

	/***
	 * method to load the preferences into the dialog
	 */
	private void loadPreferences() {
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		// The list is cleared first, so a reload after the Preferences button replaces the entries
		// instead of appending to them.
		movieLocationsList.removeAll();
		if (ips.contains("movieLocations")) {
			// StringTokenizer skips empty tokens. "C:/a||D:/b" yields two entries, and an empty
			// stored string yields none.
			StringTokenizer st = new StringTokenizer(ips.getString("movieLocations"), "|");
			while (st.hasMoreTokens()) {
				String location = st.nextToken();
				movieLocationsList.add(location);
			}
		}
		sortList();
		closeWhenDoneButton.setSelection(ips.getBoolean("movieCloseWhenDone"));
		updateExistingLocation.setSelection(ips.getBoolean("UpdateExistingMovieLocation"));
		updateExistingLocationNonDvd.setSelection(ips.getBoolean("UpdateExistingMovieLocationNonDvd"));
		// Remove-missing always starts unticked, whatever "movieMissingRemove" holds, so the
		// destructive option must be chosen again each time.
		removeMissingButton.setSelection(false);
	}

	/**
	 * Removes duplicates, using the HashMap as a seen-set that keeps the first occurrence, then
	 * refills the list in String natural order, which is case-sensitive. Example: [D:/b, C:/a,
	 * D:/b] becomes [C:/a, D:/b], and "B" sorts before "a".
	 */
	private void sortList() {
		HashMap<String, String> hm = new HashMap<String, String>();
		ArrayList<String> col = new ArrayList<String>();
		for (int i = 0; i < movieLocationsList.getItemCount(); i++) {
			if (hm.get(movieLocationsList.getItem(i)) == null) {
				col.add(movieLocationsList.getItem(i));
				hm.put(movieLocationsList.getItem(i), "");
			}
		}
		Collections.sort(col);
		Iterator<String> it = col.iterator();
		movieLocationsList.removeAll();
		while (it.hasNext())
			movieLocationsList.add(it.next());
	}

	/***
	 * method to save the preferences from the dialog
	 */
	private void savePreferences() {
		String[] locationsArray = movieLocationsList.getItems();
		// convert array to string separated by |
		String locations = "";
		// Joins the items with "|" and adds no trailing separator. [C:/a, D:/b] gives "C:/a|D:/b",
		// and an empty list gives "". loadPreferences splits the string back on the same
		// character.
		for (int i = 0; i < locationsArray.length; i++) {
			locations += locationsArray[i];
			if (i < locationsArray.length - 1)
				locations += "|";

		}
		ips.setValue("movieLocations", locations);
		// The remove-missing state is saved along with the list.
		ips.setValue("movieMissingRemove", removeMissingButton.getSelection());
	}

	/***
	 * ensures all the directories are valid
	 * 
	 * @return boolean
	 */
	private boolean validate() {
		// Stops at the first entry that is not an existing directory, shows an error naming it and
		// returns false. An empty list returns true.
		for (int i = 0; i < movieLocationsList.getItemCount(); i++) {
			String temp = movieLocationsList.getItem(i);
			try {
				File file = new File(temp);
				// Throwing here sends a non-directory through the same catch block, so one message
				// covers it and any exception from File.
				if (file.isDirectory() == false)
					throw new Exception();
			} catch (Exception e) {
				GuiUtils.errorMessageBox(Activator.getMessage("msg_MovieLocation") + " " + temp + " "
						+ Activator.getMessage("msg_isnotaccessible"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens a folder browser at the selected location and adds the chosen folder to the list
	 */
	private void movieLocationsListMouseDoubleClick(MouseEvent evt) {

		// Without a selection the double-click does nothing.
		if (movieLocationsList.getSelectionCount() == 0) {
			return;
		}
		String[] locations = movieLocationsList.getSelection();

		DirectoryDialog directoryDialog = new DirectoryDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		directoryDialog.setText(Activator.getMessage("msg_Selectamoviefolder") + "...");
		// The browser starts at the selected path; the list is SWT.SINGLE, so there is at most
		// one.
		directoryDialog.setFilterPath(locations[0]);
		String folder = directoryDialog.open();
		if (folder != null) {
			// The chosen folder is added as a new entry and the selected one stays. sortList drops
			// the new entry if it is identical.
			movieLocationsList.add(folder);
			sortList();
		}
	}

	private void addButtonWidgetSelected(SelectionEvent evt) {
		DirectoryDialog directoryDialog = new DirectoryDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		directoryDialog.setText(Activator.getMessage("msg_Selectamoviefolder") + "...");
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		// Falls back to the stored last location only when nothing has been picked in this dialog
		// yet.
		if (prevLocation == null || prevLocation.equals(""))
			prevLocation = ips.getString("lastMovieLocation");
		directoryDialog.setFilterPath(prevLocation);
		String folder = directoryDialog.open();
		if (folder != null) {
			// The chosen folder is stored at once as the start point for the next dialog, while
			// the list itself is saved later.
			ips.setValue("lastMovieLocation", folder);
			movieLocationsList.add(folder);
			prevLocation = folder;
			sortList();
		}
	}

	private void removeButtonWidgetSelected(SelectionEvent evt) {
		// With SWT.SINGLE at most one index is removed. With no selection the array is empty and
		// nothing changes.
		movieLocationsList.remove(movieLocationsList.getSelectionIndices());
	}

	private void removeAllButtonWidgetSelected(SelectionEvent evt) {
		// Like Remove, this changes only the widget until savePreferences runs on Load or
		// Preferences.
		movieLocationsList.removeAll();
	}

	private void loadButtonWidgetSelected(SelectionEvent evt) {

		// When Activator.trxpd is set, GetActvK101Action runs instead and no loading happens.
		if (Activator.trxpd) {
			new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();
			return;
		}
		removeMissing = removeMissingButton.getSelection();
		locations = movieLocationsList.getItems();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Sets a wait cursor on the workbench shell. The finally block restores and disposes it on
		// every exit, including the early returns.
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			// An empty list is rejected unless remove-missing is ticked; in that case only the
			// sync pass has work to do.
			if (removeMissing == false && movieLocationsList.getItems().length == 0) {
				GuiUtils.errorMessageBox(Activator.getMessage("msg_Pleaseselectatleastonemovielocationfolder"));
				return;
			}

			if (validate() == false)
				return;

			// A second confirmation; anything but YES aborts before anything is saved or loaded.
			if (removeMissing) {
				if (GuiUtils.infoConfirmMessageBox(Activator
						.getMessage("msg_WARNINGYouhavechoosentoremoveMoviesfromthedatabasewhentheMoviefilesarenotfoundondisk")) != SWT.YES)
					return;
			}
			// Saved before loading, so the folder list persists even if the load fails.
			savePreferences();
			ProgressMonitorDialog pmd = new ProgressMonitorDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell());
			// fork=true and cancelable=true run the load on a worker thread with 2000 work units,
			// and run blocks until it finishes. An exception thrown by the load reaches the catch
			// below wrapped in InvocationTargetException.
			pmd.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Activator.getMessage("msg_LoadingMovies"), 2000);
					new LoadDb().load(locations, monitor);
					monitor.done();
				}

			});
			// The sync pass runs only after the load, and only if GuiUtils.closeEditors(true)
			// returns true. Otherwise the method returns without refreshing the models or showing
			// the success message.
			if (removeMissing) {
				if (GuiUtils.closeEditors(true) == false)
					return;
				ProgressMonitorDialog pmd1 = new ProgressMonitorDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell());
				pmd1.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("Synchronizing db", 500);
						new LoadDb().syncDb(monitor);
						monitor.done();
					}
				});
			}
			// After the database changes, the movie view, genre cleanup, actor lists and status
			// line are refreshed in this order before the success message.
			MovieModel.getMovieModel().getViewMovies(null, null);
			GenreModel.getGenreModel().cleanupGenre();
			ActorModel.getActorModel().resetActors();
			ActorModel.getActorModel().resetMoviesCombo();
			GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
			GuiUtils.infoMessageBox(Activator.getMessage("msg_TheMoviesHaveBeenLoaded"));
		} catch (Exception e) {
			// Any failure is logged and then rethrown unchecked; the finally block still restores
			// the cursor.
			GuiUtils.logError(e);
			throw new RuntimeException(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}

		// Reached only when the load completes without an early return; it closes the dialog if
		// close-when-done is ticked.
		if (closeWhenDoneButton.getSelection())
			close();
	}

	private void closeButtonWidgetSelected(SelectionEvent evt) {
		// Closes without saving, so list edits since the last Load or Preferences press are not
		// written to the store.
		close();
	}
}
