/*
 * Offers a choice between saving a site as a bookmark or as a file, then hands the site to the
 * matching save screen. refresh builds the title, the ok and cancel commands, a label and two
 * SelectInputSegments. trigger keeps one of those segments checked and records the pick in
 * currChoice, which handleCommandAction reads when ok is chosen. The segments are created in
 * refresh, so trigger only works on them after refresh has run.
 */
package Screens;

import Main.Globals;
import Main.Minuet;

import Segments.Inputs.SelectInputSegment;
import Segments.LabelSegment;

import Sites.Site;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SaveSubMenuScreen extends View
        implements CommandListener, Navigatable, Triggerable {

    private Command ok;
    private Command cancel;

    private SelectInputSegment saveAsBookmark;
    private SelectInputSegment saveAsFile;

    private Site site;

    /**
     * 0 means bookmark and 1 means file; it starts at 0.
     */
    private int currChoice;


    public SaveSubMenuScreen(Site site) {
        // Shortcut commands are removed here and refresh does not add them back, so this screen
        // offers only ok and cancel.
        removeShortcutCommands();
        this.site = site;
        currChoice = 0;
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
            if (c == ok) {
                // Backs out of this menu before opening the chosen save screen; cancel does the
                // same backing out without opening anything.
                Minuet.showLastScreenOrExit();

                // Any value other than 0 opens SaveFileScreen. For example, picking the file
                // option sets currChoice to 1, and ok then opens SaveFileScreen for the same site.
                if (currChoice == 0) {
                    Minuet.showNewScreen(new SaveBookmarkScreen(site));
                } else {
                    Minuet.showNewScreen(new SaveFileScreen(site));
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


    public void trigger(Object obj) {
        boolean update = false;

        // Acts only on its own two segments and unchecks the other one, so the pair behaves as
        // radio buttons; any other object leaves the state unchanged and causes no redraw.
        if (obj instanceof SelectInputSegment) {
            if (obj == saveAsBookmark) {
                saveAsBookmark.setChecked(true);
                saveAsFile.setChecked(false);
                currChoice = 0;
                update = true;
            } else if (obj == saveAsFile) {
                saveAsBookmark.setChecked(false);
                saveAsFile.setChecked(true);
                currChoice = 1;
                update = true;
            }
        }

        if (update) {
            Minuet.processRedraw(this);
        }
    }

    /**
     * Inherits the doc comment from Navigatable.
     */
    public Navigatable refresh() {
        setCommandListener(this);

        deleteAll();

        // remove the commands
        removeCommand(ok);
        removeCommand(cancel);

        getTitleBar().setText(getName());

        // Old commands are removed before fresh ones are created, so repeated refreshes do not
        // stack duplicates; handleCommandAction matches commands by reference to these fields.
        ok = new Command(LocalizationSupport.getMessage("L107"), Command.SCREEN, 1);
        addCommand(ok);

        cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 2);
        addCommand(cancel);

        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L165")));

        saveAsBookmark = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L64"), false, true);
        getMainSection().append(saveAsBookmark);

        saveAsFile = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L162"), false, false);
        getMainSection().append(saveAsFile);

        Minuet.processRedraw(this);

        return this;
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
        return LocalizationSupport.getMessage("L164");
    }
}
