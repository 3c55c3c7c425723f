/*
 * Shows a Site's page and loads it on a background thread. refresh rebuilds the commands, turns
 * find mode off when nothing matches, and starts run only when needsLoad is set and no load is
 * running. run calls site.refresh, retries it when the encoding changes, and schedules any meta
 * refresh that handleTick later carries out. freeResources stops the site and sets needsLoad; the
 * site is closed there, or by the loader thread if a load is still running.
 */
package Screens;

import Main.Globals;
import Main.Minuet;

import Segments.ImgSegment;
import Segments.Segment;

import Sites.LoadException;
import Sites.Site;

import Tags.FormTag;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;

import Views.MainSection;
import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A web page. It loads on its own thread the first time it is shown, and again only after its
 * resources were freed, so it is still there when the user comes back from a dialog.
 */
public final class WebDisplayScreen extends View implements CommandListener, Navigatable, Runnable {

    private Site site;
    /**
     * Both flags are volatile because the UI thread and the loader thread read and write them.
     */
    private volatile boolean loading;
    private volatile boolean needsLoad;
    private long refreshAt;                     // when to follow a meta refresh, 0 for never

    private Command find;
    private Command findOff;
    private Command save;
    private Command security;
    private Command image;

    public WebDisplayScreen(Site site) {
        this.site = site;
        needsLoad = true;
        getTitleBar().setText(site.getTitle());
    }

    public WebDisplayScreen(FormTag formTag) {
        this(siteFor(formTag));
    }

    /**
     * The form's site; a form that yields no data is sent without it, and the site is named after
     * the action when the form has no id.
     */
    private static Site siteFor(FormTag formTag) {
        Site s = formTag.getSite();
        if (s == null) {
            s = new Site(formTag.attrAction, formTag.attrAction);
        }
        if (s.getName() == null) {
            s.setName(formTag.attrAction);
        }
        return s;
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    public void handleCommandAction(Command c, Displayable d) {
        try {
            // A true result means the View already handled c as one of its shortcuts.
            if (handleShortcutCommands(c)) {
                return;
            }
            MainSection ms = getMainSection();
            if (c == find) {
                // Find mode is set before the find screen opens; when this screen is shown again,
                // refresh turns it off unless some segment matches.
                ms.findMode = true;
                Minuet.showNewScreen(new EditFindScreen(this));
            } else if (c == findOff) {
                ms.findMode = false;
                ms.checkFind(null, false, false);
                getStatusBar().setText(site.getCurrUri());
                setCommands();
                Minuet.processRedraw(this);
            } else if (c == save) {
                // The cast gives both branches of the conditional one common type.
                Minuet.showNewScreen(Minuet.supportFile ? (Navigatable) new SaveSubMenuScreen(site) : new SaveBookmarkScreen(site));
            } else if (c == security) {
                Minuet.showNewScreen(new SecurityInfoScreen(site.getSecurityInfo()));
            } else if (c == image) {
                Segment seg = ms.getSelectedSegment();
                if (seg instanceof ImgSegment) {
                    Minuet.showNewScreen(new ImgSubMenuScreen((ImgSegment) seg));
                }
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    public Navigatable refresh() {
        setCommandListener(this);
        Minuet.textInputMode = getTextEditMode();
        removeShortcutCommands();
        addShortcutCommands();

        // Find mode stays on only while the find has matches.
        MainSection ms = getMainSection();
        boolean match = false;
        // The loop stops at the first match or when getSegment returns null, and is skipped when
        // find mode is already off; with no match, setCommands leaves out findOff.
        for (int i = 0; ms.findMode && !match && ms.getSegment(i) != null; i++) {
            match = ms.getSegment(i).isFindMatch();
        }
        ms.findMode = match;
        setCommands();

        // needsLoad is cleared before the thread starts, so a second refresh during the load
        // starts no further thread.
        if (needsLoad && !loading) {
            needsLoad = false;
            loading = true;
            new Thread(this).start();
        } else {
            Minuet.processRedraw(this);
        }
        return this;
    }

    private void setCommands() {
        // Commands are removed and made afresh on every call, so their labels follow the current
        // messages and findOff and security appear only while their conditions hold.
        removeCommand(find);
        removeCommand(findOff);
        removeCommand(save);
        removeCommand(security);
        removeCommand(image);
        // The priorities 1 to 5 fix the order of the entries in the menu.
        find = new Command(LocalizationSupport.getMessage("L155"), Command.SCREEN, 1);
        findOff = new Command(LocalizationSupport.getMessage("L106"), Command.SCREEN, 2);
        save = new Command(LocalizationSupport.getMessage("L91"), Command.SCREEN, 3);
        image = new Command(LocalizationSupport.getMessage("L164"), Command.SCREEN, 4);
        security = new Command(LocalizationSupport.getMessage("L63"), Command.SCREEN, 5);
        addCommand(find);
        if (getMainSection().findMode) {
            addCommand(findOff);
        }
        addCommand(save);
        addCommand(image);
        if (site.getSecurityInfo() != null) {
            addCommand(security);
        }
    }

    /**
     * Loads the page; a page whose meta tag changes the charset is read again with it.
     */
    public void run() {
        Minuet.updateNumPagesLoading(1);
        try {
            // The first attempt runs with reuse false; CAUSE_ENCODING_CHANGED repeats it with
            // reuse true, and any other LoadException goes to handleTrap.
            boolean reuse = false;
            while (true) {
                try {
                    if (site.refresh(this, reuse)) {
                        getTitleBar().setText(site.getTitle());
                    }
                    break;
                } catch (LoadException e) {
                    if (e.cause != LoadException.CAUSE_ENCODING_CHANGED) {
                        throw e;
                    }
                    reuse = true;
                }
            }
            // A negative refreshInSec means no meta refresh; with 5, refreshAt becomes now plus
            // 5000 ms, computed in long arithmetic.
            if (site.refreshInSec >= 0) {
                refreshAt = System.currentTimeMillis() + site.refreshInSec * 1000L;
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        } finally {
            // loading is cleared even when the load fails, so a later refresh can start a new one.
            loading = false;
            Minuet.updateNumPagesLoading(-1);
            // freeResources leaves the site open while a load runs, so this thread closes it once
            // the load ends.
            if (needsLoad) {
                // Freed while loading.
                site.close();
            }
            // Security info may only be known once the load has finished, so the command is added
            // here as well.
            if (site.getSecurityInfo() != null) {
                addCommand(security);
            }
            Minuet.processRedraw(this);
        }
    }

    public void freeResources() {
        site.stop();
        // Segments made after this take the new loadId, which tells them apart from those of the
        // freed page.
        getMainSection().loadId++;
        getMainSection().findMode = false;
        super.freeResources();
        // The next refresh then loads the page again.
        needsLoad = true;
        if (!loading) {
            site.close();
        }
    }

    public boolean isTabbable() {
        return true;
    }

    public void handleTick() {
        super.handleTick();
        if (loading) {
            // Shows what the parser has appended so far.
            Minuet.processRedraw(this);
        } else if (refreshAt != 0 && System.currentTimeMillis() >= refreshAt) {
            // refreshAt is zeroed first so the meta refresh fires once; the reload's run schedules
            // another if the page asks for one again.
            refreshAt = 0;
            needsLoad = true;
            refresh();
        }
    }

    /**
     * Falls back from the title to the site name, and then to the current URI.
     */
    public String getName() {
        if (!StringHelper.isNull(site.getTitle())) {
            return site.getTitle();
        }
        return StringHelper.isNull(site.getName()) ? site.getCurrUri() : site.getName();
    }
}
