/*
 * Keeps the program's user settings as static fields and persists them as one byte record through
 * the Storable base class. serialize() writes every field in a fixed order and deserialize() reads
 * them back in that order, so the two must change together. The byte[] constructor resets
 * defaults, loads the record, and resets again if loading fails or the stored version differs from
 * Minuet.version, then repairs individual values. Demo status rests on installDateTime, and the
 * per-session byte count is folded into the stored total on each save.
 */
package Main;

import Utils.LocalizationSupport;
import Utils.Logger;
import Utils.Storable;
import Utils.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class Preferences extends Storable
{
    // Possible start screens
    public static final int START_SCREEN_QUICKLIST = 0;
    public static final int START_SCREEN_BOOKMARKS = 1;
    public static final int START_SCREEN_HOME_PAGE = 2;
    public static final int START_SCREEN_OPEN = 3;
    // Possible load image modes
    public static final int LOAD_IMAGE_WITH_TEXT = 0;
    public static final int LOAD_IMAGE_AFTER_TEXT = 1; // Default
    public static final int LOAD_IMAGE_MANUAL = 2; // as per user command
    // Possible log levels
    public static final int LOG_LEVEL_NONE  = 0;
    /**
     * Higher levels mean more output; Globals compares its LOG_LEVEL against these with >=.
     */
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARN  = 2;
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_INFO = 4;
    // Possible JVMs 
    public static final int JVM_GENERIC = 0;
    public static final int JVM_IBMJ9 = 1;

    // Constant data
    private static String DEFAULT_HOME_PAGE = "http://www.vendor.example";
    /**
     * Built once at class load from the configuration and profiles system properties; if either is
     * absent the concatenation inserts the text "null".
     */
    public static String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Configuration/"
            + System.getProperty("microedition.configuration")+" Profile/"
            + System.getProperty("microedition.profiles")+") "+"Minuet/"+Minuet.version;
    public static final int DEFAULT_COOKIES = 99;
    public static final int MAX_COOKIES  = 99;
    public static final int DEFAULT_AUTOFILLS = 99;
    public static final int MAX_AUTOFILLS = 99;
    /**
     * numHistory starts at 8, and Preferences(byte[]) caps a stored value at MAX_HISTORIES, 99.
     */
    public static final int DEFAULT_HISTORIES = 8;
    public static final int MAX_HISTORIES = 99;

    // Stored primitive data
    public static long installDateTime = 0; // Non-zero for a demo install
    public static long bytesReceived = 0;
    public static int schemeId = 0;
    public static int fontSize = Font.getDefaultFont().getSize();
    public static boolean autoFitImage = true;
    public static boolean smartImages = true;
    public static String homePage = DEFAULT_HOME_PAGE;
    public static int startScreen = START_SCREEN_QUICKLIST;
    public static long licenseAcceptTime = 0;
    public static String version = "pre-1.1.2";
    public static boolean autoshowTitleStatus = false;
    /**
     * Integer.MIN_VALUE is the unset value that resetShortcuts() restores for all eleven
     * shortcuts.
     */
    public static int shortcutOpen  = Integer.MIN_VALUE;
    public static int shortcutBackward = Integer.MIN_VALUE;
    public static int shortcutTabs = Integer.MIN_VALUE;
    public static int shortcutQuicklist = Integer.MIN_VALUE;
    public static int shortcutBookmarks = Integer.MIN_VALUE;
    public static int shortcutPreferences = Integer.MIN_VALUE;
    public static int shortcutPageUp = Integer.MIN_VALUE;
    public static int shortcutPageDown = Integer.MIN_VALUE;
    public static int shortcutTop = Integer.MIN_VALUE;
    public static int shortcutBottom = Integer.MIN_VALUE;
    public static int shortcutExit = Integer.MIN_VALUE;
    public static boolean handleCookies = true;
    public static boolean storeCookies = true;
    public static int numCookies = DEFAULT_COOKIES;
    public static int numHistory = DEFAULT_HISTORIES;
    /**
     * Holds URI strings; at most numHistory of them are saved, and empty entries are dropped on
     * load.
     */
    public static Vector history = new Vector(); // Array of last 'n' strings
    public static boolean endToEndSecurityRequired = false;
    public static int keyboardType = Platform.Keyboard.BB_QWERTY;
    public static int loadImageMode = LOAD_IMAGE_AFTER_TEXT;
    public static int logLevel = LOG_LEVEL_WARN;
    public static String userAgent = DEFAULT_USER_AGENT;
    public static String locale = ""; // Host system locale, unless overriden by the Prefs
    public static boolean storeLogs = false;
    public static int numAutofills = DEFAULT_AUTOFILLS;
    public static String findString = "";
    public static boolean findCaseSensitive = false;
    public static boolean findWholeWord = true;
    public static String currPath = "/";
    public static boolean vertScrollOnRight = true; /*  Where to put the vertical scroll bar */
    public static boolean allowFullScreen = true; /*  Allow full screen browsing */
    /**
     * Bytes received since the last save, not yet part of bytesReceived; serialize() moves them
     * into the total.
     */
    private static long bytesRxSesson = 0; // bytes received this session

    // Object data
    public static Scheme scheme = Scheme.getScheme(Scheme.DEFAULT);

    /**
     * Builds first-run defaults from the static initializers and stamps the install time, which
     * makes it a demo, unless PRERELEASE_VERSION is set. Taking version from Minuet.version keeps
     * the next load from seeing a version change.
     */
    private Preferences()
    {
    	// Record the install time, unless on pre-release
        if (Globals.PRERELEASE_VERSION == null)
        	installDateTime = System.currentTimeMillis();
        else
        	installDateTime = 0;

        bytesReceived = 0;

        scheme   = Scheme.getScheme(schemeId);
        version = Minuet.version;
    }

    public Preferences(byte[] data)
    {
        // Resetting first gives a fresh, empty history Vector, so the URIs deserialize() appends
        // don't join entries left from an earlier load.
        resetAllParameters();

        boolean resetParams = false;

        if (!deserialize(data))
            resetParams = true;

        // A version change discards the loaded settings, but resetAllParameters() does not touch
        // installDateTime, licenseAcceptTime, version, keyboardType or locale, so those survive; a
        // running demo gets a new start time.
        if (version == null || Minuet.version == null || !version.equals(Minuet.version))
        {
        	Logger.event("Changing version from " +
        			version + " to " +
        			Minuet.version);

            // A new version restarts the demo period
            if (installDateTime != 0)
            	installDateTime = System.currentTimeMillis();

            version = Minuet.version;

            resetParams = true;
        }

        if (resetParams)
        {
            // Also taken when the record was short or corrupt, in which case deserialize() may
            // have overwritten only the leading fields.
            resetAllParameters();
        }
        else
        {
            // getLocale() falls back to the host locale when none is stored, so
            // LocalizationSupport.reset() runs only when a stored locale differs from the host's.
            String hostLocale = getLocale();
            if (!StringHelper.equals(hostLocale, System.getProperty("microedition.locale")))
                LocalizationSupport.reset();

            // Only upper bounds are enforced: a startScreen above 3 becomes the quicklist and a
            // numHistory above 99 becomes 99, while negative values are kept.
            if (startScreen > START_SCREEN_OPEN)
                startScreen = START_SCREEN_QUICKLIST;
            if (numHistory > MAX_HISTORIES)
                numHistory = MAX_HISTORIES;
        }

        // These repairs run on both paths: a user agent StringHelper.isNull rejects and a home
        // page not starting with "http" fall back to defaults, scheme is rebuilt from schemeId,
        // and an out-of-range keyboard type becomes BB_QWERTY.
        checkUserAgentString();

        setLoggingFlags();

        if (!homePage.startsWith("http"))
            homePage = DEFAULT_HOME_PAGE;

        scheme = Scheme.getScheme(schemeId);
        
        keyboardType = Platform.checkKeyBoard(keyboardType);
    }

    public static Preferences getDefault()
    {
        return new Preferences();
    }

    public byte[] serialize() throws IOException
    {
        // Adds the session count into the total before writing and clears it, so the same bytes
        // are not counted twice. Under the increment's lock, so no increment is lost.
        synchronized (Preferences.class)
        {
            bytesReceived += bytesRxSesson;
            bytesRxSesson = 0;
        }

        // This write order is the record format: deserialize() must read exactly these types in
        // exactly this order, and a new field belongs at the same place in both.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeLong   (installDateTime);
        dos.writeLong   (bytesReceived);
        dos.writeInt    (schemeId);
        dos.writeInt    (fontSize);
        dos.writeBoolean(smartImages);
        dos.writeLong   (licenseAcceptTime);
        dos.writeUTF    (version);
        dos.writeBoolean(autoshowTitleStatus);
        dos.writeBoolean(autoFitImage);
        dos.writeUTF    (homePage);
        dos.writeInt    (startScreen);
        dos.writeInt(shortcutOpen);
        dos.writeInt(shortcutBackward);
        dos.writeInt(shortcutTabs);
        dos.writeInt(shortcutQuicklist);
        dos.writeInt(shortcutBookmarks);
        dos.writeInt(shortcutPreferences);
        dos.writeInt(shortcutPageUp);
        dos.writeInt(shortcutPageDown);
        dos.writeInt(shortcutTop);
        dos.writeInt(shortcutBottom);
        dos.writeInt(shortcutExit);
        dos.writeBoolean(handleCookies);
        dos.writeBoolean(storeCookies);
        dos.writeInt    (numCookies);
        dos.writeInt    (numHistory);
        dos.writeInt    (keyboardType);
        dos.writeInt    (numAutofills);
        dos.writeUTF    (findString);
        dos.writeBoolean(findCaseSensitive);
        dos.writeBoolean(findWholeWord);
        dos.writeInt    (loadImageMode);
        // History is not stored for a demo
        if (!isDemo())
        {
            // Exactly numHistory strings are written so the reader can count them: with numHistory
            // 8 and three URIs, the three URIs and five empty strings are written, and entries
            // beyond numHistory are not saved.
            for (int i = 0; i < numHistory; i++)
            {
                if (i < history.size())
                    dos.writeUTF((String)history.elementAt(i));
                else
                    dos.writeUTF("");
            }
        }
        dos.writeBoolean(endToEndSecurityRequired);
        dos.writeInt    (logLevel);
        dos.writeUTF    (userAgent);
        dos.writeUTF    (locale);
        dos.writeBoolean(storeLogs);
        dos.writeUTF    (currPath);
        dos.writeBoolean(vertScrollOnRight);
        dos.writeBoolean(allowFullScreen);

        return baos.toByteArray();
    }

    public boolean deserialize(byte[] data)
    {
        // Returns false on any IOException, including running out of data before the last field;
        // fields read before the failure keep their new values.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try
        {
            installDateTime      = dis.readLong();
            bytesReceived        = dis.readLong();
            schemeId             = dis.readInt();
            fontSize             = dis.readInt();
            smartImages          = dis.readBoolean();
            licenseAcceptTime    = dis.readLong();
            version              = dis.readUTF();
            autoshowTitleStatus  = dis.readBoolean();
            autoFitImage         = dis.readBoolean();
            homePage             = dis.readUTF();
            startScreen          = dis.readInt();
            shortcutOpen         = dis.readInt();
            shortcutBackward     = dis.readInt();
            shortcutTabs         = dis.readInt();
            shortcutQuicklist    = dis.readInt();
            shortcutBookmarks    = dis.readInt();
            shortcutPreferences  = dis.readInt();
            shortcutPageUp       = dis.readInt();
            shortcutPageDown     = dis.readInt();
            shortcutTop          = dis.readInt();
            shortcutBottom       = dis.readInt();
            shortcutExit         = dis.readInt();
            handleCookies        = dis.readBoolean();
            storeCookies         = dis.readBoolean();
            numCookies           = dis.readInt();
            numHistory           = dis.readInt();
            keyboardType         = dis.readInt();
            numAutofills         = dis.readInt();
            findString           = dis.readUTF();
            findCaseSensitive    = dis.readBoolean();
            findWholeWord        = dis.readBoolean();
            loadImageMode        = dis.readInt();
            // History is not stored for a demo
        	if (!isDemo())
        	{
	            // installDateTime, read first, is what isDemo() tests here, as serialize() tested
	            // it when writing; the loop count is the numHistory just read.
	            for (int i = 0; i < numHistory; i++)
	            {
	                String uri = dis.readUTF();
	
	                // The empty padding slots are skipped, so history.size() can end up below
	                // numHistory.
	                if (!StringHelper.isNull(uri))
	                    history.addElement(uri);
	            }
        	}
        	endToEndSecurityRequired = dis.readBoolean();
        	logLevel             = dis.readInt();
        	userAgent            = dis.readUTF();
            locale               = dis.readUTF();
            storeLogs        	 = dis.readBoolean();
            currPath        	 = dis.readUTF();
            vertScrollOnRight    = dis.readBoolean();
            allowFullScreen      = dis.readBoolean();
        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * A non-zero installDateTime is the only demo marker; the private constructor leaves it 0 when
     * PRERELEASE_VERSION is set.
     */
    public static boolean isDemo()
    {
        boolean ret = false;
        RsManager.getPreferences(); // Make sure the stored values are loaded

        if (installDateTime != 0)
        	ret = true;

        return ret;
    }

    public static int demoDaysLeft()
    {
        RsManager.getPreferences(); // Make sure the stored values are loaded
        // Whole days by integer division: 3.5 days after install gives 3 elapsed and 7 left in a
        // 10-day period.
        long demoDaysElapsed = (System.currentTimeMillis()-installDateTime)/1000/3600/24; // 3600 secs = 1 hour, 24 hours in a day
        int ret = Globals.DEMO_PERIOD_DAYS - (int)demoDaysElapsed;

        // Results outside 0..10 become 0: 12 days elapsed gives -2, and a clock set before the
        // install time gives a negative elapsed count and more than 10 left.
        if (ret < 0 || ret > Globals.DEMO_PERIOD_DAYS)
            ret = 0;
        return ret;
    }

    public static synchronized void incrRxBytesSession(long incr)
    {
    	bytesRxSesson += incr;
    }
    
    /**
     * Counts only bytes since the last save or reset, because serialize() clears the counter after
     * adding it to bytesReceived.
     */
    public static long getRxBytesSession()
    {
    	return bytesRxSesson;
    }
    
    public static void resetRxBytesSession()
    {
    	bytesRxSesson = 0;
    }
    
    public static boolean isDemoAndExpired()
    {
        // Demo status is checked first, so a non-demo install is never expired even though
        // demoDaysLeft() returns 0 for an installDateTime of 0.
        if (isDemo() && demoDaysLeft() <= 0)
            return true;
        else
            return false;
    }

    public static void resetShortcuts()
    {
    	  shortcutOpen        = Integer.MIN_VALUE; 
    	  shortcutBackward    = Integer.MIN_VALUE; 
    	  shortcutTabs        = Integer.MIN_VALUE;
    	  shortcutQuicklist   = Integer.MIN_VALUE; 
    	  shortcutBookmarks   = Integer.MIN_VALUE;
    	  shortcutPreferences = Integer.MIN_VALUE;
    	  shortcutPageUp      = Integer.MIN_VALUE; 
    	  shortcutPageDown    = Integer.MIN_VALUE; 
    	  shortcutTop         = Integer.MIN_VALUE; 
    	  shortcutBottom      = Integer.MIN_VALUE; 
    	  shortcutExit        = Integer.MIN_VALUE; 
    }
    
    /**
     * Restores defaults for most settings and every shortcut, but leaves installDateTime,
     * licenseAcceptTime, version, keyboardType and locale as they are.
     */
    public static void resetAllParameters()
    {
        Logger.event("Resetting all parameters");

        resetShortcuts();
        
        bytesReceived         = 0;
        schemeId              = Scheme.DEFAULT;
        fontSize              = Font.getDefaultFont().getSize();
        scheme                = Scheme.getScheme(schemeId);
        smartImages            = true;
        autoshowTitleStatus    = false;
        autoFitImage           = true;
        homePage              = DEFAULT_HOME_PAGE;
        startScreen           = START_SCREEN_QUICKLIST;
        handleCookies         = true;
        storeCookies          = true;
        numCookies            = DEFAULT_COOKIES;
        numHistory            = DEFAULT_HISTORIES;
        numAutofills          = DEFAULT_AUTOFILLS;
        findString            = "";
        findCaseSensitive     = false;
        findWholeWord         = true;
        // A new Vector rather than a cleared one, so any holder of the old history keeps its
        // contents.
        history               = new Vector();
        endToEndSecurityRequired = false;
        loadImageMode         = LOAD_IMAGE_AFTER_TEXT;
        logLevel              = LOG_LEVEL_WARN;
        userAgent             = DEFAULT_USER_AGENT;
        storeLogs             = false;
        currPath              = "/";
        vertScrollOnRight     = true;
        allowFullScreen       = true;
    }

    /**
     * Empty; Preferences(byte[]) still calls it after every load.
     */
    public static void setLoggingFlags()
    {
    }

    private static void checkUserAgentString()
    {
        if (StringHelper.isNull(userAgent))
            userAgent = DEFAULT_USER_AGENT;
    }

    /**
     * Returns the stored locale, or the host's microedition.locale property when
     * StringHelper.isNull(locale) is true.
     */
    public static String getLocale()
    {
        if (StringHelper.isNull(locale))
        {
            return System.getProperty("microedition.locale");
        }
        else
        {
            return locale;
        }
    }

    /**
     * Only sets the field; the value is written on the next serialize() and compared with the host
     * locale on the next load.
     */
    public static void setLocale(String newLocale)
    {
        locale = newLocale;
    }
}
