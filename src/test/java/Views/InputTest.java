/*
 * JUnit tests that drive the app through Host and feed keys and pointers to Minuet, then check
 * what clients and text boxes end up holding. A recording client makes each hold last 600 ms, so a
 * release can land while the hold is still running. The later tests move between screens with Host
 * commands, edit a text box and a number box, and open a served empty page. Each step checks the
 * logger for error lines.
 */
package Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Main.Host;
import Main.Minuet;
import Main.Preferences;
import Segments.Inputs.TextInputSegment;
import Utils.Logger;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 17: the key and pointer managers' holds and releases, a tap in a text box, keys on an empty page. */
public class InputTest {

    @BeforeClass
    public static void start() throws Exception {
        Host.startAtHome(false);
    }

    /** Records what a client is told; a hold takes a while, so a release can come during it. */
    static class Client implements KeyClient, PointerClient {
        final Vector events = new Vector();
        /**
         * Volatile because awaitHold's callable reads it from another thread while the hold is
         * running.
         */
        volatile boolean holding;

        boolean hold() {
            holding = true;
            // The sleep keeps the hold running so the test's release arrives during it; an
            // interrupt just ends the wait early.
            try { Thread.sleep(600); } catch (InterruptedException e) { }
            return true;
        }
        public boolean handleKeyPress(Key k) { events.addElement("press " + k.name); return true; }
        public boolean handleKeyPressRelease(Key k) { events.addElement("release " + k.name); return true; }
        public boolean handleKeyHeldDown(Key k) { return hold(); }
        public boolean handleKeyHeldDownRelease(Key k) { events.addElement("held release " + k.name); return true; }
        public boolean handlePointerPress(Pointer p) { events.addElement("press " + p.x); return true; }
        /**
         * Records nothing, so a pointer press-and-release leaves only its press in the list.
         */
        public boolean handlePointerPressRelease(Pointer p) { return true; }
        public boolean handlePointerHeldDown(Pointer p) { return hold(); }
        public boolean handlePointerHeldDownRelease(Pointer p) { events.addElement("held release " + p.x); return true; }
        public boolean handlePointerDrag(Pointer from, Pointer to) { return true; }
        public boolean handlePointerDragRelease(Pointer p) { return true; }
    }

    /**
     * Blocks until hold() has started, so the release that follows is sure to come mid-hold.
     */
    static void awaitHold(final Client c) throws Exception {
        Host.await("a hold", new Callable() {
            public Object call() { return Boolean.valueOf(c.holding); }
        });
    }

    @Test
    public void aReleaseDuringAHoldEndsIt() throws Exception {
        final Client c = new Client();
        Minuet.processKeyPressed(new Key('a', 0, "a"), c);
        awaitHold(c);
        Minuet.processKeyReleased(new Key('a', 0, "a"), c);
        // Longer than the 600 ms hold, so the hold has returned before key b is sent.
        Thread.sleep(1000);
        // The next key is taken, not dropped behind a hold that was never released.
        Minuet.processKeyPressed(new Key('b', 0, "b"), c);
        Minuet.processKeyReleased(new Key('b', 0, "b"), c);
        Host.idle();
        // The held key ends in a plain release, not a held release, even though hold() returned
        // true.
        assertEquals("[press a, release a, press b, release b]", c.events.toString());

        final Client p = new Client();
        Minuet.processPointerPressed(new Pointer(1, 1), p);
        awaitHold(p);
        Minuet.processPointerReleased(new Pointer(1, 1), p);
        Thread.sleep(1000);
        Minuet.processPointerPressed(new Pointer(2, 2), p);
        Minuet.processPointerReleased(new Pointer(2, 2), p);
        Host.idle();
        // Only presses show because pointer releases record nothing; point 2 still arriving shows
        // the hold ended.
        assertEquals("[press 1, press 2]", p.events.toString());
    }

