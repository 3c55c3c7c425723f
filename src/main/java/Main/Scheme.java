package Main;

import javax.microedition.lcdui.Font;

/**
 * 
 * This class creates different color schemes that are
 * used thought the application
 * 
 */
public class Scheme {
	private static Scheme instance = null;
	
	public static final int DEFAULT = 0;
	public static final int TROPICAL_PARADISE = 1;
	public static final int BOX_OF_CHOCOLATE = 2;
	public static final int DENIM = 3;
	public static final int SPICE_RACK = 4;
	public static final int GRAY_SCALE = 5;
	
	// PUBLIC variables
	public static int backgroundColor;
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
	
	/**
	 * Sets the values shared by every scheme. getScheme then overrides the colors that each scheme
	 * sets.
	 */
	private Scheme(int fontFace, int fontStyle) {
		Scheme.fontFace = fontFace;
		Scheme.fontStyle = fontStyle;
		Font tmp = Font.getFont(fontFace, fontStyle, Preferences.fontSize);
		segmentHeight = tmp.getHeight();
		
		// One third of the font height, never below 5, then half again on pen devices. A height of
		// 12 gives 4, raised to 5, then 7 with a pen. A height of 18 gives 6, or 9 with a pen.
		scrollBarThickness = tmp.getHeight() / 3;
		
		if (scrollBarThickness < 5) {
			scrollBarThickness = 5;
		}
		
		if (Minuet.supportsPen) {
			scrollBarThickness = scrollBarThickness * 3 / 2;
		}

		// The spacing scales with the font. A height of 15 gives margins and gap of 5, and ring
		// and cutback of 3.
		leftMargin = tmp.getHeight() / 3;
		rightMargin = tmp.getHeight() / 3;
		gapSize = tmp.getHeight() / 3;
		buttonRingThickness = tmp.getHeight() / 5;
		textboxCutback =  tmp.getHeight() / 5;
		backgroundColor = 0xffffff;
		scrollBarCursorColor =  0x808080;
		hilightNonselectableColor = 0xd0d0d0;
		optionsPanelColor = 0xd0d0d0;
		scollBarBgOffFocusColor = 0xd0d0d0;
		imgTalkbackColor = 0x404040;
		imgTalkbackFontStyle = Font.STYLE_ITALIC;
	}
	
	
	/**
	 * The fields are static, so each call overwrites the values seen through every Scheme
	 * instance. An id with no case keeps whatever scheme-specific colors were set before.
	 */
	public static Scheme getScheme(int schemeId) {
		instance = new Scheme(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN);
		
		switch (schemeId) {
			case DEFAULT:
				scollBarBgColor = 0xff8080;
				scollBarBgOnFocusColor = 0xff8080;
				hilightSelectableColor = 0xc0ffc0;
				optionsCursorColor = 0x8080ff;
				titleStatusBarColor = 0xffff80;
				labelBgColor = 0x8080ff;
				
				break;
			case TROPICAL_PARADISE:
				hilightSelectableColor = 0xdfff7f;
				titleStatusBarColor = 0x00cc66;
				// This overrides the constructor's cursor color. DEFAULT and GRAY_SCALE keep
				// 0x808080.
				scrollBarCursorColor =  0x269900;
				optionsCursorColor = 0x269900;
				scollBarBgColor = 0x7fffdf;
				scollBarBgOnFocusColor = 0x7fffdf;
				labelBgColor = 0x7fffdf;
				
				break;
			case BOX_OF_CHOCOLATE:
				scrollBarCursorColor =  0xff8754;
				scollBarBgColor = 0x804000;
				scollBarBgOnFocusColor = 0x804000;
				hilightSelectableColor = 0xb1ff97;
				optionsCursorColor = 0xff8754;
				titleStatusBarColor = 0xb67001;
				labelBgColor = 0xff8754;
				
				break;
			case DENIM:
				hilightSelectableColor = 0xaad5ff;
				titleStatusBarColor = 0x67a0b4;
				scrollBarCursorColor =  0x4c7299;
				optionsCursorColor = 0x4c7299;
				scollBarBgColor = 0x26264c;
				scollBarBgOnFocusColor = 0x26264c;
				labelBgColor = 0x26264c;
				
				break;
			case SPICE_RACK:
				hilightSelectableColor = 0xffbf00;
				titleStatusBarColor = 0xcc3300;
				scrollBarCursorColor =  0xcc6600;
				optionsCursorColor = 0xcc6600;
				scollBarBgColor = 0x7f0000;
				scollBarBgOnFocusColor = 0x7f0000;
				labelBgColor = 0x7f0000;
				
				break;
			case GRAY_SCALE:
				scollBarBgColor = 0xd0d0d0; 
				scollBarBgOnFocusColor = 0xd0d0d0;
				hilightSelectableColor = 0xd0d0d0; 
				optionsCursorColor = 0xd0d0d0;
				titleStatusBarColor = 0x808080;
				labelBgColor = 0xd0d0d0;
				
				break;
		}
		
		return instance;
	}
	

	/**
	 * Reads Preferences.fontSize again on each call, so it can differ from the size used to work
	 * out segmentHeight.
	 */
	public Font getFont() {
		return Font.getFont(fontFace, fontStyle, Preferences.fontSize);
	}

}
