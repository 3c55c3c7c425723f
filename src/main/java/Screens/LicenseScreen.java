/*
 * Shows the end user license and records its acceptance. refresh branches on
 * Preferences.licenseAcceptTime. At zero it adds a notice above the text and offers only accept
 * and exit. Otherwise it offers back and exit. Accept stores the current time, persists
 * preferences and goes back. Key presses are fed through a small matcher, and finishing the fixed
 * key sequence opens LogsScreen.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Segments.LabelSegment;
import Segments.TextSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class LicenseScreen
    extends View
    implements CommandListener, Navigatable
{
    /**
     * The sequence is indexed by mksCount, which holds how many keys in a row have matched so far.
     */
    private static final int[] magicKeySequence = {Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN};
    private Command accept;
    private Command back;
    private Command exit;
    private int mksCount = 0;
    
    public LicenseScreen()
    {
    	removeShortcutCommands();
    }

    /**
     * Counts the key sequence up, up, up, fire, down, down, down, and opens the logs screen once it
     * is complete. Every other key is reported as unhandled, and the base View key handling is
     * bypassed for this screen.
     */
    public boolean handleKeyPressRelease(Key key)
    {
		// A match moves one step forward. A mismatch restarts at 1 if the key is UP, which is the
		// first step, and at 0 otherwise. For example, after UP, UP, UP the count is 3; a fourth
		// UP fails to match FIRE and sets the count to 1, not 4.
		mksCount = (key.action == magicKeySequence[mksCount]) ? mksCount + 1
			: (key.action == magicKeySequence[0]) ? 1 : 0;
		if (mksCount == magicKeySequence.length) {
			// The count is reset so the sequence can be entered again later.
			mksCount = 0;
			Minuet.showNewScreen(new LogsScreen());
			return true;
		}
		return false;
    }

    public void commandAction(Command c, Displayable d)
    {
    	Minuet.processCommandAction(c, d, this);
    }

    public void handleCommandAction(Command c, Displayable d)
    {
		try {
	    if (c == accept) {
			// Acceptance is stored as the current time in milliseconds. Any non-zero value counts
			// as accepted on later refreshes, and it is persisted before leaving.
			Preferences.licenseAcceptTime = System.currentTimeMillis();		
			RsManager.updatePreferences();
			Minuet.showLastScreenOrExit();
	    } 
	    else if (c == back) {
			Minuet.showLastScreenOrExit();
	    } 
	    else if (c == exit) {
			Minuet.exit();
	    }
		} 
		catch (Error e) {
			Globals.handleTrap(e);
		} 
		catch (Exception e) {
			Globals.handleTrap(e);
		}
    }

    public Navigatable refresh()
    {
		setCommandListener(this);
		deleteAll();
		removeCommand(accept);
		removeCommand(back);
		removeCommand(exit);
		getTitleBar().setText(getName());
		accept = new Command(LocalizationSupport.getMessage("L84"), Command.ITEM, 1);
		back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 1);
		exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);
		
		// Zero means not yet accepted, so a heading and a note are shown above the license.
		if (Preferences.licenseAcceptTime == 0) {    
		    getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L83")+"!"));
		    getMainSection().append(new TextSegment(this, LocalizationSupport.getMessage("L82")));
		}
		
		// Before acceptance there is no back command, so the user can only accept or exit. After
		// acceptance, back takes the place of accept.
		if (Preferences.licenseAcceptTime == 0) {
			addCommand(exit);
			addCommand(accept);
		}
		else {
		    addCommand(exit);
		    addCommand(back);
		}
		// The license body comes after the notice and the commands, so it always appears below the
		// notice.
		printLincense();      
		Minuet.processRedraw(this);
		return this;
    }

    public void freeResources()
    {
    	return;
    }
   
    private void printLincense()
    {    	
		// Headings:
		getMainSection().append(new LabelSegment(this, "End User License Agreement"));
		// Each section is a LabelSegment heading followed by one or more TextSegment paragraphs,
		// appended in reading order. Unlike the title and notice, this text is fixed English
		// rather than fetched from LocalizationSupport.
		getMainSection().append(new TextSegment(this, "CAREFULLY READ THE FOLLOWING LICENSE AGREEMENT. YOU ACCEPT AND AGREE TO BE BOUND BY THIS LICENSE AGREEMENT BY INSTALLING AND USING THE SOFTWARE."));
		
		getMainSection().append(new LabelSegment(this, "License Grant"));
		getMainSection().append(new TextSegment(this, "\"You\" means the person or company who is being licensed to use the Minuet Browser Software (\"Software\").  \"We\", \"us\" and \"our\" mean Sample Vendor Ltd."));
		getMainSection().append(new TextSegment(this, "We hereby grant you a non-exclusive license to use one copy of the Software on any single device, provided the Software is in use on only one device at any time. "));
		
		getMainSection().append(new LabelSegment(this, "Title"));
		getMainSection().append(new TextSegment(this, "We remain the owner of all the rights, titles and interests in the Software and related explanatory written materials (\"Documentation\"). "));
		
		getMainSection().append(new LabelSegment(this, "Archival or Backup Copies"));
		getMainSection().append(new TextSegment(this, "You may copy the Software for back up and archival purposes, provided that the original and each copy are kept in your possession, and that your installation and use of the Software does not exceed that allowed in the \"License Grant\" section above."));
		
		getMainSection().append(new LabelSegment(this, "Things You May Not Do"));
		getMainSection().append(new TextSegment(this, "The Software and Documentation are protected by United States copyright laws, Canadian copyright laws, and international treaties. You must treat the Software and Documentation like any other copyrighted material, for example, a book. You may not:"));
		// Each prohibited act is its own segment with a leading dash, so each one wraps
		// separately.
		getMainSection().append(new TextSegment(this, "- copy the Documentation,"));
		getMainSection().append(new TextSegment(this, "- copy the Software except to make archival or backup copies as provided above,"));
		getMainSection().append(new TextSegment(this, "- modify or adapt the Software or merge it into another program,"));
		getMainSection().append(new TextSegment(this, "- reverse engineer, disassemble, decompile or make any attempt to discover the source code of the Software,"));
		getMainSection().append(new TextSegment(this, "- place the Software onto a server so that it is accessible via a public network such as the Internet, or"));
		getMainSection().append(new TextSegment(this, "- sublicense, rent, lease or lend any portion of the Software or Documentation."));
		
		getMainSection().append(new LabelSegment(this, "Transfers"));
		getMainSection().append(new TextSegment(this, "You may transfer all your rights to use the Software and Documentation to another person or legal entity provided you transfer this Agreement, the Software and Documentation, including all copies, updates and prior versions to such person or entity, and that you retain no copies, including copies stored on computer."));
		
		getMainSection().append(new LabelSegment(this, "Disclaimer"));
		getMainSection().append(new TextSegment(this, "Use of the Software is at your own risk, and we are providing the Software \"AS IS.\"  We specifically disclaim all warranties, expressed or implied, including but not limited to, any implied warranty of merchantability or fitness for particular purpose. We shall not be liable for any damages, including but not limited to, the loss of profit, data, or use of the Software, or special, incidental or consequential damages or other similar claims, even if we have been specifically advised of the possibility of such damages. In no event will our liability for any damages to you or any other person ever exceed the price you paid for this copy of the software, regardless of any form of the claim."));
		
		getMainSection().append(new LabelSegment(this, "Term and Termination"));
		getMainSection().append(new TextSegment(this, "This license agreement takes effect upon your use of the software and remains effective until terminated. You may terminate it at any time by destroying all copies of the Software and Documentation in your possession. It will also automatically terminate if you fail to comply with any term or condition of this license agreement. You agree on termination of this license to destroy all copies of the Software and Documentation in your possession."));
		
		getMainSection().append(new LabelSegment(this, "Confidentiality"));
		getMainSection().append(new TextSegment(this, "The Software contains trade secrets and proprietary know-how that belong to us and it is being made available to you in strict confidence. ANY USE OR DISCLOSURE OF THE SOFTWARE, OR OF ITS ALGORITHMS, PROTOCOLS OR INTERFACES, OTHER THAN IN STRICT ACCORDANCE WITH THIS LICENSE AGREEMENT, MAY BE ACTIONABLE AS A VIOLATION OF OUR TRADE SECRET RIGHTS."));
		
		getMainSection().append(new LabelSegment(this, "General Provisions"));
		// The numbered provisions are likewise one segment each.
		getMainSection().append(new TextSegment(this, "1. This written license agreement is the exclusive agreement between you and us concerning the Software and Documentation and supersedes any prior purchase order, communication, advertising or representation concerning the Software."));
		getMainSection().append(new TextSegment(this, "2. This license agreement may be modified only by a writing signed by you and us."));
		getMainSection().append(new TextSegment(this, "3. In the event of litigation between you and us concerning the Software or Documentation, the prevailing party in the litigation will be entitled to recover attorney fees and expenses from the other party."));
		getMainSection().append(new TextSegment(this, "4. This license agreement is governed by the laws of the Province of British Columbia, Canada."));	
    }
    
    public String getName()
    {
		// The same message serves as the title bar text in refresh.
		return LocalizationSupport.getMessage("L81");
    }
}
