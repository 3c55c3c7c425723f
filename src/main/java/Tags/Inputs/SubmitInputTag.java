package Tags.Inputs;

import Tags.FormTag;
import Tags.TagParser;

/** Compile-only stand-in. */
public class SubmitInputTag extends InputTag {
    public SubmitInputTag(TagParser parser, FormTag formTag, String type, String name, String id, String value) { super(parser, formTag); }
}
