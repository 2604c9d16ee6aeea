/*
 * Opens a fixed download page in the default browser by running the Windows rundll32 URL protocol
 * handler; launch failures are only printed.
 */
import java.io.IOException;

public class MovieManagerSetup {

	public static void openBrowser() {
		StringBuffer call = new StringBuffer();

		String url = "http://app-updates.example/Downloads.html";
		url = url.replaceAll(" ", "%20");
		call.append("rundll32 url.dll,FileProtocolHandler ").append(url);
		try {
			Runtime.getRuntime().exec(call.toString());
		} catch (IOException eyeOh) {
			eyeOh.printStackTrace();
		}

	}

	public static void main(String[] args) {
			MovieManagerSetup.openBrowser();
	}

}
