/*
 * Browses the device file system through the JSR-75 FileConnection API. It lists the roots,
 * subdirectories and files of Preferences.currPath and lets the user enter a directory, go up,
 * open a file or delete an entry. Input handlers only record what to do: they change the path or
 * set the pending toOpen or toDelete name, then call refresh(). refresh() starts a low-priority
 * thread whose run() carries out any pending delete or open, rebuilds the commands and relists the
 * directory in scanFiles(). A delete waits for its confirmation alert, whose answer comes back
 * through trigger(). The current path is kept in Preferences.currPath rather than in this object.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;

import Screens.Alerts.SimpleInfoAlert;

import Segments.CmdSegment;
import Segments.LabelSegment;
import Segments.Segment;

import Sites.Site;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class OpenFileScreen extends View implements CommandListener, Navigatable, Triggerable, Runnable {

    private static final boolean DEBUG = false;

    /**
     * The path value that stands for the list of file system roots; scanFiles() shows the roots
     * only when currPath equals it.
     */
    private static String fileSeparator = "/";
    /**
     * Label of the entry that moves up one level. A FIRE press is recognised as going up by
     * comparing the selected text with this label.
     */
    private static String parentDirString = "(Parent Dir)";

    private Command open;
    private Command delete;
    private Command cancel;
    
    /**
     * Filled by scanFiles(). subdirs holds directory names, or root names at the top level, and
     * its length is used to tell directory entries from file entries by command id. files and
     * fileSizes are parallel arrays.
     */
    private String subdirs[];
    private String files[];
    private long fileSizes[];
    
    /**
     * Names waiting to be opened or deleted by the next run(), which reads and clears them under
     * the object's lock.
     */
    private String toOpen;
    private String toDelete;
    
    /**
     * Confirmation alert for a pending delete; while it is non-null, run() leaves toDelete alone.
     */
    private SimpleInfoAlert deleteAlert;

    public OpenFileScreen() {
    	setFullScreenMode(false);
        subdirs = null;
    	files = null;
    	fileSizes = null;
    	
        // The screen starts with no shortcut commands; run() adds them only while an open or
        // delete is carried out.
        removeShortcutCommands();
        toOpen = null;
        toDelete = null;
        getStatusBar().unhide();
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    /**
     * Open and delete do nothing unless the selected segment is a CmdSegment.
     */
    public void handleCommandAction(Command c, Displayable d) {
        CmdSegment cmdSeg = null;
        try {
            Segment seg = getMainSection().getSelectedSegment();
            if (seg instanceof CmdSegment) {
                cmdSeg = (CmdSegment)seg;
            }

            // Files are shown as "name (size)", so the text before the last space is taken as the
            // name. For example, "my a.txt (3K)" gives "my a.txt". The file is opened later, in run().
            if(c == open && cmdSeg!=null){//If clicking open button and cursor is on an entry
                    toOpen = cmdSeg.text;
                    if(toOpen.endsWith(")"))//Change the segment to content string
                    	toOpen = toOpen.substring(0, toOpen.lastIndexOf(' '));
                    refresh();
            }
            else if (c == delete && cmdSeg!=null) {//If clicking delete button and cursor is on an entry
                    toDelete = cmdSeg.text;
                    if(toDelete.endsWith(")"))//Change the segment string to content string
                    	toDelete = toDelete.substring(0, toDelete.lastIndexOf(' '));
                    // The alert gets this screen as its Triggerable, so its answer arrives in
                    // trigger(). toDelete stays set until then, and a later run() acts on it only
                    // once deleteAlert is null again.
                    deleteAlert = new SimpleInfoAlert(LocalizationSupport.getMessage("L171"),LocalizationSupport.getMessage("L76")+" \""+toDelete+"\"?", true, false, true, this);
                    Minuet.showNewScreen(deleteAlert);
            } else if (c == cancel) {
                    Minuet.showLastOrHomeScreen();
            }//If clicking cancel button
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

	/**
	 * Runs when the delete confirmation closes. On any answer but yes the pending name is dropped.
	 * deleteAlert is cleared in both cases so that a confirmed delete can go ahead in run().
	 */
	public void trigger(Object obj) {
	    if (obj instanceof SimpleInfoAlert) {
	        if (obj==deleteAlert) {
	            if (! deleteAlert.gotYes) {
	                toDelete = null;
	            }       
	            deleteAlert = null;
	        }
	    }
	}

    /**
     * FIRE on a CmdSegment moves up, enters a directory or marks a file to open, then calls
     * refresh() to act and relist. Any other key returns false once the base View has declined it.
     */
    public boolean handleKeyPressRelease(Key key) {
        if (super.handleKeyPressRelease(key)) {
            return true;
        }
        
        if (key.action == Canvas.FIRE) {
            Segment seg = getMainSection().getSelectedSegment();
            if (seg instanceof CmdSegment) {
                CmdSegment cmdSeg = (CmdSegment)seg;
            	if (parentDirString.equals(cmdSeg.text)) {
            		// Extract current directory
            		String currDir = Preferences.currPath;
            		if (currDir.endsWith("/")) {
            			// Remove trailing slash
            			currDir = currDir.substring(0, currDir.length() - 1);
            		}
            		
            		// Locate prior slash
                    int lastSlashPos=-1;
                    int newPos;
                    // Finds the last '/' by repeated indexOf. For currPath "/root1/dir/", currDir
                    // is "/root1/dir", the last slash is at 6 and the path becomes "/root1/". From
                    // "/root1/" it becomes "/", which scanFiles() shows as the roots.
                    do {
                    	newPos = currDir.indexOf('/', lastSlashPos+1);
                    	if (newPos < 0) {
                    		break;
                    	} else {
                    		lastSlashPos = newPos;
                    	}
                    } while (lastSlashPos >= 0);

                    // A path with no slash has no parent, so the key is consumed without a
                    // refresh.
                    if (lastSlashPos < 0) {
                        return true;
                    } else {
	                    // Truncate successor of last slash
	                    Preferences.currPath = Preferences.currPath.substring(0, lastSlashPos + 1);
                    }
            	} else {
                    // Command ids run through the directories first, from 0 to subdirs.length-1,
                    // so a smaller id means a directory; at the roots level every entry is in
                    // subdirs. Names from getName() and listRoots() end with '/' under JSR-75, so
                    // the path usually already ends with a separator here.
                    if(subdirs!=null && cmdSeg.getCommandId()<subdirs.length){//Clicked on a directory
                            if(!Preferences.currPath.endsWith("/") && !Preferences.currPath.endsWith("\\"))//If it didn't end with a separator, add one
                                    Preferences.currPath += "/";
                            Preferences.currPath += cmdSeg.text;//Go to this directory
                    }else{//If clicked on a file
                            // Strips the size suffix the same way the open command does.
                            toOpen = cmdSeg.text;
                            if(toOpen.endsWith(")"))//Change the segment to content string
                                    toOpen = toOpen.substring(0, toOpen.lastIndexOf(' '));
                    }
            	}
                refresh();
                return true;
            }
        }
        
        return false;
    }

    /**
     * Sets the text mode and the listener on the calling thread, then hands the file work to run()
     * on a minimum-priority thread so the UI isn't held up. Each call starts a new thread.
     */
    public Navigatable refresh() {
        Minuet.textInputMode = getTextEditMode();
        setCommandListener(this);
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        return this;
    }

    public void freeResources() {}

    public boolean isTabbable() {
        return true;
    }

    public String getName() {
        return LocalizationSupport.getMessage("L166");
    }

    /**
     * Runs on a thread started by refresh(). A pending name is taken and cleared under the
     * object's lock, so two overlapping runs can't both act on it. At most one action is taken per
     * run, and a confirmed delete goes ahead of an open.
     */
    public void run() {
        try {
            removeCommands();
            String openShadow = null;
            String deleteShadow = null;
            synchronized (this) {
                if (toDelete != null && deleteAlert == null) {
                    deleteShadow = toDelete;
                    toDelete = null;
                } else if (toOpen != null) {
                    openShadow = toOpen;
                    toOpen = null;
                }
            }
            // Shortcut commands are present only while the action runs; the removeCommands() just
            // after takes them away again.
            if(!StringHelper.isNull(deleteShadow) || !StringHelper.isNull(openShadow))//If either deleting or opening, make sure there are shortcut commands
                addShortcutCommands();

            if(!StringHelper.isNull(deleteShadow))//If flag is set delete a file directory
                deleteFileDir(deleteShadow);
            if(!StringHelper.isNull(openShadow))//If flag is set open a file directory
                openFile(openShadow);
            
            // The commands are recreated here because the earlier removeCommands() cleared them.
            // The listing comes last so that it shows the result of a delete.
            removeCommands();
            setCommands();
            scanFiles();
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    /**
     * Lists the current directory in two passes over list(). The first pass counts directories and
     * files to size the arrays, and the second fills them. Any failure resets the path to "/", so
     * the roots block below runs in the same call. Overlapping refresh threads list one at a time.
     */
    private synchronized void scanFiles(){
        deleteAll();
        
        getTitleBar().setText(getName());
        getMainSection().append(new LabelSegment(this, "[" + Preferences.currPath +"]"));

        if(!fileSeparator.equals(Preferences.currPath))//If not in system root, show the directory content
        {
            FileConnection fcDir = null;
            FileConnection fc = null;
            try
            {
                // Throws when the FileConnection API is absent, and the catch below then falls
                // back to the roots view.
                Class.forName("javax.microedition.io.file.FileConnection");
                int numDirs=0;
                int numFiles=0;
                fcDir = ((FileConnection)Connector.open("file://"+Preferences.currPath));
                Enumeration filelist = fcDir.list();
                while(filelist.hasMoreElements()) {
                    String fileName = (String)filelist.nextElement();
                    fc = (FileConnection)Connector.open("file://"+Preferences.currPath+fileName);
                    if(fc.isDirectory())
                        numDirs++;
                    else
                        numFiles++;
                    fc.close();
                }
                fcDir.close();//Release resources
                subdirs =null;
                if(numDirs>0)
                    subdirs = new String[numDirs];
                if(numFiles>0)
                {
                	files = new String[numFiles];
                	fileSizes = new long[numFiles];
                }
                // The second listing fills the arrays in the order the entries come back, and it
                // expects list() to return the same entries as the first pass.
                fcDir = ((FileConnection)Connector.open("file://"+Preferences.currPath));
                filelist = fcDir.list();
                int nextDirIdx = 0;
                int nextFileIdx = 0;
                while(filelist.hasMoreElements()) {
                    String fileName = (String)filelist.nextElement();
                    fc = (FileConnection)Connector.open("file://"+Preferences.currPath+fileName);
                    if(fc.isDirectory()) {
                        subdirs[nextDirIdx]=fc.getName();
                        nextDirIdx++;
                    } else {
                    	files[nextFileIdx]=fc.getName();
                    	fileSizes[nextFileIdx]=fc.fileSize();
                    	nextFileIdx++;
                    }
                    fc.close();
                }
                // The parent entry has id -1, so it never passes the directory test; it is
                // recognised by its text instead.
                getMainSection().append(new CmdSegment(this, -1, parentDirString, Minuet.folder, true));
                int cmdId=0;
                if(numDirs>0) {
                    for(int i=0; i<numDirs; i++)
                        getMainSection().append(new CmdSegment(this, (cmdId++), subdirs[i], Minuet.folder, true));
                }
                // Files follow the directories in id order. With 2 directories and 3 files, the
                // files get ids 2, 3 and 4. Each file shows its size in brackets, as in "a.txt
                // (2K)", and the handlers strip that part again.
                if(numFiles>0) {
                    for(int i=0; i<numFiles; i++)
                        getMainSection().append(new CmdSegment(this, (cmdId++), files[i]+" ("+formatSizeString(fileSizes[i])+")", null, true));
                }
                
                // The total and used sizes come from the file system holding this directory and
                // are read while fcDir is still open.
                getStatusBar().setText("Total/Used: "+formatSizeString(fcDir.totalSize())+"/"+formatSizeString(fcDir.usedSize()));
                fcDir.close();
            } catch (Error e) {
                Globals.handleTrap(e);
                Preferences.currPath = fileSeparator;
            } catch (Exception e) {
                Globals.handleTrap(e);
                Preferences.currPath = fileSeparator;
            } finally {
                // Closing a connection that is already closed has no effect.
                try { if (fc != null) fc.close(); if (fcDir != null) fcDir.close(); } catch (Exception ignore) {}
            }
        }
        
        if(fileSeparator.equals(Preferences.currPath))//If at root level, show the roots
        {
            try{
                // Roots are also counted first and filled second, and each root's command id
                // equals its index in subdirs.
                Class.forName("javax.microedition.io.file.FileSystemRegistry");
                int numDirs = 0;
                Enumeration drives = FileSystemRegistry.listRoots();
                while(drives.hasMoreElements()) {
                    String root = (String)drives.nextElement(); 
                    numDirs++;
                }
                int cmdId=0;
                subdirs=new String[numDirs];
                drives = FileSystemRegistry.listRoots();
                while(drives.hasMoreElements()) {
                    subdirs[cmdId] = (String)drives.nextElement();
                    getMainSection().append(new CmdSegment(this, cmdId, subdirs[cmdId], Minuet.folder, true));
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
        removeCommand(open);
        removeCommand(delete);
        removeCommand(cancel);
    }

    private void setCommands() {
        open  = new Command(LocalizationSupport.getMessage("L75"), Command.SCREEN, 1);
        delete  = new Command(LocalizationSupport.getMessage("L76"), Command.SCREEN, 2);
        cancel  = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 3);

        addCommand(cancel);
        addCommand(delete);
        addCommand(open);
    }

    /**
     * Any Error or Exception from opening or deleting the entry sets error and shows an alert
     * naming it. Under JSR-75, delete() fails on a directory that isn't empty. If the
     * FileConnection class is missing, Class.forName throws and the outer catch ends the method
     * with no alert.
     */
    private void deleteFileDir(String fileDirName){
        getStatusBar().setText(LocalizationSupport.getMessage("L172")+": "+fileDirName);
        boolean error = false;
        try{
            Class.forName("javax.microedition.io.file.FileConnection");
            FileConnection fc = null;
            try {
                fc = (FileConnection)Connector.open("file://"+Preferences.currPath+fileDirName);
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
                } catch( Exception ex) {
                }
            }
        }catch(Exception e){}
        if(error)
            Minuet.showNewScreen(new SimpleInfoAlert(LocalizationSupport.getMessage("L169"), LocalizationSupport.getMessage("L173")+" \""+fileDirName+"\"", false, false, true, null));
    }
    
    /**
     * Rounds half up and uses the largest unit that comes to at least 1. For 1536 bytes,
     * (1536+512)/1024 gives 2, so the result is "2K". For 500 bytes every unit rounds to 0, so the
     * plain byte count "500" is returned. From 512 bytes up the result is given in K.
     */
    private String formatSizeString(long size) {
    	long kb = 1024;
    	long mb = kb * 1024;
    	long gb = mb * 1024;
    	Long sizeKb = new Long((size + kb/2) / kb);
    	Long sizeMb = new Long((size + mb/2) / mb);
    	Long sizeGb = new Long((size + gb/2) / gb);

    	if (sizeGb > 0 ) {
    		return sizeGb.toString() + "G";
    	} else if (sizeMb > 0) {
    		return sizeMb.toString() + "M";
    	} else if (sizeKb > 0) {
    		return sizeKb.toString() + "K";
    	} else {
    		return new Long(size).toString();
    	}
    }

    /**
     * Checks that the file exists, then shows a WebDisplayScreen for a Site built from the
     * connection, which is passed on still open. A missing file or an open error shows an alert
     * instead. If the FileConnection class is missing, the method ends silently.
     */
    private void openFile(String fname) {
        boolean error = false;
        try{
            Class.forName("javax.microedition.io.file.FileConnection");
            FileConnection fc = null;
            try {
                fc = (FileConnection)Connector.open("file://"+Preferences.currPath+fname);
                if(!fc.exists()) {
                    error = true;
                    fc.close();
                }
            } catch (Error e) {
                Globals.handleTrap(e);
                error = true;
            } catch (Exception e) {
                Globals.handleTrap(e);
                error = true;
            }
            
            if(error) {
                Minuet.showNewScreen(new SimpleInfoAlert(LocalizationSupport.getMessage("L169"), LocalizationSupport.getMessage("L174")+" \""+fname+"\"", false, false, true, null));
                return;
            }
            // This screen is closed before the web screen is shown.
            Minuet.showLastOrHomeScreen();

            Site site = new Site(fc);
            Minuet.showNewScreen(new WebDisplayScreen(site));
        }catch(Exception e){}
    }
}
