package Utils;

import Main.Globals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers for 3-D frames and clipped text. A rectangle (x, y, w, h) covers the pixels
 * x..x+w-1 and y..y+h-1, and its frame is one pixel wide.
 */
public class GraphicsHelper
{
    private static final String DOTS = "...";

    public static void drawRectRaised(Graphics g, int x, int y, int w, int h)
    {
        drawFrame(g, x, y, w, h, Globals.Color.WHITE, Globals.Color.DARK_GRAY);
    }

    public static void drawRectSunken(Graphics g, int x, int y, int w, int h)
    {
        drawFrame(g, x, y, w, h, Globals.Color.DARK_GRAY, Globals.Color.WHITE);
    }

    public static void fillRectRaised(Graphics g, int color, int x, int y, int w, int h)
    {
        if (w <= 0 || h <= 0) return;
        g.setColor(color);
        g.fillRect(x, y, w, h);
        drawRectRaised(g, x, y, w, h);
    }

    public static void fillRectSunken(Graphics g, int color, int x, int y, int w, int h)
    {
        if (w <= 0 || h <= 0) return;
        g.setColor(color);
        g.fillRect(x, y, w, h);
        drawRectSunken(g, x, y, w, h);
    }

    /**
     * Writes text flush left in the box in the current font and colour. Text wider than the box is
     * cut and ends with dots.
     */
    public static void writeInBoxFlushLeftClipRightWithDots(Graphics g, String text, int x, int y, int w, int h)
    {
        if (text == null || text.length() == 0) return;
        Font font = g.getFont();
        if (font.stringWidth(text) > w) {
            int len = text.length();
            while (len > 0 && font.stringWidth(text.substring(0, len) + DOTS) > w) len--;
            text = text.substring(0, len) + DOTS;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Writes an edit line with its caret at insertPos, scrolled so the caret stays in the box.
     * Returns the index of the first character shown.
     */
    public static int writeInEditBox(Graphics g, String text, int x, int y, int w, int h, int displayOffset, int insertPos)
    {
        if (text == null) text = "";
        Font font = g.getFont();
        if (insertPos > text.length()) insertPos = text.length();
        if (insertPos < 0) insertPos = 0;
        if (displayOffset > insertPos) displayOffset = insertPos;
        if (displayOffset < 0) displayOffset = 0;
        while (displayOffset < insertPos && font.substringWidth(text, displayOffset, insertPos - displayOffset) + 1 > w) {
            displayOffset++;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawString(text.substring(displayOffset), x, y, Graphics.TOP | Graphics.LEFT);
        int caretX = x + font.substringWidth(text, displayOffset, insertPos - displayOffset);
        g.drawLine(caretX, y, caretX, y + Math.min(h, font.getHeight()) - 1);
        g.setClip(cx, cy, cw, ch);
        return displayOffset;
    }

    private static void drawFrame(Graphics g, int x, int y, int w, int h, int topLeft, int bottomRight)
    {
        if (w <= 0 || h <= 0) return;
        int color = g.getColor();
        g.setColor(topLeft);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(bottomRight);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        g.setColor(color);
    }
}
