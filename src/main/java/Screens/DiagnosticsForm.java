/*
 * Edits two logging preferences, whether logs are stored and the log level, through two exclusive
 * choice groups that refresh builds from the current Preferences values. Accept compares the
 * selections with those values and copies any change back. It recomputes the logging flags when
 * the level changed and writes the preferences once if anything changed.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Utils.Navigatable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 
 * This class is a form for control the logging/diagnostics of the application
 * 
 */
public final class DiagnosticsForm extends Form implements CommandListener, Navigatable {
	/**
	 * Created once and added in the constructor, so refresh, which only rebuilds the items, never
	 * duplicates them.
	 */
	private Command accept = new Command("Accept", Command.OK, 1);
	private Command cancel = new Command("Cancel", Command.CANCEL, 1);
	private ChoiceGroup storeLogs;
	private ChoiceGroup logLevel;

	public DiagnosticsForm() {
		super("Diagnostics");

		addCommand(cancel);
		addCommand(accept);
	}

	
	public void commandAction(Command c, Displayable d) {
		 Minuet.processCommandAction(c, d, this);
	}
	
	
	public void handleCommandAction(Command c, Displayable d) {
		try {
			boolean needsUpdate = false;
			
			if (c == accept) {
				
				// True only when the selection differs from the stored flag, with index 0 Enabled
				// and 1 Disabled; for example, a stored true with Disabled picked sets storeLogs
				// to false.
				if (Preferences.storeLogs && storeLogs.isSelected(1) ||
						!Preferences.storeLogs && storeLogs.isSelected(0)) {
					
					Preferences.storeLogs = storeLogs.isSelected(0);
					needsUpdate = true;
				}
				
				// The choice index is the stored level: 0 None through 4 Info. The logging flags
				// are recomputed after a change.
				if (Preferences.logLevel != logLevel.getSelectedIndex()) {
					Preferences.logLevel = logLevel.getSelectedIndex();
					Preferences.setLoggingFlags();
					needsUpdate = true;
				}
				
				if (needsUpdate) {
					RsManager.updatePreferences();
				}
				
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
	

	public Navigatable refresh() {
		setCommandListener(this);

		super.deleteAll();

		storeLogs = new ChoiceGroup("Store Logs:", ChoiceGroup.EXCLUSIVE);
		storeLogs.append("Enabled", null);
		storeLogs.append("Disabled", null);
		
		if (Preferences.storeLogs) {
			storeLogs.setSelectedIndex(0, true);
		} else {
			storeLogs.setSelectedIndex(1, true);
		}
		
		super.append(storeLogs);
		
		logLevel = new ChoiceGroup("Log Level:", ChoiceGroup.EXCLUSIVE);
		logLevel.append("None", null);
		logLevel.append("Error", null);
		logLevel.append("Warning", null);
		logLevel.append("Debug", null);
		logLevel.append("Info", null);
		
		// Preferences.logLevel must lie between 0 and 4, the indices appended above.
		logLevel.setSelectedIndex(Preferences.logLevel, true);
		
		super.append(logLevel);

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
		return "Diagnostics";
	}
}
