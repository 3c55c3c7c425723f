package Screens;

import Main.Globals;
import Main.Minuet;

import Segments.TextSegment;

import Utils.Logger;
import Utils.Navigatable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class LogsScreen
    extends View
    implements CommandListener, Navigatable
{
    
    /**
     * Unlike the other screens, the commands are made once at construction and kept, because
     * refresh never removes them.
     */
    private Command clearLogs = new Command("Clear Logs", Command.SCREEN, 1);
    private Command changeSettings = new Command("Change Settings", Command.SCREEN, 2);

    public LogsScreen()
    {
	addCommand(clearLogs);
	addCommand(changeSettings);
    }
    
    public void commandAction(Command c, Displayable d)
    {
	Minuet.processCommandAction(c, d, this);
    }
    
    public void handleCommandAction(Command c, Displayable d)
    {
	try {
	    // Shortcut commands handled by the base View take precedence over this screen's own
	    // commands.
	    if (!handleShortcutCommands(c)) {
		if (c == clearLogs) {
		    Logger.clearLogs();
		    refresh();
		}
		else if (c == changeSettings) {
		    Minuet.showNewScreen(new DiagnosticsForm());
		}
	    }
	} catch (Error e) {
	    Globals.handleTrap(e);
	} catch (Exception e) {
	    Globals.handleTrap(e);
	}
    }
    
    public Navigatable refresh()
    {
	setCommandListener(this);
	deleteAll();
	getTitleBar().setText(getName());
	String[] logs = Logger.getLogs();
	for (int i=0; i<logs.length; i++) {	    
	    TextSegment ts = new TextSegment(this, logs[i]);
	    if (logs[i].charAt(0) == 'I') { 
		ts.bgColor = Globals.Color.GREEN;
	    }
	    else if (logs[i].charAt(0) == 'D') {
		ts.bgColor = Globals.Color.TUMERIC;
	    }
	    else if (logs[i].charAt(0) == 'W') {
		ts.bgColor = Globals.Color.LITE_PINK;
	    }
	    else if (logs[i].charAt(0) == 'E') {
		ts.bgColor = Globals.Color.RED;
		// The face and size are kept, and bold is OR-ed into the existing style.
		ts.font = Font.getFont(ts.font.getFace(), Font.STYLE_BOLD | ts.font.getStyle(), ts.font.getSize());
	    }
	    getMainSection().append(ts);
	}
	Minuet.processRedraw(this);
	return this;
    }
    
    public void freeResources()
    {   
	return;
    }
    
    public String getName()
    {
	return "Logs";
    }
}
