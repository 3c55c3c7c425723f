/*
 * Only the color attribute is honored: a value starting with "#" is parsed as hex and pushed on
 * the parser's color stack until the matching end tag pops it.
 */
package Tags;

import Sites.XmlHelper;

import Utils.StringHelper;

public final class FontTag extends Tag {

    private FontTag(TagParser parser, int color) {
        super("font", parser);
        // ATag reads this stack and uses its top once the stack holds more than one entry.
        parser.colorStack.push(new Integer(color));
        
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        parser.colorStack.pop();
        return true;
    }

    public static Tag create(TagParser parser) {
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "color"
                });
        // A missing, hash-less or unparsable color returns null, so nothing is pushed; "#00ff00"
        // parses to 65280.
        if (StringHelper.isNull(attrs[0])) {
            return null;
        } else if (!attrs[0].startsWith("#")) {
            return null;
        }

        // chop-off hash
        attrs[0] = attrs[0].substring(1, attrs[0].length());

        // parse as hexadecimal
        int color = 0;
        try {
            color = Integer.parseInt(attrs[0], 16);
        } catch (Exception e) {
            return null;
        }

        // return new FontTag
        return new FontTag(parser, color);
    }
}
