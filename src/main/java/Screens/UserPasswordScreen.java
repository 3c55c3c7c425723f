/*
 * Builds a form with a caption and two text inputs, and copies each input's value into the public
 * username and password fields whenever that input triggers this screen. OK or Cancel, or being
 * freed before either, goes through answer, which sets gotYes and hands this screen to the client
 * exactly once. refresh rebuilds every segment from the stored fields, so what was typed survives
 * a rebuild.
 */
package Screens;

import Main.Globals;
import Main.Minuet;

import Segments.Inputs.TextInputSegment;
import Segments.LabelSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Asks for a user name and password for a page that needs them. OK and Cancel hand the answer to
 * the client, which closes this screen itself once it has the answer.
 */
public final class UserPasswordScreen extends View implements CommandListener, Navigatable, Triggerable {
    private Command ok;
    private Command cancel;

    private TextInputSegment usernameInp;
    private TextInputSegment passwordInp;

    private String title;
    private String msg;
    private Triggerable client;
    private boolean answered;

    /**
     * Read by the client once it is triggered with this screen; username and password hold the
     * last values the inputs reported.
     */
    public boolean gotYes;
    public String username;
    public String password;

    public UserPasswordScreen(String title, String msg, Triggerable client) {
        this.title = title;
        this.msg = msg;
        this.client = client;
        username = "";
        password = "";
        // refresh never adds the shortcut commands back, so this screen offers only OK and Cancel.
        removeShortcutCommands();
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    public void handleCommandAction(Command c, Displayable d) {
        try {
            if (c == ok) {
                answer(true);
            } else if (c == cancel) {
                answer(false);
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    /**
     * The inputs pass themselves as obj; any other object is ignored.
     */
    public void trigger(Object obj) {
        if (obj == usernameInp) {
            username = usernameInp.value;
        } else if (obj == passwordInp) {
            password = passwordInp.value;
        }
    }

    public Navigatable refresh() {
        setCommandListener(this);
        Minuet.textInputMode = getTextEditMode();
        deleteAll();
        removeCommand(ok);
        removeCommand(cancel);
        getTitleBar().setText(title);
        ok = new Command(LocalizationSupport.getMessage("L107"), Command.SCREEN, 1);
        cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 2);
        addCommand(cancel);
        addCommand(ok);

        getMainSection().append(new LabelSegment(this, msg));
        // Each input starts from the value last copied in by trigger, so a rebuild does not lose
        // what was typed.
        usernameInp = new TextInputSegment(this, this, "User name:", username, 64, TextField.ANY);
        getMainSection().append(usernameInp);
        passwordInp = new TextInputSegment(this, this, "Password:", password, 64, TextField.PASSWORD);
        getMainSection().append(passwordInp);
        Minuet.processRedraw(this);
        return this;
    }

    /**
     * Closed without an answer, the client is told no, so it does not wait for ever.
     */
    public void freeResources() {
        if (!answered) answer(false);
    }

    public String getName() {
        return title;
    }

    /**
     * The answered flag makes a second call do nothing, so freeResources after OK does not trigger
     * the client again with a no.
     */
    private void answer(boolean yes) {
        if (answered) return;
        answered = true;
        gotYes = yes;
        client.trigger(this);
    }
}
