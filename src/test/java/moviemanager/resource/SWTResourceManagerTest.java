/*
 * Checks that after a caller disposes a colour from the resource manager, asking again for the
 * same RGB gives a usable colour. The test compares its RGB and sets it on a GC over a 4x4 scratch
 * image; SWT rejects a disposed colour in both calls.
 */
package moviemanager.resource;

import static org.junit.Assert.assertEquals;

import moviemanager.UI;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class SWTResourceManagerTest {

	@Test
	public void colourIsUsableAgainAfterACallerDisposedIt() {
		UI.run(() -> {
			SWTResourceManager.getColor(12, 34, 56).dispose();
			Color color = SWTResourceManager.getColor(12, 34, 56);
			assertEquals(new RGB(12, 34, 56), color.getRGB());
			Image image = new Image(Display.getCurrent(), 4, 4);
			GC gc = new GC(image);
			try {
				gc.setForeground(color);
			} finally {
				gc.dispose();
				image.dispose();
			}
		});
	}
}
