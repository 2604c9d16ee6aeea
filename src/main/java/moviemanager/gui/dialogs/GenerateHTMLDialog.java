/*
 * Builds a dialog where the user picks the sort order, genre, image height, inclusion options,
 * movie fields, file name and output folder for an HTML movie list, then generates, views or
 * publishes that list. createDialogArea lays out the widgets and wires listeners that write most
 * changes straight into the shared preference store ips. It then fills the genre combo from
 * MovieFacade and calls loadPreferences to copy stored values back into the widgets. The Generate
 * button checks the inputs with validate and saves every choice with savePreferences. It then
 * hands the filePath and genreSelected fields to ListBuilder2 inside a ProgressMonitorDialog
 * runnable. The preferences button saves, opens the HTML preference page and reloads, so the store
 * and the widgets stay in step in both directions.
 */
package moviemanager.gui.dialogs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.db.MovieFacade;
import moviemanager.generate.ListBuilder2;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.action.PreferencesMyAction;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.ConfFileHandler;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.ImageUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * "Generate HTML" dialog.  Allows the user to choose the options, fields,
 * genre and output location of the generated HTML movie list.
 */
public class GenerateHTMLDialog extends Dialog
{
    private Composite composite6;

    private List list2;

    private List list1;

    private Label label2;

    private Composite composite5;

    private Composite composite4;

    private Composite composite3;

    private Composite composite2;

    private Composite composite10;

    private Label label5;

    private Label label7;

    private Combo orderByCombo;

    private Combo selectGenreCombo;

    private Label label3;

    private Composite composite9;

    private Button moveToRightButton;

    private Button moveToLeftButton;

    private Label label4;

    private Composite composite8;

    private Button generateButton;

    private Button closeButton;

    private Label label1;

    private Label includedCategoriesLabel;

    private Label pageOptionsLabel;

    private Composite composite7;

    private Text htmlFileName;

    private Label label6;

    private Button browseButton;

    private Text htmlOutputFolder;

    private Label GenHTMLOutFolder;

    ProgressBar progressBar;

    /**
     * Wraps genreSelected. It is created in contributeActions and run by the genre combo's
     * selection listener, so it stays null until createDialogArea has called contributeActions.
     */
    private Action selectGenreAction;

    /**
     * Full output path built in generateButtonSelected and read by the background progress
     * runnable, which is why it is a field rather than a local. getFilePath and setFilePath also
     * expose it.
     */
    private String filePath;

    /**
     * Genre combo text captured just before generating or publishing and passed to ListBuilder2 or
     * PublishHTMLDialog. When the first combo entry (Movie.SELECT_GENRE_DEFAULT) is chosen, this
     * holds that entry's text.
     */
    private String genreSelected;

    /**
     * True once the selected genre has been written into the HTML file name,
     * so that later genre selections keep replacing it.
     */
    private boolean genreAddedToHtmlFileName = false;

    /**
     * ID of this dialog.
     */
    public static final String ID = "moviemanager.GenerateHTMLDialog";

    /*
     * Movie fields that can be included in the generated list; the first
     * entry (title) is always included.
     */
    private String availableCategoriesArray[] =
        {
        Movie.TITLE_LABEL,
        "Trailer",
        Movie.GENRE_LABEL,
        Movie.ADDED_ON_LABEL,
        Movie.PREVIOUSLY_VIEWED_LABEL,
        Movie.RATING_LABEL,
        "Picture",
        Movie.PLOT_LABEL,
        Movie.CAST_LABEL,
        Movie.DIRECTOR_LABEL,
        Movie.getUserDefined1Label(),
        Movie.YEAR_LABEL,
        Movie.ON_LOAN_TO_LABEL,
        Movie.DURATION_LABEL,
        Movie.CLASSIFICATION_LABEL
    };

    private Button includeEpisodesButton;

    private Button includeWhenNoLocationButton;

    private Button sortDescendingButton;

    private Button includeSplitChildrenButton;

    private Button webBrowserButton;

    private Button helpButton;

    private Combo imageHeightCombo;

    /**
     * Default preference store shared by the listeners, loadPreferences and savePreferences.
     * Several methods also read it through a local variable of the same name, which points to the
     * same store.
     */
    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

    private Button closeWhenDoneButton;

    private Button preferencesButton;

    private Button publishButton;

    public GenerateHTMLDialog(Shell parentShell)
    {
        super(parentShell);
    }

    /**
     * Delegates to Dialog, which creates the dialog area and then the button bar. Both steps are
     * overridden below, so this returns whatever the base class assembles from them.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        Control contents = super.createContents(parent);

        return contents;
    }

    /**
     * Makes the composite a drop target for URL transfers with link, move or copy operations. The
     * attached DropTargetAdapter overrides none of its handlers, so every drop event falls through
     * to the adapter's inherited defaults.
     */
    private void setBlankDropTarget(Composite composite)
    {
        int operations = DND.DROP_LINK | DND.DROP_MOVE | DND.DROP_COPY;
        DropTarget target = new DropTarget(composite, operations);
        target.setTransfer(new Transfer[]
            { URLTransfer.getInstance() });
        target.addDropListener(new DropTargetAdapter()
        {
            // No-op
        });
    }

