/*
 * Shows a language picker and stores the chosen language in the plug-in's preference store.
 * createDialogArea builds a titled form section holding a read-only combo filled from
 * Activator.LANGUAGE_NAMES and two flat buttons, and createButtonBar adds nothing, so these are
 * the dialog's own buttons. OK maps the combo's selection index into Activator.LANGUAGES, writes
 * three preferences and closes; Cancel closes without writing. The form toolkit is created in
 * createDialogArea and released by dispose(), so dispose() may only run after the dialog area has
 * been built.
 */
package moviemanager.gui.dialogs;

import java.util.Locale;

import moviemanager.Activator;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class LanguageDialog extends Dialog {
	String StartupMessage = "";
    String secondStartupMessage = "";
	/**
	 * Assigned once when the class is loaded, so Activator.getDefault() must already return the
	 * running plug-in by then; every instance of the dialog writes to this same store.
	 */
	private static final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	ProgressBar progressBar;
	private FormToolkit formToolkit;
	private Combo languageCombo;
	public static final String ID = "moviemanager.LanguageDialog";

	/**
	* LanguageDialog constructor.
	* @param parentShell org.eclipse.swt.widgets.Shell
	*/
	public LanguageDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setStartupMessage(String message) {
		StartupMessage = message;
	}

	/**
	 * Throws NullPointerException if createDialogArea has not run, because formToolkit is only
	 * assigned there.
	 */
	public void dispose() {
		formToolkit.dispose();
	}
	
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}
	/*
	 * Registers a drop target for URLs that ignores all drops
	 */
	private void setBlankDropTarget(Composite composite){
		// Allowing copy, move and link lets URL drags of any of these kinds target the dialog
		// area, where the listener's inherited empty methods leave them without effect.
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;

		DropTarget target = new DropTarget(composite, operations);
		
		// Accept URL data
		Transfer[] types = new Transfer[] { URLTransfer.getInstance() };
		target.setTransfer(types);

		target.addDropListener(new DropTargetAdapter()	{
			
		});
	}
	/**
	 * Overriding this method allows you to set the buttons for your dialog
	 */
	protected Control createButtonBar(Composite parent) {
	    // do not create buttons
	    return parent;
	}

	/**
	* Create contents of the dialog
	* @param parent org.eclipse.swt.widgets.Composite
	*/
	public Control createDialogArea(Composite parent) {
		
		// The target is attached to the dialog area composite before any child control is created
		// on it.
		setBlankDropTarget(parent);
										
		formToolkit = new FormToolkit(Display.getDefault());
		final ScrolledForm form = formToolkit.createScrolledForm(parent);
		form.getBody().setLayout(new GridLayout(1, false));

		
		// Section
		Section section = formToolkit.createSection(form.getBody(),
				Section.TITLE_BAR);
		// Centred and grabbing extra width, so the section sits in the middle of the form instead
		// of stretching across it.
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		section.setLayoutData(gd);

		// Section client composite
		Composite sectionComposite = formToolkit.createComposite(section,
				SWT.WRAP);
		// Two columns: the combo spans both through horizontalSpan 2 below, and the OK and Cancel
		// buttons share the next row.
		GridLayout layout = new GridLayout(2, false);
		sectionComposite.setLayout(layout);

		formToolkit.paintBordersFor(sectionComposite);
		section.setText(Activator.getMessage("msg_Language"));
		section.setClient(sectionComposite);
		section.setExpanded(true);
		
		final GridData gridData = new GridData();
		gridData.heightHint = 12;
		gridData.horizontalSpan = 2;
		languageCombo = new Combo(sectionComposite, SWT.READ_ONLY);
		languageCombo.setVisibleItemCount(8);			
		GridLayout gridLayout = new GridLayout();
		languageCombo.setLayout(gridLayout);
		languageCombo.setLayoutData(gridData);
		languageCombo.setEnabled(true);
		languageCombo.setItems(Activator.LANGUAGE_NAMES );
		// On a read-only combo this selects the item whose text equals the default locale's
		// language name; if no item matches, nothing is selected and OK does nothing until the
		// user picks one.
		languageCombo.setText(Locale.getDefault().getDisplayLanguage());
		languageCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				
			}			
		});
		
		Button okButton = new Button(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.heightHint = 20;
		gd.verticalIndent = 20;
		gd.horizontalIndent = 10;
		okButton.setText(moviemanager.Activator.getMessage("msg_OK"));
		okButton.setLayoutData(gd);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// An index of -1 means nothing is selected; returning keeps the dialog open and
				// leaves the preferences untouched.
				int index = languageCombo.getSelectionIndex();
				if (index < 0) {
					return;
				}
				// The index is used directly on Activator.LANGUAGES, so that array must list its
				// locales in the same order as LANGUAGE_NAMES in the combo.
				Locale locale = Activator.LANGUAGES[index];
				// The map is looked up by the locale's two-letter language code, for example "de"
				// for Locale.GERMAN; a code with no entry makes get return null, which is what
				// gets stored.
				ips.setValue("imdbDomain", (String)Activator.getIMDbSites().get(locale.getLanguage()));				
				// languageSet records that a choice was made at all, separately from which
				// language it was.
				ips.setValue("languageSet", true);
				ips.setValue("language", locale.getLanguage());
				close();
			}
		});
		
		Button cancelButton = new Button(sectionComposite, SWT.FLAT);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.heightHint = 20;
		gd.verticalIndent = 20;
		gd.horizontalIndent = 10;
		cancelButton.setText(moviemanager.Activator.getMessage("msg_Cancel"));
		cancelButton.setLayoutData(gd);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Cancel writes nothing, so any language stored by an earlier OK stays in effect.
				close();
			}
		});
				

		// Returns parent rather than the scrolled form; the form is already a child of parent.
		return parent;
	}

}
