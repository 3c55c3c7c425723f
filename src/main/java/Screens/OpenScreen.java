/*
 * Lets the user type a URL, or pick one from the URL history in Preferences.history, and open it.
 * The user can also bookmark it, delete a history entry or, where Minuet.supportFile is set, move
 * to the file browser. refresh() rebuilds the commands, the URL text field and the history list on
 * every call. Edits to the field reach the static uri through trigger(). Opening a typed URL adds
 * it to the history, dropping the oldest entry when full, and stores the preferences through
 * RsManager before the web screen is shown.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;
import Main.RsManager;

import Segments.CmdSegment;
import Segments.DittoSegment;
import Segments.Inputs.TextInputSegment;
import Segments.LabelSegment;
import Segments.Segment;

import Sites.Site;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/** 
 * Allow the user to manually enter a URL to open.  It offers
 * a URL-like text field for editing, but also responds to
 * selection of links on the screen to be opened.  The links on
 * the screen are the entries of the URL history.
 */
public final class OpenScreen extends View implements CommandListener, Navigatable, Triggerable {

    private Command go;
    private Command edit;
    private Command save;
    private Command delete;
    private Command openFile;
    private TextInputSegment input;
    
    // Remember the most-recently-entered URL so user doesn't have to
    // retype it if they leave the open screen and then come back.
    private static String uri = "http://www.";

