package Tags;

import Sites.XmlHelper;

import Utils.StringHelper;

/**
 * Label tag.
 */
public final class LabelTag extends Tag {
  // Attributes.
  public String attrFor;
  public String text;

  // Form tag.
  private FormTag formTag;


  /**
   * Constructor.
   * @param parser Parser.
   * @param formTag Form tag.
   * @param attrFor For (attribute).
   */
  private LabelTag(TagParser parser, FormTag formTag, String attrFor) {
    super("label", parser);
    this.formTag = formTag;
    this.attrFor = attrFor;
    // Takes over text handling until the label end tag pops it, so text inside the label goes to
    // the form instead of becoming page segments.
    parser.textHandlerStack.push(this);
  }


  /**
   * Processes and adds text to the form tag.
   */
  public void handleText() {
    String text = getXppText();
    if (!StringHelper.hasNonWhite(text)) return;
    this.text = text.trim();
    formTag.add(this);
  }


  /**
   * Handles the label end tag.
   */
  public boolean handleEnd() {
    // Check that this is a label end tag.
    if (!super.handleEnd()) return false;
    parser.textHandlerStack.pop();
    return true;
  }


  /**
   * Creates a LabelTag object.
   * @param parser Parser.
   * @param formTag Parent form tag.
   * @return LabelTag.
   */
  public static Tag create(TagParser parser, FormTag formTag) {
    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"for"});

    // for
    if (attrs[0] != null) {
      return new LabelTag(parser, formTag, attrs[0].toLowerCase());
    }
    // A label without a for attribute returns null and claims no text handling.
    return null;
  }
}
