/*
 * Reads the href of a base tag and makes it the site's base if it is a good link; create always
 * returns null, so no open tag is kept.
 */
package Tags;

import Sites.XmlHelper;

public final class BaseTag extends Tag {

    private BaseTag(TagParser parser) {
        super("base", parser);
    }

    public static Tag create(TagParser parser) {
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "href"
                });
        if (XmlHelper.isGoodLink(attrs[0])) {
            parser.site.setBase(attrs[0]);
        }
        return null;
    }
}
