package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;

import Segments.CmdSegment;
import Segments.Segment;
import Segments.TextSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Lists the screens from Minuet.getTabsList() that report isTabbable. Select switches to the
 * chosen screen, and delete removes it and rebuilds the list.
 */
public final class TabsScreen extends View
        implements CommandListener, Navigatable {

    private Command select;
    private Command delete;

    private Navigatable[] webCache;

    // constructors

    public TabsScreen() {
    }

    /**
     * Inherits doc comment from Navigatable.
     */
    public Navigatable refresh() {
        setCommandListener(this);

        boolean noHistory = true;

        deleteAll();

        removeShortcutCommands();
        addShortcutCommands();

        removeCommand(delete);
        removeCommand(select);

        getTitleBar().setText(LocalizationSupport.getMessage("L11"));

        delete = new Command(LocalizationSupport.getMessage("L76"), Command.SCREEN, 2);
        addCommand(delete);

        select = new Command(LocalizationSupport.getMessage("L94"), Command.SCREEN, 1);
        addCommand(select);

        webCache = Minuet.getTabsList();

        if (webCache != null) {
            if (webCache.length > 0) {

                // Walks the array backwards so the last entry is listed first. Each command id
                // keeps the entry's array index.
                for (int i = webCache.length - 1; i >= 0; i--) {
                    if (webCache[i].isTabbable()) {
                        getMainSection().append(new CmdSegment(this, i, webCache[i].getName(), Minuet.logoSmallPurple, true));
                        noHistory = false;
                    }
                }
            }
        }

        // This text appears when the tab array is null, empty or holds no tabbable entries.
        if (noHistory) {
            getMainSection().append(new TextSegment(this, LocalizationSupport.getMessage("L5")));
        }

        Minuet.processRedraw(this);
        return this;
    }

    // implementations from interface CommandListener

    /**
     * Respond to a Command issued on this Screen.
     * @param c the Command
     * @param d the Screen
     */
    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    /**
     * Do not call this method directly. It is called indirectly from
     * Minuet.processCommandAction.
     */
    public void handleCommandAction(Command c, Displayable d) {
        try {
            if (handleShortcutCommands(c)) {
                return;
            } else if (c == select) {
                handleKeyPressRelease(Platform.getEnterKey());
            } else if (c == delete) {
                // The delete command reuses the delete key path, so both remove a tab the same
                // way.
                handleKeyPressRelease(Platform.getDeleteKey());
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    /**
     * Respond to a key press
     * @param key the key that was pressed
     * @return a boolean indicating whether the key press was responded to
     * or not (i.e. not known).
     */
    public boolean handleKeyPressRelease(Key key) {

        // The base View gets the key first. Only keys it does not consume reach the tab actions
        // below.
        if (super.handleKeyPressRelease(key)) {
            return true;
        }

        if (key.action == Canvas.FIRE) {
            CmdSegment cSeg = getSelectedCommand();

            // No tab is selected, for example when the empty text is shown.
            if (cSeg == null) {
                return false;
            }

            Minuet.showScreen(cSeg.getCommandId());

            return true;
        } else if (Platform.isDeleteKey(key)) {
            CmdSegment cSeg = getSelectedCommand();

            if (cSeg == null) {
                return false;
            }

            // Removing a screen can shift the other indices, so the list is rebuilt at once to
            // renew the command ids.
            Minuet.removeScreen(cSeg.getCommandId());

            refresh();

            return true;
        }

        return false;
    }

    /**
     * Inherits the doc comment from Navigatable.
     */
    public void freeResources() {
    }

    /**
     * Inherits the doc comment from Navigatable.
     */
    public String getName() {
        return LocalizationSupport.getMessage("L11");
    }

    /**
     * Return the currently selected command or null if there are no commands
     * @return CmdSegment currently selected command
     */
    private CmdSegment getSelectedCommand() {
        // Stays null when nothing is selected or the selection is not a CmdSegment. instanceof is
        // false for null.
        CmdSegment cSeg = null;

        // get the current segment
        Segment seg = getMainSection().getSelectedSegment();

        if (seg instanceof CmdSegment) {
            cSeg = (CmdSegment) seg;
        }

        return cSeg;
    }
}
