/*
 * Lets the user edit the find text and the case and whole-word options, then runs the find on the
 * web display screen passed to the constructor. The constructor copies the three saved values from
 * Preferences into working fields. refresh builds the commands and input segments from those
 * fields, and trigger keeps the fields in step as the segments change. handleOk is reached from
 * the OK command or the enter key. It writes any changed value back to Preferences, persists them
 * at most once, runs the search on the web view and returns to the previous screen. Cancel leaves
 * Preferences untouched, so edits are dropped.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;
import Main.RsManager;

import Segments.Inputs.SelectInputSegment;
import Segments.Inputs.TextInputSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class EditFindScreen
    extends View
    implements CommandListener, Navigatable, Triggerable
{

    /**
     * The commands are recreated on every refresh, and handleCommandAction compares by identity,
     * so these fields must hold the instances that were added.
     */
    private Command ok;
    private Command cancel;
    private Command exit;
   
    private TextInputSegment findStringInp;
    private SelectInputSegment caseSensitiveInp;
    private SelectInputSegment wholeWordInp;
   
    private WebDisplayScreen webView;
   
    /**
     * Working copies of the find settings; they reach Preferences only through handleOk.
     */
    private String findString;
    private boolean caseSensitive;
    private boolean wholeWord;
     
    public EditFindScreen(WebDisplayScreen webView)
    {
	this.webView = webView;
	findString = Preferences.findString;
	caseSensitive = Preferences.findCaseSensitive;
	wholeWord = Preferences.findWholeWord;
	removeShortcutCommands();     	
    }
    
    public void commandAction(Command c, Displayable d)
    {
	Minuet.processCommandAction(c, d, this);
    }
    
    public void handleCommandAction(Command c, Displayable d)
    {
	// Errors and exceptions alike are routed to Globals.handleTrap instead of propagating out of
	// the command handler.
	try {
	    if (c == ok) {
		handleOk();
	    } else if (c == cancel) {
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
    
    public void trigger(Object obj)
    {
	if (obj instanceof TextInputSegment) {
	    if (obj == findStringInp) {
		// The text segment reports through trigger, so its value is copied here, and handleOk
		// later reads it.
		findString = findStringInp.value;
	    } 
	}
	else if (obj instanceof SelectInputSegment) {
	    if (obj == caseSensitiveInp) {
		// Each trigger flips the field and the check mark together. For example, a tap while
		// caseSensitive is false makes it true and shows the box checked.
		caseSensitive = !caseSensitive;
		caseSensitiveInp.setChecked(caseSensitive);		
	    }
	    else if (obj == wholeWordInp) {
		wholeWord = !wholeWord;
		wholeWordInp.setChecked(wholeWord);
	    }
	}	    
    }

    public boolean handleKeyPressRelease(Key key)
    {
	// The base View gets the key first; only an enter key it leaves unhandled acts as OK.
	if (super.handleKeyPressRelease(key)) {
	    return true;
	}
	else if (Platform.isEnterKey(key)) {
	    handleOk();
	    return true;
	}
	return false;
    }

    public Navigatable refresh()
    {	
	setCommandListener(this);
	Minuet.textInputMode = getTextEditMode();
	// Content and commands are cleared before being rebuilt, so calling refresh again does not
	// duplicate them.
	deleteAll();
	removeCommand(ok);
	removeCommand(cancel);
	removeCommand(exit);
	getTitleBar().setText(LocalizationSupport.getMessage("L155"));
	ok = new Command(LocalizationSupport.getMessage("L107"), Command.SCREEN, 1);
	cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 2);
	exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
	addCommand(exit);
	addCommand(cancel);
	addCommand(ok);
	
	// The field is seeded from the working copy and capped at 256 characters, so typed text
	// survives a later refresh.
	findStringInp = new TextInputSegment(this, this, LocalizationSupport.getMessage("L159")+":", findString, 256, TextField.ANY);
	getMainSection().append(findStringInp);
	
	// Both check boxes start from the working copies, not from Preferences.
	caseSensitiveInp = new SelectInputSegment(this, this, "Match Case", true, caseSensitive);
	getMainSection().append(caseSensitiveInp);
	wholeWordInp = new SelectInputSegment(this, this, "Whole Word", true, wholeWord);
	getMainSection().append(wholeWordInp);
	Minuet.processRedraw(this);
	return this;
    }

    public void freeResources()
    {
	return;
    }
    
    public String getName()
    {
	return LocalizationSupport.getMessage("L75");
    }

    private void handleOk()
    {
	boolean updatePreferences = false;

	// If someone is messing with us we need to protect ourselves:
	if (findString == null) {
	    // A null text becomes empty, so the comparison and the status text below always get a
	    // string.
	    findString = "";
	}


	// Check again if anything's changed:
	if (!StringHelper.equals(Preferences.findString, findString)) {
	    Preferences.findString = findString;
	    updatePreferences = true;
	}
	if (Preferences.findCaseSensitive != caseSensitive) {
	    Preferences.findCaseSensitive = caseSensitive;
	    updatePreferences = true;
	}
	if (Preferences.findWholeWord != wholeWord) {
	    Preferences.findWholeWord = wholeWord;
	    updatePreferences = true;
	}

	if (updatePreferences) {
	    // Persist the changed find settings.
	    RsManager.updatePreferences();
	}

	// Run the find on the page with the current settings:
	    webView.getMainSection().checkFind(Preferences.findString, Preferences.findCaseSensitive,  Preferences.findWholeWord);

	// The status bar echoes the searched text in quotes, for example Find: "cat".
	webView.getStatusBar().setText("Find: \""+findString+"\"");
	// The screen goes back only after the find has run on the web view.
	Minuet.showLastScreenOrExit();
    }
    
}
