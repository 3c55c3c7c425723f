package Tags.Inputs;

import Tags.FormTag;
import Tags.TagParser;

/** Compile-only stand-in. */
public class RadioInputTag extends InputTag {
    RadioInputTag(TagParser parser, FormTag formTag) { super(parser, formTag); }
    public void setChecked(boolean checked) {}
}
