/*
 * Lets the user choose which MoviesView columns are shown, with one checkbox per column. The
 * visible set is kept in the preference "moviesViewColumns" as comma-separated "true"/"false"
 * entries, one per column index, and is read once when the dialog object is constructed. Each
 * checkbox toggle updates columnsBol, writes the whole list back through saveButtons and calls
 * moviesView.textSelected(). Reset ticks every box and restores the store's default column list
 * and column order. setMoviesView must be called before any toggle or reset.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.views.MoviesView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MovieViewTableConfigDialog extends Dialog {
    /**
     * The store, its raw column string and the split array are fixed at construction, so changes
     * made elsewhere after that are not seen by this dialog.
     */
    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

    private final String columnsText = ips.getString("moviesViewColumns");

    /**
     * The split must give at least COLUMN_COUNT entries, because createDialogArea reads indices 0
     * to COLUMN_COUNT - 1.
     */
    private String[] columns = columnsText.split(",");

    /**
     * Holds the current choice per column index and is the source saveButtons serializes.
     */
    private boolean columnsBol[] = new boolean[MoviesView.COLUMN_COUNT];

    private MoviesView moviesView;

    private Composite composite2;

    private Button[] buttons = new Button[MoviesView.COLUMN_COUNT];

    private Button helpButton;

    public static final String ID = "moviemanager.MovieViewTableConfigDialog";

    public void setMoviesView(MoviesView moviesView) {
        this.moviesView = moviesView;
    }

    public MovieViewTableConfigDialog(Shell parentShell) {
        super(parentShell);
    }

    protected void configureShell(Shell newShell) {
        // createDialogArea later sets the shell title again, replacing this text.
        newShell.setText(Activator.getMessage("msg_ConfigureMovieViewColumns")); //$NON-NLS-1$ 
        super.configureShell(newShell);
    }

    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        return contents;
    }

    /**
     * Registers a URL drop target that accepts drops without handling them.
     */
    private void setBlankDropTarget(Composite composite) {
        final int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
        DropTarget target = new DropTarget(composite, operations);
        target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
        target.addDropListener(new DropTargetAdapter() {
        });
    }

    /**
     * No OK/Cancel buttons are created; changes are saved as each checkbox is toggled.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    }

    /**
     * Create contents of the dialog
     */
    protected Control createDialogArea(Composite parent) {
        setBlankDropTarget(parent);

        parent.getShell().setText(Activator.getMessage("msg_SelectTheColumnsToDisplay")); //$NON-NLS-1$

        for (int i = 0; i < MoviesView.COLUMN_COUNT; i++) {
            // the columns loaded from the properties
            columnsBol[i] = columns[i].equals("true") ? true : false; //$NON-NLS-1$
        }

        GridLayout parentLayout = new GridLayout();
        parentLayout.makeColumnsEqualWidth = true;
        parentLayout.marginWidth = 10;
        parent.setLayout(parentLayout);
        Label label5 = new Label(parent, SWT.NONE);
        label5.setText(""); //$NON-NLS-1$
        composite2 = new Composite(parent, SWT.NONE);
        GridLayout composite2Layout = new GridLayout();
        composite2Layout.makeColumnsEqualWidth = false;
        composite2Layout.marginHeight = 0;
        composite2Layout.marginLeft = 20;
        composite2Layout.marginRight = 0;
        composite2Layout.makeColumnsEqualWidth = true;
        composite2Layout.numColumns = 5;
        composite2Layout.verticalSpacing = 8;
        composite2.setLayout(composite2Layout);

        for (int i = 0; i < MoviesView.COLUMN_COUNT; i++) {
            Button button = new Button(composite2, SWT.CHECK);
            button.setText(MoviesView.COLUMN_LABELS[i]);
            // The initial tick is parsed from the same entry with Boolean, which accepts "true" in
            // any letter case.
            Boolean visible = new Boolean(columns[i]);
            // The column index travels with the button so the shared listener code can find the
            // matching columnsBol slot.
            button.setData(new Integer(i));
            button.setSelection(visible);
            GridData gd = new GridData();
            // With five grid columns, index 5 is the first box of the second row; indices from 5
            // upward get a 10-pixel indent to space the rows apart.
            if (i > 4) {
                gd.verticalIndent = 10;
            }
            button.setLayoutData(gd);
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    Button button = (Button) e.getSource();
                    boolean sel = button.getSelection();
                    // Only the toggled column's slot changes, and then the full list is rewritten,
                    // so each click persists at once.
                    columnsBol[((Integer) button.getData()).intValue()] = sel;
                    saveButtons();
                }
            });
            buttons[i] = button;
        }

        Composite lowerComposite = new Composite(parent, SWT.NONE);
        GridData gd;
        // One row of three columns holds Reset, Help and Close in that order.
        GridLayout layout = new GridLayout(3, false);
        lowerComposite.setLayout(layout);
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = SWT.CENTER;
        gd.verticalAlignment = SWT.CENTER;
        gd.verticalIndent = 30;
        lowerComposite.setLayoutData(gd);

        Button reset = new Button(lowerComposite, SWT.PUSH);
        gd = new GridData(SWT.END, SWT.CENTER, false, false);
        reset.setText(Activator.getMessage("msg_ResetColumns")); //$NON-NLS-1$
        reset.setLayoutData(gd);

        helpButton = new Button(lowerComposite, SWT.PUSH | SWT.CENTER);
        GridData applyButtonLData = new GridData();
        applyButtonLData.heightHint = 28;
        applyButtonLData.horizontalIndent = 15;
        helpButton.setLayoutData(applyButtonLData);
        helpButton.setText(Activator.getMessage("msg_Help"));
        helpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Looks up the registered help action by id and casts it, so that id must map to a
                // HelpAction; the topic is set before run so the movies view page opens.
                ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
                HelpAction action = (HelpAction) aaba.getIAction("moviemanager.HelpAction");
                action.setHelpId("MoviesView"); // help topic to open
                action.run();
            }
        });

        Button close = new Button(lowerComposite, SWT.PUSH);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        close.setText(Activator.getMessage("msg_Close")); //$NON-NLS-1$
        gd.horizontalIndent = 15;
        close.setLayoutData(gd);
        close.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });

        // Boxes and columnsBol are set to all true, but the stored values come from the store's
        // defaults instead of being built from columnsBol.
        reset.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (int i = 0; i < MoviesView.COLUMN_COUNT; i++) {
                    buttons[i].setSelection(true);
                    columnsBol[i] = true;
                }
                // save choice
                ips.setValue("moviesViewColumnOrder", ips
                        .getDefaultString("moviesViewColumnOrder"));
                ips.setValue("moviesViewColumns", ips
                        .getDefaultString("moviesViewColumns"));
                moviesView.textSelected();
            }
        });

        GuiUtils.setDefaultColors(parent);
        return parent;
    }

    protected void buttonPressed(int buttonId) {
    }

    /**
     * Builds one entry per column with commas only between entries; for example, three columns
     * with states true, false, true give "true,false,true".
     */
    protected void saveButtons() {
        String visible = "";
        for (int i = 0; i < MoviesView.COLUMN_COUNT; i++) {
            if (i == 0) {
                visible += (columnsBol[0] ? "true" : "false");
            } else {
                visible += (columnsBol[i] ? (",true") : (",false"));
            }
        }

        // storing in preference store
        ips.setValue("moviesViewColumns", visible);

        // The view is notified after the preference is stored so it reads the new column list.
        moviesView.textSelected();
    }

}
