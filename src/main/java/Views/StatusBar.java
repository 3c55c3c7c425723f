/*
 * Draws a one-segment-high bar along the bottom of the view and keeps the state behind it: a
 * message, an optional lock icon and an optional progress meter. The setters store new values and
 * call Minuet.processRedraw only when something visible changed. paint lays the parts out from the
 * right edge inward: icon first, then meter, and the text gets whatever width remains. handleTick
 * scrolls text that did not fit by moving tickerPos, and its return value says whether the bar
 * needs repainting.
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

public class StatusBar extends Section {
    /**
     * Message text, null when there is none; only setText changes it.
     */
    private String text;
    private Image secureIcon;
    /**
     * Percentage from 0 to 100, or any negative value to hide the meter; it starts at -1.
     */
    private int progressMeter;
    /**
     * Set by paint after measuring the full text, so handleTick acts on the result of the previous
     * paint.
     */
    private boolean textClipped;
    /**
     * Ticker offset into text; a negative value means scrolling has not started.
     */
    private int tickerPos;


    public StatusBar(View view) {
        super(view, 0, view.getHeight() - Scheme.segmentHeight,
                      view.getWidth(),
                      Scheme.segmentHeight);
        this.text = null;
        this.secureIcon = null;
        this.progressMeter = -1;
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
            w = g.getClipWidth();
            x = posX;
            y = posY;
            // Starts as the full width inside the margins; each part drawn at the right takes its
            // width away from this value.
            textWidth = w - Scheme.leftMargin - Scheme.rightMargin;

            GraphicsHelper.fillRectRaised(g,
                    Scheme.titleStatusBarColor,
                    x, y, w, Scheme.segmentHeight);

            // secure icon
            if (secureIcon != null) {
                // Right-aligns the icon inside the right margin and centres it vertically in the
                // segment.
                iconx = w - Scheme.rightMargin - secureIcon.getWidth();
                icony = y + (Scheme.segmentHeight - secureIcon.getHeight())/2;
                g.drawImage(secureIcon,
                        iconx, icony,
                        0);
                // vertical line
                iconx -= (Scheme.gapSize / 2) + 1;
                g.setColor(0x404040);
                g.drawLine(iconx, y, iconx, y + Scheme.segmentHeight - 1);
                iconx++;
                g.setColor(0xD0D0D0);
                g.drawLine(iconx, y, iconx, y + Scheme.segmentHeight - 1);

                textWidth -= secureIcon.getWidth() + Scheme.gapSize;
            }

            // progress meter
            if (progressMeter >= 0) {
                // The meter is a quarter of the clip width, e.g. 240 pixels gives 60, less the
                // icon's width plus a gap when the icon is shown.
                int width = w/4;
                int posx = w - width - Scheme.rightMargin;
                if (secureIcon != null) {
                    width -= secureIcon.getWidth() + Scheme.gapSize;
                }
                // Scales the percentage to pixels, e.g. 50% of a 60-pixel width draws 30 pixels.
                int meterLength = (progressMeter * width) / 100;
                GraphicsHelper.fillRectSunken(g,
                        Scheme.scollBarBgColor,
                        posx,
                        y + (Scheme.segmentHeight - Scheme.scrollBarThickness)/2,
                        meterLength,
                        Scheme.scrollBarThickness);
                // vertical line
                posx -= (Scheme.gapSize / 2) + 1;
                g.setColor(0x404040);
                g.drawLine(posx, y, posx, y + Scheme.segmentHeight - 1);
                posx++;
                g.setColor(0xD0D0D0);
                g.drawLine(posx, y, posx, y + Scheme.segmentHeight - 1);

                textWidth -= width + Scheme.gapSize;
            }

            // text
            if (text != null) {
                textOffset = 0;

                // Scrolling starts only once tickerPos passes 0, so after a reset it stays at -3,
                // -2, -1 and 0, which keeps the text at its start for four ticks as a pause.
                if (textClipped && tickerPos > 0) {
                    textOffset = tickerPos;
                }

                font = Font.getFont(Scheme.fontFace,
                                Scheme.fontStyle,
                                Preferences.fontSize);
                g.setFont(font);
                g.setColor(0);
                GraphicsHelper.writeInBoxFlushLeftClipRightWithDots(g,
                                text.substring(textOffset),
                                x + Scheme.leftMargin, y,
                                textWidth, Scheme.segmentHeight);
                // Measures the whole string rather than the drawn substring, so the flag stays set
                // for as long as the full text is wider than the box.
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
        // The ticker restarts on every call, even when the text is unchanged and no redraw
        // follows.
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

    public void setSecure(boolean secure) {
        boolean updateView = false;

        if (secure && secureIcon == null) {
            secureIcon = Minuet.lockIcon;
            updateView = true;
        } else if (!secure && secureIcon != null) {
            secureIcon = null;
            updateView = true;
        }

        if (updateView) {
            Minuet.processRedraw(view);
        }
    }

    public void setProgressPercentage(int progress) {
        // Values above 100 are capped so the meter never grows past its width; negative values
        // pass through and hide the meter.
        if (progress > 100) {
            progress = 100;
        }
        if (progress == progressMeter) {
            /* nothing done */
            return;
        }
        this.progressMeter = progress;
        Minuet.processRedraw(view);
    }

    public boolean handleTick() {
        boolean needsUpdate = false;

        // Text that fits never scrolls: an offset left over from earlier is reset, and true is
        // returned only in that case so the bar redraws once.
        if (!textClipped) {
            if (tickerPos != -3) {
                tickerPos = -3;
                needsUpdate = true;
            }
            return needsUpdate;
        }
        tickerPos++;
        // When the offset reaches the text length it wraps to -3, so the text jumps back to its
        // start and pauses again.
        if (StringHelper.isNull(text) || tickerPos >= text.length()) {
            tickerPos = -3;
        }
        return true;
    }

}
