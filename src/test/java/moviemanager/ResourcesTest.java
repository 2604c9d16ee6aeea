/*
 * Runs three checks against the started application. The Movies view and MovieFacade must show the
 * restored sample data. A scan of this plug-in's class files collects every string constant
 * starting with msg_ and looks each one up. The Help action is run for each topic id until a Swing
 * JHelp frame shows that topic with a readable page.
 */
package moviemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.help.JHelp;
import javax.swing.SwingUtilities;

import moviemanager.db.MovieFacade;
import moviemanager.gui.action.HelpAction;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The first start restored the sample database into the Movies view, every message key in the
 * plug-in's classes has an English text, and Help Contents opens every topic the code asks for.
 */
public class ResourcesTest {

	/**
	 * The view must contain all of these titles, in any order and possibly among others.
	 */
	static final List<String> SAMPLE_TITLES = Arrays.asList("Harbour of Paper Boats", "The Clockmaker's Quiet Winter",
			"Seven Lanterns Over Brindlemoor", "Tales from Marrowfield Station", "Journey Across the Velt");

	/**
	 * Reads the content provider on the UI thread, since the view belongs to it.
	 */
	static List<String> moviesViewTitles() {
		return UI.sync(() -> {
			List<String> titles = new ArrayList<String>();
			for (Object movie : GuiUtils.getMoviesView().getMovieListContentProvider().getElements(null))
				titles.add(((Movie) movie).getTitle());
			return titles;
		});
	}

	@Test
	public void firstStartRestoredTheSampleDatabaseIntoTheMoviesView() throws Exception {
		List<String> titles = moviesViewTitles();
		assertTrue(titles.toString(), titles.containsAll(SAMPLE_TITLES));
		// These two titles must each match exactly three stored movies, not merely appear in the
		// view.
		assertEquals(3, MovieFacade.getMoviesByTitle("Tales from Marrowfield Station").size());
		assertEquals(3, MovieFacade.getMoviesByTitle("Journey Across the Velt").size());
	}

	@Test
	public void everyMessageKeyInThePluginClassesHasAnEnglishText() throws Exception {
		Bundle plugin = FrameworkUtil.getBundle(Activator.class);
		Set<String> keys = new TreeSet<String>();
		Set<String> blank = new TreeSet<String>();
		Enumeration<URL> classes = plugin.findEntries("moviemanager", "*.class", true);
		while (classes.hasMoreElements()) {
			URL url = classes.nextElement();
			// Keeps only entries whose URL host begins with this bundle's id and a dot.
			if (!url.getHost().startsWith(plugin.getBundleId() + "."))
				continue;
			byte[] b;
			try (InputStream in = url.openStream()) {
				b = in.readAllBytes();
			}
			// constant pool UTF-8 entries: tag 1, u2 length, bytes
			for (int i = 3; i + 4 <= b.length; i++) {
				// The big-endian two-byte length sits just before position i, so bytes 0x00 and
				// 0x10 give 16. Here i is taken as the first byte of the string.
				int length = ((b[i - 2] & 0xff) << 8) | (b[i - 1] & 0xff);
				// A key needs tag 1 three bytes back, text starting with msg_, and its whole
				// length inside the file.
				if (b[i - 3] == 1 && b[i] == 'm' && b[i + 1] == 's' && b[i + 2] == 'g' && b[i + 3] == '_' && i + length <= b.length) {
					String key = new String(b, i, length, StandardCharsets.UTF_8);
					keys.add(key);
					if (Activator.getMessage(key).trim().isEmpty())
						blank.add(key);
				}
			}
		}
		// A known key must be found, or an empty blank set would pass without anything having been
		// checked.
		assertTrue(keys.contains("msg_WipeDatabase"));
		assertEquals(new TreeSet<String>(), blank);
	}

	@Test
	public void helpContentsOpensEveryTopicTheCodeAsksFor() throws Exception {
		HelpAction help = UI.sync(() -> (HelpAction) ApplicationActionBarAdvisor.getApplicationActionBarAdvisor().getIAction("moviemanager.HelpAction"));
		JHelp shown = null;
		for (String id : new String[] {"GettingStarted", "LoadDb", "GenerateHtml", "MoviePlayer", "ImdbLookup", "MovieImages", "BoxSetImages", "MoviesView"}) {
			UI.run(() -> {
				help.setHelpId(id);
				help.run();
			});
			// Polls up to 100 times, 100 ms apart, which is about ten seconds.
			for (int i = 0; i < 100 && (shown = shownHelp()) == null; i++)
				UI.pause(100);
			assertEquals(id, shown.getModel().getCurrentID().getIDString());
			try (InputStream page = shown.getModel().getCurrentURL().openStream()) {
				assertTrue(id, page.readAllBytes().length > 0);
			}
		}
		// Hides the frame holding the last JHelp on the Swing thread.
		Window window = SwingUtilities.getWindowAncestor(shown);
		SwingUtilities.invokeAndWait(() -> window.setVisible(false));
	}

	private static JHelp shownHelp() throws Exception {
		JHelp[] shown = new JHelp[1];
		SwingUtilities.invokeAndWait(() -> {
			// Searches only visible frames and keeps the first JHelp found.
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && shown[0] == null)
					shown[0] = find(f);
		});
		return shown[0];
	}

	/**
	 * Depth-first search of the AWT component tree; returns null when there is no JHelp.
	 */
	private static JHelp find(Container container) {
		if (container instanceof JHelp)
			return (JHelp) container;
		for (Component c : container.getComponents()) {
			JHelp found = c instanceof Container ? find((Container) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
