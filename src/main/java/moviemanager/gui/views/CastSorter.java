package moviemanager.gui.views;

import moviemanager.vo.Part;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * This sorts the cast list for both actors and directors
 * 
 */
public class CastSorter extends ViewerSorter {

	/** We sort on name */
	public static final int NAME = 0;

	/** We sort on character */
	public static final int CHARACTER = 1;

	/** We sort on declaration sequence */
	public static final int SEQUENCE = 2;

	private int criteria;

	/**
	 * descending and oldCriteria are static, so the toggle state is shared by every CastSorter
	 * instance, including sorters for different lists.
	 */
	private static boolean descending = false;

	private static int oldCriteria = -1;

	/**
	 * Construct a CastSorter, where the criteria specified is the field to sort on
	 * 
	 * @param criteria
	 *            the sorting criteria
	 */
	public CastSorter(int criteria) {
		this.criteria = criteria;
		// A new sorter on the same column as the previous one flips the direction. A different
		// column keeps the current direction rather than resetting it to ascending.
		if (oldCriteria == criteria)
			// toggle if re-sorting on same column previous sort order
			descending = !descending;
		oldCriteria = criteria;
	}

	/**
	 * Compare elements based on criteria
	 * 
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, Object,
	 *      Object)
	 */
	public int compare(Viewer viewer, Object o1, Object o2) {
		Part part1 = (Part) o1;
		Part part2 = (Part) o2;
		/* If we are sorting in descending order then reverse o2 and o1 */
		if (descending) {
			switch (criteria) {
			case NAME:
				// Each Part needs a non-null actor for the name comparison.
				return getComparator().compare(part2.getActor().getName(), part1.getActor().getName());
			case CHARACTER:
				return getComparator().compare(part2.getCharacter(), part1.getCharacter());
			case SEQUENCE:
				return (part2.getSequence() > part1.getSequence()) ? 1 : (part2.getSequence() < part1.getSequence()) ? -1 : 0;
			// Unknown criteria values sort by sequence, the same as SEQUENCE.
			default:
				return (part2.getSequence() > part1.getSequence()) ? 1 : (part2.getSequence() < part1.getSequence()) ? -1 : 0;
			}
		}
		/* We must be sorting ascending so leave o1 and o2 unchanged */
		switch (criteria) {
		case NAME:
			return getComparator().compare(part1.getActor().getName(), part2.getActor().getName());
		case CHARACTER:
			return getComparator().compare(part1.getCharacter(), part2.getCharacter());
		case SEQUENCE:
			return (part1.getSequence() > part2.getSequence()) ? 1 : (part1.getSequence() < part2.getSequence()) ? -1 : 0;
		default:
			return (part1.getSequence() > part2.getSequence()) ? 1 : (part1.getSequence() < part2.getSequence()) ? -1 : 0;
		}
	}

	/**
	 * @return Returns the criteria.
	 */
	public int getCriteria() {
		return criteria;
	}
}
