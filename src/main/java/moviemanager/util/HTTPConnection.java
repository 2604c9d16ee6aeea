/*
 * Fetches text and raw bytes over HTTP, and applies any proxy set in the plugin preference store
 * before it opens a connection. sendRequest does the core work: it applies the proxy, opens the
 * URL held in a LookupVO, reads the body when the status is 200 and stores it back into that same
 * object. It returns null for any other status and for any exception. The server helpers first
 * call testConnection on the site root, schedule an error dialog on the workbench display when
 * that fails, then build a URL, pass it through sendRequest and return the result text. setProxy
 * writes JVM-wide system properties, so a proxy it sets stays in force for every later connection
 * in the process.
 */
package moviemanager.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class HTTPConnection {

    /**
     * Mutates and returns the caller's LookupVO. On success its url is rewritten and its result
     * holds the response body. A non-200 status or any exception yields null, and the exception is
     * logged.
     */
    public static LookupVO sendRequest(LookupVO lookupVO) {
    	setProxy();
        StringBuffer messageBuffer = new StringBuffer();
        
        try {
            String urlString = lookupVO.getUrl().trim();

          //Spaces are not allowed in URLs, so replace with + sign
            urlString = urlString.replaceAll(" ", "+");  //$NON-NLS-1$//$NON-NLS-2$

            URL server = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) server.openConnection();

            connection.setRequestProperty("User-Agent", "Mozilla/7.0");   //$NON-NLS-1$//$NON-NLS-2$

    		connection.connect();

            // The first getResponseCode call sends the request and reads the status, and the
            // second call on the next line reuses that cached code.
            GuiUtils.logDebugInfo("Response Code " + connection.getResponseCode());
            if (connection.getResponseCode() != 200) {
            	connection.disconnect();
            	return null;
            }
            lookupVO.setUrl("http://" + connection.getURL().getHost() + connection.getURL().getPath());   //$NON-NLS-1$

        	InputStream is = connection.getInputStream();
            try {

            DataInputStream dis = new DataInputStream(is);
            
            int ch;
   			// Reads one byte at a time and casts each byte to a char, so every byte becomes one
   			// char: a multi-byte UTF-8 character arrives as several separate chars.
   			for (;(ch = is.read()) != -1;) {
   			    messageBuffer.append((char)ch);
   			}

        	dis.close();
            } finally {
            // Closing and disconnecting in finally also runs when reading throws, and the outer
            // catch then logs the error and returns null.
            is.close();

            connection.disconnect();
            }

        } catch (Exception e) {
    		 GuiUtils.logError(e);
        	
        	return null;
        }
        
        lookupVO.setResult(messageBuffer.toString());
        
        messageBuffer = null;

        return lookupVO;
    }

    /**
     * Reads the whole response into memory in 4096-byte chunks and returns the bytes. It returns
     * null after an Exception, which is logged at debug level, or after an OutOfMemoryError, which
     * is logged as an error. Other Errors propagate to the caller.
     */
    public static byte[] getImageData(String urlname) {
    	setProxy();
	    try {
			URL url = new URL(urlname);
	        InputStream is = url.openStream();
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
	        try {
	        for (int bytesRead; (bytesRead = is.read(buf)) != -1;)
	        	baos.write(buf, 0, bytesRead);
	        } finally {
	        	is.close();
	        }
	        byte[] ba = baos.toByteArray();
	        baos.close();
	        baos = null;
		    is = null;
	        return ba;
		} catch (Exception e) {
	        
			GuiUtils.logDebugInfo(e.getMessage() != null ? e.getMessage() : e.getStackTrace().toString());

		} catch (OutOfMemoryError e) {
	        
	        GuiUtils.logError(e.getMessage() != null ? e.getMessage() : "" , e); //$NON-NLS-1$
		}

		return null;
    }

    /**
     * Returns the raw body of the version page, or null when the site is unreachable or the page
     * does not answer with 200. The error dialog is queued with asyncExec and runs later on the UI
     * thread, and this method returns null without waiting for it.
     */
    public static String getCurrentVersion(final Shell shell) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return null;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/Version310.html");   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	if (lookupVO == null)
     		return null;
     	return lookupVO.getResult();
    }

    /**
     * The email goes into the query string as given, apart from sendRequest turning each space
     * into a plus sign.
     */
    public static String getTransferK101(String email, final Shell shell) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return null;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/SECRET_PATH/transfer/getTransferK101.php?email=" + email);   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	if (lookupVO == null)
     		return null;
     	return lookupVO.getResult();
    }

    public static String getK103List(final Shell shell) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return null;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/SECRET_PATH/actv/SECRET_LIST.txt");   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	if (lookupVO == null)
     		return null;
     	return lookupVO.getResult();
    }

    /**
     * The key is trimmed before it is sent. False is returned only when the connection test fails,
     * and whenever that test passes the result is true.
     */
    public static boolean setUsedKey(final Shell shell, String usedKey) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return false;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/SECRET_PATH/actv/setusedkey.php?key=" + usedKey.trim());   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	return true;
    }

    /**
     * Follows the same pattern as setUsedKey against a different path: the key is trimmed and
     * false is returned only when the connection test fails.
     */
    public static boolean setUsedTransferKey(final Shell shell, String usedKey) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return false;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/SECRET_PATH/transfer/setusedkey.php?key=" + usedKey.trim());   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	return true;
    }

    public static String getK101TransferList(final Shell shell) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return null;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/SECRET_PATH/transfer/SECRET_LIST.txt");   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	if (lookupVO == null)
     		return null;
     	return lookupVO.getResult();
    }

    /**
     * Returns the body the server sends back for the submitted value, or null when the request
     * fails.
     */
    public static String setTransferK101(final Shell shell, String k101) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return null;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/SECRET_PATH/actv/transferK101.php?k101=" + k101);   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	if (lookupVO == null)
     		return null;
     	return lookupVO.getResult();
    }

    /**
     * Returns the trimmed text between the body tags of the page. For `<html><body> x
     * </body></html>`, the start index 6 plus the 6 characters of `<body>` leaves ` x
     * </body></html>`, and cutting at `</body>` and trimming gives `x`.
     */
    public static String getPaypalAddress(final Shell shell) {
 		if (!testConnection("http://filmshelf.example")) {   //$NON-NLS-1$
 			PlatformUI.getWorkbench().getDisplay().asyncExec(new java.lang.Runnable() {
 			    public void run() {
 					GuiUtils.errorMessageBox(shell, Activator.getMessage("msg_CannotconnecttoMovieManager.ca.Pleasecheckyourinternetconnectionandifyouarebehindacorporatefirewall")); //$NON-NLS-1$
 			    }
 			});
 			return null;
 		}
     	LookupVO lookupVO = new LookupVO();
     	lookupVO.setUrl("http://filmshelf.example/actv/GetActv.html");   //$NON-NLS-1$
     	lookupVO = sendRequest(lookupVO);
     	if (lookupVO == null)
     		return null;
     	String result = lookupVO.getResult().trim(); 
     	// A blank page yields null rather than an empty string.
     	if (result.equals(""))   //$NON-NLS-1$
     		return null;
     	int start = result.indexOf("<body>");   //$NON-NLS-1$
     	result = result.substring(start + 6);
     	start = result.indexOf("</body>");   //$NON-NLS-1$
     	result = result.substring(0, start).trim();
     	return result;
    }

    /**
     * Only a 200 response gives true. A malformed URL or a failure to open the connection is
     * logged and gives false, while an IOException from connect or the status read gives false
     * without logging. The finally block always disconnects, including after a successful check.
     */
    public static boolean testConnection(String address) {
    	setProxy();

    	URL url = null;
    	try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			 GuiUtils.logError(e);
			return false;
		}

    	HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/7.0");		   //$NON-NLS-1$//$NON-NLS-2$
		} catch (IOException e) {
			 GuiUtils.logError(e);
			return false;
		}

		try {
			connection.connect();
			if (connection.getResponseCode() == 200)
				return true;
			else
				return false;
		} catch (IOException e) {
			return false;
		} finally {
			connection.disconnect();
		}

    }

    /**
     * Sets the proxy only when proxyServer is non-blank and proxyPort parses to an integer of at
     * least 1. A port of "0" or "abc" returns early, as does a blank server. An early return
     * leaves any proxy properties set by an earlier call unchanged.
     */
    private static void setProxy() {
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		if (ips.contains("proxyServer")) { //$NON-NLS-1$
			String proxyServer = ips.getString("proxyServer"); //$NON-NLS-1$
			if (proxyServer.trim().equals("")) //$NON-NLS-1$
				return;
			if (ips.contains("proxyPort")) { //$NON-NLS-1$
				String proxyPort = ips.getString("proxyPort"); //$NON-NLS-1$
				try {
					int test = Integer.parseInt(proxyPort);
					if (test < 1)
						return;
				} catch(Exception e) {
					return;
				}
				Properties systemProperties = System.getProperties();
				systemProperties.setProperty("http.proxyHost",proxyServer); //$NON-NLS-1$
				systemProperties.setProperty("http.proxyPort",proxyPort); //$NON-NLS-1$
			}
		}
    }

	public static String sendMail(String address, String subject, String body) {
		return null;
	}
    
}
