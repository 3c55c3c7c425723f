/*
 * Lets the user view and change eleven keyboard shortcuts and restore their defaults. The
 * constructor builds one ShortcutInputSegment per shortcut, giving each a numeric id counting up
 * from 0 and this screen as its callback. When a segment reports a new key, trigger uses that id
 * to choose which Preferences field receives it. The reset command instead restores every default,
 * saves the preferences and pushes the restored keys back into the segments. Commands arrive
 * through commandAction, which routes them through Minuet before handleCommandAction acts on them.
 */
package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Segments.Inputs.ShortcutInputSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class PrefShortcuts extends View implements CommandListener, Navigatable, Triggerable
{
// Commands
private Command reset, back, exitCommand;

// Segments
private ShortcutInputSegment
    open, backward, tabs, refresh, save, quicklist, bookmarks,
    preferences, pageUp, pageDown, top, bottom, exit;

/**
 * Constructor
 */
public PrefShortcuts()
{
removeShortcutCommands();

getTitleBar().setText(LocalizationSupport.getMessage("L70"));

// Ids start at 0 and rise by one per appended segment, so the order of the lines below must match
// the cases in trigger. For example, open gets 0, quicklist is appended fourth and gets 3, and
// exit gets 10. Moving a line without updating the switch would store a key in the wrong
// preference.
int cmdId = 0;

getMainSection().append(open = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L75"), Preferences.shortcutOpen, cmdId++, this));
getMainSection().append(backward = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L93"), Preferences.shortcutBackward, cmdId++, this));
getMainSection().append(tabs = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L11"), Preferences.shortcutTabs, cmdId++, this));
getMainSection().append(quicklist = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L150"), Preferences.shortcutQuicklist, cmdId++, this));
getMainSection().append(bookmarks = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L32"), Preferences.shortcutBookmarks, cmdId++, this));
getMainSection().append(preferences = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L119"), Preferences.shortcutPreferences, cmdId++, this));
getMainSection().append(pageUp = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L10"), Preferences.shortcutPageUp, cmdId++, this));
getMainSection().append(pageDown = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L9"), Preferences.shortcutPageDown, cmdId++, this));
getMainSection().append(top = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L178"), Preferences.shortcutTop, cmdId++, this));
getMainSection().append(bottom = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L179"), Preferences.shortcutBottom, cmdId++, this));
getMainSection().append(exit = new ShortcutInputSegment(this, LocalizationSupport.getMessage("L105"), Preferences.shortcutExit, cmdId++, this));

reset = new Command(LocalizationSupport.getMessage("L8"), Command.SCREEN, 1);
back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 2);
exitCommand = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);

addCommand(exitCommand);
addCommand(back);
addCommand(reset);
}

/**
 * Pass command on to the command processor
 *
 * @param c      Command
 * @param screen Screen
 */
public void commandAction(Command c, Displayable screen)
{
Minuet.processCommandAction(c, screen, this);
}

/**
 * Handle command
 *
 * @param c Command
 * @param s Screen
 */
public void handleCommandAction(Command c, Displayable s)
{
// Any Error or Exception raised while acting on a command is caught and handed to
// Globals.handleTrap instead of escaping to the caller.
try
    {
    if(c == reset)
        {
        // Defaults are restored and saved first. Each segment is then given its restored value so
        // the displayed keys agree with the stored ones, and the final redraw makes the change
        // visible.
        Preferences.resetShortcuts();
        RsManager.updatePreferences();
        open.setKey(Preferences.shortcutOpen);
        backward.setKey(Preferences.shortcutBackward);
        tabs.setKey(Preferences.shortcutTabs);
        quicklist.setKey(Preferences.shortcutQuicklist);
        bookmarks.setKey(Preferences.shortcutBookmarks);
        preferences.setKey(Preferences.shortcutPreferences);
        pageUp.setKey(Preferences.shortcutPageUp);
        pageDown.setKey(Preferences.shortcutPageDown);
        top.setKey(Preferences.shortcutTop);
        bottom.setKey(Preferences.shortcutBottom);
        exit.setKey(Preferences.shortcutExit);
        Minuet.processRedraw(this);
        }
    else if(c == back)
        {
        Minuet.showLastScreenOrExit();
        }
    else if(c == exitCommand)
        {
        Minuet.exit();
        }
    }
catch (Error e)
    {
    Globals.handleTrap(e);
    }
catch (Exception e)
    {
    Globals.handleTrap(e);
    }
}

/**
 * Refresh segments
 *
 * @return Navigatable
 */
public Navigatable refresh()
{
// The segments are built once in the constructor, so a refresh only reattaches this screen as the
// command listener and redraws.
setCommandListener(this);
Minuet.processRedraw(this);
return this;
}

/**
 * Nothing to free
 */
public void freeResources()
{
}

/**
 * Store the changed shortcut key in the preferences
 */
public void trigger(Object returnObj)
{
// The argument is the segment whose key changed. The id it was given in the constructor selects
// the Preferences field that receives its key. An id outside 0 to 10 falls through to default and
// changes nothing.
ShortcutInputSegment sis = (ShortcutInputSegment)returnObj;

switch(sis.getId())
    {
    case 0 :
        Preferences.shortcutOpen = sis.getKey();
        break;
    case 1 :
        Preferences.shortcutBackward = sis.getKey();
        break;
    case 2 :
        Preferences.shortcutTabs = sis.getKey();
        break;
    case 3 :
        Preferences.shortcutQuicklist = sis.getKey();
        break;
    case 4 :
        Preferences.shortcutBookmarks = sis.getKey();
        break;
    case 5 :
        Preferences.shortcutPreferences = sis.getKey();
        break;
    case 6 :
        Preferences.shortcutPageUp = sis.getKey();
        break;
    case 7 :
        Preferences.shortcutPageDown = sis.getKey();
        break;
    case 8 :
        Preferences.shortcutTop = sis.getKey();
        break;
    case 9 :
        Preferences.shortcutBottom = sis.getKey();
        break;
    case 10 :
        Preferences.shortcutExit = sis.getKey();
        break;
    default :
        break;
    }
}

/**
 * Get name
 *
 * @return Name
 */
public String getName()
{
return LocalizationSupport.getMessage("L7");
}
}
