/*
 * Shows the details of a secure connection's SecurityInfo: protocol name and version, cipher suite
 * and, when the server supplied one, the fields of its certificate. The constructor stores the
 * SecurityInfo, and only refresh reads it, rebuilding the whole content each time. Only the shared
 * shortcut commands are offered. commandAction passes through Minuet.processCommandAction, which
 * calls back handleCommandAction.
 */
package Screens;

import Main.Globals;
import Main.Minuet;

import Segments.LabelSegment;
import Segments.TextSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;

import Views.View;

import javax.microedition.io.SecurityInfo;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pki.Certificate;

public final class SecurityInfoScreen extends View
        implements CommandListener, Navigatable {

    /**
     * Source of every line shown; refresh reads it again on each rebuild.
     */
    private SecurityInfo si;

    public SecurityInfoScreen(SecurityInfo si) {
        getTitleBar().setText(LocalizationSupport.getMessage("L63"));

        this.si = si;
    }

    // implementations from interface CommandListener

    /**
     * Respond to a Command issued on this Screen.
     * @param c the Command
     * @param d the Screen
     */
    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    /**
     * Do not call this method directly. It is called indirectly from
     * Minuet.processCommandAction.
     */
    public void handleCommandAction(Command c, Displayable d) {
        try {
            // Shortcut commands are the only ones this screen adds, so a command they do not
            // handle has no effect.
            if (handleShortcutCommands(c)) {
                return;
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }


    /**
     * Inherits the doc comment from Navigatable.
     */
    public Navigatable refresh() {
        setCommandListener(this);

        // Content and shortcut commands are cleared before being added again, so a repeated
        // refresh does not double them.
        deleteAll();
        removeShortcutCommands();
        addShortcutCommands();
        getTitleBar().setText(LocalizationSupport.getMessage("L63"));

        getMainSection().append(new TextSegment(this, "Protocol Name: " + si.getProtocolName()));
        getMainSection().append(new TextSegment(this, "Protocol Version: " + si.getProtocolVersion()));
        getMainSection().append(new TextSegment(this, "Cipher Suite: " + si.getCipherSuite()));

        Certificate cert = si.getServerCertificate();
        // A connection may report no server certificate; in that case only the three connection
        // lines appear.
        if (cert != null) {

            getMainSection().append(new LabelSegment(this, "Server Certificate"));

            getMainSection().append(new TextSegment(this, "Issuer: " + cert.getIssuer()));
            // Certificate validity times are milliseconds since the epoch and are turned into
            // readable dates by StringHelper.timeToDate.
            getMainSection().append(new TextSegment(this, "Not After: " + StringHelper.timeToDate(cert.getNotAfter())));
            getMainSection().append(new TextSegment(this, "Not Before: " + StringHelper.timeToDate(cert.getNotBefore())));
            getMainSection().append(new TextSegment(this, "Serial Number: " + cert.getSerialNumber()));
            getMainSection().append(new TextSegment(this, "Sign Algorithm: " + cert.getSigAlgName()));
            getMainSection().append(new TextSegment(this, "Subject: " + cert.getSubject()));
            getMainSection().append(new TextSegment(this, "Type: " + cert.getType()));
            getMainSection().append(new TextSegment(this, "Version: " + cert.getVersion()));
        }

        Minuet.processRedraw(this);

        return this;
    }

    /**
     * Inherits the doc comment from Navigatable.
     */
    public void freeResources() {
    }

    /**
     * Inherits the doc comment from Navigatable.
     */
    public String getName() {
        return LocalizationSupport.getMessage("L63");
    }
}
