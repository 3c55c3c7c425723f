/*
 * Turns BlackBerry keyboard input into digits and alternative characters, and holds flags chosen
 * by one compile-time platform constant. Public entry points dispatch on a keyboard type, which
 * checkKeyBoard bounds, to private per-layout tables keyed on the first character of a key's name.
 * Other helpers build and recognize the delete and enter keys, and read the device encoding once,
 * normalize it to a lowercase hyphenated name and cache it.
 */
package Main;

import Utils.StringHelper;

import Views.Key;

import javax.microedition.lcdui.Canvas;

public class Platform
{
    private static final int PHONE = 0;
    private static final int BLACKBERRY = 1;
    private static final int PDA = 2;

    // Here we select platform
    private static final int platform = BLACKBERRY;

    /**
     * True because the platform constant is BLACKBERRY; only changing that constant switches it.
     */
    public static final boolean reverseCommandOrder = (platform == BLACKBERRY);

    private Platform()
    {
    }
    
    public static void initParams()
    {
    }
    
    /**
     * Starts true for BLACKBERRY but, unlike reverseCommandOrder, is not final and may be
     * reassigned at run time.
     */
    public static boolean skipPageOnLeft = (platform==BLACKBERRY);

    public static class Keyboard
    {
       /**
        * Keyboard type codes as stored in Preferences.keyboardType; MAX_TYPES is the count and the
        * first invalid value, the bound checkKeyBoard tests.
        */
       public static final int BB_QWERTY = 0;
       public static final int SURETYPE = 1;
       public static final int GENERIC_JAVA = 2;
       public static final int MAX_TYPES = 3;
    }

    /**
     * Returns the digit a key gives on a BlackBerry layout, or null if it has none there;
     * GENERIC_JAVA and unknown types return the key's whole name. A key named "e" gives "2" on
     * BB_QWERTY but "1" on SURETYPE.
     */
    public static String getNumKey(int keyboardType, Key key)
    {
    	String result = null;
    	
        switch(keyboardType)
        {
        	case Keyboard.BB_QWERTY:
        		result = getNumKeyBbQwerty(key);
        		break;
            	case Keyboard.SURETYPE:
            		result = getNumKeyBbSuretype(key);
            		break;
            		default:
            			result = key.name; // fall back
        }	    	

        return result;
    }

    private static String getNumKeyBbQwerty(Key key)
    {
    	String result = null;
    	
        // Only the first character of the name is examined, so the name must be non-empty; upper
        // and lower case map alike, and "0" comes only from '0' itself.
        switch(key.name.charAt(0))
        {
        	case '0': result =  "0"; break;
        	case '1': case 'W': case 'w': result =  "1"; break;
        	case '2': case 'E': case 'e': result =  "2"; break;
        	case '3': case 'R': case 'r': result =  "3"; break;
        	case '4': case 'S': case 's': result =  "4"; break;
        	case '5': case 'D': case 'd': result =  "5"; break;
        	case '6': case 'F': case 'f': result =  "6"; break;
        	case '7': case 'Z': case 'z': result =  "7"; break;
        	case '8': case 'X': case 'x': result =  "8"; break;
        	case '9': case 'C': case 'c': result =  "9"; break;
        }

        return result;
    }

    private static String getNumKeyBbSuretype(Key key)
    {
    	String result = null;
    	
        // Digits 1 to 8 each come from two letters and 9 from one, in either case, so 'G' and 'h'
        // both give "5"; anything else yields null.
        switch(key.name.charAt(0))
        {
        	case '0': result =  "0"; break;
        	case '1': case 'E': case 'R': case 'e': case 'r': result =  "1"; break;
        	case '2': case 'T': case 'Y': case 't': case 'y': result =  "2"; break;
        	case '3': case 'I': case 'U': case 'i': case 'u': result =  "3"; break;
        	case '4': case 'D': case 'F': case 'd': case 'f': result =  "4"; break;
        	case '5': case 'G': case 'H': case 'g': case 'h': result =  "5"; break;
        	case '6': case 'J': case 'K': case 'j': case 'k': result =  "6"; break;
        	case '7': case 'C': case 'V': case 'c': case 'v': result =  "7"; break;
        	case '8': case 'B': case 'N': case 'b': case 'n': result =  "8"; break;
        	case '9': case 'M': case 'm': result =  "9"; break;
        }

        return result;
    }
        	    
    /**
     * Returns the alternative characters for a key on a BlackBerry layout, or null for
     * GENERIC_JAVA, unknown types, or keys with no table entry.
     */
    public static String getKeysubstAny(int keyboardType, Key key)
    {
    	String result = null;
    	
        switch(keyboardType)
        {
        	case Keyboard.BB_QWERTY:
        		result = getKeysubstBbQwertyAny(key);
        		break;
        	case Keyboard.SURETYPE:
        		result = getKeysubstBbSuretypeAny(key);
        		break;
        }

        return result;
    }

