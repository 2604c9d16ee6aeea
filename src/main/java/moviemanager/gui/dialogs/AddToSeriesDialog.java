/*
 * Dialog that assigns every movie in a collection to one chosen series. createDialogArea fills a
 * read-only combo from MovieFacade.getAllSeries and then inserts a blank entry at position 0, so
 * combo index i maps to series.get(i - 1). Add, or Enter in the combo, copies the series' id and
 * title onto each movie, saves it through MovieModel and closes. setMovies must be called before
 * Add is used, and a preference listener relabels the widgets when the language changes.
 */
package moviemanager.gui.dialogs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.MovieModel;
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

public class AddToSeriesDialog extends Dialog {

	private Label label5;
	private Composite composite8;
	private Button addButton;
	private Button cancelButton;
	private Composite composite2;
	/**
	 * Series list in combo order without the blank entry; filled by getAllSeries during
	 * createDialogArea.
	 */
	private ArrayList <Movie> series;
	/**
	 * Movies that Add attaches to the chosen series; supplied through setMovies.
	 */
	private Collection<Movie> movies;
	private Action enterKeyHit;
	private Label label1;

	public void setMovies (Collection<Movie> movies){
		this.movies = movies;
	}

	private IPreferenceStore ips = Activator.getDefault()
	.getPreferenceStore();

	private PreferenceChgListener preferenceChgListener;

	public static final String ID = "moviemanager.addToBoxSetDialog";
	private Combo seriesCombo;


	public AddToSeriesDialog (Shell parentShell) {
		super(parentShell);
		preferenceChgListener = new PreferenceChgListener();

	} //end Constructor

