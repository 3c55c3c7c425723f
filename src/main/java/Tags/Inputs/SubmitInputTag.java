package Tags.Inputs;

import Segments.Inputs.ButtonSegment;

import Tags.FormTag;
import Tags.TagParser;

import Utils.LocalizationSupport;
import Utils.StringHelper;

/**
 * A submit button; without a value it shows the localized default label. The form makes one
 * without any attributes when it has no other way to be sent.
 */
public class SubmitInputTag extends InputTag {

    public SubmitInputTag(TagParser parser, FormTag formTag, String name, String value, String id, String title) {
        super(parser, formTag, "submit", name, value, id);
        String label = StringHelper.isNull(value) ? LocalizationSupport.getMessage("L127") : value;
        parser.page.getMainSection().append(new ButtonSegment(parser.page, label, this));
    }

    public void trigger(Object obj) {
        formTag.submit();
    }
}
