package Main;

import Screens.OpenScreen;
import Segments.Inputs.TextInputSegment;
import Utils.Navigatable;
import Views.Key;
import Views.KeyClient;
import Views.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator in this JVM (one per test class, as surefire
 * forks a JVM per class) and drives it through Minuet's own queue, the way key presses and
 * commands reach it. Also serves pages from 127.0.0.1.
 */
public final class Host {
    public static final int TIMEOUT_MS = 20000;

    private Host() {}

    /** Starts the MIDlet; with files, the JSR-75 file system is on. Returns once a screen shows. */
    public static void start(boolean files) throws Exception {
        final Vector args = new Vector();
        if (files) { args.add("--impl"); args.add("org.microemu.cldc.file.FileSystem"); }
        String[] rest = {"--rms", "memory", "--appclassloader", "system", "Main.Minuet",
                         "--propertiesjad", System.getProperty("minuet.jad", "target/minuet.jad")};
        for (int i = 0; i < rest.length; i++) args.add(rest[i]);
        Thread t = new Thread(new Runnable() {
            public void run() { Headless.main((String[]) args.toArray(new String[0])); }
        });
        t.setDaemon(true);
        t.start();
        await("a first screen", new Callable() {
            public Object call() { return Boolean.valueOf(Minuet.getCurrScreen() != null); }
        });
    }

    /** Starts and goes through the first-run screens (language, licence, input) to the home screen. */
    public static void startAtHome(boolean files) throws Exception {
        start(files);
        awaitScreen("Screens.Settings.PrefLanguage");
        command("L107");
        awaitScreen("Screens.LicenseScreen");
        command("L84");
        awaitScreen("Screens.Settings.PrefInput");
        command("L107");
        awaitScreen("Screens.SiteListScreen");
    }

    public static Navigatable screen() {
        return Minuet.getCurrScreen();
    }

    /** The texts of the current view's rows, each followed by '|'. */
    public static String rows() {
        Views.MainSection m = ((View) screen()).getMainSection();
        String s = "";
        for (int i = 0; m.getSegment(i) != null; i++) s += m.getSegment(i).text + "|";
        return s;
    }

    /** Moves the highlight with Up/Down keys to the first row with this text, as a user does. */
    public static void select(String text) throws Exception {
        Views.MainSection m = ((View) screen()).getMainSection();
        int row = 0;
        while (m.getSegment(row) != null && !text.equals(m.getSegment(row).text)) row++;
        for (int i = 0; i < 60 && m.getCurrSegmentIndex() != row; i++) key(m.getCurrSegmentIndex() < row ? Canvas.DOWN : Canvas.UP);
        if (m.getCurrSegmentIndex() != row) throw new AssertionError("cannot reach " + text + " in " + rows());
    }

    public static void awaitRows(final String rows) throws Exception {
        try {
            await("rows " + rows, new Callable() {
                public Object call() { return Boolean.valueOf(rows().equals(rows)); }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; rows are " + rows());
        }
    }

    /** The text of every row of the current view's main section, one line each. */
    public static String text() {
        return text((View) screen());
    }

    /** Waits until the current screen is of the named class, and returns it. */
    public static Navigatable awaitScreen(final String className) throws Exception {
        await("screen " + className, new Callable() {
            public Object call() {
                Navigatable n = Minuet.getCurrScreen();
                return Boolean.valueOf(n != null && n.getClass().getName().equals(className)
                                       && ((Displayable) n).isShown());
            }
        });
        idle();
        return screen();
    }

    /** Waits until cond returns Boolean.TRUE; fails after TIMEOUT_MS. */
    public static void await(String what, Callable cond) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            try {
                if (Boolean.TRUE.equals(cond.call())) return;
            } catch (Exception e) {
                // not there yet, or a file read while it is being rewritten
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; screen is " + screen() + " " + labels());
    }

    /** Sends the command with this label on the current screen through Minuet's queue. */
    public static void command(final String label) throws Exception {
        idle();
        await("command " + label, new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(findCommand((Displayable) screen(), label) != null);
            }
        });
        // A screen shown a moment ago may still be making its commands anew in refresh().
        Thread.sleep(150);
        Navigatable n = screen();
        Minuet.processCommandAction(findCommand((Displayable) n, label), (Displayable) n, n);
        idle();
    }