    /**
     * Optionally reset the remembered URL to its default prefix.
     */
    public OpenScreen(boolean resetUri) {
        if (resetUri) {
            uri = "http://www.";
        }
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    /**
     * Shortcut commands are tried first. Edit and delete feed the platform's enter and delete keys
     * to handleKeyPressRelease, so the menu and the keyboard share one path.
     */
    public void handleCommandAction(Command c, Displayable d) {
        try {
            if (handleShortcutCommands(c)) {
                return;
            }
            if (c == go) {
                openUri();
                return;
            } else if (c == edit) {
                // With a history entry selected, edit copies it into uri and refresh() puts it
                // into the text field. Otherwise the enter key goes to handleKeyPressRelease,
                // where the base View handles it first.
                String selectedUri = getSelectedUri();
                if (selectedUri != null) {
                    uri = selectedUri;
                    refresh();
                    return;
                }
                handleKeyPressRelease(Platform.getEnterKey());
                return;
            } else if (c == save) {
                // Bookmarks the selected history entry, or else the typed URL. With neither,
                // nothing happens.
                String selectedUri = getSelectedUri();
                if (StringHelper.isNull(selectedUri)) {
                    selectedUri = uri;
                    if (StringHelper.isNull(selectedUri)) {
                        return;
                    }
                }
                Site site = new Site(selectedUri, selectedUri);
                Minuet.showNewScreen(new SaveBookmarkScreen(site));
                return;
            } else if (c == delete) {
                handleKeyPressRelease(Platform.getDeleteKey());
                return;
            } else if (Minuet.supportFile && c == openFile) {
                // This screen is closed before the file browser is shown.
                Minuet.showLastOrHomeScreen();
                Minuet.showNewScreen(new OpenFileScreen());
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

	/**
	 * The text field reports its new value here, so uri keeps the last entry for later visits to
	 * this screen.
	 */
	public void trigger(Object obj) {
	    if (obj instanceof TextInputSegment) {
	        uri = ((TextInputSegment)obj).value;
	    }
	}

    public boolean handleKeyPressRelease(Key key) {
        if (super.handleKeyPressRelease(key)) {
            return true;
        }
        
        if (key.action == Canvas.FIRE) {
            openUri();
            return true;
        }
        
        // Removes only the first history entry equal to the selected text, then saves the
        // preferences and rebuilds the list. When no CmdSegment is selected, the key is just
        // consumed.
        if (Platform.isDeleteKey(key)) {
            String selectedUri = getSelectedUri();
            if (StringHelper.isNull(selectedUri)) {
                return true;
            }

            if (Preferences.history.isEmpty()) {
                return true;
            }
            
            int index = 0;
            while (index < Preferences.history.size()) {
                String s = (String)Preferences.history.elementAt(index); 
                if (selectedUri.equals(s)) {
                    break;
                }
                index++;
            }
            
            if (index < Preferences.history.size()) {
                Preferences.history.removeElementAt(index);
                RsManager.updatePreferences();
                refresh();
            }
            return true;
        }
        
        return false;
    }

    public Navigatable refresh() {
        setCommandListener(this);
        Minuet.textInputMode = getTextEditMode();

        deleteAll();
        removeShortcutCommands();
        addShortcutCommands();
        removeCommand(go);
        removeCommand(edit);
        removeCommand(save);
        if (Minuet.supportFile) {
            removeCommand(openFile);
        }
        removeCommand(delete);

        getTitleBar().setText(LocalizationSupport.getMessage("L75"));
        
        go = new Command(LocalizationSupport.getMessage("L78"), Command.SCREEN, 1);
        edit  = new Command(LocalizationSupport.getMessage("L77"),   Command.SCREEN, 2);
        save = new Command(LocalizationSupport.getMessage("L91"), Command.SCREEN, 3);
        delete  = new Command(LocalizationSupport.getMessage("L76"),   Command.SCREEN, 4);
        if (Minuet.supportFile) {
            openFile = new Command(LocalizationSupport.getMessage("L166"), Command.SCREEN, 5);
        }
        if (Minuet.supportFile) {
            addCommand(openFile);
        }
        addCommand(delete);
        addCommand(save);
        addCommand(edit);
        addCommand(go);

        input = new TextInputSegment(this, this, LocalizationSupport.getMessage("L74") + ":", uri, Globals.MAX_URI_SIZE, TextField.URL);
        getMainSection().append(input);

        // History is listed newest first: with entries [a, b, c], c is shown at the top. Each
        // entry's command id is its index in the vector.
        int numHistory = Preferences.history.size();
        if (numHistory > 0) {
            getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L73") + ":"));
            for (int i = numHistory-1; i >= 0; i--) {
                String tmp = (String)Preferences.history.elementAt(i);
                getMainSection().append(new CmdSegment(this, i,tmp, null, true));
            }
        }

        Minuet.processRedraw(this);
        return this;
    }

    public void freeResources() {}

    public String getName() {
        return LocalizationSupport.getMessage("L160");
    }
    
    /**
     * A selected history entry is opened as it is; only a typed URL is written to the history.
     */
    private void openUri() {
        String selectedUri = getSelectedUri();
        if (StringHelper.isNull(selectedUri)) {
            selectedUri = uri;
            if (StringHelper.isNull(selectedUri)) {
                return;
            }

            // If this is not a selected history item, then save it in history as long as it's not duplicated.
            if (Preferences.numHistory>0 && ( Preferences.history.isEmpty() ||
                    !uri.equals(Preferences.history.lastElement()))) {
                // With numHistory 0 nothing is saved. When the history is full, the oldest entry
                // at index 0 is dropped first: with numHistory 3 and [a, b, c], typing d leaves
                // [b, c, d].
                if (Preferences.history.size() >= Preferences.numHistory) {
                    Preferences.history.removeElementAt(0);
                }
                Preferences.history.addElement(uri);
                RsManager.updatePreferences();
            }
        }

        Site site = new Site(selectedUri, selectedUri);
        WebDisplayScreen webScreen = new WebDisplayScreen(site);
        // The open screen is closed before the web screen is shown.
        Minuet.showLastScreenOrExit();
        Minuet.showNewScreen(webScreen);
    }
    
    /**
     * Returns null unless a CmdSegment is selected. The segment's text is joined with the text of
     * each DittoSegment from getDittoSegments(), in order, to form the URL.
     */
    private String getSelectedUri() {
        String selectedUri = null;
        Segment seg = getMainSection().getSelectedSegment();
        if (seg != null) {
            if (seg instanceof CmdSegment) {
                CmdSegment cSeg = (CmdSegment)seg;
                selectedUri = cSeg.text;
                
                DittoSegment[] dSegs = seg.getDittoSegments();
                if (dSegs != null) {
                    for (int i = 0; i < dSegs.length; i++) {
                        selectedUri += dSegs[i].text;
                    }
                }
            }
        }
        return selectedUri;
    }
}
