/*
 * Pops up a borderless shell near a given screen point that shows a movie's title, year, type,
 * genre, rating and plot in one read-only wrapping Text. open() sizes and places the shell from
 * the plot length, then addTextListener makes the text dispose its shell on mouse exit, press,
 * movement, wheel or focus loss. thisShell stays null until open() reaches shell.open(), and
 * close() uses it to dispose the popup if the listener has not already done so.
 */
package moviemanager.gui.dialogs;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.Movie;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class MovieHoverDialog {

	/**
	 * Parent of every popup shell that open() creates.
	 */
	private Shell hoverShell = null;
	private Shell thisShell = null;

	/**
	 * Null until open() succeeds; once the listener disposes the popup, this returns the disposed
	 * shell.
	 */
	public Shell getThisShell() {
		return thisShell;
	}

	private int messageLines = 1;

	private static int MSG_LENGTH = 45;
	private static int LINE_SIZE = 20;
	private static final int SHELL_WIDTH = 440;
	
	private Movie movie;
	private int x;
	private int y;
	
	public Movie getMovie() {
		return movie;
	}
	public MovieHoverDialog(Shell shell, Movie movie, int x, int y) {
		
		this.hoverShell = shell;
		this.movie = movie;
		this.x = x;
		this.y = y;
	}
	/**
	 * Characters per line are SHELL_WIDTH divided by the average character width, plus two title
	 * lines, using integer division; with an average width of 8, 440 / 8 = 55, so a 120-character
	 * plot gives 120 / 55 + 2 = 4. A null message throws NullPointerException, which open()
	 * catches.
	 */
	private int getNoOfLines(String message)
	{
		messageLines = message.length() / (SHELL_WIDTH / Activator.TEXT_AVERAGE_CHARACTER_WIDTH) + 2; // 2 title lines 
		return messageLines;
	}
	
	public static void addTextListener(final Text text){
	
		try {
			
			// any mouse activity or loss of focus closes the hover shell
			Listener shellListener = new Listener() {
			    int startX, startY;		     
				public void handleEvent (Event e) {
					if(text != null)
					{
						// The checks keep an event that arrives after the text or its shell is
						// gone from disposing it a second time.
						if(! text.isDisposed()){
							if(! text.getShell().isDisposed()){
								text.getShell().dispose();
							}
						}
					}
				}
			};
				
			text.addListener(SWT.MouseExit, shellListener);
			text.addListener(SWT.MouseDown, shellListener);
			// Because mouse movement is included, the popup disappears as soon as the pointer
			// moves over it.
			text.addListener(SWT.MouseMove, shellListener);
			text.addListener(SWT.FocusOut, shellListener);
			text.addListener(SWT.MouseWheel, shellListener);
			text.addListener(SWT.MouseWheel, shellListener);
			
			// Keeps the text filling the shell's client area whenever the shell is resized.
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
	public void open()
	{
		final Shell shell = new Shell(hoverShell, SWT.NONE);
		
		try {
			// Lifts the popup above y by LINE_SIZE pixels per line, for example y - 80 for 4
			// lines, then clamps the top at 5 pixels.
			int yCoordinate = y - LINE_SIZE  * (0 + getNoOfLines(movie.getPlot()));
			final int lines = getNoOfLines(movie.getPlot());
			if (yCoordinate < 5) {
				yCoordinate = 5;
			}

			// Width is fixed at 440; height is 130 plus TEXT_HEIGHT_HINT - 4 for each line.
			shell.setSize(SHELL_WIDTH,  130 + (Activator.TEXT_HEIGHT_HINT - 4) * lines);
			final Text  label = new Text(shell, SWT.READ_ONLY |  SWT.WRAP);
			
			String extraTitle = "";
			// Type 2 appends the season, episode number and episode name; type 1 appends only the
			// season.
			if(movie.getType()==2){
				extraTitle =  new StringBuilder(" S").append(movie.getSeason()).append(" E").append(movie.getEpisodeNumber()).append(" ").append(movie.getEpisode()).toString();
			}
			else if(movie.getType()==1){
				extraTitle =  new StringBuilder(" S").append(movie.getSeason()).toString();
			}
			
			String text= new StringBuilder("\nTitle:     ").append(movie.getTitle()).append(extraTitle).			
			append("\nYear:     ").append(movie.getYearmade()).
			append("\nType:    ").append(movie.getTypeText()).
			append("\nGenre:   ").append(movie.getGenre()).
			append("\nRating:  ").append(movie.getRating()).			
			append("\nPlot:     ").append(movie.getPlot()).						
			toString();

			label.setText(text);
			shell.setLocation(x, yCoordinate);
			MovieHoverDialog.addTextListener(label);
			
			// Sizes the text once here; later shell resizes are handled by the control listener
			// added just above.
			label.setSize(shell.getClientArea().width, shell.getClientArea().height);
		    
			label.setBackground(GuiUtils.getBackgroundColor(shell));					
			
			label.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
			shell.setBackground(GuiUtils.getBackgroundColor(shell));
			
		  	shell.open();
		  	// Assigned only after shell.open(); if anything earlier throws, the trace is printed
		  	// and thisShell keeps its previous value.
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
		// the text listener; exceptions raised while closing are discarded.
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
