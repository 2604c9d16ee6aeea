/*
 * Shows a search dialog where the user picks a box-set column from a read-only combo, types a
 * search text, and starts the search with the Search button or the Enter key. createDialogArea
 * builds the widgets, then contributeActions creates the shared enterKeyHit action, then
 * hookActions attaches the Enter-key listeners that run it. Every search path ends in
 * searchbuttonWidgetSelected, which shows a wait cursor while BoxSetModel runs the query. The
 * dialog itself returns nothing; whatever the query produces is handled inside BoxSetModel.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.BoxSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("unused")
public class BoxSetSearchDialog extends Dialog
{
  private Label label5;
  private Composite composite8;
  private Button searchButton;
  private Text searchText;
  private Combo searchFieldCombo;
  ProgressBar progressBar;
  private Button closeButton;
  private Composite composite2;
  private Label label1;
  private Label label2;
    
  /**
   * Built in contributeActions and run by both Enter-key listeners, so it must exist before the
   * first key press.
   */
  private Action enterKeyHit;
    
  public final static String ID = "moviemanager.boxSetSearchDialog";
    
  public BoxSetSearchDialog(Shell parentShell)
  {
    super(parentShell);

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
        // The drop target accepts URL transfers for copy, move and link on the given composite.
        // The adapter overrides nothing, so its inherited no-op handlers take every drag event.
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
    // Enter in the search text starts the same search as the Search button. Only SWT.CR matches,
    // so the keypad Enter key, which reports SWT.KEYPAD_CR, does not.
    searchText.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
        if (e.keyCode == SWT.CR)
          enterKeyHit.run();
        
      }

      public void keyReleased(KeyEvent e)
      {}
    });
  
    searchFieldCombo.addKeyListener(new KeyListener()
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
  
  /**
   * Wraps the search in an Action so both key listeners can share one entry point.
   */
  private void contributeActions()
  {
    enterKeyHit = new Action()
    {
      @Override
      public void run()
      {
        searchbuttonWidgetSelected();
      }
    };
  }

  /**
   * Box Set Search 
   */
  private void searchbuttonWidgetSelected()
  {
    // The wait cursor is set on the active workbench window's shell, not on this dialog's own
    // shell.
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    // Each search allocates a new native cursor. The finally block clears it from the shell before
    // disposing it, so the shell never holds a disposed cursor.
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    try
    {
      // The column is the combo's current label, limited to BoxSet.SEARCH_LABELS because the combo
      // is read-only. The text is trimmed, so "  Alien " searches for "Alien".
      BoxSetModel.getBoxSetModel().getBoxSets(searchFieldCombo.getText(), searchText.getText().trim());
    }
    catch (Exception e)
    {
      // Any failure is only logged, and the dialog stays open so the user can search again.
      GuiUtils.logError(e);
    }
    finally 
    {
      shell.setCursor(null);
      cursor.dispose();
    }
  }

  /**
   * Box Set Close
   */
  private void closeButtonWidgetSelected()
  {
    close();
  }
  
  /**
   * Returning the parent instead of building a bar stops Dialog from adding its default OK and
   * Cancel buttons. The Search and Close buttons in composite8 take their place.
   */
  protected Control createButtonBar(Composite parent)
  {
    return parent;
  }
  
  public Control createDialogArea(Composite parent)
  {
    // Pass the parent to be registered so that it can be used to remove the resources later
    SWTResourceManager.registerResourceUser(parent);
  
    this.setBlankDropTarget(parent);
    parent.getShell().setText(Activator.getMessage("msg_SearchforBoxSets"));
    
    // The parent is a one-column grid holding, top to bottom: a spacer, the column/text form, a
    // spacer, the button row and a closing spacer.
    GridLayout parentLayout = new GridLayout();
    parentLayout.makeColumnsEqualWidth = true;
    parentLayout.marginWidth = 10;
    parent.setLayout(parentLayout);
    
    // An empty label used as vertical spacing above the form.
    Label label = new Label(parent, SWT.NONE);
    label.setText("");
    
    composite2 = new Composite(parent, SWT.NONE);
    GridLayout compositeLayout = new GridLayout();
    compositeLayout.makeColumnsEqualWidth = false;
    compositeLayout.marginHeight = 0;
    compositeLayout.marginRight = 15;
    // Two columns pair each caption label with its input.
    compositeLayout.numColumns = 2;
    compositeLayout.verticalSpacing = 8;
    composite2.setLayout(compositeLayout);
    label1 = new Label(composite2, SWT.NONE);
    GridData labelLData = new GridData();
    labelLData.grabExcessHorizontalSpace = true;
    label1.setText(Activator.getMessage("msg_Searchcolumn") + ":");
    
    searchFieldCombo = new Combo(composite2, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    searchFieldCombo.setItems(BoxSet.SEARCH_LABELS);
    GridData comboLData = new GridData();
    comboLData.grabExcessHorizontalSpace = false;
    comboLData.widthHint = 86;
    comboLData.heightHint = 21;
    searchFieldCombo.setLayoutData(comboLData);
    // On a read-only combo, setText selects the item whose text matches. The title column is
    // therefore preselected when the localized title label is one of SEARCH_LABELS.
    searchFieldCombo.setText(Activator.getMessage("msg_Title"));
    
    label2 = new Label(composite2, SWT.NONE);
    GridData labelLData1 = new GridData();
    labelLData1.horizontalAlignment = GridData.END;
    labelLData1.grabExcessHorizontalSpace = true;
    label2.setLayoutData(labelLData1);
    label2.setText(Activator.getMessage("msg_Searchtext") + ":");
    
    GridData searchtextLData = new GridData();
    // The width is sized for about 50 average characters.
    searchtextLData.widthHint = Activator.TEXT_AVERAGE_CHARACTER_WIDTH * 50;
    searchtextLData.heightHint =  Activator.TEXT_HEIGHT_HINT;
    searchtextLData.grabExcessHorizontalSpace = true;
    searchText = new Text(composite2, SWT.SINGLE | SWT.BORDER);
    searchText.setLayoutData(searchtextLData);
    
    label5 = new Label(parent, SWT.NONE);
    label5.setText("");
    
    composite8 = new Composite(parent, SWT.NONE);
    GridLayout composite8Layout = new GridLayout();
    composite8Layout.numColumns = 2;
    composite8Layout.makeColumnsEqualWidth = false;
    GridData composite8LData = new GridData();
    composite8LData.horizontalAlignment = GridData.CENTER;
    composite8LData.grabExcessHorizontalSpace = true;
    // A fixed row height keeps the button row compact under the form.
    composite8LData.heightHint = 33;
    composite8.setLayoutData(composite8LData);
    composite8.setLayout(composite8Layout);
    
    searchButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    GridData buttonLData = new GridData();
    buttonLData.heightHint = 28;
    searchButton.setLayoutData(buttonLData);
    searchButton.setText(Activator.getMessage("msg_Search"));
    searchButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent evt)
      {
        searchbuttonWidgetSelected();
      }
    });
    
    closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
    closeButton.setText(Activator.getMessage("msg_Close"));
    GridData closeButtonLData = new GridData();
    closeButtonLData.heightHint = 28;
    closeButtonLData.horizontalIndent = 25;
    closeButton.setLayoutData(closeButtonLData);
    closeButton.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent evt)
      {
        closeButtonWidgetSelected();
      }
    });
    
    label5 = new Label(parent, SWT.NONE);
    label5.setText("");
    
    // Actions are created before the key listeners are hooked, and the default colors are applied
    // last, once every widget exists.
    contributeActions();
    hookActions();
    GuiUtils.setDefaultColors(parent);
    return parent;
  }

}
