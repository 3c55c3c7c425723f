package Segments.Inputs;

import Main.Minuet;
import Main.Preferences;

import Utils.GraphicsHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ListboxInputSegment class extends the InputSegment class.
 * A ListboxInputSegment is a Segment containing a list of checkable
 * choices shown in a scrolling box with a selection bar.
 */
public class ListboxInputSegment extends InputSegment {

  //
  // Member Variables
  //
  public boolean multiple;
    /**
     * Must not exceed the length of entryLabels or entryChecked. boxSize is clamped against it.
     */
    public int numEntries;
  public int boxSize;
  public String[] entryLabels;
  public boolean[] entryChecked;
    public boolean[] defaultChecked;
  /**
   * boxOffset is the first visible entry and offsetInBox is the bar row inside the box. The chosen
   * entry is always boxOffset + offsetInBox.
   */
  private int boxOffset;
  private int offsetInBox;

  //
  // Constructor
  //

    /**
     * Creates a listbox that allows the user to click on an option either
     * radiobutton or checkbox style.
     *
     * @param win The View to which this segment belongs.
     * @param client The object to notify when the listbox item has been
     *               triggered.
     * @param title The title of the listbox item.
     * @param multiple If true, multiple listboxItems can be selected at once.
     * @param numEntries The number of listboxItems.
     * @param boxSize The number of listboxItems that will be displayed at once.
     * @param entryLabels The listbox item names.
     * @param entryChecked True if the ListboxItem has been selected.
     */
    public ListboxInputSegment(View win, Triggerable client, String title,
                             boolean multiple, int numEntries, int boxSize,
                             String[] entryLabels, boolean[] entryChecked) {
        super(win, client, title);
        this.multiple = multiple;
        this.numEntries = numEntries;

        // If the box size is larger than the number of entries, just make
        // it the number of entries.
        if (boxSize > numEntries) {
            boxSize = numEntries;
        }

        // Make sure box size is not less than three.
        if (boxSize < 3) {
            if (numEntries < 3) {
                boxSize = numEntries;
            }
            else {
                boxSize = 3;
            }
        }
        this.boxSize = boxSize;
        this.entryLabels = entryLabels;
        this.entryChecked = entryChecked;
        // Values are copied so reset can restore them. entryChecked itself is kept by reference
        // and changed in place.
        defaultChecked = new boolean[numEntries];
        for (int i = 0; i < numEntries; i++) {
            defaultChecked[i] = entryChecked[i];
        }

        // Set the initial entry to be the first in the list.
        boxOffset = 0;
        offsetInBox = 0;
    }
  
  //
  // Public Instance Methods
  //
  /**
   * Paint the InputSegment at the specified location.
   */
  public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted) {
    if (repaintedForeground == false) {
        // The box starts half a row below the segment's top.
        winPosY += Preferences.scheme.segmentHeight / 2;
        // Draw the background of this thing.
        g.setColor(0xFFFFFF);
        g.fillRect(winPosX, winPosY,
                   view.getMainSection().getContentWidth(),
                   Preferences.scheme.segmentHeight * boxSize);
        // Draw the selection bar.
        g.setColor(Preferences.scheme.hilightSelectableColor);
        g.fillRect(winPosX, winPosY
                   + Preferences.scheme.segmentHeight * offsetInBox,
                   view.getMainSection().getContentWidth(),
                   Preferences.scheme.segmentHeight);

        // Paint the checkbox icons and labels.
        for (int boxRow = 0; boxRow < boxSize; boxRow++) {
            Image icon = null;
            // Reads entries boxOffset through boxOffset + boxSize - 1, which the scrolling keeps
            // inside numEntries.
            if (entryChecked[boxOffset + boxRow]) {
                icon = Minuet.checkboxSelectedButton;
            }
            else {
                icon = Minuet.checkboxUnselectedButton;
            }
            // Draw the icon.
            g.drawImage(icon, winPosX, winPosY
                        + Preferences.scheme.segmentHeight * boxRow,
                        0);
            // Draw the text.
            g.setFont(font);
            g.setColor(color);

            String s = entryLabels[boxOffset + boxRow];
            // Leaves room for the icon, the gap and one pixel of border.
            int textWidth = view.getMainSection().getContentWidth()
                - icon.getWidth() - Preferences.scheme.gapSize - 1;
            GraphicsHelper.writeInBoxFlushLeftClipRightWithDots(g, s,
                winPosX + icon.getWidth() + Preferences.scheme.gapSize,
                winPosY + Preferences.scheme.segmentHeight * boxRow,
                textWidth, Preferences.scheme.segmentHeight-1);
            g.setColor(0x0);
        }

        // Draw the border.
        if (highlighted) {
            GraphicsHelper
                .drawRectSunken(g, winPosX, winPosY,
                                view.getMainSection().getContentWidth(),
                                Preferences.scheme.segmentHeight * boxSize);
        }
        else {
            // Draw a thin border.
            g.setColor(0x0);
            g.drawRect(winPosX, winPosY,
                       view.getMainSection().getContentWidth() - 1,
                       Preferences.scheme.segmentHeight * boxSize - 1);
        }
        repaintedForeground = true;
    }
  }

  //
  // KeyClient Interface Methods
  //

  public boolean handleKeyPress(Key key) {
    boolean keyHandled = false;
    int startingOffsetInBox = offsetInBox;
    int startingBoxOffset = boxOffset;
    switch (key.action) {
      case Canvas.LEFT:
        offsetInBox--;
        if (offsetInBox < 0) {
          offsetInBox = 0;
          boxOffset--;
          if (boxOffset < 0) {
            boxOffset = 0;
          }
        }
        // At the top of the list, returning false lets the key go elsewhere.
        if (startingOffsetInBox == offsetInBox
            && startingBoxOffset == boxOffset) {
            // Nothing moved, so leave the key unhandled.
          return false;
        }
        keyHandled = true;
        break;
      case Canvas.RIGHT:
        offsetInBox++;
        if (offsetInBox >= boxSize) {
          offsetInBox = boxSize - 1;
          boxOffset++;
          // With 10 entries and a box of 3, boxOffset stops at 7, so the last row shows entry 9.
          if (boxOffset + boxSize > numEntries) {
            boxOffset = numEntries - boxSize;
          }
        }
        if (startingOffsetInBox == offsetInBox
            && startingBoxOffset == boxOffset) {
            // Nothing moved, so leave the key unhandled.
            return false;
        }
        keyHandled = true;
    }
    return keyHandled;
  }

  public boolean handleKeyPressRelease(Key key) {
    boolean keyHandled = false;
    switch (key.action) {
      case Canvas.FIRE:
        // Single choice: everything is cleared first, so exactly one entry ends up checked.
        if (multiple == false) {
          // Turn all of the others to unchecked.
          for (int i = 0; i < numEntries; i++) {
            entryChecked[i] = false;
          }
          entryChecked[boxOffset + offsetInBox] = true;
        }
        else {
          // Flip the flag.
          entryChecked[boxOffset + offsetInBox] =
              !entryChecked[boxOffset + offsetInBox];
        }
        // Pass along the message.
        client.trigger(new Integer(boxOffset + offsetInBox));
        Minuet.processRedraw(view);
        keyHandled = true;
    }
    return keyHandled;
  }

    public void reset() {
        for (int i = 0; i < numEntries; i++) {
            entryChecked[i] = defaultChecked[i];
        }

        // Set the initial entry to be the first in the list.
        boxOffset = 0;
        offsetInBox = 0;
    }
}
