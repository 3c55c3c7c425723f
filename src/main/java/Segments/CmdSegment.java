package Segments;

import Main.Preferences;

import Views.View;

import javax.microedition.lcdui.Image;

/**
 * Command Segment
 */
public final class CmdSegment extends Segment
{
private int commandId;

/**
 * Constructor
 *
 * @param v            View
 * @param commandId    Command Id
 * @param text         Text
 * @param icon         Icon
 * @param hilightable  Hilightable
 */
public CmdSegment(View v, int commandId, String text, Image icon, boolean hilightable)
{
// Text segment that carries a command id, returned by getCommandId. It is built with the scheme
// font and colour 0.
super(v, text, Preferences.scheme.getFont(), 0);
this.commandId = commandId;
this.icon = icon;
this.hilightable = hilightable;
selectable = true;
}

/**
 * Constructor
 *
 * @param v            View
 * @param commandId    Command Id
 * @param text         Text
 * @param icon         Icon
 * @param hilightable  Hilightable
 * @param bgColor      Background color
 */
public CmdSegment(View v, int commandId, String text, Image icon, boolean hilightable, int bgColor)
{
super(v, text, Preferences.scheme.getFont(), 0);
this.commandId = commandId;
this.icon = icon;
this.hilightable = hilightable;
this.bgColor = bgColor;
}

/**
 * Get command id
 *
 * @return Command id
 */
public int getCommandId()
{
return commandId;
}
}
