package moviemanager.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Pattern;

import moviemanager.vo.Genre;
import moviemanager.vo.Movie;

/**
 * Text helpers for titles, genres, HTML entities and tags, and email addresses.
 */
public class MyWordUtils {

	/**
	 * Entity names for the code points 160 to 255, in order.
	 */
	private static final String[] LATIN1_ENTITIES = { "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
			"uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute",
			"micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
			"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc",
			"Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde",
			"Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave",
			"aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml",
			"igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml",
			"divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };

	/**
	 * Other entity names and their code points.
	 */
	private static final Object[][] OTHER_ENTITIES = { { "quot", 34 }, { "amp", 38 }, { "apos", 39 }, { "lt", 60 },
			{ "gt", 62 }, { "OElig", 338 }, { "oelig", 339 }, { "Scaron", 352 }, { "scaron", 353 }, { "Yuml", 376 },
			{ "fnof", 402 }, { "circ", 710 }, { "tilde", 732 }, { "ensp", 8194 }, { "emsp", 8195 }, { "thinsp", 8201 },
			{ "ndash", 8211 }, { "mdash", 8212 }, { "lsquo", 8216 }, { "rsquo", 8217 }, { "sbquo", 8218 },
			{ "ldquo", 8220 }, { "rdquo", 8221 }, { "bdquo", 8222 }, { "dagger", 8224 }, { "Dagger", 8225 },
			{ "bull", 8226 }, { "hellip", 8230 }, { "permil", 8240 }, { "lsaquo", 8249 }, { "rsaquo", 8250 },
			{ "euro", 8364 }, { "trade", 8482 } };

	private static final HashMap<String, Integer> ENTITIES = new HashMap<String, Integer>();
	static {
		for (int i = 0; i < LATIN1_ENTITIES.length; i++) {
			ENTITIES.put(LATIN1_ENTITIES[i], Integer.valueOf(160 + i));
		}
		for (int i = 0; i < OTHER_ENTITIES.length; i++) {
			ENTITIES.put((String) OTHER_ENTITIES[i][0], (Integer) OTHER_ENTITIES[i][1]);
		}
	}

	private static final Pattern TAG_PATTERN = Pattern.compile("<[^>]*>"); //$NON-NLS-1$

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}"); //$NON-NLS-1$

	/**
	 * The title for lists, combos and messages: a series gets " S<season>" and an episode
	 * " S<season> E<episode number>". The episode name is left out. Never null.
	 */
	public static String formatListTitle(Movie movie) {
		if (movie.getType() == Movie.MOVIE_TYPE_EPISODE) {
			return new StringBuilder(movie.getTitle()).append(" S").append(movie.getSeason()).append(" E").append(movie.getEpisodeNumber()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (movie.getType() == Movie.MOVIE_TYPE_SERIES) {
			return new StringBuilder(movie.getTitle()).append(" S").append(movie.getSeason()).toString(); //$NON-NLS-1$
		}
		return movie.getTitle();
	}

	/**
	 * The list title, followed by the episode name for an episode. Never null.
	 */
	public static String formatDisplayTitle(Movie movie) {
		if (movie.getType() == Movie.MOVIE_TYPE_EPISODE) {
			return formatListTitle(movie) + " " + movie.getEpisode(); //$NON-NLS-1$
		}
		return formatListTitle(movie);
	}

	/**
	 * The list title used as a sort key. With removeWords set, one leading word that equals an
	 * entry of wordList, ignoring case, is dropped. wordList may be null when removeWords is false.
	 */
	public static String formatSortTitle(Movie movie, boolean removeWords, String[] wordList) {
		String title = formatListTitle(movie);
		if (!removeWords || wordList == null) {
			return title;
		}
		int space = title.indexOf(' ');
		if (space <= 0) {
			return title;
		}
		String first = title.substring(0, space);
		for (int i = 0; i < wordList.length; i++) {
			if (first.equalsIgnoreCase(wordList[i])) {
				return title.substring(space + 1).trim();
			}
		}
		return title;
	}

	/**
	 * Decodes named and numeric HTML entities. A non-breaking space becomes a plain space, so
	 * trim() removes it. Unknown entities are kept as they are.
	 */
	public static String convertHtmlCharacters(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i + 1) : -1;
			if (semi < 0 || semi - i > 10) {
				sb.append(c);
				i++;
				continue;
			}
			String name = text.substring(i + 1, semi);
			int codePoint = -1;
			if (name.startsWith("#")) { //$NON-NLS-1$
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) { //$NON-NLS-1$ //$NON-NLS-2$
						codePoint = Integer.parseInt(name.substring(2), 16);
					}
					else {
						codePoint = Integer.parseInt(name.substring(1));
					}
				} catch (NumberFormatException e) {
					codePoint = -1;
				}
				if (!Character.isValidCodePoint(codePoint)) {
					codePoint = -1;
				}
			}
			else {
				Integer value = ENTITIES.get(name);
				if (value != null) {
					codePoint = value.intValue();
				}
			}
			if (codePoint < 0) {
				sb.append(c);
				i++;
				continue;
			}
			if (codePoint == 160) {
				sb.append(' ');
			}
			else {
				sb.appendCodePoint(codePoint);
			}
			i = semi + 1;
		}
		return sb.toString();
	}

	/**
	 * Deletes every tag, including tags that span lines, and keeps the text between them.
	 */
	public static String removeTags(String text) {
		if (text == null) {
			return text;
		}
		return TAG_PATTERN.matcher(text).replaceAll(""); //$NON-NLS-1$
	}

	/**
	 * Upper-cases the first letter of each word and lower-cases the rest. Whitespace and '-'
	 * separate words.
	 */
	public static String myCapitalizeFully(String text) {
		if (text == null) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c) || c == '-') {
				wordStart = true;
				sb.append(c);
			}
			else if (wordStart) {
				sb.append(Character.toUpperCase(c));
				wordStart = false;
			}
			else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * The inverse of Movie.getGenre(): one Genre for each non-blank, comma-separated name. Null or
	 * blank text gives an empty collection.
	 */
	public static Collection<Genre> getGenreCol(String genres) {
		Collection<Genre> genreCol = new ArrayList<Genre>();
		if (genres == null) {
			return genreCol;
		}
		String[] names = genres.split(","); //$NON-NLS-1$
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			if (name.length() > 0) {
				Genre genre = new Genre();
				genre.setName(name);
				genreCol.add(genre);
			}
		}
		return genreCol;
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and &quot;, and writes characters above 127 as numeric
	 * references. Null gives "".
	 */
	public static String stringToHTMLString(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			default:
				if (c > 127) {
					sb.append("&#").append(c).append(';'); //$NON-NLS-1$
				}
				else {
					sb.append((char) c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * True only for a well-formed local@domain.tld address; false for null and "".
	 */
	public static boolean validateEmail(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
