/*
 * On creation the tag appends a localized notice, drawn with the current font and color, and
 * registers itself on the start-tag handler stack; handleEnd pops it once the base class accepts
 * the end tag.
 */
package Tags;

import Segments.TextSegment;

import Sites.LoadException;

import Utils.LocalizationSupport;

import javax.microedition.lcdui.Font;

/**
 * Shows a notice text and turns each nested <frame> into a link.
 */
public final class FramesetTag extends Tag {

    private FramesetTag(TagParser parser) {
        super("frameset", parser);

        TextSegment ts = new TextSegment(parser.page, LocalizationSupport.getMessage("L126"), (Font) parser.fontStack.peek(), ((Integer) parser.colorStack.peek()).intValue());
        parser.page.getMainSection().append(ts);

        parser.startTagHandlerStack.push(this);
    }

    /**
     * This is used to place links following <frame> tags.
     */
    public Tag handleStart() throws LoadException {
        Tag tag = null;
        String startTagName = parser.xpp.getName().toLowerCase();
        // A frame only appends its link and returns null, so it is not kept as an open tag; every
        // other start tag goes through the generic factory.
        if (startTagName != null && startTagName.equals("frame")) {
            FrameTag.create(parser);
        } else {
            tag = Tag.create(parser);
        }
        return tag;
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        parser.startTagHandlerStack.pop();
        return true;
    }

    public static Tag create(TagParser parser) {
        return new FramesetTag(parser);
    }
}
