package moviemanager.gui.preferences;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only combo editor that stores the value of the chosen entry as a string.
 */
public class MyComboFieldEditor extends ComboFieldEditor {

	public MyComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		super(name, labelText, entryNamesAndValues, parent);
	}

}
