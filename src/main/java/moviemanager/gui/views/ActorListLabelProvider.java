package moviemanager.gui.views;

import moviemanager.vo.Actor;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the actor list table viewer
 * 
 * @see ActorListView
 * 
 */
public class ActorListLabelProvider extends LabelProvider implements ITableLabelProvider {
	public static final String CHECKED_IMAGE   = "checked"; //$NON-NLS-1$
	public static final String UNCHECKED_IMAGE = "unchecked"; //$NON-NLS-1$
	
	// create an array of the columns we will display
	public static final String[] actorListColumns = {	
	    "name", //$NON-NLS-1$
	    "actorId" //$NON-NLS-1$
		};	
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// return no icons for any of the columns	    
	    return null;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// return the appropriate property as the value of the column
		String result = ""; //$NON-NLS-1$
		// Elements must be Actor instances. Any other type makes this cast throw
		// ClassCastException.
		Actor actor = (Actor) element;
		
		// Indexes follow actorListColumns. Any index other than 0 or 1 shows an empty string.
		switch (columnIndex) {
		case 0:
			result = actor.getName();
			break;	    
		case 1:
			// Appending an empty string turns the numeric id into text, so 42 becomes "42".
			result = actor.getId() + ""; //$NON-NLS-1$
			break;
		}
	    return result;
	}
}
