package Segments;

import Sites.WebConnector;
import Tags.MapTag;
import Utils.Triggerable;
import Views.View;
import javax.microedition.lcdui.Image;

/** Compile-only stand-in. */
public final class ImgSegment extends Segment {
    public boolean loading, toLoadFitted, imgLoaded, isFitted, autoTranslate;
    public Image tmpImage;
    public int loadId, translateX;
    public String uri;
    public MapTag mapTag;
    public ImgSegment(View view, String src, String alt) { super(view, alt, null, 0); }
    public ImgSegment(View view, WebConnector webConn) { super(view, null, null, 0); }
    public ImgSegment(View view, ImgSegment seg) { super(view, null, null, 0); }
    public void load() {}
    public int getMaxContentHeight() { return 0; }
    public void setClient(Triggerable client) {}
}
