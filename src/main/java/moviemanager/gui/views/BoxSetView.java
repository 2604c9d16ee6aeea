/*
 * Shows all box sets in a sortable, multi-select table inside a workbench view, and wires the
 * toolbar, view menu, context menu and the global Select All and Delete handlers to actions that
 * search, create, open, delete and refresh box sets. createPartControl builds the columns and
 * attaches a TableViewer whose content provider listens to the shared BoxSetModel. It then
 * restores the last sort column and direction from the preference store, and creates and
 * contributes the actions. Selecting a row opens or brings forward an editable
 * BoxSetDetailsEditor, while delete removes the box sets through the model and closes their
 * editors. The content provider caches the element array the viewer shows, and a preference
 * listener relabels columns and actions when the language changes.
 */
package moviemanager.gui.views;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.BoxSetFacade;
import moviemanager.gui.dialogs.BoxSetSearchDialog;
import moviemanager.gui.editors.BoxSetDetailsEditor;
import moviemanager.gui.editors.BoxSetDetailsEditorInput;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.model.IBoxSetViewer;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.BoxSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class BoxSetView extends ViewPart {

	/*
	 * Need to keep a reference to these widgets so we can set the text on them
	 * when the locale changes
	 */
	private Label availableCategoriesLabel;
	private Label pageOptionsLabel;
	private Composite composite2;
	private TableColumn addedOn;
	private TableColumn descriptionColumn;
	private TableColumn yearColumn;
	private TableColumn personalRatingColumn;
	private TableColumn titleColumn;
	private TableColumn onLoanToColumn;
	private TableViewer boxSetListTableViewer;
	private Table boxSetListTable;

	/**
	 * Shared singleton model: deleteBoxSets and the content provider call it directly, and the
	 * viewer's input is this same object.
	 */
	private BoxSetModel boxSetModel = BoxSetModel.getBoxSetModel();

	String[] years;
	/**
	 * Current sort direction used when building a BoxSetSorter; a header click flips it only when
	 * the same column is clicked twice in a row, and createPartControl seeds it from the stored
	 * preference.
	 */
	boolean descending = false;
	/**
	 * Index of the column last used for sorting, -1 before any is known. Being static it is shared
	 * by every instance of this view, and createPartControl overwrites it with the stored sort
	 * column.
	 */
	private static int oldColumn = -1;

	public static final String ID = "moviemanager.BoxSetView";

	// Menu Actions
	private Action boxSetSelectedAction;
	private Action editBoxSetAction;
	private Action editItemAction;
	private Action addItemAction;
	private Action deleteItemAction;
	private Action searchAction;
	private Action selectAllAction;
	private Action refreshAction;
	
	public TableViewer getBoxSetListTableViewer() {
		return boxSetListTableViewer;
	}
	
	/**
	 * Preference store holding the sort column and direction keys; it also fires the
	 * languageRedraw event that PreferenceChgListener handles.
	 */
	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	private PreferenceChgListener preferenceChgListener;

	/**
	 * The listener registers itself with the preference store as it is built; ips is already set
	 * because field initializers run before the constructor body. dispose removes the listener
	 * again.
	 */
	public BoxSetView() {
		setPartName(Activator.getMessage("msg_BoxSets"));
		preferenceChgListener = new PreferenceChgListener();
	}

	/**
	 * Sets the localized part name and records the site; the menu, toolbar and global action code
	 * reach their managers through this site.
	 */
	public void init(IViewSite site) throws PartInitException {
		setPartName(Activator.getMessage("msg_BoxSets"));
		setSite(site);
	}

	/**
	 * Unregisters the preference listener before the part goes away, so a later language change
	 * does not reach setText or the action bars of a disposed view.
	 */
	public void dispose() {
		ips.removePropertyChangeListener(preferenceChgListener);
		super.dispose();
	}

	public void setFocus() {
		boxSetListTable.setFocus();
	}

	private void hookActions() {

		// Any selection change, by mouse or keyboard, runs boxSetSelectedAction. The field is read
		// when the event fires, so contributeActions, which runs after this method in
		// createPartControl, must have created the action by then.
		boxSetListTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						boxSetSelectedAction.run();
					}
				});

		// Double-click goes through editBoxSetAction, which closes any editor found for the box
		// set and opens a fresh one.
		boxSetListTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editBoxSetAction.run();
			}
		});
	}

	/**
	 * Creates every action and stores it in a field. PreferenceChgListener calls this again on a
	 * language change, replacing the fields with newly labelled actions; listeners and the context
	 * menu read the fields at use time, so they pick up the new objects.
	 */
	private void contributeActions() {

		searchAction = new Action(Activator.getMessage("msg_Search")) {
			public void run() {
				BoxSetSearchDialog dialog = new BoxSetSearchDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell());
				dialog.open();
			}
		};
		searchAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("binoculars1_trans.gif"));

		editItemAction = new Action(Activator.getMessage("msg_Edit")) {
			public void run() {
				editBoxSet();
			}
		};
		editItemAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("text_edit.gif"));

		addItemAction = new Action(Activator.getMessage("msg_NewBoxSet")) {
			public void run() {
				createEditor(new BoxSet());
			}
		};
		addItemAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("new_file.gif"));

		deleteItemAction = new Action(Activator.getMessage("msg_Delete")) {
			public void run() {
				deleteBoxSets();
			}
		};
		deleteItemAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("trash.gif"));

		refreshAction = new Action(Activator.getMessage("msg_RefreshList")) {
			public void run() {
				BoxSetModel.getBoxSetModel().resetBoxSets();
			}
		};
		// The label shown is msg_Refresh; the msg_RefreshList text passed to the constructor is
		// replaced here.
		refreshAction.setText(Activator.getMessage("msg_Refresh"));
		refreshAction.setImageDescriptor(GuiUtils
				.getImageDescriptor("refresh.gif"));

		selectAllAction = new Action(Activator.getMessage("msg_SelectAll")) {
			public void run() {
				selectAll();
			}
		};

		// Runs on every selection change. It first refreshes delete enablement, then takes the
		// selected row (the first when several are selected) and either brings its open editor to
		// the top or opens an editable one. An empty table or empty selection stops after the
		// enablement update.
		boxSetSelectedAction = new Action() {
			public void run() {
				crudActionEnablement();
				BoxSet boxSet = getSelectedBoxSet();
				if (boxSet == null) {
					return;
				}
				BoxSetDetailsEditorInput bdei = new BoxSetDetailsEditorInput(
						boxSet);
				bdei.setReadOnly(false);

				// findEditor returns an already open editor whose input matches bdei, so selecting
				// the same row again reuses that editor instead of stacking new ones.
				BoxSetDetailsEditor editor = (BoxSetDetailsEditor) GuiUtils
						.getActivePage().findEditor(bdei);

				if (editor != null) {
					GuiUtils.getActivePage().bringToTop(editor);
				} else {
					try {
						GuiUtils.getActivePage().openEditor(bdei,
								"moviemanager.BoxSetDetailsEditor");
					} catch (PartInitException e) {
						// A failed open is only logged; the table selection stays as it is.
						GuiUtils.logError(e.getMessage(), e);
					}
				}
			}
		};

		editBoxSetAction = new Action() {
			public void run() {
				editBoxSet();
			}
		};

		@SuppressWarnings("unused")
		Action deleteBoxSetAction = new Action() {
			public void run() {
				deleteBoxSets();
			}
		};
	}

	private void createToolbar() {
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();

		mgr.add(refreshAction);
		mgr.add(searchAction);
		mgr.add(addItemAction);
		mgr.add(deleteItemAction);
	}

	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager();
		// With remove-all-when-shown, the menu is emptied and rebuilt by fillContextMenu each time
		// it opens, so it always shows the current action objects.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});

		// Create menu.
		Menu menu = menuMgr.createContextMenu(boxSetListTableViewer
				.getControl());
		boxSetListTableViewer.getControl().setMenu(menu);

		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, boxSetListTableViewer);
	}

	private void createMenu() {
		IMenuManager mgr = getViewSite().getActionBars().getMenuManager();

		mgr.add(refreshAction);
		mgr.add(new Separator());
		mgr.add(searchAction);
		mgr.add(new Separator());
		mgr.add(selectAllAction);
	}

	/**
	 * Routes the workbench Select All and Delete commands to this view's actions while it is
	 * active, and adds a direct key handler on the table.
	 */
	private void hookGlobalActions() {
		IActionBars bars = getViewSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
				selectAllAction);
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				deleteItemAction);

		boxSetListTableViewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// 127 = delete key
				if (event.character == 127 && event.stateMask == 0) {
					if (deleteItemAction.isEnabled()) {
						deleteItemAction.run();
					}
				}
			}
		});
	}

	private void fillContextMenu(IMenuManager mgr) {
		mgr.add(addItemAction);
		// Slot for items contributed through registerContextMenu, placed between New and Edit.
		mgr.add(new GroupMarker("additions"));
		mgr.add(editItemAction);
		mgr.add(deleteItemAction);
		mgr.add(new Separator());
		mgr.add(selectAllAction);
		mgr.add(refreshAction);
	}

	// This is when the Edit button is pressed
	private void editBoxSet() {
		// Only the first element of a multi-row selection is edited; an empty selection gives
		// null, and the method returns without opening anything.
		ISelection selection = boxSetListTableViewer.getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		BoxSet boxSet = (BoxSet) obj;
		if (boxSet == null)
			return;
		createEditor(boxSet);
	}

	// Opens an editable editor for the box set
	private void createEditor(BoxSet boxSet) {
		// An editor found for this box set is closed without saving (the false argument) before a
		// new one opens, so New always gets a fresh editor. The read-only flag is true during the
		// lookup and is switched to false before openEditor.
		BoxSetDetailsEditorInput bdei = new BoxSetDetailsEditorInput(boxSet);
		bdei.setReadOnly(true);
		BoxSetDetailsEditor editor = (BoxSetDetailsEditor) GuiUtils
				.getActivePage().findEditor(bdei);

		// If viewing in read only mode we can safely close it and bring up a new
		// one, otherwise we don't want to close it.
		if (editor != null) {
			GuiUtils.getActivePage().closeEditor(editor, false);
		}
		bdei.setReadOnly(false);

		try {
			GuiUtils.getActivePage().openEditor(bdei, "moviemanager.BoxSetDetailsEditor");
		} catch (PartInitException e) {
			GuiUtils.logError(e.getMessage(), e);
		}
	}

	// This is for the Delete button on the BoxSet Content View
	private void deleteBoxSets() {
		IStructuredSelection selection = (IStructuredSelection) boxSetListTableViewer
				.getSelection();

		// An empty table or an empty selection shows a prompt and stops, so nothing is deleted.
		if (boxSetListTable.getItemCount() == 0 || selection.isEmpty()) {
			GuiUtils
					.infoMessageBox(Activator.getMessage("msg_PleaseselectaBoxSet"));
			return;
		}

		// Are you sure you want to delete...
		if (GuiUtils
				.infoOkCancelMessageBox(Activator
						.getMessage("msg_DeleteTheSelectedBoxSet(s)FromMovieManager")) != SWT.OK) {
			return;
		}

		// Close any editors
		if (!GuiUtils.closeEditors(true)) {
			return;
		}

		// The wait cursor shows during the deletes; the finally block resets the shell cursor and
		// disposes this one even if a removal throws.
		Cursor cursor = GuiUtils.getWaitCursor(getSite());
		getSite().getShell().setCursor(cursor);

		try {
			// Each selected box set is removed through the model, then any editor still open for
			// it is closed without saving. The iterator is cast to BoxSet because the viewer holds
			// only BoxSet elements.
			for (Iterator<BoxSet> it = selection.iterator(); it.hasNext();) {
				BoxSet boxSet = it.next();
				boxSetModel.removeBoxSet(boxSet);

				BoxSetDetailsEditorInput input = new BoxSetDetailsEditorInput(
						boxSet);
				IEditorPart iEditorPart = GuiUtils.getActivePage().findEditor(
						input);
				if (iEditorPart != null) {
					GuiUtils.getActivePage().closeEditor(iEditorPart, false);
				}
			}

			// After all removals the list is reloaded once and the status line updated. An
			// exception from the loop or these calls is logged, and the remaining selected box
			// sets are not removed.
			boxSetModel.reloadBoxSetList();
			GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			getSite().getShell().setCursor(null);
			cursor.dispose();
		}
	}

	private void selectAll() {
		// SWT sends no selection event for a programmatic selectAll, so delete enablement is
		// updated here by hand.
		boxSetListTableViewer.getTable().selectAll();
		crudActionEnablement();
	}

	private void crudActionEnablement() {
		IStructuredSelection sel = (IStructuredSelection) boxSetListTableViewer
				.getSelection();
		// Delete is enabled exactly when at least one row is selected.
		deleteItemAction.setEnabled(sel.size() > 0);
	}

	private BoxSet getSelectedBoxSet() {
		// Returns null for an empty table or an empty selection, otherwise the first selected box
		// set.
		if (boxSetListTable.getItemCount() == 0) {
			return null;
		}
		IStructuredSelection selection = (IStructuredSelection) boxSetListTableViewer
				.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		return (BoxSet) selection.getFirstElement();
	}

	private void setText() {
		// Returns early before createPartControl has built the columns or after they are disposed,
		// since the preference listener can call this whenever it is registered.
		if (titleColumn == null || titleColumn.isDisposed()) {
			return;
		}
		titleColumn.setText(Activator.getMessage("msg_Title"));
		yearColumn.setText(Activator.getMessage("msg_Year"));
		addedOn.setText(Activator.getMessage("msg_AddedOn"));
		personalRatingColumn.setText(Activator.getMessage("msg_PersonalRating"));
		onLoanToColumn.setText(Activator.getMessage("msg_OnLoanTo"));
		descriptionColumn.setText(Activator.getMessage("msg_Description"));
	}

	public void createPartControl(Composite parent) {
		SWTResourceManager.registerResourceUser(parent);

		GridLayout parentLayout = new GridLayout();
		parentLayout.makeColumnsEqualWidth = true;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		composite2 = new Composite(parent, SWT.NONE);
		GridLayout composite2Layout = new GridLayout();
		composite2Layout.numColumns = 2;
		GridData composite2LData = new GridData();
		composite2LData.grabExcessHorizontalSpace = true;
		composite2LData.horizontalAlignment = GridData.FILL;
		composite2LData.grabExcessVerticalSpace = true;
		composite2LData.verticalAlignment = GridData.FILL;
		composite2LData.verticalIndent = 0;
		composite2.setLayoutData(composite2LData);
		composite2.setLayout(composite2Layout);
		{
			GridData boxSetListTableLData = new GridData();
			boxSetListTableLData.grabExcessHorizontalSpace = true;
			boxSetListTableLData.grabExcessVerticalSpace = true;
			boxSetListTableLData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
			boxSetListTableLData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;

			// MULTI allows several rows to be deleted at once by deleteBoxSets; FULL_SELECTION
			// highlights the whole row.
			boxSetListTable = new Table(composite2, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			boxSetListTable.setLinesVisible(true);
			boxSetListTable.setHeaderVisible(true);
			boxSetListTable.setLayoutData(boxSetListTableLData);

			// Title
			
			titleColumn = new TableColumn(boxSetListTable, SWT.NONE);

			titleColumn.setWidth(120);
			titleColumn.setResizable(true);
			titleColumn.setMoveable(true);
			// Each sortable column repeats this handler with its own index. Clicking the column
			// already sorted on flips the direction; clicking another column keeps the current
			// direction. Example: sorted ascending on Title (oldColumn 0), a Title click sets
			// descending true and SWT.DOWN; a Year click then keeps descending and sets oldColumn
			// to 1. Index and direction are written to the store for loadPreferences to restore.
			titleColumn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					// See if the column we selected is the one that we have
					// sorted on
					if (oldColumn == 0) {
						// If they were the same we need to reverse the sort
						// direction
						descending = !descending;
					}
					oldColumn = 0;
					boxSetListTableViewer.setSorter(new BoxSetSorter(0, descending));
					boxSetListTable.setSortColumn(titleColumn);
					ips.setValue("boxSetViewSortColumn", 0);
					ips.setValue("boxSetViewSortDescending", descending);
					boxSetListTable.setSortDirection(descending ? SWT.DOWN
							: SWT.UP);
				}
			});

			// Year
			yearColumn = new TableColumn(boxSetListTable, SWT.NONE);
			yearColumn.setWidth(41);
			yearColumn.setResizable(true);
			yearColumn.setMoveable(true);
			yearColumn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					if (oldColumn == 1) {
						descending = !descending;
					}
					oldColumn = 1;
					boxSetListTableViewer.setSorter(new BoxSetSorter(1, descending));
					boxSetListTable.setSortColumn(yearColumn);
					ips.setValue("boxSetViewSortColumn", 1);
					ips.setValue("boxSetViewSortDescending", descending);
					boxSetListTable.setSortDirection(descending ? SWT.DOWN
							: SWT.UP);
				}
			});

			// Added On
			addedOn = new TableColumn(boxSetListTable, SWT.NONE);
			addedOn.setWidth(80);
			addedOn.setResizable(true);
			addedOn.setMoveable(true);
			addedOn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					if (oldColumn == 2) {
						descending = !descending;
					}
					oldColumn = 2;
					boxSetListTableViewer.setSorter(new BoxSetSorter(2, descending));
					boxSetListTable.setSortColumn(addedOn);
					ips.setValue("boxSetViewSortColumn", 2);
					ips.setValue("boxSetViewSortDescending", descending);
					boxSetListTable.setSortDirection(
							descending ? SWT.DOWN : SWT.UP);
				}
			});

			// Personal Rating
			personalRatingColumn = new TableColumn(boxSetListTable, SWT.NONE);
			personalRatingColumn.setWidth(48);
			personalRatingColumn.setResizable(true);
			personalRatingColumn.setMoveable(true);
			personalRatingColumn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					if (oldColumn == 3) {
						descending = !descending;
					}
					oldColumn = 3;
					boxSetListTableViewer.setSorter(new BoxSetSorter(3, descending));
					boxSetListTable.setSortColumn(personalRatingColumn);
					ips.setValue("boxSetViewSortColumn", 3);
					ips.setValue("boxSetViewSortDescending", descending);
					boxSetListTable.setSortDirection(
							descending ? SWT.DOWN : SWT.UP);
				}
			});

			// Loaned To
			onLoanToColumn = new TableColumn(boxSetListTable, SWT.NONE);
			onLoanToColumn.setWidth(60);
			onLoanToColumn.setResizable(true);
			onLoanToColumn.setMoveable(true);
			onLoanToColumn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					if (oldColumn == 4) {
						descending = !descending;
					}
					oldColumn = 4;
					boxSetListTableViewer.setSorter(new BoxSetSorter(4, descending));
					boxSetListTable.setSortColumn(onLoanToColumn);
					ips.setValue("boxSetViewSortColumn", 4);
					ips.setValue("boxSetViewSortDescending", descending);
					boxSetListTable.setSortDirection(
							descending ? SWT.DOWN : SWT.UP);
				}
			});

			// Description
			descriptionColumn = new TableColumn(boxSetListTable, SWT.NONE);
			// Description has no sort listener, so clicking its header does not change the order.
			descriptionColumn.setWidth(400);

			boxSetListTableViewer = new TableViewer(boxSetListTable);
			// Hash lookup speeds up finding an element's row for add, remove and refresh calls. It
			// relies on BoxSet's equals and hashCode staying stable while the box set is shown.
			boxSetListTableViewer.setUseHashlookup(true);

			boxSetListTableViewer
					.setContentProvider(new BoxSetListContentProvider());
			boxSetListTableViewer.setLabelProvider(new BoxSetListLabelProvider());
			// setInput makes the viewer call inputChanged on the content provider, which registers
			// it as a change listener on the model.
			boxSetListTableViewer.setInput(BoxSetModel.getBoxSetModel());
			boxSetListTableViewer
					.setColumnProperties(BoxSetListLabelProvider.boxSetListColumns);
			// Restores the header arrow from the stored column index; if the key was never set,
			// getInt returns the store's default for it. The index must lie from 0 to 5 or
			// getColumn throws. The sorter itself is applied later by loadPreferences.
			boxSetListTable.setSortColumn(boxSetListTable.getColumn(ips
					.getInt("boxSetViewSortColumn")));
			boxSetListTable.setSortDirection(ips
					.getBoolean("boxSetViewSortDescending") ? SWT.DOWN
					: SWT.UP);
			// Seeds the click-toggle state, so the first header click after opening compares
			// against the restored column.
			oldColumn = ips.getInt("boxSetViewSortColumn");
			descending = ips.getBoolean("boxSetViewSortDescending");
		}

		// The actions are created only after the table and viewer exist, because createContextMenu
		// and hookGlobalActions attach to the viewer's control and the menus and toolbar add the
		// actions contributeActions just made.
		setText();
		hookActions();
		contributeActions();
		createMenu();
		createToolbar();
		createContextMenu();
		hookGlobalActions();

		// Loads the initial list through the model once the content provider is registered with
		// it.
		BoxSetModel.getBoxSetModel().getBoxSets(null, null);

		loadPreferences();
		GuiUtils.setDefaultColors(parent);
	}

	/*
	 * Loads the table with any preferences that should be set.
	 */
	private void loadPreferences() {
		// This local shadows the ips field and fetches the store the same way.
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		// Set default sort column
		if (ips.contains("boxSetViewSortColumn")) {
			boxSetListTableViewer.setSorter(new BoxSetSorter(ips
					.getInt("boxSetViewSortColumn"), ips
					.getBoolean("boxSetViewSortDescending")));
		} else {
			boxSetListTableViewer.setSorter(new BoxSetSorter(ips
					.getDefaultInt("boxSetViewSortColumn"), ips
					.getDefaultBoolean("boxSetViewSortDescending")));
		}
	}

	/**
	 * Always true; the private overload ignores its argument.
	 */
	public boolean validate() {
		return validate(false);
	}

	private boolean validate(boolean allowEmptyList) {
		return true;
	}

	public Label getPageOptionsLabel() {
		return pageOptionsLabel;
	}

	public Label getAvailableCategoriesLabel() {
		return availableCategoriesLabel;
	}

	/**
	 * Serves as both content provider and model listener: it keeps the element array the viewer
	 * displays and reacts to the model's calls. elements stays null until reloadElements or
	 * setElements fills it.
	 */
	public class BoxSetListContentProvider implements
			IStructuredContentProvider, IBoxSetViewer {

		public BoxSetListContentProvider() {
			super();
		}

		private Object[] elements = null;

		// Moves this provider's change listener from the old model to the new one
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (oldInput != null) {
				((BoxSetModel) oldInput).removeChangeListener(this);
			}

			if (newInput != null) {
				((BoxSetModel) newInput).addChangeListener(this);
			}
		}

		/**
		 * Removes this provider from the shared model when the viewer disposes it.
		 */
		public void dispose() {
			boxSetModel.removeChangeListener(this);
		}

		/**
		 * A null cache yields an empty array, so the viewer shows no rows instead of failing.
		 */
		public Object[] getElements(Object parent) {
			if (elements == null) {
				return new Object[0];
			}
			return elements;
		}

		/*
		 * Reloads the box sets and restores the previously selected row index.
		 */
		public void reloadBoxSetList() {
			// Restores the selection by row position, not by box set: if an earlier row
			// disappeared, whatever now sits at that index is selected. -1 means nothing was
			// selected, so nothing is restored.
			int selected = boxSetListTableViewer.getTable().getSelectionIndex();
			boxSetModel.getBoxSets(null, null);
			if (selected != -1) {
				boxSetListTableViewer.getTable().setSelection(selected);
			}
		}

		public void reloadElements() {
			try {
				// Refills the cache straight from the database through BoxSetFacade. An
				// SQLException is logged and rethrown unchecked, so callers such as addBoxSet and
				// remove fail too.
				Collection<BoxSet> col = BoxSetFacade.getAllBoxSets();
				elements = col.toArray();
			} catch (SQLException e) {
				GuiUtils.logError(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}

		/*
		 * This is called when a new BoxSet is added
		 */
		public void addBoxSet(BoxSet boxSet) {
			// The box set goes into the viewer first; the cache is then reloaded from the database
			// so getElements matches on the next refresh.
			boxSetListTableViewer.add(boxSet);
			reloadElements();
		}

		/*
		 * This is called when the selected BoxSets are deleted
		 */
		public void remove(BoxSet boxSet) {
			// The argument is not used: the whole list is re-read and the viewer refreshed, which
			// drops every removed row.
			reloadElements();
			boxSetListTableViewer.refresh();
		}

		public void updateBoxSet(BoxSet boxSet) {
			// Matching is by id. Only a box set already in the cache is replaced, and an unknown
			// one is ignored. refresh(boxSet, true) also updates its labels.
			if (elements == null) {
				return;
			}
			int index = findBoxSet(boxSet);
			if (index > -1) {
				elements[index] = boxSet;
				boxSetListTableViewer.refresh(boxSet, true);
				return;
			}
		}

		public void updateCastView(BoxSet boxSet) {
		}

		public void setCast(Object[] cast) {
		}

		public void setBoxSet(BoxSet boxSet) {

			// Ids below 1, such as 0, are skipped without searching the table.
			if (boxSet.getId() < 1) {
				return;
			}

			// Selects the first row whose data equals the box set, comparing with BoxSet.equals
			// rather than by id; no match leaves the selection unchanged.
			TableItem[] tableItems = boxSetListTableViewer.getTable()
					.getItems();
			for (int i = 0; i < tableItems.length; i++) {
				if (((BoxSet) tableItems[i].getData()).equals(boxSet)) {
					boxSetListTableViewer.getTable().setSelection(i);
					break;
				}
			}
		}

		private int findBoxSet(BoxSet boxSet) {
			// Linear search by id that returns -1 when the box set is absent. Callers must ensure
			// elements is not null, as updateBoxSet does.
			for (int i = 0; i < elements.length; i++) {
				BoxSet tableBoxSet = (BoxSet) elements[i];
				if (tableBoxSet.getId() == boxSet.getId()) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * The old elements are removed from the viewer before the cache is replaced; refresh then
		 * asks getElements for the new array.
		 */
		public void setElements(Object[] elements) {
			if (this.elements != null) {
				boxSetListTableViewer.remove(this.elements);
			}
			this.elements = elements;
			boxSetListTableViewer.refresh();
		}
	}

	/**
	 * Registers itself on the preference store when constructed; BoxSetView.dispose unregisters
	 * it.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {
		public PreferenceChgListener() {
			ips.addPropertyChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent event) {
			// On a language change, the column headers and action labels are recreated with the
			// current messages, and the view menu and toolbar are refilled.
			if (event.getProperty().equals("languageRedraw")) {
				setText();
				// The menu and toolbar are emptied before contributeActions so the old actions are
				// not left beside the new ones; updateActionBars then redraws both.
				getViewSite().getActionBars().getMenuManager().removeAll();
				getViewSite().getActionBars().getToolBarManager().removeAll();
				contributeActions();
				createMenu();
				createToolbar();
				getViewSite().getActionBars().updateActionBars();
			}
		}
	}
}
