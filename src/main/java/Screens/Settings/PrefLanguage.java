/*
 * Shows a form that picks the interface language from a fixed list and stores the matching locale
 * string through Preferences.setLocale. The constructor builds the commands and the choice group
 * once, and refresh only reattaches the listener. On ok the localized text and shortcuts are reset
 * and preferences saved.
 */
package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PrefLanguage extends Form implements CommandListener, Navigatable
{
    private Command ok;
    private Command cancel;
    private Command back;
    private Command exit;
    private boolean firstTime;
    
    private ChoiceGroup locale;
    
    /**
     * Parallel to localeStringNames: position i of one array goes with position i of the other,
     * and the selected index chooses the stored string.
     */
    private String[] localeStrings =
    {
        "",
        "en-US",
        "zh-CN",
        "zh-HK"
    };
    private String[] localeStringNames =
    {
        "Auto (Device Setting)",
        "English (US)",
        "\u7b80\u4f53\u4e2d\u6587 (China)",
        "\u7e41\u9ad4\u4e2d\u6587 (HK)"
    };

    public PrefLanguage(boolean firstTime)
    {
        super(LocalizationSupport.getMessage("L149"));
        this.firstTime = firstTime;
        ok = new Command(LocalizationSupport.getMessage("L107"), Command.OK, 1);
        if (firstTime)
        {
            exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
        }
        else
        {        
            cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 1);
            back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 1);
            // Unlike the first-time case, this branch also offers exit, so exit is added in both
            // branches below.
            exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
        }               
        
        locale = new ChoiceGroup(null, Choice.EXCLUSIVE);
        // Preselects the entry equal to Preferences.getLocale(); with no match, or when
        // StringHelper.isNull reports Preferences.locale, the first entry is used.
        int selected = -1;
        for (int i=0; i<localeStrings.length; i++)
        {
            locale.append(localeStringNames[i], null);
            if (localeStrings[i].equals(Preferences.getLocale()))
            {
                selected = i;
            }
        }
        if (selected < 0 || StringHelper.isNull(Preferences.locale)) selected = 0;
        locale.setSelectedIndex(selected, true);
        append(locale);
        
        if (firstTime)
        {
            addCommand(exit);
        }
        else
        {
            addCommand(exit);
            addCommand(back);
            addCommand(cancel);
        }
        addCommand(ok);        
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
                // The locale is stored before LocalizationSupport.reset and resetShortcuts run,
                // then saved through RsManager.
                Preferences.setLocale(localeStrings[locale.getSelectedIndex()]);
                LocalizationSupport.reset();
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

    /**
     * The form is built once in the constructor, so it keeps its selection between visits and only
     * the listener is set here.
     */
    public Navigatable refresh()
    {
        setCommandListener(this);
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
        return "Language Set-up";
    }    
}
