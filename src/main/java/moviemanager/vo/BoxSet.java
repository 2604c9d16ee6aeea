/*
 * Holds a box set's record and the movies in it. Each text setter cuts its value to a limit: 200
 * characters for title, 4 for year, 1200 for description, 40 for rating and 80 for the loan name.
 * Each text getter returns "" for an unset value. Equality and hashing use id only, so two
 * instances with the same id count as one in sets and maps.
 */
package moviemanager.vo;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class BoxSet implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	public static final int EQUAL = 0;
	public static final int LESS_THAN = -1;
	public static final int GREATER_THAN = 1;
	public static final String VOB = "vob";
	public static final String ISO = "iso";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String YEARMADE = "yearmade";
	public static final String PERSONAL_RATING = "personalRating";
	public static final String DESCRIPTION = "description";
	public static final String ADDED_ON = "addedOn";
	public static final String ON_LOAN_TO = "onLoanTo";
	public static String[] SEARCH_LABELS =
		new String[] {
			Movie.TITLE_LABEL,
			Movie.YEAR_LABEL,
			Movie.PERSONAL_RATING_LABEL,
			Movie.ON_LOAN_TO_LABEL,
		};
	private int id;
	private String title;
	private String yearmade;
	private String description;
	private String personalRating;
	private Date addedOn;
	private String onLoanTo;
	private Collection<?> movieCol;

	/**
	 * Replaces SEARCH_LABELS with a new array built from the Movie label fields as they stand at
	 * the time of the call.
	 */
	public static void setText()
	{
		String[] temp =
			new String[] {
				Movie.TITLE_LABEL,
				Movie.YEAR_LABEL,
				Movie.PERSONAL_RATING_LABEL,
				Movie.ON_LOAN_TO_LABEL,
		};

		SEARCH_LABELS = temp;
	}

	public String getTitle()
	{
		return title != null ? title : "";
	}

	public void setTitle(String title)
	{
		if (title != null)
			if (title.length() > 200)
				title = title.substring(0, 200);

		this.title = title;
	}

	/**
	 * Reads the raw title field, so an unset title shows as "null", as in "5 null".
	 */
	public String toString()
	{
		return id + " " + title;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getYearmade()
	{
		return yearmade != null ? yearmade : "";
	}

	public void setYearmade(String yearmade)
	{
		if (yearmade != null)
			if (yearmade.length() > 4)
				yearmade = yearmade.substring(0, 4);

		this.yearmade = yearmade;
	}

	public String getDescription()
	{
		return description != null ? description : "";
	}

	public void setDescription(String description)
	{
		if (description != null)
			if (description.length() > 1200)
				description = description.substring(0, 1200);

		this.description = description;
	}

	/**
	 * When no collection is set, each call returns a new empty list, so adding to that list does
	 * not change the box set.
	 */
	public Collection<?> getMovieCol()
	{
		return movieCol != null ? movieCol : new ArrayList<Object>();
	}

	public void setMovieCol(Collection<?> movieCol)
	{
		this.movieCol = movieCol;
	}

	/**
	 * An id below 1 returns false without a scan. Otherwise each element is cast to Movie and
	 * matched by id, so any non-Movie element throws ClassCastException.
	 */
	public boolean hasMovie(int id)
	{
		if (id < 1)
		{
			return false;
		}

		Iterator<?> it = getMovieCol().iterator();

		while (it.hasNext())
		{
			Movie movie = (Movie)it.next();

			if (id == movie.getId())
			{
				return true;
			}
		}

		return false;
	}

	public Date getAddedOn()
	{
		return addedOn;
	}

	public void setAddedOn(Date addedOn)
	{
		this.addedOn = addedOn;
	}

	public String getPersonalRating()
	{
		return personalRating != null ? personalRating : "";
	}

	public void setPersonalRating(String personalRating)
	{
		if (personalRating != null)
			if (personalRating.length() > 40)
				personalRating = personalRating.substring(0, 40);

		this.personalRating = personalRating;
	}

	public String getOnLoanTo()
	{
		return onLoanTo == null ? "" : onLoanTo;
	}

	public void setOnLoanTo(String onLoanTo)
	{
		if (onLoanTo != null)
			if (onLoanTo.length() > 80)
				onLoanTo = onLoanTo.substring(0, 80);

		this.onLoanTo = onLoanTo;
	}

	/**
	 * The text fields pass through the setters again. The clone shares the same movie collection
	 * object rather than a copy.
	 */
	public Object clone()
	{
		BoxSet newBoxSet = new BoxSet();
		newBoxSet.setAddedOn(addedOn);
		newBoxSet.setDescription(description);
		newBoxSet.setMovieCol(movieCol);
		newBoxSet.setId(id);
		newBoxSet.setPersonalRating(personalRating);
		newBoxSet.setTitle(title);
		newBoxSet.setYearmade(yearmade);
		newBoxSet.setOnLoanTo(onLoanTo);
		return newBoxSet;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof BoxSet)
		{
			BoxSet objBoxSet = (BoxSet)obj;

			if (objBoxSet.getId() == this.getId())
			{
				return true;
			}
		}

		return false;
	}

	public int hashCode() { return id; }
}
