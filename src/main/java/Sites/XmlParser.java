/*
 * Reads characters through a buffer that supports pushing text back, and next returns one event
 * per call. Queued events are delivered first, then any raw text set up by skipAhead, then
 * whatever markup or text comes next. Start tags and explicit or implied ends go into the queue
 * instead of being returned at once, so one piece of markup can produce several events in order.
 * open holds the elements whose start was delivered and whose end was not. The attribute getters
 * read the latest start tag until the next start tag replaces its attributes.
 */
package Sites;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Lenient HTML pull parser. Names are lower-cased and entities decoded. The events are kept well
 * nested: void and self-closed elements get their end tag at once, a misnested end tag first ends
 * the elements inside it, a stray end tag is dropped, and the end of input ends whatever is open.
 */
public class XmlParser
{
    public static final int START_DOCUMENT = 0, END_DOCUMENT = 1, START_TAG = 2, END_TAG = 3, TEXT = 4;

    /**
     * Names are padded with spaces and looked up as " name ", so only whole names match; " b " is
     * not found inside " br ".
     */
    private static final String VOID = " area base basefont br col frame hr img input isindex link meta param ";

    private Reader in;
    /**
     * unread can replace this with a shorter array of exact size, and read restores a 2048-char
     * array when it refills.
     */
    private char[] buf = new char[2048];
    private int pos, len;
    private int type = START_DOCUMENT;
    private String name, text, skipMarker;
    private boolean found;                      // whether the last readTo met its marker
    private Vector attrs = new Vector();        // name, value, name, value...
    private Vector open = new Vector();         // names of open elements, innermost last
    private Vector queue = new Vector();        // events due: a String ends that element, a Vector(name, attrs, selfClosed) starts one

    public XmlParser(Reader in)
    {
        this.in = in;
    }

    public int getEventType()         { return type; }
    public String getName()           { return name; }
    public String getText()           { return text; }
    public int getAttributeCount()    { return attrs.size() / 2; }
    public String getAttributeName(int i)  { return (String) attrs.elementAt(2 * i); }
    public String getAttributeValue(int i) { return (String) attrs.elementAt(2 * i + 1); }

    /**
     * The next call to next() delivers everything up to the marker (case-insensitive) as one raw
     * text; the marker itself is then parsed as usual. Does nothing for an element already ended.
     */
    public void skipAhead(String endMarker)
    {
        // After a void or self-closed start tag its end is already queued, so a skip such as one
        // for script after a self-closed script tag is ignored.
        if (queue.isEmpty())
        {
            skipMarker = endMarker.toLowerCase();
        }
    }

    public void close()
    {
        // Errors while closing are ignored.
        try { in.close(); } catch (Exception e) { }
    }

    public int next() throws IOException
    {
        while (true)
        {
            if (!queue.isEmpty())
            {
                Object o = queue.elementAt(0);
                queue.removeElementAt(0);
                if (o instanceof String)
                {
                    name = (String) o;
                    type = END_TAG;
                    return type;
                }
                Vector v = (Vector) o;
                name = (String) v.elementAt(0);
                attrs = (Vector) v.elementAt(1);
                // A non-null third element marks a self-closed tag; such elements and void ones
                // get their end queued at once instead of going on open, so a br tag yields
                // START_TAG and then END_TAG.
                if (v.elementAt(2) != null || VOID.indexOf(" " + name + " ") >= 0)
                {
                    queue.addElement(name);
                }
                else
                {
                    open.addElement(name);
                }
                type = START_TAG;
                return type;
            }
            // Empty raw text produces no event, and parsing goes on from the marker.
            if (skipMarker != null)
            {
                String s = readRaw(skipMarker);
                skipMarker = null;
                if (s.length() > 0)
                {
                    return text(s);
                }
            }
            int c = read();
            // At end of input, endTo(0) queues the ends of all open elements and the loop delivers
            // them before END_DOCUMENT.
            if (c < 0)
            {
                if (open.isEmpty())
                {
                    type = END_DOCUMENT;
                    return type;
                }
                endTo(0);
                continue;
            }
            if (c == '<')
            {
                int d = read();
                if (d == '/')
                {
                    endTag();
                    continue;
                }
                else if (d == '!')
                {
                    String s = readTo(">");
                    // readTo stopped at the first ">", which may lie inside the comment; for a
                    // comment whose text contains "a > b", the text read so far does not end in
                    // "--", so the rest up to "-->" is consumed.
                    if (s.startsWith("--") && !(s.length() >= 4 && s.endsWith("--")))
                    {
                        readTo("-->");
                    }
                    else if (s.startsWith("[CDATA["))
                    {
                        // The ">" readTo stopped at may lie inside the section, so the text after
                        // the opening marker is pushed back with that ">" and read again up to
                        // "]]>"; this text is not decoded.
                        unread(s.substring(7) + ">");
                        return text(readTo("]]>"));
                    }
                    continue;
                }
                else if (d == '?')
                {
                    // Processing instructions are skipped.
                    readTo(">");
                    continue;
                }
                else if (isLetter(d))
                {
                    startTag((char) d);
                    continue;
                }
                // A "<" that does not start markup becomes text; the character after it is pushed
                // back and the "<" begins the text run below.
                unread(d < 0 ? "" : String.valueOf((char) d));
            }
            StringBuffer sb = new StringBuffer();
            sb.append((char) c);
            // The text runs up to a "<" that starts markup; that "<" and the character after it
            // are pushed back for the next call.
            while ((c = read()) >= 0)
            {
                if (c == '<')
                {
                    int d = read();
                    if (d == '/' || d == '!' || d == '?' || isLetter(d))
                    {
                        unread("<" + (char) d);
                        break;
                    }
                    unread(d < 0 ? "" : String.valueOf((char) d));
                }
                sb.append((char) c);
            }
            return text(decode(sb.toString()));
        }
    }

