/*
 * Tests how pages show images, using one local server that start builds once before all the tests.
 * start registers PNG files of known sizes, small HTML pages around them, and one image handler
 * that answers only after a delay. Each test opens a page and polls the current screen through
 * openAndLoad or awaitImgs until the expected number of ImgSegments is present and none is still
 * loading. It then checks sizes and icons, or where a key or tap leads, with awaitText waiting for
 * a new screen that holds a given text. The server and Preferences are static and shared, so the
 * manual-mode test restores the load mode in a finally block.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Segments.ImgSegment;
import Segments.Segment;
import Utils.Logger;
import Views.MainSection;
import Views.Pointer;
import Views.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: images in pages, image documents, maps (keys and taps), image links, manual loading, the image menu. */
public class ImagesTest {

    /**
     * Shared by every test and helper; created once in start.
     */
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        Host.startAtHome(false);
        // The sizes are what the tests check: 20x10 and 30x40 by width and height, while the
        // 600-wide image is wider than the content area and so is fitted.
        server = Host.serve("/a.png", "image/png", png(20, 10));
        Host.handle(server, "/b.png", "image/png", png(30, 40));
        Host.handle(server, "/wide.png", "image/png", png(600, 20));
        // No handler serves none.png, so the third image fails to load and shows the broken icon
        // with its alt text.
        page("/two.html", "<p>Top</p><img src=\"a.png\" alt=\"A\"><img src=\"b.png\">"
             + "<img src=\"none.png\" alt=\"gone\">");
        // The two rects split the 20-pixel-wide a.png into its left half, x 0..9, and its right
        // half, x 10..19. RIGHT from the image is expected to reach the second rect, whose page
        // reads AREA2.
        page("/map.html", "<map name=\"m\"><area shape=\"rect\" coords=\"0,0,9,9\" href=\"one.html\">"
             + "<area shape=\"rect\" coords=\"10,0,19,9\" href=\"area2.html\"></map>"
             + "<img src=\"a.png\" usemap=\"#m\">");
        page("/area2.html", "AREA2");
        Host.handle(server, "/big.png", "image/png", png(150, 150));
        // A rect with too few coords, then a triangle over the image's top left half.
        page("/poly.html", "<map name=\"p\"><area shape=\"rect\" coords=\"0,0,9\" href=\"bad.html\">"
             + "<area shape=\"poly\" coords=\"0,0,150,0,0,150\" href=\"tri.html\"></map>"
             + "<img src=\"big.png\" usemap=\"#p\">");
        page("/tri.html", "TRIANGLE");
        page("/link.html", "<a href=\"target.html\"><img src=\"a.png\"></a>");
        page("/target.html", "TARGET");
        page("/manual.html", "<img src=\"slow.png\"><p>After</p>");
        final byte[] slow = png(30, 40);
        // The one-second delay keeps manual.html's image in the loading state long enough for the
        // test to move the highlight in the meantime.
        server.createContext("/slow.png", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                try { Thread.sleep(1000); } catch (InterruptedException e) { }
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, slow.length);
                ex.getResponseBody().write(slow);
                ex.close();
            }
        });
        page("/wide.html", "<img src=\"wide.png\">");
    }

    @Test
    public void pageImagesLoadAndAMissingOneIsBroken() throws Exception {
        Vector imgs = openAndLoad("/two.html", 3);
        assertEquals(20, ((ImgSegment) imgs.elementAt(0)).icon.getWidth());
        ImgSegment b = (ImgSegment) imgs.elementAt(1);
        assertEquals(40, b.icon.getHeight());
        // An image takes its height divided by the font height, rounded up, in rows; with a
        // 13-pixel font, (40 - 1) / 13 + 1 = 4.
        assertEquals((40 - 1) / b.font.getHeight() + 1, b.numSubSegs);
        ImgSegment gone = (ImgSegment) imgs.elementAt(2);
        // A failed image keeps the shared broken icon object, so the test compares identity rather
        // than size.
        assertSame(Minuet.brokenImgIcon, gone.icon);
        assertFalse(gone.imgLoaded);
        assertEquals("gone", gone.text);
    }

    @Test
    public void imageDocumentIsShown() throws Exception {
        ImgSegment doc = (ImgSegment) openAndLoad("/b.png", 1).elementAt(0);
        assertTrue(doc.imgLoaded);
        assertEquals(30, doc.icon.getWidth());
    }

    @Test
    public void selectingAMapAreaOpensItsPage() throws Exception {
        ImgSegment img = (ImgSegment) openAndLoad("/map.html", 1).elementAt(0);
        View page = (View) Host.screen();
        page.getMainSection().setHighlightedSegment(img);
        Host.key(Canvas.RIGHT);
        // Moving to an area keeps a short page's first row on top (makeVisible).
        assertEquals(0, page.getMainSection().getTopDisplayedSeg());
        Host.key(Canvas.FIRE);
        awaitText(page, "AREA2");
        assertEquals(Host.url(server, "/area2.html"), Host.screen().getName());
    }

    @Test
    public void tappingAMapAreaMakesItCurrent() throws Exception {
        ImgSegment img = (ImgSegment) openAndLoad("/poly.html", 1).elementAt(0);
        View page = (View) Host.screen();
        page.getMainSection().setHighlightedSegment(img);
        // paintX and paintY are private, so reflection reads where the image was last painted.
        Field px = ImgSegment.class.getDeclaredField("paintX"), py = ImgSegment.class.getDeclaredField("paintY");
        px.setAccessible(true);
        py.setAccessible(true);
        Pointer o = page.getMainSection().translatePointerNoClipping(new Pointer(0, 0));
        // The paint position is shifted by the section's translation of point (0, 0), then offset
        // by 5 and 20 to aim at (5, 20) in the 150x150 image. That point is inside the triangle
        // because 5 + 20 is under 150.
        int x = px.getInt(img) + img.translateX - o.x + 5, y = py.getInt(img) - o.y + 20;
        Host.pointer("pointerPressed", x, y);
        Host.pointer("pointerReleased", x, y);
        Host.key(Canvas.FIRE);
        awaitText(page, "TRIANGLE");
        // The short rect, current and highlighted, was painted without a fault.
        String logs = java.util.Arrays.asList(Logger.getLogs()).toString();
        // The exception name is searched in the joined log text, and the failure message shows
        // those logs.
        assertFalse(logs, logs.indexOf("OutOfBounds") >= 0);
    }

    @Test
    public void anImageInALinkOpensTheLink() throws Exception {
        ImgSegment img = (ImgSegment) openAndLoad("/link.html", 1).elementAt(0);
        View page = (View) Host.screen();
        page.getMainSection().setHighlightedSegment(img);
        Host.key(Canvas.FIRE);
        awaitText(page, "TARGET");
    }

    @Test
    public void manualModeLoadsOnlyWhenAskedAndKeepsTheHighlight() throws Exception {
        // Preferences are static, so the finally block puts back the default for the other tests.
        Preferences.loadImageMode = Preferences.LOAD_IMAGE_MANUAL;
        try {
            Host.open(Host.url(server, "/manual.html"));
            final ImgSegment img = (ImgSegment) awaitImgs(1).elementAt(0);
            // A second with no key press shows that manual mode starts no load on its own.
            Thread.sleep(1000);
            assertFalse(img.imgLoaded || img.loading);
            assertSame(Minuet.imgIcon, img.icon);
            MainSection ms = ((View) Host.screen()).getMainSection();
            ms.setHighlightedSegment(img);
            Host.key(Canvas.FIRE);
            // The test waits for loading to turn true while the slow reply is still pending, which
            // leaves a window to move the highlight.
            Host.await("image loading", new Callable() {
                public Object call() { return Boolean.valueOf(img.loading); }
            });
            // The user moves on while the image comes; its new rows must not take the highlight.
            Segment after = ms.getSegment(img.displayIndex + 1);
            ms.setHighlightedSegment(after);
            Host.await("image loaded", new Callable() {
                public Object call() { return Boolean.valueOf(img.imgLoaded && !img.loading); }
            });
            assertEquals(30, img.icon.getWidth());
            // The highlight must still be on that later segment after the image's rows were added.
            assertSame(after, ms.getSelectedSegment());
        } finally {
            Preferences.loadImageMode = Preferences.LOAD_IMAGE_AFTER_TEXT;
        }
    }

    @Test
    public void theImageMenuSwitchesBetweenFittedAndFullSize() throws Exception {
        final ImgSegment img = (ImgSegment) openAndLoad("/wide.html", 1).elementAt(0);
        MainSection ms = ((View) Host.screen()).getMainSection();
        assertTrue(img.isFitted);
        assertTrue(img.icon.getWidth() <= ms.getContentWidthMin());
        ms.setHighlightedSegment(img);
        // Two rounds: the first switches the fitted image to full size (600 px), the second back
        // to the content width; fitted holds the state before each switch.
        for (int i = 0; i < 2; i++) {
            final boolean fitted = img.isFitted;
            // Enter is held for 1.2 s, which is what brings up the image submenu.
            holdEnter();
            Host.awaitScreen("Screens.ImgSubMenuScreen");
            Host.command("L107");
            Host.await("the other size", new Callable() {
                public Object call() { return Boolean.valueOf(img.isFitted != fitted && !img.loading); }
            });
            assertEquals(fitted ? 600 : ms.getContentWidthMin(), img.icon.getWidth());
        }
    }

    /**
     * Opens the page, waits for exactly n ImgSegments, then waits until none of them is loading;
     * returns them in page order.
     */
    static Vector openAndLoad(String path, int n) throws Exception {
        Host.open(Host.url(server, path));
        final Vector imgs = awaitImgs(n);
        Host.await("images loaded", new Callable() {
            public Object call() {
                for (int i = 0; i < imgs.size(); i++) {
                    if (((ImgSegment) imgs.elementAt(i)).loading) return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
        });
        return imgs;
    }

    static Vector awaitImgs(final int n) throws Exception {
        final Vector imgs = new Vector();
        // The vector is emptied on every poll so each try counts afresh; the wait ends only when
        // no page is loading and exactly n images are found.
        Host.await(n + " images", new Callable() {
            public Object call() {
                imgs.removeAllElements();
                MainSection ms = ((View) Host.screen()).getMainSection();
                for (int i = 0; ms.getSegment(i) != null; i++) {
                    if (ms.getSegment(i) instanceof ImgSegment) imgs.addElement(ms.getSegment(i));
                }
                return Boolean.valueOf(Minuet.numPagesLoading == 0 && imgs.size() == n);
            }
        });
        return imgs;
    }

    static void awaitText(final View from, final String text) throws Exception {
        Host.await("a page with " + text, new Callable() {
            public Object call() {
                // The old screen is rejected first, so a match on the page still shown cannot end
                // the wait.
                if (Host.screen() == from) return Boolean.FALSE;
                MainSection ms = ((View) Host.screen()).getMainSection();
                for (int i = 0; ms.getSegment(i) != null; i++) {
                    Segment s = ms.getSegment(i);
                    if (text.equals(s.text)) return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        });
    }

    static void holdEnter() throws Exception {
        View v = (View) Host.screen();
        Minuet.processKeyPressed(Platform.getEnterKey(), v);
        Thread.sleep(1200);
        Minuet.processKeyReleased(Platform.getEnterKey(), v);
    }

    static void page(String path, String body) throws Exception {
        // Wraps the fragment in html and body tags and serves it as UTF-8 text/html.
        Host.handle(server, path, "text/html", ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
    }

    static byte[] png(int w, int h) throws Exception {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Draws one red row at height h / 2 on a black image, for example row 5 of a 20x10 image.
        for (int x = 0; x < w; x++) bi.setRGB(x, h / 2, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        return out.toByteArray();
    }
}
