package Segments;

import Main.Preferences;

import Views.View;

import javax.microedition.lcdui.Font;

/**
 * The TextSegment class extends the Segment class.
 * A TextSegment a Segment which acts as text.
 */
public final class TextSegment extends Segment {

  //
  // Constructor
  //

    /**
     * Create a text segment.
     *
     * @param win The View to which this segment belongs.
     * @param text The text to display in the segment.
     */
  public TextSegment(View win, String text) {
    // This constructor always uses the scheme font and black text (0x0).
    super(win, text, Preferences.scheme.getFont(), 0x0);
  }

    /**
     * Create a text segment.
     *
     * @param win The View to which this segment belongs.
     * @param text The text to display in the segment.
     * @param font The font to use.
     * @param color The color of the text.
     */
    public TextSegment(View win, String text, Font font, int color) {
        super(win, text, font, color);
    }
}
