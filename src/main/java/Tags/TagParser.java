package Tags;

import Screens.WebDisplayScreen;
import Segments.ImgSegment;
import Sites.LoadException;
import Sites.Site;
import Sites.WebConnector;
import Sites.XmlParser;
import Utils.Stk;

/** Compile-only stand-in. */
public class TagParser {
    public XmlParser xpp;
    public WebDisplayScreen page;
    public Site site;
    public FormTag currFormTag;
    public Stk fontStack = new Stk(), colorStack = new Stk(), bgColorStack = new Stk(),
               startTagHandlerStack = new Stk(), textHandlerStack = new Stk();
    public TagParser(WebConnector webConn, Site site, WebDisplayScreen page) {}
    public void parse() throws LoadException {}
    public void stop() {}
    public void close() {}
    public void addMap(MapTag mapTag) {}
    public MapTag findMap(String name, ImgSegment imgSeg) { return null; }
}
