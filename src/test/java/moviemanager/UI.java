package moviemanager;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The tests run on their own thread; these run their steps on the running workbench's UI thread.
 */
public class UI {

	/** Runs the call on the UI thread of the running workbench and hands back its result or its failure. */
	public static <T> T sync(final Callable<T> call) {
		final Object[] out = new Object[2];
		waitForWorkbench().getShell().getDisplay().syncExec(() -> {
			try {
				out[0] = call.call();
			} catch (Throwable t) {
				out[1] = t;
			}
		});
		if (out[1] instanceof Error)
			throw (Error) out[1];
		if (out[1] != null)
			throw new RuntimeException((Throwable) out[1]);
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	public static void run(final Runnable step) {
		sync(() -> { step.run(); return null; });
	}

	/** Starts the step on the UI thread without waiting, for steps that open a modal dialog. */
	public static void async(Runnable step) {
		waitForWorkbench().getShell().getDisplay().asyncExec(step);
	}

	/** Waits (up to two minutes) until the workbench window of the current start is open. */
	public static IWorkbenchWindow waitForWorkbench() {
		for (int i = 0; i < 1200; i++) {
			if (PlatformUI.isWorkbenchRunning()) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				final IWorkbenchWindow[] window = new IWorkbenchWindow[1];
				if (!display.isDisposed())
					display.syncExec(() -> {
						IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
						if (windows.length > 0 && windows[0].getShell() != null && windows[0].getShell().isVisible())
							window[0] = windows[0];
					});
				if (window[0] != null)
					return window[0];
			}
			pause(100);
		}
		throw new AssertionError("the workbench window did not open");
	}

	/** Waits (up to 30 seconds) for a visible shell whose title contains the text. */
	public static Shell waitForShell(final String title) {
		for (int i = 0; i < 300; i++) {
			Shell shell = sync(() -> {
				for (Shell s : Display.getCurrent().getShells())
					if (s.isVisible() && s.getText() != null && s.getText().contains(title))
						return s;
				return null;
			});
			if (shell != null)
				return shell;
			pause(100);
		}
		throw new AssertionError("no window titled " + title);
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Closes every dialog and the workbench, as the user closing the program would. */
	static void closeWorkbench() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (!display.isDisposed())
			display.syncExec(() -> {
				for (Shell s : display.getShells())
					if (s.getData() == null || !(s.getData() instanceof IWorkbenchWindow))
						if (s.getParent() != null)
							s.close();
				PlatformUI.getWorkbench().close();
			});
	}
}
