/*
 * Presents the general settings screen and edits private copies of the saved preferences until the
 * user accepts. The constructor and setupTempPreferences copy Preferences into fields, refresh
 * builds the segments from those fields, and trigger, which each segment calls back, updates the
 * fields and keeps each group of options showing a single choice. handleCommandAction writes the
 * changed fields back to Preferences, saves them through RsManager once and leaves the screen.
 * Cancel or back leaves Preferences untouched, so edits exist only inside this object until
 * accept.
 */
package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;
import Main.Scheme;

import Segments.Inputs.ButtonSegment;
import Segments.Inputs.SelectInputSegment;
import Segments.Inputs.TextInputSegment;
import Segments.LabelSegment;

import Sites.AutofillManager;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

public final class PrefGeneral extends View implements CommandListener, Navigatable, Triggerable
{
    /**
     * The three commands are created again on every refresh, so their labels are read from
     * LocalizationSupport each time the screen is rebuilt.
     */
    private Command accept;
    private Command cancel;
    private Command back;
    
    /**
     * Each plain field below holds the pending value of one preference, and the segment fields
     * next to it show or edit that value; trigger recognises callbacks by comparing the sender
     * against these segment references.
     */
    private boolean autoshowTitleStatus;
    private SelectInputSegment autoshowTitleStatusEnabled;
    private SelectInputSegment autoshowTitleStatusDisabled;
    /**
     * Holds one of the Preferences.START_SCREEN_* constants; each constant has its own select
     * segment below.
     */
    private int startScreen;
    private SelectInputSegment startScreenQuickList;
    private SelectInputSegment startScreenBookmarks;
    private SelectInputSegment startScreenHomePage;
    private SelectInputSegment startScreenOpenScreen;
    private String homePage;
    private TextInputSegment homePageInp;
    /**
     * Holds one of Font.SIZE_LARGE, SIZE_MEDIUM or SIZE_SMALL, matching the three font select
     * segments.
     */
    private int fontSize;
    private SelectInputSegment fontSizeLarge;
    private SelectInputSegment fontSizeMedium;
    private SelectInputSegment fontSizeSmall;
    /**
     * Holds one of the six Scheme constants offered below; on accept it is passed to
     * Scheme.getScheme.
     */
    private int schemeId;
    private SelectInputSegment schemeIdDefault;
    private SelectInputSegment schemeIdTropical;
    private SelectInputSegment schemeIdChocolate;
    private SelectInputSegment schemeIdDenim;
    private SelectInputSegment schemeIdSpice;
    private SelectInputSegment schemeIdGray;
    private boolean handleCookies;
    /**
     * The store-cookies box and the cookie-count input are created only when refresh runs with
     * handleCookies true.
     */
    private SelectInputSegment handleCookiesChkBox;
    private boolean storeCookies;
    private SelectInputSegment storeCookiesChkBox;
    private int numCookies;
    private TextInputSegment numCookiesInp;
    private int numHistory;
    private TextInputSegment numHistoryInp;
    private int numAutofills;
    private TextInputSegment numAutofillsInp;
    private ButtonSegment resetAllBookmarksBn;
    private ButtonSegment resetAllParametersBn;

    /**
     * Pending values are loaded here, so the screen starts from the preferences as they were when
     * it was constructed.
     */
    public PrefGeneral()
    {
        removeShortcutCommands();
        
        getMainSection().getCurrSegmentIndex();
        
        setupTempPreferences();
        
        getStatusBar().unhide();
    }

    /**
     * Overwrites every pending value with the stored one; besides the constructor, the reset
     * button calls it so the rebuilt screen shows the reset values and any unsaved edits are
     * dropped.
     */
    private void setupTempPreferences()
    {
        autoshowTitleStatus = Preferences.autoshowTitleStatus;
        startScreen = Preferences.startScreen;
        homePage = Preferences.homePage;
        fontSize = Preferences.fontSize;
        schemeId = Preferences.schemeId;
        handleCookies = Preferences.handleCookies;
        storeCookies = Preferences.storeCookies;
        numCookies = Preferences.numCookies;
        numHistory = Preferences.numHistory;
        numAutofills = Preferences.numAutofills;
    }

