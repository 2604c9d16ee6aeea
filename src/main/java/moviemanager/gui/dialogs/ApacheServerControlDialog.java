/*
 * Builds a dialog for starting, stopping and testing a local Apache server and for viewing its
 * error messages. The start and stop buttons call ConfFileHandler and pause the UI thread for 2000
 * ms. They then copy the shared static list ConfFileHandler.apacheErrors into the read-only log
 * box through getLogFile. On start, each error line that reports a missing installed service first
 * triggers installApacheService. loadPreferences runs after the widgets exist and fills the
 * published URL from the server's IP address and the htmlFileName preference, while two test
 * buttons open the native browser at the server root or at that page.
 */
package moviemanager.gui.dialogs;

import java.util.ArrayList;

import moviemanager.Activator;
import moviemanager.gui.util.ConfFileHandler;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ApacheServerControlDialog extends Dialog {
	private Composite composite6;
	private Composite composite4;
	private Composite composite3;
	private Composite composite10;
	private Label label5;
	private Label label4;
	private Composite composite8;
	private Button closeButton;
	private String htmlFileName;
	private Button testButton;
	private Text publishedURL;
	private Label genHTMLOutFolder;
	ProgressBar progressBar;
	
	public static final String ID =
		"moviemanager.ApacheServerControlDialog"; //$NON-NLS-Fixed_Text$

	public ApacheServerControlDialog(Shell parentShell) {
		super(parentShell);
	}

	private Button startServerButton;
	private Button stopServerButton;
	
	/**
	 * Writes straight into the Text widget, so it works only after createDialogArea has created
	 * publishedURL.
	 */
	public void setPublishedURL(String publishedURL) {
		this.publishedURL.setText(publishedURL);
	}
	
	/**
	 * Multi-line, wrapping, read-only style with a vertical scroll bar, used for the server log
	 * box.
	 */
	private int wrapTextStyle = SWT.WRAP | SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL;
	private Label label;
	private Text serverLogText;
	private Button testIndexButton;

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		return contents;
	}

	private void setBlankDropTarget(Composite composite) {
		int operations =
			DND.DROP_MOVE | DND.DROP_COPY
				| DND.DROP_LINK;
		DropTarget target = new DropTarget(composite, operations);

		// Receive data in URL format
		Transfer[] types = new Transfer[] { URLTransfer.getInstance()};
		target.setTransfer(types);

		// drops are accepted but not handled
		target.addDropListener(new DropTargetAdapter() {
		});

	}
	

	private void hookActions() {
	}

	private void contributeActions() {
	}
	

	// buttons are created in the dialog area
	protected Control createButtonBar(Composite parent) {
		// Returning the parent instead of building a bar skips Dialog's default OK/Cancel buttons;
		// the Close button built below takes their place.
		return parent;
	}

	public Control createDialogArea(Composite parent) {
		SWTResourceManager.registerResourceUser(parent);
		
		setBlankDropTarget(parent);

		parent.getShell().setText(Activator.getMessage("msg_ApacheServerControl")); //$NON-NLS-Fixed_Text$
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

	

		{
			composite4 = new Composite(parent, SWT.NONE);
			GridLayout composite4Layout = new GridLayout();
			composite4Layout.marginHeight = 0;
			composite4Layout.marginTop = 5;
			GridData composite4LData = new GridData();
			composite4LData.grabExcessHorizontalSpace = true;
			composite4LData.horizontalAlignment = SWT.FILL;
			composite4.setLayoutData(composite4LData);
			composite4.setLayout(composite4Layout);
		}
		{
			composite3 = new Composite(parent, SWT.NONE);
			GridLayout composite3Layout = new GridLayout();
			// Two columns: the three action buttons span both, and the remaining widgets pair up
			// as label and field rows.
			composite3Layout.numColumns = 2;
			composite3Layout.marginBottom = 5;
			GridData composite3LData = new GridData();
			composite3LData.verticalIndent = 0;
			composite3LData.grabExcessHorizontalSpace = true;
			composite3LData.horizontalAlignment = SWT.FILL;
			composite3.setLayoutData(composite3LData);
			composite3.setLayout(composite3Layout);
			{
				GridData startServerButtonLData = new GridData();
				startServerButtonLData.horizontalIndent = 0;
				startServerButtonLData.verticalIndent = 10;
				startServerButtonLData.horizontalSpan = 2;
				startServerButton = new Button(composite3, SWT.PUSH | SWT.CENTER);
				startServerButton.setText(Activator.getMessage("msg_StartApacheServer")); //$NON-NLS-Fixed_Text$
				startServerButton.setLayoutData(startServerButtonLData);
				startServerButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						// Restarts the server, then the UI thread sleeps 2000 ms before
						// apacheErrors is read below. An interrupt only prints its stack trace,
						// and the handler carries on.
						ConfFileHandler.restartApache();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// install the service if Apache reports it is missing
						ArrayList<String> errors = ConfFileHandler.apacheErrors;
						for (int i = 0; i < errors.size(); i++) {
							// The match ignores case and finds the phrase anywhere in the line,
							// including at its start. Every matching line triggers another install and
							// another 2000 ms pause.
							if(errors.get(i).toUpperCase().indexOf("NO INSTALLED SERVICE") >= 0) {
								ConfFileHandler.installApacheService();
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
						}
						// Shows whatever apacheErrors holds after the restart and any service
						// installs, replacing the previous log text.
						getLogFile();
					}
				});
			}
			{
				GridData stopServerButtonLData = new GridData();
				stopServerButtonLData.horizontalIndent = 0;
				stopServerButtonLData.verticalIndent = 10;
				stopServerButtonLData.horizontalSpan = 2;
				stopServerButton = new Button(composite3, SWT.PUSH | SWT.CENTER);
				stopServerButton.setText(Activator.getMessage("msg_StopApacheServer")); //$NON-NLS-Fixed_Text$
				stopServerButton.setLayoutData(stopServerButtonLData);
				stopServerButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						// Same wait-then-show sequence as the start button, but without the
						// missing-service check.
						ConfFileHandler.stopApache();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						getLogFile();
					}
				});
			}
			{
				GridData testIndexButtonLData = new GridData();
				testIndexButtonLData.horizontalIndent = 0;
				testIndexButtonLData.verticalIndent = 10;
				testIndexButtonLData.horizontalSpan = 2;
				testIndexButton = new Button(composite3, SWT.PUSH | SWT.CENTER);
				testIndexButton.setText(Activator.getMessage("msg_Test")); //$NON-NLS-Fixed_Text$
				testIndexButton.setLayoutData(testIndexButtonLData);
				testIndexButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						// Opens the server root at the bare IP address, while testButton opens the
						// full published page URL.
						GuiUtils.openNativeBrowser("http://"+ ConfFileHandler.getIPAddress());
					}
				});
			}
			{
			
				genHTMLOutFolder = new Label(composite3, SWT.NONE);
				genHTMLOutFolder.setText(Activator.getMessage("msg_PublishedURL")+":"); //$NON-NLS-Fixed_Text$
				GridData genMoviesHTMLLData = new GridData();
				genMoviesHTMLLData.verticalIndent = 15;
				genHTMLOutFolder.setLayoutData(genMoviesHTMLLData);
				genHTMLOutFolder.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));
			}
			{
				// Empty filler for column two, so publishedURL and testButton share the next row.
				label5 = new Label(composite3, SWT.NONE);
			} {
				publishedURL = new Text(composite3, SWT.BORDER | SWT.READ_ONLY);
				GridData htmlOutputFolderLData = new GridData();
				htmlOutputFolderLData.heightHint = Activator.TEXT_HEIGHT_HINT;
				htmlOutputFolderLData.horizontalAlignment = SWT.FILL;
				htmlOutputFolderLData.grabExcessHorizontalSpace = true;
				publishedURL.setLayoutData(htmlOutputFolderLData);
				// Read-only both through its style and through setEditable; the text can still be
				// selected and copied.
				publishedURL.setEditable(false);
			}
			{
				testButton = new Button(composite3, SWT.PUSH | SWT.CENTER);
				testButton.setText(Activator.getMessage("msg_Test")); //$NON-NLS-Fixed_Text$
				GridData browseButtonLData = new GridData();
				// The hint 18 pixels wider than standard applies only for English or for a caption
				// shorter than 10 characters. A longer translated caption gets no width hint and
				// is sized from its text by the layout.
				if (Activator.IS_ENGLISH || testButton.getText().length() < 10) {
					browseButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH+18;
				}
				browseButtonLData.horizontalIndent = 10;
				browseButtonLData.heightHint = 28;
				testButton.setLayoutData(browseButtonLData);
				testButton.setSize(Activator.BUTTON_STANDARD_WIDTH, 28);
				testButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent evt) {
						testButtonWidgetSelected(evt);
					}
				});
			}
			{
				label = new Label(composite3, SWT.NONE);
				label.setText(Activator.getMessage("msg_ApacheServerLog") + ":"); //$NON-NLS-Fixed_Text$
				GridData label5LData = new GridData();
				label5LData.verticalIndent = 10;
				label.setLayoutData(label5LData);
				label.setFont(SWTResourceManager.getFont("Tahoma", 10, 0, false, false));
			}
			{
				// A second filler completes the row after the log caption. The GridData built
				// here, despite its name, goes to serverLogText, which spans both columns with a
				// 600 by 200 hint and takes the spare space in both directions.
				label5 = new Label(composite3, SWT.NONE);
				GridData label5LData = new GridData();
				label5LData.verticalIndent = 5;
				label5LData.heightHint = 200;
				label5LData.widthHint = 600;
				label5LData.horizontalSpan = 2;
				label5LData.verticalAlignment = SWT.FILL;
				label5LData.horizontalAlignment = SWT.FILL;
				label5LData.grabExcessHorizontalSpace = true;
				label5LData.grabExcessVerticalSpace = true;
				serverLogText = new Text(composite3, wrapTextStyle);
				serverLogText.setLayoutData(label5LData);
				serverLogText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}
		}
		{
			composite6 = new Composite(parent, SWT.NONE);
			GridLayout composite6Layout = new GridLayout();
			composite6Layout.makeColumnsEqualWidth = true;
			composite6Layout.marginHeight = 0;
			GridData composite6LData = new GridData();
			composite6LData.horizontalAlignment = SWT.FILL;
			composite6LData.grabExcessHorizontalSpace = true;
			composite6.setLayoutData(composite6LData);
			composite6.setLayout(composite6Layout);
		}
		{
			// Horizontal separator between the server controls and the Close button.
			label4 = new Label(composite6, SWT.SEPARATOR
				| SWT.HORIZONTAL
				| SWT.SHADOW_IN
				| SWT.BORDER);
			GridData label4LData = new GridData();
			label4LData.grabExcessHorizontalSpace = true;
			label4LData.horizontalAlignment = SWT.FILL;
			label4.setLayoutData(label4LData);
		}
		{
			composite10 = new Composite(parent, SWT.NONE);
			GridLayout composite10Layout = new GridLayout();
			composite10Layout.makeColumnsEqualWidth = false;
			composite10Layout.marginTop = 0;
			composite10Layout.marginBottom = 20;
			composite10Layout.numColumns = 1;
			GridData composite10LData = new GridData();
			composite10LData.grabExcessHorizontalSpace = true;
			composite10LData.horizontalAlignment = SWT.FILL;
			composite10.setLayoutData(composite10LData);
			composite10.setLayout(composite10Layout);
			{
				composite8 = new Composite(composite10, SWT.NONE);
				GridLayout composite8Layout = new GridLayout();
				composite8Layout.makeColumnsEqualWidth = false;
				composite8Layout.numColumns = 1;
				GridData composite8LData = new GridData();
				// END alignment inside a full-width parent places the Close button at the right
				// edge.
				composite8LData.horizontalAlignment = GridData.END;
				composite8LData.grabExcessHorizontalSpace = true;
				composite8.setLayoutData(composite8LData);
				composite8.setLayout(composite8Layout);
				{
					closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
					closeButton.setText(Activator.getMessage("msg_Close")); //$NON-NLS-Fixed_Text$
					GridData closeButtonLData = new GridData();
					closeButtonLData.heightHint = 28;
					closeButtonLData.horizontalIndent = 5;
					closeButton.setLayoutData(closeButtonLData);
					closeButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							closeButtonWidgetSelected(evt);
						}
					});
				}
			}
		}
		publishedURL.setBackground(SWTResourceManager.getColor(255, 255, 255));
		// At this point label5 refers to the second filler, the one created beside the log
		// caption.
		label5.setText(""); //$NON-NLS-Fixed_Text$

		hookActions();
		contributeActions();
		// Must run after publishedURL exists, since it ends by calling setPublishedURL.
		loadPreferences();
		testButton.setFocus();
		GuiUtils.setDefaultColors(parent);
		return parent;
	} 

	private void loadPreferences() {
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		if (ips.contains("htmlFileName")) {
			htmlFileName = ips.getString("htmlFileName");
		} else {
			htmlFileName = ips.getDefaultString("htmlFileName");
		}
		if (htmlFileName.equals("MOVIES.HTM") ) { //$NON-NLS-Fixed_Text$
			htmlFileName = "movies.htm"; //$NON-NLS-Fixed_Text$
		}

		setPublishedURL("http://" //$NON-NLS-Fixed_Text$
				+ ConfFileHandler.getIPAddress()
				+ "/" //$NON-NLS-Fixed_Text$
				+ htmlFileName.trim());
	}
	
	/**
	 * Joins every line with a trailing newline, so two messages a and b give "a\nb\n", and an
	 * empty list clears the box. Each call replaces the whole text.
	 */
	private void getLogFile(){
		ArrayList<String> arrayList = ConfFileHandler.apacheErrors;
		String temp = "";
		for (int i = 0; i < arrayList.size(); i++) {
			temp += arrayList.get(i) + "\n";
		}
		serverLogText.setText(temp);
	}
	
	/**
	 * Opens exactly the URL shown in the published URL field.
	 */
	private void testButtonWidgetSelected(SelectionEvent evt) {
		GuiUtils.openNativeBrowser(publishedURL.getText());
	}

	private void closeButtonWidgetSelected(SelectionEvent evt) {
		close();
	}
	
}
