/*
 * Builds the preference page that sets what a movie lookup loads: whether to show the list of
 * candidate movies, one checkbox per movie detail, options for new-only and actor loading, a cap
 * on actors per movie, and a help button. In GRID mode getFieldEditorParent returns one shared
 * composite, so the order of creation is the order on screen. Plain Labels act as headings and
 * blank spacer rows between the field editors. Each editor reads and writes the plugin preference
 * store under its key string.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.gui.action.HelpAction;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ImdbPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ImdbPreferencePage() {
		// GRID puts every editor in one grid whose column count grows to fit the editor with the
		// most controls; the headings below span three columns, which fills a row when the grid is
		// three columns wide.
		super(FieldEditorPreferencePage.GRID);

		// The store has to be in place before the page builds its contents, because the field
		// editors are bound to it and load their values from it at that point.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());		
	}

	@Override
	public void createFieldEditors() {
	    // Heading for the candidate-list option; spanning three columns makes the checkbox after
	    // it start a new row.
	    GridData gridData1a = new GridData ();
	    gridData1a.horizontalSpan = 3;
	    Label label1a = new Label(getFieldEditorParent(), SWT.NONE);
	    label1a.setText(Activator.getMessage("msg_ShouldtheListofMovieCandidatesBeShown")+ Activator.getColon());
        label1a.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label1a.setLayoutData(gridData1a);
	    
		// The key string is the preference name this checkbox loads and saves, so renaming it
		// leaves any value saved under the old name unused.
		addField(new BooleanFieldEditor("imdbLoadSelectACandidate", Activator.getMessage("msg_DisplayAllPossibleCandidates"),  getFieldEditorParent())); 
	    
	    // An empty label that only serves as a full-width blank row between sections.
	    GridData gridData1b = new GridData ();
	    gridData1b.horizontalSpan = 3;
	    Label label1b = new Label(getFieldEditorParent(), SWT.NONE);
	    label1b.setText("");
	    label1b.setLayoutData(gridData1b);
	    
	    
	    
		GridData gridData1 = new GridData ();
	    gridData1.horizontalSpan = 3;
		Label label1 = new Label(getFieldEditorParent(), SWT.NONE);
	    label1.setText(Activator.getMessage("msg_Choosewhichfieldstoloadduringlookups")+":");
	    label1.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label1.setLayoutData(gridData1);
	    
		// One checkbox for each movie detail a lookup can fill in; their order here is their order
		// on the page.
		addField(new BooleanFieldEditor("imdbLoadTitle", Activator.getMessage("msg_LoadMovieTitle"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadGenre", Activator.getMessage("msg_LoadMovieGenre"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadDirector", Activator.getMessage("msg_LoadMovieDirector"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadWriter", Activator.getMessage("msg_LoadMovieWriter"),  getFieldEditorParent())); 
    	addField(new BooleanFieldEditor("imdbLoadYear", Activator.getMessage("msg_LoadMovieYear"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadCast", Activator.getMessage("msg_LoadMovieCast"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadDuration", Activator.getMessage("msg_LoadMovieDuration"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadRating", Activator.getMessage("msg_LoadMovieRating"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadClassification",  Activator.getMessage("msg_LoadMovieClassification"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadDescription", Activator.getMessage("msg_LoadMovieDescription"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadImage",  Activator.getMessage("msg_LoadMoviePoster"),  getFieldEditorParent())); 
        addField(new BooleanFieldEditor("imdbLoadLargeImages",  Activator.getMessage("msg_LoadLargeMoviePoster"),  getFieldEditorParent()));
        
        GridData gridData = new GridData ();
	    gridData.horizontalSpan = 3;
	    Label label = new Label(getFieldEditorParent(), SWT.NONE);
	    label.setText("");
	    label.setLayoutData(gridData);

	    // A new GridData is created rather than reusing the spacer's, because SWT layout data must
	    // not be shared by two controls.
	    gridData = new GridData ();
	    gridData.horizontalSpan = 3;
	    
	    label = new Label(getFieldEditorParent(), SWT.NONE);
	    label.setText(Activator.getMessage("msg_OtherMovieLoadSettings") + ":");
	    label.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
	    label.setLayoutData(gridData);
	    
	    addField(new BooleanFieldEditor("imdbLoadNewMoviesOnly", Activator.getMessage("msg_Non-loadednewMoviesonly(recommended)"),  getFieldEditorParent()));
	    addField(new BooleanFieldEditor("imdbLoadNewActorsOnly", Activator.getMessage("msg_Non-loadednewActorsonly(recommended)"),  getFieldEditorParent()));
	    addField(new BooleanFieldEditor("imdbLoadActorImage", Activator.getMessage("msg_LoadActorsimageduringMovielookupnotethiswillslowdowntheIMDblookupconsiderably"), getFieldEditorParent()));
        
		// The text limit of 3 characters fits the top of the 5 to 999 range, since 999 has three
		// digits.
		MyIntegerFieldEditor ife2 = new MyIntegerFieldEditor("imdbMaximumActorsdLoaded", Activator.getMessage("msg_MaximumnumberofActorstoloadpermovie") + ":", getFieldEditorParent(), 3);
		ife2.setTextLimit(3);
		ife2.setValidRange(5,999);
		ife2.setEmptyStringAllowed(false);
		addField(ife2);
        
		Button helpButton = new Button(getFieldEditorParent(), SWT.PUSH | SWT.CENTER);
		GridData applyButtonLData = new GridData();
		applyButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH + Activator.BUTTON_WIDTH_EXTRA;
		applyButtonLData.heightHint = 28;
		// The 10-pixel indent separates the help button from the actor limit field above it.
		applyButtonLData.verticalIndent = 10;
		applyButtonLData.horizontalAlignment = SWT.BEGINNING;
		
		helpButton.setLayoutData(applyButtonLData);
		helpButton.setText(Activator.getMessage("msg_Help"));
		helpButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The cast expects the action registered as moviemanager.HelpAction to be a
				// HelpAction, and the help id must be set before run so that run opens the IMDb
				// lookup topic.
				ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
				HelpAction action=(HelpAction)aaba.getIAction("moviemanager.HelpAction");
				action.setHelpId("ImdbLookup");
				action.run();
			}
		});	
}

    /**
     * Required by IWorkbenchPreferencePage; nothing is done here because the constructor already
     * assigns the store.
     */
    public void init(IWorkbench workbench) {
    }

}
