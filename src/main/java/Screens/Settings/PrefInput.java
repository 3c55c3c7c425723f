/*
 * Shows a form where the user picks a keyboard type from one exclusive choice group and saves it
 * as an index into Preferences.keyboardType. Commands depend on firstTime: a first-time screen
 * offers exit and ok, otherwise back, cancel and ok. refresh must run before the screen is used,
 * since it creates the commands and the choice group.
 */
package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PrefInput extends Form implements CommandListener, Navigatable
{
    private Command ok;
    private Command cancel;
    private Command back;
    private Command exit;
    /**
     * Chooses between the exit command and the back and cancel pair when refresh builds the
     * commands.
     */
    private boolean firstTime;

    private ChoiceGroup keyboardType;    
    
    public PrefInput(boolean firstTime)
    {
        super(LocalizationSupport.getMessage("L88"));
        this.firstTime = firstTime;
    }

    public void commandAction(Command c, Displayable d)
    {
        Minuet.processCommandAction(c, d, this);
    }

    public void handleCommandAction(Command c, Displayable d)
    {
        try
        {
            if (c == ok)
            {                
                // The selected position is saved as the preference, so the append order in refresh
                // defines what each stored number means; shortcuts are reset before the save.
                Preferences.keyboardType = keyboardType.getSelectedIndex();
                Preferences.resetShortcuts();
                RsManager.updatePreferences();
                Minuet.showLastScreenOrExit();
            }
            else if (c == cancel || c == back)
            {
                Minuet.showLastScreenOrExit();
            }
            else if (c == exit)
            {
                Minuet.exit();
            }
        }
        catch (Error e) {
            Globals.handleTrap(e);
        }
        catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    public Navigatable refresh()
    {
        setCommandListener(this);
        // Old items and commands are removed before recreating them, so calling refresh again does
        // not stack duplicates.
        deleteAll();
        
        removeCommand(ok);
        removeCommand(cancel);
        removeCommand(back);
        removeCommand(exit);
        
        setTitle(LocalizationSupport.getMessage("L88"));
        
        ok = new Command(LocalizationSupport.getMessage("L107"), Command.OK, 1);
        if (firstTime)
        {
            exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
        }
        else
        {        
            cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 1);
            back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 1);
        }               
        
        keyboardType = new ChoiceGroup(LocalizationSupport.getMessage("L87")+":", Choice.EXCLUSIVE);
        keyboardType.append("Full Qwerty", null);
        keyboardType.append("SureType (e.g. 71xx)", null);
        keyboardType.append(LocalizationSupport.getMessage("L85"), null);
        // The stored index must be a valid position among the three choices, otherwise ChoiceGroup
        // rejects it.
        keyboardType.setSelectedIndex(Preferences.keyboardType, true);
        append(keyboardType);
        
        if (firstTime)
        {
            addCommand(exit);
        }
        else
        {
            addCommand(back);
            addCommand(cancel);
        }
        addCommand(ok);
                
        return this;
    }

    public void freeResources()
    {
        
    }

    public boolean isTabbable()
    {
        return false;
    }

    public void handleTick()
    {
    }

    public String getName()
    {
        return LocalizationSupport.getMessage("L88");
    }    

    /**
     * MIDP ignores a null command here, but the host throws, and the screens remove their commands
     * before first making them.
     */
    public void removeCommand(Command c) {
        if (c != null) super.removeCommand(c);
    }
}
