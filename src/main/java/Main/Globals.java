/*
 * Collects program-wide constants and two small helpers: logging switches derived from a single
 * level, demo and nag timing, RGB colors, size limits, trap handlers and the nag text. Preferences
 * reads PRERELEASE_VERSION and DEMO_PERIOD_DAYS when it builds defaults and counts down the demo.
 */
package Main;

import Utils.LocalizationSupport;
import Utils.Logger;

public class Globals
{
    /**
     * Null marks a release build; when it is non-null, the first-run Preferences leave
     * installDateTime at 0, so isDemo() reports false.
     */
    public static String PRERELEASE_VERSION = null;

    // Enable / Disable logging (Should be disabled for production!)
    public static final int LOG_LEVEL = Preferences.LOG_LEVEL_NONE;
    /**
     * Each flag is true when LOG_LEVEL reaches its rank on the scale NONE 0 < ERROR 1 < WARN 2 <
     * DEBUG 3 < INFO 4; at WARN, ERR and WARN would be true and DEBUG and INFO false, and at NONE
     * all four are false.
     */
    public static final boolean ERR   = LOG_LEVEL >= Preferences.LOG_LEVEL_ERROR;
    public static final boolean WARN  = LOG_LEVEL >= Preferences.LOG_LEVEL_WARN;
    public static final boolean DEBUG = LOG_LEVEL >= Preferences.LOG_LEVEL_DEBUG;
    public static final boolean INFO  = LOG_LEVEL >= Preferences.LOG_LEVEL_INFO;

    /**
     * Length of the trial window that Preferences.demoDaysLeft() counts down from.
     */
    public static final int DEMO_PERIOD_DAYS = 10;

    // Global colors. These can be replaced with local values if need be...
    public static class Color
    {
        /**
         * Colors are 24-bit 0xRRGGBB values with no alpha byte; LITE_GRAY 0xd0d0d0, for instance,
         * sets each channel to 208.
         */
        public static final int BLACK       = 0x000000;
        public static final int DARK_GRAY   = 0x404040;
        public static final int GRAY        = 0x808080;
        public static final int LITE_GRAY   = 0xd0d0d0;
        public static final int LITER_GRAY  = 0xe8e8e8;
        public static final int WHITE       = 0xffffff;

        public static final int RED         = 0xff0000;
        public static final int LITE_PINK   = 0xff8080;
        public static final int DARK_PINK   = 0xff8754;
        public static final int PAPRIKA     = 0x7f0000; // dark red
        public static final int CUMIN       = 0xcc3300;
        public static final int CINNAMON    = 0xcc6600;

        public static final int GREEN       = 0x00ff00;
        public static final int LITE_PASTEL_GREEN   = 0xc0ffc0;
        public static final int MINT        = 0xb1ff97;
        public static final int FORREST     = 0x00CC66;
        public static final int CHARTREUSE  = 0xdfff7f;
        public static final int PALM        = 0x269900;

        public static final int BLUE        = 0x0000ff;
        public static final int PASTEL_BLUE = 0x8080ff;
        public static final int LITE_PASTEL_BLUE = 0xc0c0ff;
        public static final int BLUE_JEAN   = 0x4C7299;
        public static final int NAVY        = 0x26264C;
        public static final int STONE_WASH  = 0xAAD5FF;
        public static final int FADED       = 0x67A0B4;

        public static final int AQUA        = 0x7FFFDF;
        public static final int PALE_YELLOW = 0xffffa0;
        public static final int PASTEL_YELLOW = 0xffff80;
        public static final int TUMERIC     = 0xffbf00;
        public static final int BROWN       = 0x804000;
        public static final int MILK_CHOCOLATE = 0xB67001;
    }

    public static String MASTER_KEY_1 = "MASTER_KEY_1_PLACEHOLDER"; // secret key parts
    public static String MASTER_KEY_2 = "MASTER_KEY_2_PLACEHOLDER"; // secret key parts

    // Dimensions
    public static final int MAX_SITE_NAME_SIZE = 64;
    public static final int MAX_URI_SIZE = 256;
    public static final int MAX_SITELIST_NAME_SIZE = 64;
    
    // Common chars
    public static final char dlIndSym = '|'; // delimiter indicator symbol

    // Common functions
    public static void handleTrap(Exception e)
    {
        // Only the exception's toString() is logged; no stack trace is kept and nothing is
        // rethrown.
        Logger.error(e.toString());
    }

    /**
     * For an Error nothing is logged; the handler only asks the VM to collect garbage.
     */
    public static void handleTrap(Error e)
    {
        System.gc();
    }
    
    public static String getNagMessage()
    {
    	// Joins two localized messages looked up by key, with a fixed site line and a newline
    	// between them.
    	return LocalizationSupport.getMessage("L125")
    		+": www.vendor.example\n"
    		+LocalizationSupport.getMessage("L124");
    }

    public static final int NAG_INTERVAL_MS = 300*1000; // 300 seconds (5 minutes)
    public static final int NAG_RECHECK_TIME_MS = 10*1000; // 10 seconds
}
