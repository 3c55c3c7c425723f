package Segments.Inputs;

import Main.Preferences;

import Segments.Segment;

import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the assigned key's name flush right. A released action 8 starts input mode, and the next
 * pressed key becomes the new key code.
 */
public final class ShortcutInputSegment extends Segment
{
    private int keyCode;
    private int id;
    private Triggerable client;
    
    private boolean highlightedForInput;
    private boolean ignoreKeyReleaseOnce;
    
    public ShortcutInputSegment(View win, String leftText, int keyCode, int id, Triggerable client)
    {
        // constructor of superclass
        super(win, leftText, Preferences.scheme.getFont(), 0);
        
        // set our variables 
        this.keyCode = keyCode;
        this.id = id;
        this.client = client;
        
        // default in not highlighted mode
        this.highlightedForInput = false;
        this.ignoreKeyReleaseOnce = false;
    }
    
    public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted)
    {
        // is the foreground repainted?
        if (!repaintedForeground)
        {
            // call superclass
            super.paint(g, winPosX, winPosY, highlighted);
            
            // get the name of the key
            String keyName;
            // getKeyName rejects invalid codes. Any exception from it shows "(NONE)" instead of
            // stopping the paint.
            try { keyName = view.getKeyName(this.keyCode); }
            catch (Exception e) { keyName = "(NONE)"; }
            
            // calculate how the text is displayed
            int textWidth = g.getFont().stringWidth(keyName);
            
            // are we in input mode?
            if (this.highlightedForInput)
            {
                // draw a selection rectangle
                g.setColor(Preferences.scheme.hilightSelectableColor);
                // The x position is the content's right edge minus the right margin and the text
                // width. It matches the drawString below, so the highlight sits exactly behind the
                // key name.
                g.fillRect(winPosX + this.view.getMainSection().getContentWidth() - 
                           Preferences.scheme.rightMargin - textWidth, 
                           winPosY, textWidth, Preferences.scheme.segmentHeight);
                // Restores black so the key name is drawn over the highlight in black.
                g.setColor(0x000000);
            }
            
            // draw the text in the rectangle
            g.setFont(font);
            g.drawString(keyName, winPosX + this.view.getMainSection().getContentWidth() - 
                         Preferences.scheme.rightMargin - textWidth, winPosY, 0);
        }
    }
    
    /**
     * In input mode every key event is consumed and ends input mode. Only action 0 stores the code
     * and notifies the client.
     */
    public boolean handleKeyPress(Key key)
    {
        // set up variable that determines if key was handled or not
        boolean keyHandled = false;
        
        // are we in input mode?
        if (this.highlightedForInput)
        {
            // was a key pressed?
            if (key.action == 0)
            {
                // store the new shortcut key and notify the client
                this.keyCode = key.code;
                this.client.trigger(this);
                // The release of the captured key is swallowed once. Without this, a captured key
                // whose release has action 8 would restart input mode at once.
                this.ignoreKeyReleaseOnce = true;
            }
            
            // mark target event as handled in any case
            keyHandled = true;
            this.highlightedForInput = false;
        }
            
        // return if key is handled or not
        return keyHandled;
    }
    
    public boolean handleKeyPressRelease(Key key)
    {
        // do we need to ignore a key release once?
        if (this.ignoreKeyReleaseOnce)
        {
            // reset variable
            this.ignoreKeyReleaseOnce = false;
            
            // mark event as handled
            return true;
        }
        else
        {
            // set up variable that determines if key was handled or not
            boolean keyHandled = false;

            switch (key.action)
            {
                // A released action 8 turns on input mode. Nothing else is handled here.
                case Canvas.FIRE:
                    // start shortcut input mode
                    this.highlightedForInput = true;
                    keyHandled = true;
                    break;
            }

            // return if key is handled or not
            return keyHandled;
        }
    }
    
    public int getId()
    {
        return this.id;
    }
    
    public int getKey()
    {
        return this.keyCode;
    }
    
    public void setKey(int keyCode)
    {
        this.keyCode = keyCode;
    }
}