    private int text(String s)
    {
        text = s;
        type = TEXT;
        return type;
    }

    private void startTag(char first) throws IOException
    {
        String n = readName(first);
        Vector a = new Vector();
        // A "/" sets the flag and any later character other than ">" clears it, so only a "/"
        // right before ">" marks a tag self-closed.
        Object selfClosed = null;
        int c;
        while ((c = read()) >= 0 && c != '>')
        {
            if (c == '/')
            {
                selfClosed = this;
                continue;
            }
            selfClosed = null;
            // Whitespace, stray quotes and "=" between attributes are skipped.
            if (c <= ' ' || c == '"' || c == '\'' || c == '=')
            {
                continue;
            }
            StringBuffer an = new StringBuffer();
            an.append((char) c);
            while ((c = read()) > ' ' && c != '=' && c != '>' && c != '/')
            {
                an.append((char) c);
            }
            while (c >= 0 && c <= ' ')
            {
                c = read();
            }
            // An attribute with no "=" gets a null value, as in an input tag with a bare checked.
            String value = null;
            if (c == '=')
            {
                while ((c = read()) >= 0 && c <= ' ') { }
                StringBuffer v = new StringBuffer();
                if (c == '"' || c == '\'')
                {
                    int q = c;
                    // A quoted value runs to the matching quote or to end of input; an unquoted
                    // one runs to whitespace or ">", and that ">" is pushed back so the outer loop
                    // ends the tag.
                    while ((c = read()) >= 0 && c != q)
                    {
                        v.append((char) c);
                    }
                }
                else
                {
                    while (c > ' ' && c != '>')
                    {
                        v.append((char) c);
                        c = read();
                    }
                    if (c == '>') unread(">");
                }
                value = decode(v.toString());
            }
            else if (c >= 0)
            {
                // The character after a name without a value is pushed back so it is read as the
                // next attribute or the end of the tag.
                unread(String.valueOf((char) c));
            }
            // Names are lower-cased; values are decoded but keep their case.
            a.addElement(an.toString().toLowerCase());
            a.addElement(value);
        }

        // Implied ends: a new option ends an open option, and so on.
        String ends = n.equals("option") ? " option " : n.equals("li") ? " li " : n.equals("p") ? " p "
                    : (n.equals("td") || n.equals("th")) ? " td th " : n.equals("tr") ? " td th tr "
                    : (n.equals("dt") || n.equals("dd")) ? " dt dd " : null;
        // Only the innermost open element is checked, again after each end; with table, tr and td
        // open, a new tr ends td and then tr, while an li stops at an open ul.
        while (ends != null && !open.isEmpty() && ends.indexOf(" " + open.lastElement() + " ") >= 0)
        {
            endTo(open.size() - 1);
        }

        Vector v = new Vector();
        v.addElement(n);
        v.addElement(a);
        v.addElement(selfClosed);
        // The start is queued behind the implied ends just added, so those ends are delivered
        // first.
        queue.addElement(v);
    }

    private void endTag() throws IOException
    {
        // The content up to ">" is consumed before the check, so an end tag that does not start
        // with a letter is dropped whole.
        int c = read();
        String s = readTo(">");
        if (!isLetter(c))
        {
            return;
        }
        String n = readName((char) c + s);
        // Any heading end closes the innermost open heading of any level, so h3's end tag ends an
        // open h2.
        boolean heading = n.length() == 2 && n.charAt(0) == 'h' && n.charAt(1) >= '1' && n.charAt(1) <= '6';
        // The search goes outward from the innermost element; endTo also ends every element inside
        // the match, and a name that is not open is dropped.
        for (int i = open.size() - 1; i >= 0; i--)
        {
            String o = (String) open.elementAt(i);
            if (o.equals(n) || (heading && o.length() == 2 && o.charAt(0) == 'h' && o.charAt(1) >= '1' && o.charAt(1) <= '6'))
            {
                endTo(i);
                return;
            }
        }
    }

