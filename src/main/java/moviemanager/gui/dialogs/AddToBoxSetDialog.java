/*
 * Lets the user pick one existing box set from a read-only combo and adds the movies passed in
 * through setMovies to it in the database. The combo shows a blank first entry followed by every
 * box set title from BoxSetFacade, so each combo position is one ahead of the boxSets list. Add,
 * or Enter in the combo, inserts the movies under a wait cursor and refreshes the BoxSetModel when
 * the chosen set is the current one, then closes the dialog. Cancel closes without changes. A
 * preference-store listener reapplies the localized captions on a language change until the dialog
 * area is disposed.
 */
package moviemanager.gui.dialogs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import moviemanager.Activator;
import moviemanager.db.BoxSetFacade;
import moviemanager.gui.model.BoxSetModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.BoxSet;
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
import org.eclipse.ui.PlatformUI;

public class AddToBoxSetDialog extends Dialog {
   private Label label5;
   private Composite composite8;
   private Button addButton;
   private Button cancelButton;
   private Composite composite2;
   /**
    * Holds the box sets in combo order without the blank entry: boxSets.get(i) appears at combo
    * index i + 1.
    */
   private ArrayList<BoxSet> boxSets;
   private Collection<Movie> movies;
   private Action enterKeyHit;
   private Label label1;
   private Combo boxSetCombo;

   /**
    * Must be set before Add is used, because this collection is what gets passed to the facade
    * insert.
    */
   public void setMovies(Collection<Movie> movies) {
      this.movies = movies;
   }
   
   /**
    * Declared above preferenceChgListener because that listener's constructor registers with ips
    * during instance initialization.
    */
   private IPreferenceStore ips	= Activator.getDefault().getPreferenceStore();
   @SuppressWarnings("unused")
   private PreferenceChgListener preferenceChgListener = new PreferenceChgListener();
   public static final String ID = "moviemanager.addToBoxSetDialog";

   public AddToBoxSetDialog(Shell parentShell) {
      super(parentShell);
   }

   /**
    * Accepts URL drops with copy, move and link operations. The empty adapter means a drop
    * triggers no action of this dialog.
    */
   private void setBlankDropTarget(Composite composite) {
      int operations = DND.DROP_COPY | DND.DROP_MOVE
            | DND.DROP_LINK;
      DropTarget target = new DropTarget(composite, operations);
      target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
      target.addDropListener(new DropTargetAdapter() {
      });
   }

   @Override
   protected Control createContents(Composite parent) {
      Control contents = super.createContents(parent);
      return contents;
   }