    /**
     * Passes the command to Minuet.processCommandAction together with this screen; the work for
     * each command is in handleCommandAction.
     */
    public void commandAction(Command c, Displayable d)
    {
        Minuet.processCommandAction(c, d, this);
    }

    public void handleCommandAction(Command c, Displayable d)
    {
        try
        {
            // needsUpdateScheme is set only by a font size or scheme change, while
            // needsUpdatePrefs is set by any change, so accepting with nothing changed skips the
            // save.
            boolean needsUpdateScheme = false;
            boolean needsUpdatePrefs = false;
            if (c == accept)
            {
                if (Preferences.autoshowTitleStatus != autoshowTitleStatus) {
                    Preferences.autoshowTitleStatus = autoshowTitleStatus;
                    needsUpdatePrefs = true;
                }
                if (Preferences.startScreen != startScreen) {
                    Preferences.startScreen = startScreen;
                    needsUpdatePrefs = true;
                }
                if (!StringHelper.equals(Preferences.homePage, homePage)) {
                    Preferences.homePage = homePage;
                    needsUpdatePrefs = true;
                }
                if (Preferences.fontSize != fontSize) {
                    Preferences.fontSize = fontSize;
                    needsUpdateScheme = true;
                    needsUpdatePrefs = true;
                }
                if (Preferences.schemeId != schemeId) {
                    Preferences.schemeId = schemeId;
                    needsUpdateScheme = true;
                    needsUpdatePrefs = true;
                }
                // Builds the scheme from the new id, then calls freeResources on every tab Minuet
                // reports; a null or empty tab list is skipped.
                if (needsUpdateScheme) {
                    Preferences.scheme = Scheme.getScheme(Preferences.schemeId);
                    Navigatable[] tabs = Minuet.getTabsList();
                    if (tabs != null && tabs.length>0)
                        for (int i=0; i<tabs.length; i++)
                            tabs[i].freeResources();
                }
                if (Preferences.handleCookies != handleCookies) {
                    Preferences.handleCookies = handleCookies;
                    needsUpdatePrefs = true;
                }
                if (Preferences.storeCookies != storeCookies) {
                    Preferences.storeCookies = storeCookies;
                    needsUpdatePrefs = true;
                }
                if (Preferences.numCookies != numCookies) {
                    Preferences.numCookies = numCookies;
                    needsUpdatePrefs = true;
                }
                if (Preferences.numHistory != numHistory) {
                    // Drops entries from the front until the list fits; for example 30 entries and
                    // a new limit of 20 remove 10, and the isEmpty check ends the loop if the
                    // limit is negative.
                    while (Preferences.history.size() > numHistory && !Preferences.history.isEmpty())
                        Preferences.history.removeElementAt(0);
                    Preferences.numHistory = numHistory;
                    needsUpdatePrefs = true;
                }
                if (Preferences.numAutofills != numAutofills) {
                    // AutofillManager is told the new count before Preferences.numAutofills
                    // changes, so Preferences still holds the old count during that call.
                    AutofillManager.adjustNumAutofills(numAutofills);
                    Preferences.numAutofills = numAutofills;
                    needsUpdatePrefs = true;
                }
                
                // A single save covers every changed field above.
                if (needsUpdatePrefs) RsManager.updatePreferences();
                
                // Both accept and cancel or back return to the previous screen; any other command
                // is ignored.
                Minuet.showLastScreenOrExit();
            }
            else if (c == cancel || c == back)
            {
                Minuet.showLastScreenOrExit();
            }   
        }
        catch (Error e) {
            // Any Error or Exception thrown while saving or navigating is passed to
            // Globals.handleTrap and not rethrown.
            Globals.handleTrap(e);
        }
        catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    /**
     * Rebuilds the whole screen from the pending fields, so rebuilding after the cookie toggle or
     * a reset keeps or shows the current choices, and returns this screen.
     */
    public Navigatable refresh()
    {
        setCommandListener(this);
        
        // The scroll position is read before deleteAll and restored at the end, so a rebuild does
        // not jump back to the top.
        int topDisplayedSeg = getMainSection().getTopDisplayedSeg();
        deleteAll();

        // The commands from the previous build are removed before new ones are made, so repeated
        // refreshes do not stack duplicates.
        removeCommand(accept);        
        removeCommand(cancel);
        removeCommand(back);
        
        getTitleBar().setText(LocalizationSupport.getMessage("L12"));
        
        accept = new Command(LocalizationSupport.getMessage("L55"), Command.SCREEN, 1);
        cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 4);
        back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 5);
        // add back command
        addCommand(back);
        addCommand(cancel);
        addCommand(accept);
        
        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L36")+":"));
        // The fourth argument is false for the grouped options and true for the two cookie
        // toggles; the last argument sets the initial checked state from the pending value.
        autoshowTitleStatusEnabled = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L35"), false, autoshowTitleStatus);
        getMainSection().append(autoshowTitleStatusEnabled);
                
