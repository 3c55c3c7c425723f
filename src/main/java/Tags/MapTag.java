package Tags;

import Main.Globals;
import Main.Minuet;

import Screens.WebDisplayScreen;

import Sites.LoadException;
import Sites.Site;
import Sites.XmlHelper;

import java.util.Vector;

/**
 * Map tag.
 *
 * Collects its area tags and keeps track of the currently selected area.
 * The map tag stays on the start tag handler stack until its end tag is
 * reached, so it is responsible for popping itself.
 */
public final class MapTag extends Tag {
  // Attributes.
  public String attrId;
  public String attrName;

  // Current area.
  private int currArea;

  // Area tags.
  private Vector areaTags;


  /**
   * Constructor.
   * @param parser Parser.
   * @param id ID (attribute).
   * @param name Name (attribute).
   */
  private MapTag(TagParser parser, String id, String name) {
    super("map", parser);
    this.attrId = id;
    this.attrName = name;
    this.areaTags = new Vector();

    // Act on start tags.
    parser.startTagHandlerStack.push(this);

    // Init current area.
    this.currArea = 0;
  }


  /**
   * Handles the start tag. Area tags are put into the list of areas and
   * null is returned for them; other tags are passed on.
   */
  public Tag handleStart() throws LoadException {
    String startTagName = parser.xpp.getName().toLowerCase();
    Tag tag = null;
    if ((startTagName != null) && (startTagName.equals("area"))) {
      AreaTag areaTag = (AreaTag)AreaTag.create(parser);
      if (areaTag != null) {
        // The index records the area's position in this map's list, so setCurrArea can jump to it
        // directly.
        areaTag.index = areaTags.size();
        areaTags.addElement(areaTag);
      }
    } else {
      tag = Tag.create(parser);
    }
    return tag;
  }


  /**
   * Pops the start Tag handler stack.
   */
  public boolean handleEnd() {
    // Check that this is a map end tag.
    if (!super.handleEnd()) return false;
    parser.startTagHandlerStack.pop();
    return true;
  }


  /**
   * Creates a MapTag object.
   * @param parser Parser.
   * @return MapTag.
   */
  public static Tag create(TagParser parser) {
    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"id", "name"});

    // Create
    MapTag mapTag = new MapTag(parser, attrs[0], attrs[1]);

    if (mapTag != null) {
      // Add it to the list of map tags
      parser.addMap(mapTag);
      return mapTag;
    }
    return null;
  }


  /**
   * Returns the current area.
   */
  public AreaTag getCurrArea() {
    AreaTag at = null;
    synchronized(this) {
      // Returns null when the index is outside the list, for example when the map has no areas.
      if (currArea >= 0 && currArea < areaTags.size()) {
        at = (AreaTag)areaTags.elementAt(currArea);
      }
    }
    return at;
  }


  /**
   * Goes to the previous area tag.
   */
  public void gotoPrevArea() {
    synchronized(this) {
      // Wraps, so stepping back from the first area selects the last.
      if (--currArea < 0) currArea = areaTags.size() - 1;
    }
  }


  /**
   * Goes to the next area tag.
   */
  public void gotoNextArea() {
    synchronized(this) {
      // Wraps, so stepping past the last area returns to the first.
      if (++currArea >= areaTags.size()) currArea = 0;
    }
  }


  /**
   * Jumps to the specified link.
   */
  public void select() {
    // Any failure, including an Error or a null current area, goes to the global trap handler
    // instead of reaching the caller.
    try {
      AreaTag areaTag = getCurrArea();
      Site newSite = new Site(areaTag.attrHref, areaTag.attrHref);
      WebDisplayScreen newPage = new WebDisplayScreen(newSite);
      Minuet.showNewScreen(newPage);
    } catch (Error e) {
      Globals.handleTrap(e);
    } catch (Exception e) {
      Globals.handleTrap(e);
    }
  }


  /**
   * Returns the area tag at the specified location.
   */
  public AreaTag getAreaTag(int x, int y) {
    // Returns the first area in document order that contains the point, so earlier areas win where
    // shapes overlap.
    for (int i = 0; i < areaTags.size(); i++) {
      AreaTag at = (AreaTag)areaTags.elementAt(i);
      if (at.isInside(x, y)) return at;
    }
    return null;
  }


  /**
   * Sets the current area.
   * @param at AreaTag to set the current area to.
   */
  public void setCurrArea(AreaTag at) {
    // The index is a position in this map's list, so the area must belong to this map.
    currArea = at.index;
  }
}
