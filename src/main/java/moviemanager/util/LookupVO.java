package moviemanager.util;

/**
 * Request and response of one HTTPConnection fetch: the URL asked for (replaced by the final URL
 * after a redirect) and the page text.
 */
public class LookupVO {

	private String url;
	private String result;

	public LookupVO() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
