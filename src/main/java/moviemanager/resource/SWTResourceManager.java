package moviemanager.resource;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Shared fonts and colours for the forms. Fonts are cached by name, size and style. A cached colour
 * that a caller has disposed is created again on the next request.
 */
public class SWTResourceManager {

	private static HashMap<String, Font> fonts = new HashMap<String, Font>();
	private static HashMap<RGB, Color> colors = new HashMap<RGB, Color>();

	/**
	 * Does nothing: cached resources live as long as the display, since preference pages and
	 * shells use them without registering.
	 */
	public static void registerResourceUser(Widget widget) {
	}

	public static Font getFont(String name, int size, int style, boolean strikeout, boolean underline) {
		String key = name + "|" + size + "|" + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), name, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	public static Color getColor(int red, int green, int blue) {
		RGB rgb = new RGB(red, green, blue);
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
