/*
 * Points user.home at a new temporary directory so the emulated file system's root1 folder lives
 * there, seeds two files with spaces in their names, and serves one page. The test then goes
 * through the save menu to save the page, to overwrite a file after a confirmation, and to create
 * a folder, then opens the file browser to delete one file and open the other. choose moves the
 * highlight by key presses, saveToRoot walks the save menu, and every outcome is checked on disk
 * rather than on screen.
 */
package Screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Jobs 11 and 12 in the host with the JSR-75 file system: save a page, make a folder, save over a
 * file, open a local file, delete one; names with spaces are taken whole.
 */
public class FileTest {

    /**
     * Writes the text as UTF-8, replacing any file already under that name.
     */
    private static File writeFile(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Moves the highlight down until the selected row's text starts with prefix, then fires. */
    private static void choose(final String prefix) throws Exception {
        // Waits for the row to be on screen first, so the key presses below are not spent on a
        // list that is still loading.
        Host.await("a row " + prefix, new Callable() {
            public Object call() {
                return Boolean.valueOf(Host.text().indexOf(prefix) >= 0);
            }
        });
        // At most ten moves down; if the row is never reached, the caller goes on with whatever
        // row is selected.
        for (int i = 0; i < 10; i++) {
            Segments.Segment seg = ((Views.View) Host.screen()).getMainSection().getSelectedSegment();
            if (seg != null && seg.text != null && seg.text.startsWith(prefix)) break;
            Host.key(Canvas.DOWN);
            // The pause gives the screen time to act on each key before the selection is read
            // again.
            Thread.sleep(200);
        }
    }

    /**
     * Reads the whole file into a buffer sized from its length and decodes it as UTF-8.
     */
    private static String read(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        byte[] b = new byte[(int) f.length()];
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }

    /** From a page: Save, as a file, into folder root1/ under the page's own name, or the listed file's. */
    private static void saveToRoot(String listedFile) throws Exception {
        Host.command("L91");
        Host.awaitScreen("Screens.SaveSubMenuScreen");
        choose("L162");
        Host.key(Canvas.FIRE);
        Host.command("L107");
        Host.awaitScreen("Screens.SaveFileScreen");
        // The last folder used is kept between saves, so root1 is entered only when the dialog
        // opens somewhere else.
        if (!Main.Preferences.currPath.equals("/root1/")) {
            choose("root1");
            Host.key(Canvas.FIRE);
        }
        // Picking a listed file puts its whole name in place of the page's own name.
        if (listedFile != null) {
            choose(listedFile);
            Host.key(Canvas.FIRE);
        }
        choose("L163");
        Host.key(Canvas.FIRE);
    }

    @Test
    public void saveOpenAndDeleteFiles() throws Exception {
        // Deleting the new temporary file leaves a unique unused path, which then becomes the home
        // directory.
        File home = File.createTempFile("minuet", "home");
        home.delete();
        // mkdirs builds the home directory and every folder down to root1.
        File root = new File(home, ".microemulator/filesystem/root1");
        root.mkdirs();
        // Set before the host starts, since root() and the emulated file system both build their
        // paths from user.home.
        System.setProperty("user.home", home.getPath());
        writeFile(root, "my page.html", "<html><title>Local</title><body>Local page text</body></html>");
        File doomed = writeFile(root, "doomed file.txt", "x");

        HttpServer server = Host.serve("/saved.html", "text/html; charset=utf-8",
            "<html><body>Saved page text</body></html>".getBytes("UTF-8"));
        Host.startAtHome(true);

        // Save a page: the file holds the page.
        Host.open(Host.url(server, "/saved.html"));
        Host.awaitPage("Saved page text");
        saveToRoot(null);
        // The page's own name is expected as the file name.
        final File saved = new File(root, "saved.html");
        Host.await("the saved file", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(saved.exists() && read(saved).indexOf("Saved page text") >= 0);
            }
        });

        // Saving again asks before it overwrites.
        Host.awaitPage("Saved page text");
        // Overwriting with "old" makes the next check prove that the save replaced the file.
        writeFile(root, "saved.html", "old");
        saveToRoot(null);
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        Host.key(Canvas.FIRE);
        Host.await("the file overwritten", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(read(saved).indexOf("Saved page text") >= 0);
            }
        });

        // Choosing a listed file takes its whole name, and saving asks before it overwrites it.
        Host.awaitPage("Saved page text");
        final File notes = writeFile(root, "old notes.txt", "old");
        // The listed name has a space in it; the check below reads that exact file.
        saveToRoot("old notes.txt");
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        Host.key(Canvas.FIRE);
        Host.await("the listed file overwritten", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(read(notes).indexOf("Saved page text") >= 0);
            }
        });

        // A new folder.
        Host.awaitPage("Saved page text");
        // saved.html exists by now, so this save raises the overwrite alert; L93 is used here to
        // return to the save screen instead of confirming.
        saveToRoot(null);
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        Host.command("L93");
        Host.awaitScreen("Screens.SaveFileScreen");
        Host.command("L160");
        Host.awaitScreen("Screens.CreateFolderScreen");
        Host.type("made");
        Host.command("L1");
        // The folder check reads the path from user.home again through root().
        Host.await("the folder", new Callable() {
            public Object call() { return Boolean.valueOf(new File(root(), "made").isDirectory()); }
        });
        Host.awaitScreen("Screens.SaveFileScreen");
        Host.command("L106");

        // Goes from the page through the open screen into the file browser and then into root1.
        Host.command("L75");
        Host.awaitScreen("Screens.OpenScreen");
        Host.command("L166");
        Host.awaitScreen("Screens.OpenFileScreen");
        choose("root1");
        Host.key(Canvas.FIRE);

        // Delete asks first, then removes the file.
        choose("doomed file.txt");
        // L76 acts on the highlighted row chosen just above.
        Host.command("L76");
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.OpenFileScreen");
        Host.await("the file deleted", new Callable() {
            public Object call() { return Boolean.valueOf(!new File(root(), "doomed file.txt").exists()); }
        });
        // The handle made at the start points at the same path, so it must be gone too.
        assertFalse(doomed.exists());

        // Opening an HTML file shows its page.
        choose("my page.html");
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.WebDisplayScreen");
        Host.await("the page text", new Callable() {
            public Object call() { return Boolean.valueOf(Host.text().indexOf("Local page text") >= 0); }
        });
        assertTrue(Host.text().indexOf("Local page text") >= 0);
    }

    /**
     * Builds the root1 path from user.home at the time of the call.
     */
    private static File root() {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");
    }
}
