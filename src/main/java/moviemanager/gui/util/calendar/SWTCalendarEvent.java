package moviemanager.gui.util.calendar;

import java.util.Calendar;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * A <code>selection changed</code> event object can describe a change to the
 * date or selected date in a <code>SWTCalendar</code>
 * 
 * @see SWTCalendar
 */
public class SWTCalendarEvent extends TypedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * Creates an instance of a <code>SWTCalendarEvent</code>
	 * 
	 * @param event
	 */
	public SWTCalendarEvent(Event event) {
		super(event);
	}

	/**
	 * Retrieves the calendar object linked to this event
	 * 
	 * @return
	 */
	public Calendar getCalendar() {
		// The event's data field must hold a Calendar. Any other non-null value makes this cast
		// throw ClassCastException, and null data returns null.
		return (Calendar) this.data;
	}
}
