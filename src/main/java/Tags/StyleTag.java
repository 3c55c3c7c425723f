package Tags;

/**
 * Style tag.
 */
public final class StyleTag extends Tag {
  private StyleTag(TagParser parser) {
    super("style", parser);
    // Claims text handling so style sheet text is swallowed by handleText instead of becoming page
    // segments, until the end tag pops it.
    parser.textHandlerStack.push(this);
  }


  /**
   * Ignores the text inside the style tag.
   */
  public void handleText() {
    // Do nothing with the content when a style tag.
  }


  /**
   * Handles the style end tag.
   */
  public boolean handleEnd() {
    // Check that this is a style end tag.
    if (!super.handleEnd()) return false;
    parser.textHandlerStack.pop();
    return true;
  }


  /**
   * Creates a StyleTag object.
   * @param parser Parser.
   * @return StyleTag.
   */
  public static Tag create(TagParser parser) {
    return new StyleTag(parser);
  }
}