    /**
     * Attaches selection listeners to the genre and image height combos. The genre listener looks
     * up selectGenreAction only when an event fires, so contributeActions may run after this
     * method as long as that happens before the user picks a genre. The image height handlers are
     * empty; that combo's value is stored by its modify listener in createDialogArea instead.
     */
    private void hookActions()
    {
        selectGenreCombo.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                selectGenreAction.run();
            }

        });

        imageHeightCombo.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
            }

        });
    }

    /**
     * Creates the action that the genre combo's selection listener runs; its only work is to call
     * genreSelected.
     */
    private void contributeActions()
    {
        selectGenreAction = new Action()
        {

            @Override
            public void run()
            {
                genreSelected();
            }
        };
    }

    /**
     * Keeps the HTML file name in step with the chosen genre. It compares the text field with the
     * stored (or default) htmlFileName preference. When the user has typed a name of their own and
     * no genre name has yet been applied, the name is left alone. For example, with a preferred
     * name of MOVIES.HTM and the field still showing MOVIES.HTM, picking a genre rewrites the
     * name. Picking index 0 again restores MOVIES.HTM and clears genreAddedToHtmlFileName.
     */
    private void genreSelected()
    {
        String fileName = "";

        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        if ( ips.contains("htmlFileName") )
            fileName = ips.getString("htmlFileName");
        else
            fileName = ips.getDefaultString("htmlFileName");

        // The first entry lists all genres, so restore the preferred file name
        if ( selectGenreCombo.getSelectionIndex() == 0 )
        {
            htmlFileName.setText(fileName);
            genreAddedToHtmlFileName = false;
        }

        // HTML file name is either the default, or was previously set from a
        // genre - so replace it with MOVIES_<genre>.HTML
        else if (htmlFileName.getText().equalsIgnoreCase(fileName) || genreAddedToHtmlFileName)
        {
            // Upper-cases the genre and turns each space into an underscore. For example, "Science
            // Fiction" becomes MOVIES_SCIENCE_FICTION.HTML, which is a legal name for validate's
            // extension check.
            String genre = selectGenreCombo.getText().toUpperCase().replaceAll(" ", "_");
            htmlFileName.setText("MOVIES_" + genre + ".HTML");
            genreAddedToHtmlFileName = true;
        }
    }

    // this overrides and removes the default bottom line of buttons (OK,
    // Cancel, etc.) from Dialog
    @Override
    protected Control createButtonBar(Composite parent)
    {
        // Returning the parent rather than a new composite means no default button row is built.
        // Closing, generating and the other commands are handled by the buttons placed in
        // composite8 in createDialogArea.
        return parent;
    }

    /**
     * Builds the whole dialog from top to bottom: the options block in composite4, the two field
     * lists in composite5, the file name row, the output folder row, a separator and the command
     * row. Only after every widget exists does it wire the actions, fill the genre combo from the
     * database and load the stored preferences. Most widget values are therefore what
     * loadPreferences sets, not the literals used while building.
     */
    public Control createDialogArea(Composite parent)
    {
        SWTResourceManager.registerResourceUser(parent);
        setBlankDropTarget(parent);

        parent.getShell().setText(Activator.getMessage("msg_GenerateHTMLMovieList"));

        // Every section below is a full-width child of this single-column grid, so the sections
        // stack vertically in the order they are created.
        GridLayout parentLayout = new GridLayout();
        parentLayout.marginWidth = 10;
        parent.setLayout(parentLayout);

        composite4 = new Composite(parent, SWT.NONE);
        GridLayout composite4Layout = new GridLayout();
        composite4Layout.marginHeight = 0;
        composite4Layout.marginTop = 5;
        GridData composite4LData = new GridData();
        composite4LData.grabExcessHorizontalSpace = true;
        composite4LData.horizontalAlignment = GridData.FILL;
        composite4.setLayoutData(composite4LData);
        composite4.setLayout(composite4Layout);

        pageOptionsLabel = new Label(composite4, SWT.NONE);
        GridData pageOptionsLabelLData = new GridData();
        pageOptionsLabel.setLayoutData(pageOptionsLabelLData);
        pageOptionsLabel.setText(Activator.getMessage("msg_HTMLMovieListOptions") + ":");
        pageOptionsLabel.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));

        composite9 = new Composite(composite4, SWT.NONE);
        GridLayout composite9Layout = new GridLayout();
        // Two columns pair each label with its combo. The check boxes below span both columns, so
        // each sits on a row of its own.
        composite9Layout.numColumns = 2;
        composite9Layout.marginWidth = 0;
        composite9Layout.marginTop = 5;
        composite9.setLayout(composite9Layout);

        label3 = new Label(composite9, SWT.NONE);
        label3.setText(Activator.getMessage("msg_SorttheHTMLMovieListby") + ":");

        orderByCombo = new Combo(composite9, SWT.NONE);
        GridData orderByComboLData = new GridData();
        orderByComboLData.widthHint = 140;
        orderByComboLData.heightHint = Activator.TEXT_HEIGHT_HINT;
        orderByComboLData.horizontalIndent = 5;
        orderByCombo.setLayoutData(orderByComboLData);

        // Setting the text before adding items shows Title at first. loadPreferences later
        // replaces it with the stored or default htmlSort value.
        orderByCombo.setText(Movie.TITLE_LABEL);
        orderByCombo.add(Movie.ADDED_ON_LABEL);
        orderByCombo.add(Movie.GENRE_LABEL);
        orderByCombo.add(Movie.TITLE_LABEL);
        orderByCombo.add(Movie.YEAR_LABEL);
        orderByCombo.add(Movie.PREVIOUSLY_VIEWED_LABEL);
        orderByCombo.add(Movie.DIRECTOR_LABEL);
        orderByCombo.add(Movie.RATING_LABEL);
        orderByCombo.add(Movie.getUserDefined1Label());
        orderByCombo.add(Movie.ON_LOAN_TO_LABEL);
        orderByCombo.add(Movie.PERSONAL_RATING_LABEL);

        // Stores the sort choice under htmlSort on every text change, typed or selected, so the
        // value persists even when the dialog is closed without generating.
        orderByCombo.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                ips.setValue("htmlSort", orderByCombo.getText());
            }
        });

        GridData label7LData = new GridData();
        label7LData.verticalIndent = 5;

        label7 = new Label(composite9, SWT.NONE);
        label7.setLayoutData(label7LData);
        label7.setText(Activator.getMessage("msg_SelectwhichGenretolist") + ":");

        selectGenreCombo = new Combo(composite9, SWT.NONE);
        GridData selectGenreComboLData = new GridData();
        selectGenreComboLData.widthHint = 140;
        selectGenreComboLData.heightHint = Activator.TEXT_HEIGHT_HINT;
        selectGenreComboLData.horizontalIndent = 5;
        selectGenreComboLData.verticalIndent = 5;
        selectGenreCombo.setLayoutData(selectGenreComboLData);

        // These starting items are replaced by setItems with the database genres near the end of
        // this method, before the all-genres entry is inserted at index 0.
        selectGenreCombo.add(Movie.ADDED_ON_LABEL);
        selectGenreCombo.add(Movie.GENRE_LABEL);
        selectGenreCombo.add(Movie.TITLE_LABEL);

        selectGenreCombo.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
            }
        });

        GridData label7LData2 = new GridData();
        label7LData2.verticalIndent = 5;

        label7 = new Label(composite9, SWT.NONE);
        label7.setLayoutData(label7LData2);
        label7.setText(Activator.getMessage("msg_HTMLImageHeight") + ":");

        imageHeightCombo = new Combo(composite9, SWT.NONE);
        GridData selectGenreComboLData2 = new GridData();
        selectGenreComboLData2.widthHint = 140;
        selectGenreComboLData2.heightHint = Activator.TEXT_HEIGHT_HINT;
        selectGenreComboLData2.horizontalIndent = 5;
        selectGenreComboLData2.verticalIndent = 5;
        imageHeightCombo.setLayoutData(selectGenreComboLData2);

        // The ten height choices are listed in ascending order. Their position, not the number in
        // the text, is what the modify listener and savePreferences pass to ImageUtils.
        imageHeightCombo.add("140 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("175 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("215 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("260 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("317 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("380 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("450 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("520 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("600 " + Activator.getMessage("msg_pixelshigh"));
        imageHeightCombo.add("690 " + Activator.getMessage("msg_pixelshigh"));

        imageHeightCombo.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // When the combo has no selected index, for example after typed text, 215 is
                // stored. Otherwise the 0-based index plus one is passed to ImageUtils; choosing
                // the third entry, for instance, passes 3.
                int imageHeight = 215;
                if ( imageHeightCombo.getSelectionIndex() != -1 )
                {
                    imageHeight = ImageUtils.getRequiredCastViewImageHeight(imageHeightCombo.getSelectionIndex() + 1);
                }
                ips.setValue("htmlImageSize", imageHeight);
            }
        });

        GridData gridData = new GridData();
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 10;
        gridData.horizontalSpan = 2;
        // Each check box below writes its state to its own preference key as soon as it is
        // clicked. loadPreferences sets their selection programmatically, which in SWT does not
        // fire these selection listeners.
        sortDescendingButton = new Button(composite9, SWT.CHECK | SWT.LEFT);
        sortDescendingButton.setText(Activator.getMessage("msg_SortListinDescendingOrder"));
        sortDescendingButton.setLayoutData(gridData);
        sortDescendingButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                ips.setValue("htmlSortDescending", sortDescendingButton.getSelection());
            }
        });

        GridData gridData1 = new GridData();
        gridData1.horizontalIndent = 0;
        gridData1.verticalIndent = 5;
        gridData1.horizontalSpan = 2;
        includeEpisodesButton = new Button(composite9, SWT.CHECK | SWT.LEFT);
        includeEpisodesButton.setText(Activator.getMessage("msg_IncludeEpisodesinthelist"));
        includeEpisodesButton.setLayoutData(gridData1);
        includeEpisodesButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                ips.setValue("includeEpisodes", includeEpisodesButton.getSelection());
            }
        });

        GridData gridData2 = new GridData();
        gridData2.horizontalIndent = 0;
        gridData2.verticalIndent = 5;
        gridData2.horizontalSpan = 2;
        includeSplitChildrenButton = new Button(composite9, SWT.CHECK | SWT.LEFT);
        includeSplitChildrenButton.setText(Activator.getMessage("msg_IncludeSplitMoviechildreninthelist"));
        includeSplitChildrenButton.setLayoutData(gridData2);
        includeSplitChildrenButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                ips.setValue("includeSplitChildren", includeSplitChildrenButton.getSelection());
            }
        });

        GridData gridData3 = new GridData();
        gridData3.horizontalIndent = 0;
        gridData3.verticalIndent = 5;
        gridData3.horizontalSpan = 2;
        includeWhenNoLocationButton = new Button(composite9, SWT.CHECK | SWT.LEFT);
        includeWhenNoLocationButton.setText(Activator.getMessage("msg_IncludeMoviesinthelistevenwhenthelocationfieldisempty"));
        includeWhenNoLocationButton.setLayoutData(gridData3);
        includeWhenNoLocationButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                ips.setValue("includeNoLocation", includeWhenNoLocationButton.getSelection());
            }
        });

        // Three columns hold the available-fields list, a narrow column with the two arrow
        // buttons, and the included-fields list. label2 is a blank cell above the arrow column,
        // which keeps the two headings aligned over their lists.
        composite5 = new Composite(parent, SWT.NONE);
        GridLayout composite5Layout = new GridLayout();
        composite5Layout.numColumns = 3;
        composite5Layout.marginHeight = 0;
        composite5Layout.marginBottom = 5;
        composite5Layout.marginTop = 10;
        GridData composite5LData = new GridData();
        composite5LData.heightHint = 129;
        composite5LData.horizontalAlignment = GridData.FILL;
        composite5LData.grabExcessHorizontalSpace = true;
        composite5.setLayoutData(composite5LData);
        composite5.setLayout(composite5Layout);

        label1 = new Label(composite5, SWT.NONE);
        GridData label1LData = new GridData();
        label1LData.horizontalAlignment = GridData.FILL;
        label1LData.grabExcessHorizontalSpace = true;
        label1LData.heightHint = 21;
        label1.setLayoutData(label1LData);
        label1.setText(Activator.getMessage("msg_AvailableMovieFields") + ":");

        label2 = new Label(composite5, SWT.NONE);
        GridData label2LData = new GridData();
        label2.setLayoutData(label2LData);
        label2.setEnabled(false);

        includedCategoriesLabel = new Label(composite5, SWT.NONE);
        GridData availableCategoriesLabelLData = new GridData();
        availableCategoriesLabelLData.heightHint = 21;
        availableCategoriesLabelLData.grabExcessHorizontalSpace = true;
        availableCategoriesLabelLData.horizontalAlignment = GridData.FILL;
        includedCategoriesLabel.setLayoutData(availableCategoriesLabelLData);
        includedCategoriesLabel.setText(Activator.getMessage("msg_IncludedMovieFields") + ":");

        GridData list1LData = new GridData();
        list1LData.heightHint = 88;
        list1LData.grabExcessHorizontalSpace = true;
        list1LData.grabExcessVerticalSpace = true;
        list1LData.horizontalAlignment = GridData.FILL;
        // Available fields that are not in the generated list. SWT.MULTI lets several fields be
        // moved in one click.
        list1 = new List(composite5, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        list1.setLayoutData(list1LData);
        list1.setBackground(GuiUtils.getTextboxColor(parent.getShell()));

        composite2 = new Composite(composite5, SWT.NONE);
        GridLayout composite2Layout = new GridLayout();
        composite2Layout.makeColumnsEqualWidth = true;
        GridData composite2LData = new GridData();
        composite2LData.horizontalAlignment = GridData.FILL;
        GridData composite2LData1 = new GridData();
        composite2LData1.widthHint = 40;
        composite2LData1.heightHint = 74;
        composite2.setLayoutData(composite2LData1);
        composite2.setLayout(composite2Layout);

        moveToRightButton = new Button(composite2, SWT.PUSH | SWT.CENTER);
        moveToRightButton.setText(">");
        GridData button1LData = new GridData();
        button1LData.widthHint = 30;
        button1LData.heightHint = 28;
        button1LData.minimumWidth = 30;
        moveToRightButton.setLayoutData(button1LData);
        moveToRightButton.setSize(30, 28);
        moveToRightButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                // Moves the selection, then rebuilds the included-categories preference from
                // list2, skipping index 0 (the title). For example, items [Title, Trailer, Genre]
                // give "Trailer|Genre", and a list2 holding only the title gives an empty string.
                moveToRightButtonWidgetSelected(evt);
                String[] includedCategoriesArray = list2.getItems();
                String includedCategories = "";
                for (int i = 1; i < includedCategoriesArray.length; i++)
                {
                    includedCategories += includedCategoriesArray[i];
                    if (i < includedCategoriesArray.length - 1)
                    {
                        includedCategories += "|";
                    }
                }

                ips.setValue("includedCategories", includedCategories);
            }
        });

        moveToLeftButton = new Button(composite2, SWT.PUSH | SWT.CENTER);
        moveToLeftButton.setText("<");
        GridData button2LData = new GridData();
        button2LData.widthHint = 30;
        button2LData.heightHint = 28;
        button2LData.minimumWidth = 30;
        moveToLeftButton.setLayoutData(button2LData);
        moveToLeftButton.setSize(30, 28);
        moveToLeftButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                // Same serialisation as the move-right handler, run after moving. The title at
                // index 0 is never moved and is never stored.
                moveToLeftButtonWidgetSelected(evt);
                String[] includedCategoriesArray = list2.getItems();
                String includedCategories = "";
                for (int i = 1; i < includedCategoriesArray.length; i++)
                {
                    includedCategories += includedCategoriesArray[i];
                    if (i < includedCategoriesArray.length - 1)
                    {
                        includedCategories += "|";
                    }
                }
                ips.setValue("includedCategories", includedCategories);
            }
        });

        GridData list2LData = new GridData();
        list2LData.heightHint = 88;
        list2LData.grabExcessHorizontalSpace = true;
        list2LData.horizontalAlignment = GridData.FILL;
        list2LData.grabExcessVerticalSpace = true;
        // Included fields. loadPreferences always puts the title at index 0, and
        // moveToLeftButtonWidgetSelected never removes that entry.
        list2 = new List(composite5, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        list2.setLayoutData(list2LData);
        list2.setSize(176, 76);
        list2.setBackground(GuiUtils.getTextboxColor(parent.getShell()));

        composite7 = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        GridData gridData4 = new GridData();
        gridData4.verticalIndent = 0;
        gridData4.horizontalAlignment = GridData.FILL;
        composite7.setLayoutData(gridData4);
        composite7.setLayout(gridLayout);

        label6 = new Label(composite7, SWT.NONE);
        label6.setText(Activator.getMessage("msg_HTMLFileName") + ":");
        label6.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));

        label5 = new Label(composite7, SWT.NONE);

        GridData htmlFileNameLData = new GridData();
        htmlFileNameLData.heightHint = Activator.TEXT_HEIGHT_HINT;
        htmlFileNameLData.grabExcessHorizontalSpace = true;
        htmlFileNameLData.horizontalAlignment = GridData.FILL;
        htmlFileName = new Text(composite7, SWT.BORDER);
        htmlFileName.setLayoutData(htmlFileNameLData);

        webBrowserButton = new Button(composite7, SWT.PUSH | SWT.CENTER);
        webBrowserButton.setText(Activator.getMessage("msg_View"));
        gridData4 = new GridData();

        // The wider fixed width is applied only for English or a label shorter than ten
        // characters. Longer translated labels keep no width hint, so the button sizes itself to
        // its text.
        if (Activator.IS_ENGLISH || webBrowserButton.getText().length() < 10)
        {
            gridData4.widthHint = Activator.BUTTON_STANDARD_WIDTH + 18;
        }

        gridData4.horizontalIndent = 10;
        gridData4.heightHint = 28;
        webBrowserButton.setLayoutData(gridData4);
        webBrowserButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
        webBrowserButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                webBrowserButtonHit(evt);
            }
        });

        composite3 = new Composite(parent, SWT.NONE);
        GridLayout composite3Layout = new GridLayout();
        composite3Layout.numColumns = 2;
        composite3Layout.marginBottom = 5;
        GridData gridData5 = new GridData();
        gridData5.verticalIndent = 0;
        gridData5.grabExcessHorizontalSpace = true;
        gridData5.horizontalAlignment = GridData.FILL;
        gridData5.heightHint = 61;
        composite3.setLayoutData(gridData5);
        composite3.setLayout(composite3Layout);

        GenHTMLOutFolder = new Label(composite3, SWT.NONE);
        GenHTMLOutFolder.setText(Activator.getMessage("msg_HTMLOutputFolder") + ":");
        GridData GenHTMLOutFolderLData = new GridData();
        GenHTMLOutFolder.setLayoutData(GenHTMLOutFolderLData);
        GenHTMLOutFolder.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));

        label5 = new Label(composite3, SWT.NONE);

        // Read-only, so the folder changes only through the Browse button or loadPreferences. The
        // white background set near the end of this method keeps it looking like an editable
        // field.
        htmlOutputFolder = new Text(composite3, SWT.BORDER | SWT.READ_ONLY);
        GridData htmlOutputFolderLData = new GridData();
        htmlOutputFolderLData.heightHint = Activator.TEXT_HEIGHT_HINT;
        htmlOutputFolderLData.horizontalAlignment = GridData.FILL;
        htmlOutputFolderLData.grabExcessHorizontalSpace = true;
        htmlOutputFolder.setLayoutData(htmlOutputFolderLData);

        browseButton = new Button(composite3, SWT.PUSH | SWT.CENTER);
        browseButton.setText(Activator.getMessage("msg_Browse"));
        GridData browseButtonLData = new GridData();

        if (Activator.IS_ENGLISH || browseButton.getText().length() < 10)
        {
            browseButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 18;
        }

        browseButtonLData.horizontalIndent = 10;
        browseButtonLData.heightHint = 28;
        browseButton.setLayoutData(browseButtonLData);
        browseButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                browseButtonWidgetSelected(evt);
            }
        });

        composite6 = new Composite(parent, SWT.NONE);
        GridLayout composite6Layout = new GridLayout();
        composite6Layout.makeColumnsEqualWidth = true;
        composite6Layout.marginHeight = 0;
        GridData composite6LData = new GridData();
        composite6LData.horizontalAlignment = GridData.FILL;
        composite6LData.grabExcessHorizontalSpace = true;
        composite6LData.verticalIndent = 10;
        composite6.setLayoutData(composite6LData);
        composite6.setLayout(composite6Layout);

        label4 = new Label(composite6, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN | SWT.BORDER);
        GridData label4LData = new GridData();
        label4LData.grabExcessHorizontalSpace = true;
        label4LData.horizontalAlignment = GridData.FILL;
        label4.setLayoutData(label4LData);

        composite10 = new Composite(parent, SWT.NONE);
        GridLayout composite10Layout = new GridLayout();
        composite10Layout.makeColumnsEqualWidth = false;
        composite10Layout.marginTop = 0;
        composite10Layout.marginBottom = 20;
        composite10Layout.numColumns = 2;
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
        closeWhenDoneButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                ips.setValue("htmlCloseWhenDone", closeWhenDoneButton.getSelection());
            }
        });

        composite8 = new Composite(composite10, SWT.NONE);
        GridLayout composite8Layout = new GridLayout();
        composite8Layout.makeColumnsEqualWidth = false;

        // One grid column per button in the command row: publish, generate, preferences, help and
        // close when the Apache server flag is set, or the same buttons without publish otherwise.
        // This keeps all the buttons on one line.
        if (Activator.IS_APACHE_SERVER)
        {
            composite8Layout.numColumns = 5;
        }
        else
        {
            composite8Layout.numColumns = 4;
        }

        GridData composite8LData = new GridData();
        composite8LData.horizontalAlignment = GridData.END;
        composite8LData.grabExcessHorizontalSpace = true;
        composite8.setLayoutData(composite8LData);
        composite8.setLayout(composite8Layout);

        if (Activator.IS_APACHE_SERVER)
        {
            publishButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
            GridData generateButtonLData = new GridData();
            generateButtonLData.heightHint = 28;
            publishButton.setLayoutData(generateButtonLData);
            publishButton.setText(Activator.getMessage("msg_Publish"));
            publishButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent evt)
                {
                    publishButtonSelected(evt);
                }
            });
        }

        generateButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
        GridData generateButtonLData = new GridData();

        if (Activator.IS_APACHE_SERVER)
        {
            generateButtonLData.horizontalIndent = 5;
        }

        generateButtonLData.heightHint = 28;
        generateButton.setLayoutData(generateButtonLData);
        generateButton.setText(Activator.getMessage("msg_Generate"));
        generateButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                generateButtonSelected(evt);
            }
        });

        preferencesButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
        GridData applyButtonLData = new GridData();
        applyButtonLData.heightHint = 28;
        applyButtonLData.horizontalIndent = 5;
        preferencesButton.setLayoutData(applyButtonLData);
        preferencesButton.setText(Activator.getMessage("msg_Preferences"));
        preferencesButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                // Saves first so the preference page opens with the dialog's current choices.
                // loadPreferences afterwards rebuilds the widgets from whatever the page left in
                // the store.
                savePreferences();

                PreferencesMyAction preferencesAction =
                    (PreferencesMyAction) ApplicationActionBarAdvisor.getApplicationActionBarAdvisor().getIAction("moviemanager.PreferencesAction");
                preferencesAction.setPageId("moviemanager.gui.preferences.htmlPreferencePage");
                preferencesAction.run();

                loadPreferences();
            }
        });

        helpButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
        GridData horizontalLeftHelpButtonLData = new GridData();
        horizontalLeftHelpButtonLData.heightHint = 28;
        horizontalLeftHelpButtonLData.horizontalIndent = 5;
        helpButton.setLayoutData(horizontalLeftHelpButtonLData);
        helpButton.setText(Activator.getMessage("msg_Help"));
        helpButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
                // Reuses the application's shared help action and points it at this dialog's help
                // topic before running it.
                HelpAction action = (HelpAction) aaba.getIAction("moviemanager.HelpAction");
                action.setHelpId("GenerateHtml");
                action.run();
            }
        });

        closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
        closeButton.setText(Activator.getMessage("msg_Close"));
        GridData closeButtonLData = new GridData();
        closeButtonLData.heightHint = 28;
        closeButtonLData.horizontalIndent = 5;
        closeButton.setLayoutData(closeButtonLData);
        closeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                closeButtonWidgetSelected(evt);
            }
        });

        htmlOutputFolder.setBackground(SWTResourceManager.getColor(255, 255, 255));
        label5.setText("");

        // Both calls come after every widget exists, because hookActions adds listeners to the
        // genre and image height combos.
        hookActions();
        contributeActions();

        try
        {
            // A database failure is logged and rethrown unchecked, so the dialog area is not
            // built.
            selectGenreCombo.setItems(MovieFacade.getDistinctGenres());
        }
        catch (SQLException e)
        {
            GuiUtils.logError(e);
            throw new RuntimeException(e);
        }

        // Inserted after setItems so it is always index 0, which genreSelected treats as the entry
        // that restores the preferred file name. select(0) does not fire the combo's selection
        // listener.
        selectGenreCombo.add(Movie.SELECT_GENRE_DEFAULT, 0);

        selectGenreCombo.select(0);
        // Runs last so that every widget it fills already exists. It also sets the file name,
        // which genreSelected later compares with the stored name.
        loadPreferences();

        browseButton.setFocus();
        GuiUtils.setDefaultColors(parent);
        return parent;
    }

    /**
     * Checks the folder and file name and then the file itself. With fileExists true (used before
     * viewing), the file must already exist and be non-empty. With false (used by generate and
     * browse), the file must be writable or creatable. Each failure shows one error box and
     * returns false, so the caller just stops.
     */
    private boolean validate(boolean fileExists)
    {
        if (htmlOutputFolder.getText() == null || htmlOutputFolder.getText().trim().equals(""))
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidHTMLOutputFolder"));
            return false;
        }

        File file = new File(htmlOutputFolder.getText());
        if (!file.isDirectory())
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidHTMLOutputFolder"));
            return false;
        }

        if (htmlFileName.getText() == null || htmlFileName.getText().trim().equals(""))
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidHTMLFileName"));
            return false;
        }

        // Case-insensitive extension check: "list.Html" and "LIST.HTM" pass, while "list.txt"
        // fails.
        if (!htmlFileName.getText().toUpperCase().endsWith(".HTM") && !htmlFileName.getText().toUpperCase().endsWith(".HTML"))
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidHTMLFileName,namemustendin"));
            return false;
        }

        String filePath = "";

        // possibility that the path already ends with a path separator
        if ((htmlOutputFolder.getText().endsWith("\\")) || (htmlOutputFolder.getText().endsWith("/")))
        {
            filePath = htmlOutputFolder.getText() + htmlFileName.getText().trim();
        }
        else
        {
            filePath = htmlOutputFolder.getText().trim() + Activator.FILE_SEPARATOR + htmlFileName.getText().trim();
        }

        // verify the HTML file exists, or that it can be written
        try
        {
            File file1 = new File(filePath);
            // Viewing a missing or zero-length file is refused. Any leftover empty file is deleted
            // first, and a failure to delete is ignored, so the user is told to generate again.
            if (fileExists && (!file1.exists() || file1.length() == 0))
            {
                // force file to be generated
                try
                {
                    file1.delete();
                }
                catch (Exception e)
                {
                    // ignore
                }

                GuiUtils.errorMessageBox(Activator.getMessage("msg_HTMLFile") + ": " + filePath + "  " + Activator.getMessage("msg_ismissing.Pleasegenerateanewfile"));
                return false;
            }
            else if (fileExists || file1.canWrite() || file1.createNewFile())
            {
                // ok, do nothing
            }
            else
            {
                // Caught by the handler below, as are exceptions from createNewFile, so every
                // write failure ends in the same cannot-be-created message and a false result.
                throw new RuntimeException("can't write file");
            }
        }
        catch (Exception e)
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_HTMLFile") + ": " + filePath + "  " + Activator.getMessage("msg_Cannotbecreated.PleasecheckUserAccountControlorselectanewfilelocation"));
            return false;
        }

        return true;
    }

    /**
     * Validation for publish button (currently just checks the HTML file name).
     * 
     * @return true if the HTML file name is valid
     */
    private boolean validateForPublish()
    {
        if (htmlFileName.getText() == null || htmlFileName.getText().trim().equals(""))
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidHTMLFileName"));
            return false;
        }

        if (!htmlFileName.getText().toUpperCase().endsWith(".HTM") && !htmlFileName.getText().toUpperCase().endsWith(".HTML"))
        {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidHTMLFileName,namemustendin"));
            return false;
        }

        return true;
    }

    private void loadPreferences()
    {
        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

        // Rebuilds the combo text from the stored integer; for example, 215 becomes "215 "
        // followed by the localised pixels-high text. It is set as text, not by selecting an item.
        imageHeightCombo.setText(ips.getInt("htmlImageSize") + " " + Activator.getMessage("msg_pixelshigh"));
        // Set HTML Output Folder and HTML File Name to either the
        // last-saved or default values.
        if (ips.contains("htmlFolder"))
        {
            htmlOutputFolder.setText(ips.getString("htmlFolder"));
        }
        else
        {
            htmlOutputFolder.setText(ips.getDefaultString("htmlFolder"));
        }

        // The name from the store is shown even if an earlier genre rewrite replaced it in the
        // field, because savePreferences never stores a genre-derived name.
        if (ips.contains("htmlFileName"))
        {
            htmlFileName.setText(ips.getString("htmlFileName"));
        }
        else
        {
            htmlFileName.setText(ips.getDefaultString("htmlFileName"));
        }

        if (htmlFileName.getText().equals("MOVIES.HTM"))
        {
            htmlFileName.setText("MOVIES.HTM");
        }

        // Set drop down values and check boxes to user's saved preferences
        if (ips.contains("htmlSort"))
        {
            orderByCombo.setText(ips.getString("htmlSort"));
        }
        else
        {
            orderByCombo.setText(ips.getDefaultString("htmlSort"));
        }

        if (ips.contains("includeEpisodes"))
        {
            includeEpisodesButton.setSelection(ips.getBoolean("includeEpisodes"));
        }
        else
        {
            includeEpisodesButton.setSelection(ips.getDefaultBoolean("includeEpisodes"));
        }

        if (ips.contains("includeNoLocation"))
        {
            includeWhenNoLocationButton.setSelection(ips.getBoolean("includeNoLocation"));
        }
        else
        {
            includeWhenNoLocationButton.setSelection(ips.getDefaultBoolean("includeNoLocation"));
        }

        // These three keys are read without a contains check. IPreferenceStore returns the
        // registered default, or false when none exists.
        sortDescendingButton.setSelection(ips.getBoolean("htmlSortDescending"));

        includeSplitChildrenButton.setSelection(ips.getBoolean("includeSplitChildren"));

        closeWhenDoneButton.setSelection(ips.getBoolean("htmlCloseWhenDone"));

        HashMap<String, String> included = new HashMap<String, String>();

        // start from empty lists, this is also called again after the preferences page
        list1.removeAll();
        list2.removeAll();

        // The title always occupies index 0 of list2, and it is added from a message key rather
        // than from availableCategoriesArray.
        list2.add(Activator.getMessage("msg_Title"));
        // get the saved included categories
        String includedCategories = ips.getString("includedCategories");

        // Add Trailer as an included category by default
        if (!ips.contains("trailerAddedHTML") && includedCategories.indexOf("Trailer") < 0)
        {
            // Prepends Trailer once per preference store. For example, "Genre|Rating" becomes
            // "Trailer|Genre|Rating" on the first load. The flag is then set on every load, so a
            // user who later removes Trailer keeps it removed.
            includedCategories = "Trailer|" + includedCategories;
        }
        ips.setValue("trailerAddedHTML", true);

        // StringTokenizer skips empty tokens, so an empty preference string adds nothing beyond
        // the title.
        StringTokenizer st = new StringTokenizer(includedCategories, "|");
        while (st.hasMoreTokens())
        {
            String category = st.nextToken().trim();
            // The stored key userDefined1 is shown under its current label, while the included map
            // records the key itself.
            if (category.equalsIgnoreCase("userDefined1"))
            {
                included.put("userDefined1", "");
                list2.add(Movie.getUserDefined1Label());
            }
            else
            {
                included.put(category, "");
                list2.add(category);
            }
        }

        // Now fill list 1 with any excluded items, skipping the first
        // since it is title.
        for (int i = 1; i < availableCategoriesArray.length; i++)
        {
            if (!included.containsKey(availableCategoriesArray[i]))
            {
                list1.add(availableCategoriesArray[i]);
            }
        }
    }

    /**
     * Writes every widget value to the store, mirroring the per-widget listeners. It is called
     * before generating, publishing and opening the preference page, so those paths see the
     * current choices even if a listener never fired.
     */
    private void savePreferences()
    {
        // save user's choices as new preference defaults, skipping the title
        String[] includedCategoriesArray = list2.getItems();
        // Same "a|b|c" format that the arrow buttons write and loadPreferences parses, again
        // skipping the title at index 0.
        String includedCategories = "";
        for (int i = 1; i < includedCategoriesArray.length; i++)
        {
            includedCategories += includedCategoriesArray[i];
            if (i < includedCategoriesArray.length - 1)
            {
                includedCategories += "|";
            }
        }
        ips.setValue("includedCategories", includedCategories);

        // a file name derived from the selected genre is not saved
        if (!genreAddedToHtmlFileName)
        {
            ips.setValue("htmlFileName", htmlFileName.getText().trim());
        }

        // Defaults to 215 when the combo has no selected index, matching the image height modify
        // listener.
        int imageHeight = 215;
        if (imageHeightCombo.getSelectionIndex() != -1)
        {
            // index starts at 0, labels start at 1
            imageHeight = ImageUtils.getRequiredCastViewImageHeight(imageHeightCombo.getSelectionIndex() + 1);
        }

        ips.setValue("htmlSort", orderByCombo.getText());
        ips.setValue("htmlImageSize", imageHeight);
        ips.setValue("htmlFolder", htmlOutputFolder.getText().trim());
        ips.setValue("includeEpisodes", includeEpisodesButton.getSelection());
        ips.setValue("includeSplitChildren", includeSplitChildrenButton.getSelection());
        ips.setValue("htmlSortDescending", sortDescendingButton.getSelection());
        ips.setValue("includeNoLocation", includeWhenNoLocationButton.getSelection());
    }

    public Label getPageOptionsLabel()
    {
        return pageOptionsLabel;
    }

    public Label getIncludedCategoriesLabel()
    {
        return includedCategoriesLabel;
    }

    private void browseButtonWidgetSelected(SelectionEvent evt)
    {
        // Parented to the active workbench window and application-modal, so the user must pick or
        // cancel before returning to this dialog.
        DirectoryDialog directoryDialog = new DirectoryDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);

        directoryDialog.setText(Activator.getMessage("msg_Selectthebrowserpageoutputfolder"));

        if ((htmlOutputFolder.getText() == null) || (htmlOutputFolder.getText().trim().equals("")))
        {
            IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

            // When the folder field is empty, the start path is the first two characters of
            // user.home (such as a drive letter and colon) followed by the stored or default
            // htmlFolder value.
            String drive = System.getProperty("user.home").substring(0, 2);

            if (ips.contains("htmlFolder"))
            {
                directoryDialog.setFilterPath(drive + ips.getString("htmlFolder"));
            }
            else
            {
                directoryDialog.setFilterPath(drive + ips.getDefaultString("htmlFolder"));
            }
        }
        else
        {
            directoryDialog.setFilterPath(htmlOutputFolder.getText());
        }

        String folder = directoryDialog.open();
        // Cancel returns null and leaves the folder unchanged. A chosen folder is checked right
        // away with validate(false), which may create an empty file at the current name.
        if (folder != null)
        {
            htmlOutputFolder.setText(folder);
            validate(false);
        }
    }

    private void webBrowserButtonHit(SelectionEvent evt)
    {
        if (!validate(true))
            return;

        String filePath = "";

        // possibility that the path already ends with a path separator
        if ((htmlOutputFolder.getText().endsWith("\\")) || (htmlOutputFolder.getText().endsWith("/")))
        {
            filePath = htmlOutputFolder.getText() + htmlFileName.getText().trim();
        }
        else
        {
            filePath = htmlOutputFolder.getText().trim() + Activator.FILE_SEPARATOR + htmlFileName.getText().trim();
        }
        GuiUtils.openNativeBrowser("file:///" + filePath);
    }

    /**
     * Appends the selected items to the end of list2 in ascending index order. It then removes
     * them all from list1 in one call, so the indices stay valid while copying.
     */
    private void moveToRightButtonWidgetSelected(SelectionEvent evt)
    {
        for (int i = 0; i < list1.getSelectionCount(); i++)
        {
            list2.add(list1.getItem(list1.getSelectionIndices()[i]));
        }

        list1.remove(list1.getSelectionIndices());
    }

    private void moveToLeftButtonWidgetSelected(SelectionEvent evt)
    {
        for (int i = 0; i < list2.getSelectionCount(); i++)
        {
            // Index 0 is the title, which must stay included, so it is skipped even when selected.
            if (list2.getSelectionIndices()[i] != 0)
            {
                list1.add(list2.getItem(list2.getSelectionIndices()[i]));
            }
        }

        // the selectionIndices array still contains array offsets, iterate
        // backwards
        for (int i = list2.getSelectionCount() - 1; i > -1; i--)
        {
            if (list2.getSelectionIndices()[i] != 0)
            {
                list2.remove(list2.getSelectionIndices()[i]);
            }
        }
    }

    /**
     * Publishes only when the file name is valid. Preferences are saved before the Apache check,
     * so the choices persist even if publishing stops there. PublishHTMLDialog receives the genre
     * text, and this dialog closes once open returns.
     */
    private void publishButtonSelected(SelectionEvent evt)
    {

        if (validateForPublish())
        {
            savePreferences();

            if (!ConfFileHandler.isApacheInstalled())
            {
                GuiUtils.errorMessageBox(Activator.getMessage("msg_ApacheServerDoesNotSeemToBeInstalled"));
                return;
            }

            // Bring up the main publish HTML dialog
            genreSelected = selectGenreCombo.getText();
            PublishHTMLDialog phd = new PublishHTMLDialog(this.getParentShell());
            phd.setGenreSelected(genreSelected);
            phd.open();

            // Close this dialog
            close();
        }
    }

    /**
     * Generates the list after validate(false) has confirmed the target can be written and
     * savePreferences has stored the choices that ListBuilder2 reads. A wait cursor is shown on
     * the workbench shell for the whole run.
     */
    private void generateButtonSelected(SelectionEvent evt)
    {
        if (!validate(false))
        {
            return;
        }

        savePreferences();

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        filePath = htmlOutputFolder.getText();

        // possibility that the path already ends with a path separator
        if ((filePath.endsWith("\\")) || (filePath.endsWith("/")))
        {
            // Drops one trailing separator before adding the platform separator. For example,
            // "out/" with MOVIES.HTM gives "out" + FILE_SEPARATOR + "MOVIES.HTM".
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        filePath += Activator.FILE_SEPARATOR + htmlFileName.getText().trim();
        genreSelected = selectGenreCombo.getText();

        try
        {
            ProgressMonitorDialog pmd =
                new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

            // Runs in a forked, cancelable thread. The runnable reads the filePath and
            // genreSelected fields, which must be assigned before this call. The task total is the
            // movie count plus one, so the progress steps that ListBuilder2 reports fit within it.
            pmd.run(true, true, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    monitor.beginTask(
                            "Generating HTML", new MovieModel().getMovieCount() + 1);
                    ListBuilder2 listBuilder2 = new ListBuilder2();
                    listBuilder2.buildList(monitor, filePath, genreSelected, false);

                    monitor.done();
                }
            });

            GuiUtils.infoMessageBox(filePath + " ... " + Activator.getMessage("msg_WasSuccessfullyGenerated"));
        }
        catch (Exception e)
        {
            GuiUtils.logError(e);
            // Any failure, including cancellation or an exception wrapped by the progress dialog,
            // is logged and rethrown unchecked. In that case the success box and the
            // close-when-done step are skipped.
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs on success or failure, restoring the default cursor before disposing the wait
            // cursor so the shell never holds a disposed cursor.
            shell.setCursor(null);
            cursor.dispose();
        }

        // Close Dialog
        if (closeWhenDoneButton.getSelection())
        {
            close();
        }
    }

    private void closeButtonWidgetSelected(SelectionEvent evt)
    {
        close();
    }

    /**
     * Holds the last path built by generateButtonSelected, or whatever setFilePath assigned; it is
     * null until one of these has run.
     */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * A value set here is replaced by the next Generate click, which rebuilds the path from the
     * folder and file name fields.
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
}
