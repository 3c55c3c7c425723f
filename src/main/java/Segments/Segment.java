package Segments;

import Main.Minuet;
import Main.Preferences;

import Utils.StringHelper;

import Views.Key;
import Views.KeyClient;
import Views.MainSection;
import Views.Pointer;
import Views.PointerClient;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Segment class stores information about a Segment. Each segment usually
 * corresponds to one row on the display, but not all Segments do. An image,
 * for instance, can take up more than one row.
 */
public abstract class Segment implements KeyClient, PointerClient {

  //
  // Member Variables
  //
  public int displayIndex;
  public String text;
  public Image icon;
  public Font font;
  public int bgColor;
  public int color;
  public int numSubSegs;
  public View view;
  public DittoSegment nextDitto;
  protected MainSection mainSection;
  protected boolean hilightable;
  protected boolean selectable;
  protected boolean repaintedBackground;
  protected boolean repaintedForeground;
    /**
     * Static, and read only at construction, so a change affects segments created afterwards, not
     * existing ones.
     */
    public static int currBgColor = Preferences.scheme.backgroundColor;
    protected Vector matchedBlks;

  /**
   * Pixel offsets of one find match, measured from the x position where the text is drawn, after
   * the icon.
   */
  protected class MatchedBlock {
      public int startPosPix;
      public int lengthPix;
  }

  //
  // Constructors
  //

  /**
   * Construct a basic Segment.
   *
   * @param text   The text string of the Segment.
   */
  public Segment(View view, String text, Font tfont, int color) {
    this.view = view;
    mainSection = view.getMainSection();

    this.text = text;
    // A null font falls back to the scheme font. getHeight still tests for null because font is
    // public and can be reassigned.
    if (tfont != null) {
        font = tfont;
    }
    else {
        font = Preferences.scheme.getFont();
    }
    bgColor = currBgColor;
    this.color = color;

    icon = null;
    // -1 means no display position yet. getDittoSegments reads the positions right after
    // displayIndex.
    displayIndex = -1;
    hilightable = true;
    // Row count of this segment plus its DittoSegments. 1 means a single row.
    numSubSegs = 1;
    selectable = false;
    repaintedBackground = false;
    repaintedForeground = false;
    nextDitto = null;
    matchedBlks = null;
  }
    
  //
  // Accessor Methods
  //

  /**
   * Gets the height of a single Segment row in pixels, or -1 if this
   * Segment has no font.
   *
   * @return The height in pixels.
   */
  public int getHeight() {
    int height = -1;
    if (font != null) {
      height = Preferences.scheme.segmentHeight;
    }
    return height;
  }

  /**
   * Returns the parent Segment of this DittoSegment.
   *
   * @return The parent Segment.
   */
  public Segment getParentSegment() {
    Segment parentSeg = this;
    if (this instanceof DittoSegment) {
      DittoSegment dSeg = (DittoSegment) this;
      parentSeg = dSeg.parentSeg;
    }
    return parentSeg;
  }
  
  //
  // Public Instance Methods
  //

