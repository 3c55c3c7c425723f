/*
 * Serves form pages from a local HTTP server whose /submit handler records each request as method,
 * URI and body in the shared requests list, which awaitRequest takes and empties. Before the
 * tests, two autofill records for kept.html are written straight into the Autofills store with
 * different last-use times. Each test opens a page, collects its input segments, moves the
 * highlight to each one with the arrow keys through focus, types or presses FIRE as a user would,
 * and compares the recorded request with an exact string. The server, the request list and the
 * stored autofills are shared, so values typed in one test can be filled into a later one.
 */
package Tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Main.Host;
import Main.Preferences;
import Segments.Segment;
import Segments.Inputs.ButtonSegment;
import Segments.Inputs.ListboxInputSegment;
import Segments.Inputs.SelectInputSegment;
import Segments.Inputs.TextInputSegment;
import Sites.AutofillManager;
import Views.MainSection;
import Views.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 4: fill in a form, submit it by GET and POST, reset it, and fill it in again from autofill;
 * autofills stored by an earlier run are kept newest first.
 */
public class FormTest {
    /**
     * Shared by all tests and started once in start().
     */
    static HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread; Vector's methods are
     * synchronized.
     */
    static final Vector requests = new Vector();

    /**
     * The submit markup goes in before the reset input; the POST page passes an empty string, so
     * its form has no submit input of its own.
     */
    static byte[] page(String method, String submit) {
        return ("<html><body><form action=\"/submit\" method=\"" + method + "\">"
                + "<input type=\"text\" name=\"q\"><input type=\"password\" name=\"pw\">"
                + "<input type=\"hidden\" name=\"h\" value=\"x y\">"
                + "<input type=\"checkbox\" name=\"c\" value=\"1\">"
                + "<input type=\"radio\" name=\"r\" value=\"a\" checked=\"checked\">"
                + "<input type=\"radio\" name=\"r\" value=\"b\">"
                + "<select name=\"s\"><option value=\"o1\">One</option><option value=\"o2\">Two</option></select>"
                + "<textarea name=\"t\" rows=\"2\">old text</textarea>"
                + submit + "<input type=\"reset\">"
                + "<input type=\"radio\" name=\"r2\" value=\"x\" checked><input type=\"radio\" name=\"r2\" value=\"y\">"
                + "</form></body></html>").getBytes();
    }

    @BeforeClass
    public static void start() throws Exception {
        Host.startAtHome(false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Host.handle(server, "/get.html", "text/html", page("get", "<input type=\"submit\" name=\"go\" value=\"Go\">"));
        Host.handle(server, "/post.html", "text/html", page("post", ""));
        // These two forms give no method, and the test on new.html expects the request to arrive
        // as a GET.
        Host.handle(server, "/kept.html", "text/html", "<form action=\"/submit\"><input name=\"x\"><input name=\"y\"></form>".getBytes());
        Host.handle(server, "/new.html", "text/html", "<form action=\"/submit\"><input name=\"n\"></form>".getBytes());
        server.createContext("/submit", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the body to the end of the stream; a GET has an empty body, so its
                // recorded line ends in the space before it.
                for (int b; (b = in.read()) >= 0; ) body.write(b);
                requests.addElement(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
                byte[] done = "<html><body>done</body></html>".getBytes();
                ex.getResponseHeaders().set("Content-Type", "text/html");
                // The length is known in advance, so the response is sent with a fixed
                // Content-Length.
                ex.sendResponseHeaders(200, done.length);
                OutputStream os = ex.getResponseBody();
                os.write(done);
                os.close();
            }
        });
        server.start();
        // As an earlier run stored them: x used last, y before it.
        storeAutofill(2000, "x", "newest");
        storeAutofill(1000, "y", "oldest");
    }

