/*
 * Reads an input element's attributes and builds its tag and on-page control. Radio, submit and
 * image types go to their subclasses; the rest are kept here as text, password, hidden, checkbox,
 * reset or button. The control calls trigger back with edits or clicks, and the form calls reset
 * and getEncodedString. attrValue and checked hold the live state, and defaultValue and
 * defaultChecked hold what reset restores. Text and password inputs also read and write autofill,
 * keyed by the page URI.
 */
package Tags.Inputs;

import Segments.Inputs.ButtonSegment;
import Segments.Inputs.InputSegment;
import Segments.Inputs.SelectInputSegment;
import Segments.Inputs.TextInputSegment;

import Sites.Autofill;
import Sites.AutofillManager;
import Sites.XmlHelper;

import Tags.FormTag;
import Tags.Tag;
import Tags.TagParser;

import Utils.LocalizationSupport;
import Utils.StringHelper;
import Utils.Triggerable;

import javax.microedition.lcdui.TextField;

/**
 * An input of a form. It appends its own segment, as the form never makes it a handler. Text and
 * password inputs fill in from the autofill store and save to it on submit.
 */
public class InputTag extends Tag implements Triggerable {

    public FormTag formTag;
    public String attrType, attrName, attrId, attrValue;
    /**
     * What reset restores: the markup value, or the autofilled value when that filled an empty
     * one.
     */
    protected String defaultValue;
    protected boolean checked, defaultChecked;
    protected InputSegment inputSeg;
    /**
     * Page URI for autofill. It is set only for text and password inputs, so only those save to
     * autofill on submit.
     */
    private String uri;

    protected InputTag(TagParser parser, FormTag formTag, String type, String name, String value, String id) {
        super("input", parser);
        this.formTag = formTag;
        attrType = type;
        attrName = name;
        attrValue = value;
        attrId = id;
        defaultValue = value;
    }

    /**
     * Makes the control for the type; an unknown type is a text input. An image without src gives
     * null.
     */
    public static Tag create(TagParser parser, FormTag formTag) {
        // attrs follows the order of this list, so attrs[4] is maxlength and attrs[8] is title.
        // The checks below treat null as an absent attribute.
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "type",
                    "name",
                    "value",
                    "id",
                    "maxlength",
                    "checked",
                    "src",
                    "alt",
                    "title"
                });
        // A missing or empty type means text, and lowercasing lets type="Radio" match.
        String type = StringHelper.isNull(attrs[0]) ? "text" : attrs[0].toLowerCase();
        if (type.equals("radio")) {
            return new RadioInputTag(parser, formTag, attrs[1], attrs[2], attrs[3], attrs[8], attrs[5] != null);
        } else if (type.equals("submit")) {
            return new SubmitInputTag(parser, formTag, attrs[1], attrs[2], attrs[3], attrs[8]);
        } else if (type.equals("image")) {
            if (attrs[6] == null) {
                return null;
            }
            return new ImageInputTag(parser, formTag, attrs[1], attrs[2], attrs[3], attrs[6], attrs[7]);
        } else if (!type.equals("password") && !type.equals("hidden") && !type.equals("checkbox")
                && !type.equals("reset") && !type.equals("button")) {
            // Any other type, such as email or number, falls back to text.
            type = "text";
        }
        InputTag it = new InputTag(parser, formTag, type, attrs[1], attrs[2], attrs[3]);
        String label = it.findLabel(attrs[8]);
        if (type.equals("text") || type.equals("password")) {
            it.uri = parser.site.getCurrUri();
            // Autofill only fills an empty value, and it becomes the default as well, so reset
            // keeps it.
            if (StringHelper.isNull(it.attrValue)) {
                Autofill af = AutofillManager.getAutofill(it.uri, it);
                if (af != null) {
                    it.attrValue = af.getValue();
                    it.defaultValue = it.attrValue;
                    af.markUse();
                }
            }
            // The box size comes from maxlength. An absent, unparsable, zero or negative value
            // gives 256: parseInt(null) and "abc" throw, and "-5" fails the check below.
            int size = 256;
            try {
                size = Integer.parseInt(attrs[4]);
            } catch (NumberFormatException e) {
            }
            if (size <= 0) {
                size = 256;
            }
            TextInputSegment tis = new TextInputSegment(parser.page, it, label, it.attrValue, size,
                    type.equals("password") ? TextField.PASSWORD : TextField.ANY);
            it.inputSeg = tis;
            parser.page.getMainSection().append(tis);
        } else if (type.equals("checkbox")) {
            // The checked attribute being present, with any value, sets both the live and the
            // default state.
            it.checked = it.defaultChecked = attrs[5] != null;
            it.inputSeg = new SelectInputSegment(parser.page, it, label, true, it.checked);
            parser.page.getMainSection().append(it.inputSeg);
        } else if (!type.equals("hidden")) {
            // reset and button
            String text = it.attrValue;
            // A reset without a value shows the localized label; a button without a value shows
            // empty text.
            if (StringHelper.isNull(text)) {
                text = type.equals("reset") ? LocalizationSupport.getMessage("L8") : "";
            }
            parser.page.getMainSection().append(new ButtonSegment(parser.page, text, it));
        }
        // Hidden inputs get no segment, but the tag is still returned so the form can send their
        // value.
        return it;
    }

    /**
     * A label given before the input, else the title.
     */
    protected String findLabel(String title) {
        // The form's label lookup wins over the title. If both are null, the control has no label.
        String label = formTag.findLabel(this);
        return label != null ? label : title;
    }

    /**
     * Does nothing for hidden, reset and button, because their inputSeg stays null.
     */
    public void setLabel(String label) {
        if (inputSeg != null) {
            inputSeg.setLabel(label);
        }
    }

    /**
     * The fields are restored first. Inputs without a stored segment only get their fields back.
     */
    public void reset() {
        attrValue = defaultValue;
        checked = defaultChecked;
        if (inputSeg != null) {
            inputSeg.reset();
        }
    }

    /**
     * Returns name=value URL-encoded, "name=" without a value, or null when nothing is sent: no
     * name, an unchecked box, or a reset, button or image input.
     */
    public String getEncodedString() {
        String value = attrValue;
        if (StringHelper.isNull(attrName) || attrType.equals("reset") || attrType.equals("button")
                || attrType.equals("image")) {
            return null;
        } else if (attrType.equals("checkbox") || attrType.equals("radio")) {
            if (!checked) {
                return null;
            }
            // A checked box or radio without a value sends "on", as in agree=on.
            if (StringHelper.isNull(value)) {
                value = "on";
            }
        } else if (uri != null && !StringHelper.isNull(value)) {
            // Saving to autofill happens here at submit time. It covers only text and password
            // inputs with a non-empty value, since uri is null for the other types.
            AutofillManager.setAutofill(uri, this);
        }
        // An empty or missing value gives "name=", so the field is still sent.
        return XmlHelper.urlEncode(attrName) + "=" + (StringHelper.isNull(value) ? "" : XmlHelper.urlEncode(value));
    }

    /**
     * A text segment passes itself with the edited value, a checkbox flips its state, and reset
     * resets the whole form. Hidden and button do nothing.
     */
    public void trigger(Object obj) {
        if (obj instanceof TextInputSegment) {
            attrValue = ((TextInputSegment) obj).value;
        } else if (attrType.equals("checkbox")) {
            checked = !checked;
            ((SelectInputSegment) inputSeg).setChecked(checked);
        } else if (attrType.equals("reset")) {
            formTag.reset();
        }
    }
}
