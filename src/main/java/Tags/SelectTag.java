package Tags;

import Segments.Inputs.ListboxInputSegment;

import Sites.LoadException;
import Sites.XmlHelper;

import Utils.StringHelper;
import Utils.Triggerable;

import java.util.Vector;

/**
 * Select tag.
 */
public final class SelectTag extends Tag implements Triggerable {
  // Attributes.
  public String attrName;
  public boolean attrMultiple;
  public int attrSize;

  // Parent form tag.
  public FormTag formTag;

  // Option tags.
  private Vector optionTags;

  // Segment.
  private ListboxInputSegment listboxInputSegment;


  /**
   * Constructor.
   * @param multiple Multiple (attribute).
   * @param name Name (attribute).
   * @param size size (attribute).
   */
  protected SelectTag(TagParser parser, FormTag formTag, boolean multiple, String name, int size) {
    super("select", parser);
    this.formTag = formTag;
    this.attrName = name;
    this.attrMultiple = multiple;
    this.attrSize = size;
    this.optionTags = new Vector();

    // Act on start tags.
    parser.startTagHandlerStack.push(this);
  }


  /**
   * Handles option tags and passes other tags on.
   */
  public Tag handleStart() throws LoadException {
    String startTagName = parser.xpp.getName().toLowerCase();
    Tag tag = null;
    if ((startTagName != null) && (startTagName.equals("option"))) {
      OptionTag optionTag = (OptionTag)OptionTag.create(parser, this);
      if (optionTag != null) {
        this.optionTags.addElement(optionTag);
        // A created option is returned. Anything else, including an option that fails to create,
        // goes through Tag.create.
        tag = optionTag;
      }
    }

    if (tag == null) tag = Tag.create(parser);
    return tag;
  }


  /**
   * Adds itself to the list of segments for the page.
   * Stops monitoring start tags.
   */
  public boolean handleEnd() {
    // Check that this is a select end tag.
    if (!super.handleEnd()) return false;

    // Pop the top start tag off the stack.
    parser.startTagHandlerStack.pop();

    int numOptions = optionTags.size();
    // A select without options adds no segment at all.
    if (numOptions <= 0) return true;

    // Setup data for listbox segment ctor.
    String[] labels = new String[numOptions];
    boolean[] selected = new boolean[numOptions];
    for (int i = 0; i < numOptions; i++) {
      OptionTag optionTag = (OptionTag)optionTags.elementAt(i);
      labels[i] = optionTag.attrTitle;
      selected[i] = optionTag.attrSelected;
    }

    // Create listbox segment.
    listboxInputSegment = new ListboxInputSegment(parser.page, this, null, attrMultiple,
                                                  numOptions, attrSize, labels, selected);

    // Append segment it to the current section.
    parser.page.getMainSection().append(listboxInputSegment);
    return true;
  }


  /**
   * Creates a SelectTag object.
   * @param parser Parser.
   * @param formTag Parent form tag.
   * @return SelectTag.
   */
  public static Tag create(TagParser parser, FormTag formTag) {
    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"multiple", "name", "size"});

    // A required attribute is missing, don't create segment.
    if (StringHelper.isNull(attrs[1])) return null;

    // Create
    int size = 1;
    try {
      size = Integer.parseInt(attrs[2]);
    } catch (NumberFormatException e) {
    }
    // The mere presence of multiple enables multi-selection, whatever its value.
    if (attrs[0] != null) {
      return new SelectTag(parser, formTag, true, attrs[1], size);
    } else {
      return new SelectTag(parser, formTag, false, attrs[1], size);
    }
  }


  /**
   * Returns the encoded string of the selected options.
   * Encoded strings are in the form name=value&name=value ...
   * This may be null if no options are checked.
   * @return If no options are checked then null is returned.
   */
  public String getEncodedString() {
    String encAllOptions = null;

    int optionTagsSize = optionTags.size();
    for (int i = 0; i < optionTagsSize; i++) {
      OptionTag ot = (OptionTag)optionTags.elementAt(i);
      String encOneOption = ot.getEncodedString();
      if (encOneOption != null) {
        if (encAllOptions == null) {
          encAllOptions = encOneOption;
        } else {
          // Example: two selected options with name "a" and values "1" and "2" give "a=1&a=2".
          encAllOptions += "&" + encOneOption;
        }
      }
    }

    return encAllOptions;
  }


  /**
   * Sets the selected option to the specified item.
   * @param returnObj Index of the item in the select options list to selected.
   */
  public void trigger(Object returnObj) {
    // returnObj must be an Integer index into optionTags. An index out of range throws.
    int index = ((Integer)returnObj).intValue();
    OptionTag ot = (OptionTag)optionTags.elementAt(index);

    if (!attrMultiple) {
      // If we aren't a multiple selector and we've made a selection, then deselect the others.
      int optionTagsSize = optionTags.size();
      for (int i = 0; i < optionTagsSize; i++) {
        OptionTag tmpOt = (OptionTag)optionTags.elementAt(i);
        tmpOt.attrSelected = false;
      }
      ot.attrSelected = true;
    } else {
      // Ok, if we are a multiple selector, then toggle the selection.
      ot.attrSelected = !ot.attrSelected;
    }
  }


  /**
   * Resets all select options to default settings.
   */
  public void reset() {
    int size = optionTags.size();
    for (int i = 0; i < size; i++) {
      OptionTag ot = (OptionTag)optionTags.elementAt(i);
      ot.reset();
    }
    if (listboxInputSegment != null) listboxInputSegment.reset();
  }
}
