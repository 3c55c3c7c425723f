/*
 * Turns a frame into a link to its source rather than loading it. create needs both name and src;
 * when src resolves to an absolute link, it appends a LinkSegment labeled with the frame name and
 * shown with the frame icon and the current font and color. It always returns null, so no open tag
 * is kept.
 */
package Tags;

import Main.Minuet;

import Segments.LinkSegment;

import Sites.XmlHelper;

import javax.microedition.lcdui.Font;

public final class FrameTag extends Tag {

    public String attrName, attrSrc;

    private FrameTag(
            TagParser parser,
            int[] coords,
            String href,
            String shape) {
        super("frame", parser);
    }

    public static Tag create(TagParser parser) {
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "name",
                    "src"
                });
        if (attrs[0] != null && attrs[1] != null) {
            String absLink = parser.site.getAbsLink(attrs[1]);
            if (absLink != null) {
                parser.page.getMainSection().append(
                        new LinkSegment(
                        parser.page,
                        attrs[0],
                        absLink,
                        parser.site,
                        Minuet.frameIcon,
                        (Font) parser.fontStack.peek(),
                        ((Integer) parser.colorStack.peek()).intValue()));
            }
        }
        return null;
    }
}
