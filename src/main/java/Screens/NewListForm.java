/*
 * Gives a form where the user types a name for a new site list and saves it. refresh() creates the
 * title, the single text field and the three commands, so it must run before any command can
 * arrive, because handleCommandAction compares against the Command objects it makes. Saving builds
 * a SiteList from the field text, passes it to RsManager through addSiteList and then
 * updateSiteList, and leaves with showLastScreenOrExit. Back leaves the same way without saving.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.RsManager;

import Sites.SiteList;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NewListForm extends Form implements CommandListener, Navigatable{
    private Command save;
    private Command back;
    private Command exit;
    private TextField listName;

    public NewListForm(){
        // The title is left null here and set in refresh().
        super(null);
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    /**
     * Reached through Minuet.processCommandAction. Any Error or Exception thrown while storing the
     * list goes to Globals.handleTrap instead of escaping.
     */
    public void handleCommandAction(Command c, Displayable d) {
        try {
            if(c == save){
                SiteList sl = new SiteList(listName.getString());
                RsManager.addSiteList (sl, 1);
                RsManager.updateSiteList(sl);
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

    public Navigatable refresh() {
        // The form is rebuilt on every call, so the earlier field and commands are cleared first
        // and repeated refreshes don't stack duplicates.
        deleteAll();
        removeCommand(save);
        removeCommand(back);
        removeCommand(exit);

        setTitle(LocalizationSupport.getMessage("L80"));

        save = new Command(LocalizationSupport.getMessage("L91"), Command.SCREEN, 1);
        back  = new Command(LocalizationSupport.getMessage("L93"), Command.BACK , 1);
        exit  = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);

        // The field starts with the L79 text and accepts up to Globals.MAX_SITELIST_NAME_SIZE
        // characters of any kind.
        listName = new TextField(LocalizationSupport.getMessage("L90")+":",LocalizationSupport.getMessage("L79"),Globals.MAX_SITELIST_NAME_SIZE,TextField.ANY);
        
        append(listName);
        
        addCommand(exit);
        addCommand(back);
        addCommand(save);

        setCommandListener(this);

        return this;
    }

    public void freeResources() {}

    public boolean isTabbable(){
	return false;
    }

    public void handleTick() {}

    public String getName() {
        return LocalizationSupport.getMessage("L80");
    }

    /**
     * MIDP ignores a null command here, but the host throws, and the screens remove their commands
     * before first making them.
     */
    public void removeCommand(Command c) {
        if (c != null) super.removeCommand(c);
    }
}
