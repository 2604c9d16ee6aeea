/*
 * Opens a ColorPickerDialog on the shell of the window given at construction, and run does nothing
 * when that window is null. The text comes from the label argument, with a fixed id and a color
 * picker icon.
 */
package moviemanager.gui.action;

import moviemanager.gui.dialogs.ColorPickerDialog;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class ColorChangeAction extends Action {
    private final IWorkbenchWindow window;

    public ColorChangeAction(IWorkbenchWindow window, String label) {
        this.window = window;
        setText(label);
        setId("moviemanager.ColorChangeAction");
        setImageDescriptor(GuiUtils.getImageDescriptor("color_picker.png"));
    }

    public void run() {
        if (window == null) {
            return;
        }

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(window.getShell());
        colorPickerDialog.open();
    }
}
