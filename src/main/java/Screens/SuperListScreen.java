package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.RsManager;

import Screens.Alerts.SimpleInfoAlert;

import Segments.CmdSegment;
import Segments.Segment;
import Segments.TextSegment;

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

/**
 * Lists every site list except the one at index 0. Selecting a list opens a SiteListScreen for it,
 * and lists can also be created or deleted here.
 */
public final class SuperListScreen extends View
        implements CommandListener, Navigatable, Triggerable {

    private Command select;
    private Command createList;
    private Command deleteList;

    private Vector superList;

    private String[] listNames;

    private int selectedIndex;

    /**
     * The segment position saved at the last key press, restored on refresh so returning here
     * keeps the highlight. It stays -1 until the first key press.
     */
    private int currSegIndex = -1;

    private SimpleInfoAlert deleteAlert;

    // constructors

    public SuperListScreen() {
        deleteAlert = null;
    }

    // inherited methods

    /**
     * Inherits the doc comment from Navigatable.
     */
    public Navigatable refresh() {
        setCommandListener(this);

        deleteAll();

        removeShortcutCommands();
        addShortcutCommands();

        getTitleBar().setText(LocalizationSupport.getMessage("L32"));

        removeCommand(createList);
        removeCommand(deleteList);
        removeCommand(select);

        createList = new Command(LocalizationSupport.getMessage("L1"), Command.SCREEN, 2);
        deleteList = new Command(LocalizationSupport.getMessage("L76"), Command.SCREEN, 3);

        // we start at position one: we do not want to show the Quick List.

        selectedIndex = 0;

        // get management lists added to the main section

        superList = RsManager.getAllSiteLists();

        select = new Command(LocalizationSupport.getMessage("L94"), Command.ITEM, 1);

        // Delete is offered only when a list is shown: the first list is never deleted here.
        if (superList.size() > 1) {
            addCommand(deleteList);
        }

        addCommand(createList);
        addCommand(select);

        // Sized to all lists, but slot 0 is never filled. This lets entries line up with command
        // ids, which are list indices.
        listNames = new String[superList.size()];

        // When only the list at index 0 exists, the empty-list text is shown instead.
        if (superList.size() > 1) {
            for (int i = 1; i < superList.size(); i++) {
                SiteList sl = (SiteList) superList.elementAt(i);
                listNames[i] = sl.getName();

                // append the list label
                CmdSegment seg = new CmdSegment(this, i, sl.getName(), Minuet.siteListIcon, true);
                getMainSection().append(seg);
            }
        } else {
            getMainSection().append(new TextSegment(this, LocalizationSupport.getMessage("L5")));
        }

        if (currSegIndex >= 0) {
            // reset the position
            getMainSection().setCurrSegmentIndex(currSegIndex);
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
            // get the current segment
            Segment seg = getMainSection().getSelectedSegment();

            // Records the target list before dispatching. A non-command segment gives -1, and with
            // no selection the previous index is kept.
            if (seg != null) {
                if (seg instanceof CmdSegment) {
                    CmdSegment cSeg = (CmdSegment) seg;

                    selectedIndex = cSeg.getCommandId();
                } else {
                    selectedIndex = -1;
                }
            }

            if (handleShortcutCommands(c)) {
                return;
            } else if (c == createList) {
                Minuet.showNewScreen(new NewListForm());
            } else if (c == deleteList) {
                deleteAlert = new SimpleInfoAlert
                        (LocalizationSupport.getMessage("L171"),
                        LocalizationSupport.getMessage("L76") + " (" + listNames[selectedIndex] + ")?",
                        true, false, true, this);
                Minuet.showNewScreen(deleteAlert);
            } else if (c == select) {
                handleKeyPressRelease(Platform.getEnterKey());
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    public void deleteList(String listName) {
        // The list removed is the one at selectedIndex, captured when delete was chosen.
        RsManager.removeSiteList(selectedIndex);
    }

    /**
     * Respond to a key press
     * @param key the key that was pressed
     * @return a boolean indicating whether the key press was responded to
     * or not (i.e. not known).
     */
    public boolean handleKeyPressRelease(Key key) {
        // Saved before any handling so the next refresh can restore this position.
        currSegIndex = getMainSection().getCurrSegmentIndex();
        boolean keyHandled = false;

        switch (key.action) {
            case Canvas.FIRE:
                // get the current segment
                Segment seg = getMainSection().getSelectedSegment();

                if (seg != null) {
                    if (seg instanceof CmdSegment) {
                        CmdSegment cSeg = (CmdSegment) seg;

                        selectedIndex = cSeg.getCommandId();
                        if (selectedIndex < 0) {
                            break;
                        }
                    } else {
                        // Non-command segments, such as the empty text, fall through to the
                        // default View handling.
                        break;
                    }
                }

                // SiteListScreen falls back to list 0 if this index is no longer valid.
                SiteListScreen siteListScreen = new SiteListScreen(selectedIndex);
                Minuet.showNewScreen(siteListScreen);

                keyHandled = true;
                break;
            default:
                break;
        }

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
        return LocalizationSupport.getMessage("L32");
    }

    /**
     * @see Utils.Triggerable
     */
    public void trigger(Object obj) {
        // Acts only on this screen's own confirmation and only on a yes answer. The alert is
        // cleared afterwards so a repeated trigger does nothing.
        if (obj == deleteAlert) {
            if (deleteAlert.gotYes) {
                deleteList(listNames[selectedIndex]);
            }
            deleteAlert = null;
        }
    }
}
