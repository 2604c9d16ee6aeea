/*
 * Runs the second step of moving an activation key: the user types the key received by email, and
 * the dialog checks it against a list fetched over HTTP. It then confirms the transfer with the
 * server and records the result in user preferences. The steps run in a fixed order, and each one
 * after validate() shows an error and closes the dialog when it fails, so later steps never run on
 * a failure. After a successful run it adds a days-left notice to the workbench window title and
 * calls Activator.setTvtd with false.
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
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.RegUtil;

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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class TransferActvK101Step2Dialog extends Dialog {
	private Text keyText;
	/**
	 * Used as the parent for the HTTP calls and the error boxes that take a shell.
	 */
	Shell parentShell;
	public TransferActvK101Step2Dialog(Shell parentShell) {
		super(parentShell);
		this.parentShell = parentShell;
		Calendar.getInstance();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Activator.getMessage("msg_ValidateActivationKey")); //$NON-NLS-1$
		super.configureShell(newShell);
	}

	/**
	 * Accepts URL drops with copy, move and link operations, but the listener overrides no
	 * callbacks, so a drop does nothing here.
	 */
	private void setBlankDropTarget(final Composite composite) {
		final int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		final
		DropTarget target = new DropTarget(composite, operations);

		target.setTransfer(new Transfer[] {URLTransfer.getInstance()});
		target.addDropListener(new DropTargetAdapter() {
		});

	}
	
	/**
	 * Lays out a three-column grid. Invisible labels act as vertical spacers around the full-width
	 * key field, and the Validate and Close buttons share the last row. The method returns the
	 * section composite, not parent.
	 */
	protected Control createDialogArea(final Composite parent) {
		setBlankDropTarget(parent);
		final
		FormToolkit formToolkit = new FormToolkit(Display.getDefault());
		final
		ScrolledForm form = formToolkit.createScrolledForm(parent);
		form.getBody().setLayout(new GridLayout(1, false));
		final
		Section section = formToolkit.createSection(form.getBody(), Section.TITLE_BAR);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		section.setLayoutData(gd);
		
		final
		Composite sectionComposite = formToolkit.createComposite(section, SWT.WRAP);
		final
		GridLayout layout = new GridLayout(3, false);
		sectionComposite.setLayout(layout);
		formToolkit.paintBordersFor(sectionComposite);
		section.setClient(sectionComposite);
		section.setExpanded(true);
		section.setText( 
				Activator.getMessage("msg_CheckYourEmailForaNewActivationKey") + "\n" + 
				Activator.getMessage("msg_EnterActivationKeyFromTransferEmail")); //$NON-NLS-1$
		
		
		// Invisible label that serves only as a spacer 20 pixels high across all three columns.
		Label label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER , true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 20;
		label.setLayoutData(gd);
		label.setVisible(false);
		
		keyText = new Text(sectionComposite, SWT.BORDER);
		gd = new GridData();
		gd.horizontalSpan=3;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.CENTER;
		gd.widthHint = 240;
		keyText.setLayoutData(gd);
		keyText.setBackground(SWTResourceManager.getColor(255, 255, 255));
		
		label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER , true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 10;
		label.setLayoutData(gd);
		label.setVisible(false);

		label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER , true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 20;
		label.setLayoutData(gd);
		label.setVisible(false);

		final
		Button validateButton = new Button(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER , false, false);
		gd.heightHint = 20;
		validateButton.setText(Activator.getMessage("msg_Validate")); //$NON-NLS-1$
		validateButton.setLayoutData(gd);
		
		final
		Button closeButton = new Button(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER , false, false);
		gd.heightHint = 20;
		gd.horizontalIndent = 5;
		closeButton.setText(Activator.getMessage("msg_Close")); //$NON-NLS-1$
		closeButton.setLayoutData(gd);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				close();
			}
		});
		validateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The key checks come first. A key that is missing from the server list, has a
				// date that cannot be parsed, or is too old stops here, before setTransferK101 is
				// called.
				if (!validate()) {
					GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidActivationKey"));
					return;
				}

				// Only the first line of the reply counts, and it is compared with OK without
				// regard to case. For example, a reply of "ok" followed by a newline and more text
				// is accepted, while null or any other first line shows a connection error.
				String confirm = HTTPConnection.setTransferK101(parentShell, keyText.getText().trim());
				if (confirm != null) {
					if (confirm.indexOf("\n") != -1) {
						confirm = confirm.substring(0,confirm.indexOf("\n"));
					}
				}
				if (confirm == null || 	!confirm.equalsIgnoreCase("OK")) { //$NON-NLS-1$
					GuiUtils.errorMessageBox(parentShell, 
							Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")
							);
					close();
					return;
				}
				//if validated OK save the key as used in the user preferences

				Preferences p;
					p = Preferences.userRoot(); 
				// The same millisecond timestamp becomes the transfer date and the actv101 value
				// and is passed to RegUtil. The date is read back further down to confirm that it
				// was stored.
				long time = (new Date()).getTime();
				String temp = String.valueOf(time);

				Date date = new Date();
				date.setTime(time);

				try {
					p.put("ca.mm.tran101date", String.valueOf(time)); //$NON-NLS-1$
					p.put("ca.mm.tran101", keyText.getText().trim()); //$NON-NLS-1$
					p.put("ca.mm.actv101", String.valueOf(time)); //$NON-NLS-1$
					RegUtil.setDbK101(String.valueOf(time));
				} catch (Exception e2) {
					GuiUtils.logError("HKCU Problem writing Reg trans date.", e2);
					GuiUtils.errorMessageBox("ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS");

					close();
					return;
				}

				GuiUtils.logInfoAlways("Adding transfer too reg" + date);
				System.out.println("Adding transfer too reg" + date);
				GuiUtils.logInfoAlways(p.get("ca.mm.tran101", "HKCU Problem getting transfer from Reg"));
				System.out.println(p.get("ca.mm.tran101", "HKCU Problem getting transfer from Reg"));

				// Reading the date back and comparing it with temp catches a write that did not
				// persist. The default text is not numeric, so it can never equal temp, and a
				// missing entry therefore also fails.
				String temp2 = p.get("ca.mm.tran101date", "HKCU Problem getting trans date from Reg");

				if (!temp.trim().equals(temp2.trim())) {
					GuiUtils.logError("HKCU Problem getting Reg trans date.", new RuntimeException(
							"HKCU Problem getting Reg trans date."));
					GuiUtils.errorMessageBox("ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS");
					close();
					return;
				}

				// The day count added to the title is the constant 60 and is not derived from the
				// stored date.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				shell.setText(shell.getText()
						+ "  -  " + Activator.getMessage("msg_Youhave") + " " + 60 + " "
						+ Activator.getMessage("msg_daysleftbeforeyourtriallicenceexpires")); 
				Activator.setTvtd(false);
				
				GuiUtils.infoMessageBox(Activator.getMessage("msg_EntertheNewActivationKeyintheOtherComputer"));
				close();
			}
		});
		
		GuiUtils.setDefaultColors(parent);
		return sectionComposite;
	}


	/**
	 * Loads a properties-format list that maps keys to dates and looks up the typed key. The key
	 * is accepted only if its date falls no more than moviemanager.k.limit days before now. A null
	 * or unreadable list, an unknown key, or a bad limit or date returns false.
	 */
	private boolean validate() {
		String kList = HTTPConnection.getK101TransferList(parentShell);
		if (kList == null)
			return false;
		Properties props = new Properties();
		Reader reader = new CharArrayReader(kList.toCharArray());
		try {
			props.load(reader);
		} catch (IOException e1) {
			GuiUtils.logError(e1);
			return false;
		}
		String kDate = props.getProperty(keyText.getText().trim());
		if (kDate == null) {
			return false;
		}

		// clear() resets every field, so the key date is taken as midnight of that day and carries
		// no leftover time of day.
		GregorianCalendar kCalendar = new GregorianCalendar();
		kCalendar.clear();
		int kLimit = 0;
		try {
			String temp = props.getProperty("moviemanager.k.limit");
			kLimit = Integer.parseInt(temp);
			// The first eight characters must be digits in year, month, day order. The month is
			// reduced by one because Calendar months start at 0. A shorter or non-numeric value
			// falls into the catch block.
			kCalendar.set(Integer.parseInt(kDate.substring(0, 4)), Integer.parseInt(kDate.substring(4, 6))-1, Integer.parseInt(kDate.substring(6, 8)));
		} catch (Exception e) {
			GuiUtils.logError(e);
			return false;
		}
		
		Date now = new Date();
		GregorianCalendar rollback = new GregorianCalendar();
		rollback.setTime(now);
		// With a limit of 30, for example, a key dated 31 days ago lies before the rollback point
		// and is rejected as expired, while a key dated today passes.
		rollback.add(GregorianCalendar.DAY_OF_YEAR, -kLimit);
		
		if (kCalendar.before(rollback)) {
			GuiUtils.errorMessageBox(parentShell, Activator.getMessage("msg_TheActivationKeyisExpired"));
			return false;
		}
		// Reported to the server only after every check has passed, and before the caller asks the
		// server to confirm the transfer.
		HTTPConnection.setUsedTransferKey(parentShell, keyText.getText().trim());
		return true;
	}

	/**
	 * Left empty, so the button bar stays empty, and the Validate and Close buttons in the dialog
	 * area take its place.
	 */
	protected void createButtonsForButtonBar(final Composite parent) {

	}
	protected void buttonPressed(final int buttonId) {
		close();
	}

}
