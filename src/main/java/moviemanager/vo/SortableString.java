/*
 * Compares two Strings with a collator for the default locale at PRIMARY strength, so case and
 * accents do not affect the order.
 */
package moviemanager.vo;

import java.util.Comparator;

public class SortableString implements Comparator<Object>
{
	private final java.text.Collator collator = java.text.Collator.getInstance();
	
	public SortableString()
	{
		super();
	}

	public int compare(Object o1, Object o2)
	{
		collator.setStrength(java.text.Collator.PRIMARY);
		return collator.compare((String)o1, (String)o2);
	}	
}
