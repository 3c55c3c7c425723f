package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Segments.LinkSegment;
import Segments.Segment;
import Views.View;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 2, 3, 9 and 10: a page renders under its title, a link opens the next, Back, Find, Save bookmark, Tabs. */
public class PageTest {

    @Test
    public void pageLinkBackFindTabs() throws Exception {
        HttpServer server = Host.serve("/a.html", "text/html", ("<!DOCTYPE html><html><head><title>First &amp; Page</title>"
            + "<script>if (a<b) document.write('<p>no</p>')</script></head><body bgcolor=#ffffee><!-- <p>hidden</p> -->"
            + "<h1>Heading One</h1><p>Plain <b>bold</b> <i>italic</i> <u>under</u> text<br>"
            + "<a href=b.html>Go second</a><br><a href=b.html>alpha bravo charlie delta echo foxtrot golf</a>"
            + "<br><a href=b.html>alpha bravo charlie delta echo</a></body></html>").getBytes());
        Host.handle(server, "/b.html", "text/html", "<title>Second</title><p>Second body".getBytes());
        Host.startAtHome(false);
        Host.open(Host.url(server, "/a.html"));
        View page = Host.awaitPage("Go second");
        String text = Host.text(page).toLowerCase();
        assertTrue(text, text.indexOf("heading one") >= 0 && text.indexOf("bold") >= 0
                   && text.indexOf("italic") >= 0 && text.indexOf("under") >= 0);
        assertFalse(text, text.indexOf("no") >= 0 || text.indexOf("hidden") >= 0);
        assertEquals("First & Page", page.getTitleBar().getText());

        // Follow the link with the keys, then come back.
        for (int i = 0; i < 10 && !(page.getMainSection().getSelectedSegment() instanceof LinkSegment); i++) {
            Host.key(Canvas.DOWN);
        }
        Host.key(Canvas.FIRE);
        View second = Host.awaitPage("Second body");
        assertEquals("Second", second.getTitleBar().getText());
        Host.command("L93");
        assertTrue(page == Host.awaitPage("Go second"));

        // Find marks the matches until it is turned off, on both rows of a match across a wrapped link,
        // also where the next row holds only the match's end, and where the match starts at the wrap.
        final View p = page;
        Preferences.findWholeWord = false;
        String[] finds = {"italic", "delta echo", " echo"};
        for (int f = 0; f < finds.length; f++) {
            Preferences.findString = finds[f];
            Host.command("L155");
            Host.awaitScreen("Screens.EditFindScreen");
            Host.command("L107");
            Host.awaitPage("italic");
            assertTrue(page.getMainSection().findMode);
            String m = matched(page);
            assertEquals(f == 0 ? "italic|" : "alpha bravo charlie delta|echo foxtrot golf|alpha bravo charlie delta|echo|", m);
            Host.command("L106");
            Host.await("find off", new Callable() {
                public Object call() { return Boolean.valueOf(!p.getMainSection().findMode); }
            });
        }

        // Save bookmark puts the page into the chosen list.
        Host.command("L91");
        Host.awaitScreen("Screens.SaveBookmarkScreen");
        Host.command("L94");
        Host.awaitPage("Go second");
        final java.util.Vector quick = ((Sites.SiteList) RsManager.getAllSiteLists().elementAt(0)).getVector();
        Host.await("bookmark", new Callable() {
            public Object call() {
                return Boolean.valueOf(((Sites.Site) quick.firstElement()).getUri().endsWith("/a.html"));
            }
        });

        // Two open pages are listed in Tabs.
        Host.open(Host.url(server, "/b.html"));
        Host.awaitPage("Second body");
        Host.command("L11");
        final View tabs = (View) Host.awaitScreen("Screens.TabsScreen");
        Host.await("both tabs", new Callable() {
            public Object call() {
                return Boolean.valueOf(Host.text(tabs).indexOf("First & Page") >= 0 && Host.text(tabs).indexOf("Second") >= 0);
            }
        });
        server.stop(0);
    }

    /** The texts of the rows find marks, each followed by '|'. */
    private static String matched(View v) {
        String m = "";
        for (int i = 0; v.getMainSection().getSegment(i) != null; i++) {
            Segment s = v.getMainSection().getSegment(i);
            if (s.isFindMatch()) m += s.text + "|";
        }
        return m;
    }
}