    private static String getKeysubstBbQwertyAny(Key key)
    {
    	String result = null;
    	
        // Matches lowercase first characters only, so an uppercase name falls to the default
        // branch and is judged by key.code alone. The third character of each letter entry agrees
        // with getNumKeyBbQwerty: 'e' gives "eE2" where the digit lookup gives "2".
        switch(key.name.charAt(0))
        {
	    case ' ':
	        result = " .@/";
	        break;
	    case 'a':
	        result = "aA*";
	        break;
	    case 'b':
	        result = "bB!";
	        break;
	    case 'c':
	        result = "cC9";
	        break;
	    case 'd':
	        result = "dD5";
	        break;
	    case 'e':
	        result = "eE2";
	        break;
	    case 'f':
	        result = "fF6";
	        break;
	    case 'g':
	        result = "gG/";
	        break;
	    case 'h':
	        result = "hH:";
	        break;
	    case 'i':
	        result = "iI+";
	        break;
	    case 'j':
	        result = "jJ'";
	        break;
	    case 'k':
	        result = "kK\"";
	        break;
	    case 'l':
	        result = "lL@";
	        break;
	    case 'm':
	        result = "mM.";
	        break;
	    case 'n':
	        result = "nN,";
	        break;
	    case 'o':
	        result = "oO<";
	        break;
	    case 'p':
	        result = "pP>";
	        break;
	    case 'q':
	        result = "qQ#";
	        break;
	    case 'r':
	        result = "rR3";
	        break;
	    case 's':
	        result = "sS4";
	        break;
	    case 't':
	        result = "tT(";
	        break;
	    case 'u':
	        result = "uU-";
	        break;
	    case 'v':
	        result = "vV?";
	        break;
	    case 'w':
	        result = "wW1";
	        break;
	    case 'x':
	        result = "xX8";
	        break;
	    case 'y':
	        result = "yY)";
	        break;
	    case 'z':
	        result = "zZ7";
	        break;
	    default:
	        // Special key codes
	        switch(key.code)
	        {
	        // These two codes are tested only when the first character matched no letter or space;
	        // every other code leaves the result null.
	        case 0x0080:
	            result = "[]{}~=_^%;`&$|\\";
	            break;
	
	        case 0x0089:
	            result = "0";
	            break;
	        }
        }

        return result;
    }

    private static String getKeysubstBbSuretypeAny(Key key)
    {
    	String result = null;
    	
        // Unlike the digit lookup, this table is keyed by the digit names '0' to '9' and '*', plus
        // lowercase q, a, z, l and o. Each entry lists the lowercase letters, then a digit or
        // symbol, then the capitals; for example '4' gives "df4DF".
        switch(key.name.charAt(0))
        {
            case '0':
                result = "0 .@/:[]<>(){}~=_^%;`\"&$-+|\\";
                break;
            case '1':
                result = "er1ER";
                break;
            case '2':
                result = "ty2TY";
                break;
            case '3':
                result = "ui3UI";
                break;
            case '4':
                result = "df4DF";
                break;
            case '5':
                result = "gh5GH";
                break;
            case '6':
                result = "jk6JK";
                break;
            case '7':
                result = "cv7CV";
                break;
            case '8':
                result = "bn8BN";
                break;
            case '9':
                result = "m9M";
                break;

            case '*':
                result = "*";
                break;
                
            case 'q':
            	result = "qw!QW";
            	break;
            case 'a':
            	result = "as?AS";
            	break;

            case 'z':
            	result = "zxZX";
            	break;

            case 'l':
            	result = "l,L";
            	break;
            
            case 'o':
                result = "op.OP";
                break;
                
            default:
            	result = null;
        }

        return result;
    }
    
    public static boolean isDeleteKey(Key key)
	{
    	// A key counts as delete purely by its code being the backspace character; its name is
    	// ignored.
    	return (key.code == '\b');
	}

    public static Key getDeleteKey()
	{
    	return new Key('\b', 0, "BACKSPACE");
	}

    public static boolean isEnterKey(Key key)
    {
    	// Either the newline code or a key named exactly "TRACKBALL" counts as enter, so a
    	// trackball press needs no particular code.
    	return (key.code == '\n' || "TRACKBALL".equals(key.name));
    }

    public static Key getEnterKey()
    {
    	return new Key('\n', Canvas.FIRE, "ENTER");
    }
    
    private static String charSet = null;

    public static String getCharset()
    {
    	// When the device reports no encoding, charSet stays null and the property is read again
    	// on the next call.
    	if (null == charSet)
    	{
	        charSet = System.getProperty("microedition.encoding");
	        charSet = checkCharset(charSet);
    	}
    	
    	return charSet;
    }
    
    public static String checkCharset(String charset)
    {
    	// Null passes through unchanged; otherwise the name is lowercased and a hyphen is inserted
    	// after a bare "iso" or "utf" prefix, so "UTF8" becomes "utf8" and then "utf-8", while
    	// "utf-8" is left as is.
    	if (null != charset)
        {
        	charset = charset.toLowerCase();
        	charset = StringHelper.underscoreToHyphen(charset);
        	
        	// Hard code commonly used synonyms
        	if (charset.startsWith("iso") && !charset.startsWith("iso-"))
        	{
        		charset = charset.substring(3);
        		charset = new StringBuffer().append("iso-").append(charset).toString();
        	}
        	else if	(charset.startsWith("utf") && !charset.startsWith("utf-"))
        	{
        		charset = charset.substring(3);
        		charset = new StringBuffer().append("utf-").append(charset).toString();
        	}
        }
    	return charset;
    }
    
    public static int checkKeyBoard(int kt)
    {
    	// Only the upper bound is checked: 5 becomes BB_QWERTY (0), while negative values are
    	// returned unchanged.
    	if (kt >= Platform.Keyboard.MAX_TYPES)
    		kt = Platform.Keyboard.BB_QWERTY;
    	
    	return kt;
    }
}