    /** Stores an autofill of kept.html as the manager writes it: last use, page, form and input, value. */
    static void storeAutofill(long lastUsed, String name, String value) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeLong(lastUsed);
        // Field order as stored: the page address, the form action, three empty strings, the input
        // type, the input name, then the value.
        String[] fields = {Host.url(server, "/kept.html"), Host.url(server, "/submit"), "", "", "", "text", name, value};
        for (int i = 0; i < fields.length; i++) d.writeUTF(fields[i]);
        RecordStore rs = RecordStore.openRecordStore("Autofills", true);
        rs.addRecord(b.toByteArray(), 0, b.size());
        rs.closeRecordStore();
    }

    /** Opens a page and returns its n text boxes once they are all there. */
    static Vector openBoxes(String path, final int n) throws Exception {
        Host.open(Host.url(server, path));
        final Vector boxes = new Vector();
        // The list is rebuilt on each check and only accepted once the page has finished
        // downloading and holds exactly n text boxes.
        Host.await(n + " text boxes", new Callable() {
            public Object call() {
                boxes.removeAllElements();
                MainSection ms = ((View) Host.screen()).getMainSection();
                for (int i = 0; ms.getSegment(i) != null; i++) {
                    if (ms.getSegment(i) instanceof TextInputSegment) boxes.addElement(ms.getSegment(i));
                }
                return Boolean.valueOf(!((View) Host.screen()).downloading && boxes.size() == n);
            }
        });
        return boxes;
    }

    /** Opens the form page and returns its segments of the given classes, in page order. */
    static Vector openForm(String path) throws Exception {
        Host.open(Host.url(server, path));
        final Vector segs = new Vector();
        Host.await("the form", new Callable() {
            public Object call() {
                segs.removeAllElements();
                MainSection ms = ((View) Host.screen()).getMainSection();
                for (int i = 0; ms.getSegment(i) != null; i++) {
                    Segment s = ms.getSegment(i);
                    if (s instanceof TextInputSegment || s instanceof SelectInputSegment
                            || s instanceof ListboxInputSegment || s instanceof ButtonSegment) {
                        segs.addElement(s);
                    }
                }
                // Both form pages are expected to yield eleven such segments, the POST page's
                // default submit button included.
                return Boolean.valueOf(segs.size() == 11);
            }
        });
        return segs;
    }

    /** Moves the highlight to the segment with the up and down keys, as the user does. */
    static void focus(Segment seg) throws Exception {
        final MainSection ms = ((View) Host.screen()).getMainSection();
        // At most 40 presses; the direction comes from comparing the target's display index with
        // the current one, for example target 7 with the highlight at 3 gives DOWN.
        for (int i = 0; i < 40 && ms.getSelectedSegment() != seg; i++) {
            final int hi = ms.getCurrSegmentIndex(), top = ms.getTopDisplayedSeg();
            Host.key(seg.displayIndex < hi ? Canvas.UP : Canvas.DOWN);
            // Each press must change either the highlighted index or the top shown segment, since
            // a press can scroll without moving the highlight.
            Host.await("a move", new Callable() {
                public Object call() {
                    return Boolean.valueOf(hi != ms.getCurrSegmentIndex() || top != ms.getTopDisplayedSeg());
                }
            });
        }
        // Fails if 40 presses did not reach the segment.
        assertSame(seg, ms.getSelectedSegment());
    }

    static String awaitRequest() throws Exception {
        Host.await("the submit", new Callable() {
            public Object call() { return Boolean.valueOf(!requests.isEmpty()); }
        });
        // Only the first recorded request is returned; any others are dropped with it.
        String r = (String) requests.elementAt(0);
        requests.removeAllElements();
        return r;
    }

    /** Waits until the list box shows its second entry checked or not. */
    static void awaitChecked(final ListboxInputSegment list, final boolean checked) throws Exception {
        Host.await("the list", new Callable() {
            // Index 1 is the second entry of the list box.
            public Object call() { return Boolean.valueOf(list.entryChecked[1] == checked); }
        });
    }

    @Test
    public void filledFormGoesByGetAndTextComesBackFromAutofill() throws Exception {
        Vector s = openForm("/get.html");
        focus((Segment) s.elementAt(0));
        Host.type("hi");
        focus((Segment) s.elementAt(1));
        Host.type("pw");
        focus((Segment) s.elementAt(2));
        Host.key(Canvas.FIRE);
        focus((Segment) s.elementAt(4));
        Host.key(Canvas.FIRE);
        focus((Segment) s.elementAt(5));
        Host.key(Canvas.RIGHT);
        Host.key(Canvas.FIRE);
        // The textarea is edited in the text input form.
        focus((Segment) s.elementAt(6));
        Host.key(Canvas.FIRE);
        Form f = (Form) Host.awaitScreen("Screens.TextInputForm");
        ((TextField) f.get(0)).setString("new text");
        Host.command("L107");
        Host.awaitScreen("Screens.WebDisplayScreen");
        focus((Segment) s.elementAt(7));
        Host.key(Canvas.FIRE);
        // Spaces are sent as '+', the line ends in a space because a GET has no body, and s and t
        // come after r2 in the query.
        assertEquals("GET /submit?q=hi&pw=pw&h=x+y&c=1&r=b&go=Go&r2=x&s=o2&t=new+text ", awaitRequest());

        Host.awaitScreen("Screens.WebDisplayScreen");
        // Reopening the same page must fill both text boxes from the autofills saved by the
        // submit.
        s = openForm("/get.html");
        assertEquals("hi", ((TextInputSegment) s.elementAt(0)).value);
        assertEquals("pw", ((TextInputSegment) s.elementAt(1)).value);
    }

    @Test
    public void aFullAutofillListDropsTheOldestStoredOne() throws Exception {
        // The cap is restored in finally so the lowered limit never reaches the other tests.
        int cap = Preferences.numAutofills;
        try {
            // The list is full, so the next new field's value drops one.
            Preferences.numAutofills = AutofillManager.getNumAutofills();
            TextInputSegment box = (TextInputSegment) openBoxes("/new.html", 1).elementAt(0);
            focus(box);
            Host.type("v");
            // displayIndex plus numSubSegs is the first segment after the box's own rows, which
            // this test expects to submit the form.
            focus(((View) Host.screen()).getMainSection().getSegment(box.displayIndex + box.numSubSegs));
            Host.key(Canvas.FIRE);
            assertEquals("GET /submit?n=v ", awaitRequest());
        } finally {
            Preferences.numAutofills = cap;
        }
        // x keeps its value as the newest record, while y's oldest record was the one dropped,
        // leaving its box empty.
        Vector kept = openBoxes("/kept.html", 2);
        assertEquals("newest", ((TextInputSegment) kept.elementAt(0)).value);
        assertEquals("", ((TextInputSegment) kept.elementAt(1)).value);
    }

    @Test
    public void resetRestoresDefaultsAndPostSendsThem() throws Exception {
        Vector s = openForm("/post.html");
        TextInputSegment text = (TextInputSegment) s.elementAt(0);
        ListboxInputSegment select = (ListboxInputSegment) s.elementAt(5);
        focus(text);
        Host.type("ab");
        focus((Segment) s.elementAt(2));
        Host.key(Canvas.FIRE);
        focus(select);
        Host.key(Canvas.RIGHT);
        Host.key(Canvas.FIRE);
        awaitChecked(select, true);
        focus((Segment) s.elementAt(7));
        Host.key(Canvas.FIRE);
        awaitChecked(select, false);
        // q has no default value, so reset leaves it empty.
        assertEquals("", text.value);
        // Typing after a reset starts from the default.
        focus(text);
        Host.type("zy");
        // Without a submit input the form ends with a default submit button.
        focus((Segment) s.elementAt(10));
        Host.key(Canvas.FIRE);
        // After the reset, c and the list box are left out of the body, r keeps its checked a, and
        // t is back to its default text.
        assertEquals("POST /submit q=zy&pw=&h=x+y&r=a&r2=x&t=old+text", awaitRequest());
    }
}
