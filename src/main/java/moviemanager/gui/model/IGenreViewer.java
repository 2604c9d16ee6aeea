/*
 * Callbacks GenreModel uses to hand screens the genre list.
 */
package moviemanager.gui.model;

public interface IGenreViewer
{
	public void addGenre(String item);

	public void setElements(Object[] items);
}
