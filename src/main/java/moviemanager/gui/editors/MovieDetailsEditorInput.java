/*
 * Wraps one movie as workbench editor input, starting read-only. The name comes from
 * MyWordUtils.formatDisplayTitle and the tooltip is the plot. Equality compares the movie id and
 * the read-only flag, while hashCode uses only the movie's own hashCode.
 */
package moviemanager.gui.editors;

import moviemanager.gui.util.GuiUtils;
import moviemanager.util.MyWordUtils;
import moviemanager.vo.Movie;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MovieDetailsEditorInput implements IEditorInput {

	private final Movie movie;
	private boolean readOnly=true;
	public boolean isReadOnly() {
		
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public MovieDetailsEditorInput(Movie movie){
		// A null movie is logged and replaced by a new Movie, so getMovie and the other accessors
		// never work on null.
		if(movie==null){
			GuiUtils.logError(new Exception("Movie was null in MovieDetailsEditorInput constructor"));
			this.movie= new Movie();
			return;
		}
		this.movie=movie;
		
	}	
	
	@Override
	public boolean exists() {	
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		
		String title=MyWordUtils.formatDisplayTitle(movie);
		
		return title;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return movie.getPlot();
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean equals(Object obj) {
		// Id 0 makes equals false for any argument, itself included.
		if(movie.getId()==0)return false;
		if(obj instanceof MovieDetailsEditorInput){
			if(movie.getId()!=((MovieDetailsEditorInput)obj).getMovie().getId())return false;
			if(readOnly!=((MovieDetailsEditorInput)obj).isReadOnly())return false;
			return true;
		}
		else {
			return false;
		}		
	}
	
	public int hashCode() {		
		return movie.hashCode();
	}

	/**
	 * @return the movie
	 */
	public Movie getMovie() {
		return movie;
	}

}
