/*
 * A radio input whose markup checked state is also its reset default. Triggering it unchecks the
 * form's radios of the same name, then checks this one.
 */
package Tags.Inputs;

import Segments.Inputs.SelectInputSegment;

import Tags.FormTag;
import Tags.TagParser;

/**
 * A radio button. Choosing it clears the form's radios of its name through FormTag.uncheckAllRadios.
 */
public class RadioInputTag extends InputTag {

    RadioInputTag(TagParser parser, FormTag formTag, String name, String value, String id, String title, boolean checked) {
        super(parser, formTag, "radio", name, value, id);
        this.checked = defaultChecked = checked;
        inputSeg = new SelectInputSegment(parser.page, this, findLabel(title), false, checked);
        parser.page.getMainSection().append(inputSeg);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        ((SelectInputSegment) inputSeg).setChecked(checked);
    }

    public void trigger(Object obj) {
        // Checking after the clear keeps this radio checked even if the clear covers it too.
        formTag.uncheckAllRadios(attrName);
        setChecked(true);
    }
}
