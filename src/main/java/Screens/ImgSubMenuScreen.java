/*
 * Offers two choices for an image segment: show it at the other size, or save it. refresh shows
 * one view option, original size when the image is fitted and fitted size otherwise, plus a save
 * option. trigger keeps the marks exclusive and records the choice in currChoice. On OK the screen
 * first returns to the previous screen, then either reloads the image through ImgLoader or opens
 * SaveFileScreen.
 */
package Screens;

import Main.Globals;
import Main.Minuet;

import Segments.ImgSegment;
import Segments.Inputs.SelectInputSegment;
import Segments.LabelSegment;

import Utils.ImgLoader;
import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ImgSubMenuScreen
    extends View
    implements CommandListener, Navigatable, Triggerable
{

    private Command ok;
    private Command cancel;
    
    private SelectInputSegment toViewOrigSize;
    private SelectInputSegment toViewFittedSize;
    private SelectInputSegment toSave;
      
    private ImgSegment iSeg;
    
    /**
     * 0 means view, the default that matches the initially checked view option; 1 means save.
     */
    private int currChoice;
    
    public ImgSubMenuScreen(ImgSegment iSeg)
    {
	removeShortcutCommands();
	this.iSeg = iSeg;
	currChoice = 0;
    }
    
    public void commandAction(Command c, Displayable d)
    {
	Minuet.processCommandAction(c, d, this);
    }
    
    public void handleCommandAction(Command c, Displayable d)
    {
	try {  
	    if (c == ok) {
		// The menu is left before the chosen action runs.
		Minuet.showLastScreenOrExit();		
		if (currChoice == 0) {
		    iSeg.view.getMainSection().setHighlightedSegment(iSeg);
		    ImgLoader imgLdr = ImgLoader.getInstance();
		    // Only one view field is ever created, so which one is non-null tells the direction. A
		    // fitted image got toViewOrigSize, so it is loaded with false and autoTranslate set;
		    // otherwise it is loaded with true.
		    if (toViewOrigSize != null) {
			iSeg.autoTranslate = true;
			if (imgLdr != null) {
			    imgLdr.loadAndAppendImage(iSeg, false);
			}
		    }
		    else {
			if (imgLdr != null) {
			    imgLdr.loadAndAppendImage(iSeg, true);
			}
		    }
		}
		else {
		    Minuet.showNewScreen(new SaveFileScreen(iSeg));
		}
	    } else if (c == cancel) {
		Minuet.showLastScreenOrExit();
	    }
	} catch (Error e) {
	    Globals.handleTrap(e);
	} catch (Exception e) {
	    Globals.handleTrap(e);
	}
    }
    
    public void trigger(Object obj)
    {
	boolean update = false;
	if (obj instanceof SelectInputSegment) {
	    if (obj == toViewOrigSize) {
		// Only one view option exists at a time, so choosing it only has to uncheck save.
		toViewOrigSize.setChecked(true);
		toSave.setChecked(false);
		currChoice = 0;
		update = true;
	    }
	    else if (obj == toViewFittedSize) {
		toViewFittedSize.setChecked(true);
		toSave.setChecked(false);
		currChoice = 0;
		update = true;
	    }
	    else if (obj == toSave) {
		toSave.setChecked(true);
		// Only one of the two view fields is set, hence the null checks.
		if (toViewOrigSize != null) {
		    toViewOrigSize.setChecked(false);
		}
		if (toViewFittedSize != null) {
		    toViewFittedSize.setChecked(false);
		}
		currChoice = 1;
		update = true;
	    }
	}
	// The screen is redrawn only when a known option changed its marks.
	if (update) {
	    Minuet.processRedraw(this);
	}
    }
    
    public Navigatable refresh()
    {	
	setCommandListener(this);
	deleteAll();
	removeCommand(ok);
	removeCommand(cancel);
	getTitleBar().setText(getName());
	ok = new Command(LocalizationSupport.getMessage("L107"), Command.SCREEN, 1);
	addCommand(ok);
	cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 2);
	addCommand(cancel);
	
	getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L165")));
	if (iSeg.isFitted) {
	    // The view option starts checked and save starts unchecked, matching currChoice 0.
	    toViewOrigSize = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L167"), false, true);
	    getMainSection().append(toViewOrigSize);
	}
	else {
	    toViewFittedSize = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L168"), false, true);
	    getMainSection().append(toViewFittedSize);
	}
	
	toSave = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L162"), false, false);
	getMainSection().append(toSave);

	Minuet.processRedraw(this);
	return this;
    }

    public void freeResources()
    {
	return;
    }

    public String getName()
    {
	return LocalizationSupport.getMessage("L164");
    }     
}
