/*
 * Shows the demo days left and a numeric key field, and checks the entered key when OK is pressed.
 * A full activation key clears installDateTime, saves the preferences and rebuilds all site lists.
 * A demo renewal key sets installDateTime to now and saves. A rejected key stores an error message
 * and calls refresh, which rebuilds the whole form with that message.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Utils.Encode;
import Utils.LocalizationSupport;
import Utils.Logger;
import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 
 * This is the class that handles the activation/upgrade form 
 * 
 */
public final class ActivationForm extends Form implements
		CommandListener, Navigatable {
	private Command ok;
	private Command cancel;
	private Command exit;

	private TextField key;

	private String title;
	private String msg;
	/**
	 * When true the form offers only Exit and OK, so the user cannot go back without a valid key.
	 */
	private boolean noReturnUnlessValidated;

	public ActivationForm(String title, String msg,
			boolean noReturnUnlessValidated) {
		super(title);

		this.title = title;
		this.msg = msg;
		this.noReturnUnlessValidated = noReturnUnlessValidated;
	}

	
	public void commandAction(Command c, Displayable d) {
		Minuet.processCommandAction(c, d, this);
	}
	
	
	public void handleCommandAction(Command c, Displayable d) {
		try {
			if (c == ok) {
				String keyString = key.getString();

				if (Encode.isActivationKey(keyString)) {
					Logger.event("Good Activation Key :)");

					// The key is good so we can be activated
					Preferences.installDateTime = 0;
					RsManager.updatePreferences();
					// Runs after the preferences are saved; resetAllSiteLists adds the category
					// lists only when Preferences.isDemo is false.
					RsManager.resetAllSiteLists();

					Minuet.showLastScreenOrExit();
				} else if (Encode.isDemoRenewKey(keyString)) {
					Logger.event("Good Demo Renew Key :)");

					// The key is good so we can be reset
					Preferences.installDateTime = System.currentTimeMillis();
					RsManager.updatePreferences();

					Minuet.showLastScreenOrExit();
				} else {
					Logger.event("Key is Bad :(");

					// The typed key is quoted in the message, which refresh appends below the
					// days-left line.
					msg = LocalizationSupport.getMessage("L103") + " \""
							+ key.getString() + "\" "
							+ LocalizationSupport.getMessage("L102");
					refresh();
				}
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
	
	
	public Navigatable refresh() {
		super.deleteAll();

		// New Command objects are made on every refresh, so the previous ones are removed first or
		// each refresh would add another copy; on the first call they are null.
		removeCommand(ok);
		removeCommand(cancel);
		removeCommand(exit);

		ok = new Command(LocalizationSupport.getMessage("L107"), Command.OK, 1);
		
		// cancel stays null in this mode, so no command ever matches it in handleCommandAction.
		if (noReturnUnlessValidated) {
			exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT,
					1);
		} else {
			cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL,
					1);
			exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
		}

		super.append(LocalizationSupport.getMessage("L148") + " "
				+ Preferences.demoDaysLeft() + " " + LocalizationSupport.getMessage("L147"));

		if (msg != null) {
			super.append(msg);
		}
		
		// Up to 32 characters, restricted to decimal input.
		key = new TextField(LocalizationSupport.getMessage("L104") + ":", null, 32,
				TextField.DECIMAL);
		super.append(key);

		if (noReturnUnlessValidated) {
			addCommand(exit);
		} else {
			addCommand(exit);
			addCommand(cancel);
		}

		addCommand(ok);
		setCommandListener(this);
		
		return this;
	}

	
	public void freeResources() {
		// No resources to free
	}
	

	public boolean isTabbable() {
		return false;
	}
	

	public void handleTick() { }
	

	public String getName() {
		return LocalizationSupport.getMessage("L101");
	}

    /**
     * MIDP ignores a null command here, but the host throws, and the screens remove their commands
     * before first making them.
     */
    public void removeCommand(Command c) {
        if (c != null) super.removeCommand(c);
    }
}
