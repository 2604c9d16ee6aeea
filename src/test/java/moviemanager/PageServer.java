package moviemanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * A web that answers every request with one page (bytes as ISO-8859-1), or, for a null page, a web that cannot be
 * reached. The program reaches it through its proxy preference until close() restores that.
 */
public class PageServer implements AutoCloseable {

	private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
	private final String proxyPort = ips.getString("proxyPort");

	public PageServer(final String page) throws IOException {
		ips.setValue("proxyPort", server.getLocalPort());
		if (page == null) {
			server.close();
			return;
		}
		Thread thread = new Thread(() -> {
			while (!server.isClosed())
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
						;
					s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + page).getBytes(StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
				}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException {
		ips.setValue("proxyPort", proxyPort);
		server.close();
	}
}
