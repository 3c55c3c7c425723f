/*
 * Lists the sites of one SiteList, chosen by its position in RsManager.getAllSiteLists, and lets
 * the user open, edit or delete a site. refresh builds one CmdSegment per site, and its command id
 * is the site's position in the list's Vector, so selectedIndex also serves as that position for
 * edit, delete and open. Deleting takes two steps. The delete command shows a SimpleInfoAlert with
 * this screen as its Triggerable, and trigger removes the site only if the alert reports yes.
 * selectedIndex must stay unchanged between showing the alert and trigger.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.RsManager;

import Screens.Alerts.SimpleInfoAlert;

import Segments.CmdSegment;
import Segments.Segment;
import Segments.TextSegment;

import Sites.Site;
import Sites.SiteList;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SiteListScreen extends View
        implements CommandListener, Navigatable, Triggerable {

    private Command select;
    private Command edit;
    private Command delete;

    /**
     * Position of the shown list in RsManager.getAllSiteLists; getSiteList resets it to 0 when it
     * falls out of range.
     */
    private int siteListIndex;

    /**
     * Site names captured at refresh and indexed like the Vector; the delete prompt uses them.
     */
    private String[] siteLabels;
    private int numSites;
    private int selectedIndex;

    /**
     * Non-null only while a delete confirmation is pending; trigger compares against it so that
     * other callers are ignored.
     */
    private SimpleInfoAlert deleteAlert;

    // constructors

    public SiteListScreen(int siteListIndex) {
        this.siteListIndex = siteListIndex;
        deleteAlert = null;
    }

    // inherited methods

    /**
     * Inherits the doc comment from Navigatable.
     */
    public Navigatable refresh() {
        SiteList siteList = getSiteList();

        setCommandListener(this);

        deleteAll();

        removeShortcutCommands();
        addShortcutCommands();

        String title = siteList.getName();
        // The list stored under the name QuickList is shown under a localized title instead.
        if (title.equals("QuickList")) {
            title = LocalizationSupport.getMessage("L150");
        }
        getTitleBar().setText(title);

        removeCommand(edit);
        removeCommand(delete);
        removeCommand(select);

        edit = new Command(LocalizationSupport.getMessage("L77"), Command.SCREEN, 2);
        delete = new Command(LocalizationSupport.getMessage("L76"), Command.SCREEN, 3);
        // Edit, delete and select only apply when there is at least one site, so an empty list
        // gets only the shortcut commands.
        if (!siteList.getVector().isEmpty()) {
            addCommand(delete);
            addCommand(edit);

            select = new Command(LocalizationSupport.getMessage("L94"), Command.SCREEN, 1);
            addCommand(select);
        }

        // get sites added to the main section

        numSites = siteList.getVector().size();

        siteLabels = new String[numSites];

        selectedIndex = 0;

        if (numSites > 0) {
            // For sites A, B and C the segments get ids 0, 1 and 2 in that order, matching
            // elementAt on the Vector.
            for (int i = 0; i < numSites; i++) {
                Site site = (Site) siteList.getVector().elementAt(i);
                siteLabels[i] = site.getName();

                // append the site label
                getMainSection().append(new CmdSegment(this, i, siteLabels[i], Minuet.siteIcon, true));
            }
        } else {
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
            SiteList siteList = getSiteList();

            // get the current segment
            Segment seg = getMainSection().getSelectedSegment();

            // With no segment selected, the previous selectedIndex is kept; a segment that is not
            // a command sets it to -1.
            if (seg != null) {
                if (seg instanceof CmdSegment) {
                    CmdSegment cSeg = (CmdSegment) seg;

                    selectedIndex = cSeg.getCommandId();
                } else {
                    selectedIndex = -1;
                }
            }

            // The selection is captured before shortcut handling, so edit and delete below act on
            // the current row.
            if (handleShortcutCommands(c)) {
                return;
            }

            if (c == edit) {
                Site site = (Site) siteList.getVector().elementAt(selectedIndex);

                Minuet.showNewScreen(new EditSiteForm(siteList, site));
            } else if (c == delete) {

                // For a selected site named B, the prompt reads the L76 message followed by (B)?.
                deleteAlert = new SimpleInfoAlert
                        (LocalizationSupport.getMessage("L171"),
                        LocalizationSupport.getMessage("L76") + " (" + siteLabels[selectedIndex] + ")?",
                        true, false, true, this);
                Minuet.showNewScreen(deleteAlert);
            } else if (c == select) {
                // Select reuses the FIRE path of handleKeyPressRelease, so the command and the key
                // open a site the same way.
                handleKeyPressRelease(Platform.getEnterKey());
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    public void deleteSite(Site site) {
        RsManager.removeSiteFromList(site, getSiteList());
    }

    /**
     * Respond to a key press
     * @param key the key that was pressed
     * @return a boolean indicating whether the key press was responded to
     * or not (i.e. not known).
     */
    public boolean handleKeyPressRelease(Key key) {
        boolean keyHandled = false;

        switch (key.action) {
            case Canvas.FIRE:

                Segment seg = getMainSection().getSelectedSegment();

                if (seg != null) {
                    if (seg instanceof CmdSegment) {
                        CmdSegment cSeg = (CmdSegment) seg;

                        selectedIndex = cSeg.getCommandId();

                        // A negative command id leaves the switch without opening anything.
                        if (selectedIndex < 0) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                Site site = (Site) getSiteList().getVector().elementAt(selectedIndex);

                WebDisplayScreen webScreen = new WebDisplayScreen(site);
                Minuet.showNewScreen(webScreen);

                keyHandled = true;
                break;
            default:
                break;
        }

        // Keys this screen does not use, and FIRE on a row that is not a site, go to the inherited
        // View handling.
        if (!keyHandled) {
            keyHandled = super.handleKeyPressRelease(key);
        }

        return keyHandled;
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
        return getSiteList().getName();
    }

    // private methods

    private SiteList getSiteList() {
        Vector allLists = RsManager.getAllSiteLists();

        // Example: with two lists and siteListIndex 3, the index becomes 0 and stays 0, so the
        // first list is shown.
        if (siteListIndex >= allLists.size()) {
            siteListIndex = 0;
        }

        return (SiteList) allLists.elementAt(siteListIndex);
    }

    /**
     * @see Utils.Triggerable
     */
    public void trigger(Object obj) {
        if (obj == deleteAlert) {
            if (deleteAlert.gotYes) {
                // Uses the selectedIndex stored when delete was chosen to find the site.
                Site site = (Site) getSiteList().getVector().elementAt(selectedIndex);
                deleteSite(site);
            }
            // Clearing the field means a later trigger from the same alert is ignored.
            deleteAlert = null;
        }
    }
}
