package Tags;

import Sites.XmlHelper;

import Utils.StringHelper;

/**
 * Option tag.
 */
public final class OptionTag extends Tag {
  // Attributes.
  public boolean attrSelected;
  public String attrTitle;
  public String attrValue;

  // Select tag.
  private SelectTag selectTag;

  // Selection (should it be selected).
  private boolean defaultSelected;



  /**
   * Constructor.
   * @param parser Parser.
   * @param selectTag Parent select tag.
   * @param selected Selected (attribute).
   * @param attrValue Value (attribute).
   * @param attrTitle Title (attribute).
   */
  private OptionTag(TagParser parser, SelectTag selectTag, boolean selected,
                    String attrValue, String attrTitle) {
    super("option", parser);
    this.selectTag = selectTag;
    this.defaultSelected = selected;
    // defaultSelected keeps the page's initial state, so reset can restore it after the user
    // changes attrSelected.
    this.attrSelected = selected;
    this.attrTitle = attrTitle;
    this.attrValue = attrValue;
    // Takes over text handling until the option end tag pops it, so the option's text becomes its
    // title rather than a page segment.
    parser.textHandlerStack.push(this);
  }


  /**
   * Processes text and uses it as the option title.
   */
  public void handleText() {
    String text = getXppText();
    if (!StringHelper.hasNonWhite(text)) return;
    // The text is stored untrimmed and replaces any title attribute. With several text events, the
    // last non-blank one wins.
    this.attrTitle = text;
  }


  /**
   * Handles the option end tag.
   */
  public boolean handleEnd() {
    // Check that this is a option end tag.
    if (!super.handleEnd()) return false;
    parser.textHandlerStack.pop();
    return true;
  }


  /**
   * Creates a OptionTag object.
   * @param parser Parser.
   * @param selectTag Parent select tag.
   * @return OptionTag.
   */
  public static Tag create(TagParser parser, SelectTag selectTag) {
    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"selected", "value", "title"});
    // Convert non-null selected to booleans.
    boolean selected = (attrs[0] != null);

    // Return the result.
    return new OptionTag(parser, selectTag, selected, attrs[1], attrs[2]);
  }


  /**
   * Returns the encoded string.
   * Encoded strings are in the form name=value.
   * @return null if not selected or name is null.
   */
  public String getEncodedString() {
    String enc = null;
    // Options with an empty select name or an empty value are left out of the submission even when
    // selected.
    if (this.attrSelected && selectTag.attrName != null && this.attrValue != null &&
        selectTag.attrName.length() > 0 && this.attrValue.length() > 0) {
      enc = XmlHelper.urlEncode(selectTag.attrName) + "=" + XmlHelper.urlEncode(this.attrValue);
    }
    return enc;
  }


  /**
   * Returns the option to the default selection setting.
   */
  public void reset() {
    this.attrSelected = defaultSelected;
  }
}
