/*
 * Replaces one value with another in a chosen movie field across all matching movie records. The
 * user selects a field, enters an old and a new value, and confirms. changeButtonWidgetSelected
 * then validates the input, closes open movie editors, runs MovieFacade.bulkChangeMovie, reloads
 * MovieModel and reports how many records changed. items holds the display labels and itemsField
 * the matching field names in the same order. The combo has a blank entry inserted at index 0, so
 * combo index i maps to itemsField[i-1]. PreferenceChgListener registers itself with the
 * preference store when the dialog is constructed and is removed when the dialog area is disposed.
 * On a language change it re-labels the field caption and the two buttons.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("unused")
public class BulkChangeDialog extends Dialog
{
  private Label label5;
  private Composite composite8;
  private Button changeButton;
  private Button cancelButton;
  private Composite composite2;
  /**
   * Owner shell for the confirmation box. changeButtonWidgetSelected shadows it with a local for
   * the wait cursor.
   */
  private Shell shell;

  /**
   * Must stay index-aligned with itemsField, eight entries each, so a new field has to be added to
   * both arrays at the same position. The user-defined label is read once, when the dialog object
   * is created.
   */
  private String[] items = {Movie.CLASSIFICATION_LABEL,
                            Movie.DIRECTOR_LABEL, 
                            Movie.LOCATION_LABEL,
                            Movie.ON_LOAN_TO_LABEL,
                            Movie.PERSONAL_RATING_LABEL,
                            Movie.TITLE_LABEL,
                            Movie.WRITER_LABEL,
                            Movie.getUserDefined1Label()};
  
  /**
   * Field names passed to MovieFacade.bulkChangeMovie; "userDefined1" also triggers the numeric
   * check.
   */
  private String[] itemsField = {"classification",
                                 "director",
                                 "location",
                                 "onLoanTo",
                                 "personalRating",
                                 "title",
                                 "writer",
                                 "userDefined1"};
  
  private Action enterKeyHit;
  private Label label1;
  private Combo fieldCombo;
  
  /**
   * Supplies the userDefined1IsNumeric flag and the language-change events.
   */
  private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
  private PreferenceChgListener preferenceChgListener;
  private Label label2;
  private Text oldValue;
  private Label label3;
  private Text newValue;
    
  public final static String ID = "moviemanager.bulkChangeDialog";
    
  public BulkChangeDialog(Shell parentShell)
  {
    super(parentShell);
    // The listener's constructor registers it with ips immediately, before any widget exists. It
    // is unregistered by the dispose listener added in createDialogArea.
    shell = parentShell;
    preferenceChgListener = new PreferenceChgListener();
    
  }
  
  @Override
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    return contents;
  }
  
