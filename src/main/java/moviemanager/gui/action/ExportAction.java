/*
 * Exports every movie in the database to a comma-separated file named MovieManagerExport.csv in a
 * folder the user picks. run asks for the folder, starting from the saved exportLocation
 * preference, and asks again or confirms when the file already exists. It then writes a header row
 * from EXPORT_LABELS, followed by one row per movie built from its getters, its image URL and its
 * cast string. A wait cursor is shown during the database work and is reset and disposed in the
 * outer finally block. The chosen folder is saved back into the preferences only after the rows
 * have been written.
 */
package moviemanager.gui.action;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import au.com.bytecode.opencsv.CSVWriter;
import moviemanager.vo.Movie;
import moviemanager.vo.MovieImage;
import moviemanager.vo.Part;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportAction extends Action {

    private final IWorkbenchWindow window;
    /**
     * Header row. Its order and its length of 24 must match the order in which run fills each row
     * array, so adding a column means changing both this list and the array size.
     */
    public static String[] EXPORT_LABELS = {"title", "type", "episode", "addedOn", "genre", "director", "writer",
        "episodeNumber", "yearMade", "duration", "rating", "diskNumber", "plot",
        "classification", "personalRating", "location", "onLoanTo", "userDefined1",
        "imdbKey", "previouslyViewed", "seriesId", "season", "imageURL", "actors"};

    public ExportAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setText(label);
        setId(ICommandIds.CMD_EXPORT);
        setImageDescriptor(GuiUtils.getImageDescriptor("backup_db.gif"));
    }

    public void run() {
        if (window == null) {
            return;
        }

        // When this flag is set, the activation-key action runs instead and nothing is exported.
        if (Activator.trxpd) {
            new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();
            return;
        }
        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        String exportLocation = ips.getString("exportLocation");
        DirectoryDialog directoryDialog = new DirectoryDialog(window.getShell(), SWT.APPLICATION_MODAL | SWT.OPEN);
        directoryDialog.setText(Activator.getMessage("msg_Selectafolderfortheexportfile"));//$NON-NLS-1$
        // A blank or whitespace-only saved location is ignored, so the dialog opens at its own
        // default folder.
        if (exportLocation != null && !exportLocation.trim().equals("")) {
            directoryDialog.setFilterPath(exportLocation);
        }
        String dir = directoryDialog.open();
        // Null means the user cancelled the folder dialog.
        if (dir == null) {
            return;
        }

        File file = new File(dir + Activator.FILE_SEPARATOR + "MovieManagerExport.csv");

        boolean dontReplace = true;
        // Yes keeps the current file to be overwritten. No reopens the folder dialog and checks
        // the new location again. Cancel, or cancelling the folder dialog, ends the action without
        // writing.
        while (file.exists() && dontReplace) {
            int response = GuiUtils.infoConfirmMessageBox(Activator.getMessage("msg_DoyouwanttoreplacetheexistingMovieManagerExport.csvfile"));
            if (response == SWT.YES) {
                break;
            } else if (response == SWT.NO) {
                dir = directoryDialog.open();
                if (dir == null) {
                    return;
                }
                file = new File(dir + Activator.FILE_SEPARATOR + "MovieManagerExport.csv");
            } else if (response == SWT.CANCEL) {
                return;
            }
        }

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The cursor is an SWT resource created here, so the outer finally disposes it whether the
        // export ends normally or fails.
        Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        shell.setCursor(cursor);

        try {
            Collection<Movie> movies = MovieFacade.getAllMovies();
            // An empty database only produces a notice; the file with just the header row is still
            // written below.
            if (movies.isEmpty()) {
                GuiUtils.infoMessageBox(Activator.getMessage("msg_Therearenomoviestoexport"));
            }
            CSVWriter writer = null;
            try {
                // FileWriter overwrites an existing file. If the file cannot be opened, the error
                // is logged and shown and the action ends, and the outer finally still restores
                // the cursor.
                writer = new CSVWriter(new FileWriter(dir + Activator.FILE_SEPARATOR + "MovieManagerExport.csv"), ',');
            } catch (Exception e) {
                GuiUtils.logError(e);
                GuiUtils.errorMessageBox(Activator.getMessage("msg_Errorwritingexportfile.Filemaybeinuse."));//$NON-NLS-1$
                return;
            }
            try {
            writer.writeNext(EXPORT_LABELS);
            Iterator<Movie> it = movies.iterator();
            while (it.hasNext()) {

                // One slot per entry in EXPORT_LABELS, filled in the same order through the
                // running index i.
                String[] array = new String[24];
                Movie movie = it.next();

                int i = 0;

                array[i++] = movie.getTitle();
                array[i++] = movie.getTypeText();
                array[i++] = movie.getEpisode();
                array[i++] = GuiUtils.formatDate(movie.getAddedOn());
                array[i++] = movie.getGenre();
                array[i++] = movie.getDirector();
                array[i++] = movie.getWriter();
                // Numeric fields that are zero or negative become empty cells. An episode number
                // of 3 is written as "3", and 0 as "".
                array[i++] = movie.getEpisodeNumber() > 0 ? (movie.getEpisodeNumber() + "") : "";
                array[i++] = movie.getYearmade();
                array[i++] = movie.getDuration();
                array[i++] = movie.getRating();
                array[i++] = movie.getDiskNumber() > 0 ? (movie.getDiskNumber() + "") : "";
                array[i++] = movie.getPlot();
                array[i++] = movie.getClassification();
                array[i++] = movie.getPersonalRating();
                array[i++] = movie.getLocation();
                array[i++] = movie.getOnLoanTo();
                array[i++] = movie.getUserDefined1();
                array[i++] = movie.getImdbKey();
                array[i++] = movie.isPreviouslyViewed() ? "true" : "false";
                array[i++] = movie.getSeriesId() > 0 ? (movie.getSeriesId() + "") : "";
                array[i++] = movie.getSeason() > 0 ? (movie.getSeason() + "") : "";
                array[i++] = getImageURL(movie);

                // The cast is fetched with a separate facade call for each movie.
                Collection<Part> partsCollection = MovieFacade.getCastByMovieId(movie);

                array[i++] = getActorsString(partsCollection);

                writer.writeNext(array);

            }
            } finally {
                // Closing in finally flushes the rows and releases the file even if a getter or
                // the cast lookup throws partway through.
                writer.close();
            }

            GuiUtils.infoMessageBox((Activator.getMessage("msg_TheMovieexportiscomplete")) + ": " + dir + Activator.FILE_SEPARATOR + "MovieManagerExport.csv");

            // save exportLocation in preferences
            ips = Activator.getDefault().getPreferenceStore();
            // Remembered as the starting folder of the next export.
            ips.setValue("exportLocation", dir);
        } catch (Exception e) {
            // A failure while loading or writing is only logged, and the completion message is not
            // shown.
            GuiUtils.logError(e);
        } finally {
            shell.setCursor(null);
            cursor.dispose();
        }
    }

    /**
     * Joins the cast into one cell. Each part becomes name^character^sequence, and parts are
     * separated by "|". Any ^ or | inside a name or character is replaced by a space, so the cell
     * can be split apart again; two parts give "A^X^1|B^Y^2". An empty collection gives "".
     */
    public static String getActorsString(Collection<Part> col) {
        String temp = "";
        Iterator<Part> it = col.iterator();
        boolean first = true;
        while (it.hasNext()) {
            if (!first) {
                temp += "|";
            }
            Part part = it.next();
            temp += part.getActor().getName().trim()
                    .replaceAll("\\^", " ")
                    .replaceAll("[|]", " ");
            temp += "^";
            temp += part.getCharacter().trim()
                    .replaceAll("\\^", " ")
                    .replaceAll("[|]", " ");
            temp += "^";
            temp += part.getSequence();
            first = false;
        }
        return temp;
    }

    /**
     * Fetches the movie's image with the arguments 0 and 0 and returns its URL. A missing image, a
     * null URL or an exception (which is logged) all give an empty cell.
     */
    private static String getImageURL(Movie movie) {
        String temp = "";
        try {
            MovieImage movieImage = MovieFacade.getMovieImage(movie.getId(), 0, 0);
            if (movieImage == null) {
                return "";
            }
            temp = movieImage.getImageURL();
            return temp == null ? "" : temp;
        } catch (Exception e) {
            GuiUtils.logError(e);
        }
        return "";
    }
}
