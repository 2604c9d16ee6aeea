/*
 * Shows a welcome dialog built with Eclipse Forms. Its titled section holds the optional startup
 * message, a link that opens the getting-started help, a checkbox that turns the message off, and
 * a close button. Callers must set the message before the dialog is opened, because
 * createDialogArea reads it only once, while the widgets are being built. The standard button bar
 * is replaced by nothing, and the checkbox writes to the plug-in preference store each time it is
 * toggled.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class StartupMessageDialog extends Dialog {

	/**
	 * Shown as a wrapped label. A null or empty value leaves the label out entirely, and a change
	 * made after the dialog opens has no visible effect.
	 */
	String StartupMessage = ""; 
	String secondStartupMessage = "";
	ProgressBar progressBar;
	private Button dontShowAgainButton;
	/**
	 * Created in createDialogArea and released in dispose, so it is null until the dialog area has
	 * been built.
	 */
	private FormToolkit formToolkit;
	public final static String ID = "moviemanager.StartupMessageDialog"; //$NON-NLS-1$

	public StartupMessageDialog(final Shell parentShell) {
		super(parentShell);
	}

	public void setStartupMessage(final String message) {
		StartupMessage = message;
	}
	
	public void setStartupDialogSecondMessage(final String startupDialogSecondMessage) {
		secondStartupMessage = startupDialogSecondMessage;
	}

	/**
	 * Call only after createDialogArea has run, because formToolkit is null before then and this
	 * call would throw a NullPointerException.
	 */
	public void dispose() {
		formToolkit.dispose();
	}
	
	@Override
	protected Control createContents(final Composite parent) {
		final Control contents = super.createContents(parent);
		return contents;
	}

	/**
	 * Registers the composite as a drop target for URL transfers with copy, move and link
	 * operations. The adapter overrides none of its callbacks, so a dropped URL starts no handling
	 * in this dialog.
	 */
	private void setBlankDropTarget(final Composite composite) {
		final int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		final
		DropTarget target = new DropTarget(composite, operations);

		target.setTransfer(new Transfer[] {URLTransfer.getInstance()});
		target.addDropListener(new DropTargetAdapter() {
		});

	}
	
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createButtonBar(final Composite parent) {
		// Returns the parent without adding any buttons, so the dialog has no OK/Cancel bar and is
		// closed through the button built in createDialogArea.
		return parent;
	}

	/**
	 * Builds a scrolled form holding one centred title-bar section. Its single-column client
	 * holds, from top to bottom, the message label, the help link, the checkbox and the close
	 * button. The method returns parent rather than the form.
	 */
	public Control createDialogArea(final Composite parent) {
		setBlankDropTarget(parent);
		formToolkit = new FormToolkit(Display.getDefault());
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
		GridLayout layout = new GridLayout(1, false);
		sectionComposite.setLayout(layout);
		formToolkit.paintBordersFor(sectionComposite);
		section.setText(Activator.getMessage("msg_WelcometoMovieManagerPro")); //$NON-NLS-1$
		section.setClient(sectionComposite);
		section.setExpanded(true);
		if (StartupMessage != null && StartupMessage.length() > 0) {
			formToolkit.createLabel(sectionComposite, StartupMessage, SWT.WRAP);
		}
		Hyperlink startHelp = formToolkit.createHyperlink(sectionComposite,"",SWT.NONE);  //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING , false, false);
		gd.heightHint = 20;
		gd.verticalIndent = 10;
		gd.horizontalIndent = 0;
		startHelp.setText(Activator.getMessage("msg_ReadtheGettingStartedHelpGuide"));
		startHelp.setLayoutData(gd);
		
		startHelp.setFont(SWTResourceManager.getFont("Tahoma", 11, SWT.BOLD, false, false));
		startHelp.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkActivated(final HyperlinkEvent e) {
				// Each click creates a new help action aimed at the GettingStarted help id and
				// runs it at once. The enter and exit callbacks below do nothing.
				final
				HelpAction helpAction = new HelpAction(Activator.getMessage("msg_HelpContents")); //$NON-NLS-1$
				helpAction.setHelpId("GettingStarted"); //$NON-NLS-1$
				helpAction.run();
			}
			@Override
			public void linkEntered(final HyperlinkEvent e) {
				
			}
			@Override
			public void linkExited(final HyperlinkEvent e) {
				
			}
		});
		
		dontShowAgainButton = formToolkit.createButton(sectionComposite, Activator.getMessage("msg_DontShowThisMessageAgain"), SWT.CHECK); //$NON-NLS-1$
		dontShowAgainButton.setText(Activator.getMessage("msg_DontShowThisMessageAgain")); //$NON-NLS-1$
		dontShowAgainButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.verticalIndent = 15;
		gd.horizontalIndent = 0;
		dontShowAgainButton.setLayoutData(gd);
		dontShowAgainButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Saving on every toggle keeps the stored flags in step with the checkbox, even if
				// the user unchecks it again before closing.
				savePreferences();
			}
		});

		final
		Button closeButton = new Button(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER , false, false);
		gd.heightHint = 20;
		gd.verticalIndent = 20;
		gd.horizontalIndent = 0;
		closeButton.setText(Activator.getMessage("msg_Close"));
		closeButton.setLayoutData(gd);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				close();
			}
		});

		GuiUtils.setDefaultColors(parent);
		return parent;
	}

	/**
	 * Both the first and the second startup-message flags get the inverse of the checkbox. A
	 * checked box stores false in each, and an unchecked box stores true.
	 */
	private void savePreferences() {
		final
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.setValue("showStartupMessage", !dontShowAgainButton.getSelection());
		ips.setValue("showSecondStartupMessage", !dontShowAgainButton.getSelection());
	}

	
}
