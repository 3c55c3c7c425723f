package Tags;

import Main.Preferences;

import Segments.ImgSegment;

import Sites.XmlHelper;

import Utils.StringHelper;

/**
 * Img tag.
 */
public final class ImgTag extends Tag {
  // Attributes.
  public String attrAlt;
  public String attrSrc;
  public String attrUsemap;

  // Associated image segment.
  public ImgSegment imgSeg;



  private ImgTag(TagParser parser, String alt, String src, String usemap) {
    super("img", parser);
    this.attrAlt = alt;
    this.attrSrc = src;
    this.attrUsemap = usemap;
    this.imgSeg = new ImgSegment(parser.page, src, attrAlt);

    // Only map references starting with "#" are linked. The "#" is dropped before lookup, so
    // "#nav" looks for a map named "nav".
    if ((attrUsemap != null) && (attrUsemap.startsWith("#"))) {
      attrUsemap = attrUsemap.substring(1);
      imgSeg.mapTag = parser.findMap(attrUsemap, imgSeg);
    }
  }


  public static Tag create(TagParser parser, boolean inA) {
    String alt = null;
    String src = null;
    boolean hasAlt = false;
    boolean hasMap = false;

    // Get the attributes.
    String[] attrs = XmlHelper.getAttributes(parser.xpp,
                       new String[] {"src", "alt", "usemap"});

    // src
    if (attrs[0] != null) src = parser.site.getAbsLink(attrs[0]);

    // alt
    if (StringHelper.hasNonWhite(attrs[1])) {
      alt = attrs[1];
      hasAlt = true;
    }

    // usemap
    if (attrs[2] != null) hasMap = true;

    // Without src this ImgTag is not created.
    boolean ignoreImg = true;
    // This starts as ignored. A gif in smart-image mode with no enclosing link, no alt text and no
    // usemap falls through every branch, and null is returned.
    if (StringHelper.isNull(src)) {
      ignoreImg = true;

    // Smart images turned off, keep all images.
    } else if (!Preferences.smartImages) {
      ignoreImg = false;

    // Non-gif images are kept.
    } else if (!src.toLowerCase().endsWith("gif")) {
      ignoreImg = false;

    // Don't not ignore gif images if they are used with the a tag or if
    // they have alt text or if they have a usemap.
    } else if (inA || hasAlt || hasMap) {
      ignoreImg = false;
    }

    if (!ignoreImg) return new ImgTag(parser, alt, src, attrs[2]);
    return null;
  }
}
