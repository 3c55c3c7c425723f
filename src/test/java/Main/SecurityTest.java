package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.microedition.lcdui.Displayable;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

/** Job 13: an https page offers its security information, which shows the server's certificate. */
public class SecurityTest {

    @Test
    public void httpsPageShowsItsCertificate() throws Exception {
        // A self-signed certificate for 127.0.0.1, made for this run and trusted by this JVM.
        File store = new File("target/security-test.p12");
        // An earlier run's store is removed first, because keytool refuses to generate a key pair
        // under an alias that already exists.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1, O=Minuet Test", "-ext", "san=ip:127.0.0.1")
                .inheritIO().start();
        // A non-zero exit code means no store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        // Set before the first https connection is made, since the default SSL context reads these
        // properties when it is built.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(store), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the server only needs its own
        // key.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, which the url helper reads back from the server.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The connector asks for end-to-end security with a parameter on the address.
        Host.handle(https, "/secure.html;EndToEndDesired", "text/html", "<p>Secure page".getBytes());
        https.start();
        HttpServer http = Host.serve("/plain.html", "text/html", "<p>Plain page".getBytes());
        Host.startAtHome(false);

        Host.open(Host.url(http, "/plain.html"));
        Host.awaitPage("Plain page");
        // A plain http page is expected to have no L63 command at all.
        assertEquals(null, Host.findCommand((Displayable) Host.screen(), "L63"));

        // The url helper builds an http address, so the scheme is swapped to reach the https
        // server.
        Host.open(Host.url(https, "/secure.html").replaceFirst("http:", "https:"));
        Host.awaitPage("Secure page");
        Host.command("L63");
        Host.awaitScreen("Screens.SecurityInfoScreen");
        String text = Host.text();
        // The screen breaks the distinguished name after its comma; issuer and subject match
        // because the certificate signs itself.
        assertTrue(text, text.indexOf("Subject: CN=127.0.0.1,\nO=Minuet Test") >= 0);
        assertTrue(text, text.indexOf("Issuer: CN=127.0.0.1,\nO=Minuet Test") >= 0);
    }
}
