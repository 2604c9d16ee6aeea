/*
 * Builds and runs a modal SWT dialog that writes the generated movie list as an HTML page into the
 * local web server's document root, shows the URL it will be served at, and can mail that URL.
 * createDialogArea builds every widget and then calls loadPreferences, which fills them from the
 * plugin preference store and computes the URL from the server's IP address and the configured
 * file name. The Publish button checks the e-mail option, saves it back to the store, runs
 * ListBuilder2 under a progress dialog in a worker thread, then optionally sends the mail and
 * closes. The store is shared state: the two check boxes write to it as soon as they are toggled,
 * while the e-mail address is written only by savePreferences.
 */
package moviemanager.gui.dialogs;

import java.lang.reflect.InvocationTargetException;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.generate.ListBuilder2;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.action.PreferencesMyAction;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.ConfFileHandler;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.MailUtils;
import moviemanager.util.MyWordUtils;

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

/**
 * Dialog to publish the generated HTML file to the Apache server.
 */
public class PublishHTMLDialog extends Dialog {
    private Composite composite6;
    private Composite composite4;
    private Composite composite3;
    private Composite composite10;
    private Label label5;
    private Label label4;
    private Composite composite8;
    private Button publishButton;
    private Button closeButton;
    private Label includedCategoriesLabel;
    private Label pageOptionsLabel;
    /**
     * File name of the page, set by loadPreferences; publishButtonSelected appends its trimmed
     * value to the document root.
     */
    private String htmlFileName;
    private Button testButton;
    /**
     * Holds the URL shown to the user; testButtonWidgetSelected opens it and the mail body is
     * built from it.
     */
    private Text publishedURL;
    private Label genHTMLOutFolder;
    /**
     * Package-private and never created in this class.
     */
    ProgressBar progressBar;
    /**
     * Target of the HTML build; publishButtonSelected recomputes it on every publish, so a value
     * given through setFilePath is overwritten there.
     */
    private String filePath;
    /**
     * Genre passed to ListBuilder2.buildList; it stays null unless setGenreSelected is called
     * before publishing.
     */
    private String genreSelected;
    public static final String ID = "moviemanager.PublishHTMLDialog";
    private Button helpButton;

    
    public PublishHTMLDialog(Shell parentShell) {
        super(parentShell);
    }

    
    /**
     * Writes straight into the Text widget, so it may only be called after createDialogArea has
     * created publishedURL; before that the field is null and the call throws
     * NullPointerException.
     */
    public void setPublishedURL(String publishedURL) {
        this.publishedURL.setText(publishedURL);
    }


    
    public void setGenreSelected(String genreSelected) {
        this.genreSelected = genreSelected;
    }


    /**
     * Taken once when the dialog object is built and shared by the check-box listeners,
     * savePreferences and the Preferences button; loadPreferences reads through its own local
     * reference to the same default store.
     */
    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    private Button closeWhenDoneButton;
    private Button preferencesButton;
    private Button emailPublishedURL;
    private Label emailAddressLabel;
    private Text emailAddress;

    
    @Override
    protected Control createContents(Composite parent) {
        // Only delegates to Dialog, which in turn calls createDialogArea and createButtonBar
        // below.
        Control contents = super.createContents(parent);
        return contents;
    }

    /**
     * Installs a drop target with an empty drop listener on the composite.
     * @param mdc
     */
    private void setBlankDropTarget(Composite mdc) {
        // Accepts copy, move and link operations for URL data; because the adapter overrides no
        // callback, a drop is accepted by the widget but has no effect.
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        DropTarget target = new DropTarget(mdc, operations);
        target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
        target.addDropListener(new DropTargetAdapter() {
        });
    }
    
    private void hookActions() {
    }

    private void contributeActions() {
    }

    // Returns the parent so that no standard OK/Cancel buttons are created.
    protected Control createButtonBar(Composite parent) {
        // The Publish, Preferences, Help and Close buttons are built by createDialogArea instead,
        // in composite8.
        return parent;
    }