   /**
    * Enter in the combo runs enterKeyHit, which contributeActions must have created by then; other
    * keys are ignored.
    */
   private void hookActions() {
      boxSetCombo.addKeyListener(new KeyListener() {
         public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR) {
               enterKeyHit.run();
            }
         }

         public void keyReleased(KeyEvent e) {
         }
      });
   }

   private void contributeActions() {
      enterKeyHit = new Action() {
         public void run() {
            addButtonWidgetSelected();
         }
      };
   }

   /**
    * A selection of 0 is the blank entry and -1 means no selection; both return at once and leave
    * the dialog open. Otherwise the index maps back by one, so combo index 3 picks boxSets.get(2).
    */
   private void addButtonWidgetSelected() {
      int index = boxSetCombo.getSelectionIndex();
      if (index < 1) {
         return;
      }
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
      shell.setCursor(cursor);
      try {
         BoxSet boxSet = boxSets.get(index - 1);
         // Returning here still runs the finally block, which restores the cursor, but skips
         // close().
         if (boxSet == null) {
            return;
         }
         
         BoxSetFacade.insertBoxSetMovies(boxSet.getId(), movies, null);
         
         BoxSet currentBoxSet = BoxSetModel.getBoxSetModel().getCurrentBoxSet(); //Check if currentBoxSet have changed contents
         // Only a current box set with the same id as the one just changed is handed back to
         // setCurrentBoxSet; other sets are left alone.
         if (currentBoxSet != null && currentBoxSet.getId() == boxSet.getId()) {
            BoxSetModel.getBoxSetModel().setCurrentBoxSet(currentBoxSet);
         }
      } catch (SQLException ex) {
         GuiUtils.logError(ex);
         throw new RuntimeException(ex);
      } finally {
         shell.setCursor(null);
         cursor.dispose();
      }
      close();
   }

   private void cancelButtonWidgetSelected() {
      close();
   }

   /**
    * No standard OK/Cancel bar is built; the Add and Cancel buttons from createDialogArea replace
    * it.
    */
   @Override
   protected Control createButtonBar(Composite parent) {
      return parent;
   }

   /**
    * Stores all box sets in boxSets and appends each title to the combo in list order, which keeps
    * the two aligned. The cast requires the facade to return an ArrayList. An SQLException is
    * logged and rethrown unchecked, which aborts building the dialog area.
    */
   private void getAllBoxSets() {
      try {
         boxSets = (ArrayList<BoxSet>) BoxSetFacade.getAllBoxSets();
         for (int i = 0; i < boxSets.size(); i++) {
            BoxSet boxSet = boxSets.get(i);
            boxSetCombo.add(boxSet.getTitle());
         }
      } catch (SQLException e) {
         GuiUtils.logError(e);
         throw new RuntimeException(e);
      }
   }

   /**
    * Reapplies the localized captions. It runs from the preference listener and assumes
    * createDialogArea has created these widgets.
    */
   private void setText() {
      label1.setText(Activator.getMessage("msg_BoxSet")+":");
      addButton.setText(Activator.getMessage("msg_Add"));
      cancelButton.setText(Activator.getMessage("msg_Cancel"));
   }

   /**
    * Builds a row with the box set caption and combo, a spacer, and a centered row with the Add
    * and Cancel buttons at the standard button width. It then wires the Enter key, listener
    * cleanup and the default colors.
    */
   public Control createDialogArea(Composite parent) {
      final int bWs = Activator.BUTTON_STANDARD_WIDTH;  //button standard width
      setBlankDropTarget(parent);
      parent.getShell().setText(Activator.getMessage("msg_AddMoviestoaBoxSet"));
      GridLayout parentLayout = new GridLayout();
      parentLayout.marginWidth = 10;
      parent.setLayout(parentLayout);
      {
         //COMPOSITE - BOXSET
         composite2 = new Composite(parent, SWT.NULL);
         final GridLayout composite2Layout = new GridLayout();
         composite2Layout.makeColumnsEqualWidth = false;
         composite2Layout.marginHeight = 0;
         composite2Layout.marginRight = 15;
         composite2Layout.numColumns = 2;
         composite2Layout.verticalSpacing = 8;
         final GridData gData = new GridData();
         gData.verticalIndent = 15;
         gData.grabExcessHorizontalSpace = true;
         gData.horizontalAlignment = GridData.FILL;
         composite2.setLayout(composite2Layout);
         composite2.setLayoutData(gData);

         label1 = new Label(composite2, SWT.NULL);
         {
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
         }
         label1.setText(Activator.getMessage("msg_BoxSet")+":");
         
         boxSetCombo = new Combo(composite2, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
         // Titles must be added before the blank entry is inserted at position 0. That insert
         // shifts every title up by one, which is the offset addButtonWidgetSelected subtracts.
         getAllBoxSets();
         boxSetCombo.add("", 0);
         {
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.widthHint = 180;
            gridData.heightHint = 21;
            boxSetCombo.setLayoutData(gridData);
            boxSetCombo.setText("");
         }
      }
      {
         //spacer label
         label5 = new Label(parent, SWT.NULL);
         label5.setText("");
      }
      {
         //COMPOSITE - ADD BUTTON, CANCEL BUTTON
         composite8 = new Composite(parent, SWT.NULL);
         final GridLayout composite8Layout = new GridLayout();
         composite8Layout.numColumns = 2;
         composite8Layout.makeColumnsEqualWidth = false;
         final GridData composite8LData = new GridData();
         composite8LData.horizontalAlignment = GridData.CENTER;
         composite8LData.grabExcessHorizontalSpace = true;
         composite8.setLayoutData(composite8LData);
         composite8.setLayout(composite8Layout);
         {
            addButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
            final GridData buttonLData = new GridData();
            buttonLData.heightHint = 28;
            buttonLData.widthHint = bWs;
            addButton.setLayoutData(buttonLData);
            addButton.setText(Activator.getMessage("msg_Add"));
            addButton.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent evt) {
                  addButtonWidgetSelected();
               }
            });
         }
         {
            cancelButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
            cancelButton.setText(Activator.getMessage("msg_Cancel"));
            final GridData cancelButtonLData = new GridData();
            cancelButtonLData.heightHint = 28;
            cancelButtonLData.widthHint = bWs;
            // Puts a 25-pixel gap between Add and Cancel in the two-column row.
            cancelButtonLData.horizontalIndent = 25;
            cancelButton.setLayoutData(cancelButtonLData);
            cancelButton.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent evt) {
                  cancelButtonWidgetSelected();
               }
            });
         }
      }
      //spacer label
      label5 = new Label(parent, SWT.NULL);
      label5.setText("");
      contributeActions();
      hookActions();
      // The listener was registered only by its own constructor; this removes it once the dialog
      // area is disposed.
      parent.addDisposeListener(e -> ips.removePropertyChangeListener(preferenceChgListener));
      GuiUtils.setDefaultColors(parent);
      return parent;
   }

   /**
    * Subscribes itself to ips when the field is initialized. For the languageRedraw property it
    * calls setText; it ignores all other properties.
    */
   public class PreferenceChgListener implements IPropertyChangeListener {	//Listener for change in values in preference store
	   public PreferenceChgListener(){
		   ips.addPropertyChangeListener(this);
	   }
	   public void propertyChange(PropertyChangeEvent event) {
	   		if(event.getProperty().equals("languageRedraw"))
               setText();
	   }
   }
}
