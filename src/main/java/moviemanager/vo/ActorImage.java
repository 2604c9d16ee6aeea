/*
 * Carries one stored actor image with its sequence, type, URL and two default flags, and the
 * String constants name these properties. The setters enforce size limits. A URL longer than 200
 * characters is cut to its first 200, and image bytes over 1,000,000 are discarded rather than
 * kept.
 */
package moviemanager.vo;

import java.io.Serializable;

public class ActorImage implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final int EQUAL = 0;
	public static final int LESS_THAN = -1;
	public static final int GREATER_THAN = 1;
	public static final String ID = "id";
	public static final String SEQUENCE = "sequence";
	public static final String TYPE = "type";
	public static final String IMAGE_URL = "imageURL";
	public static final String VIEW_DEFAULT = "viewDefault";
	public static final String HTML_DEFAULT = "htmlDefault";
	public static final String IMAGE = "image";
	private int id;
	private int sequence;
	private int type;
	private String imageURL;
	private boolean viewDefault;
	private boolean htmlDefault;
	private byte[] image;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Never returns null; an unset URL reads back as an empty string.
	 */
	public String getImageURL()
	{
		return imageURL != null ? imageURL : "";
	}

	public void setImageURL(String imageURL)
	{
		if (imageURL != null)
			if (imageURL.length() > 200)
				imageURL = imageURL.substring(0, 200);

		this.imageURL = imageURL;
	}

	public int getSequence()
	{
		return sequence;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isViewDefault()
	{
		return viewDefault;
	}

	public void setViewDefault(boolean viewDefault)
	{
		this.viewDefault = viewDefault;
	}

	public boolean isHtmlDefault()
	{
		return htmlDefault;
	}

	public void setHtmlDefault(boolean htmlDefault)
	{
		this.htmlDefault = htmlDefault;
	}

	public byte[] getImage()
	{
		return image;
	}

	/**
	 * An array of up to 1,000,000 bytes is stored as the same array, not a copy. A larger array or
	 * null leaves the image null, which Actor's image getters then report as no picture.
	 */
	public void setImage(byte[] image)
	{
		if (image != null)
		{
			if (image.length <= 1000000)
			{
				this.image = image;
			}
			else
			{
				this.image = null;
			}
		}
		else
		{
			this.image = null;
		}
	}
}
