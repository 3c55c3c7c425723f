/*
 * Models a form button that, when triggered, submits or resets its owning form and adds its name
 * and value to a submission. create defaults a missing type to submit, lowercases it and returns
 * null for any other type. The constructor registers on the text handler stack. handleEnd appends
 * a ButtonSegment with this tag as its trigger client and then pops the handler.
 */
package Tags;

import Segments.Inputs.ButtonSegment;

import Sites.XmlHelper;

import Utils.LocalizationSupport;
import Utils.StringHelper;
import Utils.Triggerable;

/**
 * A form button of type submit or reset. Without a value, the label
 * falls back to a localized default for the type.
 */
public final class ButtonTag extends Tag implements Triggerable {

    public FormTag formTag;
    public String attrId, attrName, attrValue, attrTitle, attrType;
    private String buttonLabel;

    public ButtonTag(
            TagParser parser,
            FormTag formTag,
            String type,
            String name,
            String value,
            String title,
            String id) {
        super("button", parser);

        this.formTag = formTag;
        attrType = type;
        attrId = id;
        attrName = name;
        attrValue = value;
        attrTitle = title;
        if (StringHelper.isNull(attrValue)) {
            if (attrType.equals("submit")) {
                buttonLabel = LocalizationSupport.getMessage("L127");
            } else if (attrType.equals("reset")) {
                buttonLabel = LocalizationSupport.getMessage("L8");
            }
        } else {
            buttonLabel = attrValue;
        }
        parser.textHandlerStack.push(this);
    }

    public void handleText() {
        String text = getXppText();
        if (!StringHelper.hasNonWhite(text)) {
            return;
        }
        // Any non-whitespace text inside the element replaces the label, so the last such chunk
        // wins over both the value attribute and the default.
        buttonLabel = text.trim();
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        }
        parser.page.getMainSection().append(new ButtonSegment(parser.page, buttonLabel, this));
        parser.textHandlerStack.pop();
        return true;
    }

    public static Tag create(TagParser parser, FormTag formTag) {
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "type",
                    "name",
                    "value",
                    "title",
                    "id"
                });

        // check and/or correct value of attrType
        if (StringHelper.isNull(attrs[0])) {
            attrs[0] = "submit";
        } else {
            attrs[0] = attrs[0].toLowerCase();
        }
        // Because the type is lowercased first, "Submit" or "RESET" are accepted too.
        if (!attrs[0].equals("submit") && !attrs[0].equals("reset")) {
            return null;
        }

        return new ButtonTag(
                parser,
                formTag,
                attrs[0],
                attrs[1],
                attrs[2],
                attrs[3],
                attrs[4]);
    }

    public String getEncodedString() {
        // Without a name the button yields null and is left out of the form data; name q with
        // value x gives q=x, and an empty value gives q=.
        String enc = null;
        if (!StringHelper.isNull(attrName)) {
            if (!StringHelper.isNull(attrValue)) {
                enc = XmlHelper.urlEncode(attrName) + "=" + XmlHelper.urlEncode(attrValue);
            } else {
                enc = XmlHelper.urlEncode(attrName) + "=";
            }
        }
        return enc;
    }

    public void trigger(Object returnObj) {
        // No other type reaches here, because create returns null for it.
        if (attrType.equals("submit")) {
            formTag.submit();
        } else if (attrType.equals("reset")) {
            formTag.reset();
        }
    }
}
