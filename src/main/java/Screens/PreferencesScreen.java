/*
 * Shows the top-level settings menu as a list of command segments and opens the matching settings
 * or activation screen when a row is fired. The constructor adds only the soft-key commands, and
 * refresh builds the rows, so refresh must run before the menu has anything to select. Soft-key
 * presses go through Minuet.processCommandAction to handleCommandAction. There the select command
 * replays the Enter key, so it and the FIRE key share one dispatch path in handleKeyPressRelease.
 * Keys this screen does not act on go to the View base class.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Screens.Settings.PrefAbout;
import Screens.Settings.PrefAdvanced;
import Screens.Settings.PrefGeneral;
import Screens.Settings.PrefInput;
import Screens.Settings.PrefLanguage;
import Screens.Settings.PrefShortcuts;
import Screens.Settings.PrefStatus;

import Segments.CmdSegment;
import Segments.Segment;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final public class PreferencesScreen extends View implements CommandListener, Navigatable {

  /**
   * Command ids given to each CmdSegment in refresh and matched in handleKeyPressRelease; each
   * value must stay unique or two rows would open the same screen.
   */
  final private static int CMD_ID_LANGUAGE = 0;
  final private static int CMD_ID_INPUT = 1;
  final private static int CMD_ID_GENERAL = 2;
  final private static int CMD_ID_STATUS = 3;
  final private static int CMD_ID_SHORTCUTS = 4;
  final private static int CMD_ID_ADVANCED = 5;
  final private static int CMD_ID_ABOUT = 6;
  final private static int CMD_ID_ACTIVATE = 7;

  final private Command select = new Command(LocalizationSupport.getMessage("L94"), Command.ITEM, 1);
  final private Command back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 2);
  final private Command exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
  /**
   * Row that was highlighted when the last key arrived, or -1 before any key press; refresh uses
   * it to restore the highlight, e.g. after a sub-screen opened from row 3 closes, row 3 is
   * selected again.
   */
  private int currSegIndex;

  public PreferencesScreen() {
    super();
    this.addCommand(exit);
    this.addCommand(back);
    this.addCommand(select);
    currSegIndex = -1;
  }

  // ---------- CommandListener method implementation ---------------
  public void commandAction(Command c, Displayable d) {
     Minuet.processCommandAction(c, d, this);
  }

  public void handleCommandAction(Command c, Displayable d) {
    try {
      if(c == back) {
        Minuet.showLastScreenOrExit();
      }
      else if(c == this.select) {
        // Mapping select onto the Enter key makes the soft key behave exactly like pressing FIRE
        // on the highlighted row.
        this.handleKeyPressRelease(Platform.getEnterKey());
      }
      else if(c == this.exit) {
        Minuet.exit();
      }
    }
    catch(Error e) {
      // Both Error and Exception are handed to Globals.handleTrap instead of propagating out of
      // the command callback.
      Globals.handleTrap(e);
    }
    catch(Exception e) {
      Globals.handleTrap(e);
    }
  }

  public Navigatable refresh() {
    this.setCommandListener(this);
    // Clearing segments and shortcut commands first keeps repeated refreshes from appending a
    // second copy of every row.
    this.deleteAll();
    this.removeShortcutCommands();

    this.getTitleBar().setText(LocalizationSupport.getMessage("L119"));

    this.getMainSection().append(new CmdSegment(this, CMD_ID_LANGUAGE, LocalizationSupport.getMessage("L149"), null, true));
    this.getMainSection().append(new CmdSegment(this, CMD_ID_INPUT, LocalizationSupport.getMessage("L88"), null, true));
    this.getMainSection().append(new CmdSegment(this, CMD_ID_GENERAL, LocalizationSupport.getMessage("L72"), null, true));
    this.getMainSection().append(new CmdSegment(this, CMD_ID_STATUS, LocalizationSupport.getMessage("L71"), null, true));
    this.getMainSection().append(new CmdSegment(this, CMD_ID_SHORTCUTS, LocalizationSupport.getMessage("L70"), null, true));
    this.getMainSection().append(new CmdSegment(this, CMD_ID_ADVANCED, LocalizationSupport.getMessage("L69"), null, true));
    this.getMainSection().append(new CmdSegment(this, CMD_ID_ABOUT, LocalizationSupport.getMessage("L68"), null, true));
    // The activation row exists only in demo mode and is appended after the seven fixed rows.
    if (Preferences.isDemo()) {
      this.getMainSection().append(new CmdSegment(this, CMD_ID_ACTIVATE, LocalizationSupport.getMessage("L67"), null, true));
    }
    // Skipped on the first refresh, while currSegIndex is still -1, leaving the section's
    // selection untouched.
    if (currSegIndex >= 0) {
      this.getMainSection().setCurrSegmentIndex(currSegIndex);
    }
    Minuet.processRedraw(this);
    return this;
  }

  public boolean handleKeyPressRelease(final Key key) {
    // Saved on every key before the base class can move the highlight, so it records the row the
    // key was pressed on.
    currSegIndex = this.getMainSection().getCurrSegmentIndex();
    boolean keyHandled = false;

    switch(key.action) {
      case Canvas.FIRE:
        // click/select
        Segment seg;
        int cmdId = -1;
        // With no selected segment cmdId stays -1, no case below matches and the key falls through
        // to the base class; a non-command segment or a negative id leaves the FIRE case at once
        // with the same result.
        if((seg = this.getMainSection().getSelectedSegment()) != null) {
          if(seg instanceof CmdSegment) {
            CmdSegment cSeg = (CmdSegment)seg;
            cmdId = cSeg.getCommandId();
            if(cmdId < 0)
              break;
          }
          else
            break;
        }

        switch(cmdId) {
          case CMD_ID_LANGUAGE:
            Minuet.showNewScreen(new PrefLanguage(false));
            keyHandled = true;
          break;

          case CMD_ID_INPUT:
            Minuet.showNewScreen(new PrefInput(false));
            keyHandled = true;
          break;

          case CMD_ID_GENERAL:
            Minuet.showNewScreen(new PrefGeneral());
            keyHandled = true;
          break;

          case CMD_ID_STATUS:
            Minuet.showNewScreen(new PrefStatus());
            keyHandled = true;
          break;

          case CMD_ID_SHORTCUTS:
            Minuet.showNewScreen(new PrefShortcuts());
            keyHandled = true;
          break;

          case CMD_ID_ADVANCED:
            Minuet.showNewScreen(new PrefAdvanced());
            keyHandled = true;
          break;

          case CMD_ID_ABOUT:
            Minuet.showNewScreen(new PrefAbout());
            keyHandled = true;
          break;

          case CMD_ID_ACTIVATE:
            Minuet.showNewScreen(new ActivationForm(LocalizationSupport.getMessage("L101"),Globals.getNagMessage(),false));
            keyHandled = true;
          break;
        }
      break;
    }

    // Any key not consumed above, including navigation keys, goes to View.
    if(!keyHandled)
      keyHandled = super.handleKeyPressRelease(key);

    return keyHandled;
  }

  public void freeResources() {
  }

  public String getName() {
    return LocalizationSupport.getMessage("L119");
  }
}
