package moviemanager.gui.views;

import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider to supply the movie list label data
 */
public class MovieListLabelProvider extends LabelProvider implements ITableLabelProvider {

	/** Resource name for the checked icon */
	public static final String CHECKED_IMAGE = "checked";

	/** Resource name for the unchecked icon */
	public static final String UNCHECKED_IMAGE = "unchecked";

	/** Logical names for movie list columns */
	public static final String[] movieListColumns = { "title", "episode", "genre", "yearMade", "addedOn", "type",
			"fileType", "previouslyViewed", "rating", "personalRating", "duration", "director", "userDefined1",
			"onLoanTo",	"classification", "plot",
			"location", "id" };

	/**
	 * Provide the text for the column specified
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// The column index follows the order of movieListColumns. Any index outside 0 to 17 yields
		// an empty string.
		String result = "";
		Movie movie = (Movie) element;
		switch (columnIndex) {
		case 0:
			result = movie.getListTitle();
			break;
		case 1:
			result = movie.getEpisode();
			break;
		case 2:
			result = movie.getGenre();
			break;
		case 3:
			result = movie.getYearmade();
			break;
		case 4:
			// Dates go through GuiUtils.formatDate, the same helper BoxSetSorter uses to build its
			// added-on keys.
			result = GuiUtils.formatDate(movie.getAddedOn());
			break;
		case 5:
			// The type codes map as 0 Movie, 1 Series, 2 Episode, 3 Parent, 4 Child. Any other
			// value shows an empty string.
			result = movie.getType() == 0 ? "Movie" 
					: movie.getType() == 1 ? "Series" 
							: movie.getType() ==2 ? "Episode"
									: movie.getType() == 4 ? "Child"
										: movie.getType() == 3 ? "Parent" : "";
			break;
		case 6:
			result = movie.getFileType();
			break;
		case 7:
			// The boolean is shown as the literal text "Yes" or "No".
			result = movie.isPreviouslyViewed() ? "Yes" : "No";
			break;
		case 8:
			result = movie.getRating();
			break;
		case 9:
			result = movie.getPersonalRating();
			break;
		case 10:
			result = movie.getDuration();
			break;
		case 11:
			result = movie.getDirector();
			break;
		case 12:
			result = movie.getUserDefined1();
			break;
		case 13:
			result = movie.getOnLoanTo();
			break;
		case 14:
			result = movie.getClassification();
			break;
		case 15:
			result = movie.getPlot();
			break;
		case 16:
			result = movie.getLocation();
			break;
		case 17:
			// Concatenating with "" turns the id into text.
			result = movie.getId() + "";
			break;
		}
		return result;
	}

	/**
	 * Provide the image associated with each row of data
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
