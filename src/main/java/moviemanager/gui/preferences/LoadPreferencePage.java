/*
 * Builds the preference page for loading movies into the database. It holds checkboxes for
 * matching and duplicate rules on ordinary files and on VIDEO_TS (DVD) folders, and checkboxes for
 * data taken from a parent folder name. It also holds text fields for extra file extensions and
 * for characters, words and phrases to discard from titles. All controls share the one grid
 * parent, so their creation order is their order on the page. Full-width Labels serve as headings
 * and blank rows, and the field editors save to the plugin preference store under their key
 * strings. A help button at the end opens the LoadDb help topic.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.gui.action.HelpAction;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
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

public class LoadPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Button helpButton;
	
	public LoadPreferencePage() {
		super(FieldEditorPreferencePage.GRID);

		// Assigned before the page contents exist, because the field editors load their values
		// from this store when the page creates them.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());		
	}

	
	@Override
	public void createFieldEditors() {

	    GridData gridData1 = new GridData ();
	    gridData1.horizontalSpan = 3;
		Label label1 = new Label(getFieldEditorParent(), SWT.NONE);
	    label1.setText(Activator.getMessage("msg_DatabaseLoadOptions") + Activator.getColon());
	    label1.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label1.setLayoutData(gridData1);
	
		// gridData6 is made here but is attached to the blank label l1 after the DVD options. Each
		// spacer gets its own GridData because SWT layout data must not be shared between
		// controls.
		GridData gridData6 = new GridData ();
	    gridData6.horizontalSpan = 3;
	    
		// Options for files outside DVD folders; each key is the preference name the checkbox is
		// saved under.
		addField(new BooleanFieldEditor("UpdateExistingMovieLocationNonDvd", Activator.getMessage("msg_UpdateExistingMovieLocationWhenTheFileNamesMatch"),  getFieldEditorParent())); 
		addField(new BooleanFieldEditor("movieDuplicatesRemove", Activator.getMessage("msg_Avoidduplicatesbasedonthefullfilelocation"),  getFieldEditorParent()));

		addField(new BooleanFieldEditor("movieAvoidFileNameDuplicates", Activator.getMessage("msg_AvoidduplicatesbasedonthefilenamefornonVIDEO_TSfiles"),  getFieldEditorParent()));

		addField(new BooleanFieldEditor("parentFolderAsGenre", Activator.getMessage("msg_UsethehighlevelfoldernameastheMovie'sGenre"),  getFieldEditorParent()));
		addField(new BooleanFieldEditor("forceNonDVDFilesToTakeParentFoldersName", Activator.getMessage("msg_ForceNonDVDFilesTotTakeParentFoldersName"),  getFieldEditorParent()));
		
	    // Heading of the DVD section; its two checkboxes concern VIDEO_TS parent folder names, as
	    // their message keys show.
	    GridData gridData2 = new GridData ();
	    gridData2.horizontalSpan = 3;
	    Label label2 = new Label(getFieldEditorParent(), SWT.NONE);
	    label2.setText(Activator.getMessage("msg_DVD_Files")+ Activator.getColon());
	    label2.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label2.setLayoutData(gridData2);

		addField(new BooleanFieldEditor("UpdateExistingMovieLocation", Activator.getMessage("msg_UpdateExistingMovieLocationWhenTheVIDEO_TSParentFolderNamesMatch"),  getFieldEditorParent()));
		
		addField(new BooleanFieldEditor("movieAvoidParentFolderDuplicates", Activator.getMessage("msg_AvoidduplicatesbasedontheVIDEO_TSparentfoldername"),  getFieldEditorParent()));

		Label l1 = new Label(getFieldEditorParent(), SWT.NONE);
		l1.setText("");
		l1.setLayoutData(gridData6);
		

		GridData gridData7 = new GridData ();
	    gridData7.horizontalSpan = 3;

	    Label label13 = new Label(getFieldEditorParent(), SWT.NONE);
	    label13.setText(Activator.getMessage("msg_GetMovieManagerdatafromparentfoldername") + ":");
	    label13.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label13.setLayoutData(gridData7);

		// Checkboxes for values read from the parent folder name, such as a year in the title, or
		// Sn and Dn markers for season and disk number, as their message keys describe.
		addField(new BooleanFieldEditor("convertYear", Activator.getMessage("msg_SetYearfromyearinthetitle"),  getFieldEditorParent()));
		addField(new BooleanFieldEditor("removeYear", Activator.getMessage("msg_Removeyearfromthetitle"),  getFieldEditorParent()));
		addField(new BooleanFieldEditor("seasonAbrev", Activator.getMessage("msg_SetSeasonfrom_Sn_inparentfoldername"),  getFieldEditorParent()));
		addField(new BooleanFieldEditor("diskAbrev", Activator.getMessage("msg_SetDisknumberfrom_Dn_inparentfoldername"),  getFieldEditorParent()));

		GridData gridData = new GridData ();
		// This GridData is used by the spacer label below.
		gridData.horizontalSpan = 3;
		Label l2 = new Label(getFieldEditorParent(), SWT.NONE);
		l2.setText("");
		l2.setLayoutData(gridData);		
		
		GridData gridData22 = new GridData ();
	    gridData22.horizontalSpan = 3;

	    Label label4 = new Label(getFieldEditorParent(), SWT.NONE);
	    label4.setText(Activator.getMessage("msg_AdditionalfileextensionsthatMovieManagerrecognizes") +":");
	    label4.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label4.setLayoutData(gridData22);
		
		
		
		// Caption for the extensions field. The StringFieldEditor below has an empty label, so its
		// text box follows this full-width caption instead of a side label.
		GridData gridData3 = new GridData ();
		gridData3.horizontalSpan = 3;
	    Label label6 = new Label(getFieldEditorParent(), SWT.NONE);
	    label6.setText(Activator.getMessage("msg_FileTypes(separatedbyspaces)") + ":");
	    label6.setLayoutData(gridData3);

		// A StringFieldEditor stores the text exactly as typed, so the space-separated list is
		// kept as one string under movieExtensions.
		addField(new StringFieldEditor("movieExtensions", "", getFieldEditorParent()));
		
	    Label l = new Label(getFieldEditorParent(), SWT.NONE);
	    l.setText("");
	    // This GridData constructor sets left alignment, vertical centering, no grabbing and a
	    // span of three columns by one row in a single call, so the blank label fills a row.
	    l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));

	    Label label7 = new Label(getFieldEditorParent(), SWT.NONE);
	    label7.setText(Activator.getMessage("msg_MovieTitlecleanupoptions") +":");
	    label7.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label7.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
	    
	    GridData gridData4 = new GridData ();
		gridData4.horizontalSpan = 3;
		
	    // The three cleanup fields that follow each hold one string: the characters, the words and
	    // the phrases to discard from parent folder names.
	    Label label8 = new Label(getFieldEditorParent(), SWT.NONE);
	    label8.setText(Activator.getMessage("msg_Discardthefollowingcharactersinparentfoldername(_alwaysdiscarded)") +":");
	    label8.setLayoutData(gridData4);

	    addField(new StringFieldEditor("replaceSpecialCharacters", "", getFieldEditorParent()));

	    // This blank label has no layout data, so it takes a single grid cell rather than a whole
	    // row.
	    Label label101 = new Label(getFieldEditorParent(), SWT.NONE);
	    label101.setText("");
	    
	    GridData gridData15 = new GridData ();
		gridData15.horizontalSpan = 3;
		
	    Label label19 = new Label(getFieldEditorParent(), SWT.NONE);
	    label19.setText(Activator.getMessage("msg_Discardthefollowingwordsinparentfoldername") +":");
	    label19.setLayoutData(gridData15);

	    addField(new StringFieldEditor("removeSpecialWords", "", getFieldEditorParent()));
	    
	    
	    Label label110 = new Label(getFieldEditorParent(), SWT.NONE);
	    label110.setText("");

	    GridData gridData5 = new GridData ();
		gridData5.horizontalSpan = 3;
	    Label label9 = new Label(getFieldEditorParent(), SWT.NONE);
	    label9.setText(Activator.getMessage("msg_Discardthefollowingphrasesinparentfoldername")+":");
	    label9.setLayoutData(gridData5);

	    addField(new StringFieldEditor("removeSpecialPhrases", "", getFieldEditorParent()));
		
		// An empty label whose 30-pixel vertical indent opens space before the help button, which
		// is why the button's own verticalIndent is 0.
		GridData labelLData = new GridData();
		labelLData.verticalIndent  = 30;
		Label label = new Label(getFieldEditorParent(),SWT.NONE);
		label.setLayoutData(labelLData);
		
		helpButton = new Button(getFieldEditorParent(), SWT.PUSH | SWT.CENTER);
		GridData applyButtonLData = new GridData();

		applyButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH + Activator.BUTTON_WIDTH_EXTRA;
		applyButtonLData.heightHint = 28;
		applyButtonLData.verticalIndent = 0;
		applyButtonLData.horizontalAlignment = SWT.BEGINNING;
		helpButton.setLayoutData(applyButtonLData);
		helpButton.setText(Activator.getMessage("msg_Help"));
		helpButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent evt) {
				ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
				// The cast expects the action registered as moviemanager.HelpAction to be a
				// HelpAction, and the help id is set before run so the database loading topic
				// opens.
				HelpAction action=(HelpAction)aaba.getIAction("moviemanager.HelpAction");
				action.setHelpId("LoadDb");
				action.run();
			}
		});		
		
	}

    /**
     * Required by IWorkbenchPreferencePage; the constructor has already assigned the store.
     */
    public void init(IWorkbench workbench) {
    }

}
