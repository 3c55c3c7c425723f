/*
 * Lets the user type a folder name and creates that folder under Preferences.currPath on a
 * low-priority background thread. The typed value reaches folderName through trigger. Both the
 * Create command and the fire key start the thread and then return to the previous screen at once,
 * without waiting. On success run appends the name to currPath, moving the current path into the
 * new folder; on failure it shows an alert.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;

import Screens.Alerts.SimpleInfoAlert;

import Segments.Inputs.TextInputSegment;
import Segments.Segment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 
 * This class provides a form to allow the user to 
 * create a folder on the file system
 * 
 */
public final class CreateFolderScreen extends View implements CommandListener, Navigatable, Triggerable, Runnable {
	private Command create;
	private Command cancel;
	private TextInputSegment folderNameInp;
	
	/**
	 * Kept across refresh so a rebuilt input field shows what was typed.
	 */
	private String folderName = null;
	
	
	public CreateFolderScreen() {
		super.removeShortcutCommands();
	}

	
	public void commandAction(Command c, Displayable d) {
		Minuet.processCommandAction(c, d, this);
	}
	
	
	public void handleCommandAction(Command c, Displayable d) {
		try {
			if (c == create) {
				createFolder();
				Minuet.showLastScreenOrExit();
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
		if (obj instanceof TextInputSegment && obj == folderNameInp) {
			folderName = ((TextInputSegment)obj).value;
		}
	}
	
	
	public boolean handleKeyPressRelease(Key key) {
		// The view handles keys first; only a fire key it left unhandled is acted on here.
		if (super.handleKeyPressRelease(key)) {
			return true;
		}

		// If the user hits the fire button while on the folder name box, 
		// create the folder
		if (key.action == Canvas.FIRE) {
			Segment seg = super.getMainSection().getSelectedSegment();

			if (seg instanceof TextInputSegment && seg == folderNameInp) {
				createFolder();
				
				Minuet.showLastScreenOrExit();
				
				return true;
			}
		}
		
		// Didn't handle it
		return false;
	}
	
	
	public Navigatable refresh() {
		setCommandListener(this);
		Minuet.textInputMode = this.getTextEditMode();

		super.deleteAll();

		// Fresh commands are made on each refresh, so the old ones are dropped first.
		removeCommand(create);
		removeCommand(cancel);
		
		super.getTitleBar().setText(LocalizationSupport.getMessage("L160"));

		create = new Command(LocalizationSupport.getMessage("L1"), Command.SCREEN, 1);
		cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 2);

		addCommand(cancel);
		addCommand(create);
		
		// Seeded with folderName so a refresh keeps the typed text; accepts up to 256 characters
		// of any kind.
		folderNameInp = new TextInputSegment(this, this, 
				LocalizationSupport.getMessage("L161") + ":", folderName, 256, TextField.ANY);
		super.getMainSection().append(folderNameInp);
		
		Minuet.processRedraw(this);
		
		return this;
	}

	
	public void freeResources() {
		// No resources to free
	}
	

	public void handleTick() { }
	

	public String getName() {
		return LocalizationSupport.getMessage("L75");
	}
	
	
	private void createFolder() {
		// Runs at minimum priority and the caller returns immediately, so a failure alert may
		// appear after the previous screen is already shown.
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}


	// Creates the folder on a background thread
	public void run() {
		try {
		    // Throws when the file connection API is missing, which the outer catch passes to
		    // Globals.handleTrap without opening anything.
		    Class.forName("javax.microedition.io.file.FileConnection");
		    FileConnection fcDir = null;
		    boolean error = false;
		    
		    if (StringHelper.isNull(folderName)) {
		    	error = true;
		    } else {
				try {
			    	fcDir = (FileConnection)Connector.open("file://" + Preferences.currPath + folderName);
				    
				    if (!fcDir.exists()) {
				    	fcDir.mkdir();
				    }
				    
				    // Runs whether the folder was made or already existed, moving "root1/pics/" to
				    // "root1/pics/trips/".
				    Preferences.currPath += folderName + "/";
				} catch (Error e) {
					Globals.handleTrap(e);
					error = true;
				} catch (Exception e) {
					Globals.handleTrap(e);
					error = true;
				} finally {
					try {
						// Close failures are ignored so they cannot set error and trigger the
						// alert.
						fcDir.close();
					} catch (Exception e) {
						// Don't do anything
					}
				}
		    }
		    
			// Also reached for an empty name, so the alert quotes the name as typed, or null.
			if (error) {
				// Show an alert to the user that we could not create the directory
		    	Minuet.showNewScreen(new SimpleInfoAlert(LocalizationSupport.getMessage("L169"), 
		    			LocalizationSupport.getMessage("L170") + " \"" + folderName + "\"", false, 
		    					false, true, null));
			}
		} catch (Error e) {
			Globals.handleTrap(e);
		} catch (Exception e) {
			Globals.handleTrap(e);
		}
	}

}
