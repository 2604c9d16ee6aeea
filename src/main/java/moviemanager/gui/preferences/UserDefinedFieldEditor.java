package moviemanager.gui.preferences;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * String editor for free text settings such as the user-defined field name.
 */
public class UserDefinedFieldEditor extends StringFieldEditor {

	public UserDefinedFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

}
