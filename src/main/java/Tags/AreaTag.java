/*
 * Represents one clickable region of an image map and tests whether a point falls inside it.
 * create reads coords, href and shape, resolves the href to an absolute link, defaults the shape
 * to rect and lowercases it. It returns null when the coords or the link cannot be obtained.
 * Shapes are matched by prefix, so "circle" and "polygon" act like "circ" and "poly". The
 * constructor caches the region's vertical extent for getMinY and getMaxY.
 */
package Tags;

import Sites.XmlHelper;

import Utils.IntMath;
import Utils.StringHelper;

public final class AreaTag extends Tag {

    public int[] attrCoords;
    public String attrHref;
    public String attrShape;
    public int index;
    private int minY,  maxY;

    private AreaTag(
            TagParser parser,
            int[] coords,
            String href,
            String shape) {
        super("area", parser);
        attrCoords = coords;
        attrHref = href;
        attrShape = shape;

        // pre-compute min and max y-values
        if (attrShape.startsWith("rect") && attrCoords.length == 4) {
            minY = attrCoords[1];
            maxY = attrCoords[3];
        } else if (attrShape.startsWith("poly")
                && attrCoords.length % 2 == 0) {
            int i;
            minY = 999999999;
            maxY = 0;
            for (i = 0; i < attrCoords.length; i += 2) {
                if (attrCoords[i + 1] < minY) {
                    minY = attrCoords[i + 1];
                }
                if (attrCoords[i + 1] > maxY) {
                    maxY = attrCoords[i + 1];
                }
            }
        } else if (attrShape.startsWith("circ") && attrCoords.length == 3) {
            minY = attrCoords[1] - attrCoords[2]; // attrCoords[1] = centerY
            maxY = attrCoords[1] + attrCoords[2]; // attrCoords[2] = radius
        }
    }

    public static Tag create(TagParser parser) {
        String href;
        String[] attrs;

        // get attributes
        attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "coords",
                    "href",
                    "shape"
                });

        // sensible defaults
        int[] coords = XmlHelper.parseIntList(attrs[0]);
        if (XmlHelper.isGoodLink(attrs[1])) {
            href = parser.site.getAbsLink(attrs[1]);
        } else {
            href = null;
        }
        String shape = attrs[2];
        if (StringHelper.isNull(shape)) {
            shape = "rect";
        }

        // to lower case
        shape = shape.toLowerCase();

        // Sanity Check
        if (coords == null || href == null) {
            return null;
        }

        return new AreaTag(parser, coords, href, shape);
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public boolean isInside(int x, int y) {
        // A rect or circle with too few coords contains no point.
        if (attrShape.startsWith("rect") && attrCoords.length >= 4) {
            // Edges are inclusive, and the corners are read as left, top, right, bottom without
            // reordering.
            if (x >= attrCoords[0] && x <= attrCoords[2] && y >= attrCoords[1] && y <= attrCoords[3]) {
                return true;
            }
        } else if (attrShape.startsWith("circ") && attrCoords.length >= 3) {
            int xDiff,  yDiff,  dist;
            xDiff = x - attrCoords[0]; // attrCoords[0] = centerX
            if (xDiff < 0) {
                xDiff = -xDiff;
            }
            yDiff = y - attrCoords[1]; // attrCoords[1] = centerY
            if (yDiff < 0) {
                yDiff = -yDiff;
            }
            dist = IntMath.sqr((xDiff * xDiff) + (yDiff * yDiff));
            // A point whose IntMath.sqr result equals the radius counts as inside.
            if (dist <= attrCoords[2]) {
                return true;
            }
        } else if (attrShape.startsWith("poly")) { // even-odd point-in-polygon test
            int npol = attrCoords.length / 2;
            int[] xp = new int[npol];
            int[] yp = new int[npol];
            int i, j;
            for (i = 0; i < npol; i++) {
                // Scaling by 1000 keeps three more digits through the integer division in the
                // crossing test, whose product is taken in long.
                xp[i] = attrCoords[2 * i] * 1000;
                yp[i] = attrCoords[2 * i + 1] * 1000;
            }
            x = x * 1000;
            y = y * 1000;
            boolean c = false;
            for (i = 0, j = npol - 1; i < npol; j = i++) {
                // An edge counts only when y lies in its half-open span, so horizontal edges are
                // skipped before their zero height could be divided by. Example: for the square
                // 0,0 10,0 10,10 0,10 and the point 5,5, only the edge at x 10 lies to the right,
                // so c flips once and the point is inside.
                if (((yp[i] <= y && y < yp[j]) || (yp[j] <= y && y < yp[i])) && (x < (long) (xp[j] - xp[i]) * (y - yp[i]) / (yp[j] - yp[i]) + xp[i])) {
                    c = !c;
                }
            }
            return c;
        }
        return false;
    }
}
