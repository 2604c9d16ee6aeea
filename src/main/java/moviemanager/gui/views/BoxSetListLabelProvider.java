package moviemanager.gui.views;

import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.BoxSet;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the column texts for the box set list.
 */
public class BoxSetListLabelProvider extends LabelProvider implements ITableLabelProvider
{
	// Image key constants
	public static final String CHECKED_IMAGE = "checked"; //$NON-NLS-1$
	public static final String UNCHECKED_IMAGE = "unchecked"; //$NON-NLS-1$
	
	/**
	 * The order here must match the column indexes used in getColumnText.
	 */
	public static final String[] boxSetListColumns = 
	{
		"title",
		"yearmade",
		"addedOn",
		"personalRating",
		"onLoanTo",
		"description",
	};
	
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
   *      int)
   */
  public Image getColumnImage(Object element, int columnIndex)
  {
  	// No column shows an image.
  	return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
   *      int)
   */
  public String getColumnText(Object element, int columnIndex)
  {
    String result = ""; //$NON-NLS-1$
 
    // Attempt to convert the element to a BoxSet
    BoxSet boxSet = (BoxSet) element;

    // Return the text string for the given column
    switch ( columnIndex )
    {
    case 0:
        result = boxSet.getTitle();
        break;
         
      case 1
      :
        result = boxSet.getYearmade();
        break;

      case 2:
        result = GuiUtils.formatDate(boxSet.getAddedOn());
        break;

      case 3:
        result = boxSet.getPersonalRating();
        break;

      case 4:
        result = boxSet.getOnLoanTo();
        break;
        
      case 5:
        result = boxSet.getDescription();
    }
   
    // Return the result
    return result;
  }
}
