package Tags.Inputs;

import Tags.FormTag;
import Tags.Tag;
import Tags.TagParser;

/** Compile-only stand-in. */
public class InputTag extends Tag {
    public FormTag formTag;
    public String attrType, attrName, attrId, attrValue;
    protected InputTag(TagParser parser, FormTag formTag) { super("input", parser); this.formTag = formTag; }
    public static Tag create(TagParser parser, FormTag formTag) { return null; }
    public void setLabel(String label) {}
    public void reset() {}
    public String getEncodedString() { return null; }
}
