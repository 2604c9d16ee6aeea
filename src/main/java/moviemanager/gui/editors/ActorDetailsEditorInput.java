/*
 * Wraps one actor as workbench editor input, using the actor's name as both editor title and
 * tooltip, and starts read-only. Equality compares the actor id and the read-only flag, so a
 * read-only input and an editable input for the same actor are not equal.
 */
package moviemanager.gui.editors;

import moviemanager.vo.Actor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ActorDetailsEditorInput implements IEditorInput {

	private final Actor actor;
	private boolean readOnly=true;
	public boolean isReadOnly() {
		
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public ActorDetailsEditorInput(Actor actor){
		this.actor=actor;
		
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
		return actor.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return actor.getName();
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean equals(Object obj) {

		if(obj instanceof ActorDetailsEditorInput){
			// An actor with id 0 makes equals false for any argument, even an input wrapping the
			// same actor object.
			if(actor.getId()==0)return false;
			if(actor.getId()!=((ActorDetailsEditorInput)obj).getActor().getId())return false;
			if(readOnly!=((ActorDetailsEditorInput)obj).isReadOnly())return false;
			return true;
		}
		else {
			return false;
		}		
	}
	
	public int hashCode() {		
		return actor.hashCode();
	}

	/**
	 * @return the actor
	 */
	public Actor getActor() {
		return actor;
	}

}
