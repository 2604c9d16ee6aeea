/*
 * Wraps one box set as workbench editor input, with the box set's title as the name and its
 * description as the tooltip, and starts read-only. Two inputs are equal only when both the box
 * set id and the read-only flag match.
 */
package moviemanager.gui.editors;

import moviemanager.vo.BoxSet;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BoxSetDetailsEditorInput implements IEditorInput {

	private final BoxSet boxSet;
	private boolean readOnly=true;
	
	public boolean isReadOnly() {return readOnly;}
	public void setReadOnly(boolean readOnly) {this.readOnly = readOnly;}

	public BoxSetDetailsEditorInput(BoxSet boxSet){
		this.boxSet=boxSet;		
	}	
	@Override
	public boolean exists() {	return false;}
	@Override
	public ImageDescriptor getImageDescriptor() {return null;}
	@Override
	public String getName() {return boxSet.getTitle();}
	@Override
	public IPersistableElement getPersistable() {return null;}
	@Override
	public String getToolTipText() {return boxSet.getDescription();}
	@Override
	public Object getAdapter(Class adapter) {return null;}
	
	public boolean equals(Object obj) {
		// This check runs before the type test, so a box set with id 0 makes equals false for
		// every argument, including this input itself.
		if(boxSet.getId()==0)return false;
		if(obj instanceof BoxSetDetailsEditorInput){
			if(boxSet.getId()!=((BoxSetDetailsEditorInput)obj).getBoxSet().getId())return false;
			if(readOnly!=((BoxSetDetailsEditorInput)obj).isReadOnly())return false;
			return true;
		}
		else {return false;}
	}
	
	public int hashCode() {return boxSet.hashCode();}
	/**
	 * @return the boxSet
	 */
	public BoxSet getBoxSet() {return boxSet;}
}
