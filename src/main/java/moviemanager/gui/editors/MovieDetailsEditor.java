package moviemanager.gui.editors;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.generate.ImdbMovieLoader;
import moviemanager.gui.action.GetActvK101Action;
import moviemanager.gui.dialogs.CalendarDialog;
import moviemanager.gui.dialogs.ImdbMovieLookupDialog;
import moviemanager.gui.dialogs.MovieImageDialog;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.model.GenreModel;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.gui.util.calendar.SWTCalendarEvent;
import moviemanager.gui.util.calendar.SWTCalendarListener;
import moviemanager.gui.views.MoviesView;
import moviemanager.resource.SWTResourceManager;
import moviemanager.util.HTTPConnection;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Movie;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class MovieDetailsEditor extends EditorPart implements SWTCalendarListener {

	private Composite dataAreaComposite;

	private Composite dataTextAreaComposite;

	private Composite imageAreaComposite;

	private Composite checkComposite;

	private Composite firstButtonsComposite;

	private Composite seperatorComposite;

	private Composite secondButtonsAreaComposite1;

	private Composite secondButtonsAreaComposite2;

	private Composite spacerComposite;

	private Label label15;

	private Label titleLabel;

	private Label episodeLabel;

	private Label idLabel;

	private Label typeLabel;

	private Label seriesLabel;

	private Label seasonLabel;

	private Label episodeNumberLabel;

	private Label parentLabel;

	private Label childSequenceLabel;

	private Label diskNumberLabel;

	private Label yearLabel;

	private Label durationLabel;

	private Label genreLabel;

	private Label ratingLabel;

	private Label personalRatingLabel;

	private Label classificationLabel;

	private Label directorLabel;

	private Label writerLabel;

	private Label onLoanToLabel;

	private Label userDefined1Label;

	private Label locationLabel;

	private Label fileTypeLabel;

	private Label imdbKeyLabel;

	private Label trailerURLLabel;

	private Label addedOnLabel;

	private Label plotLabel;

	private Text titleText;

	private Text episodeText;

	private Text movieIdText;

	private Combo typeCombo;

	private Combo seriesCombo;

	private Text seasonText;

	private Text episodeNumberText;

	private Combo parentCombo;

	private Text childSequenceText;

	private Text diskNumberText;

	private Combo yearCombo;

	private Text durationText;

	private Text genreText;

	private Text ratingText;

	private Text personalRatingText;

	private Text classificationText;

	private Text directorText;

	private Text writerText;

	private Text onLoanToText;

	private Text userDefined1Text;

	private Text locationText;

	private Text fileTypeText;

	private Text imdbKeyText;

	private Text trailerURLText;

	private Text addedOnText;

	private Text plotText;

	private Button onDvdButton;

	private Button previouslyViewedButton;

	private Button skipLookupButton;

	private Canvas imageCanvas;

	private Button firstButton;

	private Button backButton;

	private Button forwardButton;

	private Button lastButton;

	private Button imdbLookupButton;

	private Button imdbWebButton;

	private Button imageManagementButton;

	private Button saveButton;

	private Button resetButton;

	private Button deleteButton;

	private Button closeButton;

	private ImageData imageData = null;

	private final static Point LONG_POINT = new Point(260, 19);

	private final static int IMAGE_DISPLAY_HEIGHT = 220;

	private Action deleteAction;

	private Action resetAction;

	private Action saveAction;

	private Action firstAction;

	private Action lastAction;

	private Action forwardAction;

	private Action backAction;

	private Action titleChangeAction;

	private Action closeAction;

	private Action iMDBLookupAction;

	private Action iMDBWebAction;

	private Action manageImageAction;

	private boolean dirty = false;

	/**
	 * The series (type 1) and split movie parents (type 3) offered by the two combos. Combo item 0
	 * is blank, so combo index i maps to list index i - 1.
	 */
	private ArrayList<Movie> seriesList = new ArrayList<Movie>();

	private ArrayList<Movie> parentList = new ArrayList<Movie>();

	/**
	 * Holds the last IMDb lookup result until a save consumes its poster; null when nothing is
	 * pending.
	 */
	private Movie imdbMovie = null;

	private SWTCalendarListener swtCalendarListener = null;

	private IPreferenceStore ips;

	private PreferenceChgListener preferenceChgListener;

	/*
	 * The id of the Movie details editor
	 */
	public static final String ID = "moviemanager.MovieDetailsEditor";

	public MovieDetailsEditor() {
		this.ips = Activator.getDefault().getPreferenceStore();
		this.preferenceChgListener = new PreferenceChgListener();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		swtCalendarListener = this;
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// Only movie inputs are accepted
		MovieDetailsEditorInput movieInput = (MovieDetailsEditorInput) input;
	}

	/**
	 * Once no other open movie editor remains, the current movie in the model is reset to an empty
	 * Movie. A cast found by a lookup that was never saved is dropped from the input movie, which
	 * is the instance the views hold.
	 */
	@Override
	public void dispose() {
		super.dispose();
		ips.removePropertyChangeListener(preferenceChgListener);

		getInputMovie().setCastCol(null);

		boolean lastEditor = true;
		IEditorReference[] ier = GuiUtils.getEditors();
		if (ier == null)
			return;
		for (int i = 0; i < ier.length; i++) {
			if (ier[i].getEditor(false) != null)
				try {
					if (ier[i].getEditorInput() instanceof MovieDetailsEditorInput) {
						lastEditor = false;
						break;
					}
				} catch (PartInitException e) {
					GuiUtils.logError(e);
				}
		}
		if (lastEditor) {
			MovieModel.getMovieModel().setCurrentMovie(new Movie());
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Cancelling the monitor tells the workbench the save did not happen, so the editor stays
		// open and dirty.
		GuiUtils.logDebugInfo("External call .... doSave called in MovieDetailsEditor ");
		if (!saveMovie())
			monitor.setCanceled(true);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Each focus makes this editor's movie the model's current movie, so the cast and movies views
	 * follow the active movie editor.
	 */
	@Override
	public void setFocus() {
		MovieModel.getMovieModel().setCurrentMovie(getInputMovie());
		titleText.setFocus();
	}

	/**
	 * Looks up the IMDb page at the given URL and copies the data found into the form. Called for
	 * an IMDb URL dropped on the main window or on this editor.
	 */
	public void loadImdbData(String url) {
		imdbLookup(url);
	}

	private void hookActions() {
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteAction.run();
			}
		});
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAction.run();
			}
		});
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resetAction.run();
			}
		});
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				closeAction.run();
			}
		});
		imdbLookupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				iMDBLookupAction.run();
			}
		});
		imdbWebButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				iMDBWebAction.run();
			}
		});
		imageManagementButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				manageImageAction.run();
			}
		});
		firstButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				firstAction.run();
			}
		});
		backButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				backAction.run();
			}
		});
		forwardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				forwardAction.run();
			}
		});
		lastButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lastAction.run();
			}
		});
	}

	/**
	 * Any change, including the programmatic setText calls of setMovie, marks the editor dirty.
	 * setMovie therefore assigns the flag itself at its end. A title change also renames the part,
	 * and a type change enables the fields that belong to that type.
	 */
	private void hookModifyActions() {
		ModifyListener dirtyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dirty = true;
			}
		};
		SelectionAdapter dirtySelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dirty = true;
			}
		};
		titleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				titleChangeAction.run();
				dirty = true;
			}
		});
		// The three read-only combos report user choices as selections. Their programmatic
		// select calls send no event.
		typeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setTypeFields();
				dirty = true;
			}
		});
		seriesCombo.addSelectionListener(dirtySelectionListener);
		parentCombo.addSelectionListener(dirtySelectionListener);
		episodeText.addModifyListener(dirtyListener);
		seasonText.addModifyListener(dirtyListener);
		episodeNumberText.addModifyListener(dirtyListener);
		childSequenceText.addModifyListener(dirtyListener);
		diskNumberText.addModifyListener(dirtyListener);
		yearCombo.addModifyListener(dirtyListener);
		durationText.addModifyListener(dirtyListener);
		genreText.addModifyListener(dirtyListener);
		ratingText.addModifyListener(dirtyListener);
		personalRatingText.addModifyListener(dirtyListener);
		classificationText.addModifyListener(dirtyListener);
		directorText.addModifyListener(dirtyListener);
		writerText.addModifyListener(dirtyListener);
		onLoanToText.addModifyListener(dirtyListener);
		userDefined1Text.addModifyListener(dirtyListener);
		locationText.addModifyListener(dirtyListener);
		fileTypeText.addModifyListener(dirtyListener);
		imdbKeyText.addModifyListener(dirtyListener);
		trailerURLText.addModifyListener(dirtyListener);
		addedOnText.addModifyListener(dirtyListener);
		plotText.addModifyListener(dirtyListener);
		onDvdButton.addSelectionListener(dirtySelectionListener);
		previouslyViewedButton.addSelectionListener(dirtySelectionListener);
		skipLookupButton.addSelectionListener(dirtySelectionListener);
	}

	private void contributeActions() {
		deleteAction = new Action() {
			@Override
			public void run() {
				deleteSelected();
			}
		};
		saveAction = new Action() {
			@Override
			public void run() {
				// On success the editor is closed and reopened with the same input, so every field
				// shows the stored values. dirty is already false, so the close prompts nothing.
				if (!saveMovie())
					return;

				MovieDetailsEditorInput input = new MovieDetailsEditorInput(getInputMovie());
				input.setReadOnly(false);

				try {
					closeThisEditor();

					GuiUtils.getActivePage().openEditor(input, MovieDetailsEditor.ID);
				} catch (PartInitException e) {
					GuiUtils.logError(e.getMessage(), e);
				}
			}
		};
		resetAction = new Action() {
			@Override
			public void run() {
				// Reset drops the pending lookup, refills the fields from the input and clears
				// dirty, so the close raises no prompt. The reopened editor reloads a stored movie
				// from the database.
				resetSelected();
				closeThisEditor();
				MovieDetailsEditorInput input = new MovieDetailsEditorInput(getInputMovie());
				input.setReadOnly(false);

				try {
					GuiUtils.getActivePage().openEditor(input, MovieDetailsEditor.ID);
				} catch (PartInitException e) {
					GuiUtils.logError(e.getMessage(), e);
				}
			}
		};
		titleChangeAction = new Action() {
			@Override
			public void run() {
				setPartName(titleText.getText().trim());
			}
		};
		closeAction = new Action() {
			@Override
			public void run() {
				closeThisEditor();
			}
		};
		iMDBLookupAction = new Action() {
			@Override
			public void run() {
				imdbLookup(null);
			}
		};
		iMDBWebAction = new Action() {
			@Override
			public void run() {
				imdbWebSelected();
			}
		};
		firstAction = new Action() {
			@Override
			public void run() {
				editMovie(MoviesView::getFirstMovie);
			}
		};
		lastAction = new Action() {
			@Override
			public void run() {
				editMovie(MoviesView::getLastMovie);
			}
		};
		forwardAction = new Action() {
			@Override
			public void run() {
				editMovie(MoviesView::getNextMovie);
			}
		};
		backAction = new Action() {
			@Override
			public void run() {
				editMovie(MoviesView::getPreviousMovie);
			}
		};
		manageImageAction = new Action() {
			@Override
			public void run() {
				manageImages();
			}
		};

		plotText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Key code 9 is Tab. In this multi-line field it would otherwise insert a tab
				// character. Instead focus moves to the first navigation button.
				if (e.keyCode == 9) {
					firstButton.setFocus();
					e.doit = false;
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
	}

	/**
	 * An unsaved movie (id 0) has nothing to delete. A series that still has episodes and a split
	 * movie parent that still has children are refused, as in the movies view. After removal the
	 * editor closes without a save prompt.
	 */
	private void deleteSelected() {
		Movie movie = getInputMovie();
		if (movie.getId() == 0)
			return;

		if (Activator.trxpd) {
			new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();
			return;
		}

		try {
			Collection<?> col;
			if (movie.getType() == Movie.MOVIE_TYPE_SERIES) {
				col = MovieFacade.getEpisodesBySeriesId(movie.getId());
				if (col != null && !col.isEmpty()) {
					GuiUtils.errorMessageBox(MyWordUtils.formatListTitle(movie) + " - "
							+ Activator.getMessage("msg_SeriescannotbedeletedbecauserelatedEpisodesstillexist"));
					return;
				}
			} else if (movie.getType() == Movie.MOVIE_TYPE_SPLIT_MOVIE_PARENT) {
				col = MovieFacade.getChildrenByParentId(movie.getId());
				if (col != null && !col.isEmpty()) {
					GuiUtils.errorMessageBox(MyWordUtils.formatListTitle(movie) + " - "
							+ Activator.getMessage("msg_SplitMovieParentcannotbedeletedbecauserelatedChildrenstillexist"));
					return;
				}
			}
		} catch (SQLException e) {
			GuiUtils.logError(e);
			throw new RuntimeException(e);
		}

		if (GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_DeleteTheSelectedMovie(s)FromMovieManager")) != SWT.OK)
			return;

		MovieModel.getMovieModel().removeMovie(movie);
		GenreModel.getGenreModel().cleanupGenre();
		ActorModel.getActorModel().resetMoviesCombo();
		GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
		GuiUtils.getActivePage().closeEditor(this, false);
	}

	/**
	 * Asks before leaving a dirty movie. Yes proceeds only if the save succeeds, No proceeds
	 * without saving, and Cancel stops.
	 */
	private boolean isChangeMovieOk() {
		if (dirty) {
			int response = GuiUtils.infoConfirmMessageBox("'" + getTitle() + "' " + Activator.getMessage("msg_hasbeenmodified.Savechanges"));
			switch (response) {
			case SWT.YES:
				return saveMovie();
			case SWT.NO:
				break;
			case SWT.CANCEL:
				return false;
			}
		}
		return true;
	}

	/**
	 * Nothing happens when the movies view is not open. The view selects the movie and opens or
	 * raises its editor.
	 */
	private void editMovie(Consumer<MoviesView> move) {
		if (!isChangeMovieOk())
			return;
		MoviesView moviesView = GuiUtils.getMoviesView();
		if (moviesView == null)
			return;
		move.accept(moviesView);
	}

	/**
	 * Looks up IMDb data. With a null url the lookup options dialog is shown first and the lookup
	 * uses a copy of the form's values, because the loader fills the object it is given. With a url
	 * only that page is fetched. The loader is created after the options dialog has closed, since
	 * its constructor reads the options.
	 */
	private void imdbLookup(String url) {
		if (!HTTPConnection.testConnection("http://akas.imdb.com")) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_Cannotconnecttoimdb.Pleasecheckyourinternetconnectionandproxysettings"));
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Movie query = null;
		if (url == null) {
			query = new Movie();
			// The id lets a series load its episodes and lets the candidates dialog store a
			// permanent skip.
			query.setId(getInputMovie().getId());
			query.setType(getSelectedType());
			query.setTitle(titleText.getText().trim());
			query.setEpisode(episodeText.getText().trim());
			query.setSeason(getIntValue(seasonText));
			query.setYearmade(yearCombo.getText().trim());
			query.setImdbKey(imdbKeyText.getText().trim());
			query.setClassification(classificationText.getText().trim());

			ImdbMovieLookupDialog dialog = new ImdbMovieLookupDialog(shell);
			dialog.setMovie(query);
			dialog.open();
			if (ips.getBoolean("imdbLoadLookupCancelled"))
				return;
		}
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			ImdbMovieLoader imdbMovieLoader = new ImdbMovieLoader();
			boolean loadLargeImages = ips.getBoolean("imdbLoadLargeImages");
			boolean displayCandidates = ips.getBoolean("imdbLoadSelectACandidate");
			Movie foundMovie = imdbMovieLoader.getMovieWithImdbData(query, url, false, false, loadLargeImages ? 4 : 0, displayCandidates, true, null, shell);
			// "Skip permanently" in the candidates dialog has already stored the flag for a saved
			// movie; the check box follows it so a later save keeps it.
			if (query != null && query.isSkipLookup()) {
				skipLookupButton.setSelection(true);
			}
			// Nothing found, or the candidate list was cancelled or skipped: the form stays as it
			// is.
			if (foundMovie == null)
				return;
			setImdbMovie(foundMovie);
		} catch (Exception e) {
			GuiUtils.logError(e);
			return;
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Copies the values a lookup found into the form. Values the page did not give are left as
	 * they are. The poster stays pending until the next save, and the cast is put on the input
	 * movie so the cast view shows it before it is saved.
	 */
	private void setImdbMovie(Movie foundMovie) {
		imdbMovie = foundMovie;

		// The loader changes the type only when a page turns out to be a series and the user
		// agrees to the change.
		if (foundMovie.getType() == Movie.MOVIE_TYPE_SERIES) {
			typeCombo.select(Movie.MOVIE_TYPE_SERIES);
			setTypeFields();
		}
		setFoundText(titleText, foundMovie.getTitle());
		setFoundText(episodeText, foundMovie.getEpisode());
		if (foundMovie.getSeason() != 0) {
			seasonText.setText(Integer.toString(foundMovie.getSeason()));
		}
		if (!foundMovie.getYearmade().trim().equals("")) {
			yearCombo.setText(foundMovie.getYearmade().trim());
		}
		setFoundText(imdbKeyText, foundMovie.getImdbKey());
		setFoundText(genreText, foundMovie.getGenre());
		setFoundText(durationText, foundMovie.getDuration());
		setFoundText(ratingText, foundMovie.getRating());
		setFoundText(classificationText, foundMovie.getClassification());
		setFoundText(directorText, foundMovie.getDirector());
		setFoundText(writerText, foundMovie.getWriter());
		setFoundText(trailerURLText, foundMovie.getTrailerURL());
		setFoundText(plotText, foundMovie.getPlot());

		if (foundMovie.getNewPoster() != null) {
			try {
				InputStream is = new ByteArrayInputStream(foundMovie.getNewPoster());
				imageData = new ImageData(is);
			} catch (Exception e) {
				GuiUtils.errorMessageBox(Activator.getMessage("msg_InvalidImage"));
				foundMovie.setNewPoster(null);
				foundMovie.setNewImageURL(null);
			}
			imageCanvas.redraw();
		}

		if (foundMovie.getCastCol() != null && !foundMovie.getCastCol().isEmpty()) {
			getInputMovie().setCastCol(foundMovie.getCastCol());
			MovieModel.getMovieModel().updateCastView(getInputMovie());
		}
		dirty = true;
	}

	private void setFoundText(Text text, String value) {
		if (value != null && !value.trim().equals("")) {
			text.setText(value.trim());
		}
	}

	/**
	 * A key longer than 8 characters opens the movie's title page. A shorter or empty key falls
	 * back to a title search.
	 */
	private void imdbWebSelected() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		try {
			if (imdbKeyText.getText().trim().length() > 8)
				GuiUtils.openNativeBrowser(Activator.IMDB_BROWSER_URL + "/title/" + imdbKeyText.getText().trim() + "/");
			else
				GuiUtils.openNativeBrowser(Activator.IMDB_BROWSER_URL + "/find?s=tt&q=" + URLEncoder.encode(titleText.getText().trim(), "UTF-8"));
		} catch (Exception e) {
			GuiUtils.logError(e);
			return;
		} finally {
			shell.setCursor(null);
			cursor.dispose();
		}
	}

	/**
	 * Runs only after unsaved changes are resolved. The image dialog reads the movie from the
	 * active editor, which is this one. Afterwards the poster is read again.
	 */
	private void manageImages() {
		if (!isChangeMovieOk())
			return;
		MovieImageDialog dialog = new MovieImageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.open();

		// The dialog saves nothing for an unsaved movie, so its canvas stays as it is.
		Movie movie = getInputMovie();
		if (movie.getId() != 0) {
			movie.setNewPoster(null);
			movie.setNewImageURL(null);
			MovieModel.getMovieModel().setCurrentMovie(movie);
			setPoster(movie);
			imageCanvas.redraw();
		}
	}

	/**
	 * Validates the form, then writes it into the input movie object itself, since the views
	 * refresh their rows by instance. Returns false when validation fails or a new movie may not be
	 * added. A database error is rethrown unchecked by the model.
	 */
	private boolean saveMovie() {
		if (!validate())
			return false;
		Movie movie = getInputMovie();

		if (movie.getId() <= 0 && Activator.trxpd) {
			new GetActvK101Action(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), "").run();
			return false;
		}

		int type = getSelectedType();
		// setSeriesId switches the type to episode when the id is non-zero, so setType follows it.
		movie.setSeriesId(type == Movie.MOVIE_TYPE_EPISODE ? getSelectedMovieId(seriesCombo, seriesList) : 0);
		movie.setType(type);
		movie.setParentId(type == Movie.MOVIE_TYPE_SPLIT_MOVIE_CHILD ? getSelectedMovieId(parentCombo, parentList) : 0);
		movie.setChildSequence(type == Movie.MOVIE_TYPE_SPLIT_MOVIE_CHILD ? getIntValue(childSequenceText) : 0);
		movie.setTitle(titleText.getText().trim());
		movie.setEpisode(episodeText.getText().trim());
		movie.setEpisodeNumber(getIntValue(episodeNumberText));
		movie.setSeason(getIntValue(seasonText));
		movie.setDiskNumber(getIntValue(diskNumberText));
		movie.setYearmade(yearCombo.getText().trim());
		movie.setDuration(durationText.getText().trim());
		movie.setRating(ratingText.getText().trim());
		movie.setPersonalRating(personalRatingText.getText().trim());
		movie.setClassification(classificationText.getText().trim());
		movie.setDirector(directorText.getText().trim());
		movie.setWriter(writerText.getText().trim());
		movie.setOnLoanTo(onLoanToText.getText().trim());
		movie.setUserDefined1(userDefined1Text.getText().trim());
		movie.setLocation(locationText.getText().trim());
		movie.setFileType(fileTypeText.getText().trim());
		movie.setImdbKey(imdbKeyText.getText().trim());
		movie.setTrailerURL(trailerURLText.getText().trim().equals("") ? null : trailerURLText.getText().trim());
		movie.setAddedOn(GuiUtils.getDate(addedOnText.getText().trim()));
		movie.setOnDvd(onDvdButton.getSelection());
		movie.setPreviouslyViewed(previouslyViewedButton.getSelection());
		movie.setSkipLookup(skipLookupButton.getSelection());
		movie.setPlot(plotText.getText().trim());
		// The genre list is always set, because the update deletes the movie's genres and inserts
		// them again from this list.
		movie.setGenreCol(MyWordUtils.getGenreCol(genreText.getText()));

		// A poster found by a lookup is written with this save and then dropped, so a later save
		// does not apply it again.
		if (imdbMovie != null) {
			if (imdbMovie.getNewPoster() != null) {
				movie.setNewPoster(imdbMovie.getNewPoster());
				movie.setNewImageURL(imdbMovie.getNewImageURL());
			}
			imdbMovie = null;
		}

		if (movie.getId() > 0) {
			MovieModel.getMovieModel().updateMovie(movie);
		} else {
			// The returned movie carries the new id. Replacing the input means later saves update
			// that record instead of inserting it again.
			dirty = false;
			movie = MovieModel.getMovieModel().insertMovie(movie);
			MovieDetailsEditorInput input = new MovieDetailsEditorInput(movie);
			input.setReadOnly(false);
			setInput(input);
			setPartName(input.getName());
			movieIdText.setText(Integer.toString(movie.getId()));
			GuiUtils.setStatusLineAll(GuiUtils.getViewPart());
		}
		// The saved cast and poster are read from the database from now on.
		movie.setCastCol(null);
		movie.setNewPoster(null);
		movie.setNewImageURL(null);

		GenreModel.getGenreModel().resetGenre();
		ActorModel.getActorModel().resetMoviesCombo();

		dirty = false;
		return true;
	}

	/**
	 * Drops the pending lookup and refills the fields from the input movie. Order matters: setMovie
	 * marks a movie with id 0 as dirty, and the assignment after it overrides that.
	 */
	private void resetSelected() {
		imdbMovie = null;
		Movie movie = getInputMovie();
		movie.setCastCol(null);
		movie.setNewPoster(null);
		movie.setNewImageURL(null);
		setMovie(movie);
		dirty = false;
	}

	private void closeThisEditor() {
		GuiUtils.getActivePage().closeEditor(this, true);
	}

	/**
	 * Assumes the input is a MovieDetailsEditorInput. init casts it the same way, so any other
	 * input fails there first.
	 */
	private Movie getInputMovie() {
		MovieDetailsEditorInput mdei = (MovieDetailsEditorInput) getEditorInput();
		return mdei.getMovie();
	}

	/**
	 * Only the title is required. The other fields may be empty.
	 */
	private boolean validate() {
		if (titleText.getText().trim().equals("")) {
			GuiUtils.errorMessageBox(Activator.getMessage("msg_PleaseenteraTitle"));
			return false;
		}
		return true;
	}

	/**
	 * Unparsable or empty numbers count as 0.
	 */
	private int getIntValue(Text text) {
		try {
			return Integer.parseInt(text.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String getIntText(int value) {
		return value == 0 ? "" : Integer.toString(value);
	}

	private int getSelectedType() {
		int type = typeCombo.getSelectionIndex();
		return type < 0 ? Movie.MOVIE_TYPE_MOVIE : type;
	}

	/**
	 * The blank entry, or no selection, gives 0.
	 */
	private int getSelectedMovieId(Combo combo, ArrayList<Movie> movies) {
		int index = combo.getSelectionIndex();
		if (index < 1)
			return 0;
		return movies.get(index - 1).getId();
	}

	private void selectMovieId(Combo combo, ArrayList<Movie> movies, int id) {
		combo.select(0);
		for (int i = 0; i < movies.size(); i++) {
			if (movies.get(i).getId() == id) {
				combo.select(i + 1);
				break;
			}
		}
	}

	/**
	 * The series combo belongs to an episode, and the parent combo and sequence to a split movie
	 * child.
	 */
	private void setTypeFields() {
		int type = getSelectedType();
		seriesCombo.setEnabled(type == Movie.MOVIE_TYPE_EPISODE);
		parentCombo.setEnabled(type == Movie.MOVIE_TYPE_SPLIT_MOVIE_CHILD);
		childSequenceText.setEnabled(type == Movie.MOVIE_TYPE_SPLIT_MOVIE_CHILD);
	}

	private String[] getComboItems(ArrayList<Movie> movies) {
		String[] items = new String[movies.size() + 1];
		items[0] = "";
		for (int i = 0; i < movies.size(); i++) {
			items[i + 1] = MyWordUtils.formatListTitle(movies.get(i));
		}
		return items;
	}

	/**
	 * Fills the form from the given movie, treating null as a new empty movie. A new movie gets
	 * today's date as its added-on date. The dirty flag is assigned at the very end because the
	 * setText calls fire the modify listeners: a movie with id 0 is left dirty so it can be saved,
	 * and a stored movie starts clean.
	 */
	private void setMovie(Movie movie) {
		if (movie == null)
			movie = new Movie();
		boolean movieChanged = false;
		if (movie.getId() == 0) {
			movieChanged = true;
			movieIdText.setText("");
		} else {
			movieIdText.setText(Integer.toString(movie.getId()));
		}

		titleText.setText(movie.getTitle());
		episodeText.setText(movie.getEpisode());
		typeCombo.select(movie.getType());
		selectMovieId(seriesCombo, seriesList, movie.getSeriesId());
		seasonText.setText(getIntText(movie.getSeason()));
		episodeNumberText.setText(getIntText(movie.getEpisodeNumber()));
		selectMovieId(parentCombo, parentList, movie.getParentId());
		childSequenceText.setText(getIntText(movie.getChildSequence()));
		diskNumberText.setText(getIntText(movie.getDiskNumber()));
		yearCombo.setText(movie.getYearmade());
		durationText.setText(movie.getDuration());
		genreText.setText(movie.getGenre());
		ratingText.setText(movie.getRating());
		personalRatingText.setText(movie.getPersonalRating());
		classificationText.setText(movie.getClassification());
		directorText.setText(movie.getDirector());
		writerText.setText(movie.getWriter());
		onLoanToText.setText(movie.getOnLoanTo());
		userDefined1Text.setText(movie.getUserDefined1());
		locationText.setText(movie.getLocation());
		fileTypeText.setText(movie.getFileType());
		imdbKeyText.setText(movie.getImdbKey());
		trailerURLText.setText(movie.getTrailerURL() == null ? "" : movie.getTrailerURL());
		if (movie.getId() == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			addedOnText.setText(sdf.format(new java.util.Date()));
		} else {
			String added = GuiUtils.formatDate(movie.getAddedOn());
			addedOnText.setText(added.equals("") ? "YYYY-MM-DD" : added);
		}
		onDvdButton.setSelection(movie.isOnDvd());
		previouslyViewedButton.setSelection(movie.isPreviouslyViewed());
		skipLookupButton.setSelection(movie.isSkipLookup());
		plotText.setText(movie.getPlot());
		setTypeFields();

		setPoster(movie);
		imageCanvas.redraw();

		if (movieChanged) {
			dirty = true;
		} else {
			dirty = false;
		}
	}

	/**
	 * A pending poster comes first, then the stored view image. Bytes that cannot be decoded leave
	 * the canvas blank.
	 */
	private void setPoster(Movie movie) {
		imageData = null;
		byte[] poster = movie.getViewPoster();
		if (poster != null) {
			try {
				InputStream is = new ByteArrayInputStream(poster);
				imageData = new ImageData(is);
			} catch (Exception e) {
				GuiUtils.logError(e);
				imageData = null;
			}
		}
	}

	private void coverCanvasPaintControl(PaintEvent evt) {
		paint(evt.gc);
	}

	/**
	 * Scales the image to a fixed height while keeping its aspect ratio. A new Image is created on
	 * every paint and always disposed. A failed paint is logged and leaves the canvas blank.
	 */
	private void paint(GC gc) {
		if (imageData != null) {
			float originalWidth = imageData.width;
			float originalHeight = imageData.height;
			Image scaledImage = null;
			float ratio = ((float) IMAGE_DISPLAY_HEIGHT) / originalHeight;
			int displayWidth = Math.round(originalWidth * ratio);
			try {
				scaledImage = new Image(Display.getDefault(), imageData.scaledTo(displayWidth, IMAGE_DISPLAY_HEIGHT));
				gc.drawImage(scaledImage, 0, 0);
				GuiUtils.cleanupImage(scaledImage);
			} catch (Exception e) {
				GuiUtils.logError(e.getMessage(), e);
				return;
			} finally {
				if (scaledImage != null && !scaledImage.isDisposed()) {
					scaledImage.dispose();
				}
			}
		}
	}

	/**
	 * Accepts URLs dropped on the editor. Only the first line of the dropped text holds the URL.
	 */
	private void setDropTarget(Composite composite) {
		DropTarget target = new DropTarget(composite, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
		target.setTransfer(new Transfer[] { URLTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {
				if (e.detail == DND.DROP_NONE)
					e.detail = DND.DROP_LINK;
			}

			public void dragOperationChanged(DropTargetEvent e) {
				if (e.detail == DND.DROP_NONE)
					e.detail = DND.DROP_LINK;
			}

			public void drop(DropTargetEvent event) {
				if (event.data == null) {
					event.detail = DND.DROP_NONE;
					return;
				}
				try {
					String text = (String) event.data;
					GuiUtils.logDebugInfo("****** Drop Target Received " + text + "*******");
					int i = text.indexOf('\n');
					if (i > 0)
						text = text.substring(0, i);
					loadImdbData(text);
				} catch (Exception e) {
					GuiUtils.logError(e);
				}
			}
		});
	}

	/**
	 * The Calendar was changed.
	 */
	@Override
	public void dateChanged(SWTCalendarEvent event) {
		Calendar calendar = event.getCalendar();
		// Setting the text fires the modify listener, which marks the editor dirty.
		addedOnText.setText(GuiUtils.formatDate(new java.sql.Date(calendar.getTimeInMillis())));
	}

	public void handleEvent(Event event) {
	}

	/**
	 * Re-applies every localized label and tooltip. Called when the language preference changes,
	 * which can happen after this editor is disposed.
	 */
	private void setText() {
		if (titleText == null || titleText.isDisposed())
			return;
		titleLabel.setText(Movie.TITLE_LABEL + ":");
		episodeLabel.setText(Movie.EPISODE_LABEL + ":");
		idLabel.setText(Movie.ID_LABEL + ":");
		typeLabel.setText(Movie.TYPE_LABEL + ":");
		seriesLabel.setText(Movie.SERIES_ID_LABEL + ":");
		seasonLabel.setText(Movie.SEASON_LABEL + ":");
		episodeNumberLabel.setText(Movie.EPISODE_NUMBER_LABEL + ":");
		parentLabel.setText(Activator.getMessage("msg_SplitMovieParent") + ":");
		childSequenceLabel.setText(Movie.CHILD_SEQUENCE_LABEL + ":");
		diskNumberLabel.setText(Movie.DISK_NUMBER_LABEL + ":");
		yearLabel.setText(Movie.YEAR_LABEL + ":");
		durationLabel.setText(Movie.DURATION_LABEL + ":");
		genreLabel.setText(Movie.GENRE_LABEL + ":");
		ratingLabel.setText(Movie.RATING_LABEL + ":");
		personalRatingLabel.setText(Movie.PERSONAL_RATING_LABEL + ":");
		classificationLabel.setText(Movie.CLASSIFICATION_LABEL + ":");
		directorLabel.setText(Movie.DIRECTOR_LABEL + ":");
		writerLabel.setText(Movie.WRITER_LABEL + ":");
		onLoanToLabel.setText(Movie.ON_LOAN_TO_LABEL + ":");
		userDefined1Label.setText(Movie.getUserDefined1Label() + ":");
		locationLabel.setText(Movie.LOCATION_LABEL + ":");
		fileTypeLabel.setText(Movie.FILE_TYPE_LABEL + ":");
		imdbKeyLabel.setText(Movie.IMDB_KEY_LABEL + ":");
		trailerURLLabel.setText(Movie.TRAILER_URL_LABEL + ":");
		addedOnLabel.setText(Movie.ADDED_ON_LABEL + ":");
		plotLabel.setText(Movie.PLOT_LABEL + ":");
		addedOnText.setToolTipText(Activator.getMessage("msg_DateformatisYYYY-MM-DDDouble-clicktoopenCalendar"));
		onDvdButton.setText(Movie.ON_DVD_LABEL);
		previouslyViewedButton.setText(Movie.PREVIOUSLY_VIEWED_LABEL);
		skipLookupButton.setText(Activator.getMessage("msg_SkipMoviePermanently"));

		// The type combo keeps its selection while its items are replaced.
		int type = typeCombo.getSelectionIndex();
		typeCombo.setItems(getTypeItems());
		typeCombo.select(type);

		imdbLookupButton.setText(Activator.getMessage("msg_IMDbLookup"));
		imdbLookupButton.setToolTipText(Activator.getMessage("msg_GetMovieInformationfromIMDbViatheInternet"));
		imdbWebButton.setText(Activator.getMessage("msg_IMDb"));
		imdbWebButton.setToolTipText(Activator.getMessage("msg_GotoIMDb"));
		imageManagementButton.setText(Activator.getMessage("msg_Images"));
		imageManagementButton.setToolTipText(Activator.getMessage("msg_MovieImages"));
		saveButton.setText(Activator.getMessage("msg_Save"));
		saveButton.setToolTipText(Activator.getMessage("msg_Savechanges"));
		resetButton.setText(Activator.getMessage("msg_Reset"));
		resetButton.setToolTipText(Activator.getMessage("msg_Resetvaluestopreviouslysaved"));
		deleteButton.setText(Activator.getMessage("msg_Delete"));
		deleteButton.setToolTipText(Activator.getMessage("msg_DeleteMovie"));
		closeButton.setText(Activator.getMessage("msg_Close"));
		closeButton.setToolTipText(Activator.getMessage("msg_Closeeditor"));
	}

	/**
	 * The item index is the type code, 0 to 4.
	 */
	private String[] getTypeItems() {
		return new String[] { Movie.MOVIE_TYPE_MOVIE_TEXT, Movie.MOVIE_TYPE_SERIES_TEXT, Movie.MOVIE_TYPE_EPISODE_TEXT,
				Movie.MOVIE_TYPE_PARENT_TEXT, Movie.MOVIE_TYPE_CHILD_TEXT };
	}

	private Label createLabel(Composite composite, String text) {
		Label label = new Label(composite, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		label.setLayoutData(gridData);
		label.setText(text + ":");
		return label;
	}

	private Text createText(Composite composite, int style, int textLimit, int horizontalSpan, int widthHint) {
		GridData gridData = new GridData();
		gridData.heightHint = Activator.TEXT_HEIGHT_HINT;
		gridData.horizontalSpan = horizontalSpan;
		if (widthHint > 0) {
			gridData.widthHint = widthHint;
		} else {
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
		}
		Text text = new Text(composite, style);
		text.setTextLimit(textLimit);
		text.setLayoutData(gridData);
		text.setBackground(GuiUtils.getTextboxColor(composite.getShell()));
		return text;
	}

	private Combo createCombo(Composite composite, int style, int horizontalSpan) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = horizontalSpan;
		Combo combo = new Combo(composite, style);
		combo.setLayoutData(gridData);
		combo.setVisibleItemCount(12);
		return combo;
	}

	private Button createNavigationButton(String imageName) {
		Button button = new Button(firstButtonsComposite, SWT.PUSH | SWT.CENTER);
		Image image = GuiUtils.getImageDescriptor(imageName).createImage();
		button.setImage(image);
		button.addDisposeListener(e -> image.dispose());
		GridData gridData = new GridData();
		gridData.widthHint = 30;
		gridData.heightHint = 23;
		button.setLayoutData(gridData);
		button.setSize(30, 23);
		return button;
	}

	private Button createButton(Composite composite, int widthHint, int horizontalIndent) {
		Button button = new Button(composite, SWT.PUSH | SWT.CENTER);
		GridData gridData = new GridData();
		if (widthHint > 0)
			gridData.widthHint = widthHint;
		gridData.heightHint = 28;
		gridData.horizontalIndent = horizontalIndent;
		button.setLayoutData(gridData);
		return button;
	}

	/**
	 * Builds the layout, then wires the buttons, actions and modify listeners, then loads the
	 * movie. A movie with id 0 is shown as given. Any other movie is reloaded from the model by id,
	 * and the part fails to open if the input or the loaded movie is null.
	 */
	public void createPartControl(Composite editorParent) {
		// The form keeps its designed size and scrolls when the editor area is smaller.
		ScrolledComposite scrolledComposite = new ScrolledComposite(editorParent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite parent = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(parent);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		SWTResourceManager.registerResourceUser(parent);

		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		dataAreaComposite = new Composite(parent, SWT.NONE);
		GridLayout composite7Layout = new GridLayout();
		composite7Layout.numColumns = 2;
		composite7Layout.makeColumnsEqualWidth = false;
		GridData composite7LData = new GridData();
		composite7LData.widthHint = 1000;
		composite7LData.grabExcessHorizontalSpace = true;
		composite7LData.grabExcessVerticalSpace = true;
		composite7LData.horizontalAlignment = GridData.BEGINNING;
		composite7LData.verticalAlignment = GridData.FILL;
		dataAreaComposite.setLayoutData(composite7LData);
		dataAreaComposite.setLayout(composite7Layout);
		{
			dataTextAreaComposite = new Composite(dataAreaComposite, SWT.NONE);
			GridLayout composite8Layout = new GridLayout();
			composite8Layout.numColumns = 4;
			composite8Layout.verticalSpacing = 6;
			composite8Layout.makeColumnsEqualWidth = false;
			GridData composite8LData = new GridData();
			composite8LData.verticalAlignment = GridData.FILL;
			composite8LData.horizontalAlignment = GridData.FILL;
			composite8LData.grabExcessHorizontalSpace = true;
			composite8LData.grabExcessVerticalSpace = true;
			dataTextAreaComposite.setLayoutData(composite8LData);
			dataTextAreaComposite.setLayout(composite8Layout);
			{
				titleLabel = createLabel(dataTextAreaComposite, Movie.TITLE_LABEL);
				titleText = createText(dataTextAreaComposite, SWT.BORDER, 200, 3, 0);
				titleText.setSize(LONG_POINT);
				titleText.setFont(SWTResourceManager.getFont("Tahoma", 8, SWT.BOLD, false, false));
			}
			{
				episodeLabel = createLabel(dataTextAreaComposite, Movie.EPISODE_LABEL);
				episodeText = createText(dataTextAreaComposite, SWT.BORDER, 100, 3, 0);
			}
			{
				idLabel = createLabel(dataTextAreaComposite, Movie.ID_LABEL);
				movieIdText = createText(dataTextAreaComposite, SWT.BORDER | SWT.SINGLE, 10, 1, 60);
				movieIdText.setEditable(false);
				typeLabel = createLabel(dataTextAreaComposite, Movie.TYPE_LABEL);
				typeCombo = createCombo(dataTextAreaComposite, SWT.READ_ONLY, 1);
				typeCombo.setItems(getTypeItems());
			}
			{
				seriesLabel = createLabel(dataTextAreaComposite, Movie.SERIES_ID_LABEL);
				seriesCombo = createCombo(dataTextAreaComposite, SWT.READ_ONLY, 3);
			}
			{
				seasonLabel = createLabel(dataTextAreaComposite, Movie.SEASON_LABEL);
				seasonText = createText(dataTextAreaComposite, SWT.BORDER, 4, 1, 60);
				episodeNumberLabel = createLabel(dataTextAreaComposite, Movie.EPISODE_NUMBER_LABEL);
				episodeNumberText = createText(dataTextAreaComposite, SWT.BORDER, 4, 1, 60);
			}
			{
				parentLabel = createLabel(dataTextAreaComposite, Activator.getMessage("msg_SplitMovieParent"));
				parentCombo = createCombo(dataTextAreaComposite, SWT.READ_ONLY, 3);
			}
			{
				childSequenceLabel = createLabel(dataTextAreaComposite, Movie.CHILD_SEQUENCE_LABEL);
				childSequenceText = createText(dataTextAreaComposite, SWT.BORDER, 4, 1, 60);
				diskNumberLabel = createLabel(dataTextAreaComposite, Movie.DISK_NUMBER_LABEL);
				diskNumberText = createText(dataTextAreaComposite, SWT.BORDER, 4, 1, 60);
			}
			{
				yearLabel = createLabel(dataTextAreaComposite, Movie.YEAR_LABEL);
				// Not read-only, so a year outside the list can still be shown and kept.
				GridData yearLData = new GridData();
				yearLData.widthHint = 80;
				yearCombo = new Combo(dataTextAreaComposite, SWT.DROP_DOWN);
				yearCombo.setLayoutData(yearLData);
				yearCombo.setVisibleItemCount(12);
				yearCombo.setTextLimit(4);
				durationLabel = createLabel(dataTextAreaComposite, Movie.DURATION_LABEL);
				durationText = createText(dataTextAreaComposite, SWT.BORDER, 80, 1, 0);
			}
			{
				genreLabel = createLabel(dataTextAreaComposite, Movie.GENRE_LABEL);
				genreText = createText(dataTextAreaComposite, SWT.BORDER, 500, 3, 0);
			}
			{
				ratingLabel = createLabel(dataTextAreaComposite, Movie.RATING_LABEL);
				ratingText = createText(dataTextAreaComposite, SWT.BORDER, 20, 1, 0);
				personalRatingLabel = createLabel(dataTextAreaComposite, Movie.PERSONAL_RATING_LABEL);
				personalRatingText = createText(dataTextAreaComposite, SWT.BORDER, 40, 1, 0);
			}
			{
				classificationLabel = createLabel(dataTextAreaComposite, Movie.CLASSIFICATION_LABEL);
				classificationText = createText(dataTextAreaComposite, SWT.BORDER, 500, 3, 0);
			}
			{
				directorLabel = createLabel(dataTextAreaComposite, Movie.DIRECTOR_LABEL);
				directorText = createText(dataTextAreaComposite, SWT.BORDER, 80, 1, 0);
				writerLabel = createLabel(dataTextAreaComposite, Movie.WRITER_LABEL);
				writerText = createText(dataTextAreaComposite, SWT.BORDER, 200, 1, 0);
			}
			{
				onLoanToLabel = createLabel(dataTextAreaComposite, Movie.ON_LOAN_TO_LABEL);
				onLoanToText = createText(dataTextAreaComposite, SWT.BORDER, 80, 1, 0);
				userDefined1Label = createLabel(dataTextAreaComposite, Movie.getUserDefined1Label());
				userDefined1Text = createText(dataTextAreaComposite, SWT.BORDER, 500, 1, 0);
			}
			{
				locationLabel = createLabel(dataTextAreaComposite, Movie.LOCATION_LABEL);
				locationText = createText(dataTextAreaComposite, SWT.BORDER, 300, 3, 0);
			}
			{
				fileTypeLabel = createLabel(dataTextAreaComposite, Movie.FILE_TYPE_LABEL);
				fileTypeText = createText(dataTextAreaComposite, SWT.BORDER, 50, 1, 0);
				imdbKeyLabel = createLabel(dataTextAreaComposite, Movie.IMDB_KEY_LABEL);
				imdbKeyText = createText(dataTextAreaComposite, SWT.BORDER, 10, 1, 100);
			}
			{
				trailerURLLabel = createLabel(dataTextAreaComposite, Movie.TRAILER_URL_LABEL);
				trailerURLText = createText(dataTextAreaComposite, SWT.BORDER, 200, 3, 0);
			}
			{
				addedOnLabel = createLabel(dataTextAreaComposite, Movie.ADDED_ON_LABEL);
				// Ten characters fit exactly one yyyy-MM-dd date.
				addedOnText = createText(dataTextAreaComposite, SWT.BORDER, 10, 1, 80);
				addedOnText.setToolTipText(Activator.getMessage("msg_DateformatisYYYY-MM-DDDouble-clicktoopenCalendar"));
				addedOnText.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDoubleClick(MouseEvent e) {
						// Double-clicking opens the calendar at the date currently typed. The
						// chosen date comes back through dateChanged.
						CalendarDialog calendarDialog = new CalendarDialog(Display.getDefault().getActiveShell());
						calendarDialog.setDate(GuiUtils.getDate(addedOnText.getText()));
						calendarDialog.addDateChangedListener(swtCalendarListener);
						calendarDialog.setCalendarPrompt(Activator.getMessage("msg_SelectanewAddedOndate"));
						calendarDialog.open();
					}
				});
			}
			{
				checkComposite = new Composite(dataTextAreaComposite, SWT.NONE);
				GridLayout checkLayout = new GridLayout();
				checkLayout.numColumns = 3;
				checkLayout.marginHeight = 0;
				GridData checkLData = new GridData();
				checkLData.horizontalSpan = 2;
				checkComposite.setLayoutData(checkLData);
				checkComposite.setLayout(checkLayout);

				onDvdButton = new Button(checkComposite, SWT.CHECK);
				onDvdButton.setText(Movie.ON_DVD_LABEL);
				previouslyViewedButton = new Button(checkComposite, SWT.CHECK);
				previouslyViewedButton.setText(Movie.PREVIOUSLY_VIEWED_LABEL);
				skipLookupButton = new Button(checkComposite, SWT.CHECK);
				skipLookupButton.setText(Activator.getMessage("msg_SkipMoviePermanently"));
			}
			{
				plotLabel = createLabel(dataTextAreaComposite, Movie.PLOT_LABEL);
				((GridData) plotLabel.getLayoutData()).verticalAlignment = GridData.BEGINNING;
				GridData plotLData = new GridData();
				plotLData.verticalAlignment = GridData.FILL;
				plotLData.horizontalAlignment = GridData.FILL;
				plotLData.horizontalSpan = 3;
				plotLData.grabExcessHorizontalSpace = true;
				plotLData.grabExcessVerticalSpace = true;
				plotLData.heightHint = 60;
				plotText = new Text(dataTextAreaComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
				plotText.setTextLimit(3000);
				plotText.setLayoutData(plotLData);
				plotText.setBackground(GuiUtils.getTextboxColor(parent.getShell()));
			}
		}
		{
			imageAreaComposite = new Composite(dataAreaComposite, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			GridData gridData9 = new GridData();
			gridData9.verticalAlignment = GridData.BEGINNING;
			gridData9.horizontalIndent = 20;
			gridData9.verticalIndent = 0;
			imageAreaComposite.setLayoutData(gridData9);
			imageAreaComposite.setLayout(gridLayout);
			{
				GridData gData4 = new GridData();
				// The canvas has a 5:7 width-to-height frame.
				gData4.widthHint = (int) Math.round(IMAGE_DISPLAY_HEIGHT * 5.0 / 7.0);
				gData4.heightHint = IMAGE_DISPLAY_HEIGHT;
				imageCanvas = new Canvas(imageAreaComposite, SWT.NONE);
				imageCanvas.setLayoutData(gData4);
				imageCanvas.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent evt) {
						coverCanvasPaintControl(evt);
					}
				});
			}
		}
		{
			firstButtonsComposite = new Composite(parent, SWT.NONE);
			GridLayout composite5Layout = new GridLayout();
			composite5Layout.numColumns = 7;
			GridData composite5LData = new GridData();
			composite5LData.verticalAlignment = GridData.BEGINNING;
			composite5LData.horizontalIndent = 70;
			firstButtonsComposite.setLayoutData(composite5LData);
			firstButtonsComposite.setLayout(composite5Layout);

			firstButton = createNavigationButton("first.gif");
			backButton = createNavigationButton("back.gif");
			forwardButton = createNavigationButton("forward.gif");
			lastButton = createNavigationButton("last.gif");

			imdbLookupButton = createButton(firstButtonsComposite, 0, 10);
			imdbLookupButton.setText(Activator.getMessage("msg_IMDbLookup"));
			imdbLookupButton.setToolTipText(Activator.getMessage("msg_GetMovieInformationfromIMDbViatheInternet"));

			imdbWebButton = createButton(firstButtonsComposite, Activator.BUTTON_STANDARD_WIDTH, 5);
			imdbWebButton.setText(Activator.getMessage("msg_IMDb"));
			imdbWebButton.setToolTipText(Activator.getMessage("msg_GotoIMDb"));

			imageManagementButton = createButton(firstButtonsComposite, Activator.BUTTON_STANDARD_WIDTH, 5);
			imageManagementButton.setText(Activator.getMessage("msg_Images"));
			imageManagementButton.setToolTipText(Activator.getMessage("msg_MovieImages"));
		}
		{
			seperatorComposite = new Composite(parent, SWT.NONE);
			GridLayout composite3Layout = new GridLayout();
			composite3Layout.makeColumnsEqualWidth = true;
			composite3Layout.marginHeight = 1;
			GridData composite3LData = new GridData();
			composite3LData.horizontalAlignment = GridData.FILL;
			composite3LData.grabExcessHorizontalSpace = true;
			composite3LData.verticalIndent = 0;
			composite3LData.verticalAlignment = GridData.BEGINNING;
			composite3LData.heightHint = 6;
			seperatorComposite.setLayoutData(composite3LData);
			seperatorComposite.setLayout(composite3Layout);
			{
				GridData label15LData = new GridData();
				label15LData.horizontalAlignment = GridData.FILL;
				label15LData.grabExcessHorizontalSpace = true;
				label15LData.verticalAlignment = GridData.END;
				label15 = new Label(seperatorComposite, SWT.SEPARATOR | SWT.SHADOW_IN | SWT.HORIZONTAL | SWT.BORDER);
				label15.setLayoutData(label15LData);
			}
		}
		{
			secondButtonsAreaComposite1 = new Composite(parent, SWT.NONE);
			GridLayout composite4Layout = new GridLayout();
			composite4Layout.marginRight = 12;
			composite4Layout.marginHeight = 0;
			GridData composite4LData = new GridData();
			composite4LData.horizontalAlignment = GridData.FILL;
			composite4LData.verticalAlignment = GridData.BEGINNING;
			composite4LData.grabExcessHorizontalSpace = true;
			composite4LData.heightHint = 39;
			secondButtonsAreaComposite1.setLayoutData(composite4LData);
			secondButtonsAreaComposite1.setLayout(composite4Layout);

			secondButtonsAreaComposite2 = new Composite(secondButtonsAreaComposite1, SWT.NONE);
			GridLayout composite10Layout = new GridLayout();
			composite10Layout.numColumns = 4;
			composite10Layout.marginBottom = 0;
			composite10Layout.makeColumnsEqualWidth = true;
			GridData composite10LData = new GridData();
			composite10LData.horizontalAlignment = GridData.END;
			composite10LData.grabExcessHorizontalSpace = true;
			composite10LData.verticalAlignment = GridData.END;
			secondButtonsAreaComposite2.setLayoutData(composite10LData);
			secondButtonsAreaComposite2.setLayout(composite10Layout);

			saveButton = createButton(secondButtonsAreaComposite2, Activator.BUTTON_STANDARD_WIDTH, 0);
			saveButton.setText(Activator.getMessage("msg_Save"));
			saveButton.setToolTipText(Activator.getMessage("msg_Savechanges"));

			resetButton = createButton(secondButtonsAreaComposite2, Activator.BUTTON_STANDARD_WIDTH, 5);
			resetButton.setText(Activator.getMessage("msg_Reset"));
			resetButton.setToolTipText(Activator.getMessage("msg_Resetvaluestopreviouslysaved"));

			deleteButton = createButton(secondButtonsAreaComposite2, Activator.BUTTON_STANDARD_WIDTH, 5);
			deleteButton.setText(Activator.getMessage("msg_Delete"));
			deleteButton.setToolTipText(Activator.getMessage("msg_DeleteMovie"));

			closeButton = createButton(secondButtonsAreaComposite2, Activator.BUTTON_STANDARD_WIDTH, 5);
			closeButton.setText(Activator.getMessage("msg_Close"));
			closeButton.setToolTipText(Activator.getMessage("msg_Closeeditor"));
		}
		{
			spacerComposite = new Composite(parent, SWT.NONE);
			GridLayout spacerCompositeLayout = new GridLayout();
			spacerCompositeLayout.marginHeight = 0;
			spacerCompositeLayout.marginWidth = 0;
			GridData spacerCompositeData = new GridData();
			spacerCompositeData.grabExcessVerticalSpace = true;
			spacerCompositeData.verticalAlignment = GridData.FILL;
			spacerComposite.setLayoutData(spacerCompositeData);
			spacerComposite.setLayout(spacerCompositeLayout);
		}

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new java.util.Date());
		int lastYear = calendar.get(Calendar.YEAR);
		// One entry per year from 1920 up to nine years past the current one, after a blank entry
		// for a movie without a year.
		int numYears = (lastYear - 1920) + 10;
		String[] years = new String[numYears];
		for (int i = 0; i < years.length; i++) {
			years[i] = Integer.toString(1920 + i);
		}
		yearCombo.setItems(years);
		yearCombo.add("", 0);

		try {
			seriesList = new ArrayList<Movie>(MovieFacade.getAllSeries());
			parentList = MovieFacade.getAllSplitMovieParents();
		} catch (SQLException e) {
			GuiUtils.logError(e);
			throw new RuntimeException(e);
		}
		seriesCombo.setItems(getComboItems(seriesList));
		parentCombo.setItems(getComboItems(parentList));

		// Listeners are hooked before setMovie fills the fields, which is why setMovie sets the
		// dirty flag itself at the end.
		hookActions();
		contributeActions();
		hookModifyActions();
		setDropTarget(parent);

		Movie movie = ((MovieDetailsEditorInput) getEditorInput()).getMovie();
		if (movie == null) {
			throw new RuntimeException("Input Movie Was null, createPartControl() MovieDetailsEditor ");
		} else if (movie.getId() != 0) {
			// A stored movie is re-read from the database, so the editor never shows a stale
			// input.
			movie = MovieModel.getMovieModel().getMovie(movie.getId());
			if (movie == null) {
				throw new RuntimeException("Get Movie From DB Was null, createPartControl() MovieDetailsEditor ");
			}
		}
		setMovie(movie);

		scrolledComposite.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		GuiUtils.setDefaultColors(parent);
	}

	/**
	 * Registers itself on the preference store when constructed. It reacts only to the
	 * "languageRedraw" property.
	 */
	public class PreferenceChgListener implements IPropertyChangeListener {
		public PreferenceChgListener() {
			ips.addPropertyChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("languageRedraw")) {
				setText();
			}
		}
	}
}
