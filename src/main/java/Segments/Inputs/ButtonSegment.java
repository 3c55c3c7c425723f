package Segments.Inputs;

import Main.Preferences;

import Segments.Segment;

import Utils.GraphicsHelper;
import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The ButtonSegment class extends the Segment class.
 * A ButtonSegment is a Segment containing a Button.
 */
public final class ButtonSegment extends Segment {
  
  //
  // Member Variables
  //
  private boolean depressed;
  private Triggerable client;
  
  //
  // Constructor
  //

    /**
     * Creates a new button segment with the specified text.
     *
     * @param view The View to which this segment belongs.
     * @param text The text to display on the button.
     * @param client The object to notify when the button
     *               has been triggered.
     */
  public ButtonSegment(View view, String text, Triggerable client) {
    // Uses the scheme face and style with bold added, at Preferences.fontSize.
    super(view, text, Font.getFont(Preferences.scheme.fontFace,
                                   Preferences.scheme.fontStyle
                                   | Font.STYLE_BOLD,
                                   Preferences.fontSize), 0x0);
    this.client = client;
    selectable = true;
    depressed = false;
  }

  //
  // Public Instance Methods
  //

  /**
   * Handle the key press properly for a button.
   */
  public boolean handleKeyPress(Key key) {
    boolean keyHandled = false;
    switch (key.action) {
      // Pressing only shows the button as sunken. The client is notified on release.
      case Canvas.FIRE:
        depressed = true;
        keyHandled = true;
    }
    return keyHandled;
  }

  /**
   * Handle the key release properly for a button.
   */
  public boolean handleKeyPressRelease(Key key) {
    boolean keyHandled = false;
    switch (key.action) {
      case Canvas.FIRE:
        depressed = false;
        keyHandled = true;
        // The client gets this segment as the argument and must be non-null when action 8 is
        // released.
        client.trigger(this);
    }
    return keyHandled;
  }
  
  /**
   * Paint the ButtonSegment at the specified location.
   */
   public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted) {
       // The height covers all rows. The width is the text plus a gap on each side: 40-pixel text
       // with a gap of 2 gives 44.
       int buttonHeight = Preferences.scheme.segmentHeight * numSubSegs;
       int buttonWidth = font.stringWidth(text)
           + 2 * Preferences.scheme.gapSize;
       
       if (!repaintedForeground) {
           if (depressed == false) {

               GraphicsHelper.fillRectRaised(g,
                                             Preferences.scheme
                                             .optionsCursorColor, winPosX,
                                             winPosY, buttonWidth,
                                             buttonHeight);
           } else {
               GraphicsHelper.fillRectSunken(g,
                                             Preferences.scheme
                                             .optionsCursorColor, winPosX,
                                             winPosY, buttonWidth,
                                             buttonHeight);
           }
           // Hilight Find matches
           if (view.getMainSection().findMode && matchedBlks != null) {
               g.setColor(Preferences.scheme.hilightSelectableColor);
               for (int i = 0; i < matchedBlks.size(); i++) {
                   MatchedBlock mb = (MatchedBlock) matchedBlks
                       .elementAt(i);
                   // Offset by gapSize to line up with the text drawn at winPosX + gapSize. The
                   // height is fixed at two rows whatever numSubSegs is.
                   g.fillRect(winPosX + Preferences.scheme.gapSize
                              + mb.startPosPix, winPosY, mb.lengthPix,
                              Preferences.scheme.segmentHeight * 2);
               }
           }
           // Paint White color.
           g.setColor(0xFFFFFF);
           g.setFont(font);
           Segment seg = this;
           for (int i = 0; i < numSubSegs; i++) {
               g.drawString(seg.text,
                            winPosX + Preferences.scheme.gapSize, winPosY,
                            0);
               winPosY = winPosY + Preferences.scheme.segmentHeight;
               seg = view.getMainSection().getNextDispSegment(seg);
           }
         g.setColor(0x0);
       }
   }
}
