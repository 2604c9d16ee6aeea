/*
 * Scans folder trees for movie files and DVD or Blu-ray disc structures, turns each find into a
 * Movie whose title, disk number, season, episode and year are parsed from folder or file names,
 * and inserts them into the database; syncDb separately deletes records whose location no longer
 * exists. load reads the preferences into fields, then addItemRecursive walks each root folder and
 * calls setupMovie, which runs the parsing steps in a fixed order, and every result is queued in
 * the shared catalogue. Only after the whole walk does load insert the catalogue contents,
 * committing one movie at a time. The parsing helpers read the preference fields, so they see the
 * field defaults until load has filled them.
 */
package moviemanager.generate;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moviemanager.Activator;
import moviemanager.db.ConnectionFactory;
import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Catalogue;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Main class used for reading the structure of the disk directories/files and so on
 */
public class LoadDb
{
	/**
	 * A file named DVD_MAIN_FILE or BLU_RAY_MAIN_FILE marks a disc titled after its enclosing
	 * folder; a folder named DVD_VIDEO_FOLDER or BLU_RAY_FOLDER is entered without changing the
	 * level or parent names. All four are compared ignoring case.
	 */
	public static final String DVD_MAIN_FILE 		= "VIDEO_TS.IFO";
	public static final String DVD_VIDEO_FOLDER 	= "VIDEO_TS";
	public static final String BLU_RAY_MAIN_FILE 	= "MovieObject.bdmv";
	public static final String BLU_RAY_FOLDER 		= "BDMV";
	
	public LoadDb()
	{
		Calendar cal = new GregorianCalendar();
		cal.setTime( new Date() );
		// lastYear is static, so every new instance overwrites it for all instances; it is the
		// upper bound (current year plus two) for any year accepted by getYear.
		lastYear = cal.get( Calendar.YEAR ) + 2; // allow 2 years in advance
	}

	/**
	 * Will ignore all the below
	 */
	public static final String[] IGNORED_FOLDERS = new String[]
	{ "AUDIO_TS", "PLAYLIST", "CLIPINF", "STREAM", "AUXDATA", "BACKUP" };

	/**
	 * For a disc the folder above the disc folder supplies the genre; for a plain file the folder
	 * holding it does.
	 */
	private boolean parentAsGenre = false;
	/**
	 * True when the extension preference is empty; the walk then collects only disc markers.
	 */
	private boolean noFileTypes = false;

	/**
	 * Also switches on the short episode form (E2) in getEpisode, not just the short season form.
	 */
	private boolean setSeasonAbrev = true;
	/**
	 * When false, getDiskNumber does nothing at all, because both the D2 form and the DISK 2 form
	 * sit inside this check.
	 */
	private boolean setDiskAbrev 	= true;
	private boolean setYear 		= true;
	private boolean removeYear 		= true;

	private boolean forceNonDVDFilesTotTakeParentFoldersName = false;

	/**
	 * Uppercased and space separated; it serves both as a quick substring test on an extension and
	 * as the source of fileExtensions.
	 */
	private String fileTypes 			= "";
	/**
	 * Space separated tokens; each one gets a backslash put in front and becomes a regex whose
	 * matches are replaced by spaces.
	 */
	private String specialCharacters 	= "";
	/**
	 * Space separated words; a title is cut off at the first whole-word match.
	 */
	private String removeWords 			= "";
	/**
	 * Phrases are separated by double quotes rather than spaces, so a phrase may contain spaces.
	 */
	private String removePhrases 		= "";
	/**
	 * Stays null until load sees a non-empty extension preference.
	 */
	private String[] fileExtensions;

	private boolean avoidFileNameDuplicates = true;
	private boolean avoidParentFolderDuplicates = true;
	private boolean updateExistingMovieLocation = true;
	/**
	 * Collects movies during the walk, including relocated existing records; load inserts its
	 * contents afterwards and it is not cleared between calls.
	 */
	private Catalogue catalogue = new Catalogue();

	private boolean updateExistingMovieLocationNonDvd;
	/**
	 * Static and shared; see the constructor.
	 */
	private static int lastYear;

