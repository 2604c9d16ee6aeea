/*
 * Stand-in for the outside web, for local runs and tests. Not part of the plug-in.
 *
 * A small HTTP proxy on 127.0.0.1 that answers, in place of the real hosts:
 *   - IMDb pages at akas.imdb.com, rendered from a data file (stubs/imdb-data.txt) by matching the
 *     query or key of each request; no page is stored per request;
 *   - the images named in that data file (any http:// host);
 *   - the licence server at filmshelf.example, which always refuses (empty key lists, never "OK");
 *   - the update check at filmshelf.example/Version310.html, which reports the version given at start.
 *
 * Run (JDK 17, no other dependencies):  java stubs/WebStandIn.java <port> <version> [datafile]
 * The data file defaults to stubs/imdb-data.txt; image files are resolved relative to the data file.
 * Point the program at it with the General preferences proxyServer=127.0.0.1 and proxyPort=<port>.
 */

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class WebStandIn {

	/** One record of the data file: a movie, series, episode or actor. */
	static class Rec {
		final String key;
		final Map<String, List<String>> f = new LinkedHashMap<>();
		Rec series;

		Rec(String key) {
			this.key = key;
		}

		/** All values of a field; an episode takes the fields it lacks from its series. */
		List<String> all(String name) {
			List<String> v = f.get(name);
			return v != null ? v : series != null ? series.all(name) : List.of();
		}

		String get(String name) {
			List<String> v = all(name);
			return v.isEmpty() ? null : v.get(0);
		}

		/** First word of a "URL file" field, i.e. the URL. */
		String url(String name) {
			String v = get(name);
			return v == null ? null : v.split("\\s+")[0];
		}

		boolean is(String kind) {
			return kind.equals(get("kind"));
		}
	}

	record Resp(int status, String type, byte[] body, String location) {
	}

	static final Map<String, Rec> movies = new LinkedHashMap<>();
	static final Map<String, Rec> actors = new LinkedHashMap<>();
	static final Map<String, Path> images = new HashMap<>();
	static final Resp NOT_FOUND = new Resp(404, "text/html", "<html><body>404 Not Found</body></html>".getBytes(), null);
	static String version;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		version = args[1];
		load(Path.of(args.length > 2 ? args[2] : "stubs/imdb-data.txt"));
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("web stand-in on 127.0.0.1:" + port + ", version " + version + ", "
					+ movies.size() + " movies, " + actors.size() + " actors");
			while (true) {
				Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			}
		}
	}

	static void load(Path file) throws IOException {
		Rec cur = null;
		List<Rec> all = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0) {
				String[] w = line.split("\\s+");
				cur = new Rec(w[1]);
				(w[0].equals("actor") ? actors : movies).put(w[1], cur);
				all.add(cur);
			} else {
				cur.f.computeIfAbsent(line.substring(0, eq).strip(), k -> new ArrayList<>()).add(line.substring(eq + 1).strip());
			}
		}
		for (Rec m : movies.values()) {
			for (String season : m.f.getOrDefault("season", List.of())) {
				for (String ep : season.split("\\s+")) {
					if (movies.containsKey(ep)) {
						movies.get(ep).series = m;
					}
				}
			}
		}
		for (Rec r : all) {
			for (String name : List.of("poster", "thumb", "picture")) {
				for (String v : r.f.getOrDefault(name, List.of())) {
					String[] p = v.split("\\s+");
					images.put(p[0], file.toAbsolutePath().getParent().resolve(p[1]));
				}
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	static void serve(Socket s) {
		try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
			String line = readLine(in), host = "", h;
			while (!(h = readLine(in)).isEmpty()) {
				if (h.regionMatches(true, 0, "Host:", 0, 5)) {
					host = h.substring(5).strip();
				}
			}
			if (line.split(" ").length < 3) {
				return; // a bare port probe, not a request
			}
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				host = slash < 0 ? target.substring(7) : target.substring(7, slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			Resp r;
			try {
				r = route(host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT), target);
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = new Resp(500, "text/plain", new byte[0], null);
			}
			System.out.println(r.status() + " " + line);
			String head = "HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : r.status() == 302 ? " Found" : r.status() == 404 ? " Not Found" : " Error")
					+ "\r\nContent-Type: " + r.type() + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n"
					+ (r.location() != null ? "Location: " + r.location() + "\r\n" : "") + "\r\n";
			out.write(head.getBytes(StandardCharsets.US_ASCII));
			out.write(r.body());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A request line: UTF-8 when its bytes are valid UTF-8, else ISO-8859-1 (what Java's HttpURLConnection sends). */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				b.write(c);
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return b.toString(StandardCharsets.ISO_8859_1);
		}
	}

	static Resp route(String host, String target) throws IOException {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> p = new HashMap<>();
		for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			p.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		if (host.equals("akas.imdb.com")) {
			return imdb(path, p);
		}
		if (host.equals("filmshelf.example")) {
			return licence(path);
		}
		Path img = images.get("http://" + host + path);
		if (img == null) {
			return NOT_FOUND;
		}
		return new Resp(200, img.toString().endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(img), null);
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s.replace('+', ' ');
		}
	}

	static Resp html(String page) {
		StringBuilder b = new StringBuilder();
		page.codePoints().forEach(c -> b.append(c < 128 ? String.valueOf((char) c) : "&#" + c + ";"));
		return new Resp(200, "text/html", b.toString().getBytes(StandardCharsets.US_ASCII), null);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- filmshelf.example

	static Resp licence(String path) {
		return switch (path) {
			case "/" -> html("<html><body>licence server stand-in</body></html>");
			case "/Version310.html" -> html("<html><body>version=" + version + "</body></html>");
			case "/actv/GetActv.html" -> html("<html><body>http://filmshelf.example/actv/buy.html</body></html>");
			// key lists and transfer answers: always empty, so every key is refused and nothing says "OK"
			case "/SECRET_PATH/actv/SECRET_LIST.txt", "/SECRET_PATH/transfer/SECRET_LIST.txt",
					"/SECRET_PATH/actv/setusedkey.php", "/SECRET_PATH/transfer/setusedkey.php",
					"/SECRET_PATH/transfer/getTransferK101.php", "/SECRET_PATH/actv/transferK101.php" ->
				new Resp(200, "text/plain", new byte[0], null);
			default -> NOT_FOUND;
		};
	}

	// ---------------------------------------------------------------- akas.imdb.com

	static Resp imdb(String path, Map<String, String> p) {
		if (path.equals("/")) {
			return html("<html><body>IMDb stand-in</body></html>");
		}
		if (path.equals("/search/title")) {
			return html(search(p.getOrDefault("title", ""), "tv_episode".equals(p.get("title_type"))));
		}
		if (path.equals("/find")) {
			return "nm".equals(p.get("s")) ? findName(p.getOrDefault("q", "").strip()) : html(find(p));
		}
		String[] seg = path.substring(1).split("/");
		if (seg.length >= 2 && seg[0].equals("title") && movies.containsKey(seg[1])) {
			Rec m = movies.get(seg[1]);
			String sub = seg.length > 2 ? seg[2] : "";
			switch (sub) {
				case "":
					return html(titlePage(m));
				case "plotsummary":
					return m.get("plot") == null ? NOT_FOUND : html("<html><body><p class=\"plotSummary\">" + m.get("plot") + "</p></body></html>");
				case "fullcredits":
					return html("<html><body>\n" + castTable(m) + "</body></html>");
				case "parentalguide":
					return m.get("class") == null ? NOT_FOUND
							: html("<html><body><h5>Certification:</h5>\n<div class=\"info-content\">" + esc(m.get("class")) + "</div></body></html>");
				case "episodes":
					String page = episodes(m, p.getOrDefault("season", "0"));
					return page == null ? NOT_FOUND : html(page);
			}
		}
		if (seg.length >= 2 && seg[0].equals("name") && actors.containsKey(seg[1])) {
			return html(namePage(actors.get(seg[1])));
		}
		return NOT_FOUND;
	}

	/** Records whose title contains the text, ignoring case; episodes only for an episode search. Equal year first. */
	static List<Rec> match(String text, boolean episodes, String year) {
		String t = text.strip().toLowerCase(Locale.ROOT);
		List<Rec> r = new ArrayList<>();
		for (Rec m : movies.values()) {
			if (m.is("episode") == episodes && m.get("title").toLowerCase(Locale.ROOT).contains(t)) {
				r.add(m);
			}
		}
		r.sort(Comparator.comparing(m -> year != null && !year.equals(m.get("year"))));
		return r;
	}

	/** R2: the "Most Popular" lister; an episode item shows the series, then "Episode:" and the episode. */
	static String search(String title, boolean episodes) {
		StringBuilder b = new StringBuilder("<html><body>\n<h1 class=\"header\">Most Popular " + (episodes ? "TV Episodes" : "Feature Films")
				+ " With Title Matching \"" + esc(title) + "\"</h1>\n");
		int i = 0;
		for (Rec m : match(title, episodes, null)) {
			b.append("<span class=\"lister-item-index unbold text-primary\">").append(++i).append(".</span>\n");
			if (episodes && m.series != null) {
				b.append(listerLink(m.series)).append("<small class=\"text-primary unbold\">Episode:</small>\n");
			}
			b.append(listerLink(m));
		}
		return b.append("</body></html>\n").toString();
	}

	static String listerLink(Rec m) {
		return "<a href=\"/title/" + m.key + "/?ref_=adv_li_tt\"\n>" + esc(m.get("title")) + "</a>\n"
				+ "<span class=\"lister-item-year text-muted unbold\">(" + m.get("year") + ")</span>\n";
	}

	/** R3/R4: the "Titles" table of the find page; a trailing " (YYYY)" narrows nothing but sorts that year first. */
	static String find(Map<String, String> p) {
		String year = null;
		for (String k : List.of("q", "title_type")) {
			Matcher y = Pattern.compile("\\s*\\((\\d{4})\\)$").matcher(p.getOrDefault(k, ""));
			if (y.find()) {
				year = y.group(1);
				p.put(k, p.get(k).substring(0, y.start()));
			}
		}
		boolean episodes = "tv_episode".equals(p.get("title_type"));
		StringBuilder b = new StringBuilder("<html><body>\n<h1 class=\"findHeader\">Results for \"" + esc(p.getOrDefault("q", "")) + "\"</h1>\n"
				+ "<h3 class=\"findSectionHeader\"><a name=\"tt\"></a>Titles</h3>\n<table class=\"findList\">\n");
		int i = 0;
		for (Rec m : match(p.getOrDefault("q", ""), episodes, year)) {
			String ref = "/title/" + m.key + "/?ref_=fn_tt_tt_" + ++i;
			b.append("<tr><td class=\"primary_photo\"><a href=\"").append(ref).append("\">")
					.append(m.url("thumb") != null ? "<img src=\"" + m.url("thumb") + "\" />" : "").append("</a></td>\n")
					.append("<td class=\"result_text\"> <a href=\"").append(ref).append("\" >").append(esc(m.get("title"))).append("</a> (")
					.append(m.get("year")).append(")").append(m.series != null ? " (TV Episode) - " + esc(m.series.get("title")) : "")
					.append(" </td></tr>\n");
		}
		return b.append("</table>\n</body></html>\n").toString();
	}

	/** R10: an exact name gives a redirect to the name page; otherwise the "Suggestions" page. */
	static Resp findName(String q) {
		StringBuilder b = new StringBuilder("<html><body>\n<b>Suggestions For Improving Your Results</b>\n");
		boolean section = false;
		for (Rec a : actors.values()) {
			String name = a.get("name").toLowerCase(Locale.ROOT);
			if (name.equals(q.toLowerCase(Locale.ROOT))) {
				return new Resp(302, "text/html", new byte[0], "http://akas.imdb.com/name/" + a.key + "/");
			}
			if (!q.isEmpty() && name.contains(q.toLowerCase(Locale.ROOT))) {
				b.append(section ? "" : "<p><b>Popular Names</b></p>\n").append("<a href=\"/name/").append(a.key).append("/\">")
						.append(esc(a.get("name"))).append("</a><br>\n");
				section = true;
			}
		}
		return html(b.append("</body></html>\n").toString());
	}

	/** R5: the title page of a movie, series or episode. */
	static String titlePage(Rec m) {
		String t = esc(m.get("title")), year = m.get("year");
		StringBuilder b = new StringBuilder("<html><head><title>" + t + " (" + year + ") - IMDb</title></head><body>\n");
		// padding: the trailer link is looked for from 700 characters before the poster div
		b.append("<div class=\"trailer-area\"><!-- ").append("-".repeat(700)).append(" -->\n");
		if (m.get("trailer") != null) {
			b.append("<a href=\"/video/imdb/").append(m.get("trailer")).append("\"class=\"video-modal\">Trailer</a>");
		}
		b.append("</div>\n");
		if (m.url("poster") != null) {
			b.append("<div class=\"poster\"><a href=\"/title/").append(m.key).append("/mediaviewer/rm1\"><img alt=\"").append(t)
					.append(" Poster\" src=\"").append(m.url("poster")).append("\" /></a></div>\n");
		}
		b.append("<div class=\"title_wrapper\"><h1 itemprop=\"name\" class=\"\">").append(t)
				.append("&nbsp;<span id=\"titleYear\">(<a href=\"/year/").append(year).append("/?ref_=tt_ov_inf\">").append(year).append("</a>)</span></h1>\n");
		b.append("<div class=\"subtext\">");
		if (m.get("class") != null) {
			b.append("<span itemprop=\"contentRating\">").append(esc(m.get("class"))).append("</span> |\n");
		}
		if (m.get("duration") != null) {
			Matcher h = Pattern.compile("(\\d+)h").matcher(m.get("duration")), min = Pattern.compile("(\\d+)min").matcher(m.get("duration"));
			int minutes = (h.find() ? 60 * Integer.parseInt(h.group(1)) : 0) + (min.find() ? Integer.parseInt(min.group(1)) : 0);
			// the value is read from 13 characters after the tag's '>': keep the 12 spaces of indentation
			b.append("<time itemprop=\"duration\" datetime=\"PT").append(minutes).append("M\">\n            ").append(esc(m.get("duration")))
					.append("\n        </time> |\n");
		}
		List<String> genres = m.get("genres") == null ? List.of() : List.of(m.get("genres").split("\\s*,\\s*"));
		StringJoiner links = new StringJoiner(", ");
		genres.forEach(g -> links.add("<a href=\"/genre/" + g + "?ref_=tt_ov_inf\">" + esc(g) + "</a>"));
		b.append(links).append("\n</div></div>\n");
		if (m.get("rating") != null) {
			b.append("<div class=\"ratings\"><span class=\"rating\">").append(m.get("rating")).append("<span class=\"ofTen\">/10</span></span></div>\n");
		}
		if (m.is("series")) {
			b.append("<h2>Episodes</h2>\n");
		}
		if (m.url("thumb") != null) {
			b.append("<td id=\"img_primary\"><a href=\"/media/rm1\"><img src=\"").append(m.url("thumb")).append("\" /></a></td>\n");
		}
		if (m.get("director") != null) {
			b.append("<div class=\"credit_summary_item\"><h4 class=\"inline\">Director:</h4>\n<span itemprop=\"director\"><a href=\"/name/")
					.append(personKey(m.get("director"))).append("/\" itemprop='url'><span class=\"itemprop\" itemprop=\"name\">")
					.append(esc(m.get("director"))).append("</span></a></span></div>\n");
		}
		if (m.get("writers") != null) {
			StringJoiner w = new StringJoiner(",\n", "<div class=\"credit_summary_item\"><h4 class=\"inline\">Writers:</h4>\n", "\n</div>\n");
			for (String name : m.get("writers").split("\\s*,\\s*")) {
				w.add("<span><a href=\"/name/" + personKey(name) + "/?ref_=tt_ov_wr\"><span itemprop=\"name\">" + esc(name) + "</span></a></span>");
			}
			b.append(w);
		}
		if (!m.all("cast").isEmpty()) {
			b.append("<h2>Cast</h2>\n").append(castTable(m));
		}
		// one genre block that both the movie and the episode (type 2) parser read
		if (!genres.isEmpty()) {
			StringJoiner g = new StringJoiner("&nbsp;|", "<div class=\"see-more inline canwrap\"><h4 class=\"inline\">Genres:</h4> ", "</div>\n");
			genres.forEach(x -> g.add("<a href=\"/genre/" + x + "?ref_=tt_stry_gnr\">" + esc(x) + "</a>"));
			b.append(g);
		}
		return b.append("</body></html>\n").toString();
	}

	/** Cast rows; each row links the actor twice (photo and name) with the same key. */
	static String castTable(Rec m) {
		StringBuilder b = new StringBuilder("<table class=\"cast_list\">\n");
		int i = 0;
		for (String c : m.all("cast")) {
			String key = c.split("\\s+", 2)[0], character = c.contains(" ") ? c.split("\\s+", 2)[1] : "";
			String name = actors.containsKey(key) ? actors.get(key).get("name") : key;
			i++;
			b.append("<tr><td class=\"primary_photo\"><a href=\"/name/").append(key).append("/?ref_=tt_cl_i").append(i).append("\"><img/></a></td>\n")
					.append("<td itemprop=\"actor\"><a href=\"/name/").append(key).append("/?ref_=tt_cl_t").append(i)
					.append("\"><span class=\"itemprop\" itemprop=\"name\">").append(esc(name)).append("</span></a></td>\n")
					.append("<td class=\"character\"><div>").append(esc(character)).append("</div></td></tr>\n");
		}
		return b.append("</table>\n").toString();
	}

	/** Key of a director or writer: the actor's key when the name is an actor's, else a made-up one. */
	static String personKey(String name) {
		for (Rec a : actors.values()) {
			if (a.get("name").equals(name)) {
				return a.key;
			}
		}
		return String.format("nm98%05d", Math.floorMod(name.hashCode(), 100000));
	}

	/** R9: the episode list of one season (season 0: the first season); null when the season is unknown. */
	static String episodes(Rec m, String season) {
		for (String s : m.f.getOrDefault("season", List.of())) {
			String[] w = s.split("\\s+");
			if (!w[0].equals(season) && !season.equals("0")) {
				continue;
			}
			StringBuilder b = new StringBuilder("<html><body>\n<h3 id=\"episode_top\" itemprop=\"name\">Season&nbsp;" + w[0] + "</h3>\n"
					+ "<div class=\"list detail eplist\">\n");
			for (int i = 1; i < w.length; i++) {
				Rec e = movies.get(w[i]);
				String t = e == null ? w[i] : esc(e.get("title"));
				b.append("<div class=\"list_item\"><div class=\"image\"><a href=\"/title/").append(w[i]).append("/?ref_=ttep_ep").append(i)
						.append("\" title=\"").append(t).append("\"><div>S").append(w[0]).append(", Ep").append(i).append("</div></a></div>\n")
						.append("<div class=\"info\"><strong><a href=\"/title/").append(w[i]).append("/\" title=\"").append(t)
						.append("\" itemprop=\"name\">").append(t).append("</a></strong></div></div>\n");
			}
			return b.append("</div>\n<div id=\"load_next_episodes\"></div>\n<div class=\"contribute\">Contribute to This Page</div>\n</body></html>\n").toString();
		}
		return null;
	}

	/** R11: an actor's name page. */
	static String namePage(Rec a) {
		String name = esc(a.get("name"));
		StringBuilder b = new StringBuilder("<html><head><title>" + name + " - IMDb</title></head><body>\n"
				+ "<h1 class=\"header\"> <span class=\"itemprop\" itemprop=\"name\">" + name + "</span> </h1>");
		if (a.url("picture") != null) {
			b.append("<td id=\"img_primary\"><a href=\"/name/").append(a.key).append("/mediaviewer/rm1\"><img src=\"").append(a.url("picture"))
					.append("\"/></a></td>");
		}
		return b.append("\n</body></html>\n").toString();
	}
}