  /**
   * Paint the Segment at the specified location at the generic level.
   */
  public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted) {
    // Nothing is drawn again until markForRepaint clears the flag, so repeated paints of an
    // unchanged segment cost nothing.
    if (!repaintedForeground) {
        // Paint an icon, if one is supplied.
        if (icon != null) {
          // We don't usually paint it for DittoSegments, because they all
          // contain the same icon, and that would be redundant.
          if (!(this instanceof DittoSegment)) {
            g.drawImage(icon, winPosX, winPosY, 0);
          }
          // The text is shifted past the icon even for DittoSegments, so their text lines up under
          // the parent's. With a 16-pixel icon and a gap of 2, text starts at winPosX + 18.
          winPosX += icon.getWidth() + Preferences.scheme.gapSize;
        }

        // Now for the text.
        Segment seg = this;
        // Draws this row and each following display segment one segmentHeight apart, using this
        // segment's font and color for every row.
        for (int i = 0; i < numSubSegs; i++) {
            if (view.getMainSection().isVisible(seg) && seg.text != null) {
                // If we are in Find mode, then highlight those string which
                // match.
                if (view.getMainSection().findMode && seg.matchedBlks != null) {
                    g.setColor(Preferences.scheme.hilightSelectableColor);
                    for (int j = 0; j < seg.matchedBlks.size(); j++) {
                        MatchedBlock mb = (MatchedBlock) seg.matchedBlks
                            .elementAt(j);
                        g.fillRect(winPosX + mb.startPosPix, winPosY,
                                   mb.lengthPix, Preferences.scheme.segmentHeight
                                   );
                    }
                }

                // Draw the actual string.
                g.setFont(font);
                g.setColor(color);
                g.drawString(seg.text, winPosX, winPosY, 0);
                g.setColor(0x0);
            }
            winPosY += Preferences.scheme.segmentHeight;
            // The position advances even for rows that are not visible, so later rows still land
            // in the right place.
            seg = view.getMainSection().getNextDispSegment(seg);
        }
        repaintedForeground = true;
    }
  }

  public void markForRepaint() {
    repaintedBackground = false;
    repaintedForeground = false;
  }
  
  /**
   * Paint the background of the Segment at the specified location at the generic level.
   */
  public void paintBackground(Graphics g, int winPosX, int winPosY,
                              boolean highlighted) {
    if (!repaintedBackground) {
        int bgc = bgColor;
        // In find mode a selectable segment uses the non-selectable color, so the bar does not
        // blend with find-match fills, which use hilightSelectableColor.
        if (highlighted) {
            if (isSelectable() && view.getMainSection().findMode == false) {
                bgc = Preferences.scheme.hilightSelectableColor;
            }
            else {
                bgc = Preferences.scheme.hilightNonselectableColor;
            }
        }

        if (view.getMainSection().isVisible(this)) {
            g.setColor(bgc);
            g.fillRect(winPosX, winPosY, view.getMainSection()
                       .getSegmentWidth(), Preferences.scheme.segmentHeight);
        }
        Segment seg = this;
        int posY = winPosY;
        // Starts at 1 because the first row was filled above.
        for (int i = 1; i < numSubSegs; i++) {
            posY += Preferences.scheme.segmentHeight;
            seg = view.getMainSection().getNextDispSegment(seg);
            if (view.getMainSection().isVisible(seg)) {
                g.setColor(bgc);
                g.fillRect(winPosX, posY,
                           view.getMainSection().getSegmentWidth(),
                           Preferences.scheme.segmentHeight);
            }
        }
        // Give blackscreens a selection bar.
        if (Minuet.supportsColor == false && highlighted) {
            g.setColor(0x0);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(winPosX, winPosY, view.getWidth() - 1,
                       Preferences.scheme.segmentHeight * numSubSegs - 1);
            g.setStrokeStyle(Graphics.SOLID);
        }
        repaintedBackground = true;
    }
  }

  /**
   * Return if this can be highlighted or not.
   *
   * @return If true, it can be hilighted.
   */
  public boolean isHilightable() {
    return hilightable;
  }

  /**
   * Return if this can be selected or not. If this Segment is a
   * LinkSegment or an InputSegment, the answer is true. Otherwise
   * it is false.
   *
   * @return If true, it can be selected.
   */
  public boolean isSelectable() {
    return selectable;
  }

  /**
   * Returns whether this Segment can be edited. Defaults to no. To be
   * overriden by those segs which can be edited.
   *
   * @return false property
   */
  public boolean isEditable() {
    return false;
  }

  //
  // PointerClient Interface Methods
  //

  public boolean handlePointerPress(Pointer ptr) {
    return false;
  }
  
  public boolean handlePointerPressRelease(Pointer ptr) {
    return false;
  }
  
  public boolean handlePointerHeldDown(Pointer ptr) {
    return false;
  }
  
  public boolean handlePointerHeldDownRelease(Pointer ptr) {
    return false;
  }
  
  public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr) {
    return false;
  }

  /**
   * This method is called when a pointer is dragged to the Segment and
   * released.
   *
   * @param ptr the release Pointer
   */
  public boolean handlePointerDragRelease(Pointer ptr) {
    return false;
  }

  //
  // KeyClient Interface methods
  //

  public boolean handleKeyPress(Key key) {
    return false;
  }

  public boolean handleKeyPressRelease(Key key) {
    return false;
  }

  /**
   * Handle the keyHeldDown.
   *
   * @return If the key was handled by this segment.
   */
  public boolean handleKeyHeldDown(Key key) {
    return false;
  }

  public boolean handleKeyHeldDownRelease(Key key) {
    return false;
  }

  //
  // Other Instance Methods
  //

  /**
   * Get this Segment's height in pixels. If it is a display Segment, this
   * value will be a multiple of the whole Segment height.
   *
   * @return The height in pixels.
   */
  protected int getSegmentHeight() {
    // With segmentHeight 12 and numSubSegs 3 this is 36.
    return Preferences.scheme.segmentHeight * numSubSegs;
  }

  /**
   * Returns null for a single-row segment. The DittoSegments must sit at the display indices
   * directly after displayIndex, or the cast fails.
   */
  public DittoSegment[] getDittoSegments() {
    DittoSegment[] dSegs = null;
    if (numSubSegs > 1) {
      dSegs = new DittoSegment[numSubSegs - 1];
      for (int i = 0; i < numSubSegs - 1; i++) {
        dSegs[i] = (DittoSegment) view.getMainSection()
            .getSegment(displayIndex + i + 1);
      }
    }
    return dSegs;
  }

    /**
     * Check to see if this segment (and any attached ditto segments) has a
     * matching string.
     *
     * @param findStr String to search for.
     * @param matchCase Should we match the case?
     * @param wholeWords Should we search for only whole words?
     */
    public boolean checkFind(String findStr, boolean matchCase,
                             boolean wholeWords) {
        String matchText = null;
        boolean matchFound = false;
        Segment seg = this;
        // Collect all the text of all of the following DittoSegments
        // together.
        do {
          // Clears old matches on every linked segment first, so stale highlights disappear even
          // when nothing matches.
          seg.matchedBlks = null;
          if (StringHelper.isNull(seg.text) == false) {
              if (matchText == null) {
                  matchText = seg.text;
              }
              else {
                  // Pieces are joined with exactly one space, and null or empty texts are skipped.
                  // The mapping loop below subtracts length + 1 per segment and relies on that
                  // single separator.
                  matchText += " " + seg.text;
              }
          }
          seg = seg.nextDitto;
        } while (seg != null);

        if (!StringHelper.isNull(findStr) && !StringHelper.isNull(matchText)) {
            int prevIndex = 0;
            // Both strings are lowercased for a case-insensitive search.
            if (matchCase == false) {
                findStr = findStr.toLowerCase();
                matchText = matchText.toLowerCase();
            }
            seg = this;
            for (;;) {
                int index = matchText.indexOf(findStr, prevIndex);

                if (index < 0) {
                    break;
                }
                char otherChar = 0;
                // Here "matches" becomes true when the hit borders a letter, and such a hit is
                // skipped. Digits, spaces and punctuation count as word boundaries.
                boolean matches = false;
                if (wholeWords) {
                    // Make sure the previous isn't an alphabetic character.
                    if (index > 0) {
                        otherChar = matchText.charAt(index - 1);
                        if (Character.isLowerCase(otherChar) ||
                            Character.isUpperCase(otherChar)) {
                            matches = true;
                        }
                    }
                    // Make sure the next character isn't an alphabetic
                    // character.
                    if (matchText.length() > index + findStr.length()) {
                        otherChar = matchText
                            .charAt(index + findStr.length());
                        if (Character.isLowerCase(otherChar) ||
                            Character.isUpperCase(otherChar)) {
                            matches = true;
                        }
                    }
                }
                if (matches) {
                    // A rejected hit resumes the search just past it.
                    prevIndex = index + findStr.length();
                    continue;
                }
                else {
                    matchFound = true;
                }
                
                //
                // Go through and find the Segment(s) the match is located on.
                //
                // A hit that starts on the joining space stays on this segment with an empty block.
                while (index > seg.text.length()) {
                    index = index -  seg.text.length() - 1;
                    matchText = matchText.substring(seg.text.length() + 1);
                    seg = seg.nextDitto;
                    prevIndex = 0;
                }
                // A hit that runs past this segment's text is split into two blocks, the second on
                // the next DittoSegment without the joining space.
                if (index + findStr.length() > seg.text.length()) {
                    // The block is located across a DittoSegment.
                    seg.addHiBlock(index, seg.text.length() - index);
                    seg.nextDitto.addHiBlock(0, index + findStr.length()
                                             - seg.text.length() - 1);
                }
                else {
                    // The block is located on a single Segments.
                    seg.addHiBlock(index, findStr.length());
                }
                // Next.
                prevIndex = index + findStr.length();
            }
        }
        return matchFound;
    }

    /**
     * Returns the last DittoSegment on this Segment.
     *
     * @return Last DittoSegment
     */
    public Segment getLastDitto() {
        Segment seg = this;
        while (seg.nextDitto != null) {
            seg = seg.nextDitto;
        }
        return seg;
    }

    protected void addHiBlock(int startPosChar, int lengthChar) {
        if (matchedBlks == null) {
            matchedBlks = new Vector();
        }
        MatchedBlock mb = new MatchedBlock();
        // Character positions become pixel widths in this segment's font, measured from the start
        // of its text.
        mb.startPosPix = font.substringWidth(text, 0, startPosChar);
        mb.lengthPix = font.substringWidth(text, startPosChar, lengthChar);
        matchedBlks.addElement(mb);
    }

    /**
     * Returns the Find status.
     *
     * @return true if this Segment is a match
     */
    public boolean isFindMatch() {
        // Any non-null list counts as a match. checkFind resets it to null before each search.
        return matchedBlks != null;
    }

}
