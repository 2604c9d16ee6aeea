package moviemanager.gui.views;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import moviemanager.Activator;
import moviemanager.gui.model.IMovieViewer;
import moviemanager.gui.model.MovieModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.resource.SWTResourceManager;
import moviemanager.vo.Movie;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * This view displays the poster of the current movie
 */
public class CoverView extends ViewPart {

	private Composite composite2;

	private Image image;

	private ImageData imageData = null;

	private Canvas coverCanvas;

	/**
	 * dispose() removes the listener from this instance, while registerProvider() adds it to
	 * whatever getMovieModel() returns at that moment.
	 */
	private MovieModel movieModel = MovieModel.getMovieModel();

	/** The id of this view for the workbench */
	public static final String ID = "moviemanager.CoverView";

	/**
	 * Construct this view
	 */
	public CoverView() {
		setPartName(Activator.getMessage("msg_Cover"));
	}

	/**
	 * Initialize this view
	 * 
	 * @see org.eclipse.ui.part.ViewPart#init(IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		setPartName(Activator.getMessage("msg_Cover"));
		// Overriding init replaces ViewPart's own init, so the site has to be set here explicitly.
		setSite(site);
	}

	/**
	 * No actions added to this view at present so this method is obsolete
	 */
	private void hookActions() {
		return;
	}

	/**
	 * No actions added to this view at present so this method is obsolete
	 */
	private void contributeActions() {
		return;
	}

	private void initializeCover() {
		if (MovieModel.getMovieModel().getCurrentMovie() == null)
			return;
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		SWTResourceManager.registerResourceUser(parent);
		GridLayout parentLayout = new GridLayout();
		parentLayout.makeColumnsEqualWidth = true;
		parentLayout.marginWidth = 10;
		parent.setLayout(parentLayout);

		{
			composite2 = new Composite(parent, SWT.NONE);
			GridLayout composite2Layout = new GridLayout();
			composite2Layout.numColumns = 1;
			composite2Layout.marginHeight = 0;
			composite2Layout.marginBottom = 10;
			GridData composite2LData = new GridData();
			composite2LData.grabExcessHorizontalSpace = true;
			composite2LData.horizontalAlignment = GridData.FILL;
			composite2LData.grabExcessVerticalSpace = true;
			composite2LData.verticalAlignment = GridData.FILL;
			composite2LData.verticalIndent = 5;
			composite2.setLayoutData(composite2LData);
			composite2.setLayout(composite2Layout);
			{
				GridData coverCanvasLData = new GridData();
				coverCanvasLData.verticalAlignment = GridData.BEGINNING;
				coverCanvasLData.verticalIndent = 0;
				// The canvas is fixed at 128 by 153 pixels. The poster is drawn unscaled at 0,0,
				// so any larger image is clipped to that area.
				coverCanvasLData.widthHint = 128;
				coverCanvasLData.heightHint = 153;
				coverCanvasLData.horizontalAlignment = GridData.END;
				coverCanvasLData.grabExcessHorizontalSpace = true;
				coverCanvasLData.horizontalSpan = 2;
				coverCanvas = new Canvas(composite2, SWT.NONE);
				coverCanvas.setLayoutData(coverCanvasLData);
				// All drawing happens in this listener. setMovie and remove only change imageData
				// and call redraw.
				coverCanvas.addPaintListener(new PaintListener() {

					public void paintControl(PaintEvent evt) {
						paint(evt.gc);
					}

				});
			}
		}
		hookActions();
		contributeActions();

		initializeCover();

		GuiUtils.setDefaultColors(parent);
	}

	/**
	 * Paint the poster picture on the canvas
	 * 
	 * @param gc
	 *            the graphics canvas
	 */
	private void paint(GC gc) {
		// Any image left from an earlier paint is released before a new one is built.
		GuiUtils.cleanupImage(image);
		// With no imageData nothing is drawn, which leaves the canvas blank.
		if (imageData != null)
			try {
				// A fresh Image is built from imageData on every paint and released right after
				// drawing. On an SWTException the error is logged and the field is cleared.
				image = new Image(PlatformUI.getWorkbench().getDisplay(), imageData);
				gc.drawImage(image, 0, 0);
				GuiUtils.cleanupImage(image);
			} catch (SWTException e) {
				GuiUtils.logError(e.getMessage(), e);
				image = null;
			}
	}

	/**
	 * Validate this view
	 */
	public boolean validate() {
		return validate(false);
	}

	/**
	 * Method to determine whether is is valid to get the data out of the form. There is nothing
	 * to validate here, so this always succeeds
	 */
	private boolean validate(boolean allowEmptyList) {
		return true;
	}

	/**
	 * Set the focus
	 * 
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * Initialize this view
	 */
	public void reset() {
	}

	/**
	 * Class to handle movie updates
	 */
	public class CoverContentProvider implements IMovieViewer {

		private Object cover = null;

		/**
		 * Register this view as a movie/cast change listener
		 */
		public void registerProvider() {
			// The listener stays registered on the model until dispose() is called.
			MovieModel.getMovieModel().addChangeListener(this);
		}

		/**
		 * Deregister this view
		 */
		public void dispose() {
			movieModel.removeChangeListener(this);
		}

		/**
		 * Add movie
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#addMovie(Movie)
		 */
		public void addMovie(Movie movie) {
		} // not used

		/**
		 * Remove movie
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#remove(Movie)
		 */
		public void remove(Movie movie) {
			// Clearing imageData makes the next paint draw nothing.
			imageData = null;
			coverCanvas.redraw();	// clear the displayed poster
		}

		/**
		 * Update movie
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#updateMovie(Movie)
		 */
		public void updateMovie(Movie movie) {
		} // not used

		/**
		 * @return the cover
		 */
		public Object getCover() {
			// The placeholder is created lazily on the first call, and the same object is returned
			// from then on.
			if (cover == null)
				cover = new Object();
			return cover;
		}

		/**
		 * Cast view update
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#updateCastView(Movie)
		 */
		public void updateCastView(Movie movie) {
		}

		/**
		 * Set movie
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#setMovie(Movie)
		 */
		public void setMovie(Movie movie) {
			// A newly set poster takes precedence over the stored view poster. With neither,
			// imageData stays null and the canvas is cleared. movie must not be null.
			imageData = null;
			if (movie.getNewPoster() != null) {
				InputStream is = new ByteArrayInputStream(movie.getNewPoster());
				// ImageData throws SWTException on data it cannot decode, and that exception
				// propagates out of setMovie.
				imageData = new ImageData(is);
			}
			else {
				byte[] ba = movie.getViewPoster();
				if (ba != null) {
					InputStream is = new ByteArrayInputStream(ba);
					imageData = new ImageData(is);
				}
			}
			coverCanvas.redraw();
		}

		/**
		 * Set the elements in the list
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#setElements(Object[])
		 */
		public void setElements(Object[] array) {
		} // not used

		/**
		 * Reload the viewer lists
		 * 
		 * @see moviemanager.gui.model.IMovieViewer#reloadMovieList()
		 */
		public void reloadMovieList() {
		} // not used
	}
}
