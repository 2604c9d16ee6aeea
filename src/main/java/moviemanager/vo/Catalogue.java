package moviemanager.vo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The movies found by one folder scan, kept in the order they were added.
 */
public class Catalogue
{
	private Collection<Movie> movies = new ArrayList<Movie>();

	public Catalogue()
	{
	}

	public void addMovie(Movie movie)
	{
		movies.add(movie);
	}

	public Collection<Movie> getMovies()
	{
		return movies;
	}
}
