package moviemanager.vo;

/**
 * One genre row: its id and its name.
 */
public class Genre
{
	private int id;
	private String name = "";

	public Genre()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Never null.
	 */
	public String getName()
	{
		return name != null ? name : "";
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