    /** Taps the text box at this many pixels from the left of its text. */
    static void tap(TextInputSegment box, int x) throws Exception {
        Field tx = TextInputSegment.class.getDeclaredField("textX"), ty = TextInputSegment.class.getDeclaredField("textY");
        tx.setAccessible(true);
        ty.setAccessible(true);
        // Translating (0, 0) gives the section's offset, which turns the box's text coordinates
        // into the ones Host.pointer takes.
        Pointer o = ((View) Host.screen()).getMainSection().translatePointerNoClipping(new Pointer(0, 0));
        // For example, textX 40, o.x 10 and x 1 give a tap at 31; the y gets +1 so it lands one
        // pixel below the text's top.
        Host.pointer("pointerPressed", tx.getInt(box) - o.x + x, ty.getInt(box) - o.y + 1);
        Host.pointer("pointerReleased", tx.getInt(box) - o.x + x, ty.getInt(box) - o.y + 1);
    }

    static String errors() {
        String[] logs = Logger.getLogs();
        String e = "";
        // Only entries starting with "E:" are kept, so an empty result means no error was logged.
        for (int i = 0; i < logs.length; i++) if (logs[i].startsWith("E:")) e += logs[i] + "\n";
        return e;
    }

    @Test
    public void emptyBoxesAndPagesTakeTapsAndKeys() throws Exception {
        Logger.clearLogs();
        Host.command("L75");
        Host.awaitScreen("Screens.OpenScreen");
        final TextInputSegment box = (TextInputSegment) ((View) Host.screen()).getMainSection().getSegment(0);
        // tap reads textY, so the test waits until it is positive.
        Host.await("the box painted", new Callable() {
            public Object call() throws Exception {
                Field ty = TextInputSegment.class.getDeclaredField("textY");
                ty.setAccessible(true);
                return Boolean.valueOf(ty.getInt(box) > 0);
            }
        });
        // A tap in a box emptied with the delete key.
        for (int i = box.value.length(); i > 0; i--) Host.key('\b', 0);
        assertEquals("", box.value);
        tap(box, 1);
        Host.type("y");
        Host.idle();
        assertEquals("y", box.value);
        assertEquals("", errors());
        Host.command("L93");

        // A letter held in a number box, before its first digit, adds nothing and the box paints.
        Host.command("L119");
        Host.awaitScreen("Screens.PreferencesScreen");
        Host.select("L72");
        Host.key(Canvas.FIRE);
        View prefs = (View) Host.awaitScreen("Screens.Settings.PrefGeneral");
        // Moves down at most 40 times to the first text input; if none turns up, the cast below
        // fails.
        for (int i = 0; i < 40 && !(prefs.getMainSection().getSelectedSegment() instanceof TextInputSegment); i++) Host.key(Canvas.DOWN);
        TextInputSegment number = (TextInputSegment) prefs.getMainSection().getSelectedSegment();
        String digits = number.value;
        // One LEFT per digit puts the cursor before the first digit; for "12" that is two presses.
        for (int i = 0; i < digits.length(); i++) Host.key(Canvas.LEFT);
        Minuet.processKeyPressed(new Key('a', 0, "a"), prefs);
        // The redraw is queued between press and release, so the box paints while the letter is
        // held.
        Minuet.processRedraw(prefs);
        Thread.sleep(300);
        Minuet.processKeyReleased(new Key('a', 0, "a"), prefs);
        Host.idle();
        assertEquals(digits, number.value);
        assertEquals("", errors());
        Host.command("L93");
        Host.awaitScreen("Screens.PreferencesScreen");
        Host.command("L93");

        // The top key on a page without rows leaves nothing highlighted.
        Preferences.shortcutTop = Canvas.KEY_NUM7;
        HttpServer server = Host.serve("/empty.html", "text/html", "<html><body></body></html>".getBytes());
        Host.open(Host.url(server, "/empty.html"));
        Host.awaitScreen("Screens.WebDisplayScreen");
        MainSection ms = ((View) Host.screen()).getMainSection();
        assertEquals(null, ms.getSegment(0));
        Host.press(Canvas.KEY_NUM7);
        Host.key(Canvas.DOWN);
        // An index of -1 means no segment is selected after the DOWN key.
        assertEquals(-1, ms.getCurrSegmentIndex());
        assertEquals("", errors());
        server.stop(0);
    }
}
