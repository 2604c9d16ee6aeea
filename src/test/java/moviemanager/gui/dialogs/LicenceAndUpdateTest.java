/*
 * Drives the activation dialog and the update check against the running workbench. The first test
 * opens the dialog without blocking, types a key into its first text field and calls its private
 * validate method by reflection. It then checks that the key is refused, that the trial state is
 * unchanged and that nothing was written to the user preference node. The second test expects no
 * newer version at first, then starts a local web process on a free port and points the proxy port
 * preference at it. Once the process serves version 4.1, a newer version must be reported; the
 * port and the process are put back in finally.
 */
package moviemanager.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.prefs.Preferences;

import moviemanager.Activator;
import moviemanager.UI;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The licence server refuses every key, and the update check compares the served version.
 */
public class LicenceAndUpdateTest {

	@Test
	public void activationKeyIsRefusedAndTrialStays() throws Exception {
		Shell window = UI.waitForWorkbench().getShell();
		// Captured before the dialog opens so the last assertion can prove validation wrote
		// nothing, including when the entry was absent (null).
		String stored = Preferences.userRoot().get("ca.mm.actv101", null);
		GetActvK101Dialog dialog = new GetActvK101Dialog(window);
		try {
			// Opening, typing and validating all run in one sync call on the UI thread, where SWT
			// widgets must be touched; setBlockOnOpen(false) lets open() return so the block can
			// go on.
			boolean valid = UI.sync(() -> {
				dialog.setBlockOnOpen(false);
				dialog.open();
				keyText(dialog.getShell()).setText("MMPRO-1234-5678");
				Method validate = GetActvK101Dialog.class.getDeclaredMethod("validate");
				validate.setAccessible(true);
				return (Boolean) validate.invoke(dialog);
			});
			assertFalse(valid);
			assertFalse(Activator.isTvtd());
			assertEquals(stored, Preferences.userRoot().get("ca.mm.actv101", null));
		} finally {
			// Closed in finally so a failed assertion leaves no dialog open for later tests.
			UI.run(() -> dialog.close());
		}
	}

	@Test
	public void updateCheckReportsNewerVersionOnlyWhenServed() throws Exception {
		Shell window = UI.waitForWorkbench().getShell();
		assertEquals(Boolean.FALSE, new GuiUtils().checkForUpdates(true, window));

		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		String port;
		// Binding port 0 asks the OS for a free port; only its number is kept once the socket
		// closes.
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		File stubs = new File(System.getProperty("stubs.dir"));
		// Runs the stub as a single-file Java program with the port and version "4.1" as
		// arguments; its output is discarded.
		Process standIn = new ProcessBuilder("java", stubs + "/WebStandIn.java", port, "4.1").directory(stubs.getParentFile())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
		String oldPort = ips.getString("proxyPort");
		try {
			// Polls up to 100 times, 200 ms apart (about 20 seconds), until the process accepts a
			// connection; if it never does, the loop just ends and the assertion below fails.
			for (int i = 0; i < 100; i++) {
				try (Socket probe = new Socket("127.0.0.1", Integer.parseInt(port))) {
					break;
				} catch (Exception e) {
					UI.pause(200);
				}
			}
			// Set only after the process is reachable.
			ips.setValue("proxyPort", port);
			assertEquals(Boolean.TRUE, new GuiUtils().checkForUpdates(false, window));
		} finally {
			ips.setValue("proxyPort", oldPort);
			standIn.destroy();
		}
	}

	/**
	 * Depth-first search of the widget tree for the first Text; returns null when there is none.
	 */
	private static Text keyText(Control control) {
		if (control instanceof Text)
			return (Text) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				if (keyText(child) != null)
					return keyText(child);
		return null;
	}
}
