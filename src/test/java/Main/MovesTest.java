package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Segments.Inputs.TextInputSegment;
import Views.MainSection;
import Views.View;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 9 and 17: moving around with keys, pointer and scroll bar; multi-tap entry; tabs. */
public class MovesTest {

    static MainSection section() {
        return ((View) Host.screen()).getMainSection();
    }

    static void at(int hi, int top) {
        assertEquals("highlight", hi, section().getCurrSegmentIndex());
        assertEquals("top row", top, section().getTopDisplayedSeg());
    }

    static String value() {
        return ((TextInputSegment) section().getSegment(0)).value;
    }

    /** Holds a key down until the key manager's repeats (multi-tap) give the wanted text, then lets go. */
    static void hold(int code, final String wanted) throws Exception {
        Method pr = View.class.getDeclaredMethod("keyPressed", int.class);
        Method rl = View.class.getDeclaredMethod("keyReleased", int.class);
        pr.setAccessible(true);
        rl.setAccessible(true);
        pr.invoke(Host.screen(), code);
        Host.await(wanted, new Callable() {
            public Object call() { return Boolean.valueOf(wanted.equals(value())); }
        });
        rl.invoke(Host.screen(), code);
        Host.idle();
    }

    @Test
    public void movingAroundAndTabs() throws Exception {
        Host.startAtHome(false);
        Preferences.shortcutTop = Canvas.KEY_NUM7;
        Preferences.shortcutBottom = Canvas.KEY_NUM9;

        // A list shorter than the screen (3 rows of 10): bottom, Down and a drag keep the top row at 0.
        Host.press(Canvas.KEY_NUM9);
        at(2, 0);
        Host.press(Canvas.KEY_NUM7);
        Host.key(Canvas.DOWN);
        at(1, 0);
        Host.pointer("pointerPressed", 20, 40);
        Host.pointer("pointerDragged", 20, 0);
        Host.pointer("pointerReleased", 20, 0);
        assertEquals(0, section().getTopDisplayedSeg());

        // Multi-tap in the address line, for each keyboard type.
        Host.command("L75");
        Host.awaitScreen("Screens.OpenScreen");
        hold('e', "http://www.e");
        hold('e', "http://www.ee");
        hold('e', "http://www.eeE");
        Preferences.keyboardType = Platform.Keyboard.SURETYPE;
        hold(Canvas.KEY_NUM2, "http://www.eeEy");
        Preferences.keyboardType = Platform.Keyboard.GENERIC_JAVA;
        Host.key(Canvas.FIRE);
        Form f = (Form) Host.awaitScreen("Screens.TextInputForm");
        ((TextField) f.get(0)).setString("http://x");
        Host.command("L107");
        Host.awaitScreen("Screens.OpenScreen");
        assertEquals("http://x", value());
        Preferences.keyboardType = Platform.Keyboard.BB_QWERTY;
        Host.command("L93");

        // A page of 40 links, 10 rows to a screen.
        StringBuffer page = new StringBuffer("<html><body>");
        for (int i = 0; i < 40; i++) page.append("<a href=\"/" + i + "\">link " + i + "</a><br>");
        HttpServer server = Host.serve("/", "text/html", page.append("</body></html>").toString().getBytes());
        Host.open(Host.url(server, "/long"));
        Host.awaitPage("link 39");
        int w = ((Canvas) Host.screen()).getWidth();
        Host.key(Canvas.DOWN);
        at(1, 0);
        Host.key(Canvas.RIGHT);
        at(11, 10);
        Host.key(Canvas.LEFT);
        at(1, 0);
        Host.press(Canvas.KEY_NUM9);
        at(39, 31);
        Host.press(Canvas.KEY_NUM7);
        at(0, 0);
        // Tap the scroll bar below its cursor: a page down.
        Host.pointer("pointerPressed", w - 2, 100);
        Host.pointer("pointerReleased", w - 2, 100);
        assertEquals(10, section().getTopDisplayedSeg());
        // Drag the page up by three rows.
        Host.pointer("pointerPressed", 20, 60);
        Host.pointer("pointerDragged", 20, 20);
        Host.pointer("pointerReleased", 20, 20);
        assertEquals(13, section().getTopDisplayedSeg());
        // Fire on a link opens it in a new page.
        final View first = (View) Host.screen();
        Host.key(Canvas.FIRE);
        Host.await("the link's page", new Callable() {
            public Object call() { return Boolean.valueOf(Host.screen() != first && !((View) Host.screen()).downloading); }
        });

        // Tabs: both pages are listed, newest first; switch to the first, then delete the other.
        Host.command("L11");
        Host.awaitScreen("Screens.TabsScreen");
        String url = Host.url(server, "/long");
        Host.awaitRows("link 13|" + url + "|");
        Host.key(Canvas.DOWN);
        Host.command("L94");
        Host.awaitScreen("Screens.WebDisplayScreen");
        assertTrue(Host.screen() == first);
        Host.command("L11");
        Host.awaitScreen("Screens.TabsScreen");
        Host.awaitRows(url + "|link 13|");
        Host.key(Canvas.DOWN);
        Host.command("L76");
        Host.awaitRows(url + "|");
        server.stop(0);
    }
}
