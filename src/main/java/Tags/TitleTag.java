package Tags;

import Utils.StringHelper;

/**
 * Takes the text of the title tag as the page's title instead of showing it on the page.
 */
public final class TitleTag extends Tag {
    
    private TitleTag(TagParser parser) {
        super("title", parser);
        parser.textHandlerStack.push(this);
    }
    
    public void handleText() {
        String text = getXppText();
        if (StringHelper.hasNonWhite(text)) {
            parser.site.setTitle(text.trim());
        }
    }
    
    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        parser.textHandlerStack.pop();
        return true;
    }
    
    public static Tag create(TagParser parser) {
        return new TitleTag(parser);
    }
}
