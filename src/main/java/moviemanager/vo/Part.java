package moviemanager.vo;

/**
 * One cast entry, that is one moviecast row: the movie, the actor, the billing sequence and the
 * character played. A movie that is still null marks a part from a lookup that is not yet saved.
 */
public class Part
{
	private Movie movie = null;
	private Actor actor;
	private int sequence;
	private String character = "";

	public Part()
	{
	}

	public Movie getMovie()
	{
		return movie;
	}

	public void setMovie(Movie movie)
	{
		this.movie = movie;
	}

	public Actor getActor()
	{
		return actor;
	}

	public void setActor(Actor actor)
	{
		this.actor = actor;
	}

	/**
	 * A sequence of 0 means the part is appended after the last one when it is inserted.
	 */
	public int getSequence()
	{
		return sequence;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	/**
	 * The character name, stored in the column moviecast.part. Never null.
	 */
	public String getCharacter()
	{
		return character != null ? character : "";
	}

	public void setCharacter(String character)
	{
		this.character = character;
	}
}
