package Tags.Inputs;

import Tags.FormTag;
import Tags.TagParser;

/** Compile-only stand-in. */
public class ImageInputTag extends InputTag {
    ImageInputTag(TagParser parser, FormTag formTag) { super(parser, formTag); }
}
