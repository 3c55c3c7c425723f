package Tags;

/** Compile-only stand-in. */
public final class TextareaTag extends Tag {
    private TextareaTag(TagParser parser) { super("textarea", parser); }
    public static Tag create(TagParser parser) { return new TextareaTag(parser); }
    public String getEncodedString() { return null; }
}
