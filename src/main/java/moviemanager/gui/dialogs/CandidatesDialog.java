/*
 * Presents candidate movies, grouped by category, in a single-selection list and reports the
 * user's choice through the plugin preference store rather than a return value. createDialogArea
 * builds a header label, the list and a six-button row, then flattens the candidate groups into
 * the list while filling a parallel key list that matches it row for row. Each button handler
 * writes preference keys such as "imdbLoadSelectedCandidate", "useAlternateSearchUrl" or
 * "cancelModalProcess" and then closes, so the caller reads those keys after the dialog returns.
 * setTitle and setCandidates must be called before the dialog area is created, and setMovie before
 * the skip-permanently button can be used.
 */
package moviemanager.gui.dialogs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.db.MovieFacade;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.Movie;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that lets the user choose the correct movie from a list of candidates.
 */

public class CandidatesDialog extends Dialog {

	/**
	 * Holds the list of candidates
	 */
	private Composite listComposite;
	
	/**
	 * For Displaying titles above the list
	 */
	private Composite labelComposite;
	
	/**
	 * Component to arrange Buttons
	 */
	private Composite buttonComposite;
	
	/**
	 * Select Button
	 */
	private Button selectButton;
	
	/**
	 * Component to arrange Buttons - in a row
	 */
	private Composite buttonRowComposite;
	
	
	/**
	 * Visible rows; the selected index is used directly as an index into candidatesImdbKey, so
	 * both must grow together.
	 */
	private List candidatesList;

	/**
	 * Prompt shown above the list
	 */
	private Label label2;
	
	/**
	 * Outer holder for labelComposite, giving the prompt its own row above the list.
	 */
	private Composite headerComposite;

	public boolean wipedb;

	public boolean removeMissing;

	public String[] locations;

	/**
	 * Cancel Button
	 */
	private Button cancelButton;
	
	/**
	 * Help Button
	 */
	private Button helpButton;

	/** 
	 * Creates the dialog
	 */
	public CandidatesDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Keys parallel to candidatesList rows; spacer and category header rows get an empty string so
	 * that later movie rows keep matching indexes.
	 */
	private ArrayList<String> candidatesImdbKey = new ArrayList<String>();

	/**
	 * Quoted into the prompt label; it is read only when the dialog area is built, so changing it
	 * afterwards has no visible effect.
	 */
	private String title = null;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Used only by the skip-permanently handler, which dereferences it without a null check.
	 */
	private Movie movie = null;

	/**
	 * Each element is cast to a Collection whose first element is the category name (String) and
	 * whose remaining elements are Movie objects.
	 */
	private ArrayList<?> candidates;

	/**
	 * Set movie object
	 * @param movie
	 */
	public void setMovie(Movie movie) {
		this.movie = movie;
	}

	/**
	 * Set candidate movie list
	 * @param candidates
	 */
	public void setCandidates(ArrayList<?> candidates) {
		this.candidates = candidates;
	}

	/**
	 * Plugin-wide preference store that serves as this dialog's output channel to whoever opened
	 * it.
	 */
	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	/**
	 * button to skip movie
	 */
	private Button skipButton;

	/**
	 * Button to skip the movie permanently
	 */
	private Button skipPermanentlyButton;

	/**
	 * Search Button
	 */
	private Button searchButton;

	/**
	 * Component ID
	 */
	public static final String ID = "moviemanager.CandidatesDialog";
	
	// Registers a drop target that accepts URLs but does nothing with them
	private void setBlankDropTarget(Composite composite) {
		// Accepts move, copy and link so that any URL drag is taken by this target rather than by
		// widgets underneath.
		int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
		DropTarget target = new DropTarget(composite, operations);
		target.setTransfer( new Transfer[] { URLTransfer.getInstance() } );
		// The adapter overrides nothing, so a dropped URL is received and then ignored.
		target.addDropListener ( new DropTargetAdapter() {} );
	}

	/**
	 * Suppresses the default button bar
	 */
	protected Control createButtonBar(Composite parent) {
		// Returning parent without adding buttons replaces JFace's default OK/Cancel bar, leaving
		// only the custom button row built in createDialogArea.
		return parent;
	}

	/**
	 * Component initialization
	 */
	public Control createDialogArea(Composite parent) {
		// Registers parent with SWTResourceManager before fonts are fetched from it below.
		SWTResourceManager.registerResourceUser(parent);
		setBlankDropTarget(parent);
		GridLayout parentLayout = new GridLayout();
		parentLayout.makeColumnsEqualWidth = true;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);
		