    public static Command findCommand(Displayable d, String label) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector cmds = (Vector) m.invoke(d);
        for (int i = 0; i < cmds.size(); i++) {
            Command c = (Command) cmds.elementAt(i);
            if (label.equals(c.getLabel())) return c;
        }
        return null;
    }

    private static String labels() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector cmds = (Vector) m.invoke((Displayable) screen());
        String s = "";
        for (int i = 0; i < cmds.size(); i++) s += ((Command) cmds.elementAt(i)).getLabel() + " ";
        return s;
    }

    /** The texts of the view's segments, one a line. */
    public static String text(View v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; v.getMainSection().getSegment(i) != null; i++) {
            sb.append(v.getMainSection().getSegment(i).text).append('\n');
        }
        return sb.toString();
    }

    /** Waits until the current screen is a page whose text holds s, and returns it. */
    public static View awaitPage(final String s) throws Exception {
        await("a page showing " + s, new Callable() {
            public Object call() {
                Navigatable n = Minuet.getCurrScreen();
                return Boolean.valueOf(n instanceof Screens.WebDisplayScreen && !((View) n).downloading
                                       && text((View) n).indexOf(s) >= 0);
            }
        });
        return (View) screen();
    }

    /** Presses and releases a key with this game action on the current view. */
    public static void key(int action) throws Exception {
        key(0, action);
    }

    public static void key(int code, int action) throws Exception {
        View v = (View) screen();
        Minuet.processKeyPressed(new Key(code, action, null), v);
        Minuet.processKeyReleased(new Key(code, action, null), v);
        idle();
    }

    /** Presses and releases a key code through the view's Canvas handlers, as the device does. */
    public static void press(int keyCode) throws Exception {
        for (String h : new String[] {"keyPressed", "keyReleased"}) {
            Method m = View.class.getDeclaredMethod(h, int.class);
            m.setAccessible(true);
            m.invoke(screen(), keyCode);
        }
        idle();
    }

    /** Sends a pointer event (pointerPressed, pointerDragged, pointerReleased) as the device does. */
    public static void pointer(String handler, int x, int y) throws Exception {
        Method m = View.class.getDeclaredMethod(handler, int.class, int.class);
        m.setAccessible(true);
        m.invoke(screen(), x, y);
        idle();
    }

    /** Waits until Minuet's queue has handled all that was sent before (a marker key goes through it). */
    public static void idle() throws Exception {
        final boolean[] done = {false};
        KeyClient marker = new KeyClient() {
            public boolean handleKeyPress(Key k) { return true; }
            public boolean handleKeyPressRelease(Key k) { return done[0] = true; }
            public boolean handleKeyHeldDown(Key k) { return true; }
            public boolean handleKeyHeldDownRelease(Key k) { return done[0] = true; }
        };
        Minuet.processKeyPressed(new Key(0, 0, null), marker);
        Minuet.processKeyReleased(new Key(0, 0, null), marker);
        await("an idle queue", new Callable() {
            public Object call() { return Boolean.valueOf(done[0] || Minuet.exiting); }
        });
    }

    /** Types text on the current view: a press and release of each character's key. */
    public static void type(String text) {
        View v = (View) screen();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            Minuet.processKeyPressed(new Key(text.charAt(i), 0, c), v);
            Minuet.processKeyReleased(new Key(text.charAt(i), 0, c), v);
        }
    }

    /** Opens an address as a user does: Open, type the address, Go. */
    public static void open(String uri) throws Exception {
        command("L75");
        OpenScreen os = (OpenScreen) awaitScreen("Screens.OpenScreen");
        os.trigger(new TextInputSegment(os, null, "", uri, 256, 4));
        command("L78");
    }

    /** Serves fixed responses on 127.0.0.1; returns the server, already started. */
    public static HttpServer serve(String path, final String contentType, final byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        handle(server, path, contentType, body);
        server.start();
        return server;
    }

    public static void handle(HttpServer server, String path, final String contentType, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.getResponseHeaders().set("Content-Type", contentType);
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
