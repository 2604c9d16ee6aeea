/*
 * Orders Part rows of a table viewer by movie title, character name or sequence number, the key
 * chosen once through the constructor; compare swaps its operands to reverse the order when the
 * descending flag is set.
 */
package moviemanager.gui.views;

import moviemanager.vo.Part;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter for the actor movies list table viewer
 * 
 * @see ActorMoviesListLabelProvider
 */
public class ActorMoviesSorter extends ViewerSorter {
	
	public static final int MOVIE_TITLE     = 0;
	public static final int CHARACTER       = 1;
	public static final int SEQUENCE        = 2;

	/**
	 * Holds one of the three constants above; any other value sorts by sequence.
	 */
	private int criteria;
	/**
	 * Static, so one flag applies to every sorter instance at once.
	 */
	private static boolean descending = false;

	/*
	 *  Constructor
	 */
	public ActorMoviesSorter(int criteria) {
		super();
		this.criteria = criteria;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {

		Part part1 = (Part) o1;
		Part part2 = (Part) o2;

		if (descending) {
			switch (criteria) {
				case MOVIE_TITLE:
					// Text keys go through the inherited comparator, not String.compareTo.
					return getComparator().compare(part2.getMovie().getTitle(), part1.getMovie().getTitle());
				case CHARACTER:
					return getComparator().compare(part2.getCharacter(), part1.getCharacter());
				case SEQUENCE:
					return Integer.compare(part2.getSequence(), part1.getSequence());
				default:
					return Integer.compare(part2.getSequence(), part1.getSequence());
			}
		}
		else {
			switch (criteria) {
				case MOVIE_TITLE:
					return getComparator().compare(part1.getMovie().getTitle(), part2.getMovie().getTitle());
				case CHARACTER:
					return getComparator().compare(part1.getCharacter(), part2.getCharacter());
				case SEQUENCE:
					// Parts with sequence 3 and 5 give a negative result, so 3 is listed first;
					// Integer.compare cannot overflow as subtraction could.
					return Integer.compare(part1.getSequence(), part2.getSequence());
				default:
					return Integer.compare(part1.getSequence(), part2.getSequence());
			}
		}
	}
	
	/**
	 * Public method for returning the criteria used to perform sorting
	 * 
	 * @return criteria
	 */
	public int getCriteria( ){
		return this.criteria;
	}
}
