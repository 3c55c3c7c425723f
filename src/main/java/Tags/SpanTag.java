/*
 * Asks the pull parser to skip ahead to the closing span tag, and drops text that begins with a
 * brace.
 */
package Tags;

import Utils.StringHelper;

/**
 * Span tag.
 */
public final class SpanTag extends Tag {
  private SpanTag(TagParser parser) {
    super("span", parser);
    parser.xpp.skipAhead("</span>");
  }


  public void handleText() {
    // Skip text that starts with "{".
    String text = getXppText();
    // Other text goes on to the base text handling.
    if (StringHelper.isNull(text) || text.startsWith("{")) return;
    super.handleText();
  }


  public static Tag create(TagParser parser) {
    return new SpanTag(parser);
  }
}
