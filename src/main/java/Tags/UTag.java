package Tags;

import javax.microedition.lcdui.Font;

/**
 * Pushes an underlined variant of the current font for the tag's content.
 */
public final class UTag extends Tag {
    
    private UTag(TagParser parser) {
        super("u", parser);
        Font tmpFont = (Font) parser.fontStack.peek();
        parser.fontStack.push(Font.getFont(
            tmpFont.getFace(),
            tmpFont.getStyle() | Font.STYLE_UNDERLINED,
            tmpFont.getSize()
        ));
    }
    
    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        // Pops the underlined font pushed in the constructor.
        parser.fontStack.pop();
        return true;
    }
    
    public static Tag create(TagParser parser) {
        return new UTag(parser);
    }
}
