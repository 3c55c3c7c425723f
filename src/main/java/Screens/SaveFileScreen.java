/*
 * Lets the user browse the device file system and save an image, link, site or web content to a
 * file, or delete entries in the current directory. Each constructor stores the object to save and
 * takes a default file name from the text after the last '/' of its URI. Save, delete and FIRE
 * actions set the pending toSave or toDelete fields and call refresh, which starts a low-priority
 * thread running run; that thread performs at most one pending action and then rebuilds the
 * commands and the listing in scanFiles. The current directory lives in the shared
 * Preferences.currPath, which this screen reads and changes. Confirmation alerts report back
 * through trigger, and the next run acts on the answer.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;

import Screens.Alerts.SimpleInfoAlert;

import Segments.CmdSegment;
import Segments.DittoSegment;
import Segments.ImgSegment;
import Segments.Inputs.TextInputSegment;
import Segments.LabelSegment;
import Segments.LinkSegment;
import Segments.Segment;

import Sites.Site;
import Sites.WebConnector;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class SaveFileScreen extends View implements CommandListener, Navigatable, Triggerable, Runnable {
  /**
   * Also stands for the top level: when currPath equals it, scanFiles lists the file system roots
   * instead of a directory.
   */
  private static String fileSeparator = "/";
  /**
   * Text of the first listing entry; FIRE on an entry with exactly this text moves up one
   * directory.
   */
  private static String parentDirString = "(Parent Dir)";

  private Command save;
  private Command createFolder;
  private Command delete;
  private Command cancel;
  private TextInputSegment fileInpSeg;

  private String filename;
  /**
   * Holds directory names in the same order as their command ids (0 to length-1), so
   * handleKeyPressRelease can tell a directory entry from a file entry by comparing the id with
   * this length.
   */
  private String[] subdirs;
  private String[] files;
  private long[] fileSizes;
  /**
   * Pending delete and save names, set by the UI and taken and cleared by run.
   */
  private String toDelete;
  private String toSave;

  /**
   * The runtime type of this object picks the label shown in scanFiles and how saveFile gets the
   * content.
   */
  private Object thingToSave;

  private SimpleInfoAlert overwriteAlert;
  /**
   * Set when the user accepts overwriting, so the next save skips the existence check; run clears
   * it before saving.
   */
  private boolean overwriteConfirmed;
  private SimpleInfoAlert deleteAlert;

  public SaveFileScreen(ImgSegment iSeg) {
    initClass(iSeg, iSeg.uri);
  }

  public SaveFileScreen(LinkSegment lSeg) {
    initClass(lSeg, lSeg.uri);
  }

  public SaveFileScreen(WebConnector webCon) {
    initClass(webCon, webCon.getUri());
  }

  public SaveFileScreen(Site site) {
    initClass(site, site.getUri());
  }

  private void initClass(Object obj, String nameSeed) {
    setFullScreenMode(false);
    this.filename = null;
    this.subdirs = null;
    this.files = null;
    this.fileSizes = null;
    removeShortcutCommands();
    this.toDelete = null;
    this.toSave = null;
    this.overwriteAlert = null;
    this.overwriteConfirmed = false;
    this.thingToSave = obj;
    int nextSlashPos = -1;
    while (! StringHelper.isNull(nameSeed)) {
      nextSlashPos = nameSeed.indexOf('/');
      if (nextSlashPos >= 0) {
        nameSeed = nameSeed.substring(nextSlashPos + 1);
      } else {
        break;
      }
    }
    if (! StringHelper.isNull(nameSeed)) {
      this.filename = nameSeed;
    }
    getStatusBar().unhide();
  }

  public void commandAction(Command c, Displayable d) {
    Minuet.processCommandAction(c, d, this);
  }

  /**
   * Save and delete only record what to do; the file work happens in run on the thread that
   * refresh starts.
   */
  public void handleCommandAction(Command c, Displayable d) {
  try {
    if (! handleShortcutCommands(c)) {
      if (c == save) {
        this.toSave = this.filename;
        refresh();
      } else if (c == createFolder) {
        Minuet.showNewScreen(new CreateFolderScreen());
      } else if (c == delete) {
        Segment seg = getMainSection().getSelectedSegment();
        if (seg instanceof TextInputSegment) {
          if (seg == this.fileInpSeg) {
            this.fileInpSeg.reset();
          }
        } else if (seg instanceof CmdSegment) {
          CmdSegment cmdSeg = (CmdSegment) seg;
          this.toDelete = cmdSeg.text;
          // File entries read "name (size)", so the name is cut at the last space, e.g. "notes.txt
          // (2K)" gives "notes.txt", which is relative to currPath.
          if (this.toDelete.endsWith(")")) {
            this.toDelete = this.toDelete.substring(0, this.toDelete.lastIndexOf(' '));
          }
          this.deleteAlert = new SimpleInfoAlert(LocalizationSupport.getMessage("L171"),
            LocalizationSupport.getMessage("L76") + " \"" + this.toDelete + "\"?",
            true, false, true, this);
          // The delete waits for this alert; trigger clears toDelete on "no", and run skips it
          // while the alert is still set.
          Minuet.showNewScreen(this.deleteAlert);
        }
      } else if (c == cancel) {
        Minuet.showLastOrHomeScreen();
      }
    }
  } catch (Error e) {
    Globals.handleTrap(e);
  } catch (Exception e) {
    Globals.handleTrap(e);
  }
  }

  /**
   * Callback from the name field and the two alerts. The field copies its value into filename, so
   * the name used for saving is always the field's latest value.
   */
  public void trigger(Object obj) {
    if (obj instanceof TextInputSegment) {
      if (obj == this.fileInpSeg) {
        TextInputSegment tis = (TextInputSegment) obj;
        this.filename = tis.value;
      }
    } else if (obj instanceof SimpleInfoAlert) {
      if (obj == this.overwriteAlert) {
        // Re-queues the save with the check skipped; the existence test already happened on the
        // earlier run.
        if (overwriteAlert.gotYes) {
          this.toSave = this.filename;
          this.overwriteConfirmed = true;
        }
        this.overwriteAlert = null;
      } else if (obj == this.deleteAlert) {
        if (! deleteAlert.gotYes) {
          this.toDelete = null;
        }
        // Clearing the alert lets the next run act on a kept toDelete.
        this.deleteAlert = null;
      }
    }
  }

  public boolean handleKeyPressRelease(Key key) {
    if (super.handleKeyPressRelease(key)) {
      return true;
    } else if (key.action == Canvas.FIRE) {
      Segment seg = getMainSection().getSelectedSegment();
      if (seg instanceof TextInputSegment) {
        if (seg == this.fileInpSeg) {
          // FIRE on the name field saves, the same as the save command.
          this.toSave = this.filename;
          refresh();
          return true;
        }
      } else if (seg instanceof CmdSegment) {
        CmdSegment cmdSeg = (CmdSegment) seg;
        if (parentDirString.equals(cmdSeg.text)) {
          String currDir = Preferences.currPath;
          // Finds the parent by dropping a trailing separator and keeping text up to the last '/'.
          // E.g. "/E:/docs/" becomes "/E:/docs", the last '/' is at index 3, so the path becomes
          // "/E:/"; from "/E:/" it becomes "/". A path with no '/' stays unchanged.
          if (currDir.endsWith(fileSeparator)) {
            currDir = currDir.substring(0, currDir.length() - 1);
          }
          int lastSlashPos = -1;
          do {
            int newPos = currDir.indexOf('/', lastSlashPos + 1);
            if (newPos >= 0) {
              lastSlashPos = newPos;
            } else {
              break;
            }
          } while (true) ;
          if (lastSlashPos < 0) {
            return true;
          }
          Preferences.currPath = Preferences.currPath.substring(0, lastSlashPos + 1);
        } else if ((this.subdirs != null) && (cmdSeg.getCommandId() < this.subdirs.length)) {
          // Adds a separator before the directory name unless the path already ends in '/' or '\'.
          if (! Preferences.currPath.endsWith("/") && ! Preferences.currPath.endsWith("\\")) {
            Preferences.currPath = Preferences.currPath + "/";
          }
          Preferences.currPath += cmdSeg.text;
        } else {
          // File entries read "name (size)", so the name is taken up to the last space and copied
          // into the input field.
          this.filename = cmdSeg.text;
          if (this.filename.endsWith(")")) {
            this.filename = this.filename.substring(0, this.filename.lastIndexOf(' '));
          }
          this.fileInpSeg.value = this.filename;
        }
        refresh();
        return true;
      }
    }
    return false;
  }

  /**
   * Returns at once; the listing and any save or delete run on a minimum-priority thread so file
   * I/O does not block the caller.
   */
  public Navigatable refresh() {
    Minuet.textInputMode = getTextEditMode();
    setCommandListener(this);
    Thread thread = new Thread(this);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
    return this;
  }

  public void freeResources() {
  }

  public boolean isTabbable() {
    return true;
  }

  public String getName() {
    return LocalizationSupport.getMessage("L162");
  }

  public void run() {
  try {
    removeCommands();
    String deleteShadow = null;
    String saveShadow = null;
    // Takes and clears the pending name under the lock so two overlapping refresh threads cannot
    // both act on it. A delete wins only once its alert is gone; otherwise a pending save is
    // taken.
    synchronized (this) {
      if ((this.toDelete != null) && (this.deleteAlert == null)) {
        deleteShadow = this.toDelete;
        this.toDelete = null;
      } else if (this.toSave != null) {
        saveShadow = this.toSave;
        this.toSave = null;
      }
    }
    if (!StringHelper.isNull(deleteShadow) || !StringHelper.isNull(saveShadow)) {
      // While a delete or save runs, only the shortcut commands are present; the screen's own
      // commands come back after it finishes.
      addShortcutCommands();
    }
    if (! StringHelper.isNull(deleteShadow)) {
      deleteFileDir(deleteShadow);
    }
    if (! StringHelper.isNull(saveShadow)) {
      if (! this.overwriteConfirmed) {
        // Throws when the optional file API is missing; the outer handlers catch it and nothing is
        // saved.
        Class.forName("javax.microedition.io.file.FileConnection");
        FileConnection fc = null;
        try {
          fc = (FileConnection) Connector.open("file://" + Preferences.currPath + filename);
          boolean fileExists = fc.exists();
          fc.close();
          if (fileExists) {
            this.overwriteAlert = new SimpleInfoAlert("Alert",
              "File \"" + this.filename + "\" exists, overwrite?",
              true, false, true, this);
            Minuet.showNewScreen(this.overwriteAlert);
            // Leaves the screen without its commands or a new listing; the answer arrives through
            // trigger and is acted on by a later run.
            return;
          }
        } catch (Error e) {
          Globals.handleTrap(e);
        } catch (Exception e) {
          Globals.handleTrap(e);
        }
      }
      this.overwriteConfirmed = false;
      saveFile(saveShadow);
    }
    // Commands are rebuilt before the listing so they are present after every completed action.
    removeCommands();
    setCommands();
    scanFiles();

  } catch (Error e) {
    Globals.handleTrap(e);
  } catch (Exception e) {
    Globals.handleTrap(e);
  }
  }

  // Overlapping refresh threads list one at a time.
  private synchronized void scanFiles() {
    // Rebuilds the whole view: a description of the item, the name field, the current path, then
    // either the directory entries or the roots.
    deleteAll();
    getTitleBar().setText(getName());
    if (this.thingToSave instanceof ImgSegment) {
      getMainSection().append(new LabelSegment(this, "Save this image?"));
      ImgSegment iSeg = (ImgSegment) this.thingToSave;
      // Shows a copy of the image owned by this view, followed by one DittoSegment for each
      // further sub-segment from index 1.
      iSeg = new ImgSegment(this, iSeg);
      getMainSection().append(iSeg);
      for (int i = 1; i < iSeg.numSubSegs; i++) {
        getMainSection().append(new DittoSegment(this, iSeg, null, i));
      }
    } else if (this.thingToSave instanceof LinkSegment) {
      LinkSegment lSeg = (LinkSegment) this.thingToSave;
      getMainSection().append(new LabelSegment(this, "Save this link: \"" + lSeg.uri + "\""));
    } else if (this.thingToSave instanceof Site) {
      Site site = (Site) this.thingToSave;
      getMainSection().append(new LabelSegment(this, "Save this site: \"" + site.getName() + "\""));
    } else if (this.thingToSave instanceof WebConnector) {
      WebConnector webCon = (WebConnector) this.thingToSave;
      getMainSection().append(new LabelSegment(this, "Cannot understand this content type: " + webCon.getContentType() + ".  Save it to file instead?"));
    }
    this.fileInpSeg = new TextInputSegment(this, this,
      LocalizationSupport.getMessage("L163") + ':',
      this.filename, 256, TextField.ANY);
    getMainSection().append(this.fileInpSeg);
    getMainSection().append(new LabelSegment(this, "[" + Preferences.currPath + "]"));

    // Lists the directory in two passes: the first counts entries to size the arrays, the second
    // fills them.
    if (! fileSeparator.equals(Preferences.currPath)) {
    FileConnection fcDir = null;
    FileConnection fc = null;
    try {
      Class.forName("javax.microedition.io.file.FileConnection");
      int numDirs = 0;
      int numFiles = 0;
      fcDir = (FileConnection) Connector.open("file://" + Preferences.currPath);
      Enumeration filelist = fcDir.list();
      while (filelist.hasMoreElements()) {
        String fileName = (String) filelist.nextElement();
        fc = (FileConnection) Connector.open("file://" + Preferences.currPath + fileName);
        if (fc.isDirectory()) {
          numDirs++;
        } else {
          numFiles++;
        }
        fc.close();
      }
      fcDir.close();
      this.subdirs = null;
      if (numDirs > 0) {
        this.subdirs = new String[numDirs];
      }
      if (numFiles > 0) {
        this.files = new String[numFiles];
        this.fileSizes = new long[numFiles];
      }
      fcDir = (FileConnection) Connector.open("file://" + Preferences.currPath);
      filelist = fcDir.list();
      int nextDirIdx = 0;
      int nextFileIdx = 0;
      while (filelist.hasMoreElements()) {
        String fileName = (String) filelist.nextElement();
        fc = (FileConnection) Connector.open("file://" + Preferences.currPath + fileName);
        if (fc.isDirectory()) {
          this.subdirs[nextDirIdx] = fc.getName();
          nextDirIdx++;
        } else {
          this.files[nextFileIdx] = fc.getName();
          this.fileSizes[nextFileIdx] = fc.fileSize();
          nextFileIdx++;
        }
        fc.close();
      }
      // The parent entry uses id -1, so the numbered ids start at 0 with directories and continue
      // with files.
      getMainSection().append(new CmdSegment(this, -1, parentDirString, Minuet.folder, true));
      int cmdId = 0;
      if (numDirs > 0) {
        for (int i = 0; i < numDirs; i++) {
          getMainSection().append(new CmdSegment(this, cmdId++, this.subdirs[i], Minuet.folder, true));
        }
      }
      if (numFiles > 0) {
        for (int i = 0; i < numFiles; i++) {
          getMainSection().append(new CmdSegment(this, cmdId++, this.files[i] + " (" + formatSizeString(this.fileSizes[i]) + ")", null, true));
        }
      }
      // Shows the total and used capacity of the file system holding this directory.
      getStatusBar().setText("Total/Used: " + formatSizeString(fcDir.totalSize()) + "/" + formatSizeString(fcDir.usedSize()));
      fcDir.close();
    } catch (Error e) {
      Globals.handleTrap(e);
      // Falling back to the top level makes the block below list the roots in this same call.
      Preferences.currPath = fileSeparator;
    } catch (Exception e) {
      Globals.handleTrap(e);
      Preferences.currPath = fileSeparator;
    } finally {
      // Closing a connection that is already closed has no effect.
      try { if (fc != null) fc.close(); if (fcDir != null) fcDir.close(); } catch (Exception ignore) {}
    }
    }
    // Roots are listed in two passes as well and get ids from 0, so choosing one takes the
    // directory branch of handleKeyPressRelease and appends its name to "/".
    if (fileSeparator.equals(Preferences.currPath)) {
    try {
      Class.forName("javax.microedition.io.file.FileSystemRegistry");
      int numDirs = 0;
      Enumeration drives = FileSystemRegistry.listRoots();
      while (drives.hasMoreElements()) {
        String root = (String) drives.nextElement();
        numDirs++;
      }
      int cmdId = 0;
      this.subdirs = new String[numDirs];
      drives = FileSystemRegistry.listRoots();
      while (drives.hasMoreElements()) {
        this.subdirs[cmdId] = (String) drives.nextElement();
        getMainSection().append(new CmdSegment(this, cmdId, this.subdirs[cmdId], Minuet.folder, true));
        cmdId++;
      }
    } catch (Error e) {
      Globals.handleTrap(e);
    } catch (Exception e) {
      Globals.handleTrap(e);
    }
    }
    Minuet.processRedraw(this);
  }

  private void removeCommands() {
    removeShortcutCommands();
    removeCommand(this.save);
    removeCommand(this.createFolder);
    removeCommand(this.delete);
    removeCommand(this.cancel);
  }

  /**
   * Commands are created again on each run; save has the highest priority (1) and cancel the
   * lowest (4).
   */
  private void setCommands() {
    this.save = new Command(LocalizationSupport.getMessage("L91"), Command.SCREEN, 1);
    this.createFolder = new Command(LocalizationSupport.getMessage("L160"), Command.SCREEN, 2);
    this.delete = new Command(LocalizationSupport.getMessage("L76"), Command.SCREEN, 3);
    this.cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 4);
    addCommand(this.cancel);
    addCommand(this.delete);
    addCommand(this.createFolder);
    addCommand(this.save);
  }

  /**
   * Deletes a file or directory named relative to currPath and shows an error alert when the
   * deletion fails. If the file API is missing, the outer catch ends the call without an alert.
   */
  private void deleteFileDir(String fileDirName) {
    getStatusBar().setText("Deleting: " + fileDirName);
    boolean error = false;
    try {
    Class.forName("javax.microedition.io.file.FileConnection");
    FileConnection fc = null;
    try {
      fc = (FileConnection) Connector.open("file://" + Preferences.currPath + fileDirName);
      fc.delete();
    } catch (Error e) {
      Globals.handleTrap(e);
      error = true;
    } catch (Exception e) {
      Globals.handleTrap(e);
      error = true;
    } finally {
      try {
        fc.close();
      } catch (Exception e) {
      }
    }
    } catch (Exception e) {
    }
    if (error) {
      Minuet.showNewScreen(new SimpleInfoAlert(
        "Error",
        "Cannot delete \"" + fileDirName + "\"",
        false, false, true, null));
    }
  }

  /**
   * Replaces any existing file with a new one and copies the content into it. A WebConnector is
   * read directly; for an image, link or site a new WebConnector is opened on its URI. On success
   * the previous screen returns; otherwise an error alert is shown.
   */
  private void saveFile(String fname) {
  try {
    Class.forName("javax.microedition.io.file.FileConnection");
    FileConnection fc = null;
    WebConnector webCon = null;
    InputStream is = null;
    DataOutputStream dos = null;
    boolean error = false;
    try {
      fc = (FileConnection) Connector.open("file://" + Preferences.currPath + fname);
      if (fc.exists()) {
        fc.delete();
      }
      fc.create();
      dos = fc.openDataOutputStream();
      if (this.thingToSave instanceof WebConnector) {
        webCon = (WebConnector) this.thingToSave;
      } else {
        String uri = null;
        if (this.thingToSave instanceof ImgSegment) {
          ImgSegment iSeg = (ImgSegment) this.thingToSave;
          uri = iSeg.uri;
        } else if (this.thingToSave instanceof LinkSegment) {
          LinkSegment lSeg = (LinkSegment) this.thingToSave;
          uri = lSeg.uri;
        } else if (this.thingToSave instanceof Site) {
          Site site = (Site) this.thingToSave;
          uri = site.getUri();
        }
        webCon = new WebConnector(null);
        // A failed open marks the save as failed, but the existing file has already been deleted
        // and recreated.
        if (! webCon.open(uri)) {
          error = true;
        }
      }
      if (webCon != null) {
        is = webCon.getInputStream();
      }
      if (is != null) {
        getStatusBar().setText("Saving to \"" + fname + "\"");
        // A length of zero or less counts as unknown, and no progress is shown then.
        int totalSize = webCon.getContentLength();
        int chunkSize = 1024;
        // Links and sites are text: they are decoded with the server's charset, or the platform
        // default when none is given, and rewritten as UTF-8. Images and raw web content are
        // copied byte for byte.
        if ((this.thingToSave instanceof LinkSegment) || (this.thingToSave instanceof Site)) {
          // char data
          int numChars = 0;
          int charsRead = 0;
          char[] buf = new char[chunkSize];
          InputStreamReader isr = null;
          if (! StringHelper.isNull(webCon.getCharSet())) {
            isr = new InputStreamReader(is, webCon.getCharSet());
          } else {
            isr = new InputStreamReader(is);
          }
          OutputStreamWriter osw = new OutputStreamWriter(dos, "utf-8");
          while ((numChars = isr.read(buf, 0, chunkSize)) > 0) {
            osw.write(buf, 0, numChars);
            charsRead += numChars;
            // Percent done, e.g. 512 of 2048 read gives 25. An unknown length shows no progress.
            if (totalSize > 0) getStatusBar().setProgressPercentage(charsRead * 100 / totalSize);
          }
          // The writer buffers text, so it is flushed before the finally block closes the output
          // stream.
          osw.flush();
        } else {
          // binary data, byte-oriented
          int numBytes = 0;
          int bytesRead = 0;
          byte[] buf = new byte[chunkSize];
          while ((numBytes = is.read(buf, 0, chunkSize)) > 0) {
            dos.write(buf, 0, numBytes);
            bytesRead += numBytes;
            if (totalSize > 0) getStatusBar().setProgressPercentage(bytesRead * 100 / totalSize);
          }
        }
      } else {
        error = true;
      }
    } catch (Error e) {
      Globals.handleTrap(e);
      error = true;
    } catch (Exception e) {
      Globals.handleTrap(e);
      error = true;
    } finally {
      try {
        // Closes output, input, connector, then file; a failure while closing skips the remaining
        // closes.
        if (dos != null) {
          dos.close();
        }
        if (is != null) {
          is.close();
        }
        if (webCon != null) {
          webCon.close();
        }
        if (fc != null) {
          fc.close();
        }
      } catch (Exception e) {
      }
    }
    if (error) {
      Minuet.showNewScreen(new SimpleInfoAlert(
        "Error",
        "Cannot save content to \"" + fname + "\"",
        false, false, true, null));
    } else {
      Minuet.showLastOrHomeScreen();
    }
  } catch (Exception e) {
  }
  }

  /**
   * Rounds to the nearest unit and picks the largest unit whose rounded value is at least 1. E.g.
   * 1536 gives (1536+512)/1024 = 2, so "2K", while its MB value rounds to 0. 600 gives "1K". 500
   * rounds to 0K, so it is printed as plain "500".
   */
  private String formatSizeString(long size) {
    long kb = 1024;
    long mb = kb * 1024;
    long gb = mb * 1024;
    Long sizeKb = new Long((size + kb/2) / kb);
    Long sizeMb = new Long((size + mb/2) / mb);
    Long sizeGb = new Long((size + gb/2) / gb);
    if (sizeGb > 0) {
      return (sizeGb.toString() + "G");
    } else if (sizeMb > 0) {
      return (sizeMb.toString() + "M");
    } else if (sizeKb > 0) {
      return (sizeKb.toString() + "K");
    } else {
      return (new Long(size)).toString();
    }
  }
}
