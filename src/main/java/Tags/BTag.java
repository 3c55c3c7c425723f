/*
 * Keeps the font stack balanced: the constructor pushes exactly one font, and handleEnd pops it
 * only once the base class accepts the end tag.
 */
package Tags;

import javax.microedition.lcdui.Font;

/**
 * Pushes a bold variant of the current font for the tag's content.
 */
public final class BTag extends Tag {
    
    private BTag(TagParser parser) {
        super("b", parser);
        Font tmpFont = (Font) parser.fontStack.peek();
        // Bold is OR-ed into the existing style, so italic or underline stays.
        parser.fontStack.push(Font.getFont(
            tmpFont.getFace(),
            tmpFont.getStyle() | Font.STYLE_BOLD,
            tmpFont.getSize()
        ));
    }
    
    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        parser.fontStack.pop();
        return true;
    }
    
    public static Tag create(TagParser parser) {
        return new BTag(parser);
    }
}
