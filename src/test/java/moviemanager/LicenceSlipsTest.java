package moviemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.prefs.Preferences;

import moviemanager.gui.dialogs.TransferActvK101Step2Dialog;
import moviemanager.gui.dialogs.TransferK101Dialog;
import moviemanager.util.RegUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Licence and start-up slips: expired trial without the preference copy, default database folder,
 * transfer steps that go on after a failure.
 */
public class LicenceSlipsTest {

	private final Preferences prefs = Preferences.userRoot();

	static Control find(Composite parent, Class<?> type, String text) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText())))
				return c;
			if (c instanceof Composite && find((Composite) c, type, text) != null)
				return find((Composite) c, type, text);
		}
		return null;
	}

	static Shell window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	static void press(Shell dialog, String button) {
		UI.async(() -> find(dialog, Button.class, Activator.getMessage(button)).notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	public void expiredTrialWithoutThePreferenceCopyIsReported() throws Exception {
		boolean expired = Activator.trxpd;
		String reg = prefs.get(Activator.REG_K101, null);
		Date db = RegUtil.getDbK101();
		Shell window = UI.waitForWorkbench().getShell();
		String title = UI.sync(window::getText);
		try (NativeBox boxes = new NativeBox()) {
			prefs.remove(Activator.REG_K101);
			RegUtil.setDbK101(String.valueOf(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000));
			UI.async(() -> new ApplicationWorkbenchAdvisor().postStartup());
			Shell activation = UI.waitForShell(Activator.getMessage("msg_MovieManagerProActivationKey"));
			UI.run(activation::close);
			assertEquals(Activator.getMessage("msg_MovieManagerProTrialPeriodHasExpired.PleaseVisitMovieManager.CAForAnActivationKey"), boxes.next(10));
			assertTrue(Activator.trxpd);
		} finally {
			Activator.trxpd = expired;
			if (reg != null)
				prefs.put(Activator.REG_K101, reg);
			RegUtil.setDbK101(db == null ? null : String.valueOf(db.getTime()));
			UI.run(() -> window.setText(title));
		}
	}

	@Test
	public void defaultDatabaseFolderIsTheUsersHome() {
		String folder = Activator.getActivator().getDefaultDbFolder();
		assertEquals(System.getProperty("user.home"), folder);
		assertTrue(new File(folder, "MovieManagerDb/service.properties").isFile());
	}

	@Test
	public void failedTransferRecordStopsStepOne() throws Exception {
		int[] code = {-1};
		try (PageServer licence = new PageServer("K101\u0000XY"); NativeBox boxes = new NativeBox()) {
			UI.async(() -> code[0] = new TransferK101Dialog(window()).open());
			Shell dialog = UI.waitForShell(Activator.getMessage("msg_TransferActivationKeyToAnotherComputer"));
			UI.run(() -> ((Text) find(dialog, Text.class, null)).setText("someone@example.com"));
			press(dialog, "msg_Send");
			assertEquals("ERROR - YOU MUST HAVE ADMINISTRATOR RIGHTS TO DO THIS", boxes.next(10));
			assertNull(boxes.next(2));
			for (int i = 0; i < 100 && code[0] == -1; i++)
				UI.pause(100);
			assertNotEquals(SWT.OK, code[0]);
		} finally {
			prefs.remove("ca.mm.pretran101date");
		}
	}

	@Test
	public void transferValidationOfflineRefusesTheKey() throws Exception {
		try (PageServer offline = new PageServer(null); NativeBox boxes = new NativeBox()) {
			UI.async(() -> new TransferActvK101Step2Dialog(window()).open());
			Shell dialog = UI.waitForShell(Activator.getMessage("msg_ValidateActivationKey"));
			press(dialog, "msg_Validate");
			String[] texts = {boxes.next(10), boxes.next(10)};
			UI.run(dialog::close);
			assertTrue(Arrays.toString(texts), Arrays.asList(texts).contains(Activator.getMessage("msg_InvalidActivationKey")));
		}
	}
}
