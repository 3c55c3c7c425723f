package Segments.Inputs;

import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Screens.TextInputForm;

import Utils.GraphicsHelper;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.Key;
import Views.Pointer;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A text box for editing in place. With a single line and keyboardType other than 2, keys edit the
 * value directly using multi-tap cycling. Otherwise a released action 8 opens a TextInputForm, and
 * the edited text comes back through trigger.
 */
public class TextInputSegment extends InputSegment implements Triggerable
{
    public String[] label;
    public String value;
    public int numLines;
    private String defaultValue;
    private int size;
    private int type;
    private int insertPos;
    private int currSymIndex;
    private Key  keyHeldDown;
    private int currDisplayOffset;
    private boolean showLastEnteredPassword;
    private int textX, textY, textW, textH;
    
    public TextInputSegment(View win, Triggerable client, String title, String value, int size, int type)
    {
        super(win, client, title);
        initClass(win, client, title, value, size, type, 1);
    }
    
    public TextInputSegment(View win, Triggerable client, String title, String value, int size, int type, int numLines)
    {
        super(win, client, title);
        initClass(win, client, title, value, size, type, numLines);
    }
    
    private void initClass(View win, Triggerable client, String title, String value, int size, int type, int numLines)
    {
        // The default is kept as passed for reset. Only the working value is turned from null into
        // "".
        this.defaultValue = value;
        this.value = value;
        this.size = size;
        this.type = type;
        this.numLines = numLines;
        
        if (this.value == null) this.value = "";
        // The cursor starts after the last character.
        this.insertPos = this.value.length();
        this.currSymIndex = 0;
        this.keyHeldDown = null;
        this.currDisplayOffset = 0;
        this.showLastEnteredPassword = false;
    }
    
