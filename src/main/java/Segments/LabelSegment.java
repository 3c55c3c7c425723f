package Segments;

import Main.Preferences;

import Views.View;

import javax.microedition.lcdui.Font;

/**
 * A caption line in bold on the scheme's label colour. It is not highlighted when moving through
 * the page.
 */
public final class LabelSegment extends Segment {

    public LabelSegment(View win, String text) {
        super(win, text, Font.getFont(Preferences.scheme.fontFace,
                                      Preferences.scheme.fontStyle | Font.STYLE_BOLD,
                                      Preferences.fontSize), 0x0);
        bgColor = Preferences.scheme.labelBgColor;
        // Black text on light label colours, white on dark ones.
        if (((bgColor >> 16) & 0xff) + ((bgColor >> 8) & 0xff) + (bgColor & 0xff) < 384) color = 0xffffff;
        hilightable = false;
    }
}
