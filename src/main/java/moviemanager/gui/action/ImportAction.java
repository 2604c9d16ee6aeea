/*
 * Imports movies and their cast from a CSV file into the database. run lets the user pick a .csv
 * file, reads every row into memory, checks the header row against ExportAction.EXPORT_LABELS,
 * asks whether to fetch poster images, and then hands the rows to loadRecords inside a
 * ProgressMonitorDialog. loadRecords runs on a worker thread. It builds one Movie per data row and
 * inserts it through MovieFacade, then finds or inserts each listed actor and links it to the
 * movie with a Part. When the dialog returns, the movie, actor and genre models are refreshed and
 * the file's folder is stored for the next file dialog.
 */
package moviemanager.gui.action;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import au.com.bytecode.opencsv.CSVReader;
import moviemanager.util.HTTPConnection;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;
import moviemanager.vo.Movie;
import moviemanager.vo.Part;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ImportAction extends Action {

	private final IWorkbenchWindow window;

    /**
     * The label is shown as the menu text, and the fixed id lets contributions find this action.
     */
    public ImportAction(IWorkbenchWindow window, String label) {
		this.window = window;
		setText(label);
		setId("moviemanager.ImportAction");		
		setImageDescriptor(GuiUtils.getImageDescriptor("load_db.gif"));
	}

	@Override
	public void run() {
		if (window == null)
			return;

	    // When Activator.trxpd is set, GetActvK101Action runs instead and no file is read.
	    if (Activator.trxpd) {
	    	
	    	new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),"").run();
	    	
	    } else {
			//Plugin and ips
			IPreferenceStore ips;
					
			// Initialise File Chooser - Open
			ips = Activator.getDefault().getPreferenceStore();
			// This key holds the folder of the last export or import and is reused as the dialog's
			// starting folder. A blank value keeps the dialog default.
			String exportLocation = ips.getString("exportLocation");
			FileDialog fileDialog = new FileDialog(window.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
			fileDialog.setText(Activator.getMessage("msg_SelectAnImportFile"));

			if (!(exportLocation == null || exportLocation.trim().equals("")))
				fileDialog.setFilterPath(exportLocation);
			fileDialog.setFilterExtensions(new String[] { "*.csv" });
				
			String fileName = fileDialog.open();
			if (fileName == null)
				return;
			File file = new File(fileName);
			// A path that is not a regular file ends the action without a message.
			if (!file.isFile())
				return;
			// Both are final because the anonymous runnable below captures them.
			final ArrayList<Object> all;
			final int count;
			final Shell shell = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell();
			try {
				// The whole file is read before any progress is shown, so the row count is known
				// for beginTask.
				CSVReader reader = new CSVReader(new FileReader(fileName));
				try {
					all =  new ArrayList<Object>(reader.readAll());
				} finally {
					reader.close();
				}
		    	count = all.size();
		    	if (count==0) {
					GuiUtils.errorMessageBox(Activator.getMessage("msg_InputFileIsEmpty") + ": " + fileName);
					return;
		    	}
				//Get Titles Record and validate structure
		    	
				String[] nextLine = (String[]) all.get(0);
		        
		        //Export Labels must be the same as the first line
		        for (int i=0; i<ExportAction.EXPORT_LABELS.length; i++) {
		        	// A header with fewer columns than EXPORT_LABELS throws here and gets the same
		        	// message as a mismatched label. Columns after the last label are not checked.
		        	try {
			        	if(!ExportAction.EXPORT_LABELS[i].equalsIgnoreCase(nextLine[i])){
							GuiUtils.errorMessageBox(Activator.getMessage("msg_ImportfileTitleLineisinvalid"));
							return;
			        	}
		        	} catch (Exception e) {
		        		GuiUtils.errorMessageBox(Activator.getMessage("msg_ImportfileTitleLineisinvalid"));
						return;
		        	}
		        }
		        
		        //Import?
		        final boolean lookupImages = (GuiUtils.infoYesNoMessageBox(shell, Activator.getMessage("msg_DoyouwanttolookupimagesduringImport")) == SWT.YES);
		        
		    	//Import File
		    	ProgressMonitorDialog pmd = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		    	// The first true forks the runnable onto a non-UI thread and the second allows
		    	// cancel. run blocks until loadRecords returns, so the refresh below sees the
		    	// inserted rows.
		    	pmd.run(true, true,
		    		new IRunnableWithProgress() {
		    			
		    			public void run(IProgressMonitor monitor)
		    					throws InvocationTargetException,
		    					InterruptedException {
		    				// Total work is count, the number of rows including the header.
		    				monitor.beginTask(Activator.getMessage("msg_ImportingRecordsIntoMovieManager"), count);
		    				loadRecords(all,lookupImages,monitor,shell);
		    				monitor.done();
		    			}
		    		});

		    	
				//Reset Models
				MovieModel.getMovieModel().getViewMovies(null,null);
				ActorModel.getActorModel().getAllActors();
				ActorModel.getActorModel().resetMoviesCombo();
				GenreModel.getGenreModel().cleanupGenre();

				GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
				
				GuiUtils.infoMessageBox(Activator.getMessage("msg_TheMovieimportiscomplete"));
					
				//save new export location - will be 1st load on import from then on!
				ips = Activator.getDefault().getPreferenceStore();
				// The file's folder is saved and becomes the filter path next time.
				ips.setValue("exportLocation", file.getParent());	
				// The folder is saved only when every step above finished without an exception.
				return;
			} catch (Exception e) {
				// Any failure while reading the file, running the import or refreshing the models
				// is logged rather than shown, and the saved folder stays as it was.
				GuiUtils.logError(e);
				return;
			}
		
	    }
	}
	/**
	 * Expects String[] rows in the column order that ExportAction writes, with row 0 as the
	 * header. Each row either yields a movie or is reported and skipped.
	 */
	private static void loadRecords(ArrayList<?> all, boolean lookupImages, IProgressMonitor monitor, Shell shell) {
		Movie movie;
		Actor actor;
		Part part;
		String[] record;
		Collection<?> col;
		int tempInt;
		byte[] ba;
		
		// Starts at 1 so the header row is never imported.
		for (int recNum = 1; recNum < all.size(); recNum++)	{
			// Cancel is checked once per row, so a row that has started is finished along with all
			// its actors.
			if (monitor!=null && monitor.isCanceled())
				return;
			monitor.worked(1);
			//import string arrays
			String[] nextLine = (String[]) all.get(recNum);
			// This code runs on the worker thread, so error boxes go through syncExec on the
			// shell's display, which waits until the UI thread has run them.
			Runnable reportRow = () -> GuiUtils.errorMessageBox(shell, "Error loading: " + Arrays.toString(nextLine));
			movie = new Movie();
			String[] actors = (String[]) null;
			String imageURL = null;
			//add movie fields
			try {
				// i walks the columns in a fixed order. A row that is too short throws
				// ArrayIndexOutOfBoundsException, and the catch below reports the row and skips
				// it.
				int i = 0;
				movie.setTitle(nextLine[i++]);
				String type = nextLine[i++];
				// The type text is matched after upper-casing: SERIES gives 1, EPISODE 2, PARENT
				// 3, CHILD 4, and anything else 0.
				if (type.toUpperCase().equals("EPISODE")) {
					movie.setType(2);
				} else if (type.toUpperCase().equals("SERIES")) {
					movie.setType(1);
				} else if (type.toUpperCase().equals("PARENT")) {
					movie.setType(3);
				} else if (type.toUpperCase().equals("CHILD")) {
					movie.setType(4);
				} else {
					movie.setType(0);
				}
				movie.setEpisode(nextLine[i++]);
				String addedOn = nextLine[i++];
				// A null date falls back to today, formatted as yyyy-MM-dd, before
				// GuiUtils.getDate parses it.
				if (addedOn == null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					addedOn = sdf.format(new Date());
				}
				
				movie.setAddedOn(GuiUtils.getDate(addedOn));
				movie.setGenreCol(MyWordUtils.getGenreCol(nextLine[i++]));
				movie.setDirector(nextLine[i++]);
				movie.setWriter(nextLine[i++]);
				// A blank or non-numeric value such as "3a" leaves 0. The same holds for the disk
				// number, series id and season.
				tempInt = 0;
				try {
					tempInt = Integer.parseInt(nextLine[i++]);
				} catch (Exception e) {
				}
				movie.setEpisodeNumber(tempInt);
				movie.setYearmade(nextLine[i++]);
				movie.setDuration(nextLine[i++]);
				movie.setRating(nextLine[i++]);
				tempInt = 0;
				try {
					tempInt = Integer.parseInt(nextLine[i++]);
				} catch (Exception e) {
				}
				movie.setDiskNumber(tempInt);
				movie.setPlot(nextLine[i++]);
				movie.setClassification(nextLine[i++]);
				movie.setPersonalRating(nextLine[i++]);
				movie.setLocation(nextLine[i++]);
				movie.setOnLoanTo(nextLine[i++]);
				movie.setUserDefined1(nextLine[i++]);
				movie.setImdbKey(nextLine[i++]);
				String prev = nextLine[i++];
				// Only "true", in any letter case, marks the movie as viewed.
				movie.setPreviouslyViewed(prev.equalsIgnoreCase("true"));
				tempInt = 0;
				try {
					tempInt = Integer.parseInt(nextLine[i++]);
				} catch (Exception e) {
				}
				movie.setSeriesId(tempInt);
				tempInt = 0;
				try {
					tempInt = Integer.parseInt(nextLine[i++]);
				} catch (Exception e) {
				}
				movie.setSeason(tempInt);
				movie.setNewImageURL(nextLine[i++]);
				imageURL = movie.getNewImageURL().trim();
				// The last column holds actors separated by '|'. For example,
				// "Ann^Hero^1|Bob^Guard" gives two entries.
				actors = nextLine[i++].split("[|]");
			} catch (Exception e) {
				shell.getDisplay().syncExec(reportRow);
				continue;
			}
			try {
				//OK to insert
				movie.setNewImageURL(null);
				movie.setNewPoster(null);
				//Now fill in their image
				if (lookupImages && imageURL != null) {
					ba = HTTPConnection.getImageData(imageURL);
					// Image data is kept only when it is longer than 1200 bytes. Otherwise the
					// movie is inserted with neither poster nor URL.
					if (ba != null && ba.length > 1200) {
						movie.setNewPoster(ba);
						movie.setNewImageURL(imageURL);
					}
				}
				// The returned movie replaces the local one. A null result or an id of 0 means no
				// cast is added.
				movie = MovieFacade.insertMovie(movie, null);
			} catch (SQLException e) {
				shell.getDisplay().syncExec(reportRow);
				continue;
			}
			if (movie != null && movie.getId()!=0 && actors != null) {
				//Add Actors
				for (int i = 0;  i < actors.length; i++) {
					// Each entry is name^character^sequence, and only the name is required: an entry
					// without one is skipped.
					record = actors[i].split("\\^");
					// For example, "^Hero^1" has an empty name and is skipped.
					if (record[0].trim().length() == 0)
						continue;
					actor = new Actor();
					try { //Search for actor and if not found add them
						actor.setName(record[0]);
						col = null;
					} catch (Exception e) {
						continue;
					}
					try {
						// A failed search or insert is reported and skips only this actor. For
						// duplicates by name, the first match is used.
						col = MovieFacade.searchActorsByName(actor.getName());
					} catch (SQLException e) {
						shell.getDisplay().syncExec(reportRow);
						continue;
					}
					if (col != null && !col.isEmpty()) {
						//GOTCHA - may be multiple - just use the 1st
						actor = (Actor) col.iterator().next();
					} else {
						try {
							//OK to insert
							actor = MovieFacade.insertActor(actor, null);
						} catch (SQLException e) {
							shell.getDisplay().syncExec(reportRow);
							continue;
						}
					}
					//Add Part
					if (actor != null && actor.getId()!=0) {
						part = new Part();
						part.setActor(actor);
						part.setMovie(movie);
						try {
							// A missing character field becomes an empty string.
							part.setCharacter(record[1]);
						} catch (Exception e) {
							part.setCharacter("");
						}
						try {
							// A missing or non-numeric sequence keeps the Part's default.
							part.setSequence(Integer.parseInt(record[2]));
						} catch (Exception e) {
						}
						try {
							//OK to insert
							MovieFacade.insertMovieCast(part);
							ConnectionFactory.getConnection(null).commit();
						} catch (SQLException e) {
							// A failed cast insert is reported, and the loop carries on with the
							// next actor.
							shell.getDisplay().syncExec(reportRow);
						}
					}
				}
			}
		}
	}
}
