/*
 * Loads and shows the English JavaHelp set in the same way as HelpAction, but regardless of
 * locale. It has its own id, helpEnglish, and shares the help command definition id.
 */
package moviemanager.gui.action;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;

import moviemanager.gui.util.GuiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class HelpEnglishAction extends Action {

    private HelpBroker hb;
    private HelpSet hs = null;
    /**
     * Topic for the next display; it is reset to empty after each one.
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
    public HelpEnglishAction(String label) {
	setText(label);
	setId("helpEnglish");
	setImageDescriptor(GuiUtils.getImageDescriptor("help.gif"));
	setActionDefinitionId(ICommandIds.CMD_HELP);
	
	String helpHS = "help/en/MovieManager.hs";

	ClassLoader cl = HelpEnglishAction.class.getClassLoader();
	try
	{
	    URL hsURL = HelpSet.findHelpSet(cl, helpHS);
	    hs = new HelpSet(null, hsURL);
	}
	catch (Exception e){
	    GuiUtils.logError(e);
	    // hs stays null on failure, so run then does nothing.
	    return;
	}

	hb = hs.createHelpBroker();
    }

    /**
     * Runs the action
     */
    public void run() {

	// Display.getCurrent() returns null off the UI thread, so run has to be called on that thread.
	Rectangle r = Display.getCurrent().getBounds();

	if (hs != null)
	{
	    if (!helpId.equals("")){
		hb.setCurrentID(helpId);
	    }
	    hb.setLocation(new Point(r.width/5, r.height/7));
	    hb.setSize(new Dimension((int)(r.width/1.5), (int)(r.height/1.5)));
	    hb.setDisplayed(true);
	    helpId = "";

	}
    }
}
