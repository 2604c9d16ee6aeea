/*
 * Drains one output stream of a child process on its own thread, reading lines until end of stream
 * and then closing the stream. Reading continuously keeps the child from blocking on a full pipe
 * buffer. When log is set, each line gets a prefix of the stream's name in brackets and is added
 * to ConfFileHandler.apacheErrors as well as printed.
 */
package moviemanager.gui.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class ApacheStreamGobbler implements Runnable {
	String name;
	InputStream is;
	Thread thread;
	boolean log = false;

	public ApacheStreamGobbler(String name, InputStream is, boolean log) {
		this.name = name;
		this.is = is;
		this.log = log;
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String s = null;
			// Lines are read even when log is false, because the stream must be emptied whether or
			// not its content is kept.
			while ( (s = br.readLine()) != null ) {
				if (log) {
					ConfFileHandler.apacheErrors.add("[" + name + "] " + s);
					System.out.println("[" + name + "] " + s);
				}
			}
			is.close();
		} catch (Exception ex) {
			GuiUtils.logError(ex);
		}

	}
}
