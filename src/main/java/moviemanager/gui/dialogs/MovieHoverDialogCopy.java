/*
 * Shows a variant of the movie hover popup that splits the title and the details into two
 * read-only Texts in a grid and wraps the plot itself. getWrappedString puts a newline and a tab
 * before a space once a line reaches the length limit, with a first line ten characters shorter.
 * open() counts lines, lifts the popup above y, trims the count when it would cross the top edge,
 * and opens it; addTextListener lets the user drag the popup with the left button and disposes it
 * when a text loses focus. close() disposes the popup only if open() got as far as opening it.
 */
package moviemanager.gui.dialogs;

import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class MovieHoverDialogCopy {

	private Shell hoverShell = null;
	private Shell thisShell = null;

		
	private int messageLines = 1;

	/**
	 * Wrap limit passed to getWrappedString and the characters-per-line divisor in getNoOfLines.
	 */
	private static int MSG_LENGTH = 45;

	/**
	 * Pixels per line, used both to lift the popup above y and to grow its height.
	 */
	private static int LINE_SIZE = 16;
	
	private Movie movie;
	private int x;
	private int y;
	
	public MovieHoverDialogCopy(Shell shell, Movie movie, int x, int y) {
		
		this.hoverShell = shell;
		this.movie = movie;
		this.x = x;
		this.y = y;
	}
	private int getNoOfLines(String message)
	{
		// Integer division plus two title lines; a 100-character plot gives 100 / 45 + 2 = 4.
		messageLines = message.length() / MSG_LENGTH + 2; // 2 title lines 
		return messageLines;
	}
	public static void addTextListener(final Text text){
	
		try {
			
			// dragging with the left button moves the shell, losing focus closes it
			Listener shellListener = new Listener() {
			    int startX, startY;
			    
				public void handleEvent (Event e) {
			
					// A left-button press records where the pointer is inside the text; later
					// moves subtract this offset so the shell keeps the same grab point.
					if (e.type == SWT.MouseDown && e.button == 1) {
						startX = e.x;
						startY = e.y;
					}
					if (e.type == SWT.MouseMove) {
						if ((e.stateMask & SWT.BUTTON1) != 0) {
							// While button 1 is held, the pointer is converted to display
							// coordinates and the press offset removed, so the shell follows the
							// drag.
							Point p = text.getShell().toDisplay(e.x, e.y); 
							p.x -= startX;
							p.y -= startY;
							text.getShell().setLocation (p);
						}
					}
					// Both texts in a popup carry this listener, so moving focus from one to the
					// other also disposes the shell.
					if (e.type == SWT.FocusOut) {
						text.getShell().dispose();
					}
				}
			};
			
			text.addListener (SWT.MouseDown, shellListener);
			text.addListener (SWT.MouseMove, shellListener);
			text.addListener (SWT.FocusOut, shellListener);
			text.getShell().addControlListener (new ControlAdapter () {
				    
				public void controlResized (ControlEvent e) {
					text.setBounds(text.getShell().getClientArea());
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	 /**
	  * Copies str one character at a time into a buffer; when the buffer holds at least the limit
	  * and the next character is a space, it is flushed with "\n\t" and the space starts the next
	  * line. With lengthSize 45 the first break comes at 35 or more characters and later ones at
	  * 45 or more; a word longer than the limit is never split. A null str prints the trace and
	  * returns "".
	  */
	 public static String getWrappedString(String str, int lengthSize) {
	     
		 int line = 0;
		 StringBuilder wrappedString = new StringBuilder();
		 
		  try
		  {
			  StringBuilder sb = new StringBuilder();
			  
			  int n = str.length();
			  for (int i = 0; i < n; i++) {
				  sb.append( str.charAt(i));
				  char c = ' ';
				  try 
				  {
					// Past the last character charAt throws and c keeps ' ', so a final chunk at
					// or over the limit also ends with "\n\t".
					c = str.charAt(i+1);
				  }
				  catch (Exception e)
				  {
				    // empty
				  }
				  
				  int maxlength = line == 0 ? lengthSize -10: lengthSize;
				
				  if (sb.length() >= maxlength && c== ' ')
				  {
					  wrappedString.append( sb.toString()).append("\n\t");
				      line++;
					  sb= null;
					  sb = new StringBuilder();
				  }
			  }
			  
			  wrappedString.append( sb.toString());
		  }
		  catch (Exception e)
		  {
			  e.printStackTrace();
		  }
		  return wrappedString.toString();
	 }
	public void open()
	{
		final Shell shell = new Shell(hoverShell, SWT.NONE);
		shell.setLayout(new GridLayout());
		
		Composite composite    = new Composite(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth  = 0;
		GridData   gridData   = new GridData();
		gridData.verticalAlignment   = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		
		composite.setLayoutData(gridData);
		composite.setLayout(gridLayout);
		
		try {
			int yCoordinate = y - LINE_SIZE  * (0 + getNoOfLines(movie.getPlot()));
			int lines = getNoOfLines(movie.getPlot());
			// For y = 40 and 4 lines, 40 - 16 * 4 = -24, so the top is clamped to 0 and the line
			// count is reduced below.
			if (yCoordinate < 0) {
				yCoordinate = 0;

				// reduce the line count so the shell fits above the top edge
				for (int i = lines; i > 0; i--) {
					// Keeps the largest i with 14 * i <= y: for y = 40 and 4 lines, 40 - 56 and 40
					// - 42 fail and 40 - 28 = 12 passes, so lines becomes 2. If y < 14 no i passes
					// and lines is unchanged.
					if (y - 14 * i > -1) {
						lines = i;
						break;
					}
				}
			}

			// Width is fixed at 400; with lines = 2 the height is 180 + 16 * 2 = 212.
			shell.setSize(400,  180 + LINE_SIZE * lines);
			Text labelTitle = new Text(composite, SWT.READ_ONLY);
			Text label = new Text(composite, SWT.READ_ONLY);
			
			String extraTitle = "";
			if(movie.getType()==2){
				extraTitle =  new StringBuilder(" S").append(movie.getSeason()).append(" E").append(movie.getEpisodeNumber()).append(" ").append(movie.getEpisode()).toString();
			}
			else if(movie.getType()==1){
				extraTitle =  new StringBuilder(" S").append(movie.getSeason()).toString();
			}
			// The details text begins with two newlines, so its first field appears below the
			// title row.
			labelTitle.setText(new StringBuilder("\n\t").append(movie.getTitle()).append(extraTitle).toString());
			String text = new StringBuilder("\n\n\tYear:\t\t").append(movie.getYearmade()).
			append("\n\tType: \t\t").append(movie.getTypeText()).
			append("\n\tGenre:\t\t").append(movie.getGenre()).
			append("\n\tRating: \t").append(movie.getRating()).
			append("\n\tPlot: \t\t").append(getWrappedString(movie.getPlot(),MSG_LENGTH)).
			toString();
			label.setText(new StringBuilder(text).toString());
			shell.setLocation(x, yCoordinate);
			MovieHoverDialogCopy.addTextListener(labelTitle);
			// Both texts get the listener, so either can be dragged or close the popup by losing
			// focus.
			MovieHoverDialogCopy.addTextListener(label);
			
			// Title height is set to 30 pixels; shell.layout below sets both texts' final bounds
			// through the grid.
			labelTitle.setSize(shell.getClientArea().width, 30);
						
			labelTitle.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			label.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
								
			shell.setBackground(GuiUtils.getBackgroundColor(shell));
			
		  	shell.layout(true, true);
		  	shell.open();
		  	// Assigned only after shell.open(); an exception earlier prints its trace and leaves
		  	// thisShell unchanged.
		  	thisShell = shell;
		  		  	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	

	public void close()
	{
		// Does nothing before a successful open() or once the popup is disposed, for example by
		// the focus listener; exceptions raised while closing are discarded.
		if(thisShell!=null){
			if(!thisShell.isDisposed()){
				try
				{
					thisShell.close();
					thisShell.dispose();
				}
				catch (Exception e){}
			}
		}
	}

}
