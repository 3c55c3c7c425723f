/*
 * Shows a status page of the received byte count, memory use, cookie count and platform
 * properties, and offers commands to zero the byte count or delete all cookies. refresh rebuilds
 * the whole page from current values each time it runs, so both of those commands call it after
 * changing state to show the new figures. Commands are routed through Minuet into
 * handleCommandAction, where any Error or Exception goes to Globals.handleTrap.
 */
package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;
import Main.RsManager;

import Segments.TextSegment;

import Sites.CookieManager;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class PrefStatus extends View implements CommandListener, Navigatable
{
// Commands
private Command select, resetRxBytesCount, deleteAllCookies, back, exit;

/**
 * Constructor
 */
public PrefStatus()
{
removeShortcutCommands();

resetRxBytesCount = new Command("Reset Rx Bytes Count", Command.SCREEN, 1);
deleteAllCookies = new Command(LocalizationSupport.getMessage("L6"), Command.SCREEN, 2);
back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 3);
exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
addCommand(exit);
addCommand(back);
addCommand(deleteAllCookies);
addCommand(resetRxBytesCount);
select = new Command(LocalizationSupport.getMessage("L94"), Command.ITEM, 1);
addCommand(select);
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
try
    {
    if(c == resetRxBytesCount)
        {
        // Both parts of the displayed count are cleared: the stored total and the session counter,
        // which refresh adds together. The preferences are then saved so the zero is kept.
        Preferences.bytesReceived = 0;
        Preferences.resetRxBytesSession();
        RsManager.updatePreferences();
        refresh();
        }
    else if(c == deleteAllCookies)
        {
        CookieManager.deleteAllCookies();
        refresh();
        }
    else if(c == select)
        {
        // Choosing Select passes the platform's enter key to handleKeyPressRelease, so it behaves
        // like pressing enter.
        handleKeyPressRelease(Platform.getEnterKey());
        }
    else if(c == back)
        {
        Minuet.showLastScreenOrExit();
        }
    else if(c == exit)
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
setCommandListener(this);
// Existing segments are removed first, so a repeated refresh replaces the page instead of
// appending a second copy.
deleteAll();

getTitleBar().setText(LocalizationSupport.getMessage("L71"));
// The shown count is the session value plus the stored total. For example, 1200 bytes this session
// and 5000 stored shows 6200, and after the reset command both parts are 0.
getMainSection().append(new TextSegment(this, "Rx Bytes Count: " + (Preferences.getRxBytesSession() + Preferences.bytesReceived)));
// A collection is requested before memory is read, so the free and used figures count less
// unreachable memory. Used RAM is total minus free, each read in a separate call.
System.gc();
getMainSection().append(new TextSegment(this, "Total RAM: " + Runtime.getRuntime().totalMemory()));
getMainSection().append(new TextSegment(this, "Free RAM: " + Runtime.getRuntime().freeMemory()));
getMainSection().append(new TextSegment(this, "Used RAM: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
getMainSection().append(new TextSegment(this, "Cookies: " + CookieManager.getNumCookies()));
// System.getProperty returns null for a property the platform does not define, and string
// concatenation then shows the text "null".
getMainSection().append(new TextSegment(this, "Platform: " + System.getProperty("microedition.platform")));
getMainSection().append(new TextSegment(this, "Encoding: " + Platform.getCharset()));
getMainSection().append(new TextSegment(this, "Configuration: " + System.getProperty("microedition.configuration")));
getMainSection().append(new TextSegment(this, "Profiles: " + System.getProperty("microedition.profiles")));
getMainSection().append(new TextSegment(this, "Locale: " + System.getProperty("microedition.locale")));
getMainSection().append(new TextSegment(this, "Hostname: " + System.getProperty("microedition.hostname")));
getMainSection().append(new TextSegment(this, "File System: " + (Minuet.supportFile ? "Yes" : "No")));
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
 * Get name
 *
 * @return Name
 */
public String getName()
{
return LocalizationSupport.getMessage("L71");
}
}
