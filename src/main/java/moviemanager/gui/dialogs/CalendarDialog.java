package moviemanager.gui.dialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import moviemanager.gui.util.calendar.SWTCalendarEvent;
import moviemanager.gui.util.calendar.SWTCalendarListener;
import moviemanager.resource.SWTResourceManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Month calendar for picking a date. Each pick is passed at once to the registered
 * SWTCalendarListeners; a double-click, Enter or OK closes the dialog.
 */
public class CalendarDialog extends Dialog {

	private DateTime calendar;
	private Date date;
	private String calendarPrompt = "";
	private ArrayList<SWTCalendarListener> listeners = new ArrayList<SWTCalendarListener>();

	/**
	* CalendarDialog constructor.
	* @param parentShell org.eclipse.swt.widgets.Shell
	*/
	public CalendarDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The date shown when the dialog opens. Null means today.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public void addDateChangedListener(SWTCalendarListener listener) {
		listeners.add(listener);
	}

	/**
	 * The text shown as the dialog title.
	 */
	public void setCalendarPrompt(String calendarPrompt) {
		this.calendarPrompt = calendarPrompt;
	}

	/**
	 * Only an OK button: picks are already passed on as they are made.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	* Create contents of the dialog
	* @param parent org.eclipse.swt.widgets.Composite
	*/
	public Control createDialogArea(Composite parent) {

		SWTResourceManager.registerResourceUser(parent);
		parent.getShell().setText(calendarPrompt);

		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout());

		calendar = new DateTime(composite, SWT.CALENDAR | SWT.BORDER);
		calendar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		Calendar start = Calendar.getInstance();
		if (date != null) {
			start.setTime(date);
		}
		calendar.setDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

		calendar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fireDateChanged();
			}
		});
		calendar.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				fireDateChanged();
				close();
			}
		});

		return composite;
	}

	/**
	 * Passes the picked date, as a Calendar in the event data, to every listener.
	 */
	private void fireDateChanged() {
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());

		for (int i = 0; i < listeners.size(); i++) {
			Event e = new Event();
			e.widget = calendar;
			e.display = calendar.getDisplay();
			e.time = (int) System.currentTimeMillis();
			e.data = picked.clone();
			listeners.get(i).dateChanged(new SWTCalendarEvent(e));
		}
	}
}
