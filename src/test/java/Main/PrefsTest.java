/*
 * Opens each Preferences page from the preferences list, changes its setting with keys and
 * commands, then reloads the stored settings record as the next start would and checks that every
 * value survived. The page helper must be called while the preferences list is current, and each
 * page's closing command must bring that list back before the next call. The last part sets the
 * install time eleven days back and restarts, expecting an activation form that cannot be
 * dismissed and that refuses a wrong key.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 14 and 15: every Preferences page stores its setting; the demo ticker, and an expired demo. */
public class PrefsTest {

    /** Reads the stored settings back, as the next start does. */
    static void reload() throws Exception {
        // Passing false means the store is never created here, so this throws unless the settings
        // were already written; only record 1 is read, and the Preferences constructor loads it
        // over the current static fields.
        RecordStore rs = RecordStore.openRecordStore("Settings", false);
        new Preferences(rs.getRecord(1));
        rs.closeRecordStore();
    }

    /**
     * Picks the row with the given label, opens it with FIRE, and returns the new screen once its
     * class name matches the one given.
     */
    static Displayable page(String entry, String screen) throws Exception {
        Host.awaitScreen("Screens.PreferencesScreen");
        Host.select(entry);
        Host.key(Canvas.FIRE);
        return (Displayable) Host.awaitScreen(screen);
    }

    @Test
    public void preferencesAndDemo() throws Exception {
        Host.startAtHome(false);
        // The demo ticker of a fresh start is compared whole, the number between the two labels
        // included.
        assertEquals("L148 10 L147", ((Displayable) Host.screen()).getTicker().getString());
        Host.command("L119");

        // Index 1 of the language choice is the one the later reload expects to come back as
        // en-US.
        Form f = (Form) page("L149", "Screens.Settings.PrefLanguage");
        ((ChoiceGroup) f.get(0)).setSelectedIndex(1, true);
        Host.command("L107");

        f = (Form) page("L88", "Screens.Settings.PrefInput");
        // The host refreshes the current screen when the MIDlet resumes.
        Minuet.getInstance().pauseApp();
        Minuet.getInstance().startApp();
        assertEquals("one keyboard choice after a resume", 1, f.size());
        ((ChoiceGroup) f.get(0)).setSelectedIndex(2, true);
        Host.command("L107");

        page("L72", "Screens.Settings.PrefGeneral");
        // The two rows picked here are the ones expected to give scheme 2 and the small font size
        // checked after the reload.
        Host.select("L22");
        Host.key(Canvas.FIRE);
        Host.select("L26");
        Host.key(Canvas.FIRE);
        Host.command("L55");
        assertEquals(2, Preferences.schemeId);

        page("L71", "Screens.Settings.PrefStatus");
        Host.command("L6");
        Host.command("L93");

        page("L70", "Screens.Settings.PrefShortcuts");
        Host.select("L32");
        Host.key(Canvas.FIRE);
        // Assigns the '5' key as the bookmarks shortcut; it is pressed on the site list at the end
        // to prove the stored shortcut works.
        Host.key('5', 0);
        Host.command("L93");

        page("L69", "Screens.Settings.PrefAdvanced");
        Host.select("L51");
        Host.key(Canvas.FIRE);
        Host.command("L55");

        page("L68", "Screens.Settings.PrefAbout");
        Host.command("L61");
        Host.awaitScreen("Screens.LicenseScreen");
        Host.command("L93");
        Host.awaitScreen("Screens.Settings.PrefAbout");
        Host.command("L93");

        f = (Form) page("L67", "Screens.ActivationForm");
        Host.command("L106");

        // Reloading replaces the in-memory values with the stored ones, so the checks below prove
        // each setting was written, not just changed in memory.
        reload();
        assertEquals("en-US", Preferences.locale);
        assertEquals(2, Preferences.keyboardType);
        assertEquals(2, Preferences.schemeId);
        assertEquals(javax.microedition.lcdui.Font.SIZE_SMALL, Preferences.fontSize);
        assertEquals('5', Preferences.shortcutBookmarks);
        assertEquals(Preferences.LOAD_IMAGE_MANUAL, Preferences.loadImageMode);
        Host.command("L93");
        Host.awaitScreen("Screens.SiteListScreen");
        // The shortcut stored above is expected to open the super list straight from the site
        // list.
        Host.key('5', 0);
        Host.awaitScreen("Screens.SuperListScreen");

        // An expired demo blocks at start with the activation form; a wrong key is refused.
        Preferences.installDateTime = System.currentTimeMillis() - 11L * 24 * 3600 * 1000;
        Minuet.startMinuet();
        f = (Form) Host.awaitScreen("Screens.ActivationForm");
        // Without the L106 command the form offers no way past it.
        assertNull(Host.findCommand(f, "L106"));
        ((TextField) f.get(f.size() - 1)).setString("1234");
        Host.command("L107");
        Host.idle();
        // Item 1 of the form reports the refused key quoted between two labels.
        assertEquals("L103 \"1234\" L102", ((StringItem) f.get(1)).getText());
        assertTrue(Preferences.isDemoAndExpired());
    }
}
