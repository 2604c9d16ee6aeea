/*
 * Shows a dialog for loading actor data from IMDb, with two checkbox options stored in the plugin
 * preference store and Lookup, Help and Close buttons. Lookup checks that IMDb can be reached,
 * saves the options, then runs ImdbActorLoader in a cancelable progress dialog on a background
 * thread. If setActors received a non-empty collection, only those actors are loaded and the
 * dialog closes afterwards; otherwise null is passed to the loader and the dialog stays open. The
 * cancelModalProcess preference is cleared before and after each run and, when set during a run,
 * suppresses the completion message.
 */
package moviemanager.gui.dialogs;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import moviemanager.Activator;
import moviemanager.ApplicationActionBarAdvisor;
import moviemanager.generate.ImdbActorLoader;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.vo.Actor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ImdbActorLookupDialog extends Dialog
{
	private Composite composite6;
	private Composite composite4;
	private Composite composite10;
	private	Label label4;
	private Composite composite8;
	private Button lookupButton;
	private Label pageOptionsLabel;
	ProgressBar progressBar;
	private Button closeButton;
	/**
	 * Captured from the active workbench window when the dialog is constructed; it gets the wait
	 * cursor and is passed to the loader.
	 */
	private Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	private Button avoidWithImageAlreadyButton;
	private Button helpButton;
	private Button newActorsOnlyButton;
	/**
	 * Preference store holding the two checkbox options and the cancelModalProcess flag.
	 */
	private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	/**
	 * Null or empty means the lookup is not limited to a given set of actors.
	 */
	private Collection<Actor> actors = null;


	public static final  String ID  = "moviemanager.ImdbActorLookupDialog";

	/**
	 * Must be called before Lookup is pressed to take effect, since the collection is read inside
	 * the progress runnable.
	 */
	public void setActors(Collection<Actor> actors) {
		this.actors = actors;
	}

	// ================================================================
	// Public
	// ================================================================
	public ImdbActorLookupDialog(Shell parentShell)
	{
		super(parentShell);

	}


	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}

	/**
	 * Returning the parent unchanged means no standard button bar is created; the dialog area
	 * supplies its own buttons.
	 */
	protected Control createButtonBar(Composite parent) {
	  return parent;
	}

	/**
	 * Registers URL drops with a listener whose callbacks are the empty defaults, so a dropped URL
	 * gets no handling here.
	 */
	private void setBlankDropTarget(Composite composite)  {
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        DropTarget target = new DropTarget(composite, operations);

        // Accept URL drops and ignore them
        Transfer[] types = new Transfer[] {URLTransfer.getInstance()};
        target.setTransfer(types);

       target.addDropListener(new DropTargetAdapter() {
       });
    }


	/**
	 * Lays out, top to bottom, the note and two checkboxes, a separator, and a right-aligned
	 * three-column row of buttons, then fills the checkboxes from the preferences.
	 */
	public Control createDialogArea(Composite parent)
	{
		
		SWTResourceManager.registerResourceUser(parent);

		setBlankDropTarget(parent);

		parent.getShell().setText(Activator.getMessage("msg_GetActorInformationfromIMDbViatheInternet"));
		GridLayout parentLayout = new GridLayout();
		parentLayout.makeColumnsEqualWidth = true;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		this.composite4 = new Composite(parent, SWT.NULL);
		GridLayout composite4Layout = new GridLayout();
		composite4Layout.makeColumnsEqualWidth = true;
		composite4Layout.marginTop = 5;
		GridData composite4LData = new GridData();
		composite4LData.grabExcessHorizontalSpace = true;
		this.composite4.setLayoutData(composite4LData);
		this.composite4.setLayout(composite4Layout);
		{
			pageOptionsLabel = new Label(composite4, SWT.NULL);
			GridData pageOptionsLabelLData = new GridData();
			pageOptionsLabel.setLayoutData(pageOptionsLabelLData);
			pageOptionsLabel.setText(Activator.getMessage("msg_noteThislookupwilltakealongtime"));
			pageOptionsLabel.setFont(SWTResourceManager.getFont("Tahoma",	10, 0, false, false));
		}
		{
			newActorsOnlyButton = new Button(composite4, SWT.CHECK | SWT.LEFT);
			newActorsOnlyButton.setText(Activator.getMessage("msg_Loadnew(non-loaded)Actorsonly(recommended)"));
			GridData gridData = new GridData();
			gridData.verticalIndent = 2;
			gridData.horizontalSpan = 2;
			newActorsOnlyButton.setLayoutData(gridData);


		}
		{
			this.avoidWithImageAlreadyButton = new Button(this.composite4, SWT.CHECK);
			GridData gridData1 = new GridData();
			gridData1.verticalIndent = 3;
			this.avoidWithImageAlreadyButton.setLayoutData(gridData1);
			this.avoidWithImageAlreadyButton.setText(Activator.getMessage("msg_DontlookupActorsthatalreadyhaveapicture(recommended)"));
			// Toggling this box saves both options at once, while the new-actors box has no
			// listener and is saved only here or when Lookup runs.
			this.avoidWithImageAlreadyButton.addSelectionListener( new SelectionAdapter()	{
				public void widgetSelected(SelectionEvent evt)	{
					savePreferences();
				}

			});
		}


		composite6 = new Composite(parent, SWT.NULL);
		GridLayout composite6Layout = new GridLayout();
		composite6Layout.makeColumnsEqualWidth = true;
		composite6Layout.marginHeight = 0;
		composite6Layout.marginTop = 20;
		GridData composite6LData = new GridData();
		composite6LData.horizontalAlignment = SWT.FILL;
		composite6LData.grabExcessHorizontalSpace = true;
		composite6.setLayoutData(composite6LData);
		composite6.setLayout(composite6Layout);
		{
			label4 = new Label(composite6, SWT.SHADOW_IN | SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BORDER);
			GridData label4LData = new GridData();
			label4LData.grabExcessHorizontalSpace = true;
			label4LData.horizontalAlignment = SWT.FILL;
			label4.setLayoutData(label4LData);
		}

		composite10 = new Composite(parent, SWT.NULL);
		GridLayout composite10Layout = new GridLayout();
		composite10Layout.makeColumnsEqualWidth = true;
		composite10Layout.marginHeight = 0;
		GridData composite10LData = new GridData();
		composite10LData.verticalIndent = 5;
		composite10LData.grabExcessHorizontalSpace = true;
		composite10LData.horizontalAlignment = GridData.FILL;
		composite10.setLayoutData(composite10LData);
		composite10.setLayout(composite10Layout);
		{
			composite8 = new Composite(composite10, SWT.NULL);
			GridLayout composite8Layout = new GridLayout();
			composite8Layout.makeColumnsEqualWidth = false;
			composite8Layout.numColumns = 3;
			GridData composite8LData = new GridData();
			composite8LData.horizontalAlignment = GridData.END;
			composite8LData.grabExcessHorizontalSpace = true;
			composite8.setLayoutData(composite8LData);
			composite8.setLayout(composite8Layout);
			{
				lookupButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
				GridData lookupButtonLData = new GridData();
				lookupButtonLData.heightHint = 28;
				lookupButton.setLayoutData(lookupButtonLData);
				lookupButton.setText(Activator.getMessage("msg_Lookup"));
				lookupButton.addSelectionListener(new SelectionAdapter()	{
					public void widgetSelected(SelectionEvent evt)	{
						lookupButtonWidgetSelected(evt);
					}
				});
			}

			{
				helpButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
				GridData applyButtonLData = new GridData();
				applyButtonLData.heightHint = 28;
				applyButtonLData.horizontalIndent = 15;
				helpButton.setLayoutData(applyButtonLData);
				helpButton.setText(Activator.getMessage("msg_Help"));
				helpButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt)
					{
						ApplicationActionBarAdvisor aaba =
							ApplicationActionBarAdvisor.getApplicationActionBarAdvisor();
						HelpAction action = (HelpAction)aaba.getIAction("moviemanager.HelpAction");
						action.setHelpId("ImdbLookup");
						action.run();
					}
				});
			}
			{
				closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
				closeButton.setText(Activator.getMessage("msg_Close"));
				GridData closeButtonLData = new GridData();
				closeButtonLData.heightHint = 28;
				closeButtonLData.horizontalIndent = 5;
				closeButton.setLayoutData(closeButtonLData);
				closeButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt)
					{
						
						closeButtonWidgetSelected(evt);
					}
				});
			}
		}

		// An empty label 5 pixels high adds a margin below the button row.
		Label label5 = new Label(parent, SWT.NULL);
	    GridData gridData2 = new GridData();
	    gridData2.heightHint = 5;
	    label5.setLayoutData(gridData2);
	    label5.setText("");

		// Must run after both checkboxes exist, because loadPreferences writes directly into them.
		loadPreferences();

		GuiUtils.setDefaultColors(parent);
		return parent;
	}

	private boolean validate() {
		return true;
	}

	private void loadPreferences() {
		this.avoidWithImageAlreadyButton.setSelection(
				ips.getBoolean("actorAvoidWithImageAlready"));
		this.newActorsOnlyButton.setSelection(
				ips.getBoolean("imdbLoadNewActorsOnly"));

	}

	private void savePreferences() {
		// This local store shadows the field but is taken from the same Activator default.
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		ips.setValue("actorAvoidWithImageAlready",
				this.avoidWithImageAlreadyButton.getSelection());
		ips.setValue("imdbLoadNewActorsOnly",
				this.newActorsOnlyButton.getSelection());

	}

	/**
	 * Runs the whole lookup. A failed connection test returns before the options are saved or the
	 * cursor changes.
	 */
	private void lookupButtonWidgetSelected(SelectionEvent evt)
	{
		// Cleared first so that a cancel left over from an earlier run does not hide this run's
		// completion message.
		ips.setValue("cancelModalProcess", false);

		if(!HTTPConnection.testConnection("http://akas.imdb.com")) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnecttoimdb.Pleasecheckyourinternetconnectionandproxysettings"));
			return;
		}
		if(this.validate())
		{
			this.savePreferences();

			// The wait cursor is a native resource, so the finally block below both resets the
			// shell cursor and disposes it.
			Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
			shell.setCursor(cursor);
			try
			{
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				// The first argument forks the runnable onto a non-UI thread and the second shows
				// a Cancel button; exceptions thrown inside reach the catch below wrapped in
				// InvocationTargetException.
				pmd.run(true, true, new IRunnableWithProgress() {
		            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		            	// The task size starts as the total actor count and is replaced by the
		            	// collection size when a non-empty collection was set.
		            	int size = new ActorModel().getActorCount();
		            	if(actors != null && !actors.isEmpty()) {
		            		size = actors.size();
		            	}
		            	
		            	// For example, 40 actors give a task of 45 work units.
		            	monitor.beginTask(Activator.getMessage("msg_PerformingIMDbActorLookup"),
		            			size +5);
		            	if(actors != null && !actors.isEmpty())
		            		ImdbActorLoader.getImdbLoader().loadAllActorImdbData(actors, monitor, shell);
		            	else
		            		ImdbActorLoader.getImdbLoader().loadAllActorImdbData(null, monitor, shell);
		            	monitor.done();
		            }

		        });


				// Called after the loader finishes and before the status line is refreshed from
				// the current view part.
				ActorModel.getActorModel().getAllActors();
				GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
				// The completion message appears only when the flag was not set during the run;
				// the flag is then cleared for the next run.
				if(!ips.getBoolean("cancelModalProcess"))
					GuiUtils.infoMessageBox(
						Activator.getMessage("msg_IMDbActorLookupIsComplete"));
				ips.setValue("cancelModalProcess", false);
				// The dialog closes after a lookup of a given set of actors, but stays open after
				// a full lookup.
				if(actors != null && !actors.isEmpty())
					close();
			}
			catch(Exception ex)
			{
				// Any failure from the run is logged and shown to the user, and the dialog stays open.
				GuiUtils.logError(ex);
				// The wrapper's cause is shown when one exists, so the message names the loader's
				// own exception rather than InvocationTargetException.
				Throwable cause = (ex instanceof InvocationTargetException && ex.getCause() != null)
						? ex.getCause() : ex;
				GuiUtils.errorMessageBox(cause.toString());
			}
			finally {
				shell.setCursor(null);
				cursor.dispose();
			}
		}
	}


	/**
	 * Close just closes the dialog; the options are not saved here.
	 */
	private void closeButtonWidgetSelected(SelectionEvent evt)
	{
		this.close();
	}


} // END Dialog
