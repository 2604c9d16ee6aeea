/*
 * Shows a dialog where the user picks one split-movie parent from a read-only combo and attaches
 * the movies passed to setMovies to it as children. createDialogArea builds the layout and fills
 * the combo from MovieFacade.getAllSplitMovieParents, then inserts a blank entry at index 0, so
 * combo index i maps to parents index i - 1. The Add button and the Enter key both lead to
 * addButtonWidgetSelected. That method rewrites each chosen movie, saves it through MovieFacade,
 * updates SplitMovieModel and closes the dialog. A preference listener re-applies the localized
 * labels when the "languageRedraw" property changes.
 */
package moviemanager.gui.dialogs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.SplitMovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddToSplitMovieParentDialog extends Dialog {
	
	private Label label5;
	private Composite composite8;
	private Button addButton;
	private Button cancelButton;
	private Composite composite2;
	/**
	 * Parents in the order the facade returned them; the combo shows them shifted down by one
	 * because of the blank entry at index 0.
	 */
	private ArrayList<Movie> parents;
	private Collection<Movie> movies;
	private Action enterKeyHit;
	private Label label1;
	private Combo parentCombo;
	
	/**
	 * Must be set before Add is pressed, because addButtonWidgetSelected iterates this collection
	 * directly.
	 */
	public void setMovies(Collection<Movie> movies) {
		this.movies = movies;
	}
	
	/**
	 * Declared before preferenceChgListener so that ips is already assigned when that listener's
	 * constructor registers itself with it; field initializers run in declaration order.
	 */
	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	private PreferenceChgListener preferenceChgListener = new PreferenceChgListener();
	
	public static final String ID = "moviemanager.addToSplitMovieParentDialog";
	public AddToSplitMovieParentDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}
	
	private void setBlankDropTarget(Composite composite) {
		int operations = DND.DROP_MOVE|DND.DROP_COPY|DND.DROP_LINK;
		DropTarget target = new DropTarget(composite, operations);
		
		// Receive data in URL format
		Transfer[] types = new Transfer[] {URLTransfer.getInstance()};
		target.setTransfer(types);
		
		// drops are accepted but not handled
		target.addDropListener(new DropTargetAdapter() {
		});
	
	}
	
	/**
	 * Enter in the combo runs enterKeyHit, so contributeActions must have created that action
	 * before the first key press.
	 */
	private void hookActions() {
		parentCombo.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// add on Enter key
				if (e.keyCode == SWT.CR) {
					enterKeyHit.run();
				}
			}
			public void keyReleased(KeyEvent e) {}
		});
	}
	
	private void contributeActions() {
		// enter key handler
		enterKeyHit = new Action() {
			@Override
			public void run() {
				addButtonWidgetSelected();
			}
			
		};
	}
	
	private void addButtonWidgetSelected() {
		// Combo index 3 selects parents.get(2); index 0 (the blank entry) or -1 (nothing selected)
		// returns without closing the dialog.
		int index = parentCombo.getSelectionIndex();
		// index 0 is the blank entry
		if (index < 1) {
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// The wait cursor is reset and disposed in finally on every exit, including the
		// null-parent return, which leaves the dialog open.
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			Movie parent = parents.get(index - 1);
			if (parent == null) {
				return;
			}
			Iterator<Movie> it = movies.iterator();
			while (it.hasNext()) {
				Movie child = it.next();
				// A movie whose id equals the chosen parent's id is skipped, so a parent is never
				// linked to itself.
				if (child.getId() == parent.getId()) continue;
				
				// Type 4, sequence 0 and the parent id are set before the save, so the stored row
				// and the model entry both carry the new link.
				child.setType(4);
				child.setChildSequence(0);
				child.setParentId(parent.getId());
				// Children are saved one at a time, so an SQLException partway through leaves the
				// earlier children already updated when it is logged and rethrown unchecked.
				MovieFacade.updateMovie(child, null);
				SplitMovieModel.getSplitMovieModel().updateChild(child);
			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			throw new RuntimeException(e);
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
		
		// Reached only when the loop finishes without an exception.
		close();
	}
	
	private void cancelButtonWidgetSelected() {
		close();
	}
	
	// buttons are created in the dialog area
	protected Control createButtonBar(Composite parent) {
		// Returning the parent instead of building a bar skips Dialog's default OK/Cancel buttons.
		return parent;
	}
	
	/**
	 * Needs parentCombo to exist already; appends one formatted title per parent in list order. A
	 * failing query is logged and rethrown unchecked, which aborts building the dialog area.
	 */
	private void getAllParents() {
		try {
			parents = MovieFacade.getAllSplitMovieParents();
			for (int i = 0; i < parents.size(); i++) {
				Movie parent = parents.get(i);
				parentCombo.add(MyWordUtils.formatListTitle(parent));
			}
		} catch (SQLException e1) {
			GuiUtils.logError(e1);
			throw new RuntimeException(e1);
		}
		
	}

	/**
	 * Re-reads the three localized strings so the labels follow a language change while the dialog
	 * is open.
	 */
	private void setText() {
		label1.setText(Activator.getMessage("msg_SplitMovieParent") + ":");
		addButton.setText(Activator.getMessage("msg_Add"));
		cancelButton.setText(Activator.getMessage("msg_Cancel"));
	}
	
	public Control createDialogArea(Composite parent){
		setBlankDropTarget(parent);
		ips.addPropertyChangeListener(preferenceChgListener);
		// Removing the listener when the area is disposed stops it from calling setText on
		// disposed widgets.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				ips.removePropertyChangeListener(preferenceChgListener);
			}
		});
		
		parent.getShell().setText(Activator.getMessage("msg_AddMoviestoaSplitMovieParent")); //$NON-NLS-Fixed_Text$
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);
		
		composite2 = new Composite(parent, SWT.NONE);
		GridLayout composite2Layout = new GridLayout();
		composite2Layout.makeColumnsEqualWidth = false;
		composite2Layout.marginHeight = 0;
		composite2Layout.marginRight = 15;
		composite2Layout.numColumns = 2;
		composite2Layout.verticalSpacing = 8;
		GridData gData = new GridData();
		gData.verticalIndent = 15;
		gData.grabExcessHorizontalSpace = true;
		gData.horizontalAlignment = SWT.FILL;
		composite2.setLayout(composite2Layout);
		composite2.setLayoutData(gData);
		
		{ // *****************	widgets
			
			label1 = new Label(composite2, SWT.NONE);
			GridData label1LData = new GridData();
			label1LData.grabExcessHorizontalSpace = true;
			label1.setText(Activator.getMessage("msg_SplitMovieParent")+":");
			
			parentCombo = new Combo(composite2, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
			getAllParents();
			// Inserted after the parents are added so it lands at index 0 and moves every parent
			// title down one place.
			parentCombo.add("", 0);
			GridData parentComboLData = new GridData();
			parentComboLData.grabExcessHorizontalSpace = true;
			parentComboLData.horizontalAlignment = SWT.FILL;
			parentComboLData.widthHint = 150;
			parentComboLData.heightHint = 21;
			parentCombo.setLayoutData(parentComboLData);
			parentCombo.setText("");
		}
		
		//spacer
		label5 = new Label(parent, SWT.NONE);
		label5.setText(""); //$NON-NLS-Fixed_Text$
		
		composite8 = new Composite(parent, SWT.NONE);
		GridLayout composite8Layout = new GridLayout();
		composite8Layout.numColumns = 2;
		composite8Layout.makeColumnsEqualWidth = false;
		GridData composite8LData = new GridData();
		composite8LData.horizontalAlignment = GridData.CENTER;
		composite8LData.grabExcessHorizontalSpace = true;
		composite8.setLayoutData(composite8LData);
		composite8.setLayout(composite8Layout);
		{
			addButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
			GridData addButtonLData = new GridData();
			addButtonLData.heightHint = 28;
			addButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
			addButton.setLayoutData(addButtonLData);
			addButton.setText(Activator.getMessage("msg_Add"));
			addButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					addButtonWidgetSelected();
				}
			});
		}
		
		{
			cancelButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
			cancelButton.setText(Activator.getMessage("msg_Cancel"));
			GridData cancelButtonLData = new GridData();
			cancelButtonLData.heightHint = 28;
			cancelButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
			cancelButtonLData.horizontalIndent = 25;
			cancelButton
					.setLayoutData(cancelButtonLData);
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					cancelButtonWidgetSelected();
				}
			});
		}
		
		//spacer
		label5 = new Label(parent, SWT.NONE);
		label5.setText(""); //$NON-NLS-Fixed_Text$
		
		// contributeActions runs first so that enterKeyHit exists before hookActions wires Enter
		// to it.
		contributeActions();
		hookActions();
		GuiUtils.setDefaultColors(parent);
		return parent;
	}
	
	/**
	 * The constructor registers this listener with ips as soon as the enclosing dialog is
	 * constructed. propertyChange reacts only to the "languageRedraw" key and ignores every other
	 * property.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {
		public PreferenceChgListener() {
			ips.addPropertyChangeListener(this);
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("languageRedraw")) {
				setText();
			} else {
				return;
			}
		}
	}
	
	
}
