/*
 * Callbacks BoxSetModel invokes on each registered screen after box-set queries, writes or
 * selection changes.
 */
package moviemanager.gui.model;

import moviemanager.vo.BoxSet;

public interface IBoxSetViewer
{
	public void addBoxSet(BoxSet boxSet);

	public void reloadBoxSetList();

	public void setBoxSet(BoxSet boxSet);

	public void remove(BoxSet boxSet);

	public void updateBoxSet(BoxSet boxSet);

	public void setElements(Object[] boxSets);
}
