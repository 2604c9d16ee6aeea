/*
 * Opens the downloads page in the default Windows browser through rundll32's url.dll handler, and
 * prints any launch failure's stack trace. The ips field reads the plugin preference store at
 * class load, so the plugin's default instance must exist by then.
 */
package moviemanager.util;

import java.io.IOException;

import moviemanager.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class MovieManagerSetup {

	public static final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();

	public static void openBrowser() {
		StringBuffer call = new StringBuffer();
		String url = "http://filmshelf.example/Downloads.html";   //$NON-NLS-1$
		url = url.replaceAll(" ", "%20");   //$NON-NLS-1$//$NON-NLS-2$
		call.append("rundll32 url.dll,FileProtocolHandler ").append(url);   //$NON-NLS-1$
		try {
			Runtime.getRuntime().exec(call.toString());
		} catch (IOException e) {
        	e.printStackTrace();
		}
    }

	public static void main(String[] args) {
		openBrowser();
	}
}
