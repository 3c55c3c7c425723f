/*
 * Runs one long scenario against a local HttpServer: reply registers handlers that each send a
 * fixed status, header pairs and body, and Host.serve and Host.handle add plain pages. The test
 * then opens each address in turn and waits for the expected page text. The handlers keep no state
 * of their own, so each outcome depends only on what the browser sends, above all its Cookie and
 * Authorization headers. The steps must run in this order because the cookie checks rely on what
 * earlier pages set and dropped.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Screens.UserPasswordScreen;
import Views.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * Job 6: redirects (also relative), Basic auth, gzip, cookies (Max-Age=0 drops one), meta refresh,
 * plain text in its charset, a relative Content-Location and a missing page.
 */
public class HttpTest {

    /** Answers with a status, headers ("Name: value" pairs) and a body. */
    private static void reply(HttpServer server, String path, final int status, final String[] headers, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Headers come as name/value pairs, so an odd-length array would throw on
                // headers[i + 1].
                for (int i = 0; i < headers.length; i += 2) ex.getResponseHeaders().add(headers[i], headers[i + 1]);
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                // ISO-8859-1 maps each byte to one char and back, so binary bodies such as the
                // gzip data pass through unchanged. The COOKIE marker becomes the request's Cookie
                // header, or "null" when none was sent.
                byte[] b = new String(body, "ISO-8859-1").replaceAll("COOKIE", String.valueOf(cookie)).getBytes("ISO-8859-1");
                int st = status;
                // Only a 401 handler can swap its reply. A request whose Authorization header
                // equals this exact value gets 200 and the secret page; any other keeps the 401
                // and its denial body.
                if (status == 401 && "Basic dTpw".equals(auth)) {
                    st = 200;
                    b = "<p>Secret inside".getBytes();
                }
                // HttpServer takes a length of 0 to mean a chunked body and -1 to mean no body, so
                // empty replies such as the redirects use -1.
                ex.sendResponseHeaders(st, b.length == 0 ? -1 : b.length);
                OutputStream os = ex.getResponseBody();
                os.write(b);
                os.close();
            }
        });
    }

    @Test
    public void httpBehaviour() throws Exception {
        HttpServer server = Host.serve("/landed", "text/html", "<title>Landed</title><p>Landed here".getBytes());
        reply(server, "/redirect", 302, new String[] {"Location", Host.url(server, "/landed")}, new byte[0]);
        reply(server, "/auth", 401, new String[] {"WWW-Authenticate", "Basic realm=\"r\""}, "<p>Denied".getBytes());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write("<p>Unzipped text".getBytes());
        gz.close();
        reply(server, "/gzip", 200, new String[] {"Content-Type", "text/html", "Content-Encoding", "gzip"}, zipped.toByteArray());
        reply(server, "/setcookie", 200, new String[] {"Content-Type", "text/html", "Set-Cookie", "k=v42; Path=/"}, "<p>Cookie set".getBytes());
        reply(server, "/dropcookie", 200, new String[] {"Content-Type", "text/html", "Set-Cookie", "k=gone; Max-Age=0"}, "<p>Cookie dropped".getBytes());
        reply(server, "/getcookie", 200, new String[] {"Content-Type", "text/html"}, "<p>Sent COOKIE".getBytes());
        reply(server, "/meta", 200, new String[] {"Content-Type", "text/html"},
              "<meta http-equiv=refresh content=\"1; url=/landed\"><p>Wait".getBytes());
        reply(server, "/plain", 200, new String[] {"Content-Type", "text/plain"}, "line one\nline <two>\n".getBytes());
        // The body is encoded in ISO-8859-7, so the alpha shows correctly only if the charset
        // parameter is honoured.
        reply(server, "/greek", 200, new String[] {"Content-Type", "text/plain; charset=iso-8859-7"}, "alpha \u03b1".getBytes("ISO-8859-7"));
        // Resolved from /to/dir, this Location must give /to/dir/landed, which is served just
        // below.
        reply(server, "/to/dir", 302, new String[] {"Location", "landed"}, new byte[0]);
        Host.handle(server, "/to/dir/landed", "text/html", "<p>Landed in the folder".getBytes());
        // Resolved against /cl/page.html, this Content-Location gives /cl/sub/moved.html, so the
        // link next.html must become /cl/sub/next.html, the page registered next.
        reply(server, "/cl/page.html", 200, new String[] {"Content-Type", "text/html", "Content-Location", "sub/moved.html"},
              "<a href=next.html>Next link</a>".getBytes());
        Host.handle(server, "/cl/sub/next.html", "text/html", "<p>Next to the moved page".getBytes());
        Host.startAtHome(false);

        Host.open(Host.url(server, "/redirect"));
        // The title bar shows the text of the landed page's title element.
        assertEquals("Landed", Host.awaitPage("Landed here").getTitleBar().getText());
        // A relative location from an address without a file name goes into that folder.
        Host.open(Host.url(server, "/to/dir"));
        Host.awaitPage("Landed in the folder");

        Host.open(Host.url(server, "/auth"));
        UserPasswordScreen ups = (UserPasswordScreen) Host.awaitScreen("Screens.UserPasswordScreen");
        ups.username = "u";
        ups.password = "p";
        // Once the fields are filled, L107 is expected to lead to the secret page, which the
        // handler sends only for the matching Authorization value.
        Host.command("L107");
        Host.awaitPage("Secret inside");

        Host.open(Host.url(server, "/gzip"));
        Host.awaitPage("Unzipped text");

        Host.open(Host.url(server, "/setcookie"));
        Host.awaitPage("Cookie set");
        Host.open(Host.url(server, "/getcookie"));
        // The cookie set by /setcookie comes back, and the handler echoes it into the body.
        Host.awaitPage("k=v42");
        Host.open(Host.url(server, "/dropcookie"));
        Host.awaitPage("Cookie dropped");
        Host.open(Host.url(server, "/getcookie"));
        // Max-Age=0 removed the cookie, so no Cookie header arrives and the echo reads "null".
        Host.awaitPage("Sent null");

        Host.open(Host.url(server, "/meta"));
        // The meta page appears first; its refresh then reaches /landed without a key press.
        Host.awaitPage("Wait");
        Host.awaitPage("Landed here");

        Host.open(Host.url(server, "/plain"));
        String text = Host.text(Host.awaitPage("line one"));
        // The text must keep its newlines and the literal "<two>", so plain text is not parsed as
        // markup.
        assertTrue(text, text.indexOf("line one\nline <two>\n") >= 0);
        Host.open(Host.url(server, "/greek"));
        Host.awaitPage("alpha \u03b1");

        // Links resolve against a relative Content-Location.
        Host.open(Host.url(server, "/cl/page.html"));
        Host.awaitPage("Next link");
        Host.select("Next link");
        Host.key(javax.microedition.lcdui.Canvas.FIRE);
        Host.awaitPage("Next to the moved page");

        Host.open(Host.url(server, "/missing"));
        // No handler registered here matches /missing; the page shown contains L138 and its title
        // bar reads L139.
        View missing = Host.awaitPage("L138");
        assertEquals("L139", missing.getTitleBar().getText());
        server.stop(0);
    }
}
