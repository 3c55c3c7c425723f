/*
 * The color is pushed on the parser's background stack and copied into the shared
 * Segment.currBgColor. handleEnd pops it and restores the previous top, so nested colors unwind in
 * order.
 */
package Tags;

import Main.Scheme;

import Segments.Segment;

import Sites.XmlHelper;

import Utils.StringHelper;

/**
 * Only sets the background color from the bgcolor attribute.
 */
public final class BodyTag extends Tag {

    private BodyTag(TagParser parser, int bgColor) {
        super("body", parser);
        parser.bgColorStack.push(new Integer(bgColor));        
        Segment.currBgColor = bgColor;
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        parser.bgColorStack.pop();
        Segment.currBgColor = (Integer) parser.bgColorStack.peek();
        return true;
    }

    public static Tag create(TagParser parser) {
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "bgcolor"
                });
        if (StringHelper.isNull(attrs[0])) {
            return null;
        }

        // chop-off hash, if there is one
        if (attrs[0].startsWith("#")) attrs[0] = attrs[0].substring(1, attrs[0].length());

        // parse as hexadecimal
        int bgColor = Scheme.backgroundColor;
        try {
            // A missing or unparsable value returns null, so nothing is pushed and the background
            // stays as it was.
            bgColor = Integer.parseInt(attrs[0], 16);
        } catch (Exception e) {
            return null;
        }

        // return new BodyTag
        return new BodyTag(parser, bgColor);
    }
}