        autoshowTitleStatusDisabled = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L34"), false, !autoshowTitleStatus);
        getMainSection().append(autoshowTitleStatusDisabled);
        
        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L33")+":"));  //Start-up screen
        
        startScreenQuickList = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L150"), false, startScreen==Preferences.START_SCREEN_QUICKLIST);
        getMainSection().append(startScreenQuickList);
        
        startScreenBookmarks = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L32"), false, startScreen==Preferences.START_SCREEN_BOOKMARKS);
        getMainSection().append(startScreenBookmarks);
        
        startScreenHomePage = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L31"), false, startScreen==Preferences.START_SCREEN_HOME_PAGE);
        getMainSection().append(startScreenHomePage);
        
        startScreenOpenScreen = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L30"), false, startScreen==Preferences.START_SCREEN_OPEN);
        getMainSection().append(startScreenOpenScreen);      
        
        // This test reads the saved Preferences.startScreen, not the pending startScreen field.
        if (Preferences.startScreen == Preferences.START_SCREEN_HOME_PAGE) {
            getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L31")+":"));
            // The home page text is limited to Globals.MAX_URI_SIZE characters.
            homePageInp = new TextInputSegment(this, this,null, homePage, Globals.MAX_URI_SIZE, TextField.ANY, 3);
            getMainSection().append(homePageInp);
        }
        
        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L29")+":")); //Font Size
        
        fontSizeLarge = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L28"), false, fontSize==Font.SIZE_LARGE);
        getMainSection().append(fontSizeLarge);
        
        fontSizeMedium = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L27"), false, fontSize==Font.SIZE_MEDIUM);
        getMainSection().append(fontSizeMedium);
        
        fontSizeSmall = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L26"), false, fontSize==Font.SIZE_SMALL);
        getMainSection().append(fontSizeSmall);
         
        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L25")+":")); //Color Scheme
        
        schemeIdDefault = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L24"), false, schemeId == Scheme.DEFAULT);
        getMainSection().append(schemeIdDefault);
        
        schemeIdTropical = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L23"), false, schemeId == Scheme.TROPICAL_PARADISE);
        getMainSection().append(schemeIdTropical);
        
        schemeIdChocolate = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L22"), false, schemeId == Scheme.BOX_OF_CHOCOLATE);
        getMainSection().append(schemeIdChocolate);
        
        schemeIdDenim = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L21"), false, schemeId == Scheme.DENIM);
        getMainSection().append(schemeIdDenim);
        
        schemeIdSpice = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L20"), false, schemeId == Scheme.SPICE_RACK);
        getMainSection().append(schemeIdSpice);
        
        schemeIdGray = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L19"), false, schemeId == Scheme.GRAY_SCALE);
        getMainSection().append(schemeIdGray);
        
        getMainSection().append(new LabelSegment(this, "Set Cookie Mode: (some devices have built-in support for cookies and are not affected by these settings)"));
                        
        handleCookiesChkBox = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L17"), true, handleCookies);
        getMainSection().append(handleCookiesChkBox);
       
