package Tags;

import Segments.Inputs.TextInputSegment;

import Sites.XmlHelper;

import Utils.StringHelper;
import Utils.Triggerable;

import javax.microedition.lcdui.TextField;

/**
 * A textarea: its text becomes the value of a multi-line text box, which is edited in a
 * TextInputForm.
 */
public final class TextareaTag extends Tag implements Triggerable {

    private String attrName, value;
    private int rows, cols;

    private TextareaTag(TagParser parser, String name, int rows, int cols) {
        super("textarea", parser);
        attrName = name;
        this.rows = rows;
        this.cols = cols;
        // The content is the value, not page text.
        parser.textHandlerStack.push(this);
    }

    public void handleText() {
        String text = getXppText();
        if (text != null) {
            value = (value == null) ? text : value + text;
        }
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        // The size is also the most the edit form takes, so it holds at least the value.
        int size = Math.max(rows * cols, 1000);
        if (value != null && value.length() > size) {
            size = value.length();
        }
        TextInputSegment tis = new TextInputSegment(parser.page, this, null, value, size, TextField.ANY, rows);
        parser.page.getMainSection().append(tis);
        parser.textHandlerStack.pop();
        return true;
    }

    public static Tag create(TagParser parser) {
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "name",
                    "rows",
                    "cols"
                });
        int rows = 2, cols = 20;
        try {
            rows = Math.max(1, Integer.parseInt(attrs[1]));
        } catch (NumberFormatException e) {
        }
        try {
            cols = Integer.parseInt(attrs[2]);
        } catch (NumberFormatException e) {
        }
        return new TextareaTag(parser, attrs[0], rows, cols);
    }

    /**
     * Returns name=value URL-encoded, "name=" when empty, or null without a name.
     */
    public String getEncodedString() {
        if (StringHelper.isNull(attrName)) {
            return null;
        }
        return XmlHelper.urlEncode(attrName) + "=" + (StringHelper.isNull(value) ? "" : XmlHelper.urlEncode(value));
    }

    public void trigger(Object obj) {
        value = ((TextInputSegment) obj).value;
    }
}