	/**
	 * Used as a subroutine of synching the DB
	 *
	 */
	public void syncDb(IProgressMonitor monitor)
	{
		try
		{
			// Each record checked reports one unit of progress, so the monitor should be sized to
			// the movie count.
			Iterator<Movie> itr = MovieFacade.getAllMovies().iterator();
			while (itr.hasNext())
			{
				if (monitor.isCanceled())
				{
					return;
				}
				monitor.worked(1);
				Movie m = (Movie) itr.next();
				String fp = m.getLocation().trim();
				// Locations that are blank or shorter than three characters are skipped, which
				// also keeps the substring calls below in range.
				if (fp.trim().equals("") || fp.length() < 3)
				{
					continue;
				}
				// For a drive-letter path such as E:\Movies\Heat.avi the root E:\ is checked
				// first; if that drive is not present the record is kept instead of deleted.
				if (fp.substring(1, 2).equals(":"))
				{
					String driveTemp = fp.substring(0, 3);
					File file = new File(driveTemp);
					if (!file.isDirectory())
					{
						continue;
					}
				}
				File file = new File(fp);
				if (!file.exists())
				{
					// Paths starting with two backslashes (network shares) are never deleted, even
					// when the file is missing.
					if (!fp.substring(0, 2).equals("\\\\"))
					{
						MovieFacade.deleteMovie(m, null);
					}
				}
			}
			// Runs only once every record has been checked, so cast and actor rows left without a
			// movie are cleaned up afterwards.
			MovieFacade.cleanupCast(null);
			MovieFacade.cleanupActors(null);
		}
		catch (SQLException e)
		{
			GuiUtils.logError(e);
			// A database failure is logged and rethrown unchecked, ending the sync.
			throw new RuntimeException(e);
		}
	}

	public void load(String[] mainFolders, IProgressMonitor monitor)
	{
		try
		{
			// Preferences are re-read on every call, so changes take effect at the next load.
			IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
			updateExistingMovieLocation 		= ips.getBoolean("UpdateExistingMovieLocation");
			updateExistingMovieLocationNonDvd 	= ips.getBoolean("UpdateExistingMovieLocationNonDvd");

			boolean avoidLocationDups 	= ips.getBoolean("movieDuplicatesRemove");
			avoidFileNameDuplicates 	= ips.getBoolean("movieAvoidFileNameDuplicates");
			avoidParentFolderDuplicates = ips.getBoolean("movieAvoidParentFolderDuplicates");

			parentAsGenre 	= ips.getBoolean("parentFolderAsGenre");

			setDiskAbrev 	= ips.getBoolean("diskAbrev");
			ips.getBoolean("diskFull");

			setSeasonAbrev 	= ips.getBoolean("seasonAbrev");
			ips.getBoolean("seasonFull");

			setYear 		= ips.getBoolean("convertYear");
			removeYear 		= ips.getBoolean("removeYear");

			// Uppercased because the extension taken from each file name is uppercased before
			// comparison.
			fileTypes 				= ips.getString("movieExtensions").trim().toUpperCase();
			specialCharacters 		= ips.getString("replaceSpecialCharacters").trim();
			removeWords 			= ips.getString("removeSpecialWords").trim().toUpperCase();
			removePhrases 			= ips.getString("removeSpecialPhrases").trim().toUpperCase();
			forceNonDVDFilesTotTakeParentFoldersName = ips.getBoolean("forceNonDVDFilesToTakeParentFoldersName");

			//
			// SEE IF USER HAS DEFINED SPECIFIC FORMATS OF INTEREST
			if (fileTypes.length()>0)
			{
				// With several tokens, a leading dot is stripped unless the token is just a dot,
				// and IFO is dropped so the other IFO files inside a DVD folder are not listed as
				// movies.
				noFileTypes = false;
				Collection<String> extCol = new ArrayList<String>();
				if (fileTypes.indexOf(' ')>-1)
				{
					StringTokenizer st = new StringTokenizer( fileTypes, " ");
					while ( st.hasMoreElements() )
					{
						String temp = ((String) st.nextElement()).trim();
						if (temp.startsWith("."))
						{
							if (temp.length()>1)
								temp = temp.substring(1);
						}
						if ( temp.equalsIgnoreCase("IFO") == false)
						{
							extCol.add( temp );
						}
					}
				}
				else
				{
					// A single token is kept whole as the only extension, without dot stripping or
					// the IFO check.
					extCol.add( fileTypes );
				}
				//
				// Convert to an array, which will be easier to work with
				fileExtensions = extCol.toArray( new String[0] );
			}
			else
			{
				// fileExtensions is left as it was; the walk never reads it while this flag is
				// set.
				noFileTypes = true;
			}

			//************************************************************
			//
			// PARSE THROUGH ALL THE FILES/FOLDERS
			//
			//************************************************************
			for (int i = 0; i < mainFolders.length; ++i)
			{
				// Cancellation is checked per root; roots that are not directories are skipped
				// silently.
				if ( monitor.isCanceled() ) return;
				File file = new File( mainFolders[i] );
				if (file.isDirectory() == true)
				{
					// Each root starts at level 1 with its own name as the parent and no
					// grandparent.
					addItemRecursive( file, 1, file.getName(), "", false, monitor );
				}
			}

			//************************************************************
			//
			// SAVE TO DISK
			//
			//************************************************************
			Iterator<?> iterator = catalogue.getMovies().iterator();
			GuiUtils.logDebugInfo("REACHED LOAD DB STEP" );
			// One connection serves all inserts, and each movie is committed on its own, so a
			// cancel or failure keeps every earlier insert.
			Connection conn = ConnectionFactory.getConnection(null);
			int counter = 0;
			while (iterator.hasNext())
			{
				if ( monitor.isCanceled() ) return;
				// One unit of progress is reported for every five movies.
				if ( ++counter  == 5 )
				{
					monitor.worked(1);
					counter = 0;
				}
				Movie temp = (Movie) iterator.next();
				try
				{
					// The lookup uses the trimmed, uppercased location; any existing match skips
					// this movie.
					if (avoidLocationDups)
					{
						String tempLocation = "";
						if( temp.getLocation() != null )
							tempLocation = temp.getLocation().trim().toUpperCase();

						Collection<Movie> movies = MovieFacade.getMoviesByLocation( tempLocation );

						if (movies.isEmpty() == false ) continue; // ie, already exists
					}
					// Stamped here, at insert time, rather than when the file was found.
					temp.setAddedOn( new java.sql.Date( new Date().getTime() ) );
					MovieFacade.insertMovie( temp, conn);
					conn.commit();
				}
				catch (SQLException sqle)
				{
					try { conn.rollback(); } catch ( SQLException sqle2) {}
					GuiUtils.logError( sqle.getMessage(), sqle );
					// This exception is caught by the catch around the whole method, so load logs
					// it again and returns without inserting the rest.
					throw new RuntimeException(sqle);
				}
			}
			GuiUtils.logDebugInfo("************* DONE *****************");
		}
		catch (Exception e)
		{
			// Every failure ends in a log entry only; the caller gets no exception and cannot tell
			// that the load stopped early.
			GuiUtils.logError(e);
		}
	}


