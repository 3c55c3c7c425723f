/*
 * Draws a one-segment-high bar along the top of the view: a bold title on the left and a small
 * logo on the right. The logo's colour changes on each paint because getLogo steps through five
 * images every time it is called. setText and handleTick work as they do for the status bar: new
 * text triggers a redraw, and text too wide for its box scrolls, with tickerPos giving the offset.
 */
package Views;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.Scheme;

import Utils.GraphicsHelper;
import Utils.StringHelper;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleBar extends Section {
    private String text;
    private Image logo;
    /**
     * Index of the logo colour drawn next, from 0 to 4.
     */
    private int logoIndex;
    private boolean textClipped;
    /**
     * Width of the logo slot: the image width plus a gap on each side.
     */
    private int logoWidth;
    /**
     * Scroll offset into text; negative values keep the text at its start.
     */
    private int tickerPos;

    public TitleBar(View view) {
        super(view, 0, 0,
                view.getWidth(),
                Scheme.segmentHeight);
        this.text = null;
        this.logoIndex = 0;
        this.textClipped = false;
        this.tickerPos = -3;
    }

    public void paint(Graphics g) {
        int w;
        int x, y;
        int iconx, icony;
        int textWidth, textOffset;
        Font font;

        try {
            // getLogo advances logoIndex, so each paint, ticker repaints included, draws the next
            // colour in the cycle.
            this.logo = getLogo();
            logoWidth = logo.getWidth() + (Scheme.gapSize * 2);
            w = g.getClipWidth();
            x = posX;
            y = posY;
            iconx = w - Scheme.gapSize - logo.getWidth();
            icony = y + (Scheme.segmentHeight - logo.getHeight())/2;
            // Text gets the width left after the left margin, a gap and the logo slot.
            textWidth = w - Scheme.leftMargin - Scheme.gapSize - logoWidth;

            GraphicsHelper.fillRectRaised(g,
                    Scheme.titleStatusBarColor,
                    x, y, w, Scheme.segmentHeight);
            g.drawImage(logo, iconx, icony, 0);

            // vertical line
            iconx = w - logoWidth;
            g.setColor(0x404040);
            g.drawLine(iconx, y, iconx, y + Scheme.segmentHeight - 1);
            iconx++;
            g.setColor(0xD0D0D0);
            g.drawLine(iconx, y, iconx, y + Scheme.segmentHeight - 1);

            // text
            if (text != null) {
                textOffset = 0;

                // tickerPos counts up from -3, so the first four ticks leave the text at its start
                // before it begins to scroll.
                if (textClipped && tickerPos > 0) {
                    textOffset = tickerPos;
                }

                font = Font.getFont(Scheme.fontFace,
                                Font.STYLE_BOLD,
                                Preferences.fontSize);
                g.setFont(font);
                g.setColor(0);
                GraphicsHelper.writeInBoxFlushLeftClipRightWithDots(g,
                                text.substring(textOffset),
                                x + Scheme.leftMargin, y,
                                textWidth, Scheme.segmentHeight);
                // Measured on the full string, so handleTick keeps scrolling for as long as the
                // whole title is wider than its box.
                textClipped = (font.stringWidth(text) > textWidth);
            }

        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    /***************************************************************************************************/
    /**                                      General Methods                                          **/
    /**************************************************************************************************/
    public void setText(String text) {
        boolean updateView = false;
        // The ticker restarts on every call, whether or not the text changed.
        this.tickerPos = -3;

        if (StringHelper.isNull(text) && !StringHelper.isNull(this.text)) {
            this.text = null;
            updateView = true;

        } else if (StringHelper.isNull(this.text) && !StringHelper.isNull(text)) {
            this.text = text;
            updateView = true;

        } else if (StringHelper.isNull(this.text) && StringHelper.isNull(text)) {
            /* both are null, don't do anything */

        } else if (!text.equals(this.text)) {
            this.text = text;
            updateView = true;
        }

        if (updateView) {
            Minuet.processRedraw(view);
        }
    }

    private Image getLogo() {
        Image img = null;

        // Any index outside 0 to 4 leaves img null; the wrap below keeps the index inside that
        // range.
        switch(logoIndex) {
            case 0: img = Minuet.logoSmallOrange; break;
            case 1: img = Minuet.logoSmallBlue; break;
            case 2: img = Minuet.logoSmallGreen; break;
            case 3: img = Minuet.logoSmallPurple; break;
            case 4: img = Minuet.logoSmallRed; break;
            default: break;
        }

        // Moves to the next colour after each call: 0 to 4, then back to 0.
        logoIndex++;

        if (logoIndex >= 5) {
            logoIndex = 0;
        }

        return img;
    }

    public boolean handleTick() {
        boolean needsUpdate = false;

        // Text that fits stops scrolling; true is returned only when an old offset had to be
        // reset.
        if (!textClipped) {
            if (tickerPos != -3) {
                tickerPos = -3;
                needsUpdate = true;
            }
            return needsUpdate;
        }
        tickerPos++;
        // The offset wraps to -3 at the end of the text, so scrolling restarts from the beginning
        // after a pause.
        if (StringHelper.isNull(text) || tickerPos >= text.length()) {
            tickerPos = -3;
        }
        return true;
    }

    /***************************************************************************************************/
    /**                                      Accessor Methods                                         **/
    /**************************************************************************************************/
    public String getText() {
        return text;
    }
}
