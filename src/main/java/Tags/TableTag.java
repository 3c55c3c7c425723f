package Tags;

import Main.Scheme;

import Segments.Segment;

import Sites.XmlHelper;

import Utils.StringHelper;

/**
 * Table tag.
 */
public final class TableTag extends Tag {
  private TableTag(TagParser parser, String tagName, int bgColor) {
    super(tagName, parser);

    // If not specified, inherit from last background.
    if (bgColor == -1) bgColor = ((Integer)parser.bgColorStack.peek()).intValue();

    // Push the found/inherited color.
    parser.bgColorStack.push(new Integer(bgColor));
    // Also sets the shared current background so segments created inside this tag use it.
    // handleEnd restores the enclosing color.
    Segment.currBgColor = bgColor;
  }


  /**
   * Handles the table end tag.
   */
  public boolean handleEnd() {
    // Check that this is a table end tag.
    if (!super.handleEnd()) return false;
    // Pop the background color.
    parser.bgColorStack.pop();
    Segment.currBgColor = ((Integer)parser.bgColorStack.peek()).intValue();
    return true;
  }


  public static Tag create(TagParser parser, String tagName) {
    int bgColor = -1;

    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"bgcolor"});

    // Did we have a background attribute.
    if (StringHelper.isNull(attrs[0])) return new TableTag(parser, tagName, bgColor);
    // Drops the first character, expected to be "#". "#ff0000" then parses as hex to 16711680.
    attrs[0] = attrs[0].substring(1, attrs[0].length());
    bgColor = Scheme.backgroundColor;
    try {
      bgColor = Integer.parseInt(attrs[0], 16);
    } catch (Exception e) {
      // A value that does not parse keeps the scheme background color.
      return new TableTag(parser, tagName, bgColor);
    }

    return new TableTag(parser, tagName, bgColor);
  }
}
