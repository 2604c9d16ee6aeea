package moviemanager.gui.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.DbManager;
import moviemanager.db.MovieFacade;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.action.ActorStatusLineContribution;
import moviemanager.gui.action.DbLocationStatusLineContribution;
import moviemanager.gui.action.MovieStatusLineContribution;
import moviemanager.gui.dialogs.LanguageDialog;
import moviemanager.gui.dialogs.StartupMessageDialog;
import moviemanager.gui.editors.ActorDetailsEditor;
import moviemanager.gui.editors.ActorDetailsEditorInput;
import moviemanager.gui.editors.MovieDetailsEditor;
import moviemanager.gui.editors.MovieDetailsEditorInput;
import moviemanager.gui.views.ActorsView;
import moviemanager.gui.views.BoxSetView;
import moviemanager.gui.views.MoviesView;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.MovieManagerSetup;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.ViewPart;

public class GuiUtils {

  public static void resetWaitCursor(Shell shell) {
    try {
      if (shell.getCursor() != null && !shell.getCursor().isDisposed()) {
        shell.getCursor().dispose();
      }
      Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
      shell.setCursor(cursor);
    } catch (Exception e) {
      //ignored, keep whatever cursor is currently set
    }
  }

  public static void resetCursor(Shell shell) {
    //dispose any custom cursor and fall back to the system cursor
    if (shell.getCursor() != null && !shell.getCursor().isDisposed()) {
      shell.getCursor().dispose();
    }
    shell.setCursor(null);
  }

