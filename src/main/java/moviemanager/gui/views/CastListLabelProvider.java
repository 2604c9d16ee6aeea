package moviemanager.gui.views;

import moviemanager.vo.Part;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provide the cast list label data
 */
public class CastListLabelProvider extends LabelProvider implements ITableLabelProvider {

	/** Resource name for the checked icon */
	public static final String CHECKED_IMAGE = "checked";

	/** Resource name for the unchecked icon */
	public static final String UNCHECKED_IMAGE = "unchecked";

	/** Logical names for cast list columns */
	public static final String[] castListColumns = { "name", "character", "sequence" };

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// The column index follows the order of castListColumns: 0 is name, 1 is character, 2 is
		// sequence. Any other index yields an empty string.
		String result = "";
		Part part = (Part) element;
		switch (columnIndex) {
		case 0:
			// The Part must have an actor, or this throws a NullPointerException.
			result = part.getActor().getName();
			break;
		case 1:
			result = part.getCharacter();
			break;
		case 2:
			// Concatenating with "" turns the sequence into text.
			result = "" + part.getSequence();
			break;
		}
		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
