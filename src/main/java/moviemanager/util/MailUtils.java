/*
 * Opens the default mail client with a prefilled message by building a mailto URI and launching it
 * through cmd.exe start. sendMail returns an empty string when the process starts and the
 * exception message when it cannot. That result only shows whether the command launched.
 * formatMailto percent-encodes the subject and body fields, then encodes spaces and quotes across
 * the whole URI.
 */
package moviemanager.util;

import java.io.IOException;

import moviemanager.gui.util.GuiUtils;

public class MailUtils {

	public static String sendMail(String address, String subject, String body) {
		// The empty quoted pair is start's window-title argument, so the quoted URI that follows
		// is treated as the target to open.
		String cmd = "cmd.exe /c start \"\" \"" + formatMailto(address, subject, body) + "\"";         //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			GuiUtils.logError(e);
			return e.getMessage();
		}
		return "";   //$NON-NLS-1$
	}

	private static String formatMailto(String address, String subject, String body) {
		String temp = "mailto:" + address + "?subject=" + encodeField(subject) + "&body=" + encodeField(body);   //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		temp = temp.replaceAll(" ", "%20");   //$NON-NLS-1$//$NON-NLS-2$
		// Quotes would end the quoted argument on the cmd.exe command line
		temp = temp.replaceAll("\"", "%22");   //$NON-NLS-1$//$NON-NLS-2$
		return temp;
	}

	private static String encodeField(String s) {
		// Percent signs are replaced first so the %xx codes added by later replacements are not
		// encoded again, e.g. `a&b%` becomes `a%26b%25`. String.valueOf turns a null field into
		// the text "null".
		return String.valueOf(s).replace("%", "%25").replace("&", "%26").replace("#", "%23")   //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
				.replace("?", "%3F").replace("\r", "%0D").replace("\n", "%0A");   //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
	}

}
