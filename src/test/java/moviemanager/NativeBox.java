package moviemanager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;

/**
 * The program's message boxes are native GTK dialogs, which are no SWT shells. While open, this closes each one
 * as its Escape key would and keeps its text. It polls from a UI-thread timer, which still fires inside the
 * boxes' own event loops (syncExec steps may not, when one box was opened from within another).
 */
@SuppressWarnings("restriction")
public class NativeBox implements AutoCloseable, Runnable {

	private final BlockingQueue<String> texts = new LinkedBlockingQueue<String>();
	private volatile boolean open = true;

	public NativeBox() {
		UI.run(this);
	}

	/** The text of the next box closed, waiting up to the given seconds; null if none opened. */
	public String next(int seconds) throws InterruptedException {
		return texts.poll(seconds, TimeUnit.SECONDS);
	}

	public void run() {
		if (!open)
			return;
		long list = GTK.gtk_window_list_toplevels();
		for (long l = list; l != 0; l = OS.g_list_next(l)) {
			long w = OS.g_list_data(l);
			if (GTK.gtk_widget_get_visible(w) && "GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false))) {
				long[] text = new long[1];
				OS.g_object_get(w, Converter.javaStringToCString("secondary-text"), text, 0);
				texts.add(text[0] == 0 ? "" : Converter.cCharPtrToJavaString(text[0], true));
				OS.g_signal_emit_by_name(w, Converter.javaStringToCString("close"));
				GTK.gtk_widget_hide(w);
				break;
			}
		}
		OS.g_list_free(list);
		Display.getCurrent().timerExec(100, this);
	}

	public void close() {
		open = false;
	}
}
