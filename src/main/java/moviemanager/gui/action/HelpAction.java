/*
 * Help action backed by a JavaHelp help set that the constructor loads from the class path. For
 * English installs, run shows the help broker positioned and sized relative to the screen, opening
 * at any topic set through setHelpId. Other languages open a web page in the native browser
 * instead.
 */
package moviemanager.gui.action;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

import moviemanager.Activator;
import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class HelpAction extends Action {

    private HelpBroker hb;
    private HelpSet hs = null;
    /**
     * Topic for the next run. It is cleared after each display, so it must be set again before
     * each run.
     */
    private String helpId = "";

    public String getHelpId() {
	return helpId;
    }

    public void setHelpId(String helpId) {
	this.helpId = helpId;
    }

       /**
     * The constructor.
     */
    public HelpAction(String label) {
	setText(label);
	setId(ICommandIds.CMD_HELP);
	setImageDescriptor(GuiUtils.getImageDescriptor("help.gif"));
	setActionDefinitionId(ICommandIds.CMD_HELP);
	
	// Non-English installs skip loading the help set and leave hs null.
	if (!Activator.IS_ENGLISH)
	    return;

	String helpHS = "help/en/MovieManager.hs";

	ClassLoader cl = HelpAction.class.getClassLoader();
	try
	{
	    URL hsURL = HelpSet.findHelpSet(cl, helpHS);
	    hs = new HelpSet(null, hsURL);
	}
	catch (Exception e){
	    GuiUtils.logError(e);
	    // On failure hs and hb stay null, and run then shows nothing.
	    return;
	}

	hb = hs.createHelpBroker();
    }

    /**
     * Runs the action
     */
    public void run() {

	if (!Activator.IS_ENGLISH){
	GuiUtils.openNativeBrowser("http://www.film-shelf.example/help.html");
	return;
	}

	Rectangle r = Display.getCurrent().getBounds();

	if (hs != null)
	{
	    if (!helpId.equals("")){
		hb.setCurrentID(helpId);
	    }
	    // Places the window at a fifth of the display width and a seventh of its height, and sizes
	    // it to two thirds of each. On a 1920x1080 display that is (384, 154) and 1280x720.
	    hb.setLocation(new Point(r.width/5, r.height/7));
	    hb.setSize(new Dimension((int)(r.width/1.5), (int)(r.height/1.5)));
	    hb.setDisplayed(true);
	    helpId = "";
	}
    }
}
