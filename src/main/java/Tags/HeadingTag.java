/*
 * The constructor registers the tag on the text handler stack. Each non-whitespace text chunk
 * becomes its own TextSegment in the current color and a bold form of the current font, so a
 * heading split by inline tags gives several segments.
 */
package Tags;

import Segments.TextSegment;

import Utils.StringHelper;

import javax.microedition.lcdui.Font;

/**
 * Handles h1 to h6 alike: text is shown upper-cased in bold.
 */
public final class HeadingTag extends Tag {

    private HeadingTag(TagParser parser) {
        super("hn", parser);
        parser.textHandlerStack.push(this);
    }
    
    public void handleText() {
        String text = getXppText();
        if (!StringHelper.hasNonWhite(text)) {
            return;
        }
        text = text.toUpperCase();
        
        Font tmpFont = (Font) parser.fontStack.peek();
        tmpFont = Font.getFont(
            tmpFont.getFace(),
            tmpFont.getStyle() | Font.STYLE_BOLD,
            tmpFont.getSize()
        );

        TextSegment ts = new TextSegment(
            parser.page,
            text,
            tmpFont,
            ((Integer) parser.colorStack.peek()).intValue()
        );
        parser.page.getMainSection().append(ts);
    }
    
    public boolean handleEnd() {
        // Instead of the base class check, any end tag h1 to h6 closes the heading, whichever
        // level opened it: "h2" pops the text handler, while "hr" or "h7" return false and leave
        // it registered.
        String endTagName = parser.xpp.getName().toLowerCase();
        if (!endTagName.startsWith("h")) {
            return false;
        } else if (endTagName.length() != 2) {
            return false;
        } else if (endTagName.charAt(1) < '1' || endTagName.charAt(1) > '6') {
            return false;
        }
        parser.textHandlerStack.pop();
        return true;
    }
    
    public static Tag create(TagParser parser) {
        return new HeadingTag(parser);
    }
}
