/*
 * Shows a modal question built from two caller-set strings and answers it with a Yes and a No
 * button, which replace JFace's standard button bar. Callers set the messages before open(),
 * because createDialogArea reads them once while building the dialog area. Yes closes with OK and
 * No closes with CANCEL, so the caller reads the answer from open()'s return code. The form
 * toolkit created while building the area is released through dispose().
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.resource.SWTResourceManager;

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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Class YesNoDialog.
 */
public class YesNoDialog extends Dialog {
	
	/** The first message. */
	private String firstMessage="";
	
	/**
	 * Sets the first message.
	 * 
	 * @param firstMessage the new first message
	 */
	public void setFirstMessage(String firstMessage) {
		// Takes effect only if set before the dialog area is created, and it becomes the section
		// title.
		this.firstMessage = firstMessage;
	}
	
	/** The second message. */
	private String secondMessage="";
	ProgressBar progressBar;
	private FormToolkit formToolkit;
	
	public static final String ID="moviemanager.YesNoDialog";
	/**
	 * Sets the second message.
	 * 
	 * @param secondMessage the new second message
	 */
	public void setSecondMessage(String secondMessage) {
		// A null or empty value leaves out the second-message label and both spacers, so only the
		// buttons appear under the title.
		this.secondMessage = secondMessage;
	}
	/**
	 * Instantiates a new yes/no dialog.
	 * 
	 * @param parentShell the parent shell
	 */
	public YesNoDialog(Shell parentShell) {
		
		super(parentShell);
	}
	
	/**
	 * formToolkit is assigned only in createDialogArea, so calling this before the dialog area
	 * exists throws NullPointerException.
	 */
	public void dispose() {
		formToolkit.dispose();
		
	}
	
	@Override
	protected Control createContents(final Composite parent) {
		
		Control contents = super.createContents(parent);
		
		return contents;
	}
	
	/**
	 * Attaches a drop target for copy, move and link drops of URLs; the listener overrides no
	 * adapter method, so nothing here acts on a drop.
	 */
	private void setBlankDropTarget(Composite composite) {
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		DropTarget target = new DropTarget(composite, operations);		
		target.setTransfer(new Transfer[]{URLTransfer.getInstance()});
		target.addDropListener(new DropTargetAdapter(){});	
		
	}
	/**
	 * Create the button bar
	 * @param parent the parent composite
	 * @return Control
	 */
	protected Control createButtonBar(Composite parent)
	{
		// Returning the parent instead of building a bar means no standard OK/Cancel buttons are
		// made; the Yes and No buttons in the dialog area take their place.
		return parent;
	}

	/**
	 * Builds a scrolled form with one titled section whose two-column grid holds the optional
	 * second message and the buttons, then returns the parent rather than the form.
	 */
	public Control createDialogArea(final Composite parent){
		
		setBlankDropTarget(parent);
		
		 formToolkit = new FormToolkit(Display.getDefault());
		 ScrolledForm form = formToolkit.createScrolledForm(parent);
		form.getBody().setLayout(new GridLayout(1, false));
		
		
		Section section=formToolkit.createSection(form.getBody(),Section.TITLE_BAR);
		GridData gd=new GridData(SWT.CENTER,
				SWT.CENTER, true,false);
		section.setLayoutData(gd);
		
		Composite sectionComposite=formToolkit.createComposite(section,SWT.WRAP);
		// Two columns: with a second message, the top spacer fills row 1 and the message takes one
		// cell of row 2. The lower spacer can't fit in the one free cell, so it wraps to row 3,
		// and Yes and No share row 4. Without a message, Yes and No share row 1.
		GridLayout layout=new GridLayout(2,false);
		sectionComposite.setLayout(layout);
		formToolkit.paintBordersFor(sectionComposite);
		section.setText(this.firstMessage);
		section.setClient(sectionComposite);
		section.setExpanded(true);
		
		Label label=null; 
		if (secondMessage!=null && !secondMessage.equals("")){
			
			// invisible spacer above the second message
			label = new Label(sectionComposite, SWT.FLAT);
			gd=new GridData(SWT.FILL,
					SWT.CENTER, true,false);
			gd.horizontalSpan=2;
			gd.heightHint=20;
			label.setLayoutData(gd);
			// Hidden but still laid out, so its 20-pixel height stays as blank vertical space.
			label.setVisible(false);
			
			Label secondMessageLabel= new Label(sectionComposite, SWT.FLAT);
			gd=new GridData(SWT.FILL,
					SWT.CENTER, true,false);
			gd.verticalIndent=20;
			secondMessageLabel.setText(secondMessage);
			secondMessageLabel.setFont(SWTResourceManager.getFont("Tahoma", 11, SWT.BOLD, false, false));
			secondMessageLabel.setLayoutData(gd);
			
			// invisible spacer below the second message
			label = new Label(sectionComposite, SWT.FLAT);
			gd=new GridData(SWT.FILL,
					SWT.CENTER, true,false);
			gd.horizontalSpan=2;
			gd.heightHint=10;
			label.setLayoutData(gd);
			label.setVisible(false);
		}
		GridData gridData= new GridData();
		gridData.heightHint=12;
		
		Button yesButton=new Button(sectionComposite,SWT.FLAT);
		gd=new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		gd.heightHint=20;
		gd.verticalIndent=20;
		gd.horizontalIndent=0;
		yesButton.setText(Activator.getMessages().getString("msg_Yes"));
		yesButton.setLayoutData(gd);
		yesButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) { 
				// open() returns this code once the dialog closes, and No sets CANCEL instead.
				setReturnCode(OK);
				close();
			}
			
		});
		
		Button noButton=new Button(sectionComposite,SWT.FLAT);
		gd=new GridData(SWT.BEGINNING,SWT.CENTER,false,false);
		gd.heightHint=20;
		gd.verticalIndent=20;
		gd.horizontalIndent=10;
		noButton.setText(Activator.getMessages().getString("msg_No"));
		noButton.setLayoutData(gd);
		noButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) { 
				setReturnCode(CANCEL);
				close();
			}
			
		});
		
		return parent;
	}
	
}