/**
 * Add Listener for string drag if any control in the window is used for dropping (which is redundant, but seems to be necessary)  
 * @param c
 */
  private void setBlankDropTarget(Composite c)
  {
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        DropTarget tdropTarget = new DropTarget(c, operations);
        tdropTarget.setTransfer(new Transfer[] { URLTransfer.getInstance() });
        tdropTarget.addDropListener(new DropTargetAdapter()
        {
        });
  }
    
  /**
   * Hook actions for key press
   */
  private void hookActions()
  {
    // Only the field combo reacts to Enter. Neither text field has a key listener, so typing a
    // value and pressing Enter does nothing.
    fieldCombo.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.keyCode == SWT.CR)
          enterKeyHit.run();
      }

      public void keyReleased(KeyEvent e)
      {}
    });

  }
  
  private void contributeActions()
  {
    enterKeyHit = new Action()
    {
      @Override
      public void run()
      {
        changeButtonWidgetSelected();
      }
    };
  }
  
  private void changeButtonWidgetSelected()
  {
    // Check for valid value for the bulk change
    int index = fieldCombo.getSelectionIndex();
    // This rejects both -1 (nothing selected) and 0 (the blank entry). For example, selecting
    // "Director" gives index 2, which maps to itemsField[1], "director".
    if (index < 1)
      return;
    
    // Index 0 is the blank entry added in front of the field list
    String fieldName = itemsField[index-1];

    // Check if the new value is numeric if the user defined 1 field is numeric
    if (fieldName.equals("userDefined1") && ips.getBoolean("userDefined1IsNumeric") && !newValue.getText().trim().equals(""))
    {
      try   { Double.parseDouble(newValue.getText().trim()); }
      catch (Exception e)
      {
        GuiUtils.errorMessageBox(Movie.getUserDefined1Label() + " - " + Activator.getMessage("msg_UserDefinedFieldIsNumeric"));
        return;
      }
    }
    
    
    // Any answer other than YES leaves the data untouched.
    if (GuiUtils.infoConfirmMessageBox(shell, Activator.getMessage("msg_ThisWillChangeAllMatchingValuesForTheFieldAreYouSure")) != SWT.YES)
      return;
    
    // Close all the open Movie Editors because they will be refreshed in the MovieModel.reloadMovieList()
    GuiUtils.closeMovieEditors(true);
    
    // The wait cursor goes on the active workbench window's shell, not on the dialog owner kept in
    // the field.
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    try 
    { 
      // Both values are trimmed before the update. The returned count feeds the message, for
      // example "3" followed by the localized records-changed text.
      int count = MovieFacade.bulkChangeMovie(fieldName, oldValue.getText().trim(), newValue.getText().trim());
      // Reloading the list makes the views reflect the changed records, which is why the editors
      // were closed first.
      MovieModel.getMovieModel().reloadMovieList();
      GuiUtils.infoMessageBox(count + " " + Activator.getMessage("msg_RecordsWereChanged"));
    }
    catch (Exception e)
    {
      // On failure the error is only logged, and the count message is not shown.
      GuiUtils.logError(e);
    }
    finally 
    {
      cursor.dispose();
      shell.setCursor(null);
    }
  }
  
  /**
   * Cancel
   */
  private void cancelButtonWidgetSelected()
  {
    close();
  }
  
  /**
   * Suppresses Dialog's default OK/Cancel bar; Change and Cancel live in composite8 instead.
   */
  protected Control createButtonBar(Composite parent)
  {
    return parent;
  }

  /**
   * Set text on the various widgets based on the current language preference
   */
  private void setText()
  {
    label1.setText(Activator.getMessage("msg_MovieField") + ":");
    changeButton.setText(Activator.getMessage("msg_Change"));
    cancelButton.setText(Activator.getMessage("msg_Cancel"));
  }
    
  public Control createDialogArea(Composite parent)
  {
    this.setBlankDropTarget(parent);
    parent.getShell().setText(Activator.getMessage("msg_BulkChange"));
    GridLayout parentLayout = new GridLayout();
    parentLayout.marginWidth = 10;
    GridData gridData = new GridData();
    parent.setLayout(parentLayout);
    
    composite2 = new Composite(parent, SWT.NONE);
    GridLayout compositeLayout = new GridLayout();
    compositeLayout.makeColumnsEqualWidth = false;
    compositeLayout.marginHeight = 0;
    compositeLayout.marginRight = 15;
    compositeLayout.numColumns = 2;
    compositeLayout.verticalSpacing = 8;
    GridData gData = new GridData();
    gData.horizontalAlignment = GridData.CENTER;
    gData.grabExcessHorizontalSpace = true;
    gData.verticalIndent = 15;
    composite2.setLayout(compositeLayout);
    composite2.setLayoutData(gData);
    label1 = new Label(composite2, SWT.NONE);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    label1.setText(Activator.getMessage("msg_MovieField") + ":");
    
    fieldCombo = new Combo(composite2, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    fieldCombo.setItems(items);
    // The blank entry is inserted at index 0 after setItems, which shifts every field down by one.
    // setText("") then selects it, so no field is chosen until the user picks one.
    fieldCombo.add("", 0);
    gridData = new GridData();
    gridData.heightHint = 21;
    fieldCombo.setLayoutData(gridData);
    fieldCombo.setText("");
    
    label2 = new Label(composite2, SWT.NONE);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    label2.setText(Activator.getMessage("msg_OldValue") + ":");
    gridData = new GridData();
    // Both value fields are sized for about 50 average characters.
    gridData.widthHint = Activator.TEXT_AVERAGE_CHARACTER_WIDTH * 50;
    gridData.heightHint =  Activator.TEXT_HEIGHT_HINT;
    gridData.grabExcessHorizontalSpace = true;
    oldValue = new Text(composite2, SWT.SINGLE | SWT.BORDER);
    oldValue.setLayoutData(gridData);
    
    label3 = new Label(composite2, SWT.NONE);
    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    label3.setText(Activator.getMessage("msg_NewValue") + ":");
    gridData = new GridData();
    gridData.widthHint = Activator.TEXT_AVERAGE_CHARACTER_WIDTH * 50;
    gridData.heightHint =  Activator.TEXT_HEIGHT_HINT;
    gridData.grabExcessHorizontalSpace = true;
    newValue = new Text(composite2, SWT.SINGLE | SWT.BORDER);
    newValue.setLayoutData(gridData);
    
    label5 = new Label(parent, SWT.NONE);
    label5.setText("");
    
    composite8 = new Composite(parent, SWT.NONE);
    GridLayout composite8Layout = new GridLayout();
    composite8Layout.numColumns = 2;
    composite8Layout.makeColumnsEqualWidth = false;
    GridData composite8LData = new GridData();
    composite8LData.horizontalAlignment = GridData.CENTER;
    composite8LData.grabExcessHorizontalSpace = true;
    composite8.setLayoutData(composite8LData);
    composite8.setLayout(composite8Layout);
    
    changeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    GridData buttonLData = new GridData();
    buttonLData.heightHint = 28;
    // Both buttons get the same width: the standard width plus the extra allowance plus 15 pixels.
    buttonLData.widthHint = 15 + Activator.BUTTON_STANDARD_WIDTH + Activator.BUTTON_WIDTH_EXTRA;
    changeButton.setLayoutData(buttonLData);
    changeButton.setText(Activator.getMessage("msg_Change"));
    changeButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent evt)
      {
        changeButtonWidgetSelected();
      }
    });
    
    cancelButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    cancelButton.setText(Activator.getMessage("msg_Cancel"));
    GridData cancelButtonLData = new GridData();
    cancelButtonLData.heightHint = 28;
    cancelButtonLData.widthHint = 15 + Activator.BUTTON_STANDARD_WIDTH + Activator.BUTTON_WIDTH_EXTRA;
    cancelButtonLData.horizontalIndent = 25;
    cancelButton.setLayoutData(cancelButtonLData);
    cancelButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent evt)
      {
        cancelButtonWidgetSelected();
      }
    });
    
    label5 = new Label(parent, SWT.NONE);
    label5.setText("");
    
    contributeActions();
    hookActions();
    // Removing the listener when the dialog area is disposed stops the preference store from
    // calling setText on disposed widgets.
    parent.addDisposeListener(e -> ips.removePropertyChangeListener(preferenceChgListener));
    GuiUtils.setDefaultColors(parent);
    return parent;
  }
  
  
  /**
   * This class listens for changes to the preferences and redraws the texts when the language changes.
   */
  public class PreferenceChgListener implements IPropertyChangeListener
  {
    /**
     * Registration happens in the constructor, so creating an instance is enough to start
     * receiving preference events.
     */
    public PreferenceChgListener()
    {
        ips.addPropertyChangeListener(this);
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
      // Only the "languageRedraw" property triggers a relabel; all other preference changes are
      // ignored.
      if (event.getProperty().equals("languageRedraw"))
      {
        setText();
      }
    }
  }

}
