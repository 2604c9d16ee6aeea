/*
 * Holds one actor's record and also acts as a name comparator. Images come from the pending
 * newImage bytes when set, otherwise from MovieFacade lookups by id, with SQL failures logged
 * through GuiUtils and returned as null. getSplitName breaks the name into two display lines.
 * compare orders actors by name, and equality and hashing rest on id alone.
 */
package moviemanager.vo;

import java.sql.SQLException;
import java.util.Comparator;

import moviemanager.db.MovieFacade;
import moviemanager.gui.util.GuiUtils;

public class Actor implements Cloneable, Comparator<Object>
{
	private int id = 0;
	private String name = "";
	private String imdbKey = "";
	private String newImageURL = "";
	private byte[] newImage = null;
	/**
	 * Read only by compare; set by the boolean constructor and carried over by clone.
	 */
	private boolean sortDescending;
	private int arrayIndex;
	private String imdbUrl = null;
	private java.text.Collator collator = java.text.Collator.getInstance();
	private int x, y;

	public String getImdbUrl()
	{
		return imdbUrl;
	}

	public void setImdbURL(String url)
	{
		imdbUrl = url;
	}

	public int getArrayIndex()
	{
		return arrayIndex;
	}

	public void setArrayIndex(int value)
	{
		arrayIndex = value;
	}

	public Actor()
	{
	}

	public Actor(boolean sortDescending)
	{
		this.sortDescending = sortDescending;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getNewImageURL()
	{
		return newImageURL;
	}

	public void setNewImageURL(String newImageURL)
	{
		this.newImageURL = newImageURL;
	}

	public String getImdbKey()
	{
		return imdbKey;
	}

	public void setImdbKey(String imdbKey)
	{
		this.imdbKey = imdbKey;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Words join the first line while the line plus a space plus the word stays below maxLength.
	 * From the first word that does not fit, every later word goes to the second line, which is
	 * then cut to maxLength + 1 characters; the first word itself is never cut. Example with "Jo
	 * Ann Lee" and maxLength 7: 2+3+1 = 6 < 7 gives "Jo Ann", 6+3+1 = 10 does not fit, so the
	 * result is {"Jo Ann", "Lee"}.
	 */
	public String[] getSplitName(int maxLength)
	{
		String[] array = new String[2];
		String[] tempArray = name.split(" ");
		String first = tempArray[0];
		String second = "";
		boolean done = false;

		for (int i = 1; i < tempArray.length; i++)
		{
			if (!done && (first.length() + tempArray[i].length() + 1) < maxLength)
			{
				first = first + " ";
				first = first + tempArray[i];
			}
			else
			{
				done = true;

				if (second.length() > 0)
				{
					second = second + " ";
				}

				second = second + tempArray[i];
			}
		}

		array[0] = first;

		if (second.length() > maxLength + 1)
		{
			second = second.substring(0, maxLength + 1);
		}

		array[1] = second;

		return array;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof Actor)
		{
			Actor objActor = (Actor)obj;

			if (objActor.id == this.getId())
			{
				return true;
			}
		}

		return false;
	}

	public int hashCode() { return id; }

	public byte[] getNewImage()
	{
		return newImage;
	}

	public void setNewImage(byte[] newImage)
	{
		this.newImage = newImage;
	}

	/**
	 * A pending newImage takes precedence over the stored default. A missing row, a row without
	 * bytes and an SQLException all give null.
	 */
	public byte[] getDefaultScreenImage()
	{
		ActorImage actorImage;

		if (newImage != null)
		{
			return newImage;
		}

		try
		{
			actorImage = MovieFacade.getActorDefaultScreenImage(id);

			if (actorImage == null)
			{
				return null;
			}
			else if (actorImage.getImage() == null)
			{
				return null;
			}

			return actorImage.getImage();
		} catch (SQLException e)
		{
			GuiUtils.logError(e.getMessage() != null ? e.getMessage() : "", e);
		}

		return null;
	}

	/**
	 * Uses the same fallback as getDefaultScreenImage, but reads through
	 * MovieFacade.getActorPicture.
	 */
	public byte[] getActorPicture()
	{
		if (newImage != null)
		{
			return newImage;
		}

		try
		{
			ActorImage actorImage = MovieFacade.getActorPicture(id);

			if (actorImage == null)
			{
				return null;
			}
			else if (actorImage.getImage() == null)
			{
				return null;
			}

			return actorImage.getImage();
		} catch (SQLException e)
		{
			GuiUtils.logError(e.getMessage() != null ? e.getMessage() : "", e);
		}

		return null;
	}

	/**
	 * Both names are upper-cased and compared at PRIMARY strength, so case and accents do not
	 * change the order; sortDescending swaps the arguments.
	 */
	public int compare(Object o1, Object o2)
	{
		collator.setStrength(java.text.Collator.PRIMARY);
		Actor actor1 = (Actor)o1;
		Actor actor2 = (Actor)o2;
		String name1 = actor1.getName().toUpperCase();
		String name2 = actor2.getName().toUpperCase();

		if (sortDescending)
		{
			return collator.compare(name2, name1);
		}
		else
		{
			return collator.compare(name1, name2);
		}
	}

	/**
	 * The copy keeps id, key, name, array index and sort direction. It starts with no pending
	 * image or URL, and imdbUrl, x and y keep their defaults.
	 */
	public Object clone()
	{
		Actor newActor = new Actor(sortDescending);
		newActor.setId(id);
		newActor.setImdbKey(new String(imdbKey));
		newActor.setName(new String(name));
		newActor.setNewImage(null);
		newActor.setNewImageURL(null);
		newActor.setArrayIndex(arrayIndex);
		return newActor;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getY()
	{
		return y;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getX()
	{
		return x;
	}
}
