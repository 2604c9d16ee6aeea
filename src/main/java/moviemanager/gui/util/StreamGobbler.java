package moviemanager.gui.util;

import java.io.InputStream;

/**
 * Drains one stream of a started program on its own thread, without recording the lines.
 */
class StreamGobbler extends ApacheStreamGobbler {

	StreamGobbler(String name, InputStream is) {
		super(name, is, false);
	}
}
