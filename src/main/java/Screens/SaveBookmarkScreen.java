/*
 * Lets the user pick one of the stored site lists and adds the given site to it. refresh reads
 * every list from RsManager, keeps their names in listNames and shows one CmdSegment per list.
 * Each segment's command id is the list's position, so that id indexes straight into listNames.
 * Firing a row with the FIRE key or the select command saves the site, then returns to the
 * previous screen.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.RsManager;

import Segments.CmdSegment;
import Segments.Segment;

import Sites.Site;
import Sites.SiteList;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import Views.Key;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final public class SaveBookmarkScreen extends View implements CommandListener, Navigatable {

  final private Site site;
  /**
   * superList and listNames are parallel and rebuilt on every refresh; segment i names superList
   * element i.
   */
  private Vector superList;
  private String[] listNames;
  private Command select;
  /**
   * Index into listNames of the list to save into; refresh resets it to 0, and it is overwritten
   * from the highlighted segment before each save.
   */
  private int selectedIndex;

  public SaveBookmarkScreen(final Site site) {
    super();
    this.getTitleBar().setText(LocalizationSupport.getMessage("L66") + ":");
    this.site = site;
  }

  // ---------- CommandListener method implementation ---------------
  public void commandAction(Command c, Displayable d) {
    Minuet.processCommandAction(c, d, this);
  }

  public void handleCommandAction(Command c, Displayable d) {
    Segment seg;

    try {
      // check if it is a click & select of a segment
      if((seg = this.getMainSection().getSelectedSegment()) != null) {
        if(seg instanceof CmdSegment) {
          CmdSegment cSeg = (CmdSegment)seg;
          selectedIndex = cSeg.getCommandId();
        }
        else
          return;
      }

      if(!this.handleShortcutCommands(c)) {
        if(c == this.select && selectedIndex >= 0) {
          // Replaying the Enter key runs the same save path as FIRE.
          this.handleKeyPressRelease(Platform.getEnterKey());
        }
      }

    }
    catch(Error e) {
      Globals.handleTrap(e);
    }
    catch(Exception e) {
      Globals.handleTrap(e);
    }

  }

  public boolean handleKeyPressRelease(final Key key) {
    boolean keyHandled = false;

    switch(key.action) {
      case Canvas.FIRE:
        Segment seg;
        // With no selected segment, the previously stored selectedIndex is used, which is 0 after
        // a refresh. With no lists there is nothing to save into.
        if((seg = this.getMainSection().getSelectedSegment()) != null) {
          if(seg instanceof CmdSegment) {
            CmdSegment cSeg = (CmdSegment)seg;
            selectedIndex = cSeg.getCommandId();
            if(selectedIndex < 0)
              break;
          }
          else
            break;
        }
        // Guards the empty case: with no lists listNames has length 0, so the default index 0
        // fails this check and nothing is saved.
        if(selectedIndex >= listNames.length)
          break;

        String siteListName = listNames[selectedIndex];
        SiteList siteList = RsManager.getSiteList(siteListName);
        this.setTitle(LocalizationSupport.getMessage("L65"));
        // The site is added to the chosen list before leaving, so the previous screen is shown
        // only after this call returns.
        RsManager.addSiteToList(site,siteList);
        Minuet.showLastScreenOrExit();
        keyHandled =  true;
      break;
    }

    if(!keyHandled)
      keyHandled = super.handleKeyPressRelease(key);

    return keyHandled;
  }

  public Navigatable refresh() {
    this.setCommandListener(this);
    // The old select command is removed and a fresh one added below, so repeated refreshes leave a
    // single select command on the screen.
    this.removeCommand(select);
    this.deleteAll();
    this.removeShortcutCommands();
    this.addShortcutCommands();

    this.getTitleBar().setText(LocalizationSupport.getMessage("L66") + ":");
    selectedIndex = 0;

    superList = RsManager.getAllSiteLists();
    listNames = new String[superList.size()];
    for(int i=0;i<superList.size();i++) {
      SiteList sl = (SiteList)superList.elementAt(i);
      listNames[i] = sl.getName();
      this.getMainSection().append(new CmdSegment(this, i, sl.getName(),
                                            Minuet.siteListIcon,true));
    }

    this.select = new Command(LocalizationSupport.getMessage("L94"), Command.ITEM, 1);
    this.addCommand(select);
    
    Minuet.processRedraw(this);
    return this;
  }

  public void freeResources() {
  }

  public String getName() {
    return LocalizationSupport.getMessage("L64");
  }
}
