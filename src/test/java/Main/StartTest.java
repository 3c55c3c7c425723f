/*
 * Starts a fresh install, checks that it is a demo with the licence accepted, changes the home
 * page only in memory, and exits through a confirmation alert. It then waits for the exit flag and
 * for the stored settings record to hold the new home page, which shows that exit writes the
 * preferences.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: a fresh start runs the first-run screens to the Quicklist; Exit asks, saves and quits. */
public class StartTest {

    @Test
    public void firstRunReachesQuicklistAndExitSavesPreferences() throws Exception {
        Host.startAtHome(false);
        assertTrue("a fresh install is a demo", Preferences.isDemo());
        assertTrue("the licence is accepted", Preferences.licenseAcceptTime > 0);

        // A change not stored yet; Exit must store it.
        Preferences.homePage = "http://127.0.0.1/saved-on-exit";
        // The command raises a confirmation alert, and FIRE confirms it.
        Host.command("L93");
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        Host.key(Canvas.FIRE);
        Host.await("exit", new Callable() {
            public Object call() { return Boolean.valueOf(Minuet.exiting); }
        });
        Host.await("saved preferences", new Callable() {
            public Object call() throws Exception {
                RecordStore rs = RecordStore.openRecordStore("Settings", false);
                // ISO-8859-1 maps each byte to one character, so the ASCII marker is found
                // whatever other bytes the record holds.
                String data = new String(rs.getRecord(1), "ISO-8859-1");
                rs.closeRecordStore();
                return Boolean.valueOf(data.indexOf("saved-on-exit") >= 0);
            }
        });
        // After exit the splash screen no longer carries the L93 command.
        assertEquals(null, Host.findCommand((javax.microedition.lcdui.Displayable) Minuet.splash, "L93"));
    }
}