	/**
	 * Extracts the year from the title and, if so configured, removes it from the title
	 */
	private void getYear(Movie disource)
	{
		if (setYear == false) return;
		// Titles under eight characters are skipped, which keeps the index l-6 below in range.
		if (disource.getTitle() == null || disource.getTitle().length() < 8) return;

		// Fast path for a year in parentheses at the very end, e.g. "Alien (1979)": length 12,
		// charAt(6) is '(', and substring(7, 11) gives "1979".
		int l = disource.getTitle().length();
		if (disource.getTitle().endsWith(")") &&
				disource.getTitle().charAt( l-6 )=='(')
		{
			String temp = disource.getTitle().substring( l-5, l-1 );
			try
			{
				int i = Integer.parseInt(temp);
				// Only years from 1900 to lastYear count; anything else falls through to the token
				// scan.
				if (i>=1900 && i <= lastYear)
				{
					if (removeYear)
						disource.setTitle( disource.getTitle().substring(0,l-6).trim() );
					disource.setYearmade( new StringBuilder().append(i).toString() );
					return;
				}
			}
			catch (Exception e) { /** ignore */ }
		}
		// Otherwise tokens split on spaces and underscores are tried in order, and the first one
		// that parses to a year in range wins.
		StringTokenizer st = new StringTokenizer( disource.getTitle()," _");
		while ( st.hasMoreElements() )
		{
			String temp = ((String) st.nextElement()).trim();
			//-----------------------------------( FORMATS )-----------------------------------
			// WIZARD OF OZ (1934)
			// WIZARD OF OZ {1934}
			// WIZARD OF OZ 1934
			//--------------------------------------------------------------------------------
			String possibleYear = "";
			// A six-character token counts only inside () or {}; any other six-character token
			// leaves possibleYear empty, so the parse fails and the scan moves on.
			if (temp.length()==6)
			{
				if (temp.charAt(0)=='(' && temp.charAt(5)==')')
				{
					possibleYear = temp.substring(1,5);
				}
				else if (temp.charAt(0)=='{' && temp.charAt(5)=='}')
				{
					possibleYear = temp.substring(1,5);
				}
			}
			else if (temp.length()==4)
			{
				possibleYear = temp;
			}
			else continue;
			int i;
			try
			{
				i = Integer.parseInt(possibleYear);
			}
			catch (Exception e)
			{
				continue;
			}
			if (i>=1900 && i<=lastYear)
			{
				disource.setYearmade( new StringBuilder().append(i).toString() );
				if (removeYear)
				{
					// indexOf finds the first place the token text occurs in the title, which is
					// where the text is cut out.
					int start = disource.getTitle().indexOf(temp);
					int end = start + temp.length();
					String temp2 = disource.getTitle().substring(0, start);
					// The text after the year is kept only when at least two characters follow it.
					if (end < disource.getTitle().length() -1)
						temp2 += disource.getTitle().substring(end);
					disource.setTitle(temp2.trim());
				}
				return;
			}
		}
	}

