/*
 * Builds a grid-layout preferences page, bound to the plug-in's preference store, for choosing how
 * movies are played. Field editors save under the keys "player", "useAlternatePlayer",
 * "alternatePlayer", "playFromParentFolder" and "useDefaultPlayer". Those keys hold a primary
 * player path, an alternate player path with its on/off switch, a flag to pass the movie's parent
 * folder instead of the file, and a flag to use the players associated with file extensions.
 * Labels between the editors are headings or blank spacer rows that fill a whole grid row. A Help
 * button at the end runs the shared help action with the "MoviePlayer" help target.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.gui.action.HelpAction;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PlayerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * GRID style lets the page set its column count from the editor with the most controls, so
	 * every editor lines up. The store is set here, before JFace calls createFieldEditors, so each
	 * editor loads and saves its value in the activator's store.
	 */
	public PlayerPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	/**
	 * Every control is added to the same getFieldEditorParent composite, so the order on screen
	 * follows the order of statements here. Moving a label or addField call moves it on the page.
	 */
	public void createFieldEditors() {

		GridData gridData10 = new GridData();
		// A FileFieldEditor uses three cells (label, text box, browse button), so the grid has
		// three columns. A span of 3 lets a heading label take a full row instead of a single
		// cell.
		gridData10.horizontalSpan = 3;
		Label label10 = new Label(getFieldEditorParent(), SWT.NONE);
		label10.setText(Activator.getMessage("msg_MovieManagerMediaPlayerOptions")+Activator.getColon());
		label10.setFont(SWTResourceManager.getFont("Tahoma",10,0,false,false));
	    label10.setLayoutData(gridData10);

		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 3;
		Label label1 = new Label(getFieldEditorParent(), SWT.NONE);
		// An empty label spanning the row acts as a blank spacer between groups of settings.
		label1.setText("");
	    label1.setLayoutData(gridData1);

		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 3;
		Label label2 = new Label(getFieldEditorParent(), SWT.NONE);
		label2.setText(Activator.getMessage("msg_Selecttheprimaryandalternatemediaplayers")+":");
		label2.setFont(SWTResourceManager.getFont("Tahoma",10,0,false,false));
	    label2.setLayoutData(gridData2);

	    // Each FileFieldEditor stores the chosen executable path as a string under its key. The
	    // checkbox between them holds the on/off state for the alternate player.
	    addField(new FileFieldEditor("player", Activator.getMessage("msg_PrimaryMovieplayer")+":", getFieldEditorParent()));
		addField(new BooleanFieldEditor("useAlternatePlayer",Activator.getMessage("msg_Usealternatemediaplayer"), getFieldEditorParent()));
	    addField(new FileFieldEditor("alternatePlayer", Activator.getMessage("msg_AlternateMovieplayer")+":", getFieldEditorParent()));

	    GridData gridData8 = new GridData();
	    gridData8.horizontalSpan = 3;
	    Label label8 = new Label(getFieldEditorParent(), SWT.NONE);
	    label8.setText("");
	    label8.setLayoutData(gridData8);

		GridData gridData6 = new GridData();
		gridData6.horizontalSpan = 3;
		Label label6 = new Label(getFieldEditorParent(), SWT.NONE);
		label6.setText(Activator.getMessage("msg_PlayMoviesbypassingtheMovieparentfoldertothemediaplayerinsteadoftheMoviefile")+":");
		label6.setFont(SWTResourceManager.getFont("Tahoma",10,0,false,false));
	    label6.setLayoutData(gridData6);

	    addField(new BooleanFieldEditor("playFromParentFolder",Activator.getMessage("msg_PasstheMovieParentfoldertothemediaplayer"), getFieldEditorParent()));

		GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 3;
		Label label5 = new Label(getFieldEditorParent(), SWT.NONE);
		label5.setText("");
	    label5.setLayoutData(gridData5);

	    Label label7 = new Label(getFieldEditorParent(), SWT.NONE);
	    label7.setText("");
	    label7.setLayoutData(gridData5);

		GridData gridData4 = new GridData();
		gridData4.horizontalSpan = 3;
		Label label4 = new Label(getFieldEditorParent(), SWT.NONE);
		label4.setText(Activator.getMessage("msg_OR"));
		label4.setFont(SWTResourceManager.getFont("Tahoma",10,0,false,false));
	    label4.setLayoutData(gridData4);

		// The label4 variable is reused for a second label. The first label stays on the page,
		// since the variable only held a reference.
		label4 = new Label(getFieldEditorParent(), SWT.NONE);
		label4.setText(Activator.getMessage("msg_Usethesystemdefaultmediaplayers(thiswilloverridetheaboveoptions)")+":");
		label4.setFont(SWTResourceManager.getFont("Tahoma",10,0,false,false));
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 3;
	    label4.setLayoutData(gridData3);

		addField(new BooleanFieldEditor("useDefaultPlayer",Activator.getMessage("msg_Usethemediaplayersassociatedwiththefileextensions"), getFieldEditorParent()));

	    Button helpButton = new Button(getFieldEditorParent(), SWT.PUSH | SWT.CENTER);
	    GridData applyButtonLData = new GridData();
	    // The width comes from the shared button constants, so this button matches the size of
	    // buttons elsewhere. The vertical indent of 20 separates it from the last checkbox.
	    applyButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH+Activator.BUTTON_WIDTH_EXTRA;
	    applyButtonLData.heightHint = 28;
	    applyButtonLData.verticalIndent = 20;
	    applyButtonLData.horizontalAlignment = GridData.BEGINNING;
	    helpButton.setLayoutData(applyButtonLData);
	    helpButton.setText(Activator.getMessage("msg_Help"));
	    helpButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent evt) {
	    		// The help action is looked up by its id in the application's action registry. The
	    		// cast requires that id to be registered as a HelpAction.
	    		ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
	    		HelpAction action = (HelpAction)aaba.getIAction("moviemanager.HelpAction");
	    		// set the help target
	    		action.setHelpId("MoviePlayer");
	    		action.run();
	    	}
	    });

	}

	/**
	 * Nothing to set up, because the preference store was already set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

}
