/*
 * Switches DbManager to the default database folder from Activator.getDefaultDbFolder. run refuses
 * when that folder is already open and asks for OK. It then checks that the folder holds
 * MovieManagerDb/service.properties before switching. runNoConfirm does the same check without any
 * prompt.
 */
package moviemanager.gui.action;

import java.io.File;

import moviemanager.Activator;
import moviemanager.db.DbManager;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to open database on the default location
 *
 */
public class DefaultDatabaseAction extends Action {
    public DefaultDatabaseAction(IWorkbenchWindow window, String label) {
        this.setText(label);
        this.setId("moviemanager.DefaultDatabaseAction");
        this.setImageDescriptor(GuiUtils.getImageDescriptor("db.gif"));
    }

    public void run() {
        // This is an exact string comparison, so the same folder spelled differently is not
        // treated as already open.
        if (DbManager.dbLocation.equals(Activator.getActivator().getDefaultDbFolder())) {
            GuiUtils.infoMessageBox(Activator.getMessage("msg_TheDefaultDatabaseisalreadyopen"));

            return;
        }

        if (GuiUtils.infoOkCancelMessageBox(Activator.getMessage("msg_Thisactionwillswitchyoutothedefaultdatabaselocation")) == SWT.OK) {
            String dbLocation = Activator.getActivator().getDefaultDbFolder();
            // For a default folder D, the file checked is D + separator + MovieManagerDb +
            // separator + service.properties. Without it the switch is abandoned with a message.
            File testFile = new File(dbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR +
                    "service.properties");

            if (!testFile.exists()) {
                GuiUtils.infoMessageBox(Activator.getMessage("msg_Error-DefaultDatabaseismissing"));

                return;
            }

            DbManager.newDbLocation(Activator.getActivator().getDefaultDbFolder(), false);
        }
    }

    public void runNoConfirm() {
        String dbLocation = Activator.getActivator().getDefaultDbFolder();
        File testFile = new File(dbLocation + Activator.FILE_SEPARATOR + "MovieManagerDb" + Activator.FILE_SEPARATOR +
                "service.properties");

        // When that file is missing, an error box is shown and the whole process exits with status
        // 0, so the switch below is never reached in that case.
        if (!testFile.exists()) {
            GuiUtils.errorMessageBox(Activator.getMessage("msg_Error-DefaultDatabaseismissing"));
            System.exit(0);
        }

        DbManager.newDbLocation(dbLocation, false);
    }
}
