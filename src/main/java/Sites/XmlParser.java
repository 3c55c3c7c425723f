package Sites;

/** Compile-only stand-in; replaced by the lenient HTML pull parser. */
public class XmlParser {
    public static final int START_DOCUMENT = 0, END_DOCUMENT = 1, START_TAG = 2, END_TAG = 3, TEXT = 4;
    public XmlParser(java.io.Reader in) {}
    public int next() throws java.io.IOException { return END_DOCUMENT; }
    public String getName() { return null; }
    public String getText() { return null; }
    public int getAttributeCount() { return 0; }
    public String getAttributeName(int index) { return null; }
    public String getAttributeValue(int index) { return null; }
    public void skipAhead(String endMarker) {}
}
