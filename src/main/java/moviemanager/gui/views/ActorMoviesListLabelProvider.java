package moviemanager.gui.views;

import moviemanager.util.MyWordUtils;
import moviemanager.vo.Part;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the actor movies list table viewer
 * 
 * @see ActorView
 * 
 */
public class ActorMoviesListLabelProvider extends LabelProvider implements ITableLabelProvider {
	public static final String CHECKED_IMAGE   = "checked";
	public static final String UNCHECKED_IMAGE = "unchecked";
	
	// create an array of the columns we will display
	public static final String[] actorMoviesListColumns = {	
	    "title",
	    "character"
		};	
	
	/**
	 * Returns null for all columns
	 * 
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// return no icons for any of the columns	    
	    return null;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// return the appropriate property as the value of the column
		String result = "";
		// Elements must be Part instances. Any other type makes this cast throw
		// ClassCastException.
		Part part = (Part) element;
		
		// Indexes follow actorMoviesListColumns: 0 is the title and 1 is the character. Any other
		// index leaves the empty string.
		switch (columnIndex) {
		case 0:
			result = MyWordUtils.formatListTitle(part.getMovie());
			break;	    
		case 1:
			result = part.getCharacter();
			break;
		}
	    return result;
	}
}
