/*
 * Shows a small search form whose text field and Search button both start an actor search by name.
 * Enter in the field goes through the enterKeyHit action to the same handler as the button. A
 * search first sets the given ActorsView's movie combo to Movie.ALL_ACTORS and then calls the
 * shared ActorModel, with a wait cursor on the workbench window while it runs. The standard button
 * bar is replaced by the dialog's own Search and Close buttons. A preference-store listener
 * reapplies the localized captions when the language changes, until the dialog area is disposed.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.views.ActorsView;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ActorSearchDialog extends Dialog {

   private Label label5;
   private Composite composite8;
   private org.eclipse.swt.widgets.Button searchButton;
   private Text searchText;
   ProgressBar progressBar;
   private org.eclipse.swt.widgets.Button closeButton;
   private Composite composite2;
   private Label label2;
   private ActorsView actorsView;
   private Action enterKeyHit;
   public static final String ID = "moviemanager.actorSearchDialog";

   /**
    * Must be called before any search runs, because searchbuttonWidgetSelected dereferences
    * actorsView. If it is still null, the NullPointerException is caught and only logged, so the
    * model search never happens.
    */
   public void setMoviesView(final ActorsView actorsView) {
      this.actorsView = actorsView;
   }

   /**
    * Must stay declared above preferenceChgListener. Field initializers run in textual order, and
    * that listener's constructor registers itself with ips, which would otherwise still be null.
    */
   private IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
   @SuppressWarnings("unused")
   private PreferenceChgListener preferenceChgListener = new PreferenceChgListener();

   public ActorSearchDialog(Shell parentShell) {
      super(parentShell);
   }

   /**
    * Makes the composite a drop target for URLs with copy, move and link operations. The adapter
    * overrides no callbacks, so a drop triggers no action of this dialog.
    */
   private void setBlankDropTarget(final Composite composite) {
      int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
      DropTarget target = new DropTarget(composite, operations);
      target.setTransfer(new Transfer[] {URLTransfer.getInstance()});
      target.addDropListener( new DropTargetAdapter() { });
   }

   @Override
protected Control createContents(final Composite parent) {
      Control contents = super.createContents(parent);
      return contents;
   }

   /**
    * The listener reads enterKeyHit only when Enter is pressed, so contributeActions must have run
    * before the first key press. All other keys are ignored.
    */
   private void hookActions() {
      searchText.addKeyListener(new KeyListener() {
         @Override
		public void keyPressed(final KeyEvent e) {
            if(e.keyCode == SWT.CR) {
               enterKeyHit.run();
            }
         }

         @Override
		public void keyReleased(final KeyEvent e) {
         }
      });
   }

   private void contributeActions() {
      enterKeyHit = new Action() {
         @Override
		public void run() {
            searchbuttonWidgetSelected();
         }
      };
   }

   /**
    * The wait cursor goes on the active workbench window's shell, not on the dialog's own shell.
    * The finally block clears it and disposes the Cursor, so the native resource is freed even
    * when the search throws. The text is trimmed first, so "  Smith " searches for "Smith". Any
    * exception is logged and not rethrown, and the dialog stays open for another search.
    */
   private void searchbuttonWidgetSelected() {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
      shell.setCursor(cursor);
      try {
         actorsView.setMoviesComboText(Movie.ALL_ACTORS);
         ActorModel.getActorModel().searchActorsByName(searchText.getText().trim());
      } catch (Exception e) {
         GuiUtils.logError(e);
      } finally {
         shell.setCursor(null);
         cursor.dispose();
      }
   }

   private void closeButtonWidgetSelected() {
      close();
   }

   /**
    * Returning parent without calling super builds no standard OK/Cancel bar. The Search and Close
    * buttons made in createDialogArea are the only buttons.
    */
   @Override