    public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted)
    {   
        // if we are not focused then don't show last entered password 
        if (!highlighted)
        {
            // When focus leaves, the plain password character is hidden again on this paint.
            this.showLastEnteredPassword = false;
        }
        
        // is the foreground repainted?
        if (!repaintedForeground)
        {
            // call superclass
            super.paint(g, winPosX, winPosY, highlighted);
            
            // calculate the size of the textbox!
            int boxX = winPosX;
            // The box starts at the top of the last numLines sub-segments, moved up by half a
            // segment height and the cutback. With segmentHeight 20, numSubSegs 3, numLines 1 and
            // cutback 2, it starts at winPosY + 28.
            int boxY = winPosY + Preferences.scheme.segmentHeight * (this.numSubSegs - this.numLines)
                                 - Preferences.scheme.segmentHeight/2 - Preferences.scheme.textboxCutback;
            // With size 10 and a 6 px wide '*', the box is 60 px wide, capped at the content
            // width.
            int boxW = this.size * this.font.charWidth('*'); // we calculate the required width based on the number of chars
            if (boxW > this.view.getMainSection().getContentWidth())
            {
                boxW = this.view.getMainSection().getContentWidth();
            }
            
            // if we have more than one line, then make the box higher
            int boxH = Preferences.scheme.segmentHeight * this.numLines + Preferences.scheme.textboxCutback * 2;
            
            // a textbox will be placed with some default spacing around it
            this.textX = boxX + Preferences.scheme.textboxCutback;
            this.textY = boxY + Preferences.scheme.textboxCutback;
            this.textW = boxW - Preferences.scheme.textboxCutback * 2;
            // The box is numLines rows plus the cutback on both sides. With 2 lines, 20 px rows
            // and cutback 2, the box is 44 px high and the text area 40 px.
            this.textH = Preferences.scheme.segmentHeight * this.numLines;
            
            // if we are in text input mode then we will use white background
            if (Minuet.textInputMode)
            {
                g.setColor(0xffffff);
                // The fill is inset by 1 px so it stays inside the border drawn afterwards.
                g.fillRect(boxX + 1, boxY + 1, boxW - 2, boxH - 2);
            }
            
            // we also use this color for text and boundary
            g.setColor(0x000000);
            
            // do we have a value?
            String displayValue = this.getDisplayValue();
            if ((displayValue != null) && (displayValue.length() > 0))
            {
                // setup graphics context
                g.setFont(this.font);
                
                // Edit-style drawing keeps a scroll offset across paints. Pointer presses later
                // use it to map taps to characters.
                if ((Minuet.textInputMode && highlighted) || (this.numLines > 1))
                {
                    // if have a highlighted key we need to highlight it (there is none before the
                    // first position)
                    if ((this.keyHeldDown != null) && (this.insertPos > 0))
                    {
                        // Highlights the character just before the cursor, which a repeat press of
                        // the held key would replace.
                        String lastChar = displayValue.substring(this.insertPos - 1, this.insertPos);
                        int offset = this.font.stringWidth(displayValue.substring(0, this.insertPos - 1));
                        int width = this.font.stringWidth(lastChar);

                        g.setColor(Preferences.scheme.hilightSelectableColor);
                        g.fillRect(this.textX + offset, this.textY, width, this.textH - 1);
                        g.setColor(0x000000);
                    }
                    
                    // we are in text edit mode, so we draw our value in an edit way
                    this.currDisplayOffset = GraphicsHelper.writeInEditBox(g, displayValue, this.textX, this.textY, this.textW, this.textH, this.currDisplayOffset, this.insertPos);
                }
                else
                {
                    // otherwise we draw the value clipped so that it fits
                    GraphicsHelper.writeInBoxFlushLeftClipRightWithDots(g, displayValue, this.textX, this.textY, this.textW, this.textH);
                }
            }
            
            // draw boundary
            if (Minuet.textInputMode && highlighted)
                GraphicsHelper.drawRectSunken(g, boxX, boxY, boxW, boxH);
            else
                g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        }
    }
    
    /**
     * Any release clears the held key and the symbol index, so the next press inserts a new
     * character instead of cycling the previous one.
     */
    public boolean handleKeyPressRelease(Key key)
    {
        // the last entered password character is hidden again
        this.showLastEnteredPassword = false;
        
        // direct input in a single line box
        if ((Preferences.keyboardType != Platform.Keyboard.GENERIC_JAVA) && (this.numLines <= 1))
        {
            // reset currently held down key
            this.keyHeldDown = null;
            this.currSymIndex = 0;
            
            // In inline mode only action 8 passes through on release. Every other release is
            // consumed.
            if (key.action == Canvas.FIRE)
            {
                // enter is not handled here
                return false;
            }
            else
            {
                // we don't want up/down to scroll --> they are eaten!
                return true;
            }
        }
        else
        {
            // Multi-line boxes, and keyboardType 2, edit through a separate form that starts from
            // the current value.
            if (key.action == Canvas.FIRE)
            {
                // for text edit, we switch to a text input form
                Minuet.showNewScreen(new TextInputForm(this, this.value, this.size, this.type));
                return true;
            }
            else 
            {
                return false;
            }
        }
    }
    
    public boolean handleKeyPress(Key key)
    {    
        if ((Preferences.keyboardType != Platform.Keyboard.GENERIC_JAVA) && (this.numLines <= 1))
        {
            // copy key to prevent alterations making platform non-functional
            Key currKey = key.getCopy();

            // is no more the same key held down?
            if ((this.keyHeldDown != null) && (currKey.code != this.keyHeldDown.code))
            {
                // A different key code ends the cycle, so the next character is inserted rather
                // than replacing the last one.
                this.keyHeldDown = null;
                this.currSymIndex = 0;
            }

            boolean needsUpdate = false;

            // Actions 6 and 1, and the enter key, are returned unhandled for the view to process.
            if ((currKey.action == Canvas.DOWN) || (currKey.action == Canvas.UP))
            {
                return false;
            }
            else if (Platform.isEnterKey(key))
            {
                return false;
            }
            else if (Platform.isDeleteKey(key))
            {
                // Deletes the character before the cursor. Nothing happens with the cursor at
                // position 0.
                if ((this.insertPos > 0) && (this.value.length() > this.insertPos - 1))
                {
                    this.value = this.removeCurrChar(this.value, this.insertPos);
                    this.insertPos--;
                    needsUpdate = true;
                }
            }
            else if (currKey.action == Canvas.LEFT)
            {
                // do we have to handle it here by ourselves?
                if (this.insertPos <= 0) return false;
                
                // otherwise just do it!
                this.insertPos--;
                needsUpdate = true;
                
            }
            else if (currKey.action == Canvas.RIGHT)
            {
                // do we have to handle it here by ourselves?
                if (this.insertPos >= this.value.length()) return false;
                
                // otherwise just do it!
                this.insertPos++;
                needsUpdate = true;
            }
            else if ((this.value.length() < this.size) || ((this.keyHeldDown != null) && (currKey.code == this.keyHeldDown.code)))
            {
                // A new character is accepted only while the value is below size. A repeat of the
                // held key is always accepted, since it replaces a character rather than adding
                // one.
                this.showLastEnteredPassword = true;

                // a key was pressed, now we lookup the string for the key
                String keysubst = null;

                // Numeric types take only the key's digit, with no cycling.
                if ((this.type == TextField.DECIMAL) || (this.type == TextField.NUMERIC))
                {
                    // we only want numeric
                    currKey.name = Platform.getNumKey(Preferences.keyboardType, currKey);
                    // A repeat adds a digit too, so a full value takes none.
                    if (this.value.length() >= this.size) currKey.name = null;
                }
                else if ((keysubst = Platform.getKeysubstAny(Preferences.keyboardType, currKey)) != null)
                {
                    // a key with characters
                    // also numeric characters from keys are allowed
                    currKey.name = keysubst.substring(this.currSymIndex, this.currSymIndex + 1);
                    // The index wraps around the key's symbol list. For "abc2", repeated presses
                    // give a, b, c, 2, a.
                    this.currSymIndex++;
                    this.currSymIndex %= keysubst.length();

                    // if we overtyped a key in the same spot we need to delete the last one
                    if (this.keyHeldDown != null)
                    {
                        // Here keyHeldDown always has the same code as this key, because differing
                        // codes were cleared above. The previous symbol is removed before its
                        // successor is inserted.
                        this.value = this.removeCurrChar(this.value, this.insertPos);
                        this.insertPos--;
                    }
                }
                else if (this.keyHeldDown != null)
                {
                    // Without a symbol list, a repeat of the same lowercase name replaces it with
                    // the uppercase form, so 'a' then 'a' gives "A".
                    if (this.keyHeldDown.name.toLowerCase().equals(currKey.name))
                    {
                        // convert character to uppercase
                        currKey.name = currKey.name.toUpperCase();
                        this.value = this.removeCurrChar(this.value, this.insertPos);
                        this.insertPos--;
                    }
                }

                // When isNull reports no name, nothing is inserted. The key is still remembered as
                // held, so a repeat press still counts as the same key.
                if (!StringHelper.isNull(currKey.name))
                {
                    // if result is not null, then insert string at current position
                    // (if null then no valid characters for this key)
                    // otherwise we are just starting with value
                    if (StringHelper.isNull(this.value))
                    {
                        this.value = currKey.name;
                    }
                    else
                    {
                        // otherwise we have to insert new value at current position
                        // we just insert the result at the right spot.
                        String tmp1 = this.value.substring(0, this.insertPos);
                        String tmp2 = this.value.substring(this.insertPos, this.value.length());
                        this.value = tmp1 + currKey.name + tmp2;
                    }

                    // increase cursor position in textedit box
                    this.insertPos += currKey.name.length();
                    // The cursor moves past the inserted text. In inline mode the client is
                    // notified only when the value or cursor changed, yet every key reaching this
                    // point is consumed.
                    needsUpdate = true;
                }

                // remember which key we have pressed
                this.keyHeldDown = currKey;

            }

            // if value was changed
            if (needsUpdate)
            {
                // notify the client
                this.client.trigger(this);
            }
            
            // return that event was handled
            return true;
        }
        else
        {
            // for text edit, we switch to a text input form
            if (key.action == Canvas.FIRE)
                return true;
            else
                return false;
        }
        
    }
    
    /**
     * Receives the edited text from the form. Objects that are not Strings are ignored.
     */
    public void trigger(Object obj)
    {
        if (obj instanceof String)
        {
            // text input form modified text. update this segment.
            this.value = (String) obj;

            // notify the client
            this.client.trigger(this);
        }
    }
    
    /**
     * Returns a string of the same length as value, so cursor indices apply to both.
     */
    private String getDisplayValue()
    {
        // do we need to handle a password?
        if ((this.type == TextField.PASSWORD) && !StringHelper.isNull(this.value))
        {
            // yes, this is a password, so we mask it using asterixs
            StringBuffer tmpBuf = new StringBuffer();
            for (int i=0; i<this.value.length(); i++)
            {
                // Only the character just before the cursor is shown unmasked, and only right
                // after it was typed.
                if (this.showLastEnteredPassword && (i == this.insertPos - 1))
                {
                    tmpBuf.append(this.value.charAt(i));
                }
                else
                {
                    tmpBuf.append('*');
                }
            }
            
            // return the password representation
            return tmpBuf.toString();
        }
        else
        {
            // a non-password is shown directly
            return this.value;
        }
        
    }
    
    // reset the textfield to default state
    public void reset()
    {
        this.value = this.defaultValue;
        if (this.value == null) this.value = "";
        this.insertPos = this.value.length();
    }
    
    private String removeCurrChar(String text, int pos)
    {
        // Removes the character before pos, so "abc" with pos 2 gives "ac". pos must be at least
        // 1, and text is expected to be this.value.
        String tmp1 = text.substring(0, pos - 1);
        String tmp2 = text.substring(pos, this.value.length());
        return tmp1 + tmp2;
    }
    
    public boolean isEditable()
    {
        if ((Preferences.keyboardType != Platform.Keyboard.GENERIC_JAVA) && (numLines == 1))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Maps a tap to a cursor position, starting at the current scroll offset.
     */
    public boolean handlePointerPress(Pointer ptr)
    {
        // do we hit the text area?
        if ( ptr.x >= this.textX && ptr.x < this.textX + this.textW && 
                                ptr.y >= this.textY && ptr.y < this.textY + this.textH )
        {
            // get the value to display on the screen and calculate the offset into it
            String text = this.getDisplayValue();
            text = text.substring(this.currDisplayOffset);
            
            // calculate offset in string
            int offsetInPix = ptr.x - this.textX;
            // The loop stops at the first prefix wider than the tap. A tap past the end leaves the
            // cursor after the last character, and a tap on empty text at the offset.
            int offsetInChars = 1;
            String currText = null;
            int currTextWidth = 0;
            for (; offsetInChars <= text.length(); offsetInChars++)
            {
                // calculate text with width
                currText = text.substring(0, offsetInChars);
                currTextWidth = this.font.stringWidth(currText);
                
                // check if it is larger than offset to search for
                if (currTextWidth > offsetInPix)
                {
                    break;
                }
            }
            
            if (offsetInChars > text.length()) offsetInChars = text.length();
            
            // check if we would be more near than one character to substract at end
            int lastCharWidth = (offsetInChars > 0) ? this.font.charWidth(text.charAt(offsetInChars - 1)) : 0;
            this.insertPos = this.currDisplayOffset + offsetInChars;
            // If the tap lies in the left half of the overshooting character, the cursor goes
            // before it. With 6 px characters, a tap at 14 px gives position 2 and a tap at 16 px
            // gives position 3.
            if ((currTextWidth - offsetInPix) > (lastCharWidth / 2))
            {
                this.insertPos--;
            }
            
            // eat event
            return true;
        }
        else
        {
            // click outside of editbox ==> eat event anyway in all cases
            return true;
        }
    }
    
    public boolean handlePointerPressRelease(Pointer ptr)
    {
        // check if we should go to text input form
        if (Preferences.keyboardType != Platform.Keyboard.GENERIC_JAVA)
        {
            // Inline keyboard types consume the release. Type 2 leaves it unhandled.
            return true;
        }
        else
        {
            return false;
        }
    }
}
