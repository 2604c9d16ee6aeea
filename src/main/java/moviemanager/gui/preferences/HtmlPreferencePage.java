/*
 * Builds the HTML movie-list preferences page: output file name and folder, image height, which
 * movies to include, and, only when Activator.IS_APACHE_SERVER is true, the publishing options.
 * Controls are created in order on the field-editor parent, so headings and spacer labels sit in
 * the grid where they are created. A Help button at the end opens the shared help action on the
 * GenerateHtml topic.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.gui.action.HelpAction;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HtmlPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public HtmlPreferencePage() {
		// GRID style puts every editor into one grid; the store is set before createFieldEditors
		// runs so the editors load and save against the application's preferences.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	public void createFieldEditors() {
		
		Label label;
		GridData gridData;

		gridData = new GridData();
		// DirectoryFieldEditor uses three controls per row (label, text box and browse button), so
		// a span of three lets the heading fill a full row.
		gridData.horizontalSpan = 3;
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText(Activator.getMessage("msg_HTMLMovieListGenerationSettings")+Activator.getColon());
		label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
		label.setLayoutData(gridData);

		// this layout data is shared by the two spacer labels below
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		addField(new StringFieldEditor("htmlFileName", Activator.getMessage("msg_HTMLFileName")+":", getFieldEditorParent()));
		
		addField(new DirectoryFieldEditor("htmlFolder", Activator.getMessage("msg_HTMLOutputFolder")+":", getFieldEditorParent()));
		
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(gridData);
		
		// Unlike the image-size combos on the general page, each row here stores the pixel height
		// itself, so choosing the fifth row saves "317", not "5".
		MyComboFieldEditor imageSizeEditor =  new MyComboFieldEditor("htmlImageSize", Activator.getMessage("msg_HTMLImageHeight")+":",
						new String[][] { { "140 "+Activator.getMessage("msg_pixelshigh"), "140" },
										 { "175 "+Activator.getMessage("msg_pixelshigh"), "175" },
										 { "215 "+Activator.getMessage("msg_pixelshigh"), "215" },
										 { "260 "+Activator.getMessage("msg_pixelshigh"), "260" },
										 { "317 "+Activator.getMessage("msg_pixelshigh"), "317" },
										 { "380 "+Activator.getMessage("msg_pixelshigh"), "380" },
										 { "450 "+Activator.getMessage("msg_pixelshigh"), "450" }, 
										 { "520 "+Activator.getMessage("msg_pixelshigh"), "520" },
										 { "600 "+Activator.getMessage("msg_pixelshigh"), "600" },
										 { "690 "+Activator.getMessage("msg_pixelshigh"), "690" } },
					getFieldEditorParent());
		addField(imageSizeEditor);
				
		label = new Label(getFieldEditorParent(), SWT.NONE);
		label.setText("");
		label.setLayoutData(gridData);
	
		addField(new BooleanFieldEditor("includeEpisodes", Activator.getMessage("msg_IncludeEpisodesinthelist"), getFieldEditorParent()));
		
		addField(new BooleanFieldEditor("includeSplitChildren", Activator.getMessage("msg_IncludeSplitMoviechildreninthelist"), getFieldEditorParent()));
						
		addField(new BooleanFieldEditor("includeNoLocation", Activator.getMessage("msg_IncludeMoviesinthelistevenwhenthelocationfieldisempty"), getFieldEditorParent()));
		
		// When the flag is false none of the publish editors are created, so this page never shows
		// or writes those keys and their stored values stay as they are.
		if (Activator.IS_APACHE_SERVER) {
		
			gridData = new GridData();
			// The publish heading gets 20 pixels of extra space above it to set the section apart
			// from the inclusion checkboxes; the first note below gets 5.
			gridData.verticalIndent = 20;
			gridData.horizontalSpan = 3;
			
			label = new Label(getFieldEditorParent(), SWT.NONE);
			label.setText(Activator.getMessage("msg_PublishSettings")+Activator.getColon());
			label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
			label.setLayoutData(gridData);
		
			gridData = new GridData();
			gridData.verticalIndent = 5;
			gridData.horizontalSpan = 3;
			
			label = new Label(getFieldEditorParent(), SWT.NONE);
			label.setText(Activator.getMessage("msg_PublishNote1"));
			label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
			label.setLayoutData(gridData);
		
			gridData = new GridData();
			gridData.horizontalSpan = 3;
			
			label = new Label(getFieldEditorParent(), SWT.NONE);
			label.setText(Activator.getMessage("msg_PublishNote2"));
			label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
			label.setLayoutData(gridData);
					
			gridData = new GridData();
			gridData.horizontalSpan = 3;
			
			label = new Label(getFieldEditorParent(), SWT.NONE);
			label.setText(Activator.getMessage("msg_PublishNote3"));
			label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
			label.setLayoutData(gridData);
										
			gridData = new GridData();
			gridData.verticalIndent = 0;
			
			// This label has no text and no span, so it takes a single grid cell, leaving a small
			// gap before the publish checkboxes.
			label = new Label(getFieldEditorParent(), SWT.NONE);
			label.setLayoutData(gridData);

			addField(new BooleanFieldEditor("htmlPublishRemoteMediaFiles", Activator.getMessage("msg_PublishRemoteMediaFiles"), getFieldEditorParent()));
			
			addField(new BooleanFieldEditor("emailThePublishedURL", Activator.getMessage("msg_EmailThePublishedURL"), getFieldEditorParent()));
		
			// The address is editable and saved under its key whether or not the checkbox above is
			// ticked; nothing here links the two.
			MyEmailFieldEditor emailRecipient = new MyEmailFieldEditor("emailAddressForThePublishedURL", Activator.getMessage("msg_EmailAddressForThePublishedURL")+":", getFieldEditorParent());
			addField(emailRecipient);
			
			MyIntegerFieldEditor apachePort = new MyIntegerFieldEditor("htmlPublishApachePort", Activator.getMessage("msg_ApacheServerPort")+Activator.getColon(), getFieldEditorParent(), 5);
			// Blank is rejected and values below 80 fail validation, so a saved port is always
			// between 80 and 65535.
			apachePort.setValidRange(80, 65535);
			apachePort.setEmptyStringAllowed(false);
			addField(apachePort);
		}
				
		// Create the Help button
		Button helpButton = new Button(getFieldEditorParent(), SWT.PUSH | SWT.CENTER);
		
		GridData saveButtonData = new GridData();
		// Width is the standard button width plus Activator's extra allowance; the button is 28
		// pixels high, indented 10 pixels below the last editor and aligned to the start of its
		// cell. It is a plain SWT button, not a field editor, so it saves nothing to the store.
		saveButtonData.widthHint = Activator.BUTTON_STANDARD_WIDTH + Activator.BUTTON_WIDTH_EXTRA;
		saveButtonData.heightHint = 28;
		saveButtonData.verticalIndent = 10;
		saveButtonData.horizontalAlignment = SWT.BEGINNING;
		helpButton.setLayoutData(saveButtonData);
		helpButton.setText(Activator.getMessage("msg_Help"));
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {								
				// tell the action the context of what help is required
				ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor(); 
				// The action is looked up by id on the shared action bar advisor, and the help id
				// is set before run so that run opens the GenerateHtml topic.
				HelpAction action = (HelpAction)aaba.getIAction("moviemanager.HelpAction");
				action.setHelpId("GenerateHtml");
				action.run();
			}
		});
	}
	
	/**
	 * Nothing to prepare from the workbench; the preference store is already set in the
	 * constructor.
	 */
	public void init(IWorkbench workbench) { }
}
