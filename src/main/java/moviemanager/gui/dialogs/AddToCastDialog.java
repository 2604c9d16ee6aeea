/*
 * Dialog that adds the actor passed to setActor to one movie's cast, under a typed character name.
 * The constructor loads and sorts all movies once into two parallel arrays whose slot 0 is a blank
 * entry. createDialogArea builds a movie combo, a character field and Add/Cancel buttons. Add and
 * Enter in the character field both run addButtonWidgetSelected, which stores a Part, commits and
 * closes. setActor must be called before the dialog opens, because the window title reads the
 * actor's name.
 */
package moviemanager.gui.dialogs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddToCastDialog extends Dialog {

	private Label label5;
	private Composite composite8;
	private Button addButton;
	private Text characterText;
	private Button cancelButton;
	private Composite composite2;
	private Label label2;
	/**
	 * Actor that every Part created here is linked to; null until setActor is called.
	 */
	private Actor actor;
	/**
	 * Shared handler for Enter in the character field; built by contributeActions and called by
	 * the key listener from hookActions.
	 */
	private Action enterKeyHit;
	/**
	 * Parallel to titlesArray: index i of the combo, of moviesArray and of titlesArray all refer
	 * to the same movie, and moviesArray[0] stays null.
	 */
	private Movie[] moviesArray;
	private String[] titlesArray;
	private Combo movieCombo;
	/**
	 * @param actor
	 * The actor to set.
	 */
	public void setActor (Actor actor) {
		this.actor = actor;
	}

	private IPreferenceStore ips = Activator.getDefault()
	.getPreferenceStore();

	/**
	 * Registers itself with the preference store when created, so the constructor alone subscribes
	 * it; the dispose listener in createDialogArea unsubscribes it.
	 */
	private PreferenceChgListener preferenceChgListener;
	private Label characterLabel;

	public static final String ID = "moviemanager.addToCastDialog";


	public AddToCastDialog (Shell parentShell) {
		super(parentShell);
		preferenceChgListener = new PreferenceChgListener();
		try {
			Collection<Movie> col = MovieFacade.getAllMovies();
			// The cast works only if getAllMovies returns an ArrayList. A Movie instance serves as
			// the Comparator, set up with the two sort preferences about removing words.
			Collections.sort((ArrayList<Movie>)col,new Movie(0,false,
					ips.getBoolean("generalRemoveWordsInSortForViews"),
					ips.getString("generalRemoveWordsInSort")));
			// One extra slot for the blank first entry: with 3 movies both arrays get length 4,
			// titles become ["", t1, t2, t3] and moviesArray[0] is null.
			moviesArray = new Movie[col.size()+1];
			titlesArray = new String[col.size()+1];
			titlesArray[0]= "";
			Iterator<Movie>it = col.iterator();
			int i = 1;
			while (it.hasNext()){
				Movie m = (Movie)it.next();
				moviesArray[i]= m;
				titlesArray[i]=MyWordUtils.formatDisplayTitle(m);
				i++;
			} //end while
		} catch (SQLException e) {
			GuiUtils.logError(e);
			// On a database failure the error is logged and the dialog is closed, leaving both
			// arrays null.
			close();
		} //end catch
	} //end Constructor

	/**
	 * This method sets a Drop Target for the dialog's root Composite
	 * so that it will not accept drops.
	 * @param composite the dialogs root Composite
	 */
	private void setBlankDropTarget (Composite composite ){
		// A URL drop target with an empty adapter takes URL drags over the dialog, so they do
		// nothing.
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

		characterText.addKeyListener (new KeyListener(){

			public void keyPressed(KeyEvent e) {
				// Enter in the character field adds the part exactly as the Add button does.
				if (e.keyCode == SWT.CR){
					enterKeyHit.run();
				}
			}

			public void keyReleased(KeyEvent e) {}
		}
				) ;//end characterText.addKeyListener()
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
		// Rejects both -1 (nothing selected) and 0 (the blank first entry).
		if (movieCombo.getSelectionIndex()<1){
			GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseselectaMovie"));
			return;
		} //end if
		Movie movie = moviesArray[movieCombo.getSelectionIndex()];
		// A movie without a positive id is treated as no selection.
		if (movie == null || movie.getId()<1){
			GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseselectaMovie"));
			return;
		} //end if
		// The wait cursor goes on the workbench window's shell. The finally block restores it and
		// disposes the Cursor, since SWT cursors hold native resources.
		Shell myShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor cursor = new Cursor(myShell.getDisplay(), SWT.CURSOR_WAIT);
		myShell.setCursor(cursor);
		
		Part part = new Part();
		part.setActor(actor);
		part.setMovie(movie);
		// New cast entries always get sequence 0 here.
		part.setSequence(0);
		part.setCharacter(characterText.getText());
		try {
			MovieFacade.insertMovieCast(part);
			// Commits explicitly on the connection from ConnectionFactory, so the insert is
			// finished before the dialog closes.
			ConnectionFactory.getConnection(null).commit();
		} catch (SQLException e){
			GuiUtils.logError(e);
			// Rethrown unchecked, so close() below is skipped and the dialog stays open after a
			// failed insert.
			throw new RuntimeException(e);
		} finally {
			myShell.setCursor(null);
			cursor.dispose();
		}
		close();
	}
	
	private void cancelButtonWidgetSelected(){
		close();
	}

	/**
	 * Hides the OK/Cancel button bar.
	 */
	@Override
	protected Control createButtonBar (Composite parent) {
		// Returns the parent instead of building JFace's default bar; the dialog area supplies its
		// own Add and Cancel buttons.
		return parent;
	}

	private void setText (){
		characterLabel.setText(Activator.getMessage("msg_Character")+":");
		addButton.setText(Activator.getMessage("msg_Add"));
		cancelButton.setText(Activator.getMessage("msg_Cancel"));

	}
	
	@Override
	public Control createDialogArea ( Composite parent ) {
		setBlankDropTarget(parent);
		// Reads actor's name, so setActor must already have been called or this throws a
		// NullPointerException.
		parent.getShell().setText("Add "+actor.getName()+" "+Activator.getMessage("msg_toaMoviesCast"));
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		this.composite2 = new Composite(parent, SWT.NULL);
		GridLayout composite2Layout = new GridLayout();
		composite2Layout.makeColumnsEqualWidth = false;
		composite2Layout.marginHeight = 0;
		composite2Layout.marginRight = 15;
		composite2Layout.numColumns = 2;
		composite2Layout.marginBottom = 50;
		composite2Layout.verticalSpacing = 8;
		GridData composite2LData = new GridData();
		composite2LData.verticalIndent = 20;
		composite2.setLayoutData(composite2LData);
		composite2.setLayout(composite2Layout);

		this.label2 = new Label(composite2, SWT.NULL);
		GridData label2LData = new GridData();
		label2LData.horizontalAlignment = GridData.END;
		label2LData.grabExcessHorizontalSpace = true;
		label2.setLayoutData(label2LData);
		label2.setText(Activator.getMessage("msg_Movie")+":");

		movieCombo = new Combo (composite2, SWT.READ_ONLY);
		GridData comboGd = new GridData();
		comboGd.heightHint = Activator.TEXT_HEIGHT_HINT;
		comboGd.horizontalAlignment = GridData.FILL;
		GridLayout gl = new GridLayout();
		movieCombo.setLayout(gl);
		movieCombo.setLayoutData(comboGd);
		movieCombo.setVisibleItemCount(34);

		characterLabel = new Label(composite2, SWT.NULL);
		GridData label5LData = new GridData();
		label5LData.horizontalAlignment = GridData.END;
		label5LData.verticalIndent = 15;
		label5LData.grabExcessHorizontalSpace = true;
		characterLabel.setLayoutData(label5LData);
		characterLabel.setText(Activator.getMessage("msg_Character")+":");

		GridData characterTextLData = new GridData();
		// Wide enough for about 70 average characters of the dialog font.
		characterTextLData.widthHint = Activator.TEXT_AVERAGE_CHARACTER_WIDTH * 70;
		characterTextLData.verticalIndent = 15;
		characterTextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
		characterTextLData.grabExcessHorizontalSpace = true;
		characterText = new Text(composite2, SWT.BORDER | SWT.SINGLE);
		// Character names are capped at 200 characters at input time.
		characterText.setTextLimit(200);
		characterText.setLayoutData(characterTextLData);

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

		// enterKeyHit must exist before the first key press, so the action is created before the
		// key listener is attached.
		contributeActions();
		hookActions();

		// Filled from titlesArray in one call, so a combo index maps directly to moviesArray.
		movieCombo.setItems(titlesArray);
		// Unsubscribes from the shared preference store when the area is disposed, so later
		// preference changes no longer reach this dialog's widgets.
		parent.addDisposeListener(e -> ips.removePropertyChangeListener(preferenceChgListener));
		GuiUtils.setDefaultColors(parent);

		return parent;
	} //end createDialogArea()


	public class PreferenceChgListener implements IPropertyChangeListener {

		public PreferenceChgListener() {

			ips.addPropertyChangeListener(this);
		} // end PreferenceChgListener()

		public void propertyChange(PropertyChangeEvent event) {
			// Only the language-redraw property matters. It relabels the character label and both
			// buttons from the current message bundle.
			if (event.getProperty().equals("languageRedraw")) {
				setText();
				return;
			} //end if
		}
	} //end class PreferenceChgListener

} // end class AddToCastDialog