		{
			headerComposite = new Composite(parent, SWT.NONE);
			GridLayout headerCompositeLayout= new GridLayout();
			headerCompositeLayout.makeColumnsEqualWidth = true;
			headerComposite.setLayout(headerCompositeLayout);
			{
				labelComposite = new Composite(headerComposite, SWT.NONE);
				GridLayout labelCompositeLayout = new GridLayout();
				labelCompositeLayout.makeColumnsEqualWidth = true;
				labelCompositeLayout.marginHeight = 0;
				labelCompositeLayout.marginTop = 5;
				labelComposite.setLayout(labelCompositeLayout);
				{
					label2 = new Label(labelComposite, SWT.NONE);
					// Produces, for example, a prompt such as `...: "Alien"` when the title is
					// Alien.
					label2.setText(Activator.getMessage("msg_SelecttheMovietobeloadedfor")+":  \""+title+"\"");
					label2.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL, false, false));
				}
			}
		}
		{
			listComposite = new Composite(parent, SWT.NONE);
			GridLayout listCompositeLayout = new GridLayout();
			listCompositeLayout.numColumns = 1;
			listCompositeLayout.marginHeight = 0;
			GridData listCompositeLData = new GridData();
			listCompositeLData.grabExcessVerticalSpace = true;
			listCompositeLData.grabExcessHorizontalSpace = true;
			listCompositeLData.horizontalAlignment = GridData.FILL;
			listCompositeLData.verticalAlignment = GridData.FILL;
			listComposite.setLayoutData(listCompositeLData);
			listComposite.setLayout(listCompositeLayout);
			{
				// SWT.SINGLE guarantees getSelectionIndex refers to exactly one row, which maps to
				// one key.
				candidatesList = new List(listComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
				GridData movieLocationsListLData = new GridData();
				// Keeps the list at least 120 pixels tall even when the dialog is shrunk.
				movieLocationsListLData.minimumHeight = 120;
				movieLocationsListLData.grabExcessHorizontalSpace = true;
				movieLocationsListLData.grabExcessVerticalSpace = true;
				movieLocationsListLData.horizontalAlignment = GridData.FILL;
				movieLocationsListLData.verticalAlignment = GridData.FILL;
				candidatesList.setToolTipText(Activator.getMessage("msg_DoubleClicktoselecttheMovie"));
				candidatesList.setLayoutData(movieLocationsListLData);
				candidatesList.addMouseListener(new MouseAdapter() {
					public void mouseDoubleClick(MouseEvent evt) {
						movieLocationsListMouseDoubleClick(evt);
					}
				});
			}
		}
		{
			buttonComposite = new Composite(parent, SWT.NONE);
			GridLayout buttonCompositeLayout = new GridLayout();
			buttonCompositeLayout.makeColumnsEqualWidth = true;
			buttonCompositeLayout.marginHeight = 0;
			GridData buttonCompositeLData = new GridData();
			buttonCompositeLData.verticalIndent = 8;
			buttonCompositeLData.horizontalAlignment = GridData.FILL;
			buttonCompositeLData.grabExcessHorizontalSpace = true;
			buttonComposite.setLayoutData(buttonCompositeLData);
			buttonComposite.setLayout(buttonCompositeLayout);
			{
				buttonRowComposite = new Composite(buttonComposite, SWT.NONE);
				GridLayout buttonRowCompositeLayout = new GridLayout();
				buttonRowCompositeLayout.marginBottom = 8;
				// Six columns hold the six buttons in one row; adding a button without raising
				// this count wraps it onto a new line.
				buttonRowCompositeLayout.numColumns = 6;
				buttonRowCompositeLayout.makeColumnsEqualWidth = false;
				GridData buttonRowCompositeLData = new GridData();
				buttonRowCompositeLData.horizontalAlignment = GridData.END;
				buttonRowCompositeLData.grabExcessHorizontalSpace = true;
				buttonRowComposite.setLayoutData(buttonRowCompositeLData);
				buttonRowComposite.setLayout(buttonRowCompositeLayout);
				{
					selectButton = new Button(buttonRowComposite, SWT.PUSH | SWT.CENTER);
					GridData selectButtonLData = new GridData();
					selectButton.setLayoutData(selectButtonLData);
					selectButtonLData.horizontalAlignment = GridData.END;
					selectButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
					selectButtonLData.heightHint = 28;
					selectButton.setText("Select");
					selectButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							selectButtonWidgetSelected(evt);
						}
					});
				}
				{
					searchButton = new Button(buttonRowComposite, SWT.PUSH | SWT.CENTER);
					searchButton.setText("Alternate Search");
					GridData alternateSearchButtonLData = new GridData();
					// Twice the standard width plus 30 pixels, so the longer caption fits.
					alternateSearchButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH+Activator.BUTTON_STANDARD_WIDTH+30;
					alternateSearchButtonLData.heightHint = 28;
					alternateSearchButtonLData.horizontalIndent = 4;
					searchButton.setLayoutData(alternateSearchButtonLData);
					searchButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							searchButtonWidgetSelected(evt);
						}
					});
				}
				{
					skipButton = new Button(buttonRowComposite, SWT.PUSH | SWT.CENTER);
					skipButton.setText(Activator.getMessage("msg_SkipMovie"));
					GridData skipButtonLData = new GridData();
					skipButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH+30;
					skipButtonLData.heightHint = 28;
					skipButtonLData.horizontalIndent = 4;
					skipButton.setLayoutData(skipButtonLData);
					skipButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							skipButtonWidgetSelected(evt);
						}
					});
				}
				{
					skipPermanentlyButton = new Button(buttonRowComposite, SWT.PUSH | SWT.CENTER);
					skipPermanentlyButton.setText(Activator.getMessage("msg_SkipMoviePermanently"));
					GridData skipPermanentlyButtonLData = new GridData();
					skipPermanentlyButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH+Activator.BUTTON_STANDARD_WIDTH;
					skipPermanentlyButtonLData.heightHint = 28;
					skipPermanentlyButtonLData.horizontalIndent = 4;
					skipPermanentlyButton.setLayoutData(skipPermanentlyButtonLData);
					skipPermanentlyButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							skipPermanentlyButtonWidgetSelected(evt);
						}
					});
				}
				{
					helpButton = new Button(buttonRowComposite, SWT.PUSH | SWT.CENTER);
					GridData helpButtonLD = new GridData();
					helpButtonLD.widthHint = Activator.BUTTON_STANDARD_WIDTH;
					helpButtonLD.heightHint = 28;
					helpButtonLD.horizontalIndent = 4;
					helpButton.setLayoutData(helpButtonLD);
					helpButton.setText(Activator.getMessage("msg_Help")); 
					helpButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							// Opens the shared help action at the "LoadDb" topic; the cast assumes
							// the registered action is a HelpAction.
							ApplicationActionBarAdvisor aaba = ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
							HelpAction action = (HelpAction)aaba.getIAction("moviemanager.HelpAction");
							action.setHelpId("LoadDb");
							action.run();
						}
					});
				}
				{
					cancelButton = new Button(buttonRowComposite, SWT.PUSH | SWT.CENTER);
					cancelButton.setText(Activator.getMessage("msg_Cancel"));
					GridData cancelButtonLData = new GridData();
					cancelButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
					cancelButtonLData.heightHint = 28;
					cancelButtonLData.horizontalIndent = 4;
					cancelButton.setLayoutData(cancelButtonLData);
					cancelButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							cancelButtonWidgetSelected(evt);
						}
					});
				}
			}
		}
		// Currently a no-op hook.
		loadPreferences();
		// Puts keyboard focus in the list so arrow keys select at once.
		candidatesList.setFocus();
		// Each entry is a collection: a category name followed by its movies
		Iterator<?> it = candidates.iterator();
		while(it.hasNext()){
			// A null or empty group is skipped without adding any rows.
			Collection<?> results = (Collection<?>) it.next();
			if(results == null || results.isEmpty())
				continue;
			Iterator<?> categoryResults = results.iterator();
			try{
				// Example: groups [ "Exact", m1, m2 ] and [ "Popular", m3 ] give rows "",
				// "Exact:", "      t1", "      t2", "", "Popular:", "      t3" with keys "", "",
				// k1, k2, "", "", k3.
				String category = (String)categoryResults.next();
				String s = "";
				candidatesList.add(s);
				candidatesList.add(category+":");
				candidatesImdbKey.add(s);
				candidatesImdbKey.add(s);
			}catch(Exception e){
				// If the first element is not a String, nothing has been added yet, and the whole
				// group is logged and skipped.
				GuiUtils.logError(e);
				continue;
			}
			while(categoryResults.hasNext()) {
				try{
					// An element that is not a Movie is logged and skipped while the loop
					// continues with the next element.
					Movie movie = (Movie) categoryResults.next();
					candidatesImdbKey.add(movie.getImdbKey());
					candidatesList.add("      "+movie.getTitle());
				}catch(Exception e){
					GuiUtils.logError(e);
					continue;
				}
			}
		}
		// Resets the flag on every opening so an earlier alternate-search request does not carry
		// over to this lookup.
		ips.setValue("useAlternateSearchUrl", false);
		GuiUtils.setDefaultColors(parent);
		return parent;
	}

	/**
	 * loads the set preferences; currently nothing is loaded
	 */
	private void loadPreferences() {
	}

	/**
	 * saves set preferences and eventually closes
	 */
	private void savePreferencesAndClose() {
		// Clears the result first, so a failed validation leaves the caller with an empty
		// selection.
		ips.setValue("imdbLoadSelectedCandidate", "");
		if(!validate())
			return;
		// Safe to index because validate has just confirmed that a row is selected.
		String temp = candidatesImdbKey.get(candidatesList.getSelectionIndex());
		temp = temp.trim();
		// A key that is blank after trimming is rejected and the dialog stays open.
		if(temp.equals("")){
			GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseselectacandidateMovie"));
			return;
		}
		ips.setValue("imdbLoadSelectedCandidate", temp);
		close();
	}

	/**
	 * Checks that a candidate movie with a valid IMDb key is selected
	 */
	private boolean validate() {
		// -1 means no row is selected.
		if(candidatesList.getSelectionIndex() == -1){
			GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseselectacandidateMovie"));
			return false;
		}
		String temp = candidatesImdbKey.get(candidatesList.getSelectionIndex());
		// Keys must start with "tt" and have at least 9 characters, for example "tt1234567";
		// spacer and header rows hold "" and fail here, so clicking them cannot close the dialog.
		if(temp ==null || temp.length()<9 || !temp.startsWith("tt")){
			GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseselectacandidateMovie"));
			return false;
		}
		return true;
	}

	/**
	 * Action called when the User double clicks on the list <BR>Saves the selected candidate and closes
	 * @param evt MouseEvent
	 * @see MouseEvent
	 */
	private void movieLocationsListMouseDoubleClick(MouseEvent evt) {
		// savePreferencesAndClose validates again, but it is reached only after this check has
		// passed, so the error box appears at most once.
		if(validate()){
			savePreferencesAndClose();
		}
	}

	/**
	 * Action called when the User selects the Select Button 
	 * @param evt SelectionEvent
	 * @see SelectionEvent
	 */
	private void selectButtonWidgetSelected(SelectionEvent evt) {
		if(validate()){
			savePreferencesAndClose();
		}
	}
	
	/**
	 * Requests a new search using the alternate search url
	 * @param evt SelectionEvent
	 * @see SelectionEvent
	 */
	private void searchButtonWidgetSelected(SelectionEvent evt) {
		// Leaves imdbLoadSelectedCandidate untouched; the caller sees only the flag, which asks it
		// to search again with the alternate URL.
		ips.setValue("useAlternateSearchUrl", true);
		close();
	}
	
	/**
	 * Action : User clicks on the skip Button  
	 * @param evt SelectionEvent
	 * @see SelectionEvent 
	 */
	private void skipButtonWidgetSelected(SelectionEvent evt) {
		// "skipMovie" is the sentinel that tells the caller to move on without loading this movie.
		ips.setValue("imdbLoadSelectedCandidate", "skipMovie");
		close();
	}
	
	/**
	 * action when user clicks to skip permanently
	 * @param evt SelectionEvent
	 * @see SelectionEvent 
	 */
	private void skipPermanentlyButtonWidgetSelected(SelectionEvent evt){
		// The flag is always set on the in-memory movie but written to the database only when the
		// id is positive, meaning the movie already has a stored row.
		movie.setSkipLookup(true);
		if(movie.getId() > 0){
			try {
				MovieFacade.updateMovieSkipLookup(movie, null);						
			} catch (SQLException e) {
				// A database failure is only logged; the dialog still returns "skipMovie", so the
				// in-memory flag may differ from the stored one.
				GuiUtils.logError(e);			
			}			
		}
		ips.setValue("imdbLoadSelectedCandidate", "skipMovie");
		close();
	}

	/**
	 * Action when User click the cancel Button
	 * @param evt SelectionEvent
	 * @see SelectionEvent
	 */
	private void cancelButtonWidgetSelected(SelectionEvent evt) {
		ips.setValue("imdbLoadSelectedCandidate", "");
		// Besides clearing the selection, this flag tells the caller to stop the whole modal
		// process, not just this movie.
		ips.setValue("cancelModalProcess", true);
		close();
	}
}