        // These two controls appear only while pending cookie handling is on; the trigger for the
        // cookie box rebuilds the screen to add or remove them.
        if (handleCookies)
        {
            storeCookiesChkBox = new SelectInputSegment(this, this, LocalizationSupport.getMessage("L16"), true, storeCookies);
            getMainSection().append(storeCookiesChkBox);
            
            // Numeric fields allow at most 5 characters, so a typed value never exceeds 99999.
            numCookiesInp = new TextInputSegment(
                this, this, LocalizationSupport.getMessage("L14")+":", Integer.toString(numCookies), 
                5, TextField.NUMERIC
            );
            getMainSection().append(numCookiesInp);
        }
        
        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L13")+":"));
        numHistoryInp = new TextInputSegment(this, this, null, Integer.toString(numHistory), 5, TextField.NUMERIC);
        getMainSection().append(numHistoryInp);
        
        getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L153")+":"));
        numAutofillsInp = new TextInputSegment(this, this, null, Integer.toString(numAutofills), 5, TextField.NUMERIC);
        getMainSection().append(numAutofillsInp);
        
        getMainSection().append(new LabelSegment(this, "Reset Data"));
        
        // The two buttons act at once through trigger and do not wait for accept.
        resetAllBookmarksBn = new ButtonSegment(this, LocalizationSupport.getMessage("L42"), this);
        getMainSection().append(resetAllBookmarksBn);
        
        resetAllParametersBn = new ButtonSegment(this, LocalizationSupport.getMessage("L41"), this);
        getMainSection().append(resetAllParametersBn);
        
        getMainSection().setTopDisplayedSeg(topDisplayedSeg);
        
