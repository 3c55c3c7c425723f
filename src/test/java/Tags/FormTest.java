package Tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Main.Host;
import Segments.Segment;
import Segments.Inputs.ButtonSegment;
import Segments.Inputs.ListboxInputSegment;
import Segments.Inputs.SelectInputSegment;
import Segments.Inputs.TextInputSegment;
import Views.MainSection;
import Views.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: fill in a form, submit it by GET and POST, reset it, and fill it in again from autofill. */
public class FormTest {
    static HttpServer server;
    static final Vector requests = new Vector();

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
        server.createContext("/submit", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; ) body.write(b);
                requests.addElement(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
                byte[] done = "<html><body>done</body></html>".getBytes();
                ex.getResponseHeaders().set("Content-Type", "text/html");
                ex.sendResponseHeaders(200, done.length);
                OutputStream os = ex.getResponseBody();
                os.write(done);
                os.close();
            }
        });
        server.start();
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
                return Boolean.valueOf(segs.size() == 11);
            }
        });
        return segs;
    }

    /** Moves the highlight to the segment with the up and down keys, as the user does. */
    static void focus(Segment seg) throws Exception {
        final MainSection ms = ((View) Host.screen()).getMainSection();
        for (int i = 0; i < 40 && ms.getSelectedSegment() != seg; i++) {
            final int hi = ms.getCurrSegmentIndex(), top = ms.getTopDisplayedSeg();
            Host.key(seg.displayIndex < hi ? Canvas.UP : Canvas.DOWN);
            Host.await("a move", new Callable() {
                public Object call() {
                    return Boolean.valueOf(hi != ms.getCurrSegmentIndex() || top != ms.getTopDisplayedSeg());
                }
            });
        }
        assertSame(seg, ms.getSelectedSegment());
    }

    static String awaitRequest() throws Exception {
        Host.await("the submit", new Callable() {
            public Object call() { return Boolean.valueOf(!requests.isEmpty()); }
        });
        String r = (String) requests.elementAt(0);
        requests.removeAllElements();
        return r;
    }

    /** Waits until the list box shows its second entry checked or not. */
    static void awaitChecked(final ListboxInputSegment list, final boolean checked) throws Exception {
        Host.await("the list", new Callable() {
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
        assertEquals("GET /submit?q=hi&pw=pw&h=x+y&c=1&r=b&go=Go&r2=x&s=o2&t=new+text ", awaitRequest());

        Host.awaitScreen("Screens.WebDisplayScreen");
        s = openForm("/get.html");
        assertEquals("hi", ((TextInputSegment) s.elementAt(0)).value);
        assertEquals("pw", ((TextInputSegment) s.elementAt(1)).value);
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
        assertEquals("", text.value);
        // Typing after a reset starts from the default.
        focus(text);
        Host.type("zy");
        // Without a submit input the form ends with a default submit button.
        focus((Segment) s.elementAt(10));
        Host.key(Canvas.FIRE);
        assertEquals("POST /submit q=zy&pw=&h=x+y&r=a&r2=x&t=old+text", awaitRequest());
    }
}
