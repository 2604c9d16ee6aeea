/*
 * Orders Actor rows in a JFace viewer by name, using the sorter's comparator, or by numeric id,
 * and reverses the order when built descending. Any criteria other than NAME or ACTOR_ID compares
 * every pair as equal.
 */
package moviemanager.gui.views;

import moviemanager.vo.Actor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ActorSorter extends ViewerSorter {

    public static final int NAME = 0;
    public static final int ACTOR_ID = 1;
    private int criteria;
    private boolean descending = false;

    public ActorSorter(int criteria, boolean descending) {
        this.criteria = criteria;
        this.descending = descending;
    }

    /**
     * Descending swaps the operands rather than negating a result: for ids 3 and 5, ascending
     * returns -1 and descending returns 1.
     */
    public int compare(Viewer viewer, Object o1, Object o2) {
        Actor actor1 = (Actor) o1;
        Actor actor2 = (Actor) o2;

        if (descending) {

        switch (criteria) {
        case NAME:
            return getComparator().compare(actor2.getName(), actor1.getName());
        // Equal ids compare as 0.
        case ACTOR_ID:
            if (actor2.getId() > actor1.getId()) {
                return 1;
            }
            return actor2.getId() < actor1.getId() ? -1 : 0;
        default:
            return 0;
        }
        } else {


        switch (criteria) {
        case NAME:
            return getComparator().compare(actor1.getName(), actor2.getName());
        case ACTOR_ID:
            if (actor1.getId() > actor2.getId()) {
                return 1;
            }
            return actor1.getId() < actor2.getId() ? -1 : 0;
        default:
            return 0;
        }
        }
    }

    public int getCriteria() {
        return criteria;
    }
}