	/**
	 * This method sets a Drop Target for the dialog's root Composite
	 * so that it will not accept drops.
	 * @param composite the dialogs root Composite
	 */
	private void setBlankDropTarget (Composite composite ){
		DropTarget target = new DropTarget(composite,
				DND.DROP_MOVE | DND.DROP_COPY
				| DND.DROP_LINK);
		target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			//Just Blank
		} //end new DropTargetAdapter()
				); //end target.addDropListener
	} //end blankDropTarget

	
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}

	private void hookActions() {

		// Enter in the series combo runs the same path as the Add button.
		seriesCombo.addKeyListener (new KeyListener(){

			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR){
					enterKeyHit.run();
				}
			}

			public void keyReleased(KeyEvent e) {}
		}
				) ;//end seriesCombo.addKeyListener()
	}

	private void contributeActions() {

		enterKeyHit = new Action () {
			@Override
			public void run() {
				addButtonWidgetSelected ();
			}
		};//end new Action()
	} //end contributeActions()
	
	private void addButtonWidgetSelected(){
		int index = seriesCombo.getSelectionIndex();
		// Index -1 (no selection) or 0 (blank entry) returns at once and leaves the dialog open.
		if (index <1 ) return;
		Shell myShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor cursor = new Cursor(myShell.getDisplay(), SWT.CURSOR_WAIT);
		myShell.setCursor(cursor);
		// the combo has a blank entry at index 0
		Movie series = this.series.get(index-1);
		if (series == null) return;
		Movie movie = null;
		Iterator<Movie> it = movies.iterator();
		while (it.hasNext()){
			movie = it.next();
			// Each movie takes the series' id and also has its own title replaced by the series'
			// title.
			movie.setSeriesId(series.getId());
			movie.setTitle(series.getTitle());
			// Saves each movie through the shared MovieModel as it is changed.
			MovieModel.getMovieModel().updateMovie(movie);
		} //end while
		myShell.setCursor(null);
		cursor.dispose();
		close();
	} //end addButtonWidgetSelected()
	
	private void cancelButtonWidgetSelected(){
		close();
	}

	/**
	 * Hides the OK/Cancel button bar.
	 */
	@Override
	protected Control createButtonBar (Composite parent) {
		return parent;
	}

	private void getAllSeries (){
		try {
			// The cast works only if getAllSeries returns an ArrayList.
			series = (ArrayList<Movie>)MovieFacade.getAllSeries();
			for (int i = 0; i <series.size(); i++){
				Movie s = series.get(i);
				// Titles are appended in list order. The blank entry is inserted in front
				// afterwards, which produces the one-position offset used in
				// addButtonWidgetSelected.
				seriesCombo.add(MyWordUtils.formatListTitle(s));
			} //end for i
		} catch (SQLException e){
			GuiUtils.logError(e);
			// Rethrown unchecked, so a database failure aborts building the dialog area.
			throw new RuntimeException(e);
		} //end catch
	} //end getAllSeries()
	
	private void setText (){
		label1.setText(Activator.getMessage("msg_Series")+":");
		addButton.setText(Activator.getMessage("msg_Add"));
		cancelButton.setText(Activator.getMessage("msg_Cancel"));
	}
	
	@Override
	public Control createDialogArea ( Composite parent ) {
		setBlankDropTarget(parent);
		// Fixed window title; unlike the other labels it is not read from the message bundle.
		parent.getShell().setText("Add Episodes to a Series");
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		this.composite2 = new Composite(parent, SWT.NULL);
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
		
		label1 = new Label(composite2, SWT.NULL);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		label1.setText(Activator.getMessage("msg_Series")+":");

		seriesCombo = new Combo(composite2, SWT.DROP_DOWN | SWT.READ_ONLY |SWT.BORDER);
		getAllSeries();
		// Must run after getAllSeries so the blank entry ends up first rather than last.
		seriesCombo.add("",0);
		GridData seriesGData = new GridData();
		seriesGData.grabExcessHorizontalSpace = true;
		seriesGData.horizontalAlignment = SWT.FILL;
		seriesGData.widthHint = 260;
		seriesGData.heightHint = 21;
		seriesCombo.setLayoutData(seriesGData);

		// Starts with the blank entry shown, so Add does nothing until a series is picked.
		seriesCombo.setText("");

		this.label5 = new Label(parent, SWT.NULL);
		label5.setText("");

		this.composite8 = new Composite(parent, SWT.NULL);
		GridLayout composite8Layout = new GridLayout();
		composite8Layout.numColumns = 2;
		composite8Layout.makeColumnsEqualWidth = false;
		GridData composite8LData = new GridData();
		composite8LData.horizontalAlignment = GridData.CENTER;
		composite8LData.grabExcessHorizontalSpace = true;
		composite8.setLayoutData(composite8LData);
		composite8.setLayout(composite8Layout);

		this.addButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
		GridData button1LData = new GridData();
		button1LData.heightHint = 28;
		button1LData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		addButton.setLayoutData(button1LData);
		addButton.setText(Activator.getMessage("msg_Add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				addButtonWidgetSelected();
			}
		});

		this.cancelButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
		cancelButton.setText(Activator.getMessage("msg_Cancel"));
		GridData button2LData = new GridData();
		button2LData.heightHint = 28;
		button2LData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
		button2LData.horizontalIndent = 25;
		cancelButton.setLayoutData(button2LData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				cancelButtonWidgetSelected();
			}
		});


		this.label5 = new Label(parent, SWT.NULL);
		label5.setText("");

		ips.addPropertyChangeListener(preferenceChgListener);
		// Unsubscribes from the shared preference store when the area is disposed, so language
		// changes no longer reach this dialog's widgets.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				ips.removePropertyChangeListener(preferenceChgListener);
			}
		});

		// enterKeyHit is created before the combo's key listener can call it.
		contributeActions();
		hookActions();
		GuiUtils.setDefaultColors(parent);
		
		return parent;
	} //end createDialogArea()


	public class PreferenceChgListener implements IPropertyChangeListener {

		/**
		 * Subscribes itself to the preference store as soon as it is constructed.
		 */
		public PreferenceChgListener() {

			ips.addPropertyChangeListener(this);
		} // end PreferenceChgListener()

		public void propertyChange(PropertyChangeEvent event) {
			// Only the language-redraw property matters. It relabels the series label and both
			// buttons from the current message bundle.
			if (event.getProperty().equals("languageRedraw")) {
				setText();
				return;
			} //end if
		}
	} //end class PreferenceChgListener

} // end class AddToSeriesDialog