	/**
	 * Walks the folder tree and adds every movie found to the catalogue
	 */
	private void addItemRecursive(
		File file,
		int level,
		String parentName,
		String grandParentName,
		boolean processingDvd,
		IProgressMonitor monitor)
	{
		// Each folder visited reports one unit of progress and checks for cancellation.
		if ( monitor.isCanceled() ) return;
		monitor.worked(1);

		// listFiles gives null for an unreadable folder or an I/O error; that case and an empty
		// folder both end this branch.
		File[] fileList = file.listFiles();
		if ( fileList == null || fileList.length == 0  ) return;
		for (int i = 0; i < fileList.length; ++i)
		{
			if (fileList[i].canRead() == false ) continue;
			if (fileList[i].isHidden()) continue;

			if (fileList[i].isDirectory() && fileList[i].isHidden() == false )
			{
				//--------------------------------------------
				if (fileList[i].getName().equalsIgnoreCase("AUDIO_TS")
						|| fileList[i].getName().equalsIgnoreCase("RECYCLER"))
				{
					// These two folder names are skipped at any depth, inside or outside a disc.
					continue;
				}

				//--------------------------------------------
				if (processingDvd)
				{
					// Below a VIDEO_TS or BDMV folder, the disc's helper folders in
					// IGNORED_FOLDERS are not walked.
					boolean outerContinue = false;

					for (int j = 0; j < IGNORED_FOLDERS.length; ++j)
					{
						if (fileList[i].getName().equalsIgnoreCase(IGNORED_FOLDERS[j]))
						{
							outerContinue = true;
							break;
						}
					}

					if (outerContinue)
						continue;
				}

				//--------------------------------------------
				if (fileList[i].getName().equalsIgnoreCase(DVD_VIDEO_FOLDER)
						|| fileList[i].getName().equalsIgnoreCase(BLU_RAY_FOLDER))
				{
					// Keeping level, parentName and grandParentName means the marker file inside
					// is titled after the folder that holds VIDEO_TS or BDMV, and processingDvd
					// stays true for everything below.
					addItemRecursive( fileList[i], level, parentName, grandParentName, true, monitor);
				}
				else
				{
					// An ordinary folder becomes the new parent, and the old parent moves up to
					// grandparent.
					addItemRecursive(
							fileList[i],
							level + 1,
							fileList[i].getName(),
							parentName,
							processingDvd,
							monitor);
				}
			}

			//-------------------------------------------------------------
			//
			// INDIVIDUAL FILE
			//
			//-------------------------------------------------------------
			else if (fileList[i].getAbsoluteFile().isFile())
			{
				String fileName = fileList[i].getAbsoluteFile().getName();
				if (fileName.equalsIgnoreCase(DVD_MAIN_FILE) ||
						fileName.equalsIgnoreCase(BLU_RAY_MAIN_FILE) )
				{
					if ( updateExistingMovieLocation ||	avoidParentFolderDuplicates)
					{
						try
						{
							// Existing records are matched on the disc's parent folder name.
							Collection<Movie> movies = MovieFacade.getMoviesByParentFolder( parentName );

							if (updateExistingMovieLocation)
							{
								// The first matching record whose stored location is missing is
								// moved to this marker file and queued, and this disc is then
								// finished instead of being added again.
								boolean outerContinue = false;
								for (Iterator<Movie> iterator = movies.iterator(); iterator.hasNext();)
								{
									Movie checkMovie = iterator.next();
									String movieFileLocation = checkMovie.getLocation();
									if (movieFileLocation == null) continue;
									if (movieFileLocation.trim().length() <= 0) continue;
									File testFile = new File(movieFileLocation);
									if (testFile.exists() == false)
									{
										checkMovie.setLocation( fileList[i].getAbsolutePath() );
										catalogue.addMovie(checkMovie);
										outerContinue = true;
										break;
									}
									testFile = null;
								}

								if (outerContinue) continue;
							}

							// With duplicate avoidance on, any record sharing the parent folder
							// name skips this disc.
							if (avoidParentFolderDuplicates && movies.isEmpty() == false) continue;
						}
						catch (SQLException e)
						{
							GuiUtils.logError(e);
							// The unchecked exception stops the whole walk and is logged by load's
							// outer catch.
							throw new RuntimeException(e);
						}
					}
					//-------------------------------------------
					String title = new String(parentName);
					Movie disource = setupMovie(title, fileList, i);
					//
					// Optionally use the folder above the disc folder as the genre
					//
					if (parentAsGenre)
					{
						String temp = MyWordUtils.myCapitalizeFully(grandParentName);
						disource.setGenreCol( MyWordUtils.getGenreCol(temp) );
					}
					//
					if (fileName.equalsIgnoreCase(DVD_MAIN_FILE))
					{
						disource.setFileType("DVD");
					}
					else
					{
						disource.setFileType("Blu-ray");
					}
					catalogue.addMovie(disource);
				}

				//--------------------------------------
				else
				{
					// With no extensions configured only disc markers are collected, so every
					// other file is skipped here.
					if (noFileTypes) continue;

					String ext = "";
					int index = -1;
					//
					// GET THE FILE EXTENSION
					index = fileName.lastIndexOf('.');
					if (index > -1 && index < fileName.length() - 1)
					{
						ext = fileName.substring(index + 1).toUpperCase();
						// VOB parts of a DVD such as VTS_01_1.VOB are never listed as separate
						// movies.
						if ((ext.equals("VOB")
								&& (fileName.toUpperCase().startsWith("VTS_")
										|| fileName.toUpperCase().startsWith("VIDEO_TS")))) continue;

						//
						// CHECK TO MAKE SURE THE FILE EXTENSION IS FOR A MOVIE
						if (fileTypes.indexOf(ext) > -1)
						{
							// The substring test above only screens; this loop demands an exact
							// match. found starts true and is cleared at the last element when
							// nothing matched, e.g. with AVI and MKV configured an extension "VI"
							// passes the substring test but ends with found false.
							boolean found = true;
							String title = "";
							for (int j = 0; j < fileExtensions.length; ++j)
							{
								if ( ext.equals(fileExtensions[j]) )
								{
									found = true;
									if (forceNonDVDFilesTotTakeParentFoldersName)
									{
										title = parentName;
									}
									else
									{
										// The title is the file name without its extension; the
										// folder name is used instead when the force option is on.
										title = fileName.substring(0, index);
									}
									break;
								}
								if (j==fileExtensions.length-1) found = false;
							}
							if (found)
							{
								if (avoidFileNameDuplicates || updateExistingMovieLocationNonDvd)
								{
									try
									{
										// Records are matched on the file name including its
										// extension.
										Collection<Movie> movies = MovieFacade.getMoviesByFileName( fileName );
										if (updateExistingMovieLocationNonDvd)
										{
											// SEE IF THE OLD LOCATION EXISTS OR NOT
											boolean outerContinue = false;
											// Same relocation rule as for discs: the first record
											// whose stored file is missing is moved here and
											// queued instead of adding a new movie.
											Iterator<Movie> iterator = movies.iterator();
											while(iterator.hasNext())
											{
												Movie checkMovie = iterator.next();
												String movieFileLocation = checkMovie.getLocation();
												if (movieFileLocation == null) continue;
												if (movieFileLocation.trim().length() <= 0) continue;
												File testFile = new File(movieFileLocation);
												if (testFile.exists() == false)
												{
													checkMovie.setLocation( fileList[i].getAbsolutePath() );
													catalogue.addMovie(checkMovie);
													outerContinue = true;
													break;
												}
												testFile = null;
											}
											if (outerContinue) continue;
										}
										if ( avoidFileNameDuplicates )
										{
											// With duplicate avoidance on, any record with the
											// same file name skips this file.
											if (movies.isEmpty() == false) continue; // ie, already exists
										}
									}
									catch (SQLException e)
									{
										GuiUtils.logError( e );
										throw new RuntimeException(e);
									}
								}
								//-------------------------------------------
								// ADD THE MOVIE TO THE CATALOGUE
								//-------------------------------------------
								Movie disource = setupMovie(title, fileList, i);

								// Optionally use the containing folder name as the genre
								if (parentAsGenre)
								{
									// For a plain file the folder holding it becomes the genre.
									String temp = MyWordUtils.myCapitalizeFully(parentName);
									disource.setGenreCol( MyWordUtils.getGenreCol(temp) );
								}
								//
								disource.setFileType(ext);
								// The file type is the uppercased extension, e.g. "MKV".
								catalogue.addMovie(disource);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The order of the steps matters: the disk number is parsed while underscores and hyphens are
	 * still present, because its patterns look for forms like _D2 and -DISK-; season and episode
	 * are parsed before the year; and after cleanup the year is tried again.
	 */
	private Movie setupMovie(String title, File[] fileList, int i)
	{
		Movie disource = new Movie();
		disource.setTitle(title);
		//
		getDiskNumber(disource);
		// replaceAll takes a regex, so the dot is escaped on the next line; "The_Matrix.Reloaded"
		// becomes "The Matrix Reloaded".
		disource.setTitle(disource.getTitle().replaceAll("_", " "));
		disource.setTitle(disource.getTitle().replaceAll("\\.", " "));
		getSeason(disource);
		getEpisode(disource);
		getYear(disource);
		disource.setTitle(cleanupTitle(disource.getTitle()));
		// getEpisode may have copied the title into the episode, so the episode text gets the same
		// cleanup.
		disource.setEpisode(cleanupTitle(disource.getEpisode()));
		disource.setTitle(MyWordUtils.myCapitalizeFully(disource.getTitle()));
		// Catches years exposed by cleanup: with "[ ]" configured as special characters,
		// "Heat[1995]" becomes "Heat 1995 " and the token scan now finds it.
		getYear(disource); // do it again, after the title has been cleaned up
		disource.setLocation(fileList[i].getAbsolutePath());
		//
		return disource;
	}

	private String cleanupTitle(String title)
	{
		// Null or blank titles come back as an empty string, never null.
		if (title==null || title.trim().equals("")) return "";
		// FIRST ... REPLACE UNPRINTABLE CHARACTERS WITH '?'
		StringBuilder newString = new StringBuilder( title.length() );
        for (int offset = 0; offset < title.length();/* offset not incremented here */)
        {
            // The loop walks code points rather than chars, so a supplementary character is kept
            // whole; unassigned, control, format, private-use and lone surrogate code points each
            // become '?'.
            int codePoint = title.codePointAt(offset);
            offset += Character.charCount(codePoint);
            int type = Character.getType(codePoint);
            switch (type)
            {
                case Character.UNASSIGNED:
                case Character.CONTROL:
                case Character.FORMAT:
                case Character.PRIVATE_USE:
                case Character.SURROGATE:
                	newString.append('?');
                    break;
                default:
                    newString.append(Character.toChars(codePoint));
                    break;
            }
        }
        title = newString.toString();
		//--> replace anything that was chosen in the preferences with spaces
		if (specialCharacters.length()>0)
		{
			// Each token is matched with a backslash in front, so a one-character token like "."
			// matches literally.
			StringTokenizer st = new StringTokenizer( specialCharacters, " ");
			while ( st.hasMoreElements() )
			{
				String temp = ((String) st.nextElement()).trim();
				temp = "\\"+temp;
				title = title.replaceAll(temp, " ");
			}
		}
		//--> remove any word that was contained in the preferences
		if (removeWords.length()>0)
		{
			// Only the first occurrence of space plus word is examined, and it must start past
			// index 2. It counts only as a whole word, i.e. followed by a space or by the end of
			// the title. For example DVDRIP in "Heat DVDRip x264" is found at 4, start2 is 11 and
			// holds a space, so the title becomes "Heat".
			StringTokenizer st = new StringTokenizer( removeWords, " ");
			while ( st.hasMoreElements() )
			{
				String temp = ((String) st.nextElement()).trim().toUpperCase();
				//
				int start = title.toUpperCase().indexOf(" "+temp);
				if (start<=2) continue;
				int start2 = start+temp.length()+1;
				if (
					//
					// only match whole words
					(start2 > title.length()-1 || title.charAt(start2)==' ')
					)
				{
					//--> rather than retain all the rest of the movie title,
					//--> just eliminate everything after
					title = title.substring(0,start);
				}
			}
		}
		//--> remove any phrase that was contained in the preferences
		if (removePhrases.length()>0)
		{
			// Splitting on quotes also yields the whitespace between phrases as tokens; these trim
			// to empty and are skipped. For example "DIRECTORS CUT" "EXTENDED" gives two phrases.
			StringTokenizer st = new StringTokenizer( removePhrases, "\"");
			while ( st.hasMoreElements() )
			{
				String temp = ((String) st.nextElement()).trim().toUpperCase().trim();
				if (temp.length()==0) continue;
				//
				int start = title.toUpperCase().indexOf(temp);
				while (start>-1)
				{
					// A match counts only at the start of the title or right after a space.
					if (start ==0 || title.charAt(start-1) ==' ')
					{
						int end = title.indexOf(" ", start+temp.length());
						// A phrase that ends the title cuts the title there and stops the search.
						if (end==-1 && title.length()-start==temp.length())
						{
							title = title.substring(0,start);
							break;
						}
						// Otherwise the phrase is removed and the trimmed text on both sides is
						// joined with one space; "Aliens Extended Edition" with EXTENDED becomes
						// "Aliens Edition".
						title = title.substring(0,start).trim() + " " +
						        title.substring(start+temp.length(),title.length()).trim();   // keep the text around the phrase
					}
					// The search resumes one position past the last match, in the possibly
					// shortened title.
					++start;
					start = title.toUpperCase().indexOf(temp,start);
				}
			}
		}

		return title;
	}

	/**
	 * Extracts the disk number from the title and removes it from the title
	 */
	private void getDiskNumber(Movie disource)
	{
		// Titles under four characters are left alone.
		if (disource.getTitle().length() < 4) return;

		if (setDiskAbrev)
        {
			int preStart = 0;
			int preEnd = 0;
			int postStart = 0;

			String upperTitle = disource.getTitle().toUpperCase();
			// Only the first of the forms _D, -D and space-D that is found gets tried.
			int start = upperTitle.indexOf( "_D");
			if (start==-1) start = upperTitle.indexOf("-D");
			if (start==-1) start = upperTitle.indexOf(" D");
			if ( start > -1 )
			{
				preEnd = start;
				// end is the index just after the D; if the D is the last character, the DISK
				// forms are tried next.
				int end = start+2;
				if (end>=upperTitle.length()) {}
				else
				{
					// Replacing single characters with spaces keeps the length, so the indices
					// found above still line up.
					upperTitle = upperTitle.replace('_', ' ');
					upperTitle = upperTitle.replace('-', ' ');

					// The number runs to the next space. For example in "Matrix_D2", start is 6,
					// end is 8 and temp is "2", so disk 2 is set and the title becomes "Matrix".
					int sp = upperTitle.indexOf(' ',end);
					String temp = "";
					if (sp>-1) {
						postStart = sp;
						temp = upperTitle.substring(end,sp).trim();
					}
					else
						temp = upperTitle.substring(end).trim();
					try
					{
						int i = Integer.parseInt(temp);
						// A number outside 1 to 100 ends the method without trying the DISK forms,
						// while text that is not a number, such as "Matrix Deluxe" giving "ELUXE",
						// fails to parse and falls through to them.
						if (i<1 || i>100) return;
						else
						{
							disource.setDiskNumber(i);
                            //---------------------------------------------------------------
                            // THE NORMAL CASE
                            //---------------------------------------------------------------
                            disource.setTitle(disource.getTitle().substring(preStart,
                                                preEnd).trim());
                            try
                            {
                                if (postStart > 0)
                                {
                                    // The text after the number comes from the uppercase copy, so
                                    // it is uppercase with underscores and hyphens turned into
                                    // spaces; setupMovie capitalizes it later.
                                    disource.setTitle(disource.getTitle()
                                            + " "
                                            + upperTitle.substring(postStart)
                                                    .trim());
                                }
                            }
                            catch (java.lang.RuntimeException e)
                            {
                                // This is to catch error for a movie title in
                                // the format of "Red Dragon D12"
                            }
                            return;
                        }
                    } catch (Exception e)
                    {
                        // ignore any error at this point, as
                        // it may catch
                        // references like "Cutdowns D5 D6"
                    }
                }
            }
            //---------------------------------------------------------------
            // NOW TRY MORE COMMON "DISK" / "DISC" FORMAT
            //---------------------------------------------------------------
            preStart = 0;
            preEnd = 0;
            postStart = 0;
            upperTitle = disource.getTitle().toUpperCase();
            // The forms are searched in this order, and end = start + 6 points just past the word
            // and its separator; for "Alien Disc 2", start is 5, end is 11 and temp is "2".
            start = upperTitle.indexOf( " DISK ");
            if (start==-1) start = upperTitle.indexOf(" DISC ");
            if (start==-1) start = upperTitle.indexOf("_DISK_");
            if (start==-1) start = upperTitle.indexOf("-DISK-");
            if (start==-1) start = upperTitle.indexOf("_DISK-");
            if (start==-1) start = upperTitle.indexOf("-DISK_");
            if (start==-1) start = upperTitle.indexOf("_DISC_");
            if (start==-1) start = upperTitle.indexOf("-DISC-");
            if (start==-1) start = upperTitle.indexOf("_DISC-");
            if (start==-1) start = upperTitle.indexOf("-DISC_");
            if ( start > -1 )
            {
                preEnd = start;
                int end = start+6;
                // Nothing after the separator means no disk number.
                if (end>=upperTitle.length()) return;
                upperTitle = upperTitle.replace('_', ' ');
                upperTitle = upperTitle.replace('-', ' ');
                int sp = upperTitle.indexOf(' ',end);
                String temp = "";
                if (sp>-1) {
                    postStart = sp;
                    temp = upperTitle.substring(end,sp).trim();
                }
                else
                    temp = upperTitle.substring(end).trim();
                try
                {
                    int i = Integer.parseInt(temp);
                    // The long form accepts up to 999, unlike the short form's 100.
                    if (i<1 || i>999) return;
                    disource.setDiskNumber(i);
                    //
                    disource.setTitle(disource.getTitle().substring(preStart,
                            preEnd).trim());
                    try
                    {
                        if (postStart > 0)
                        {
                            disource.setTitle(disource.getTitle() + " " +
                                    upperTitle.substring(postStart).trim());
                        }
                    }
                    catch (java.lang.RuntimeException e)
                    {
                        // This is to catch an error for a movie title in
                        // the format of "Red Dragon D12"
                    }
                }
                catch (Exception e)
                {
                    // ignore any error, it may be
                    // String referencing "Cutdowns Disc 5"
                }
            }
        }
    }

    /**
	 * Use regex to extract season
	 */
	private void getSeason( Movie m )
	{
		// Short titles are left alone.
		if (m.getTitle().length() < 4) return;
		String title = m.getTitle(); // for regex syntax sake

		if (setSeasonAbrev)
        {
			// Short form: a space, S, an optional space or hyphen, then digits followed by
			// whitespace, a comma, E or a hyphen, so "Lost S2" at the very end does not match.
			// "Lost S2E05" matches " S2E" and gives season 2.
			Pattern pattern = Pattern.compile(" [sS] ?\\-?\\d+[\\s,eE-]");
	        Matcher matcher = pattern.matcher(title);
	        if ( matcher.find() )
	        {
	        	String season = matcher.group();
	        	// NOW WE HAVE SOMETHING LIKE ' S2 '
	        	Pattern pattern2 = Pattern.compile("\\d+");
	        	Matcher matcher2 = pattern2.matcher(season);
	        	if ( matcher2.find() )
	        	{
	        		int s = Integer.parseInt( matcher2.group() );
	        		m.setSeason( s );
	        		// Type 1 marks a season; getEpisode runs later and may overwrite it with 2.
	        		m.setType( 1 );
	    			// The removal pattern omits the trailing character and replaces the match with
	    			// a space, so "Lost S2E05" becomes "Lost E05" for getEpisode.
	    			pattern = Pattern.compile(" [sS] ?\\-?\\d+,?");

	    	        matcher = pattern.matcher( title );
	            	m.setTitle(matcher.replaceAll(" "));
	            	return;
	        	}
	        }
        }
		// Long form with a space, underscore or hyphen before SEASON; by the time setupMovie calls
		// this, underscores are already spaces.
		Pattern pattern = Pattern.compile("[ _-][sS][eE][aA][sS][oO][nN] ?_?\\-?[\\d]+,?");

        Matcher matcher = pattern.matcher( title );
        if ( matcher.find() )
        {
        	String season = matcher.group();
        	// NOW WE HAVE SOMETHING LIKE ' SEASON 2'

        	Pattern pattern2 = Pattern.compile("\\d+");
        	Matcher matcher2 = pattern2.matcher( season );
        	if ( matcher2.find() )
        	{
        		int s = Integer.parseInt( matcher2.group() );
        		m.setSeason( s );
        		m.setType( 1 );
        	}
        	//
        	// NOW REPLACE THE ORIGINAL STRING
        	pattern = Pattern.compile("[sS][eE][aA][sS][oO][nN] ?_?\\-?[\\d]+,?");

	        matcher = pattern.matcher( title );
        	m.setTitle(matcher.replaceAll(""));
        }
	}

	/**
	 * Use regex to extract episode
	 */
	private void getEpisode( Movie m )
	{
		if (m.getTitle().length() < 4) return;
		String title = m.getTitle(); // for regex syntax sake

		if (setSeasonAbrev)
        {
			// Short form: a separator, E, then optional space, hyphen, p or P and space before the
			// digits, so " E05", " Ep 4" and "-e-2" all match.
			Pattern pattern = Pattern.compile("[ \\-_][eE][ ]?-?p?P? ?\\d+\\s?\\-?");
	        Matcher matcher = pattern.matcher(title);
	        if ( matcher.find() )
	        {
	        	String season = matcher.group();
	        	// NOW WE HAVE SOMETHING LIKE ' E2 '
	        	Pattern pattern2 = Pattern.compile("\\d+");
	        	Matcher matcher2 = pattern2.matcher(season);
	        	if ( matcher2.find() )
	        	{
	        		int s = Integer.parseInt( matcher2.group() );
	        		m.setEpisodeNumber( s );
	        		// Type 2 marks an episode and replaces any season type set earlier.
	        		m.setType( 2 );
	            	pattern = Pattern.compile("[ \\-_][eE][ ]?-?p?P? ?\\d+\\s?\\-?");

	    	        matcher = pattern.matcher( title );
	            	m.setTitle(matcher.replaceAll(" "));
	            	// The episode text is whatever title remains after the episode number is
	            	// removed.
	            	m.setEpisode( m.getTitle() );
	            	return;
	        	}
	        }
        }
		// Long form; here the leading separator is removed along with the word and number.
		Pattern pattern = Pattern.compile("[ \\_-][eE][pP][iI][sS][oO][dD][eE] ?_?\\-?[\\d]+");
		//
        Matcher matcher = pattern.matcher( title );
        if ( matcher.find() )
        {
        	String season = matcher.group();
        	// NOW WE HAVE SOMETHING LIKE ' EPISODE 2'

        	Pattern pattern2 = Pattern.compile("\\d+");
        	Matcher matcher2 = pattern2.matcher( season );
        	if ( matcher2.find() )
        	{
        		int s = Integer.parseInt( matcher2.group() );
        		m.setEpisodeNumber( s );
        		m.setType( 2 );
        	}
        	//
        	// NOW REPLACE THE ORIGINAL STRING
        	pattern = Pattern.compile("[ \\_-][eE][pP][iI][sS][oO][dD][eE] ?_?\\-?[\\d]+");

	        matcher = pattern.matcher( title );
        	m.setTitle(matcher.replaceAll(""));
        	m.setEpisode( m.getTitle() );
        }
	}

	/**
	 * Used for debugging, so can show where we're traversing
	 *
	 */
	public class FileNode
	{
		/**
		 * An inner, non-static class, so an instance can only be created through a LoadDb object;
		 * the constructor copies its four values into public fields without checks.
		 */
		public FileNode(String name, String type, String path, int level)
		{
			this.name = name;
			this.type = type;
			this.path = path;
			this.level = level;
		}
		public String name;
		public String type;
		public String path;
		public int level;
	}
}