        return this;
    }
    
    /**
     * Empty: the screen keeps no resources to release here.
     */
    public void freeResources()
    {
        
    }
    
    public boolean isTabbable()
    {
        return false;
    }
    
    /**
     * Returns the same localized text used as the title bar text.
     */
    public String getName()
    {
        return LocalizationSupport.getMessage("L12");
    }

 
    /**
     * Called by each segment when it is activated or edited; the first if chain handles text
     * inputs and the second handles selections and buttons, and a sender matches at most one
     * branch.
     */
    public void trigger(Object obj)
    {
        if (obj == homePageInp)
        {
            // The home page text is stored exactly as typed, without checks.
            homePage = homePageInp.value;
        }
        else if (obj == numCookiesInp)
        {
            try {
                // A value that does not parse, such as an empty field, keeps the previous count;
                // this value is not range-checked here.
                numCookies = Integer.parseInt(numCookiesInp.value);
            } catch (Exception e) {}
        }
        else if (obj == numHistoryInp)
        {
            try {
                // A value that does not parse keeps the previous count; negative values are
                // allowed through and handled by the trimming loop on accept.
                numHistory = Integer.parseInt(numHistoryInp.value);
            } catch (Exception e) {}
        }
        else if (obj == numAutofillsInp)
        {
            try {
                numAutofills = Integer.parseInt(numAutofillsInp.value);
            } catch (Exception e) {}
            
            // Applied even when parsing failed; for example -3 becomes 0 and any value above
            // Preferences.MAX_AUTOFILLS becomes that maximum.
            if (numAutofills < 0)
                numAutofills = 0;
            else if (numAutofills > Preferences.MAX_AUTOFILLS)
                numAutofills = Preferences.MAX_AUTOFILLS;
        }
        ///
        /// Auto-show title status
        ///
        if (obj == autoshowTitleStatusEnabled || obj == autoshowTitleStatusDisabled)
        {
            if (obj == autoshowTitleStatusEnabled) autoshowTitleStatus = true;
            else autoshowTitleStatus = false;
            // Both segments are set explicitly so the pair always shows exactly one checked
            // option.
            autoshowTitleStatusEnabled.setChecked(autoshowTitleStatus);   
            autoshowTitleStatusDisabled.setChecked(!autoshowTitleStatus);            
        }
        ///
        /// Startup Screen
        ///
        else if (obj == startScreenQuickList || obj == startScreenBookmarks || obj == startScreenHomePage ||
                 obj == startScreenOpenScreen)
        {
            if (obj == startScreenQuickList)
                startScreen = Preferences.START_SCREEN_QUICKLIST;
            else if (obj == startScreenBookmarks)
                startScreen = Preferences.START_SCREEN_BOOKMARKS;
            else if (obj == startScreenHomePage)
                startScreen = Preferences.START_SCREEN_HOME_PAGE;
            else if (obj == startScreenOpenScreen)
                startScreen = Preferences.START_SCREEN_OPEN;
            
            // Every option in the group is reset from the new value, which unchecks the one chosen
            // before.
            startScreenQuickList.setChecked(startScreen == Preferences.START_SCREEN_QUICKLIST);
            startScreenBookmarks.setChecked(startScreen == Preferences.START_SCREEN_BOOKMARKS);
            startScreenHomePage.setChecked(startScreen == Preferences.START_SCREEN_HOME_PAGE);
            startScreenOpenScreen.setChecked(startScreen == Preferences.START_SCREEN_OPEN);
        }
        ///
        /// Font Size Selection
        ///
        else if (obj == fontSizeLarge || obj == fontSizeMedium || obj == fontSizeSmall)
        {
            // Any sender reaching the last branch is fontSizeSmall, because the enclosing
            // condition admits only the three font segments.
            if (obj == fontSizeLarge)
                fontSize = Font.SIZE_LARGE;
            else if (obj == fontSizeMedium)
                fontSize = Font.SIZE_MEDIUM;
            else
                fontSize = Font.SIZE_SMALL;
            
            fontSizeLarge.setChecked(fontSize == Font.SIZE_LARGE);
            fontSizeMedium.setChecked(fontSize == Font.SIZE_MEDIUM);
            fontSizeSmall.setChecked(fontSize == Font.SIZE_SMALL);
        }
        ///
        /// Color Schemes
        ///
        else if (obj == schemeIdDefault || obj == schemeIdTropical || obj == schemeIdChocolate || 
                 obj == schemeIdDenim || obj == schemeIdSpice || obj == schemeIdGray)
        {
            // The final branch covers schemeIdGray, the only sender left by the enclosing
            // condition.
            if (obj == schemeIdDefault)
                schemeId = Scheme.DEFAULT;
            else if (obj == schemeIdTropical)
                schemeId = Scheme.TROPICAL_PARADISE;
            else if (obj == schemeIdChocolate)
                schemeId = Scheme.BOX_OF_CHOCOLATE;
            else if (obj == schemeIdDenim)
                schemeId = Scheme.DENIM;
            else if (obj == schemeIdSpice)
                schemeId = Scheme.SPICE_RACK;
            else
                schemeId = Scheme.GRAY_SCALE;
            
            schemeIdDefault.setChecked(schemeId == Scheme.DEFAULT);
            schemeIdTropical.setChecked(schemeId == Scheme.TROPICAL_PARADISE);
            schemeIdChocolate.setChecked(schemeId == Scheme.BOX_OF_CHOCOLATE);
            schemeIdDenim.setChecked(schemeId == Scheme.DENIM);
            schemeIdSpice.setChecked(schemeId == Scheme.SPICE_RACK);
            schemeIdGray.setChecked(schemeId == Scheme.GRAY_SCALE);
        }
        ///
        /// Cookie Handling
        ///
        else if (obj == handleCookiesChkBox)
        {
            // Flips the pending value and rebuilds the screen so the store-cookies box and count
            // input are added or removed.
            handleCookies = !handleCookies;
            handleCookiesChkBox.setChecked(handleCookies);
            refresh();
        }
        else if (obj == storeCookiesChkBox)
        {
            storeCookies = !storeCookies;
            storeCookiesChkBox.setChecked(storeCookies);
        }
        ///
        /// Reset
        ///
        else if (obj == resetAllBookmarksBn)
        {
            // Acts on stored data immediately and only reports the outcome on the status bar.
            RsManager.resetAllSiteLists();            
            getStatusBar().setText(LocalizationSupport.getMessage("L40"));
        }
        else if (obj == resetAllParametersBn)
        {
            // Resets the stored preferences, reloads the pending fields from them and rebuilds, so
            // unsaved edits on this screen are discarded.
            Preferences.resetAllParameters();
            setupTempPreferences();
            refresh();
            getStatusBar().setText("All parameters have been reset.");
        }
    }
}
