package moviemanager.generate;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import moviemanager.Activator;
import moviemanager.db.MovieFacade;
import moviemanager.gui.model.ActorModel;
import moviemanager.gui.util.GuiUtils;
import moviemanager.util.HTTPConnection;
import moviemanager.util.LookupVO;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Actor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Fills actors from IMDb pages by matching fixed HTML markers in the page text.
 */
public class ImdbActorLoader {
	private boolean avoidWhenImageExists;
	private boolean newActorsOnly; // If true only get new actors (Actors with no imdb key)
	private IPreferenceStore ips;

	private static ImdbActorLoader imdbLoader;

	/**
	 * Constructor
	 */
	public ImdbActorLoader() {
		// Overwritten from preferences on every loadAllActorImdbData call.
		newActorsOnly = true;
		ips = Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Load imdb data for the given actors, or for all (new) actors if none are given
	 * 
	 * @param perActorListIn
	 * @param monitor
	 * @param shell
	 */
	public void loadAllActorImdbData(Collection<Actor> perActorListIn, IProgressMonitor monitor, Shell shell) {
		
		IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		avoidWhenImageExists = ips.getBoolean("actorAvoidWithImageAlready");
		newActorsOnly = ips.getBoolean("imdbLoadNewActorsOnly");
		boolean actorsPassedIn = false;
		
		// Cleared at the start and set only when the monitor reports a cancel, so the preference
		// shows how the last run ended.
		ips.setValue("cancelModalProcess", false);
		try {

			// If we were passed in actors fine, otherwise get all the actors
			Collection<Actor> perActorList = null;
			// Null or empty input loads from the database instead: only new actors or all actors,
			// as the imdbLoadNewActorsOnly preference says.
			if (perActorListIn != null && !perActorListIn.isEmpty()) {
				actorsPassedIn = true;
				perActorList = perActorListIn;
			} else {
				try {
					if(newActorsOnly) {
						perActorList = MovieFacade.getAllNewActors();
					} else {
						perActorList = MovieFacade.getAllActors();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					GuiUtils.logError(e.getMessage(), e);
					// The outer catch only logs this, so the load simply ends.
					throw new RuntimeException(e);
				}
			}

			Iterator<Actor> i = perActorList.iterator();
			Actor actor;
			float t = 0;
			while (i.hasNext()) {
				if (monitor != null) {
					if (monitor.isCanceled()) {
						// We have clicked on the cancel button so get out
						ips.setValue("cancelModalProcess", true);
						return;
					}
				}

				actor = i.next();
				
				// There are legitimate cases where some actors in this batch
				// will be not new actors and some will want to be loaded.  Just load
				// the new ones here.
				if(actorsPassedIn && newActorsOnly) {
					// When actors are passed in, a 9-character key counts as already loaded; those
					// actors are skipped but still advance the monitor.
					if(actor.getImdbKey().trim().length() == 9) {
						if (monitor != null) {
							monitor.worked(1);
						}
						continue;
					}
				}

				// Every 100 actors free memory and pause for a second
				t += 1;
				// t counts only actors that got past the key check, so the pause comes after the
				// 100th, 200th and so on of those.
				if (t % 100 == 0) {
					System.gc();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Skip actors that already have a picture if so configured
				if (avoidWhenImageExists && actor.getActorPicture() != null && actor.getActorPicture().length > 128) {
					// Reached only for pictures over 128 bytes; shorter or missing pictures count
					// as none.
					if (monitor != null) {
						monitor.worked(1);
					}
					continue;
				}

				// With the URL cleared, getActorImdbData builds the address from the key or the
				// name.
				actor.setImdbURL(null);
				boolean found = getActorImdbData(actor, shell);
				if (found) {
					ActorModel.getActorModel().updateQuickActor(actor);
					actor = null;
					System.gc();
				} else {
					if (monitor != null) {
						monitor.worked(1);
					}
					continue;
				}

				if (monitor != null) {
					monitor.worked(1);
				}
			}
			try {
				// A cancel returns before this, so cleanupCast runs only after a full pass.
				MovieFacade.cleanupCast(null);
			} catch (SQLException e) {
				GuiUtils.logError(e);
			}
			
		} catch (Exception e) {
			GuiUtils.logError(e);
		} finally {
			System.gc();
		}
	}

	/**
	 * Address priority is the stored URL, then the name page when the key is longer than 8
	 * characters, then a name search. A blank name returns false without any request.
	 */
	public boolean getActorImdbData(Actor actor, Shell shell) {
		// Get remote web page
		String url = "";
		if (actor.getImdbUrl() != null && !actor.getImdbUrl().trim().equals("")) {
			url = actor.getImdbUrl();
		} else if (actor.getImdbKey().length() > 8) {
			url = "http://akas.imdb.com/name/" + actor.getImdbKey();
		} else {
			if(actor.getName().trim().length() > 0) {
				url = "http://akas.imdb.com/find?s=nm&q=" + actor.getName().trim();
			} else {
				return false;
			}
		}		

		String result = "";
		LookupVO lookupVO = new LookupVO();

		lookupVO.setUrl(url);
		lookupVO = HTTPConnection.sendRequest(lookupVO);
		if (lookupVO != null) {
			result = lookupVO.getResult();
		}
		
		// If the request fails, result stays empty, lookForActor finds nothing, and this returns
		// false before lookupVO is used.
		if (lookupVO == null || !isFound(result)) {
			// No results so try again with new function for this url
			url = lookForActor(result, true);
			if (url == null) {
				return false;
			}

			lookupVO.setUrl("http://akas.imdb.com/name/" + url);
			lookupVO = HTTPConnection.sendRequest(lookupVO);
			if (lookupVO != null) {
				result = lookupVO.getResult();
			}
			
			if (lookupVO == null || !isFound(result)) {
				// Still no results so give up on this actor
				return false;
			}
		}
		
		url = lookupVO.getUrl();
		lookupVO = null;
		
		// Remove all line endings in the result
		result = result.replaceAll("\n", "");
		// Together with the newlines removed above, this strips tabs, carriage returns and form
		// feeds so that markers broken by them still match.
		result = result.replaceAll("\t", "");
		result = result.replaceAll("\r", "");
		result = result.replaceAll("\f", "");
		
		String temp = null;
		
		temp = getName(result);
		// Set the name from the page
		if (temp != null) {
				actor.setName(temp.trim());
		} else {
			// No actor name found - this is an error
			return false;
		}
		
			// Take the imdb key from the page url
			int index = url.indexOf("/name/");
			if (index > -1) {
				// Skips the 6 characters of /name/ and takes the key up to the first character that
				// is not a letter or digit, so .../name/nm0000201/ gives nm0000201. A URL without
				// /name/ leaves the existing key.
				index += 6;
				int keyEnd = index;
				while (keyEnd < url.length() && Character.isLetterOrDigit(url.charAt(keyEnd))) {
					keyEnd++;
				}
				temp = url.substring(index, keyEnd);
				actor.setImdbKey(temp);
			}
		
		// If the Imdbkey is still not set then we didn't find the actor
		if (actor.getImdbKey() == null || actor.getImdbKey().trim().length() == 0) {
			return false; // Bail on this actor because we just couldn't find it
		}
		
		getImageData(result, actor);
		result = null;
		return true;
	}

	/**
	 * Check whether the page is not an imdb "no results" page
	 * 
	 * @param result
	 * @return false if imdb suggests improving the search
	 */
	private boolean isFound(String result) {
		// Only the suggestions marker makes this false; any other page, including an empty one,
		// counts as found.
		if (result.indexOf("<b>Suggestions For Improving Your Results</b>") > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Find initial entry for actor that matches exactly or approximately The file
	 * should be an imdb url search page
	 * 
	 * @param result
	 * @param approxMatch
	 * @return the imdb number of the first actor found, or null
	 */
	private String lookForActor(String result, boolean approxMatch) {
		// Sections are tried in order: exact matches, images, popular names. The first hit returns
		// the 9 characters after the link prefix.
		int start;

			start = result.indexOf("<b>Names (Exact Matches)</b>");
			if (start != -1) {
				// Actor entries found - go to first entry
				// Looking for: <a href="/name/nm0000201/">Claire Danes</a>
				start = result.indexOf("<a href=\"/name/", start);
				if (start != -1) {
					// 15 is the length of <a href="/name/, so start lands on an id such as
					// nm0000201.
					start += 15;
					int end = result.indexOf("/\">", start);
					if (end != -1) {
						// Return the imdb number
						return new String(result.substring(start, start + 9));
					}
				}
			}

			start = result.indexOf("<b>Images of");
			if (start != -1) {
				// Actor entries found - go to first entry
				// Looking for:
				// <a href="/name/nm0000201/">
				start = result.indexOf("<a href=\"/name/", start);
				if (start != -1) {
					start += 15;
					// Return the imdb number
					return new String(result.substring(start, start + 9));
				}
			}

			start = result.indexOf("<b>Popular Names</b>");
			if (start != -1) {
				// Actor entries found - go to first entry
				// Looking for: <a href="/name/nm0004296/">Sarah Clarke (I) </a>
				start = result.indexOf("<a href=\"/name/", start);
				if (start != -1) {
					start += 15;
					// Return the imdb number
					return new String(result.substring(start, start + 9));
				}
			}

		return null;
	}


	/**
	 * Get Name field on imdb page
	 * 
	 * @param result
	 * @return
	 */
	private String getName(String result) {
		// Looking for:
		// itemprop="name">George Maharis</h1>
		String name = null;
		int start, end, end2;
		start = result.indexOf("itemprop=\"name\">");
		if (start > 0) {
			// 16 is the length of itemprop="name">. A <span before </h1> cuts the name there, and
			// with no </h1> the name stays null.
			start += 16;
			end = result.indexOf("</h1>", start);
			end2 = result.indexOf("<span", start);

			if (end2 > 0 && end2 < end) {
				// Found a special case where we got the name that had (I) or (IR) or something on it...
				// Never wanted this part of the name
				end = end2;
			}
			
			if (end > 0) {
				name = new String(result.substring(start, end));
				name = MyWordUtils.convertHtmlCharacters(name).trim();
			}
		}
		
		if(name == null) {
			return null;
		}
		
		// Remove tags
		name = MyWordUtils.removeTags(name);

		// If Name is surrounded by double quotes get rid of them.
		if (name.startsWith("\"")) {
			// Leading and trailing quotes are stripped independently, so an unmatched quote is
			// also removed.
			name = new String(name.substring(1));
		}
		if (name.endsWith("\"")) {
			name = new String(name.substring(0, name.length() - 1));
		}

		return name;
	}


	/**
	 * @return the shared loader instance
	 */
	public static ImdbActorLoader getImdbLoader() {
		// Created on the first call and reused afterwards.
		if (imdbLoader == null) {
			imdbLoader = new ImdbActorLoader();
		}
		return imdbLoader;
	}

	/**
	 * @param result
	 * @param actor
	 */
	private void getImageData(String result, Actor actor) {
		// Without img_primary, url stays empty and is still stored and requested. A name.png
		// placeholder is replaced by the first mediastrip image; with no mediastrip, the actor's
		// image is left unchanged.
		byte[] ba = (byte[]) null;
		String url = "";
		int start, end;

		// Actor Picture
		// Looking for :
		// id="img_primary"><a title="Martin Scorsese (I)" alt="Martin Scorsese (I)"
		// href="/name/nm0000217/mediaviewer/rm3861918208" ><img
		// src="http://ia.media-imdb.com/images/M/MV5BMTMyNTEyNzM0NV5BMl5BanBnXkFtZTcwODM4MzI4Mw@@._V1_SY200_CR7,0,126,200_.jpg"
		// width="120" height="200" alt="Martin Scorsese (I)" title="Martin Scorsese
		// (I)" /></a></td>
		start = result.indexOf("id=\"img_primary\"");
		if (start > 0) {
			start = result.indexOf("src=\"http://", start);
			if (start > 0) {
				start += 5;
				end = result.indexOf("\"", start);
				url = new String(result.substring(start, end));
			}
			
			// Sometimes we get name.png back as the image picture.  This is a dud so get anohter image
			if(url.endsWith("name.png") ) {
				start = result.indexOf("<div class=\"mediastrip\">");
				if (start > 0) {
					start = result.indexOf("src=\"http://", start);
					if (start < 0) {
						return;
					}
					start += 5;
					end = result.indexOf("\"", start);
					url = new String(result.substring(start, end));
				} else {
					// No picture
					return;
				}
			}
		}

		// Actor Picture
		actor.setNewImageURL(url);
		ba = HTTPConnection.getImageData(url);
		// A null or empty download clears the image rather than keeping the old one.
		if (ba != null && ba.length > 0) {
			actor.setNewImage(ba);
		} else {
			actor.setNewImage(null);
		}
	}
}
