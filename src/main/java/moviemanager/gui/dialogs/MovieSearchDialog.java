/*
 * Provides a dialog that filters the movies view by a text search on a chosen field. The user
 * picks a field in the read-only combo and types text, then presses Enter in either control or
 * clicks Search; all three routes end in searchbuttonWidgetSelected. That method clears the view's
 * genre selection, copies the search text and field into MoviesView, and asks the shared
 * MovieModel for matching movies while a wait cursor is shown. setMoviesView must be called before
 * any search runs, since the search writes to moviesView without a null check.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.views.MoviesView;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MovieSearchDialog extends Dialog {
    private Label label5;

    private Composite composite8;

    private Button searchButton;

    private Text searchText;

    private Combo searchFieldCombo;
    ProgressBar progressBar;

    private Button closeButton;

    private Composite composite2;

    private Label label1;

    private Label label2;

    private MoviesView moviesView;

    private Action enterKeyHit;

    public static final String ID = "moviemanager.movieSearchDialog";

    /**
     * Must be called before the dialog is used, because every search writes its text, field and
     * genre reset into this view.
     */
    public void setMoviesView(MoviesView moviesView) {
        this.moviesView = moviesView;
    }

    public MovieSearchDialog(Shell parentShell) {
        super(parentShell);
    }

    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        return contents;
    }

    /**
     * Registers a URL drop target that accepts drops without handling them.
     */
    private void setBlankDropTarget(Composite composite) {
        // The three drop operations are combined as bit flags so a drag is accepted whether it is
        // a move, copy or link.
        final int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
        DropTarget target = new DropTarget(composite, operations);
        target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
        target.addDropListener(new DropTargetAdapter() {
        });
    }

    /**
     * Relies on contributeActions having created enterKeyHit before any key event arrives;
     * createDialogArea calls contributeActions first and then this method.
     */
    private void hookActions() {
        this.searchText.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // Only the SWT.CR key code starts a search; every other key is left to the widget.
                if (e.keyCode == SWT.CR)
                    enterKeyHit.run();
            }

            public void keyReleased(KeyEvent e) {

            }
        });

        this.searchFieldCombo.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // The combo gets the same Enter handling as the text field, so Enter starts a
                // search whichever control has focus.
                if (e.keyCode == SWT.CR)
                    enterKeyHit.run();
            }

            public void keyReleased(KeyEvent e) {

            }
        });
    }

    /**
     * Wraps the search in a JFace Action so both key listeners share one run() entry point.
     */
    private void contributeActions() {
        this.enterKeyHit = new Action() {
            public void run() {
                searchbuttonWidgetSelected();
            }
        };
    }

    /**
     * Because the search runs on the UI thread, the wait cursor stays on the active workbench
     * shell until the model call returns.
     */
    private void searchbuttonWidgetSelected() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);
        try {
            // An empty genre is set first so the search is not narrowed by a genre chosen earlier
            // in the view.
            moviesView.setGenreSelected("");
            moviesView.setSearchTextText(searchText.getText().trim());
            // When the trimmed text is empty, for example "   ", the view's field is reset to the
            // title label and the model gets null for both field and text instead of an empty
            // string.
            if (searchText.getText().trim().equals("")) {
                moviesView.setSearchFieldComboText(Movie.TITLE_LABEL);
                MovieModel.getMovieModel().getViewMovies(null, null);
            } else {
                moviesView.setSearchFieldComboText(searchFieldCombo.getText());
                MovieModel.getMovieModel().getViewMovies(searchFieldCombo.getText(), searchText.getText().trim());
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so the dialog stays open and the user can
            // retry.
            GuiUtils.logError(e);
        } finally {
            // The cursor is cleared and then disposed in finally so the shell gets its normal
            // cursor back and the native cursor is released even after an exception.
            shell.setCursor(null);
            cursor.dispose();
        }
    }

    private void closeButtonWidgetSelected() {
        close();
    }

    /**
     * No separate button bar is built; the Search and Close buttons created in the dialog area
     * take its place.
     */
    protected Control createButtonBar(Composite parent) {
        return parent;
    }

    /**
     * Create contents of the dialog
     */
    public Control createDialogArea(Composite parent) {
        SWTResourceManager.registerResourceUser(parent);
        this.setBlankDropTarget(parent);
        parent.getShell().setText(Activator.getMessage("msg_SearchforMovies"));
        {
            GridLayout parentLayout = new GridLayout();
            // The parent has one column, so the spacer label and the two composites stack
            // vertically.
            parentLayout.makeColumnsEqualWidth = true;
            parentLayout.marginWidth = 10;
            parent.setLayout(parentLayout);
            {
                label5 = new Label(parent, SWT.NONE);
                label5.setText("");
            }
            {
                composite2 = new Composite(parent, SWT.NONE);
                GridLayout composite2Layout = new GridLayout();
                composite2Layout.makeColumnsEqualWidth = false;
                composite2Layout.marginHeight = 0;
                composite2Layout.marginRight = 15;
                // Two columns pair each caption label with its input: "Search on:" with the combo,
                // then "Search for:" with the text field.
                composite2Layout.numColumns = 2;
                composite2Layout.verticalSpacing = 8;
                composite2Layout.marginBottom = 10;
                GridData composite2LData = new GridData();
                composite2LData.horizontalAlignment = GridData.CENTER;
                composite2LData.grabExcessHorizontalSpace = true;
                composite2.setLayoutData(composite2LData);
                composite2.setLayout(composite2Layout);
                {
                    label1 = new Label(composite2, SWT.NONE);
                    GridData label1LData = new GridData();
                    label1LData.grabExcessHorizontalSpace = true;
                    label1.setText(Activator.getMessage("msg_SearchOn") + ":");
                }
                {
                    searchFieldCombo = new Combo(composite2, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
                    // READ_ONLY limits the field to the entries of Movie.SEARCH_LABELS; its text
                    // is what the search passes to the model as the field name.
                    searchFieldCombo.setItems(Movie.SEARCH_LABELS);
                    GridData searchFieldComboLData = new GridData();
                    searchFieldComboLData.grabExcessHorizontalSpace = false;
                    searchFieldComboLData.widthHint = 86;
                    searchFieldComboLData.heightHint = 21;
                    searchFieldCombo.setLayoutData(searchFieldComboLData);
                    searchFieldCombo.setText(Activator.getMessage("msg_Title"));
                }
                {
                    label2 = new Label(composite2, SWT.NONE);
                    GridData label2LData = new GridData();
                    label2LData.horizontalAlignment = GridData.END;
                    label2LData.grabExcessHorizontalSpace = true;
                    label2.setLayoutData(label2LData);
                    label2.setText(Activator.getMessage("msg_SearchFor") + ":");
                }
                {
                    GridData searchtextLData = new GridData();
                    // The width hint leaves room for about 50 average characters at the
                    // application's font metrics.
                    searchtextLData.widthHint = Activator.TEXT_AVERAGE_CHARACTER_WIDTH * 50;
                    searchtextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
                    searchtextLData.grabExcessHorizontalSpace = true;
                    searchText = new Text(composite2, SWT.SINGLE | SWT.BORDER);
                    searchText.setLayoutData(searchtextLData);
                }
            }
            {
                composite8 = new Composite(parent, SWT.NONE);
                GridLayout composite8Layout = new GridLayout();
                // Two columns keep Search and Close side by side; Close is pushed 25 pixels right
                // by its indent.
                composite8Layout.numColumns = 2;
                composite8Layout.makeColumnsEqualWidth = false;
                composite8Layout.marginBottom = 10;
                GridData composite8LData = new GridData();
                composite8LData.horizontalAlignment = GridData.CENTER;
                composite8LData.grabExcessHorizontalSpace = true;
                composite8.setLayoutData(composite8LData);
                composite8.setLayout(composite8Layout);
                {
                    searchButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
                    GridData searchButtonLData = new GridData();
                    searchButtonLData.heightHint = 28;
                    searchButton.setLayoutData(searchButtonLData);
                    searchButton.setText(Activator.getMessage("msg_Search"));
                    searchButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                            searchbuttonWidgetSelected();
                        }
                    });
                }
                {
                    closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
                    closeButton.setText(Activator.getMessage("msg_Close"));
                    GridData closeButtonLData = new GridData();
                    closeButtonLData.heightHint = 28;
                    closeButtonLData.horizontalIndent = 25;
                    closeButton.setLayoutData(closeButtonLData);
                    closeButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                            closeButtonWidgetSelected();
                        }
                    });
                }
            }
        }
        // Actions and key listeners are wired only after all widgets exist, since hookActions
        // dereferences searchText and searchFieldCombo.
        contributeActions();
        hookActions();

        GuiUtils.setDefaultColors(parent);
        return parent;
    }

}