  /**
   * Establish a movie url drop target on the given Composite control.
   * A dropped url opens a new movie editor loaded with the IMDb data of that url.
   */
  public static void setMovieUrlDropTarget(final Composite composite) {
    int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
    DropTarget target = new DropTarget(composite, operations);
    target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
    target.addDropListener(new DropTargetAdapter() {

      public void dragEnter(DropTargetEvent event) {
        if (event.detail == DND.DROP_NONE) {
          event.detail = DND.DROP_LINK;
        }
      }

      public void dragOperationChanged(DropTargetEvent event) {
        if (event.detail == DND.DROP_NONE) {
          event.detail = DND.DROP_LINK;
        }
      }

      public void drop(DropTargetEvent event) {
        if (event.data == null) { // no data to copy, indicate failure in event.detail
          event.detail = DND.DROP_NONE;
          return;
        }
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);
        try {
          String url = (String) event.data;
          logDebugInfo("****** Drop Target Received " + url + "*******");

          //only take the first line, which holds the URL
          int i = url.indexOf('\n');
          if (i > 0) {
            url = url.substring(0, i);
          }
          // open a new, editable movie editor and load the IMDb data of the url into it
          MovieDetailsEditorInput mdei = new MovieDetailsEditorInput(new Movie());
          mdei.setReadOnly(false);
          try {
            MovieDetailsEditor mde = (MovieDetailsEditor) getActivePage().openEditor(mdei, "moviemanager.MovieDetailsEditor");
            mde.loadImdbData(url);
            mde.setFocus();
          } catch (PartInitException e) {
            logError(e.getMessage(), e);
            return;
          }
        } catch (Exception e) {
          logError(e);
          return;
        } finally {
          shell.setCursor(null);
          cursor.dispose();
        }
      }
    });
  }

  public static void cleanupControl(Control control) {
    if (control == null) {
      return;
    }
    if (control.isDisposed()) {
      control = null;
      return;
    }
    //dispose the children before the control itself
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (int i = 0; i < children.length; i++) {
        cleanupControl(children[i]);
      }
    }
    control.dispose();
    control = null;
  }

  public static void cleanupImage(Image image) {
    if (image == null) {
      return;
    }
    if (image.isDisposed()) {
      image = null;
      return;
    }
    image.dispose();
    image = null;
  }

  public static void cleanupGC(GC gc) {
    if (gc == null) {
      return;
    }
    if (gc.isDisposed()) {
      gc = null;
      return;
    }
    gc.dispose();
    gc = null;
  }

  public static ViewPart getViewPart() {
    ViewPart viewPart = null;
    viewPart = getBoxSetView();
    if (viewPart == null) {
      viewPart = getMoviesView();
    }
    if (viewPart == null) {
      viewPart = getActorsView();
    }
    return viewPart;
  }

  public static ViewPart getViewPart(Display display) {
    ViewPart viewPart = null;
    viewPart = getBoxSetView();
    if (viewPart == null) {
      viewPart = getMoviesView();
    }
    if (viewPart == null) {
      viewPart = getActorsView();
    }
    return viewPart;
  }

  public static void setStatusLineAll(ViewPart viewPart) {
    try {
      DbLocationStatusLineContribution dbStatusContribution = (DbLocationStatusLineContribution) //
      viewPart.getViewSite().getActionBars().getStatusLineManager().find("dblocation");
      String location = DbManager.dbLocation;
      dbStatusContribution.setText("Database:  " + location);
    } catch (Exception e) {
      GuiUtils.logInfoAlways("Set Db Status Line Failed !");
      logError(e);
    }
    try {
      MovieStatusLineContribution movieStatusContribution = (MovieStatusLineContribution) //
      viewPart.getViewSite().getActionBars().getStatusLineManager().find("moviecount");
      movieStatusContribution.setText(MovieFacade.getMovieCount() + " "
          + Activator.getMessage("msg_Movies"));
    } catch (Exception e) {
      GuiUtils.logInfoAlways("Set Movie Status Line Failed !");
      logError(e);
    }
    try {
      ActorStatusLineContribution actorStatusContribution = (ActorStatusLineContribution) //
      viewPart.getViewSite().getActionBars().getStatusLineManager().find("actorcount");
      actorStatusContribution.setText(MovieFacade.getActorCount() + " "
          + Activator.getMessage("msg_Actors"));
    } catch (Exception e) {
      GuiUtils.logInfoAlways("Set Actor Status Line Failed !");
      logError(e);
    }
  }

  /**
   * Get the ActorDetailsEditor that is editing the given Actor.  If there is none, return null.
   */
  public static ActorDetailsEditor getActorDetailsEditor(Actor actor) {
    IEditorReference[] editors = getEditors();
    if (editors == null) {
      return null;
    }
    for (int i = 0; i < editors.length; i++) {
      try { //can throw PartInitException
        if (!editors[i].getId().equals("moviemanager.ActorDetailsEditor")) { //$NON-NLS-1$
          continue;
        }
        ActorDetailsEditorInput adei = (ActorDetailsEditorInput) editors[i].getEditorInput();
        if (!adei.getActor().equals(actor)) {
          continue;
        }
        return (ActorDetailsEditor) editors[i].getEditor(false);
      } catch (Exception e) {
        logError(e);
      }
    }
    return null;
  }

  /**
   * Close all editors.
   * @return false if user canceled when asked to save changes in any open editor
   */
  public static boolean closeEditors(boolean save) {
    boolean result = true;
    IEditorReference[] editors = getEditors();
    if (editors == null) {
      return true;
    }
    for (int i = 0; i < editors.length; i++) {
      try {
        if ((editors[i].getEditor(false) != null)) {
          result = result
              && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() //
                  .closeEditor(editors[i].getEditor(false), save);
        }
      } catch (Exception e) {
        logError(e);
      }
    }
    return result;
  }

  /**
   * Close all movie editors.
   * @return false if user canceled when asked to save changes in any open editor
   */
  public static boolean closeMovieEditors(boolean save) {
    boolean result = true;
    IEditorReference[] editors = getEditors();
    if (editors == null) {
      return true;
    }
    for (int i = 0; i < editors.length; i++) {
      try {
        if ((editors[i].getEditor(false) != null)
            && (editors[i].getEditorInput() instanceof MovieDetailsEditorInput)) {
          result = result
              && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() //
                  .closeEditor(editors[i].getEditor(false), save);
        }
      } catch (Exception e) {
        logError(e);
      }
    }
    return result;
  }

  public static boolean closeMovieEditor(Movie movie, boolean save) {
    MovieDetailsEditor movieDetailsEditor = getMovieDetailsEditor(movie);
    if (movieDetailsEditor == null)
      return true;
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() //
        .closeEditor(movieDetailsEditor, save);
  }

  /**
   * Get the MovieDetailsEditor that is editing the given Movie.  If there is none, return null.
   */
  public static MovieDetailsEditor getMovieDetailsEditor(Movie movie) {
    IEditorReference[] editors = getEditors();
    if (editors == null) {
      return null;
    }
    for (int i = 0; i < editors.length; i++) {
      try { //can throw PartInitException
        if (!editors[i].getId().equals("moviemanager.MovieDetailsEditor")) { //$NON-NLS-1$
          continue;
        }
        MovieDetailsEditorInput mdei = (MovieDetailsEditorInput) //
        editors[i].getEditorInput();
        if (!mdei.getMovie().equals(movie)) {
          continue;
        }
        return (MovieDetailsEditor) editors[i].getEditor(false);
      } catch (Exception e) {
        logError(e);
      }
    }
    return null;
  }

  /**
   * Close all actor editors.
   * @return false if user canceled when asked to save changes in any open editor
   */
  public static boolean closeActorEditors(boolean save) {
    boolean result = true;
    IEditorReference[] editors = getEditors();
    if (editors == null) {
      return true;
    }
    for (int i = 0; i < editors.length; i++) {
      try {
        if ((editors[i].getEditor(false) != null)
            && (editors[i].getEditorInput() instanceof ActorDetailsEditorInput)) {
          result = result
              && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() //
                  .closeEditor(editors[i].getEditor(false), save);
        }
      } catch (Exception e) {
        logError(e);
      }
    }
    return result;
  }

  /**
   * Obtains a list of the current open editors within the workbench, or null on failure.
   */
  public static IEditorReference[] getEditors() {
    try {
      IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow() //
          .getActivePage().getEditorReferences();
      return editors;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Gets the current movie being edited in the active movie editor. 
   * Should use getActiveMovieEditor() if you need to access the MovieDetailsEditor.
   * 
   * If no editor is active, if active editor is not a MovieDetailsEditor,
   * or if its movie is not yet saved, return null.
   */
  public static Movie getActiveMovieEditorMovie() {
    try {
      IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow() //
          .getActivePage().getActiveEditor();
      if (!(editor.getEditorInput() instanceof MovieDetailsEditorInput)) {
        return null;
      }
      Movie movie = ((MovieDetailsEditorInput) editor.getEditorInput()).getMovie();
      if (movie == null || movie.getId() == 0) {
        return null;
      }
      return movie;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Gets the active movie editor, if there is one.
   * Otherwise returns null.
   */
  public static IEditorPart getActiveMovieEditor() {
    try {
      IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow() //
          .getActivePage().getActiveEditor();
      if (!(editor.getEditorInput() instanceof MovieDetailsEditorInput)) {
        return null;
      }
      return editor;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Gets the active actor editor, if there is one.
   * Otherwise returns null.
   */
  public static IEditorPart getActiveActorEditor() {
    try {
      IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow() //
          .getActivePage().getActiveEditor();
      if (!(editor.getEditorInput() instanceof ActorDetailsEditorInput)) {
        return null;
      }
      return editor;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Gets the first actor editor without unsaved changes, if there is one.
   * Otherwise returns null.
   */
  public static IEditorPart getInActiveActorEditor() {
    IEditorReference[] editors = getEditors();
    if (editors == null) {
      return null;
    }
    for (int i = 0; i < editors.length; i++) {
      IEditorReference editor = editors[i];
      try {
        if ((editor.getEditorInput() instanceof ActorDetailsEditorInput) && !editor.isDirty()) {
          return editor.getEditor(false);
        }
      } catch (PartInitException e) {
        logError(e);
        return null;
      }
    }
    return null;
  }

  public static void showMoviePerspective() {
    try {
      PlatformUI.getWorkbench().showPerspective("moviemanager.MoviesPerspective", 
          PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    } catch (WorkbenchException e) {
      logError(e);
    }
  }

  public static void showActorPerspective() {
    try {
      PlatformUI.getWorkbench().showPerspective("moviemanager.ActorsPerspective", 
          PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    } catch (WorkbenchException e) {
      logError(e);
    }
  }

  public static BoxSetView getBoxSetView() {

    try {
      IWorkbenchPage[] iWorkbenchPages = PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow().getPages();
      IWorkbenchPage iwp = iWorkbenchPages[0];
      IPerspectiveDescriptor[] ipds = iwp.getOpenPerspectives();
      for (int i = 0; i < ipds.length; i++) {
        if (ipds[i].getId().equals("moviemanager.BoxSetPerspective")) {
          try {
            return (BoxSetView) iwp.findView("moviemanager.BoxSetView");
          } catch (Exception e) {
          }
        }
      }
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  public static ActorsView getActorsView() {
    IWorkbenchPage[] iWorkbenchPages = //
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
    IWorkbenchPage iwp = iWorkbenchPages[0];
    IPerspectiveDescriptor[] ipds = iwp.getOpenPerspectives();
    for (int i = 0; i < ipds.length; i++) {
      if (ipds[i].getId().equals("moviemanager.ActorsPerspective")) {
        try {
          return (ActorsView) iwp.findView("moviemanager.ActorsView");
        } catch (Exception e) {
        }
      }
    }
    return null;
  }

  public static MoviesView getMoviesView() {
    IWorkbenchPage[] iWorkbenchPages = //
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
    IWorkbenchPage iwp = iWorkbenchPages[0];
    IPerspectiveDescriptor[] ipds = iwp.getOpenPerspectives();
    for (int i = 0; i < ipds.length; i++) {
      if (ipds[i].getId().equals("moviemanager.MoviesPerspective")) {
        try {
          return (MoviesView) iwp.findView("moviemanager.MoviesView");
        } catch (Exception e) {
        }
      }
    }
    return null;
  }

  /**
   * Get an ImageDescriptor for the given filename.
   * The prefix for the filename is the /icons folder with a slash at the end and
   * normalized to support Win/Lin/Mac.
   * @param fileName so foo.gif results in returning an ImageDescriptor for the file
   * /icons/foo.gif
   */
  public static ImageDescriptor getImageDescriptor(String fileName) {
    String iconPath = System.getProperty("user.dir");
    if (iconPath.endsWith(Activator.FILE_SEPARATOR)) { //$NON-NLS-1$
      iconPath += "icons" + Activator.FILE_SEPARATOR; //$NON-NLS-1$
    } else {
      iconPath += Activator.FILE_SEPARATOR + "icons" + Activator.FILE_SEPARATOR; //$NON-NLS-1$
    }
    iconPath += fileName;
    return ImageDescriptor.createFromFile(null, iconPath);
  }

  /**
   * @return active page of active window of this workbench
   */
  public static IWorkbenchPage getActivePage() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  /**
   * Creates a wait cursor.
   * @param partsite is the site whose shell's display is used.
   * @return the wait cursor.
   */
  public static Cursor getWaitCursor(IWorkbenchPartSite partsite) {
    Shell shell = partsite.getShell();
    return new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
  }

  /**
   * Creates an Error Dialog with an associated error message.
   * 
   * @param string as the error message.
   * @return error message dialog response.
   */
  public static int errorMessageBox(String string) {
    return errorMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
        string);
  }

  /**
   * Creates an Error Dialog with an associated error message.
   * 
   * @param string as the error message.
   * @return error message dialog response.
   */
  public static int errorMessageBox(Shell shell, String string) {
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_ERROR
        | SWT.OK);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static int warningMessageBoxOKCancel(Shell shell, String string) {
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING
        | SWT.OK | SWT.CANCEL);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static int errorMessageBoxOKCancel(Shell shell, String string) {
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_ERROR
        | SWT.OK | SWT.CANCEL);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static int warningMessageBox(String string) {
    return warningMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
        string);
  }

  public static int warningMessageBox(Shell shell, String string) {
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING
        | SWT.OK);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static void infoMessageBox(String string) {
    infoMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), string);
  }

  public static void infoMessageBox(Shell shell, String string) {
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION
        | SWT.OK);
    messageBox.setMessage(string);
    messageBox.open();
  }

  /**
   * Gives You 3 Options:  Yes / No / Cancel
   * @param string
   * @return
   */
  public static int infoConfirmMessageBox(String string) {
    return infoConfirmMessageBox(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), string);
  }

  /**
   * Gives You 3 Options:  Yes / No / Cancel
   * @param shell
   * @param string
   * @return
   */
  public static int infoConfirmMessageBox(Shell shell, String string) {
    if (shell == null) {
      return SWT.CANCEL;
    }
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING
        | SWT.YES | SWT.NO | SWT.CANCEL);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  /**
   * Gives You Two Options:  Yes Or No
   * @param string
   * @return
   */
  public static int infoYesNoMessageBox(String string) {
    return infoYesNoMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
        string);
  }

  /**
   * Gives You Two Options:  Yes Or No
   * @param shell
   * @param string
   * @return
   */
  public static int infoYesNoMessageBox(Shell shell, String string) {
    if (shell == null) {
      return SWT.CANCEL;
    }
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING
        | SWT.YES | SWT.NO);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static int infoYesNoCancelMessageBox(String string) {
    return infoYesNoCancelMessageBox(PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow().getShell(), string);
  }

  /**
   * Gives You 3 Options:  Yes / No / Cancel
   * @param string
   * @return
   */
  public static int infoYesNoCancelMessageBox(Shell shell, String string) {
    if (shell == null) {
      return SWT.CANCEL;
    }
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING
        | SWT.YES | SWT.NO | SWT.CANCEL);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static int infoOkCancelMessageBox(String string) {
    return infoOkCancelMessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getShell(), string);
  }

  /**
   * Gives You Two Options:  OK And Cancel
   * @param shell
   * @param string
   * @return
   */
  public static int infoOkCancelMessageBox(Shell shell, String string) {
    if (shell == null) {
      return SWT.CANCEL;
    }
    MessageBox messageBox = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.ICON_WARNING
        | SWT.OK | SWT.CANCEL);
    messageBox.setMessage(string);
    return messageBox.open();
  }

  public static RGB colorPickerWidget(Shell shell, RGB colorExisting) {
    if (shell == null) {
      return null;
    }

    ColorDialog dlg = new ColorDialog(shell);
    dlg.setRGB(colorExisting);
    dlg.setText("Choose a Color");

    return dlg.open();
  }

  /**
   * Resize main window to the given size plus room for borders and decorations. 
   */
  public static void setSize(Point point) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Rectangle r = shell.getBounds();

    int x = r.x;
    int y = r.y;
    int width = point.x;
    int height = point.y;
    width += shell.getBorderWidth() * 2;
    height += shell.getBorderWidth() * 2;
    height += 80;
    height += 20;

    shell.setBounds(x, y, width, height);
  }

  /**
   * Open Native Web Browser to specified url.
   */
  public static boolean openNativeBrowser(String url) {
    String[] call;
    if (url == null || url.length() == 0) {
      return false;
    }
    url = url.replaceAll(" ", "%20").replaceAll("\"", "%22");
    try {
      String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$
      if (operatingSystem.toLowerCase().indexOf("windows") > -1) { //$NON-NLS-1$
        call = new String[] { "rundll32", "url.dll,FileProtocolHandler", url }; //$NON-NLS-1$

      } else if (operatingSystem.toLowerCase().indexOf("mac") > -1) { //$NON-NLS-1$
        call = new String[] { "open", url }; //$NON-NLS-1$

      } else if (operatingSystem.toLowerCase().indexOf("linux") > -1) {
        call = new String[] { "mozilla", url }; //$NON-NLS-1$
      } else {
        call = new String[] { "netscape", url };
      }
      Runtime.getRuntime().exec(call);
    } catch (Exception e) {
      GuiUtils.logError(e.getMessage(), e);
      return false;
    }
    return true;
  }

  /**   
   * Open native media player on specified movie, or the system default player
   * if the preferences ask for it and no alternate player is requested.
   */
  public static void openNativePlayer(String movieFileLocation, boolean useAlternatePlayer) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    if (movieFileLocation == null || movieFileLocation.trim().length() == 0) {
      GuiUtils.errorMessageBox(Activator.getMessage("msg_EmptyMovieLocation"));
      return;
    }
    File file = new File(movieFileLocation);
    if (!file.exists()) {
      file = null;
      //may be a share folder not currently mapped, or folder temporarily moved
      GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidMovieLocation"));
      return;
    }
    file = null;
    String player = "";
    //have directive "play with OS default player" (always ignored for alternate player action)
    boolean useDefault = !useAlternatePlayer
        && ips.getBoolean("useDefaultPlayer");
    StringBuffer call = new StringBuffer();
    if (!useDefault) {
      boolean useAlternate = useAlternatePlayer
          || ips.getBoolean("useAlternatePlayer");
      if (useAlternate) {
        player = ips.getString("alternatePlayer");
      } else {
        player = ips.getString("player");
      }
      file = new File(player); //could be a standard default empty string of nothing
      while (player == null || player.equals("") || !file.exists()) {
        infoMessageBox(Activator.getMessage("msg_YouMustFirstSelectYourDefaultMediaPlayer.ForMoreInformationSeetheHelpFAQs"));
        FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getShell(), SWT.SAVE);
        fileDialog.setText(Activator.getMessage("msg_LOCATEAMEDIAPLAYERSHORTCUT-FOREXAMPLEWINDOWSMEDIAPLAYER"));
        fileDialog.setFilterPath(System.getProperty("user.home"));
        player = fileDialog.open();
        if (player == null) { //user selected Cancel on File Dialog
          return;
        }
        /*
         * Check the selected file on the next pass
         */
        file = new File(player);
      }
      /*
       * Found Player.  Now Set Preference Properties
       */
      if (useAlternate) {
        ips.setValue("alternatePlayer", player);
      } else {
        ips.setValue("player", player);
      }
      /*
       * Play From Parent Folder vs. Immediate Folder
       */
      if (ips.getBoolean("playFromParentFolder")) {
        file = new File(movieFileLocation);                       
        movieFileLocation = file.getParent();
      }
      //movieFileLocation is trimmed before being passed to the player
      call.append(" \"" + player + "\"  \"" + movieFileLocation.trim() + "\"");
    }
    try {
      String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$
      if (operatingSystem.toLowerCase().indexOf("windows") > -1) { //Windows //$NON-NLS-1$
        if (!useDefault) {
          //Launches the selected player for Movie
          PlayerThread playerThread = //
          new PlayerThread(call.toString(), PlatformUI.getWorkbench().getDisplay());
          playerThread.start();
        } else {
          //Opens Movie in system default player
          DefaultPlayerThread defaultPlayerThread = //
          new DefaultPlayerThread(movieFileLocation, PlatformUI.getWorkbench()
              .getDisplay());
          defaultPlayerThread.start();
        }

      } else if (operatingSystem.toLowerCase().indexOf("mac") > -1) { //$NON-NLS-1$
        if (useDefault) {
          call.append(" open " + movieFileLocation + " &"); //$NON-NLS-1$  $NON-NLS-2$
        }
        PlayerThread playerThread = //
        new PlayerThread(call.toString(), PlatformUI.getWorkbench().getDisplay());
        playerThread.start();
      } else if (operatingSystem.toLowerCase().indexOf("linux") > -1) {
        // playing is not supported on Linux
      }
    } catch (Exception e) {
      GuiUtils.logError(e.getMessage(), e);
    }
  }

  /**
   * Open native media player on multiple specified movies.  Windows only.
   */
  public static void openNativePlayer(Collection<Movie> col, boolean useAlternatePlayer) {

    /*
     * Check for missing files
     */
    Iterator<Movie> it = col.iterator();
    String movieFileLocation = "";
    Movie movie = null;
    while (it.hasNext()) {
      movie = it.next();
      movieFileLocation = movie.getLocation();
      if (movieFileLocation == null || movieFileLocation.trim().length() == 0) {
        GuiUtils.errorMessageBox(Activator.getMessage("msg_EmptyMovieLocationfor")
            + ": " + MyWordUtils.formatListTitle(movie));
        return;
      }
      File file = new File(movieFileLocation);
      if (!file.exists()) {
        file = null;
        //may be a share folder not currently mapped, or folder temporarily moved
        GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidMovieLocation")
            + ": " + MyWordUtils.formatListTitle(movie));
        return;
      }
      file = null;
    }

    /*
     * Set Player
     */
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

    String player = "";
    //have directive "play with OS default player" (always ignored for alternate player action)
    boolean useDefault = !useAlternatePlayer
        && ips.getBoolean("useDefaultPlayer");
    StringBuffer call = new StringBuffer();
    if (useDefault) {
      infoMessageBox(Activator.getMessage("msg_MultipleMoviescanonlybeplayedwiththePrimaryorAlternateMediaplayers,notwiththeSystemDefaultPlayeroption"));
    }
    boolean useAlternate = useAlternatePlayer
        || ips.getBoolean("useAlternatePlayer");
    if (useAlternate) {
      player = ips.getString("alternatePlayer");
    } else {
      player = ips.getString("player");
    }
    File file = new File(player); //could be a standard default empty string of nothing
    while (player == null || player.equals("") || !file.exists()) {
      infoMessageBox(Activator.getMessage("msg_YouMustFirstSelectYourDefaultMediaPlayer.ForMoreInformationSeetheHelpFAQs"));
      FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow().getShell(), SWT.SAVE);
      fileDialog.setText(Activator.getMessage("msg_SelectYourMoviePlayerShortcut"));
      fileDialog.setFilterPath(System.getProperty("user.home"));
      player = fileDialog.open();
      if (player == null) { //user selected Cancel on File Dialog
        return;
      }
      /*
       * Check the selected file on the next pass
       */
      file = new File(player);
    }
    /*
     * Found Player.  Now Set Properties So User Won't Have To Find Again
     */
    if (useAlternate) {
      ips.setValue("alternatePlayer", player);
    } else {
      ips.setValue("player", player);
    }

    /*
     * Open Native Player On Movies
     */
    call.append(" \"" + player + "\"");

    try {
      String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$
      if (operatingSystem.toLowerCase().indexOf("windows") > -1) {
        // Windows
        MultiPlayerThread playerThread = //
        new MultiPlayerThread(call.toString(), col, PlatformUI.getWorkbench()
            .getDisplay());
        playerThread.start();

      } else if (operatingSystem.toLowerCase().indexOf("linux") > -1) {
        // playing multiple movies is not supported on Linux
      }
    } catch (Exception e) {
      GuiUtils.logError(e.getMessage(), e);
    }
  }

  public static void openFileExplorer(String movieFileLocation) {
    if (movieFileLocation == null || movieFileLocation.trim().length() == 0) {
      GuiUtils.errorMessageBox(Activator.getMessage("msg_EmptyMovieLocation"));
      return;
    }
    File file = new File(movieFileLocation);
    if (!file.exists()) {
      file = null;
      //may be a share folder not currently mapped, or folder temporarily moved
      GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidMovieLocation"));
      return;
    }
    if (!file.isDirectory()) {
      int index = movieFileLocation.lastIndexOf("/");
      if (index == -1) {
        index = movieFileLocation.lastIndexOf("\\");
      }
      movieFileLocation = movieFileLocation.substring(0, index);
    }
    file = null;
    StringBuffer call = new StringBuffer("");

    try {
      String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$             
      if (operatingSystem.toLowerCase().indexOf("windows") > -1) { //$NON-NLS-1$
        // Windows     
        ExplorerThread thread = new ExplorerThread(movieFileLocation, //
            PlatformUI.getWorkbench().getDisplay());
        thread.start();

      } else if (operatingSystem.toLowerCase().indexOf("mac") > -1) { //$NON-NLS-1$
        //Mac  
        call.append(" open ");
        call.append(movieFileLocation + " &"); //$NON-NLS-1$
        
        ExplorerThread thread = new ExplorerThread(movieFileLocation, //
            PlatformUI.getWorkbench().getDisplay());
        thread.start();
      } else if (operatingSystem.toLowerCase().indexOf("linux") > -1) { //$NON-NLS-1$
        // opening the file explorer is not supported on Linux
      }
    } catch (Exception e) {
      GuiUtils.logError(e.getMessage(), e);
    }
  }

  /**
   * Logs the throwable with its message, or an empty message if it has none.
   */
  public static void logError(Throwable e) {
    if (e.getMessage() == null) {
      logError("", e);
    } else {
      logError(e.getMessage(), e);
    }
  }

  public static void logError(String msg, Throwable e) {
    ILog log = Activator.getDefault().getLog();
    log.log(new Status(IStatus.ERROR, "org.eclipse.ui", //
        39, msg != null ? msg : "", e));
    // unpack chained SQL exceptions
    if (e instanceof SQLException) {
      SQLException e2 = (SQLException) e;
      if (e2.getNextException() != null) {
        log.log(new Status(IStatus.ERROR, "org.eclipse.ui", //
            39, msg != null ? msg : "", //      
            e2.getNextException()));
      }
    }
  }
  
  public static void logInfoAlways(String msg) {
    ILog log = Activator.getDefault().getLog();
    log.log(new Status(Status.INFO, "org.eclipse.ui", //NOI18N
        0, msg != null ? msg : "", null));
  }

  public static String formatDate(Date date) {
    if (date == null) {
      return "";
    }
    // yyyy-MM-dd
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date);
  }

  /** 
   * Parse a date in yyyy-MM-dd format, or return null if it cannot be parsed
   */
  public static Date getDate(String date) {
    if (date == null) {
      return null;
    }
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      return new Date(sdf.parse(date).getTime());
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Delete a movie file from disk.
   * 
   * If deleting a DVD (VIDEO_TS.IFO), deletes the entire non-empty
   * containing folder after the user confirms.
   * 
   * @param location
   * @return true if deleted
   */
  public static boolean deleteMovie(String location) {
    File movieFile = new File(location);
    if (!movieFile.isFile()) {
      return false;
    }
    if (!movieFile.getName().equalsIgnoreCase("VIDEO_TS.IFO")) {
      return movieFile.delete();
    }
    //else it was a DVD and is in VIDEO_TS folder
    File parent = movieFile.getParentFile();
    if (parent.getName().equalsIgnoreCase("VIDEO_TS")) { //verify Video_TS folder name as a safety feature
      parent = parent.getParentFile();
    }
    if (!parent.isDirectory()) {
      return false;
    }
    if (GuiUtils.infoYesNoMessageBox(Activator.getMessage("msg_DeletetheFollowingFolderAndAllIt")
        + parent.getAbsolutePath()) != SWT.YES) { 
      return false;
    }
    try {
      FileUtils.deleteDirectory(parent); //throws SecurityException, IOException, NullPointerException
      return true;
    } catch (IOException e) {
      logError(e);
      return false;
    }
  }

  /**
   * Debug info.  Output is disabled.
   */
  public static void logDebugInfo(String s) {
  }

  public static void installUpdate() {
    try {
      Thread.sleep(3000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    getActivePage().getWorkbenchWindow().getWorkbench().close();
    String[] newcmd = new String[3];
    newcmd[0] = "CMD";
    newcmd[1] = "/C";
    newcmd[2] = Activator.SETUP_FILE;
    Process process = null;
    try {
      process = Runtime.getRuntime().exec(newcmd);
    } catch (IOException e1) {
      e1.printStackTrace();
      return;
    }
    //read the output streams of the process so it can run to the end
    StreamGobbler s1 = new StreamGobbler("stdin", process.getInputStream());
    StreamGobbler s2 = new StreamGobbler("stderr", process.getErrorStream());

    /* kick them off */
    s1.start();
    s2.start();
  }

  /**
   * @return false if no newer version is available,
   *         true if a newer version is available or the download was started,
   *         null if an error occured connecting to website or the user canceled
   */
  public Boolean checkForUpdates(boolean download, Shell shell) {
    String version = HTTPConnection.getCurrentVersion(shell);
    if (version == null) {
      return null;
    }

    Activator.getActivator().getPreferenceStore();

    if (!version.trim().equals("")) {
      int start = version.indexOf("version=");
      version = version.substring(start + 8);
      start = version.indexOf("</body>");
      version = version.substring(0, start).trim();
      double currentVersion = 0;
      try {
        currentVersion = Double.parseDouble(version);
      } catch (Exception e) {
        //ignore, leave version = 0  
      }
      //4.0004 is the version of this build
      if (4.0004 < currentVersion) {
        if (!download) {
          // probably Startup
          return new Boolean(true);
        } else {
          // probably Help | Check For Updates 
          if (infoConfirmMessageBox(
              Activator.getMessage("msg_ANewerVersionofMovieManagerProisAvailable.ClickYestoDownload")) == SWT.YES) {
            if (!closeEditors(true)) {
              // User canceled when asked to save changes to editor,
              // so don't close all without saving.
              return null;
            }
            Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
            shell.setCursor(cursor);
            //all possible error dialogs displayed inside try block
            try {
              if (!openNativeBrowser("http://vendor.example/setup/Setup.exe")) {
                errorMessageBox(shell, Activator.getMessage("msg_CouldNotConnecttoMovieManager.ca"));
                return null;
              }
            } catch (Exception e) {
              logError(e);
            } finally {
              shell.setCursor(null);
              cursor.dispose();
              cursor = null;
            }
            //close Movie Manager 
            getActivePage().getWorkbenchWindow().getWorkbench().close();
          } else {
            return null;
          }
        }
      } else {
        return new Boolean(false);
      }
    } else {
      return null;
    }
    return new Boolean(true);
  }

  private static boolean updateOk = true;

  /**
   * Download the setup file of the update
   * @return true if successfully downloaded
   */
  @SuppressWarnings("unused")
  private boolean downLoadUpdate(Shell shell) {
    //First Delete the Old Setup file
    try {
      File file = new File(Activator.SETUP_FILE);
      if (file.exists() && !file.delete()) {
        GuiUtils.errorMessageBox(shell, "Error deleting old update file: "
            + Activator.SETUP_FILE);
        return false;
      }
    } catch (Exception e) {
      //ignored, the old setup file gets overwritten below
    }

    try {
      URL url = null;
      try {
        url = new URL(
            "http://vendor.example/setup/Setup.exe");
      } catch (MalformedURLException e1) {
        e1.printStackTrace();
        updateOk = false;
      }

      URLConnection connection = null;
      InputStream inputStream = null;
      try {
        connection = url.openConnection();
        if (connection == null) {
          updateOk = false;
        }
        inputStream = connection.getInputStream();
      } catch (IOException ioe) {
        logError(ioe);
        updateOk = false;
      }
      OutputStream output = null;
      try {
        BufferedInputStream in = new BufferedInputStream(inputStream);
        BufferedOutputStream out = new BufferedOutputStream( //
            new FileOutputStream(Activator.SETUP_FILE));
        output = out;
        int i;
        while ((i = in.read()) != -1) {
          out.write(i);
        }
        out.flush();
      } catch (IOException ioe) {
        logError(ioe);
        updateOk = false;
      } finally {
        try {
          if (output != null) {
            output.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      logError(e);
    }
    return updateOk;
  }

  public static void checkVideoPlayer() {
    String player = "";
    player = MovieManagerSetup.ips.getString("player");
    String progFiles = System.getenv("ProgramFiles(x86)");
    if (progFiles == null || progFiles.equals("")) {
      progFiles = System.getenv("ProgramFiles");
    }
    if (player == null || player.equals("")) {
      File file = new File(progFiles + "\\VideoLAN\\VLC\\vlc.exe");
      if (file.exists()) {
        MovieManagerSetup.ips.setValue("player", progFiles
            + "\\VideoLAN\\VLC\\vlc.exe");
      }
    } else {
      File file = new File(player);
      if (!file.exists()) {
        file = new File(progFiles + "\\VideoLAN\\VLC\\vlc.exe");
        if (file.exists()) {
          MovieManagerSetup.ips.setValue("player", progFiles
              + "\\VideoLAN\\VLC\\vlc.exe");
        }
      }
    }
  }

  /**
   * Opens native email client to contact support.
   * @return true if success
   */
  public static boolean contactUs() {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    //all possible error dialogs displayed inside try block
    try {
      if (openNativeBrowser("mailto:support@vendor.example")) {
        return true;
      } else {
        errorMessageBox(Activator.getMessage("msg_CouldNotSendEmailtoSupport@vendor.example"));
        return false;
      }
    } catch (Exception e) {
      GuiUtils.logError(e);
      return false;
    } finally {
      shell.setCursor(null);
      cursor.dispose();
      cursor = null;
    }
  }

  /**
   * Open the product web site in native web browser.
   * @return true if success
   */
  public static boolean movieMangerOnTheWeb() {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    //all possible error dialogs displayed inside try block
    try {
      if (openNativeBrowser("http://www.vendor.example")) {

        return true;
      } else {
        errorMessageBox(Activator.getMessage("msg_Couldnotopenwww.MovieManager.ca"));
        return false;
      }
    } catch (Exception e) {
      GuiUtils.logError(e);
      return false;
    } finally {
      shell.setCursor(null);
      cursor.dispose();
      cursor = null;
    }
  }

  public static void showStartupMessage(final Shell shell) {
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
      @Override
      public void run() {
        StartupMessageDialog dialog = new StartupMessageDialog(shell);
        dialog.setStartupMessage(Activator.getMessage("msg_TogetstartedpleaseseetheGettingStartedtopicinHelp"));
        dialog.setStartupDialogSecondMessage(Activator.getMessage("msg_secondStartupMessage"));
        dialog.open();
      }
    });
  }

  /**
   * Show the Language Dialog
   */
  public static void showLanguageDialog(Shell shell) {
    LanguageDialog dialog = new LanguageDialog(shell);
    dialog.open();
  }

  /**
   * Get System Background Color from preference properties
   */
  public static Color getBackgroundColor(Shell shell) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    String colorBackgroundRed = ips.getString("generalColorBackgroundRed");
    String colorBackgroundGreen = ips
        .getString("generalColorBackgroundGreen");
    String colorBackgroundBlue = ips
        .getString("generalColorBackgroundBlue");
    if (colorBackgroundRed.equals("") || colorBackgroundGreen.equals("")
        || colorBackgroundBlue.equals("")) {
      return shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    } else {
      return SWTResourceManager.getColor(Integer.parseInt(colorBackgroundRed), Integer
          .parseInt(colorBackgroundGreen), Integer.parseInt(colorBackgroundBlue));
    }
  }

  /**
   * Get System Foreground Color from preference properties
   */
  public static Color getForegroundColor(Shell shell) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    String colorForegroundRed = ips.getString("generalColorForegroundRed");
    String colorForegroundGreen = ips
        .getString("generalColorForegroundGreen");
    String colorForegroundBlue = ips
        .getString("generalColorForegroundBlue");
    if (colorForegroundRed.equals("") || colorForegroundGreen.equals("")
        || colorForegroundBlue.equals("")) {
      return SWTResourceManager.getColor(0, 0, 0);
    } else {
      return SWTResourceManager.getColor(Integer.parseInt(colorForegroundRed), Integer
          .parseInt(colorForegroundGreen), Integer.parseInt(colorForegroundBlue));
    }
  }

  /**
   * Get System Textbox Color from preference properties
   */
  public static Color getTextboxColor(Shell shell) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    String colorTextboxRed = ips.getString("generalColorTextboxRed");
    String colorTextboxGreen = ips.getString("generalColorTextboxGreen");
    String colorTextboxBlue = ips.getString("generalColorTextboxBlue");
    if (colorTextboxRed.equals("") || colorTextboxGreen.equals("")
        || colorTextboxBlue.equals("")) {
      return SWTResourceManager.getColor(249, 249, 249);
    } else {
      return SWTResourceManager.getColor(Integer.parseInt(colorTextboxRed), Integer
          .parseInt(colorTextboxGreen), Integer.parseInt(colorTextboxBlue));
    }
  }

  /**
   * Set System Background Color In Preference Properties
   */
  public static void setBackgroundColorProperties(Color color) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    ips.setValue("generalColorBackgroundRed", color.getRed() + "");
    ips.setValue("generalColorBackgroundGreen", color.getGreen() + "");
    ips.setValue("generalColorBackgroundBlue", color.getBlue() + "");
  }

  /**
   * Set System Foreground Color In Preference Properties
   */
  public static void setForegroundColorProperties(Color color) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    ips.setValue("generalColorForegroundRed", color.getRed() + "");
    ips.setValue("generalColorForegroundGreen", color.getGreen() + "");
    ips.setValue("generalColorForegroundBlue", color.getBlue() + "");
  }

  /**
   * Set System Textbox Color In Preference Properties
   */
  public static void setTextboxColorProperties(Color color) {
    IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
    ips.setValue("generalColorTextboxRed", color.getRed() + "");
    ips.setValue("generalColorTextboxGreen", color.getGreen() + "");
    ips.setValue("generalColorTextboxBlue", color.getBlue() + "");
  }

  /**
   * Set Background Color On An SWT Control And Its Children,
   * except on text boxes, combos, lists and tables
   */
  public static void setBackgroundColor(Control control, Color color) {
    if (control == null || control.isDisposed()) {
      return;
    }
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (int i = 0; i < children.length; i++) {
        setBackgroundColor(children[i], color);
      }
    }
    if ((control instanceof Text) || (control instanceof Combo) || (control instanceof List)
        || (control instanceof Table)) {
      //Do Nothing
    } else {
      control.setBackground(color);
    }

  }

  /**
   * Set Foreground Color On An SWT Control And Its Children
   */
  public static void setForegroundColor(Control control, Color color) {
    if (control == null || control.isDisposed()) {
      return;
    }
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (int i = 0; i < children.length; i++) {
        setForegroundColor(children[i], color);
      }
    }
    control.setForeground(color);
  }

  /**
   * Set Textbox Color
   */
  public static void setTextboxColor(Control control, Color color) {
    if (control == null || control.isDisposed()) {
      return;
    }
    if (control instanceof Composite) {
      Control[] children = ((Composite) control).getChildren();
      for (int i = 0; i < children.length; i++) {
        setTextboxColor(children[i], color);
      }
    }
    if ((control instanceof Text) || (control instanceof Combo) || (control instanceof List)
        || (control instanceof Table)) {
      control.setBackground(color);
    }
  }

  /**
   * Set Default Colors For Widget Based On System Preferences
   */
  public static void setDefaultColors(Control control) {
    if (control == null || control.isDisposed()) {
      return;
    }
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    setBackgroundColor(control, GuiUtils.getBackgroundColor(shell));
    setForegroundColor(control, GuiUtils.getForegroundColor(shell));
    setTextboxColor(control, GuiUtils.getTextboxColor(shell));
  }

  /**
   * Get System Color
   */
  public static Color getSystemColor(int id) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    return shell.getDisplay().getSystemColor(id);
  }

  /**
   * Open a native web browser to a movie's trailer, looking it up on IMDb if movie does not have a URL
   */
  public static void watchTrailer(Movie movie) {
    if (movie == null) {
      return;
    }
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
    shell.setCursor(cursor);
    //all possible error dialogs displayed inside try block
    try {
      if (movie.getTrailerURL() == null || movie.getTrailerURL().trim().equals("")) {
        movie = new ImdbMovieLoader().getMovieWithImdbData(movie, "", false, 
            true, 0, false, false, null, shell);
        if (movie == null || movie.getTrailerURL() == null) {
          infoMessageBox(Activator.getMessage("msg_NoTrailerFound"));
          return;
        }
      }

      String trailerURL = movie.getTrailerURL().trim();
      String titleText = movie.getTitle();
      if (titleText.length() == 0 && trailerURL.length() < 8) {
        return;
      }
      trailerURL = Activator.IMDB_BROWSER_URL + trailerURL;
      GuiUtils.openNativeBrowser(trailerURL);
      if (movie.getId() > 0) {
        MovieFacade.updateMovieTrailerURL(movie, null);
      }
    } catch (Exception e) {
      GuiUtils.logError(e);
    } finally {
      shell.setCursor(null);
      cursor.dispose();
      cursor = null;
    }
  }
}
