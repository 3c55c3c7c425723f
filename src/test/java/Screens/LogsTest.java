/*
 * Logs one warning and one info entry, then walks from the preferences list through the about page
 * to the licence screen and keys a fixed ten-key sequence there, which must open the logs screen.
 * At the current level the warning is listed with its W: prefix and the info entry is not.
 * Clearing must empty both the logger and the screen, and choosing Error on the diagnostics form
 * must set the stored log level to the error constant.
 */
package Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Main.Host;
import Main.Preferences;
import Utils.Logger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

/** Job 16: the licence screen's key sequence opens the logs; clear them; change the log level. */
public class LogsTest {

    @Test
    public void magicSequenceOpensLogsWhichListClearAndChangeLevel() throws Exception {
        Host.startAtHome(false);
        Logger.warn("warned-entry");
        Logger.info("info-entry");

        Host.command("L119");
        Host.awaitScreen("Screens.PreferencesScreen");
        // Six moves down from the first row reach the entry that opens the about page.
        for (int i = 0; i < 6; i++) Host.key(Canvas.DOWN);
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.Settings.PrefAbout");
        Host.command("L61");
        Host.awaitScreen("Screens.LicenseScreen");
        // The keys must arrive in exactly this order while the licence screen is shown.
        int[] sequence = {Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.UP, Canvas.UP, Canvas.UP,
                          Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN};
        for (int i = 0; i < sequence.length; i++) Host.key(sequence[i]);
        Host.awaitScreen("Screens.LogsScreen");

        String shown = Host.text();
        assertTrue(shown, shown.indexOf("W: warned-entry") >= 0);
        assertFalse("above the level (warn)", shown.indexOf("info-entry") >= 0);

        Host.command("Clear Logs");
        // A fixed half-second wait gives the clear time to reach both the logger and the screen.
        Thread.sleep(500);
        assertEquals(0, Logger.getLogs().length);
        assertEquals("", Host.text());

        Host.command("Change Settings");
        DiagnosticsForm form = (DiagnosticsForm) Host.awaitScreen("Screens.DiagnosticsForm");
        // Item 1 of the form holds the log levels, found by the visible label Error rather than by
        // position.
        ChoiceGroup levels = (ChoiceGroup) form.get(1);
        for (int i = 0; i < levels.size(); i++) {
            if (levels.getString(i).equals("Error")) levels.setSelectedIndex(i, true);
        }
        Host.command("Accept");
        Host.awaitScreen("Screens.LogsScreen");
        assertEquals(Preferences.LOG_LEVEL_ERROR, Preferences.logLevel);
    }
}
