package Screens;

import Main.Minuet;
import Sites.Site;
import Tags.FormTag;
import Utils.Navigatable;
import Views.View;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Compile-only stand-in. */
public final class WebDisplayScreen extends View implements CommandListener, Navigatable {
    public WebDisplayScreen(Site site) {}
    public WebDisplayScreen(FormTag formTag) {}
    public void commandAction(Command c, Displayable d) { Minuet.processCommandAction(c, d, this); }
    public void handleCommandAction(Command c, Displayable d) {}
    public Navigatable refresh() { return this; }
    public void freeResources() {}
    public boolean isTabbable() { return true; }
    public String getName() { return ""; }
}
