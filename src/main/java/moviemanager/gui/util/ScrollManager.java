package moviemanager.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ScrollManager {
	
	private static ScrollManager _instance = new ScrollManager( );
	private ScrolledComposite scrolledComposite = null;
	
	private ScrollManager() { }
	
	public static ScrollManager getInstance() {
		return _instance;
	}
	
	/**
	 * Adds a scrolled composite to listen to mouse wheel events if the mouse passes over it.  Some SWT components will scroll natively other's don't, so this sorts out those
	 * dealt with by ScrolledComposite.  If no enclosing ScrolledComposite is found, the filter is removed.
	 * @param control the control the mouse is over
	 */
	public void registerScrollable( final Control control ) {
				
		Control searchCtl = control;
		boolean hit = false;
		
		while( searchCtl != null && !( searchCtl instanceof Shell ) ) {
			if( searchCtl instanceof ScrolledComposite ) {
				addMouseWheelFilter(((ScrolledComposite)searchCtl));
				hit = true;
				break;
			} else {
				searchCtl = searchCtl.getParent();
			}
		}
		
		if( !hit ) {
			removeMouseWheelFilter();
		}
	}
	
	
	
	private void addMouseWheelFilter(ScrolledComposite scrollComposite) {
		
		if (scrollComposite == null) {
			return;
		}
		
		Display.getDefault().removeFilter( SWT.MouseWheel, mouseTrackListener);
		scrolledComposite = scrollComposite;
		Display.getDefault().addFilter( SWT.MouseWheel, mouseTrackListener);
		
	}
	
	private void removeMouseWheelFilter() {
		Display.getDefault().removeFilter( SWT.MouseWheel, mouseTrackListener);
		scrolledComposite = null;
		
	}
	
	private Listener mouseTrackListener = new Listener() {

		public void handleEvent( Event event ) {

			 switch( event.type )
		      {
		        case SWT.MouseWheel: 
		        	
		        	int direction = ( event.count > 0 ) ? -1 : 1;
		        	
		        	if (direction > 0) {
		        		scrolledComposite.setOrigin(scrolledComposite.getOrigin().x, scrolledComposite.getOrigin().y + scrolledComposite.getVerticalBar().getIncrement());	
		        			        		
		        	} else {
		        		scrolledComposite.setOrigin(scrolledComposite.getOrigin().x, scrolledComposite.getOrigin().y - scrolledComposite.getVerticalBar().getIncrement());
		        	} 

		          break;
		      }
		}
	};
}
