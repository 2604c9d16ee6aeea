/*
 * Displays a fixed licence notice in a small dialog with one Close button. createDialogArea sets
 * the shell title, gives the dialog area a one-column grid, and stacks a read-only styled text, an
 * empty spacer label and a composite holding the button. The standard button bar is suppressed,
 * and the Close button's selection goes through closeButtonWidgetSelected to close(). URL drags
 * over the dialog area are taken by a drop target whose listener does nothing.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class LicenceDialog extends Dialog {

	private Label label5;
	private Composite composite8;
	ProgressBar progressBar;
	private Button closeButton;
	
	public static final String ID = "moviemanager.licenceDialog";

	/**
	* LicenceDialog constructor.
	* @param parentShell org.eclipse.swt.widgets.Shell
	*/
	public LicenceDialog(Shell parentShell) {
		super(parentShell);
	}

	
	/**
	 * JFace's Dialog.createContents calls createDialogArea and createButtonBar; its result is
	 * returned unchanged.
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}
	/*
	 * Registers a drop target for URLs that ignores all drops
	 */
	private void setBlankDropTarget(Composite composite)
	{	
		// All three drop kinds are allowed so that any URL drag lands on this target, whose empty
		// adapter then does nothing with it.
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

		SWTResourceManager.registerResourceUser(parent);
		// The title goes on the shell hosting the dialog area, not on parent, which is a
		// composite.
		parent.getShell().setText("MovieManager Pro Licence");

		setBlankDropTarget(parent);					
		
		// With the default single column every control gets its own row; marginWidth puts 10
		// pixels on the left and right of each.
		GridLayout parentLayout = new GridLayout();
		parentLayout.makeColumnsEqualWidth = true;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);
		
		// Enabled but not editable, so the notice can be selected and copied but not changed; it
		// is centred and 128 pixels high.
		final StyledText text = new StyledText(parent, SWT.MULTI | SWT.BORDER);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.heightHint = 128;
		text.setLayoutData(gridData);
		text.setEnabled(true);
		text.setEditable(false);
		text.setText("MovieManager Pro is NOT Freeware.   Visit:  http://www.vendor-site.example  for more information.");
		text.setText("MovieManager Pro is NOT Freeware.   Visit:  http://www.vendor-site.example  for more information.");
		
		// The empty label acts as a vertical spacer between the notice and the button row.
		label5 = new Label(parent, SWT.NONE);
		label5.setText("");
		

		// Holds the Close button in its own centred one-column grid, 33 pixels high.
		composite8 = new Composite(parent, SWT.NONE);
		GridLayout composite8Layout = new GridLayout();
		composite8Layout.numColumns = 1;
		composite8Layout.makeColumnsEqualWidth = false;
		GridData composite8LData = new GridData();
		composite8LData.horizontalAlignment = GridData.CENTER;
		composite8LData.grabExcessHorizontalSpace = true;
		composite8LData.heightHint = 33;
		composite8.setLayoutData(composite8LData);
		composite8.setLayout(composite8Layout);

		
		closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
		closeButton.setText(Activator.getMessage("msg_Close"));
		GridData closeButtonLData = new GridData();
		closeButtonLData.heightHint = 28;
		// The 25-pixel indent shifts the button right inside its composite.
		closeButtonLData.horizontalIndent = 25;
		closeButton.setLayoutData(closeButtonLData);
		
		closeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				closeButtonWidgetSelected();
			}
		});

		contributeActions();
		hookActions();
		return parent;
	}

	private void contributeActions()
	{
	}

	private void hookActions()
	{
	}

	private void closeButtonWidgetSelected()
	{
		// JFace close() disposes the dialog shell, which ends a blocking open().
		close();
	}
}
