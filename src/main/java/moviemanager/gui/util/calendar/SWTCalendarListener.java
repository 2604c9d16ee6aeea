package moviemanager.gui.util.calendar;

import org.eclipse.swt.widgets.Listener;

/**
 * Classes which implement this interface provide methods that deal with changes to a <code>SWTCalendar</code>
 * 
 * @see SWTCalendar
 *
 */
public interface SWTCalendarListener extends Listener {
	
	/**
	 * Sent when the date or selected date in the calendar are changed
	 * 
	 * @param event an event containing information about the change
	 */
	public void dateChanged(SWTCalendarEvent event);
}
