/*
 * Runs the first step of moving an activation key: the user enters an email address, which is sent
 * over HTTP. The key the server returns is saved in user preferences together with a far-future
 * timestamp. open() returns this class's own code instead of the Window return code. The code is
 * 32 only when the key was received, stored and read back unchanged, and 256 on every other way
 * the dialog closes.
 */
package moviemanager.gui.dialogs;

import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.MyWordUtils;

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

public class TransferK101Dialog extends Dialog {
	private Text emailAddressText;
	/**
	 * Starts at 256 and becomes 32 only at the end of a successful send, so any earlier way of
	 * closing leaves it at 256.
	 */
	private int returnCode;
	Shell parentShell;

	public TransferK101Dialog(Shell parentShell) {
		super(parentShell);
		this.parentShell = parentShell;
		returnCode = 256;
		Calendar.getInstance();
	}

	/**
	 * Ignores the result of super.open() and returns returnCode, which the Send handler sets
	 * before it closes the dialog.
	 */
	public int open() {
		super.open();
		
		return returnCode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Activator.getMessage("msg_TransferActivationKeyToAnotherComputer")); //$NON-NLS-1$
		super.configureShell(newShell);
	}

	/**
	 * Accepts URL drops, but the listener overrides no callbacks, so a drop does nothing here.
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
	 * Uses the same three-column layout as the key-entry step: hidden spacer labels around a
	 * 440-pixel email field, with the Send and Close buttons on the last row.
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
		section.setText(Activator.getMessage("msg_EnterYourEmailAddress")); //$NON-NLS-1$
		section.setClient(sectionComposite);
		section.setExpanded(true);


		Label label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER , true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 20;
		label.setLayoutData(gd);
		label.setVisible(false);

		emailAddressText = new Text(sectionComposite, SWT.BORDER);
		gd = new GridData();
		gd.horizontalSpan=3;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.CENTER;
		gd.widthHint = 440;
		emailAddressText.setLayoutData(gd);
		emailAddressText.setBackground(SWTResourceManager.getColor(255, 255, 255));

		label = new Label(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.FILL, SWT.CENTER , true, false);
		gd.horizontalSpan = 3;
		gd.heightHint = 20;
		label.setLayoutData(gd);
		label.setVisible(false);

		final
		Button sendButton = new Button(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER , false, false);
		gd.heightHint = 20;
		sendButton.setText(Activator.getMessage("msg_Send")); //$NON-NLS-1$
		sendButton.setLayoutData(gd);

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

		sendButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The address is checked locally before any network call. An invalid address only
				// shows an error and leaves the dialog open for another try.
				if (!MyWordUtils.validateEmail(emailAddressText.getText().trim())) {
					GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidEmailAddress"));
					return;
				}
				// A null result means sendEmailAddress has already shown its error, so the handler
				// returns and the dialog stays open.
				String k101 = sendEmailAddress();	
				if (k101 == null) {
					return;
				}
				//once sent, save the key in the preferences for 100 years
				Preferences p;
						p = Preferences.userRoot(); 
				// The value stored is the current time in milliseconds plus this fixed offset,
				// written as a decimal string.
				long time = (new Date()).getTime() + 3153600000000L;

				try {
					p.put("ca.mm.pretran101date", String.valueOf(time)); //$NON-NLS-1$
					p.put("ca.mm.pretran101", k101); //$NON-NLS-1$
				} catch (Exception e2) {
					GuiUtils.logError("HKCU Problem writing Reg pre trans date.", e2);
					GuiUtils.errorMessageBox("ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS");

					close();
					return;
				}

				// Only the key is read back to confirm the write. The stored date is not checked.
				String temp2 = p.get("ca.mm.pretran101", "HKCU Problem getting pre transfer from Reg");


				if (!k101.trim().equals(temp2.trim())) {
					GuiUtils.errorMessageBox("ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS");
					GuiUtils.logError("HKCU Problem writing Reg pre trans date.", new RuntimeException(
					"HKCU Problem getting Reg pre trans date."));
					close();
					return;
				}

				returnCode = 32;
				close();
			}
		});

		GuiUtils.setDefaultColors(parent);
		return sectionComposite;
	}


	/**
	 * Sends the address as typed, without trimming, with the workbench window shell as parent. A
	 * null reply, or one shorter than six characters after trimming, counts as a failed
	 * connection. Otherwise the first line is kept and trimmed, so "ABC123" followed by a newline
	 * and "OK" gives ABC123. The length check covers the whole reply and runs before the cut.
	 */
	private String sendEmailAddress() {
		String k101 = null;

		k101 = HTTPConnection.getTransferK101(emailAddressText.getText(), PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell());

		if (k101 == null	|| k101.trim().length() < 6) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_CouldNotConnecttoMovieManager.ca")); //$NON-NLS-1$
			return null;
		}

		if (k101.indexOf("\n") != -1) {
			k101 = k101.substring(0,k101.indexOf("\n"));
		}
		return k101.trim();

	}

	/**
	 * Left empty, so the button bar stays empty, and Send and Close in the dialog area take its
	 * place.
	 */
	protected void createButtonsForButtonBar(final Composite parent) {

	}
	protected void buttonPressed(final int buttonId) {
		close();
	}

}
