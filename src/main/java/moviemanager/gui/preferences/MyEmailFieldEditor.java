/*
 * Text field editor for an optional e-mail address: blank text is valid, and any other text must
 * pass MyWordUtils.validateEmail. checkState drives the page's error message and shows the message
 * set in the constructor when validation fails. doStore saves the trimmed text as a string
 * preference.
 */
package moviemanager.gui.preferences;

import moviemanager.Activator;
import moviemanager.util.MyWordUtils;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MyEmailFieldEditor extends StringFieldEditor {
	
	private static final int DEFAULT_TEXT_LIMIT = 160;

	protected MyEmailFieldEditor() {
	}

	public MyEmailFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, parent, DEFAULT_TEXT_LIMIT);
	}

	public MyEmailFieldEditor(String name, String labelText, Composite parent, int textLimit) {
		// init supplies the preference name and label before createControl builds the label and
		// text widgets.
		init(name, labelText);
		setTextLimit(textLimit);
		setEmptyStringAllowed(true);
		setErrorMessage(Activator.getMessage("msg_InvalidEmailAddress"));
		createControl(parent);
	}

	protected boolean checkState() {
		Text text = getTextControl();
		// A missing text control or blank text counts as valid and clears any error that is
		// showing.
		if (text == null || text.getText().trim().equals("")) {
			clearErrorMessage();			
			return true;
		}
		
		if(!MyWordUtils.validateEmail(text.getText().trim())) {
			showErrorMessage();
			return false;
		}

	    clearErrorMessage();
		return true;
	}

	protected void doLoad() {
		Text text = getTextControl();
		if (text != null) {
			text.setText(getPreferenceStore().getString(getPreferenceName()));
		}
	}
	
	protected void doLoadDefault() {
		Text text = getTextControl();
		if (text != null) {
			int value = getPreferenceStore().getDefaultInt(getPreferenceName());
			if(value>0)
				text.setText("" + value);
			else
				text.setText("");
		}
		valueChanged();
	}

	protected void doStore() {
		Text text = getTextControl();
		if (text != null) {
			getPreferenceStore().setValue(getPreferenceName(),text.getText().trim());
		}
	}

}
