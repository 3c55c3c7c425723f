/*
 * Walks through address history and bookmark lists in one test, driving screens with commands and
 * keys through Host. It reads results back as screen rows or from Preferences and RsManager.
 * History entries are put straight into Preferences.history, then edited and deleted on the Open
 * screen, and the newest is saved into the Quicklist. A new list is then made, filled and deleted.
 * Each step reads the lists that the steps before it left, so their order matters.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Segments.Inputs.TextInputSegment;
import Sites.Site;
import Views.View;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 7 and 8: address history on the Open screen; Quicklist, bookmark lists and saving a bookmark. */
public class ListsTest {

    @Test
    public void historyAndLists() throws Exception {
        Host.startAtHome(false);
        // Added oldest first; the Open screen lists them newest first, under its L73 label.
        Preferences.history.addElement("http://127.0.0.1:1/old");
        Preferences.history.addElement("http://127.0.0.1:1/new");
        Host.command("L75");
        Host.awaitScreen("Screens.OpenScreen");
        Host.awaitRows("L74:|null|null|L73:|http://127.0.0.1:1/new|http://127.0.0.1:1/old|");
        // Down twice: past the label to the newest entry, then the oldest.
        Host.key(Canvas.DOWN);
        Host.key(Canvas.DOWN);
        // L77 on the oldest entry puts its address into segment 0, the address line.
        Host.command("L77");
        Host.await("edited", new Callable() {
            public Object call() {
                return Boolean.valueOf("http://127.0.0.1:1/old".equals(((TextInputSegment) ((View) Host.screen())
                        .getMainSection().getSegment(0)).value));
            }
        });
        // Delete the oldest entry; save the newest as a bookmark into the Quicklist.
        Host.key(Canvas.DOWN);
        Host.key(Canvas.DOWN);
        Host.command("L76");
        Host.awaitRows("L74:|null|null|L73:|http://127.0.0.1:1/new|");
        // Only the newest address is left in the history.
        assertEquals(1, Preferences.history.size());
        Host.key(Canvas.DOWN);
        Host.command("L91");
        Host.awaitScreen("Screens.SaveBookmarkScreen");
        // With no other list yet, the Quicklist is the only target offered.
        Host.awaitRows("QuickList|");
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.OpenScreen");
        assertEquals("http://127.0.0.1:1/new", ((Site) RsManager.getQuickList().getVector().elementAt(0)).getUri());
        Host.command("L93");

        // Quicklist: the bookmark is on top; name the second site as the third, then delete the third.
        Host.awaitScreen("Screens.SiteListScreen");
        // Next to the new bookmark, the Quicklist holds three preset sites.
        Host.awaitRows("http://127.0.0.1:1/new|Google|CNN|Yahoo Finance|");
        Host.key(Canvas.DOWN);
        Host.command("L77");
        Form f = (Form) Host.awaitScreen("Screens.EditSiteForm");
        ((TextField) f.get(0)).setString("CNN");
        Host.command("L91");
        Host.awaitScreen("Screens.SiteListScreen");
        // The second site now also bears the name CNN, so two rows read CNN.
        Host.awaitRows("http://127.0.0.1:1/new|CNN|CNN|Yahoo Finance|");
        Host.key(Canvas.DOWN);
        Host.key(Canvas.DOWN);
        Host.command("L76");
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        assertEquals("the site is named, not the list", "L76 (CNN)?|L96|L106|", Host.rows());
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.SiteListScreen");
        Host.awaitRows("http://127.0.0.1:1/new|CNN|Yahoo Finance|");
        // The third site went; the renamed second one, whose address is still Google's, stays at
        // index 1.
        assertEquals("the selected site went", "http://www.google.com",
                ((Site) RsManager.getQuickList().getVector().elementAt(1)).getUri());

        // Bookmarks: a demo has only the Quicklist, which is not listed nor offered for delete; make a
        // list, save into it, delete it.
        Host.command("L32");
        Host.awaitScreen("Screens.SuperListScreen");
        Host.awaitRows("L5|");
        // With only the Quicklist, SuperListScreen offers no L76 command.
        assertNull(Host.findCommand((javax.microedition.lcdui.Displayable) Host.screen(), "L76"));
        Host.command("L1");
        f = (Form) Host.awaitScreen("Screens.NewListForm");
        ((TextField) f.get(0)).setString("Mine");
        Host.command("L91");
        Host.awaitScreen("Screens.SuperListScreen");
        Host.awaitRows("Mine|");
        Host.command("L75");
        Host.awaitScreen("Screens.OpenScreen");
        Host.key(Canvas.DOWN);
        Host.command("L91");
        Host.awaitScreen("Screens.SaveBookmarkScreen");
        // Both lists are offered now, and DOWN picks Mine.
        Host.awaitRows("QuickList|Mine|");
        Host.key(Canvas.DOWN);
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.OpenScreen");
        Host.command("L93");
        Host.awaitScreen("Screens.SuperListScreen");
        // FIRE opens Mine, the only list shown, which holds just the bookmark saved into it.
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.SiteListScreen");
        Host.awaitRows("http://127.0.0.1:1/new|");
        Host.command("L32");
        Host.awaitScreen("Screens.SuperListScreen");
        Host.command("L76");
        Host.awaitScreen("Screens.Alerts.SimpleInfoAlert");
        Host.key(Canvas.FIRE);
        Host.awaitScreen("Screens.SuperListScreen");
        Host.awaitRows("L5|");
        // After Mine is deleted, RsManager keeps one list.
        assertEquals(1, RsManager.getAllSiteLists().size());

        // Go opens a typed address and records it.
        Host.open("http://127.0.0.1:1/typed");
        Host.awaitScreen("Screens.WebDisplayScreen");
        // The typed address becomes the last history entry.
        assertEquals("http://127.0.0.1:1/typed", Preferences.history.lastElement());
    }
}
