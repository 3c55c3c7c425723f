package Tags;

import javax.microedition.lcdui.Font;

/**
 * I tag.
 */
public final class ITag extends Tag {
  /**
   * Pushes an italic variant of the enclosing font, and handleEnd pops it, so every i start must
   * be matched by its end to keep the font stack balanced.
   */
  private ITag(TagParser parser) {
    super("i", parser);

    // Save for current font.
    Font tmpFont = (Font)parser.fontStack.peek();

    // Add italic to font.
    parser.fontStack.push(Font.getFont(tmpFont.getFace(),
                                       tmpFont.getStyle() | Font.STYLE_ITALIC,
                                       tmpFont.getSize()));
  }


  /**
   * Handles the i ends tag.
   */
  public boolean handleEnd() {
    // Check that this is an i end tag.
    if (!super.handleEnd()) return false;

    // Restore previous font.
    parser.fontStack.pop();
    return true;
  }


  /**
   * Creates a ITag object.
   * @param parser Parser.
   * @return ITag object.
   */
  public static Tag create(TagParser parser) {
    return new ITag(parser);
  }
}
