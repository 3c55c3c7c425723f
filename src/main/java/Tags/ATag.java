/*
 * Turns an HTML anchor with a usable href into a clickable link on the page. create resolves the
 * href to an absolute link and builds the tag only when that succeeds. The constructor registers
 * the tag on the parser's text and start-tag handler stacks, and handleEnd pops both. While the
 * tag is open, text chunks build the label and a nested img is kept aside. At the end tag, either
 * the image segment gets this tag as its client or a LinkSegment is appended, and trigger later
 * opens the target in a new screen.
 */
package Tags;

import Main.Globals;
import Main.Minuet;

import Screens.WebDisplayScreen;

import Segments.LinkSegment;

import Sites.LoadException;
import Sites.Site;
import Sites.XmlHelper;

import Utils.StringHelper;
import Utils.Triggerable;

import javax.microedition.lcdui.Font;

public final class ATag extends Tag implements Triggerable {

    private String label;
    private ImgTag imgTag;
    private Font font;
    private int color;
    public String attrHref;

    private ATag(TagParser parser, String href) {
        super("a", parser);
        attrHref = href;
        label = null;
        imgTag = null;
        parser.textHandlerStack.push(this);
        parser.startTagHandlerStack.push(this);
    }

    public Tag handleStart() throws LoadException {
        Tag tag = null;
        String startTagName = parser.xpp.getName().toLowerCase();
        // A nested img is built here and kept in imgTag rather than returned, so it never becomes
        // the current open tag; every other start tag goes through the generic factory.
        if ("img".equals(startTagName)) {
            imgTag = (ImgTag) ImgTag.create(parser, true);
        } else {
            tag = Tag.create(parser);
        }
        return tag;
    }

    public void handleText() {
        String text = getXppText();
        if (!StringHelper.hasNonWhite(text)) {
            return;
        }
        // Whitespace-only chunks are skipped, and the rest are joined with nothing between them,
        // so the chunks "Go " and "home" give the label "Go home".
        if (StringHelper.isNull(label)) {
            label = text;
        } else {
            label = label + text;
        }
        font = (Font) parser.fontStack.peek();
        font = Font.getFont(
                font.getFace(),
                font.getStyle() | Font.STYLE_UNDERLINED,
                font.getSize()
        );
        // With only one entry on the color stack the link is drawn blue; any pushed color, such as
        // one from a font tag, takes its place.
        if (parser.colorStack.size() > 1) {
            color = ((Integer) parser.colorStack.peek()).intValue();
        } else {
            color = Globals.Color.BLUE;
        }
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        if (imgTag != null) {
            imgTag.imgSeg.setClient(this);
        } else if (label != null) {
            LinkSegment linkSeg = new LinkSegment(
                    parser.page, label, attrHref, parser.site, null, font, color
            );
            parser.page.getMainSection().append(linkSeg);
        }
        parser.textHandlerStack.pop();
        parser.startTagHandlerStack.pop();
        return true;
    }

    public static Tag create(TagParser parser) {
        String absLink = null;
        ATag aTag = null;
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "href"
                });
        if (XmlHelper.isGoodLink(attrs[0])) {
            absLink = parser.site.getAbsLink(attrs[0]);
        }
        if (absLink != null) {
            aTag = new ATag(parser, absLink);
        }
        return aTag;
    }

    // Opens the link target in a new screen.
    public void trigger(Object returnObj) {
        try {
            String siteName = attrHref;
            if (!StringHelper.isNull(label)) {
                siteName = label;
            }
            Site newSite = new Site(siteName, attrHref);
            WebDisplayScreen newPage = new WebDisplayScreen(newSite);
            Minuet.showNewScreen(newPage);
        } catch (Error e) { // catching all traps
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
}
