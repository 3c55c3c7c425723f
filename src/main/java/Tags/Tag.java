package Tags;

import Segments.TextSegment;

import Sites.LoadException;

import Utils.StringHelper;

import javax.microedition.lcdui.Font;

/**
 * Tag.
 */
public class Tag {  // TODO: make this abstract?
  protected TagParser parser;
  protected String name;

  protected final static boolean DEBUG = false;

  // Hash codes.
  private final static int HASHCODE_i         = 105;
  private final static int HASHCODE_a         = 97;
  private final static int HASHCODE_b         = 98;
  private final static int HASHCODE_u         = 117;
  private final static int HASHCODE_td        = 3696;
  private final static int HASHCODE_th        = 3700;
  private final static int HASHCODE_tr        = 3710;
  private final static int HASHCODE_h1        = 3273;
  private final static int HASHCODE_h2        = 3274;
  private final static int HASHCODE_h3        = 3275;
  private final static int HASHCODE_h4        = 3276;
  private final static int HASHCODE_h5        = 3277;
  private final static int HASHCODE_h6        = 3278;
  private final static int HASHCODE_img       = 104387;
  private final static int HASHCODE_map       = 107868;
  private final static int HASHCODE_body      = 3029410;
  private final static int HASHCODE_base      = 3016401;
  private final static int HASHCODE_font      = 3148879;
  private final static int HASHCODE_form      = 3148996;
  private final static int HASHCODE_meta      = 3347973;
  private final static int HASHCODE_span      = 3536714;
  private final static int HASHCODE_table     = 110115790;
  private final static int HASHCODE_input     = 100358090;
  private final static int HASHCODE_label     = 102727412;
  private final static int HASHCODE_button    = -1377687758;
  private final static int HASHCODE_title     = 110371416;
  private final static int HASHCODE_script    = -907685685;
  private final static int HASHCODE_style     = 109780401;
  private final static int HASHCODE_option    = -1010136971;
  private final static int HASHCODE_select    = -906021636;
  private final static int HASHCODE_frameset  = -1644953643;
  private final static int HASHCODE_textarea  = -1003243718;



  protected Tag(String name, TagParser parser) {
    this.name = name;
    this.parser = parser;
  }


  /**
   * Handles start tags. Start tags are passed on to the handler on top of the
   * start tag handler stack, if any; otherwise a new tag is created.
   */
  public Tag handleStart() throws LoadException {
    // A handler such as a map or select takes every start tag while it is on the stack. Their
    // overrides call create directly, so this does not recurse.
    if (parser.startTagHandlerStack.peek() != null) {
      Tag tag = (Tag)parser.startTagHandlerStack.peek();
      return tag.handleStart();
    }
    return create(parser);
  }


  /**
   * Handles text tags. Text tags are sent up the parse tree until one deals with it.
   */
  public void handleText() {
    // Text goes to the top text handler. Only when there is none does it become a segment with the
    // current font and color.
    if (this.parser.textHandlerStack.peek() != null) {
      Tag tag = (Tag)this.parser.textHandlerStack.peek();
      tag.handleText();
      return;
    }

    // With the way we are encoding, we have to strip line breaks for text.
    String text = getXppText();

    if (!StringHelper.hasNonWhite(text)) return;

    // If we get here, we need to create a text segment.
    TextSegment ts = new TextSegment(parser.page,
                                     text,
                                     (Font)parser.fontStack.peek(),
                                     ((Integer)parser.colorStack.peek()).intValue());

    // Append text segment to the current section.
    this.parser.page.getMainSection().append(ts);
  }


  /**
   * Handles end tags.
   */
  public boolean handleEnd() {
    String endTagName = parser.xpp.getName().toLowerCase();
    // The end tag name is lowercased before comparing, so names given to the constructor must be
    // lowercase to ever match.
    if (name.equals(endTagName)) {
      return true;
    }
    return false;
  }


  public static Tag create(TagParser parser) throws LoadException {
    String startTagName = parser.xpp.getName().toLowerCase();

    // Dispatches on the name's hash. Any name not listed becomes a PlaintextTag.
    switch (startTagName.hashCode()) {
      case HASHCODE_i:
        return ITag.create(parser);
      case HASHCODE_u:
        return UTag.create(parser);
      case HASHCODE_b:
        return BTag.create(parser);
      case HASHCODE_a:
        return ATag.create(parser);
      case HASHCODE_h1:
      case HASHCODE_h2:
      case HASHCODE_h3:
      case HASHCODE_h4:
      case HASHCODE_h5:
      case HASHCODE_h6:
        return HeadingTag.create(parser);
      case HASHCODE_img:
        return ImgTag.create(parser, false);
      case HASHCODE_map:
        return MapTag.create(parser);
      case HASHCODE_base:
        return BaseTag.create(parser);
      case HASHCODE_meta:
        return MetaTag.create(parser);
      case HASHCODE_body:
        return BodyTag.create(parser);
      case HASHCODE_font:
        return FontTag.create(parser);
      case HASHCODE_table:
      case HASHCODE_td:
      case HASHCODE_th:
      case HASHCODE_tr:
        return TableTag.create(parser, startTagName);
      case HASHCODE_form:
        // The form becomes current, so later input, select, label, button and textarea tags are
        // routed to it.
        FormTag formTag = (FormTag)FormTag.create(parser);
        parser.currFormTag = formTag;
        return formTag;
      case HASHCODE_input:
        // Form controls go through the current form. Without one they break out of the switch and
        // yield null.
        if (parser.currFormTag != null) {
          return parser.currFormTag.handleStart();
        }
        break;
      case HASHCODE_title:
        return TitleTag.create(parser);
      case HASHCODE_span:
        return SpanTag.create(parser);
      case HASHCODE_select:
        if (parser.currFormTag != null) {
          return parser.currFormTag.handleStart();
        }
        break;
      case HASHCODE_label:
        if (parser.currFormTag != null) {
          return parser.currFormTag.handleStart();
        }
        break;
      case HASHCODE_button:
        if (parser.currFormTag != null) {
          return parser.currFormTag.handleStart();
        }
        break;
      case HASHCODE_textarea:
        if (parser.currFormTag != null) {
          return parser.currFormTag.handleStart();
        }
        break;
      case HASHCODE_script:
        return ScriptTag.create(parser);
      case HASHCODE_frameset:
        return FramesetTag.create(parser);
      case HASHCODE_style:
        return StyleTag.create(parser);
      default:
        // Unlisted names still get a tag so that their end tags can be matched.
        return PlaintextTag.create(parser, startTagName);
    }

    // Form element outside of a form.
    return null;
  }


  /**
   * Gets the text from XmlPullParser for the current tag.
   * Line breaks are stripped from the returned string.
   * If there is no non-white space then null is returned.
   * If whitespace is at the start of the returned string, whitespace
   * is not trimmed before the text is returned.
   * @return Stripped text.
   */
  protected String getXppText() {
    String text = parser.xpp.getText();
    // Line breaks are removed before the prefix check and blank test below.
    text = StringHelper.stripBreaks(text);

    // Look for the string "ERR" followed by a "!" and then another string.
    // If so, strip everything up to the "!" character.
    // "ERR -51!Request failed" should turn into "Request failed".
    if (text.startsWith("ERR")) {
      int i = text.indexOf("!");
      if (i > 0) {
        text = text.substring(i + 1);
      }
    }

    // There is no text.
    if (!StringHelper.hasNonWhite(text)) text = null;

    return text;
  }
}
