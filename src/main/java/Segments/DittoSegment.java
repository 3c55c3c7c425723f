package Segments;

import Main.Scheme;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Graphics;

/**
 * Ditto Segment
 */
public final class DittoSegment extends Segment
{
// The segment this Ditto is based on
public Segment parentSeg;

// Index of the sub-section
private int subSegIndex;

/**
 * Constructor
 *
 * @param v             View
 * @param parent        Parent to reuse
 * @param text          Text to display
 * @param subSegIndex   sub-section index
 */
public DittoSegment(View v, Segment parent, String text, int subSegIndex)
{
// The parent must be non-null. Font and colour, and then icon, background and highlighting, are
// copied from it.
super(v, text, parent.font, parent.color);
this.subSegIndex = subSegIndex;
parentSeg = parent;
icon = parentSeg.icon;
bgColor = parentSeg.bgColor;
// The ditto's display index is offset from its parent by its sub-section index.
displayIndex = parentSeg.displayIndex + subSegIndex;
hilightable = parentSeg.hilightable;
// This ditto is linked after the last one in the parent's chain.
parent.getLastDitto().nextDitto = this;
}

/**
 * Get height
 *
 * @return Height
 */
public int getHeight()
{
return parentSeg.getHeight();
}

/**
 * Paint segment
 *
 * @param g            Graphics
 * @param winPosX      Window x position
 * @param winPosY      Window y position
 * @param segSelected  Is this segment selected for hilighting?
 */
public void paint(Graphics g, int winPosX, int winPosY, boolean segSelected)
{
// Moves the origin up by subSegIndex rows so the parent paints from its own top. For example,
// index 2 with a segment height of 20 shifts y by -40.
winPosY -= subSegIndex * Scheme.segmentHeight;
parentSeg.paint(g, winPosX, winPosY, segSelected);
}

/**
 * Paint background color
 *
 * @param g            Graphics
 * @param winPosX      Window x position
 * @param winPosY      Window y position
 * @param segSelected  Is this segment selected for hilighting?
 */
public void paintBackground(Graphics g, int winPosX, int winPosY, boolean segSelected)
{
winPosY -= subSegIndex * Scheme.segmentHeight;
parentSeg.paintBackground(g, winPosX, winPosY, segSelected);
}

/**
 * Handle a single key press
 *
 * @param key Key
 * @return Has the event been handled?
 */
public boolean handleKeyPress(Key key)
{
// Key handling is delegated, so the ditto behaves as its parent.
return parentSeg.handleKeyPress(key);
}

/**
 * Handle a key press/release
 *
 * @param key Key
 * @return Has the event been handled?
 */
public boolean handleKeyPressRelease(Key key)
{
return parentSeg.handleKeyPressRelease(key);
}

/**
 * Handle a key held down repeatedly
 *
 * @param key Key
 * @return Has the event been handled?
 */
public boolean handleKeyHeldDown(Key key)
{
return parentSeg.handleKeyHeldDown(key);
}

/**
 * Check find on
 *
 * @param findString String
 * @param matchCase  Match case?
 * @param wholeWords Whole words only?
 * @return Is there a match?
 */
public boolean checkFind(String findString, boolean matchCase, boolean wholeWords)
{
// The arguments are not used: the parent's search set matchedBlks. A match is reported only when
// matchedBlks is set.
return matchedBlks != null;
}
}