    /** Queues the end of every open element from the innermost down to index i. */
    private void endTo(int i)
    {
        while (open.size() > i)
        {
            // Ends are queued innermost first, which is the order they are delivered in.
            queue.addElement(open.lastElement());
            open.removeElementAt(open.size() - 1);
        }
    }

    /** Reads a name that starts with first. */
    private String readName(char first) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        sb.append(first);
        int c;
        while ((c = read()) >= 0 && (isLetter(c) || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == ':'))
        {
            sb.append((char) c);
        }
        // The character that ended the name is pushed back.
        if (c >= 0) unread(String.valueOf((char) c));
        return sb.toString().toLowerCase();
    }

    /** The name at the start of an end tag's content. */
    private String readName(String s)
    {
        int i = 0;
        while (i < s.length() && s.charAt(i) > ' ' && s.charAt(i) != '/') i++;
        return s.substring(0, i).toLowerCase();
    }

    /** Reads up to and past the marker (lower case, matched without case); returns what came before it. */
    private String readTo(String marker) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        // If the marker never appears, everything to end of input is returned and found stays
        // false.
        found = false;
        while ((c = read()) >= 0)
        {
            sb.append((char) c);
            if (endsWith(sb, marker))
            {
                sb.setLength(sb.length() - marker.length());
                found = true;
                break;
            }
        }
        return sb.toString();
    }

    /** Reads up to the lower-case marker, which is left unread. */
    private String readRaw(String marker) throws IOException
    {
        String s = readTo(marker);
        if (found)
        {
            // The lower-case marker is pushed back, so after skipAhead of a closing script tag,
            // next returns the script body and then parses the end tag.
            unread(marker);
        }
        return s;
    }

    private boolean endsWith(StringBuffer sb, String marker)
    {
        int n = sb.length() - marker.length();
        if (n < 0) return false;
        for (int i = 0; i < marker.length(); i++)
        {
            // Only buffer characters are lower-cased, so the marker must already be lower case.
            if (Character.toLowerCase(sb.charAt(n + i)) != marker.charAt(i)) return false;
        }
        return true;
    }

    private static boolean isLetter(int c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private int read() throws IOException
    {
        if (pos >= len)
        {
            // Restores a full-size buffer after unread left a short one.
            if (buf.length < 2048) buf = new char[2048];
            len = in.read(buf, 0, buf.length);
            pos = 0;
            // A read of 0 characters is taken as end of input too.
            if (len <= 0)
            {
                len = 0;
                return -1;
            }
        }
        return buf[pos++];
    }

    private void unread(String s)
    {
        // The new buffer holds the pushed-back text followed by what was still unread, and is
        // exactly that long.
        char[] nb = new char[s.length() + len - pos];
        s.getChars(0, s.length(), nb, 0);
        System.arraycopy(buf, pos, nb, s.length(), len - pos);
        buf = nb;
        pos = 0;
        len = nb.length;
    }

    /** Decodes character and entity references; unknown ones stay as they are. */
    public static String decode(String s)
    {
        int amp = s.indexOf('&');
        if (amp < 0) return s;
        StringBuffer sb = new StringBuffer(s.substring(0, amp));
        for (int i = amp; i < s.length(); i++)
        {
            char c = s.charAt(i);
            int j = i + 1;
            // Scans at most 9 letters, digits or "#" after the "&".
            while (c == '&' && j < s.length() && j - i < 10 && (isLetter(s.charAt(j)) || s.charAt(j) == '#'
                   || (s.charAt(j) >= '0' && s.charAt(j) <= '9'))) j++;
            String e = c == '&' ? s.substring(i + 1, j) : "";
            int ch = -1;
            // Entity names are matched with case.
            if (e.equals("amp")) ch = '&';
            else if (e.equals("lt")) ch = '<';
            else if (e.equals("gt")) ch = '>';
            else if (e.equals("quot")) ch = '"';
            else if (e.equals("apos")) ch = '\'';
            else if (e.equals("nbsp")) ch = ' ';
            else if (e.startsWith("#x") || e.startsWith("#X"))
            {
                try { ch = Integer.parseInt(e.substring(2), 16); } catch (Exception ex) { }
            }
            else if (e.startsWith("#"))
            {
                try { ch = Integer.parseInt(e.substring(1)); } catch (Exception ex) { }
            }
            // A character that is not "&", or an unknown reference, is copied as it is, and
            // scanning resumes at the next character.
            if (ch < 0)
            {
                sb.append(c);
                continue;
            }
            sb.append((char) ch);
            // Skips past a ";" when one follows the name, else past the name; for "&amp;x", i
            // lands on ";" and the loop goes on at "x".
            i = (j < s.length() && s.charAt(j) == ';') ? j : j - 1;
        }
        return sb.toString();
    }
}
