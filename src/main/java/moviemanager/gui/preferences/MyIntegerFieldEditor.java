/*
 * Overrides both validation and storing of the inherited integer editor with the same blank test,
 * so the two always agree on which input skips integer parsing. Any other input takes the
 * inherited path unchanged.
 */
package moviemanager.gui.preferences;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Integer editor that honours setEmptyStringAllowed: when blank is allowed it counts as valid and
 * is stored as 0.
 */
public class MyIntegerFieldEditor extends IntegerFieldEditor {

	public MyIntegerFieldEditor(String name, String labelText, Composite parent, int textLimit) {
		super(name, labelText, parent, textLimit);
	}

	protected boolean checkState() {
		Text text = getTextControl();
		if (text != null && isEmptyStringAllowed() && text.getText().trim().equals("")) {
			// Clears any error shown for earlier invalid text, because the inherited check that
			// would clear it is skipped here.
			clearErrorMessage();
			return true;
		}
		return super.checkState();
	}

	protected void doStore() {
		Text text = getTextControl();
		if (text != null && isEmptyStringAllowed() && text.getText().trim().equals("")) {
			getPreferenceStore().setValue(getPreferenceName(), 0);
			return;
		}
		super.doStore();
	}

}