protected Control createButtonBar(final Composite parent) {
      return parent;
   }

   /**
    * Reapplies the three localized captions. It is called from the preference listener and assumes
    * createDialogArea has already created these widgets.
    */
   private void setText() {
      label2.setText(Activator.getMessage("msg_Searchtext") + ":");
      searchButton.setText(Activator.getMessage("msg_Search"));
      closeButton.setText(Activator.getMessage("msg_Close"));
   }

   /**
    * Builds, from top to bottom: a spacer label, a centered row with the caption and the search
    * field, another spacer, and a centered row with the Search and Close buttons. It then wires
    * the Enter key, preference listening and the default colors.
    */
   public Control createDialogArea(Composite parent) {
      final int winSpacer = 8;    //standard window spacing
      final int buttonHightHint = 28;
      setBlankDropTarget(parent);
      parent.getShell().setText(Activator.getMessage("msg_SearchforActors"));
      GridLayout parentLayout = new GridLayout();
      parentLayout.marginWidth = 10;
      parent.setLayout(parentLayout);

      final Label label = new Label(parent, SWT.NONE);   //creates space between window header and composite by using a dummy label
      label.setText("");
      {
         //COMPOSITE - SEARCH TEXT
         composite2 = new Composite(parent, SWT.NONE);
         GridLayout compositeLayout = new GridLayout();
         compositeLayout.makeColumnsEqualWidth = false;
         compositeLayout.marginHeight = 0;
         compositeLayout.marginRight = 15;
         compositeLayout.numColumns = 2;
         compositeLayout.verticalSpacing = winSpacer;
         GridData gridData = new GridData();
         gridData.horizontalAlignment = GridData.CENTER;
         gridData.grabExcessHorizontalSpace = true;
         composite2.setLayoutData(gridData);
         composite2.setLayout(compositeLayout);

         label2 = new Label(composite2, SWT.NONE);
         GridData labelLData = new GridData();
         labelLData.horizontalAlignment = GridData.END;
         labelLData.grabExcessHorizontalSpace=true;
         label2.setLayoutData(labelLData);
         label2.setText(Activator.getMessage("msg_Searchtext")+":");

         GridData searchtextLData = new GridData();
         // Sizes the field to about 50 average characters; for example, an average width of 7
         // pixels gives a 350-pixel field.
         searchtextLData.widthHint = Activator.TEXT_AVERAGE_CHARACTER_WIDTH * 50;
         searchtextLData.heightHint = Activator.TEXT_HEIGHT_HINT;
         searchtextLData.grabExcessHorizontalSpace = true;
         searchText = new Text(composite2, SWT.SINGLE | SWT.BORDER);
         searchText.setLayoutData(searchtextLData);
      }
      {
         //spacer label
         label5 = new Label(parent, SWT.NULL);
         label5.setText("");
      }
      {
         //COMPOSITE - SEARCH BUTTON, CLOSE BUTTON
         composite8 = new Composite(parent, SWT.NULL);
         GridLayout composite8Layout = new GridLayout();
         composite8Layout.numColumns = 2;
         composite8Layout.makeColumnsEqualWidth = false;
         GridData composite8LData = new GridData();
         composite8LData.horizontalAlignment = GridData.CENTER;
         composite8LData.grabExcessHorizontalSpace = true;
         composite8LData.heightHint = 33;
         composite8.setLayoutData(composite8LData);
         composite8.setLayout(composite8Layout);
         {
            //BUTTON - SEARCH
            searchButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
            GridData buttonLData = new GridData();
            buttonLData.heightHint = buttonHightHint;
            searchButton.setLayoutData(buttonLData);
            searchButton.setText(Activator.getMessage("msg_Search"));
            searchButton.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent evt) {
                  searchbuttonWidgetSelected();
               }
            });
         }
         {
            closeButton = new Button(composite8, SWT.PUSH | SWT.CENTER);
            closeButton.setText(Activator.getMessage("msg_Close"));
            final GridData closeButtonLData = new GridData();
            closeButtonLData.heightHint = buttonHightHint;
            // Puts a 25-pixel gap between Search and Close within the two-column row.
            closeButtonLData.horizontalIndent = 25;
            closeButton.setLayoutData(closeButtonLData);
            closeButton.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent evt) {
                  closeButtonWidgetSelected();
               }
            });
         }
      }
      contributeActions();
      hookActions();
      // The listener has already registered itself in its constructor. The dispose listener below
      // removes it, so language changes after the area is gone no longer reach setText.
      ips.addPropertyChangeListener(preferenceChgListener);
      parent.addDisposeListener(new DisposeListener() {
         @Override
         public void widgetDisposed(DisposeEvent e) {
            ips.removePropertyChangeListener(preferenceChgListener);
         }
      });
      GuiUtils.setDefaultColors(parent);
      return parent;
   }

   /**
    * Subscribes itself to ips as soon as the field is initialized. For the languageRedraw property
    * it calls setText; it ignores every other property.
    */
   public class PreferenceChgListener implements IPropertyChangeListener { //Listener for change in values in preference store

	   public PreferenceChgListener() {
		   ips.addPropertyChangeListener(this);
	   }

	   @Override
	   public void propertyChange(PropertyChangeEvent event) {
	   		if(event.getProperty().equals("languageRedraw"))
	   			setText();
	   }
   }
} //end of class
