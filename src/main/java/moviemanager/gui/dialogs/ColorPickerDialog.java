/*
 * Shows a JFace dialog where the user picks the application's background, foreground and text box
 * colors, each through a native SWT ColorDialog. createDialogArea builds three rows of swatch and
 * button, plus a row of Cancel, Reset and Close buttons. loadPreferences then copies the shell's
 * current colors into the prev* fields as a snapshot. Each picker saves its choice to the
 * preferences through GuiUtils, applies it to the parent shell at once, refreshes the dialog area
 * and repaints the swatches, so changes are live rather than staged. Cancel rolls the shell and
 * the stored properties back to the snapshot, Reset returns the nine RGB keys to their defaults,
 * and Close keeps whatever is current.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ColorPickerDialog extends Dialog {
    /**
     * Parent shell passed to the constructor; every color is read from and applied to this shell,
     * not to the dialog's own shell.
     */
    private final Shell shell;
    private Composite composite6;
    private Button backgroundColorButton;
    private Button foregroundColorButton;
    private Button textboxColorButton;
    private Composite composite5;
    private Composite composite1;
    public boolean wipedb;
    public boolean removeMissing;
    public String[] locations;
    private Button cancelButton;
    /**
     * Current picks, filled by loadPreferences and replaced by each picker; the foreground and
     * text box pickers repaint all three swatches from these fields.
     */
    private Color backGroundColor = null;
    private Color foreGroundColor = null;
    private Color textboxColor = null;
    /**
     * Snapshot restored by Cancel, taken in loadPreferences when the dialog area is built and
     * taken again by resetColors, so Cancel after Reset restores the defaults, not the colors
     * shown at opening.
     */
    private Color prevBackGroundColor = null;
    private Color prevForeGroundColor = null;
    private Color prevTextboxColor = null;
    private Label backgroundColorLabel;
    private Label foregroundColorLabel;
    private Label textboxColorLabel;
    /**
     * Must stay declared above preferenceChgListener: field initializers run in order, and that
     * listener's constructor calls ips.addPropertyChangeListener, which needs this field set.
     */
    private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    private Composite composite2;
    private Button closeButton;
    private Button resetButton;
    /**
     * Dialog area received by createDialogArea; it stays null until then, and the pickers and
     * resetColors recolor it later.
     */
    private Composite parent;

    public static final String ID = "moviemanager.ColorPickerDialog";

    /**
     * Built with the dialog object, so it is registered with the store from construction on; the
     * dispose listener added in createDialogArea removes it.
     */
    private PreferenceChgListener preferenceChgListener = new PreferenceChgListener();
    
    /**
     * The superclass keeps the shell as the JFace parent; the same shell is also kept here as the
     * target for every color change.
     */
    public ColorPickerDialog(Shell parentShell) {
    	super(parentShell);
        shell = parentShell;
    }

    @Override
    protected Control createContents(Composite parent) {
    	Control contents = super.createContents(parent);
        return contents;
    }
    /**
     * Returns the parent instead of building a bar, so JFace adds no standard OK or Cancel
     * buttons; the dialog area supplies its own Cancel, Reset and Close.
     */
    protected Control createButtonBar(Composite parent) {
        return parent;
    }

    /**
     * Returns all nine RGB preference keys to their store defaults, then reads each color back
     * through GuiUtils and applies it to the shell, the dialog area and the swatches.
     */
    protected void resetColors(){
        ips.setToDefault( "generalColorBackgroundRed" );
        ips.setToDefault( "generalColorBackgroundGreen" );
        ips.setToDefault( "generalColorBackgroundBlue" );
        ips.setToDefault( "generalColorForegroundRed" );
        ips.setToDefault( "generalColorForegroundGreen" );
        ips.setToDefault( "generalColorForegroundBlue" );
        ips.setToDefault( "generalColorTextboxRed" );
        ips.setToDefault( "generalColorTextboxGreen" );
        ips.setToDefault( "generalColorTextboxBlue" );

        // The shell is updated first because the dialog area and swatch lines below take their
        // colors from the shell through the GuiUtils getters.
        GuiUtils.setBackgroundColor(shell, GuiUtils.getBackgroundColor(shell));
        GuiUtils.setForegroundColor(shell, GuiUtils.getForegroundColor(shell));
        GuiUtils.setTextboxColor(shell, GuiUtils.getTextboxColor(shell));

        GuiUtils.setBackgroundColor(parent, GuiUtils.getBackgroundColor(shell));
        GuiUtils.setForegroundColor(parent, GuiUtils.getForegroundColor(shell));
        GuiUtils.setTextboxColor(parent, GuiUtils.getTextboxColor(shell));

        backgroundColorLabel.setBackground( GuiUtils.getBackgroundColor(shell) );
        foregroundColorLabel.setBackground( GuiUtils.getForegroundColor(shell) );
        textboxColorLabel.setBackground( GuiUtils.getTextboxColor(shell) );
        
        // Takes the Cancel snapshot again from the reset state; background and foreground come
        // straight from the shell, the text box color from GuiUtils.
        prevBackGroundColor = shell.getBackground();
        prevForeGroundColor = shell.getForeground();
        prevTextboxColor = GuiUtils.getTextboxColor(shell);
    }

    /**
     * Opens a native color chooser seeded with the shell's current background; open() returns null
     * when the user cancels the chooser, and then nothing changes.
     */
    private void displayBackgroundColorPicker(){
        ColorDialog dlg = new ColorDialog(shell);

        dlg.setRGB(GuiUtils.getBackgroundColor(shell).getRGB());
        dlg.setText(Activator.getMessage("msg_BackgroundColor"));
        RGB rgb = dlg.open();
        if (rgb != null) {
            // The choice is kept in the field, written to the preferences, applied to both the
            // shell and the dialog area, and then the swatches are repainted from the shell.
            backGroundColor = SWTResourceManager.getColor(rgb.red, rgb.green, rgb.blue);
            GuiUtils.setBackgroundColorProperties( backGroundColor );
            GuiUtils.setBackgroundColor(shell, backGroundColor);
            GuiUtils.setBackgroundColor(parent, backGroundColor);
            backgroundColorLabel.setBackground( GuiUtils.getBackgroundColor(shell) );
            foregroundColorLabel.setBackground( GuiUtils.getForegroundColor(shell) );
            textboxColorLabel.setBackground( GuiUtils.getTextboxColor(shell) );
        }
    }

    /**
     * Same flow as the background picker, except the dialog area is refreshed through
     * setDefaultColors and the swatches are painted from the three color fields rather than from
     * the shell.
     */
    private void displayForegroundColorPicker(){
        ColorDialog dlg = new ColorDialog(shell);

        dlg.setRGB(GuiUtils.getForegroundColor(shell).getRGB());
        dlg.setText(Activator.getMessage("msg_ForegroundColor"));
        RGB rgb = dlg.open();
        if (rgb != null) {
            foreGroundColor = SWTResourceManager.getColor(rgb.red, rgb.green, rgb.blue);
            GuiUtils.setForegroundColorProperties( foreGroundColor );
            GuiUtils.setForegroundColor(shell, foreGroundColor);
            GuiUtils.setDefaultColors(parent);
            // backGroundColor and textboxColor hold the values set by loadPreferences or by an
            // earlier pick.
            backgroundColorLabel.setBackground( backGroundColor );
            foregroundColorLabel.setBackground( foreGroundColor );
            textboxColorLabel.setBackground( textboxColor );
        }
    }

    /**
     * Text box version of the foreground picker, seeded with the color GuiUtils reports for the
     * shell's text boxes.
     */
    private void displayTextboxColorPicker(){
        ColorDialog dlg = new ColorDialog(shell);

        dlg.setRGB(GuiUtils.getTextboxColor(shell).getRGB());
        dlg.setText(Activator.getMessage("msg_TextboxColor"));
        RGB rgb = dlg.open();
        if (rgb != null) {
            textboxColor = SWTResourceManager.getColor(rgb.red, rgb.green, rgb.blue);
            GuiUtils.setTextboxColorProperties( textboxColor );
            GuiUtils.setTextboxColor(shell, textboxColor);
            GuiUtils.setDefaultColors(parent);
            backgroundColorLabel.setBackground( backGroundColor );
            foregroundColorLabel.setBackground( foreGroundColor );
            textboxColorLabel.setBackground( textboxColor );
        }
    }

    /**
     * Builds the layout from top to bottom: a centered column of three swatch-and-button rows, a
     * full-width separator, a right-aligned row of Cancel, Reset and Close, and a small spacer.
     * Once the widgets exist it takes the color snapshot, hooks listener cleanup and paints the
     * swatches.
     */
    public Control  createDialogArea(Composite parent) {	
        SWTResourceManager.registerResourceUser( parent );

        // Kept so the pickers and resetColors can recolor the dialog area after this method
        // returns.
        this.parent = parent;
        // parent.getShell() is the dialog's own shell, separate from the shell field that receives
        // the colors.
        parent.getShell().setText(Activator.getMessage("msg_ChangeColor"));
        
        GridLayout parentLayout = new GridLayout();
        parentLayout.makeColumnsEqualWidth = true;
        parent.setLayout(parentLayout);
        
        {
            // composite1 is centered and grabs spare width, which keeps the three rows in the
            // middle of the dialog.
            composite1 = new Composite(parent, 0);
            GridLayout composite1Layout = new GridLayout();
            GridData gridData;
            composite1Layout.numColumns = 1;
            gridData = new GridData();
            gridData.horizontalAlignment = SWT.CENTER;
            gridData.grabExcessHorizontalSpace = true;
            composite1.setLayout(composite1Layout);
            composite1.setLayoutData(gridData);
            {
                // composite2 is reassigned for each row, so after this method it refers only to
                // the text box row.
                composite2 = new Composite(composite1, 0);
                GridLayout composite1Layout1 = new GridLayout();
                composite1Layout1.numColumns = 2;
                composite1Layout1.marginTop = 10;
                composite1Layout1.makeColumnsEqualWidth = false;
                composite2.setLayout(composite1Layout1);

                {
                	// blank text gives the color swatch its width
                	backgroundColorLabel = new Label(composite2, SWT.BORDER | SWT.SHADOW_IN);
                	backgroundColorLabel.setText("                                             ");                	
                }
                {
                    gridData = new GridData();
                    gridData.horizontalIndent = 15;
                    // The same width hint is used for all three picker buttons, so their rows line
                    // up.
                    gridData.widthHint = Activator.BUTTON_STANDARD_WIDTH * 3;

                	backgroundColorButton = new Button(composite2, SWT.PUSH);
                	backgroundColorButton.setLayoutData(gridData);
                	backgroundColorButton.setText(Activator.getMessage("msg_BackgroundColor"));
                	
                	// Clicking the button opens the chooser; all three swatch labels exist before
                	// any button can be clicked, so the pickers can repaint them.
                	backgroundColorButton.addSelectionListener(new SelectionAdapter() {
                			public void widgetSelected(SelectionEvent event) {
                			displayBackgroundColorPicker();
                		}
                	});
                }
            }
            {
                composite2 = new Composite(composite1, 0);
                GridLayout composite2GridLayout = new GridLayout();
                composite2GridLayout.numColumns = 2;
                composite2GridLayout.marginTop = 5;
                composite2GridLayout.makeColumnsEqualWidth = false;
                composite2.setLayout(composite2GridLayout);
                
                {
                	foregroundColorLabel = new Label(composite2, SWT.BORDER | SWT.SHADOW_IN);
                    foregroundColorLabel.setText("                                             ");
                }
                {
                    GridData gridData2 = new GridData();
                    gridData2.horizontalIndent = 15;
                    gridData2.widthHint = Activator.BUTTON_STANDARD_WIDTH * 3;

                    foregroundColorButton = new Button(composite2, SWT.PUSH);
                    foregroundColorButton.setLayoutData(gridData2);
                	foregroundColorButton.setText(Activator.getMessage("msg_ForegroundColor"));
                	
                    foregroundColorButton.addSelectionListener(new SelectionAdapter() {
                            	public void widgetSelected(SelectionEvent event) {
                            	displayForegroundColorPicker();
                        	}
                    	});
                }
            }
            {
                composite2 = new Composite(composite1, 0);
                GridLayout composite2GridLayout1 = new GridLayout();
                composite2GridLayout1.numColumns = 2;
                composite2GridLayout1.marginTop = 5;
                composite2GridLayout1.makeColumnsEqualWidth = false;
                composite2.setLayout(composite2GridLayout1);
                
                {
                	textboxColorLabel = new Label(composite2, SWT.BORDER | SWT.SHADOW_IN);
                	textboxColorLabel.setText("                                             ");
                }

                {
                    GridData gridData3 = new GridData();
                    gridData3.horizontalIndent = 15;
                    gridData3.widthHint = Activator.BUTTON_STANDARD_WIDTH * 3;
                    textboxColorButton = new Button(composite2, SWT.PUSH);
                    textboxColorButton.setLayoutData(gridData3);
                    textboxColorButton.setText(Activator.getMessage("msg_TextboxColor"));

                    textboxColorButton.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                            	displayTextboxColorPicker();
                            }
                        });
                }
            }
        }

        {
            Composite composite = new Composite(parent, 0);
            GridLayout composite6Layout = new GridLayout();
            composite6Layout.makeColumnsEqualWidth = true;
            composite6Layout.marginHeight = 0;
            composite6Layout.marginTop = 15;
            GridData gridData = new GridData();
            gridData.horizontalAlignment = SWT.FILL;
            gridData.grabExcessHorizontalSpace = true;
            gridData.verticalIndent = 5;

            composite.setLayoutData(gridData);
            composite.setLayout(composite6Layout);

            // A horizontal separator that fills its row divides the color rows from the action
            // buttons.
            final Label label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_IN | SWT.BORDER);
            GridData label4LData = new GridData();
            label4LData.grabExcessHorizontalSpace = true;
            label4LData.horizontalAlignment = SWT.FILL;
            label.setLayoutData(label4LData);
        }        

        {
            composite6 = new Composite(parent, 0);
            GridLayout composite6Layout1 = new GridLayout();
            composite6Layout1.makeColumnsEqualWidth = true;
            composite6Layout1.marginHeight = 0;

            GridData composite6LData = new GridData();
            composite6LData.verticalIndent = 10;
            composite6LData.horizontalAlignment = SWT.FILL;
            composite6LData.grabExcessHorizontalSpace = true;

            composite6.setLayoutData(composite6LData);
            composite6.setLayout(composite6Layout1);

            {
                // Three columns aligned to the end of the row hold Cancel, Reset and Close in that
                // order.
                composite5 = new Composite(composite6, 0);
                GridLayout composite5Layout = new GridLayout();
                composite5Layout.marginBottom = 0;
                composite5Layout.numColumns = 3;
                composite5Layout.makeColumnsEqualWidth = false;
                GridData composite5LData = new GridData();
                composite5LData.horizontalAlignment = GridData.END;
                composite5LData.grabExcessHorizontalSpace = true;

                composite5.setLayoutData(composite5LData);
                composite5.setLayout(composite5Layout);

                cancelButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
                cancelButton.setText(Activator.getMessage("msg_Cancel"));
                GridData cancelButtonLData = new GridData();
                cancelButtonLData.widthHint = Activator.BUTTON_STANDARD_WIDTH;
                cancelButtonLData.heightHint = 28;
                cancelButton.setLayoutData(cancelButtonLData);

                // Restores the snapshot: sets the shell's own colors, applies them again through
                // GuiUtils, writes them back to the preferences so the store matches what is
                // shown, and then closes.
                cancelButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                        	shell.setBackground(prevBackGroundColor);
                        	shell.setForeground(prevForeGroundColor);

                        	GuiUtils.setBackgroundColor(shell, prevBackGroundColor);
                            GuiUtils.setForegroundColor(shell, prevForeGroundColor);
                            GuiUtils.setTextboxColor(shell, prevTextboxColor);

                			GuiUtils.setBackgroundColorProperties( shell.getBackground() );
                			GuiUtils.setForegroundColorProperties( shell.getForeground() );
                			GuiUtils.setTextboxColorProperties(prevTextboxColor);

                            close();
                        }
                    });
                
                resetButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
                resetButton.setText(Activator.getMessage("msg_Reset"));
                GridData cancelButtonLData1 = new GridData();
                cancelButtonLData1.widthHint = Activator.BUTTON_STANDARD_WIDTH;
                cancelButtonLData1.heightHint = 28;
                cancelButtonLData1.horizontalIndent = 8;
                resetButton.setLayoutData(cancelButtonLData1);

                // Reset leaves the dialog open and changes both the colors and the store at once.
                resetButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                        	resetColors();
                        }
                    });

                closeButton = new Button(composite5, SWT.PUSH | SWT.CENTER);
                closeButton.setText(Activator.getMessage("msg_Close"));
                GridData cancelButtonLData2 = new GridData();
                cancelButtonLData2.widthHint = Activator.BUTTON_STANDARD_WIDTH;
                cancelButtonLData2.heightHint = 28;
                cancelButtonLData2.horizontalIndent = 8;
                closeButton.setLayoutData(cancelButtonLData2);

                // Close keeps every change, because each picker has already saved its color to the
                // preferences.
                closeButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent evt) {
                            close();
                        }
                    });
            }
        }

        // An empty label with a height hint of 5 pads the space below the button row.
        Label label5 = new Label(parent, SWT.NONE);
        GridData gridData2 = new GridData();
        gridData2.heightHint = 5;
        label5.setLayoutData(gridData2);
        label5.setText("");

        // The Cancel snapshot is taken here, after all widgets exist and before any picker can
        // run.
        loadPreferences();

        // Unregisters the store listener when the dialog area is disposed.
        parent.addDisposeListener(e -> ips.removePropertyChangeListener(preferenceChgListener));
        // Swatches are painted last, so each one shows the shell's current color for its role.
        GuiUtils.setDefaultColors(parent);
        backgroundColorLabel.setBackground( GuiUtils.getBackgroundColor(shell) );
        foregroundColorLabel.setBackground( GuiUtils.getForegroundColor(shell) );
        textboxColorLabel.setBackground( GuiUtils.getTextboxColor(shell) );
        

        // Returns parent itself rather than a child composite, so the grid layout set above
        // applies to the area JFace passed in.
        return parent;
    }

    /**
     * Reads the three colors for the shell through GuiUtils into both the current and the snapshot
     * fields, so the two sets start out equal.
     */
    private void loadPreferences(){
        backGroundColor = GuiUtils.getBackgroundColor(shell);
        prevBackGroundColor = backGroundColor;
        foreGroundColor = GuiUtils.getForegroundColor(shell);
        prevForeGroundColor = foreGroundColor;
        textboxColor = GuiUtils.getTextboxColor(shell);
        prevTextboxColor = textboxColor;
    }
    
    /**
     * Registers itself with the preference store when constructed; its propertyChange handler
     * takes no action on store changes.
     */
    public class PreferenceChgListener implements IPropertyChangeListener {
        public PreferenceChgListener(){ ips.addPropertyChangeListener(this); }

        public void propertyChange(PropertyChangeEvent event) {
        }
    }
}
