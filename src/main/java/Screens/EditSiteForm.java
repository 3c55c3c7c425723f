/*
 * Form that edits the name and address of one Site belonging to a SiteList. refresh rebuilds two
 * text fields from the site's current values, along with the save, back and exit commands. Save
 * copies both fields into the site and stores the whole list through RsManager before going back.
 * Back leaves the site unchanged. Field lengths are capped by the limits in Globals.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.RsManager;

import Sites.Site;
import Sites.SiteList;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditSiteForm
    extends Form
    implements CommandListener, Navigatable
{

    private Command save;
    private Command back;
    private Command exit;
    
    private SiteList siteList;
    private Site site;

    private TextField name;
    private TextField uri;
    
    public EditSiteForm(SiteList siteList, Site site)
    {
    	// The form starts with no title; refresh sets it.
    	super(null);
		this.site = site;
		this.siteList = siteList;
    }
    
    public void commandAction(Command c, Displayable d)
    {
	Minuet.processCommandAction(c, d, this);
    }
    
    public void handleCommandAction(Command c, Displayable d)
    {
	try {  
	    if (c == save) {
		// The site object is changed in place, and then the list holding it is stored as a whole.
		site.setName(name.getString());
		site.setUri(uri.getString());
		RsManager.updateSiteList(siteList);
		Minuet.showLastScreenOrExit();
	    } else if (c == back) {
		Minuet.showLastScreenOrExit();
	    } else if (c == exit) {
		Minuet.exit();
	    }
	} catch (Error e) {
	    Globals.handleTrap(e);
	} catch (Exception e) {
	    Globals.handleTrap(e);
	}
    }

    public Navigatable refresh()
    {	
	deleteAll();
	removeCommand(save);
	removeCommand(back);
	removeCommand(exit);
	setTitle(LocalizationSupport.getMessage("L92"));
	save = new Command(LocalizationSupport.getMessage("L91"), Command.SCREEN, 1);
	back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 1);
	exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
	
	name = new TextField(LocalizationSupport.getMessage("L90")+":", site.getName(), Globals.MAX_SITE_NAME_SIZE, TextField.ANY);
	// A URL TextField throws if the stored address breaks its constraints or length limit. The
	// fallback builds an empty field so the form still opens.
	try {
	    uri = new TextField(LocalizationSupport.getMessage("L89")+":", site.getUri(), Globals.MAX_URI_SIZE, TextField.URL);
	} catch (Exception e) {
	    uri = new TextField(LocalizationSupport.getMessage("L89")+":", null, Globals.MAX_URI_SIZE, TextField.URL);
	}

	append(name);
	append(uri);
	
	addCommand(exit);
	addCommand(back);
	addCommand(save);
	// The listener is set once the commands exist, because handleCommandAction matches against
	// these exact instances.
	setCommandListener(this);
	return this;
    }

    public void freeResources()
    {
	return;
    }
    
    /**
     * Reports false for isTabbable, and handleTick does nothing.
     */
    public boolean isTabbable()
    {
	return false;
    }

    public void handleTick() 
    {
        return;
    }

    public String getName()
    {
	return LocalizationSupport.getMessage("L92");
    }   

    /**
     * MIDP ignores a null command here, but the host throws, and the screens remove their commands
     * before first making them.
     */
    public void removeCommand(Command c) {
        if (c != null) super.removeCommand(c);
    }
}
