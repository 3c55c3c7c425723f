package Tags;

/**
 * Script tag.  Since none of the enclosed content is proper HTML, we skip it.
 */
public final class ScriptTag extends Tag {
  private ScriptTag(TagParser parser) {
    super("script", parser);
    // Skips to the script end so its body is never parsed as markup.
    parser.xpp.skipAhead("</script>");
  }


  public void handleText() {
    // Do nothing.
  }


  public static Tag create(TagParser parser) {
    return new ScriptTag(parser);
  }
}
