/*
 * Sets the static drawing metrics and colors that the screens read, sized from the proportional
 * plain font at Preferences.fontSize. Each getScheme call first runs the constructor, which resets
 * the metrics and the colors shared by all schemes. The switch then assigns the scheme-specific
 * colors, so the constructor's values must come first for a scheme to override
 * scrollBarCursorColor. The returned instance holds no state of its own; every value lives in a
 * static field.
 */
package Main;

import javax.microedition.lcdui.Font;

/**
 * 
 * This class creates different color schemes that are
 * used thought the application
 * 
 */
public class Scheme {
	/**
	 * Replaced on every getScheme call; only the latest instance is kept.
	 */
	private static Scheme instance = null;
	
	/**
	 * Scheme ids accepted by getScheme.
	 */
	public static final int DEFAULT = 0;
	public static final int TROPICAL_PARADISE = 1;
	public static final int BOX_OF_CHOCOLATE = 2;
	public static final int DENIM = 3;
	public static final int SPICE_RACK = 4;
	public static final int GRAY_SCALE = 5;
	
	// PUBLIC variables
	public static int backgroundColor;
	/**
	 * Every field here is static and rewritten by getScheme; a value read before the first call is
	 * zero.
	 */
	public static int scollBarBgColor;
	public static int scrollBarCursorColor;
	public static int scollBarBgOnFocusColor;
	public static int scollBarBgOffFocusColor;
	public static int hilightSelectableColor;
	public static int hilightNonselectableColor;
	public static int optionsPanelColor;
	public static int optionsCursorColor;
	public static int imgTalkbackColor;
	public static int titleStatusBarColor;
	public static int labelBgColor;
	public static int fontFace;
	public static int fontStyle;
	public static int imgTalkbackFontStyle;
	public static int segmentHeight;
	public static int scrollBarThickness;
	public static int leftMargin;
	public static int rightMargin;
	public static int gapSize;
	public static int buttonRingThickness;
	public static int textboxCutback;
	
	private Scheme(int fontFace, int fontStyle) {
		Scheme.fontFace = fontFace;
		Scheme.fontStyle = fontStyle;
		Font tmp = Font.getFont(fontFace, fontStyle, Preferences.fontSize);
		segmentHeight = tmp.getHeight();
		
		// A third of the line height, at least 5 pixels, and half again as wide on pen devices:
		// height 12 gives 4, raised to 5, then 7 with pen; height 18 gives 6, then 9.
		scrollBarThickness = tmp.getHeight() / 3;
		
		if (scrollBarThickness < 5) {
			scrollBarThickness = 5;
		}
		
		if (Minuet.supportsPen) {
			scrollBarThickness = scrollBarThickness * 3 / 2;
		}

		leftMargin = tmp.getHeight() / 3;
		rightMargin = tmp.getHeight() / 3;
		gapSize = tmp.getHeight() / 3;
		// A fifth of the height by integer division, so a 12-pixel font gives 2 here and 4 for the
		// margins and gap.
		buttonRingThickness = tmp.getHeight() / 5;
		textboxCutback =  tmp.getHeight() / 5;
		backgroundColor = Globals.Color.WHITE;
		// Set here so a scheme that does not assign it, such as DEFAULT, falls back to gray even
		// after another scheme changed it.
		scrollBarCursorColor =  Globals.Color.GRAY;
		hilightNonselectableColor = Globals.Color.LITE_GRAY;
		optionsPanelColor = Globals.Color.LITE_GRAY;
		scollBarBgOffFocusColor = Globals.Color.LITE_GRAY;
		imgTalkbackColor = Globals.Color.DARK_GRAY;
		imgTalkbackFontStyle = Font.STYLE_ITALIC;
	}
	
	
	public static Scheme getScheme(int schemeId) {
		instance = new Scheme(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN);
		
		// An id with no case leaves the six scheme-specific colors as the previous call set them,
		// or zero on the first call.
		switch (schemeId) {
			case DEFAULT:
				scollBarBgColor = Globals.Color.LITE_PINK;
				scollBarBgOnFocusColor = Globals.Color.LITE_PINK;
				hilightSelectableColor = Globals.Color.LITE_PASTEL_GREEN;
				optionsCursorColor = Globals.Color.PASTEL_BLUE;
				titleStatusBarColor = Globals.Color.PASTEL_YELLOW;
				labelBgColor = Globals.Color.PASTEL_BLUE;
				
				break;
			case TROPICAL_PARADISE:
				hilightSelectableColor = Globals.Color.CHARTREUSE;
				titleStatusBarColor = Globals.Color.FORREST;
				scrollBarCursorColor =  Globals.Color.PALM;
				optionsCursorColor = Globals.Color.PALM;
				scollBarBgColor = Globals.Color.AQUA;
				scollBarBgOnFocusColor = Globals.Color.AQUA;
				labelBgColor = Globals.Color.AQUA;
				
				break;
			case BOX_OF_CHOCOLATE:
				scrollBarCursorColor =  Globals.Color.DARK_PINK;
				scollBarBgColor = Globals.Color.BROWN;
				scollBarBgOnFocusColor = Globals.Color.BROWN;
				hilightSelectableColor = Globals.Color.MINT;
				optionsCursorColor = Globals.Color.DARK_PINK;
				titleStatusBarColor = Globals.Color.MILK_CHOCOLATE;
				labelBgColor = Globals.Color.DARK_PINK;
				
				break;
			case DENIM:
				hilightSelectableColor = Globals.Color.STONE_WASH;
				titleStatusBarColor = Globals.Color.FADED;
				scrollBarCursorColor =  Globals.Color.BLUE_JEAN;
				optionsCursorColor = Globals.Color.BLUE_JEAN;
				scollBarBgColor = Globals.Color.NAVY;
				scollBarBgOnFocusColor = Globals.Color.NAVY;
				labelBgColor = Globals.Color.NAVY;
				
				break;
			case SPICE_RACK:
				hilightSelectableColor = Globals.Color.TUMERIC;
				titleStatusBarColor = Globals.Color.CUMIN;
				scrollBarCursorColor =  Globals.Color.CINNAMON;
				optionsCursorColor = Globals.Color.CINNAMON;
				scollBarBgColor = Globals.Color.PAPRIKA;
				scollBarBgOnFocusColor = Globals.Color.PAPRIKA;
				labelBgColor = Globals.Color.PAPRIKA;
				
				break;
			case GRAY_SCALE:
				scollBarBgColor = Globals.Color.LITE_GRAY; 
				scollBarBgOnFocusColor = Globals.Color.LITE_GRAY;
				hilightSelectableColor = Globals.Color.LITE_GRAY; 
				optionsCursorColor = Globals.Color.LITE_GRAY;
				titleStatusBarColor = Globals.Color.GRAY;
				labelBgColor = Globals.Color.LITE_GRAY;
				
				break;
		}
		
		return instance;
	}
	

	/**
	 * Built from the current Preferences.fontSize, so after a size change the metrics set in the
	 * constructor stay stale until getScheme runs again.
	 */
	public Font getFont() {
		return Font.getFont(fontFace, fontStyle, Preferences.fontSize);
	}

}
