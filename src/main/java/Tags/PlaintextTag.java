/*
 * Fallback tag for unknown names, kept so the base handleEnd matches its closing tag.
 */
package Tags;

/**
 * PlaintextTag.
 */
public final class PlaintextTag extends Tag {
  private PlaintextTag(TagParser parser, String tagName) {
    super(tagName, parser);
  }


  public static Tag create(TagParser parser, String tagName) {
    return new PlaintextTag(parser, tagName);
  }
}
