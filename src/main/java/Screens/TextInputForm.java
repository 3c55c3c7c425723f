package Screens;

import Main.Globals;
import Main.Minuet;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.Triggerable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits the text of an input in the device's own text box. OK hands the text to the client before
 * going back.
 */
public final class TextInputForm extends Form implements CommandListener, Navigatable {
    private Command ok;
    private Command cancel;
    private TextField textField;

    private Triggerable client;
    private String value;
    private int size;
    private int type;

    public TextInputForm(Triggerable client, String value, int size, int type) {
        super(null);
        this.client = client;
        this.value = value;
        this.size = size;
        this.type = type;
    }

    public void commandAction(Command c, Displayable d) {
        Minuet.processCommandAction(c, d, this);
    }

    public void handleCommandAction(Command c, Displayable d) {
        try {
            if (c == ok) {
                client.trigger(textField.getString());
                Minuet.showLastScreenOrExit();
            } else if (c == cancel) {
                Minuet.showLastScreenOrExit();
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    public Navigatable refresh() {
        deleteAll();
        removeCommand(ok);
        removeCommand(cancel);
        ok = new Command(LocalizationSupport.getMessage("L107"), Command.OK, 1);
        cancel = new Command(LocalizationSupport.getMessage("L106"), Command.CANCEL, 1);

        // TextField refuses a text longer than its size or against its constraints; the field then
        // starts empty.
        try {
            textField = new TextField(null, value, Math.max(size, value.length()), type);
        } catch (Exception e) {
            textField = new TextField(null, null, Math.max(size, 1), type);
        }
        append(textField);

        addCommand(cancel);
        addCommand(ok);
        setCommandListener(this);
        return this;
    }

    public void freeResources() {}

    public boolean isTabbable() {
        return false;
    }

    public void handleTick() {}

    public String getName() {
        return "";
    }

    /**
     * MIDP ignores a null command here, but the host throws, and the screens remove their commands
     * before first making them.
     */
    public void removeCommand(Command c) {
        if (c != null) super.removeCommand(c);
    }
}