    /**
     * Builds the dialog area.
     * 
     * @param parent
     */
    public Control createDialogArea(Composite parent) {
        // Resources handed out by SWTResourceManager, such as the Tahoma fonts and the white
        // background color below, are tied to this parent composite.
        SWTResourceManager.registerResourceUser(parent);
        setBlankDropTarget(parent);
        parent.getShell().setText(Activator
                .getMessage("msg_PublishToTheApacheServer"));
        GridLayout parentLayout = new GridLayout();
        parentLayout.marginWidth = 10;
        parent.setLayout(parentLayout);
        {
            // First section: a heading and three note lines stacked in a single-column grid.
            composite4 = new Composite(parent, SWT.NONE);
            GridLayout composite4Layout = new GridLayout();
            composite4Layout.marginHeight = 0;
            composite4Layout.marginTop = 5;
            GridData composite4LData = new GridData();
            composite4LData.grabExcessHorizontalSpace = true;
            composite4LData.horizontalAlignment = GridData.FILL;
            composite4.setLayoutData(composite4LData);
            composite4.setLayout(composite4Layout);
            {
                pageOptionsLabel = new Label(composite4, SWT.NONE);
                GridData pageOptionsLabelLData = new GridData();
                pageOptionsLabel.setLayoutData(pageOptionsLabelLData);
                pageOptionsLabel.setText(Activator
                        .getMessage("msg_PublishSettings")
                        + ":");
                pageOptionsLabel.setFont(SWTResourceManager.getFont(
                        "Tahoma", 10, 0, false, false));
            }
            // Only the first note label gets the 5 pixel top indent; each later label gets a fresh
            // GridData with defaults.
            GridData gridData = new GridData();
            Label label;
            gridData.verticalIndent = 5;
            label = new Label(composite4, SWT.NONE);
            label.setText(Activator.getMessage("msg_PublishNote1"));
            label.setFont(SWTResourceManager.getFont(
                    "Tahoma", 10, 0, false, false));
            label.setLayoutData(gridData);

            gridData = new GridData();
            label = new Label(composite4, SWT.NONE);
            label.setText(Activator.getMessage("msg_PublishNote2"));
            label.setFont(SWTResourceManager.getFont(
                    "Tahoma", 10, 0, false, false));
            label.setLayoutData(gridData);

            gridData = new GridData();
            String temp;
            label = new Label(composite4, SWT.NONE);
            temp = Activator.getMessage("msg_PublishNote3");
            String temp2 = "" + ips.getInt("htmlPublishApachePort");
            // replaceAll treats "80" as a regular expression and rewrites every occurrence in the
            // message; with htmlPublishApachePort set to 8080, each "80" in the note text becomes
            // "8080".
            temp = temp.replaceAll("80", temp2);
            label.setText(temp);
            label.setFont(SWTResourceManager.getFont(
                    "Tahoma", 10, 0, false, false));
            label.setLayoutData(gridData);
        }

        {
            // Second section, a two-column grid: the e-mail check box spans both columns, then the
            // address label with an empty filler label, the address field spanning both columns,
            // the URL label with a filler, and the URL field beside the Test button.
            composite3 = new Composite(parent, SWT.NONE);
            GridLayout composite3Layout = new GridLayout();
            composite3Layout.numColumns = 2;
            composite3Layout.marginBottom = 5;
            GridData gridData1 = new GridData();
            gridData1.verticalIndent = 0;
            gridData1.grabExcessHorizontalSpace = true;
            gridData1.horizontalAlignment = GridData.FILL;
            composite3.setLayoutData(gridData1);
            composite3.setLayout(composite3Layout);


            { 
                gridData1 = new GridData();
                gridData1.horizontalIndent = 0;
                gridData1.verticalIndent = 10;
                gridData1.horizontalSpan = 2;
                emailPublishedURL = new Button(composite3, SWT.CHECK | SWT.LEFT);
                emailPublishedURL.setText(Activator.getMessage("msg_EmailThePublishedURL"));
                emailPublishedURL.setLayoutData(gridData1);
                // Toggling the box writes the flag to the store immediately, independent of the
                // Publish button.
                emailPublishedURL.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent evt) {
                        ips.setValue("emailThePublishedURL", emailPublishedURL.getSelection());
                    }
                });
            }


            {
                emailAddressLabel = new Label(composite3, SWT.NONE);
                emailAddressLabel.setText(Activator.getMessage("msg_EmailAddressForThePublishedURL") + ":");
                GridData GenHTMLOutFolderLData = new GridData();
                emailAddressLabel.setLayoutData(GenHTMLOutFolderLData);
                emailAddressLabel.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
            }
            {
                label5 = new Label(composite3, SWT.NONE);
            }
            {
                // Although created with READ_ONLY, setEditable(true) below lets the user type the
                // address; validate and savePreferences read it from here.
                emailAddress = new Text(composite3, SWT.READ_ONLY | SWT.BORDER);
                GridData htmlOutputFolderLData = new GridData();
                htmlOutputFolderLData.horizontalSpan = 2;
                htmlOutputFolderLData.heightHint = Activator.TEXT_HEIGHT_HINT;
                htmlOutputFolderLData.horizontalAlignment = GridData.FILL;
                htmlOutputFolderLData.grabExcessHorizontalSpace = true;
                emailAddress.setLayoutData(htmlOutputFolderLData);
                emailAddress.setEditable(true);
            }

            {
                genHTMLOutFolder = new Label(composite3, SWT.NONE);
                genHTMLOutFolder.setText(Activator
                        .getMessage("msg_PublishedURL")
                        + ":");
                GridData GenHTMLOutFolderLData1 = new GridData();
                genHTMLOutFolder.setLayoutData(GenHTMLOutFolderLData1);
                genHTMLOutFolder.setFont(SWTResourceManager.getFont(
                        "Tahoma", 10, SWT.NORMAL, false, false));
            }
            {
                // label5 is reassigned here, so the later label5.setText("") reaches only this
                // second filler label.
                label5 = new Label(composite3, SWT.NONE);
            }
            {
                // Not editable; the content comes only from loadPreferences and setPublishedURL.
                publishedURL = new Text(composite3, SWT.READ_ONLY
                        | SWT.BORDER);
                GridData htmlOutputFolderLData1 = new GridData();
                htmlOutputFolderLData1.heightHint = Activator.TEXT_HEIGHT_HINT;
                htmlOutputFolderLData1.horizontalAlignment = GridData.FILL;
                htmlOutputFolderLData1.grabExcessHorizontalSpace = true;
                publishedURL.setLayoutData(htmlOutputFolderLData1);
                publishedURL.setEditable(false);
            }
            {
                testButton = new Button(composite3, SWT.PUSH | SWT.CENTER);
                testButton
                        .setText(Activator.getMessage("msg_Test"));
                GridData browseButtonLData = new GridData();
                // A fixed width is used when the UI is English or the caption is shorter than 10
                // characters; for "Test" (4 characters) the hint is BUTTON_STANDARD_WIDTH + 18,
                // while a longer translated caption keeps its natural width.
                if (Activator.IS_ENGLISH
                        || testButton.getText().length() < 10) {
                    browseButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH + 18;
                }
                browseButtonLData.horizontalIndent = 10;
                browseButtonLData.heightHint = 28;
                testButton.setLayoutData(browseButtonLData);
                testButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
                testButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent evt) {
                        testButtonWidgetSelected(evt);
                    }
                });
            }
        }
        {
            // Third section: a full-width horizontal separator line.
            composite6 = new Composite(parent, SWT.NONE);
            GridLayout composite6Layout = new GridLayout();
            composite6Layout.makeColumnsEqualWidth = true;
            composite6Layout.marginHeight = 0;
            GridData composite6LData = new GridData();
            composite6LData.horizontalAlignment = GridData.FILL;
            composite6LData.grabExcessHorizontalSpace = true;
            composite6.setLayoutData(composite6LData);
            composite6.setLayout(composite6Layout);
            {
                label4 = new Label(composite6, SWT.SEPARATOR | SWT.HORIZONTAL
                        | SWT.SHADOW_IN | SWT.BORDER);
                GridData label4LData = new GridData();
                label4LData.grabExcessHorizontalSpace = true;
                label4LData.horizontalAlignment = GridData.FILL;
                label4.setLayoutData(label4LData);
            }
        }
        {
            // Last section: the close-when-done check box on the left, and a right-aligned
            // four-column row of buttons.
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
            {
                closeWhenDoneButton = new Button(composite10, SWT.CHECK | SWT.LEFT);
                GridData closeWhenDoneButtonLData = new GridData();
                closeWhenDoneButtonLData.horizontalIndent = 0;
                closeWhenDoneButton.setLayoutData(closeWhenDoneButtonLData);
                closeWhenDoneButton.setText(Activator.getMessage("msg_CloseWhenDone"));
                closeWhenDoneButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent evt) {
                        // Stored at once so the choice persists across openings;
                        // publishButtonSelected reads the widget, not the store.
                        ips.setValue("htmlPublishCloseWhenDone", closeWhenDoneButton.getSelection());
                    }
                });
            }
            {
                composite8 = new Composite(composite10, SWT.NONE);
                GridLayout composite8Layout = new GridLayout();
                composite8Layout.makeColumnsEqualWidth = false;
                composite8Layout.numColumns = 4;
                GridData composite8LData = new GridData();
                composite8LData.horizontalAlignment = GridData.END;
                composite8LData.grabExcessHorizontalSpace = true;
                composite8.setLayoutData(composite8LData);
                composite8.setLayout(composite8Layout);
                {
                    publishButton = new Button(composite8, SWT.PUSH
                            | SWT.CENTER);
                    GridData generateButtonLData = new GridData();
                    generateButtonLData.heightHint = 28;
                    publishButton.setLayoutData(generateButtonLData);
                    publishButton
                            .setText(Activator.getMessage("msg_Publish"));
                    publishButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                            publishButtonSelected(evt);
                        }
                    });
                }
                {
                    preferencesButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
                    GridData applyButtonLData = new GridData();
                    applyButtonLData.heightHint = 28;
                    applyButtonLData.horizontalIndent = 5;
                    preferencesButton.setLayoutData(applyButtonLData);
                    preferencesButton
                            .setText(Activator.getMessage("msg_Preferences"));
                    preferencesButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                            // Saving first stores the address typed here before the preference
                            // page opens; reloading after run returns refreshes this dialog with
                            // anything changed on that page, including a new file name and
                            // therefore a new URL.
                            savePreferences();
                            // The cast assumes the action registered under this id is a
                            // PreferencesMyAction; any other type raises ClassCastException.
                            PreferencesMyAction preferencesAction = (PreferencesMyAction) ApplicationActionBarAdvisor
                                    .getApplicationActionBarAdvisor().getIAction("moviemanager.PreferencesAction");
                            preferencesAction.setPageId(
                                    "moviemanager.gui.preferences.htmlPreferencePage");
                            preferencesAction.run();
                            loadPreferences();
                        }
                    });
                }
                {
                    helpButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
                    GridData applyButtonLData = new GridData();
                    applyButtonLData.heightHint = 28;
                    applyButtonLData.horizontalIndent = 5;
                    helpButton.setLayoutData(applyButtonLData);
                    helpButton.setText(Activator.getMessage("msg_Help"));
                    helpButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                            ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor
                            .getApplicationActionBarAdvisor();
                            HelpAction action = (HelpAction) aaba
                                    .getIAction("moviemanager.HelpAction");
                            // Opens the help topic "GenerateHtml" through the shared HelpAction
                            // registered with the action bar advisor.
                            action.setHelpId("GenerateHtml");
                            action.run();
                        }
                    });
                }
                {
                    closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
                    closeButton.setText(Activator
                            .getMessage("msg_Close"));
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
        // Forces a white background so the read-only URL field looks like the editable address
        // field.
        publishedURL.setBackground(SWTResourceManager.getColor(255, 255, 255));
        label5.setText("");


        hookActions();
        contributeActions();
        // Must run after every widget above exists, since it writes into publishedURL,
        // emailAddress and both check boxes.
        loadPreferences();
        testButton.setFocus();
        GuiUtils.setDefaultColors(parent);
        return parent;
    }

    /**
     * The address is checked only when mailing is requested; with the box cleared an empty or
     * malformed address passes, and with it set an invalid one shows an error box and returns
     * false, stopping the publish.
     */
    private boolean validate( ) {
        if (emailPublishedURL.getSelection()) {
            if (MyWordUtils.validateEmail(emailAddress.getText()) == false) {
                GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidEmailAddress"));
                return false;
            }
        }
        return true;
    }
    
    private void loadPreferences() {
        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        // The text set from htmlFolder here is replaced by the URL computed at the end of this
        // method.
        if (ips.contains("htmlFolder")) {
            publishedURL.setText(ips
                    .getString("htmlFolder"));
        }
        else {
            publishedURL.setText(ips
                    .getDefaultString("htmlFolder"));
        }
        // Uses the stored name when the key exists, else the store's default for it, so
        // htmlFileName is never left unassigned by this method.
        if (ips.contains("htmlFileName")) {
            htmlFileName = ips
                    .getString("htmlFileName");
        }
        else {
            htmlFileName = ips
                    .getDefaultString("htmlFileName");
        }
        // Only the exact uppercase name is mapped; "MOVIES.HTM" becomes "movies.htm", while
        // "Movies.htm" is kept as is.
        if (htmlFileName.equals("MOVIES.HTM")) {
            htmlFileName = "movies.htm";
        }
        
        // Load the e-mail and close-when-done options.
        emailAddress.setText(ips
                .getString("emailAddressForThePublishedURL"));
        // getBoolean yields false for an unset key without a default, so both boxes start cleared
        // on first use.
        emailPublishedURL.setSelection(ips
                .getBoolean("emailThePublishedURL"));
        closeWhenDoneButton.setSelection(ips
                .getBoolean("htmlPublishCloseWhenDone"));
        
        // Calculate the URL for this file
        setPublishedURL("http://" + ConfFileHandler.getIPAddress() + '/'
                + htmlFileName.trim());
    }
    
    /**
     * The close-when-done flag is not written here because its listener already stores it on every
     * toggle.
     */
    private void savePreferences() {
        ips.setValue("emailAddressForThePublishedURL", emailAddress.getText());
        ips.setValue("emailThePublishedURL", emailPublishedURL.getSelection());
    }
    
    
    public Label getPageOptionsLabel() {
        return pageOptionsLabel;
    }


    public Label getIncludedCategoriesLabel() {
        return includedCategoriesLabel;
    }




    /**
     * Opens whatever URL the field currently shows in the system browser; nothing checks that the
     * page has been published first.
     */
    private void testButtonWidgetSelected(SelectionEvent evt) {
        GuiUtils.openNativeBrowser(publishedURL.getText());
    }


    /**
     * Does nothing at all when validate fails; otherwise the steps run in order: save, build the
     * page, optionally mail, optionally close.
     */
    private void publishButtonSelected(SelectionEvent evt) {
        if (validate()) {
            savePreferences();
            // Example: with the document root D and file name " movies.htm ", filePath becomes D +
            // separator + "movies.htm".
            filePath = ConfFileHandler.APACHE_DOCUMENT_ROOT;
            filePath += Activator.FILE_SEPARATOR + htmlFileName.trim();
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            // The wait cursor is an operating system resource, so each finally block below resets
            // the shell cursor before disposing it.
            Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(cursor);
            try {
                ProgressMonitorDialog pmd = new ProgressMonitorDialog(PlatformUI.getWorkbench()
                           .getActiveWorkbenchWindow().getShell());
                // fork=true runs the runnable in a worker thread, so it reads filePath and
                // genreSelected from the fields rather than touching widgets; cancelable=true
                // shows a Cancel button.
                pmd.run(true, true, new IRunnableWithProgress() {
    
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // Total work is the movie count plus one; for 250 movies the monitor
                        // expects 251 units, the extra unit left for whatever buildList reports
                        // beyond one per movie.
                        monitor.beginTask("Generating HTML", new MovieModel().getMovieCount() + 1);
                        ListBuilder2 listBuilder2 = new ListBuilder2();
                        listBuilder2.buildList(monitor, filePath, genreSelected, true);
                        monitor.done();
                    }
                });
            } catch (Exception e) {
                GuiUtils.logError(e);
                throw new RuntimeException(e);
            } finally {
                shell.setCursor(null);
                cursor.dispose();
            }
            
            // Reads the check box rather than the store, and the mail is sent only after the build
            // finished without an exception.
            if (emailPublishedURL.getSelection()) {
                cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
                shell.setCursor(cursor);
                try {
                    // The body is the published URL followed by two spaces; the subject is the
                    // localized "Published URL" message.
                    String temp = publishedURL.getText() + "  ";
                    MailUtils.sendMail(emailAddress.getText(), Activator.getMessage("msg_PublishedURL"), temp);
                } catch (Exception e) {
                    // A mail failure is only logged, so the dialog still closes below when
                    // close-when-done is selected.
                    GuiUtils.logError(e);
                } finally {
                    shell.setCursor(null);
                    cursor.dispose();

                }
            }
            
            // When the box is cleared the dialog stays open so the user can test the URL or
            // publish again.
            if (closeWhenDoneButton.getSelection()) {
                close();
            }
        }
    }

    
    private void closeButtonWidgetSelected(SelectionEvent evt) {
        close();
    }
    
    
    /**
     * Returns null until the first publish or a setFilePath call.
     */
    public String getFilePath() {
        return filePath;
    }


    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
