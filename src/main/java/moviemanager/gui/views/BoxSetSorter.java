/*
 * Orders box sets in a JFace viewer by one of the column constants, ascending or descending, and
 * saves the chosen column and direction to the plug-in preference store each time a sorter is
 * built. compare casts both elements to BoxSet and, for descending order, passes the two keys to
 * the viewer's comparator in swapped order. Except for TITLE, each key is the field's text with
 * the title appended, so sets with equal fields fall back to title order. An empty field is
 * replaced by a fixed placeholder prefix before the title.
 */
package moviemanager.gui.views;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.BoxSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * This sorts the boxset list
 */
public class BoxSetSorter extends ViewerSorter {

	/** We sort on title */
	public static final int TITLE = 0;

	/** We sort on year */
	public static final int YEAR = 1;

	/** We sort on addedon */
	public static final int ADDED_ON = 2;

	/** We sort on personal rating */
	public static final int PERSONAL_RATING = 3;

	/** We sort on on loan to */
	public static final int ON_LOAN_TO = 4;

	/** We sort on description */
	public static final int DESCRIPTION = 5;

	/**
	 * Holds one of the constants above. Any value without a case in compare, DESCRIPTION included,
	 * makes every pair compare as equal.
	 */
	private int criteria;

	/**
	 * When true, compare swaps its operands instead of negating a result.
	 */
	private boolean descending;

	/**
	 * Construct a BoxSetSorter
	 * 
	 * @param criteria
	 *            the sorting criteria
	 * @param descending
	 *            sorting order
	 */
	public BoxSetSorter(int criteria, boolean descending) {
		this.criteria = criteria;
		this.descending = descending;
        // record the sorting preferences
        IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
        // These values are written on every construction, so the store always holds the settings
        // of the most recently built sorter.
        ips.setValue("boxSetViewSortColumn", criteria);
        ips.setValue("boxSetViewSortDescending", descending);
	}

	/**
	 * Compare elements based on criteria
	 * 
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
	 *      Object, Object)
	 */
	public int compare(Viewer viewer, Object o1, Object o2) {
		// An element that is not a BoxSet throws ClassCastException here. The year, personal
		// rating and on-loan-to text must be non-null, since length() is called on each of them.
		BoxSet boxSet1 = (BoxSet) o1;
		BoxSet boxSet2 = (BoxSet) o2;
		/* If we are sorting in descending order then reverse o2 and o1 */
		if (descending) {
            switch (criteria) {
                case TITLE:
                    return getComparator().compare(boxSet2.getTitle(), boxSet1.getTitle());
                case YEAR:
                    // For example, year "1999" with title "Alien" gives the key "1999Alien", so
                    // two 1999 sets are ordered by title; in this branch an empty year gives
                    // "!!!!Alien".
                    return  getComparator().compare(boxSet2.getYearmade().length() > 0
                            ? boxSet2.getYearmade() + boxSet2.getTitle()
                                    : "!!!!" + boxSet2.getTitle(),
                             boxSet1.getYearmade().length() > 0
                            ? boxSet1.getYearmade() + boxSet1.getTitle()
                                    : "!!!!" + boxSet1.getTitle());
                case ADDED_ON:
                    // The date is formatted by GuiUtils.formatDate. When that yields empty text,
                    // "0000-00-00" is used in its place before the title is appended.
                    return getComparator().compare(GuiUtils.formatDate(boxSet2.getAddedOn()).length() > 0
                            ? GuiUtils.formatDate(boxSet2.getAddedOn()) + boxSet2.getTitle()
                                    : "0000-00-00" + boxSet2.getTitle(),
                             GuiUtils.formatDate(boxSet1.getAddedOn()).length() > 0
                            ? GuiUtils.formatDate(boxSet1.getAddedOn()) + boxSet1.getTitle()
                                    : "0000-00-00" + boxSet1.getTitle());
                case PERSONAL_RATING:
                    // An empty rating becomes a run of twenty '!' characters ahead of the title,
                    // the same placeholder used for an empty on-loan-to field.
                    return  getComparator().compare(boxSet2.getPersonalRating().length() > 0
                            ? boxSet2.getPersonalRating() + boxSet2.getTitle()
                                    : "!!!!!!!!!!!!!!!!!!!!" + boxSet2.getTitle(),
                             boxSet1.getPersonalRating().length() > 0
                            ? boxSet1.getPersonalRating() + boxSet1.getTitle()
                                    : "!!!!!!!!!!!!!!!!!!!!" + boxSet1.getTitle());
                case ON_LOAN_TO:
                    return  getComparator().compare(boxSet2.getOnLoanTo().length() > 0
                            ? boxSet2.getOnLoanTo() + boxSet2.getTitle()
                                    : "!!!!!!!!!!!!!!!!!!!!" + boxSet2.getTitle(),
                             boxSet1.getOnLoanTo().length() > 0
                            ? boxSet1.getOnLoanTo() + boxSet1.getTitle()
                                    : "!!!!!!!!!!!!!!!!!!!!" + boxSet1.getTitle());
                // Returning 0 leaves the pair unordered by this sorter.
                default:
                    return 0;
            }
        }
		/* We must be sorting ascending so leave o1 and o2 unchanged */
		switch (criteria) {
		case TITLE:
			return getComparator().compare(boxSet1.getTitle(), boxSet2.getTitle());
		case YEAR:
			// In the ascending branch an empty year is keyed as "0000" plus the title, for example
			// "0000Alien".
			return  getComparator().compare(boxSet1.getYearmade().length() > 0
					? boxSet1.getYearmade() + boxSet1.getTitle()
					: "0000" + boxSet1.getTitle(), 
					boxSet2.getYearmade().length() > 0
					? boxSet2.getYearmade() + boxSet2.getTitle()
					: "0000" + boxSet2.getTitle());
		case ADDED_ON:
			return getComparator().compare(GuiUtils.formatDate(boxSet1.getAddedOn()).length() > 0
					? GuiUtils.formatDate(boxSet1.getAddedOn()) + boxSet1.getTitle()
							: "0000-00-00" + boxSet1.getTitle(), 
							GuiUtils.formatDate(boxSet2.getAddedOn()).length() > 0
							? GuiUtils.formatDate(boxSet2.getAddedOn()) + boxSet2.getTitle()
									: "0000-00-00" + boxSet2.getTitle());
		// The rating text is compared as a string, not as a number, with the title appended to
		// break ties.
		case PERSONAL_RATING:
			return  getComparator().compare(boxSet1.getPersonalRating().length() > 0
					? boxSet1.getPersonalRating() + boxSet1.getTitle()
							: "!!!!!!!!!!!!!!!!!!!!" + boxSet1.getTitle(), 
							boxSet2.getPersonalRating().length() > 0
							? boxSet2.getPersonalRating() + boxSet2.getTitle()
									: "!!!!!!!!!!!!!!!!!!!!" + boxSet2.getTitle());
		case ON_LOAN_TO:
			return  getComparator().compare(boxSet1.getOnLoanTo().length() > 0
					? boxSet1.getOnLoanTo() + boxSet1.getTitle()
							: "!!!!!!!!!!!!!!!!!!!!" + boxSet1.getTitle(), 
							boxSet2.getOnLoanTo().length() > 0
							? boxSet2.getOnLoanTo() + boxSet2.getTitle()
									: "!!!!!!!!!!!!!!!!!!!!" + boxSet2.getTitle());
		default: return 0;
		}
	}

	/**
	 * @return Returns the criteria.
	 */
	public int getCriteria() {
		return criteria;
	}
}
