/*
 * Shows an activation dialog in which the user types a key, checks it against a list fetched over
 * HTTP and, if it is accepted, stores a far-future timestamp in two places and marks the
 * application as activated. createDialogArea builds a form section with the key field, a link for
 * obtaining a key, and Activate, Help and Close buttons. Activate runs validate, which downloads
 * the key list, checks the key's issue date against a day limit, compares it with a stored
 * preference and asks the server to mark it used. Only after validate succeeds does the click
 * handler write and read back the timestamp, change the main window title and set the Activator
 * flags.
 */
package moviemanager.gui.dialogs;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.prefs.Preferences;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.RegUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class GetActvK101Dialog extends Dialog{
    /**
	 * Dialog to enter the MM Pro activation key
	 */
    private Text keyText;
	private Button helpButton;
	/**
	 * Kept so that validate can pass it to the HTTPConnection calls and use it as the owner of its
	 * error boxes.
	 */
	Shell parentShell;


    // ================================================================
    // Public
    // ================================================================
    public GetActvK101Dialog(Shell parentShell) {
        super(parentShell);
        this.parentShell = parentShell;
        Calendar.getInstance();
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The title comes from the message bundle and is set before the superclass configures the
        // shell.
        newShell.setText(Activator.getMessage("msg_MovieManagerProActivationKey"));
        super.configureShell(newShell);
    }



	// ================================================================
    // Private
    // ================================================================
    private void setBlankDropTarget(Composite composite)  {
        // Registers the composite as a drop target for URL data with a listener whose callbacks
        // are all the empty defaults, so a URL dropped on the dialog gets no handling of its own.
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        DropTarget target = new DropTarget(composite, operations);

        // Accept URL drops and ignore them
        Transfer[] types = new Transfer[] {URLTransfer.getInstance()};
        target.setTransfer(types);

       target.addDropListener(new DropTargetAdapter() {
       });
    }


    /**
     * Builds the whole body inside a scrolled form and returns the inner section composite rather
     * than the form. The button listeners are attached at the end because the Activate handler
     * needs validate, close and the key field already created.
     */
    protected Control createDialogArea(Composite parent) {

    	setBlankDropTarget(parent);

    	// BEGIN *** Create the form and body ***
    	FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    	final ScrolledForm form = formToolkit.createScrolledForm(parent);
    	form.getBody().setLayout(new GridLayout(1, false));

    	// BEGIN *** Section 1 ***
    	Section section = formToolkit.createSection(form.getBody(), Section.TITLE_BAR);
    	GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
    	section.setLayoutData(gd);

		// Section composite
        Composite sectionComposite = formToolkit.createComposite(section, Section.EXPANDED);
        // Three columns: the spacers, key field and link each span all three, while Activate, Help
        // and Close share a single row, one per cell.
        final GridLayout layout = new GridLayout(3, false);
        sectionComposite.setLayout(layout);

        formToolkit.paintBordersFor(sectionComposite);
        section.setText(Activator.getMessage("msg_EnterActivationKeyFromActivationEmail"));
        section.setClient(sectionComposite);
        section.setExpanded(true);

        // *** Setup to build the dialog ***
        Date date = RegUtil.getRegK101();

    	// The header text set above is replaced here: a stored date later than now shows the
    	// already-activated text, while a null or past date keeps the prompt for a key.
    	if(date != null && date.after(new Date())) {
    		section.setText(Activator.getMessage("msg_ThisCopyOfMovieManagerProIsAlreadyActivated"));
    	}
    	else {
    		section.setText(Activator.getMessage("msg_EnterActivationKeyFromActivationEmail"));
    	}
    	// BEGIN *** Movie Manager Pro ***
    	Label label;

        // Some spapce
		label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 20;
		label.setLayoutData(gd);

		// Spacer labels are hidden and exist only to reserve height (20 or 10 pixels) across all
		// three columns.
		label.setVisible(false);

		// Key
			keyText = new Text(sectionComposite, SWT.BORDER);
			gd = new GridData();
	    	gd.horizontalSpan = 3;
			gd.horizontalAlignment = SWT.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.verticalAlignment = SWT.CENTER;
			// The 240-pixel width hint keeps the key field wide even though the section itself is
			// centred and not filled.
			gd.widthHint = 240;
			keyText.setLayoutData(gd);
			keyText.setBackground(SWTResourceManager.getColor(255, 255, 255));

        // Some spapce
		label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 10;
		label.setLayoutData(gd);

		label.setVisible(false);

		// Get Button link
		final Hyperlink getKeyHyperlink = formToolkit.createHyperlink(sectionComposite, Activator.getMessage("msg_GetActivationKey") , SWT.NULL);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.heightHint = 20;
		gd.horizontalSpan = 3;
	    getKeyHyperlink.setText(
	    		Activator.getMessage("msg_GetMovieManagerProActivationKeyByEmail"));
		getKeyHyperlink.setLayoutData(gd);
		getKeyHyperlink.setFont(SWTResourceManager.getFont("Tahoma", 11, SWT.BOLD, false, false));

        // Some spapce
		label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 20;
		label.setLayoutData(gd);

		label.setVisible(false);

		// Created before Help and Close so it takes the first cell of the button row; its listener
		// is added further down.
		final Button saveButton = new Button(sectionComposite, SWT.FLAT);
		// Save
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.heightHint = 20;
			saveButton.setText(Activator.getMessage("msg_Activate"));
			saveButton.setLayoutData(gd);


		// Help
		helpButton = new Button(sectionComposite, SWT.PUSH | SWT.CENTER);
		GridData applyButtonLData = new GridData();
		applyButtonLData.heightHint = 20;
		applyButtonLData.horizontalIndent = 5;
		helpButton.setLayoutData(applyButtonLData);
		helpButton.setText(Activator.getMessage("msg_Help"));
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// The help action is fetched by its id from the action bar advisor and run
				// directly.
				ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
				IAction action = aaba.getIAction("moviemanager.HelpAction");
				action.run();
			}
		});

		// Close
			final Button closeButton = new Button(sectionComposite, SWT.FLAT);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.heightHint = 20;
			gd.horizontalIndent = 5;
			closeButton.setText(Activator.getMessage("msg_Close"));
			closeButton.setLayoutData(gd);
			closeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				close();
			}
		});

		saveButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				if(validate()) {
					Preferences p = Preferences.userRoot();
					// 100 years of 365 days is 100 × 365 × 86,400,000 ms = 3,153,600,000,000 ms,
					// added to the current time; leap days are not counted.
					long time = new Date().getTime() + 3153600000000L;// 100 years
					try {
						// The timestamp goes both to RegUtil and to the user-root preference node.
						// Any exception from either write shows the administrator-rights message
						// and closes the dialog without setting the activation flags.
						RegUtil.setDbK101 (String.valueOf(time));
						p.put("ca.mm.actv101", String.valueOf(time));

					}
					catch(Exception ex) {
						GuiUtils.logError("HKCU Problem writing Reg k101 date.", ex);
						GuiUtils.errorMessageBox(
								"ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS");
						close();
						return;
					}

					String temp = String.valueOf(time);
					Date date = new Date();
					date.setTime(time);
					System.out.println("Adding Activated Reg " + date);
					System.out.println(p.get("ca.mm.actv101", "HKCU Problem getting from Reg"));
					GuiUtils.logInfoAlways("Adding Activated Reg " + date);
					GuiUtils.logInfoAlways(p.get("ca.mm.actv101", "HKCU Problem getting from Reg"));

					// Reads the preference back and compares it with the value just written. A
					// missing entry returns the default text, which cannot equal a numeric string,
					// so a write that did not persist is reported the same way as a failed one.
					String temp2 = p.get("ca.mm.actv101", "HKCU Problem getting from Reg");
					if(!temp.trim().equals(temp2.trim())){
						GuiUtils.errorMessageBox("ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS");
						close();
						return;
					}


					// The main workbench window is retitled to the Pro name once the stored value
					// has been confirmed.
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					shell.setText("MovieManager Pro");
					GuiUtils.infoMessageBox(Activator.getMessage("msg_MovieManagerProHasBeenSuccessfullyActivated"));

					// The flags are changed only on the success path, after the read-back check
					// has passed.
					Activator.setTvtd(true);
					Activator.trxpd = false;
					close();
				}
				else{
					GuiUtils.errorMessageBox(
							Activator.getMessage("msg_InvalidActivationKey"));
				}
			}
		});

		// Only activation does anything; enter and exit events are ignored.
		getKeyHyperlink.addHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent e) { }

			public void linkEntered(HyperlinkEvent e) { }

			public void linkActivated(HyperlinkEvent e) {
				getActivationKey();}});



    	GuiUtils.setDefaultColors(parent);
		return sectionComposite;
    }

    /**
     * Asks HTTPConnection for the address of the key purchase page and opens it in the system
     * browser. A null address means the lookup failed and shows a connection error; a false return
     * from openNativeBrowser shows a message telling the user where to go instead.
     */
    private void getActivationKey() {
    	String address;
        address = HTTPConnection.getPaypalAddress(
        		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    	if(address == null){
    		GuiUtils.errorMessageBox(
    				Activator.getMessage("msg_CouldNotConnecttoMovieManager.ca"));
    		return;
    	}

    	boolean open = GuiUtils.openNativeBrowser(address);

    	if(!open) GuiUtils.errorMessageBox(
    			Activator.getMessage("msg_CannotOpenBrowser.PleaseGotowww.MovieManager.CAandClick"));
    }



    /**
     * Returns true only when every step passes: the list downloads, parses, contains the typed
     * key, the key's date is within the limit, it differs from the stored preference, and the
     * server accepts marking it used. Each failure returns false, and the caller then shows the
     * invalid-key message.
     */
    private boolean validate() {
    	String kList = HTTPConnection.getK103List(this.parentShell);
        if (kList == null)
            return false;

        // The downloaded text is parsed as a properties file: each key entry maps to a date
        // string, and the entry moviemanager.k.limit holds the number of days a key stays valid.
        Properties props = new Properties();
        Reader reader = new CharArrayReader(kList.toCharArray());
        try {
            props.load(reader);
        } catch (IOException e1) {
            GuiUtils.logError(e1);
            return false;
        }

    	// The typed key, trimmed, is the property name; an unknown key yields null and fails
    	// validation.
    	String kDate = props.getProperty(this.keyText.getText().trim());
    	if(kDate == null)
    		return false;

    	// Check days to use
    	GregorianCalendar kCalendar = new GregorianCalendar();
    	// Clearing first leaves hours, minutes and seconds at zero, so the key date is midnight of
    	// its day.
    	kCalendar.clear();
    	int kLimit = 0;

    	try {
    		String temp = props.getProperty("moviemanager.k.limit");
    		kLimit = Integer.parseInt(temp);
    		// The date string is read as yyyyMMdd, and the month is reduced by 1 because Calendar
    		// months start at 0. A missing limit or a short or non-numeric date throws, is logged
    		// and fails validation.
    		kCalendar.set(Integer.parseInt(kDate.substring(0, 4)),
        			Integer.parseInt(kDate.substring(4, 6)) - 1,
        			Integer.parseInt(kDate.substring(6, 8)));

    	}
    	catch(Exception e) {
    		GuiUtils.logError(e);
    		return false;
    	}

    	Date now = new Date();
    	GregorianCalendar rollback = new GregorianCalendar();
    	rollback.setTime(now);
		// For example, with a limit of 30 the cutoff is 30 days before now, and a key dated
		// earlier than that cutoff is rejected as expired.
		rollback.add(Calendar.DAY_OF_YEAR, -kLimit);
		if(kCalendar.before(rollback)) {
			GuiUtils.errorMessageBox(parentShell,
					Activator.getMessage("msg_TheActivationKeyisExpired"));
			return false;
		}

        Preferences p = Preferences.userRoot();
        // A key equal to the value stored under ca.mm.tran101 is refused; when that entry is
        // missing, the default text cannot match a typed key unless the user types that exact
        // text.
        String temp = p.get("ca.mm.tran101", "NOT FOUND");
        if(temp.trim().equals(this.keyText.getText().trim())){
        	GuiUtils.errorMessageBox(parentShell,
					Activator.getMessage("msg_TheActivationKeyHasAlreadyBeenAssignedForAnotherComputer"));
    		return false;
        }

		// Mark the key as used
		if(!HTTPConnection.setUsedKey(
				parentShell, this.keyText.getText().trim()))
			return false;

        // Marking the key used is the last step, so a key that fails any earlier check is never
        // sent to setUsedKey.
        return true;
    }

    /**
     * Left empty so that no standard OK or Cancel buttons appear; the section's own buttons take
     * their place.
     */
    protected void createButtonsForButtonBar(Composite parent) {

    }

    /**
     * Any button id simply closes the dialog.
     */
    protected void buttonPressed(int buttonId) {
    	close();
    }

}
