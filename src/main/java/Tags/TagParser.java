/*
 * Reads a page's bytes through a counting wrapper and a reader in the site's charset, and turns
 * the parser's events into calls on tags. parse runs the loop after construction. stop can end it
 * from another thread, and close releases the parser and restores the shared background colour.
 * The formatting stacks start with the scheme's font and colours and are public, so tags push and
 * pop on them. Maps read after the images that name them are bound later through a waiting list.
 */
package Tags;

import Main.Globals;
import Main.Preferences;

import Screens.WebDisplayScreen;

import Segments.ImgSegment;
import Segments.Segment;

import Sites.LoadException;
import Sites.Site;
import Sites.WebConnector;
import Sites.XmlParser;

import Utils.Stk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Drives the parser's events into the tags, which append segments to the page. Every tag that a
 * start tag yields is kept open until its own end tag, and text goes to the innermost open tag.
 */
public class TagParser
{
    public XmlParser xpp;
    public WebDisplayScreen page;
    public Site site;
    public FormTag currFormTag;
    /**
     * The font and colour stacks start with one base entry, so a tag's peek finds a value. The
     * handler stacks start empty.
     */
    public Stk fontStack = new Stk(), colorStack = new Stk(), bgColorStack = new Stk(),
               startTagHandlerStack = new Stk(), textHandlerStack = new Stk();

    /**
     * volatile, so a stop from another thread is seen by the parse loop.
     */
    private volatile boolean stopped;
    /**
     * Raised by the counting stream and passed to the site's progress after each event.
     */
    private int bytesRead;
    private Tag root;                           // stands for a start tag that yielded no tag
    /**
     * One entry per start tag still open, with root standing in where no tag was made, so each end
     * tag pops its own start's entry.
     */
    private Vector openTags = new Vector();
    private Vector maps = new Vector();
    private Vector waitingImgs = new Vector();  // name, image segment, ... for maps not yet read

    public TagParser(WebConnector webConn, Site site, WebDisplayScreen page)
    {
        this.site = site;
        this.page = page;
        fontStack.push(Preferences.scheme.getFont());
        colorStack.push(new Integer(Globals.Color.BLACK));
        bgColorStack.push(new Integer(Preferences.scheme.backgroundColor));
        root = new Tag("", this);
        // currBgColor is static, so each parse starts from the scheme's background, and close sets
        // it back.
        Segment.currBgColor = Preferences.scheme.backgroundColor;

        try
        {
            final InputStream in = webConn.getInputStream();
            // Counts the bytes read for the progress meter.
            InputStream counted = new InputStream()
            {
                public int read() throws IOException
                {
                    int b = in.read();
                    if (b >= 0) bytesRead++;
                    return b;
                }
                // Block reads must be counted too. n is -1 at the end, so only positive counts are
                // added.
                public int read(byte[] b, int off, int len) throws IOException
                {
                    int n = in.read(b, off, len);
                    if (n > 0) bytesRead += n;
                    return n;
                }
                public void close() throws IOException
                {
                    in.close();
                }
            };
            Reader r;
            try
            {
                // If the site's charset is rejected or null, the platform's default encoding is
                // used instead.
                r = new InputStreamReader(counted, site.getCharSet());
            }
            catch (Exception e)
            {
                r = new InputStreamReader(counted);
            }
            xpp = new XmlParser(r);
        }
        catch (Exception e)
        {
            // On failure xpp stays null, and parse then returns at once without reading.
            Globals.handleTrap(e);
        }
    }

    public void parse() throws LoadException
    {
        try
        {
            int ev;
            while (xpp != null && !stopped && (ev = xpp.next()) != XmlParser.END_DOCUMENT)
            {
                if (ev == XmlParser.START_TAG)
                {
                    // A null result is kept as root, so the matching end tag gets no handleEnd.
                    Tag tag = root.handleStart();
                    openTags.addElement(tag == null ? root : tag);
                }
                else if (ev == XmlParser.END_TAG)
                {
                    // Relies on each end tag matching an earlier start tag.
                    Tag tag = (Tag) openTags.lastElement();
                    openTags.removeElementAt(openTags.size() - 1);
                    if (tag != root)
                    {
                        tag.handleEnd();
                    }
                }
                else if (ev == XmlParser.TEXT)
                {
                    // Text goes to the innermost open entry that is a real tag. With open [p,
                    // root, root], p gets it; with no real tag open, root does.
                    Tag tag = root;
                    for (int i = openTags.size() - 1; i >= 0 && tag == root; i--)
                    {
                        tag = (Tag) openTags.elementAt(i);
                    }
                    tag.handleText();
                }
                site.updateProgress(bytesRead);
            }
        }
        catch (IOException e)
        {
            // After stop, an IO error is dropped. Only errors during a live load become a
            // LoadException.
            if (!stopped)
            {
                throw new LoadException(LoadException.CAUSE_IO_EXCEPTION, e.toString());
            }
        }
    }

    public void stop()
    {
        stopped = true;
    }

    public void close()
    {
        if (xpp != null)
        {
            xpp.close();
        }
        Segment.currBgColor = Preferences.scheme.backgroundColor;
    }

    /**
     * Keeps the map and binds to it the images that asked for it before it was read.
     */
    public void addMap(MapTag mapTag)
    {
        maps.addElement(mapTag);
        // Walks the name/segment pairs from the end, so removing a pair does not shift pairs not
        // yet seen. With [a, img1, b, img2] and map b, img2 is bound and [a, img1] is left.
        for (int i = waitingImgs.size() - 2; i >= 0; i -= 2)
        {
            if (waitingImgs.elementAt(i).equals(mapTag.attrName))
            {
                ((ImgSegment) waitingImgs.elementAt(i + 1)).mapTag = mapTag;
                waitingImgs.removeElementAt(i + 1);
                waitingImgs.removeElementAt(i);
            }
        }
    }

    /**
     * Returns the map of that name, or null; the image then gets the map when it is read.
     */
    public MapTag findMap(String name, ImgSegment imgSeg)
    {
        for (int i = 0; i < maps.size(); i++)
        {
            MapTag mapTag = (MapTag) maps.elementAt(i);
            // name must not be null, since equals is called on it.
            if (name.equals(mapTag.attrName))
            {
                return mapTag;
            }
        }
        // With no match, the image waits under the name until addMap binds it. Several images may
        // wait on one name.
        waitingImgs.addElement(name);
        waitingImgs.addElement(imgSeg);
        return null;
    }
}
