package Utils;

import Main.Preferences;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Looks up the user interface messages by key. The messages for a locale are read from the
 * resource /Res/lang/<locale>.txt, one "key=text" line each, when that resource is present. A key
 * with no message is returned as it is, so the result is never null.
 */
public class LocalizationSupport
{
    private static Hashtable messages = null;

    public static synchronized String getMessage(String key)
    {
        if (messages == null) messages = load(Preferences.getLocale());
        String msg = (String) messages.get(key);
        return (msg != null) ? msg : key;
    }

    /**
     * Drops the loaded messages, so the next lookup reads those of the current locale.
     */
    public static synchronized void reset()
    {
        messages = null;
    }

    private static Hashtable load(String locale)
    {
        Hashtable table = new Hashtable();
        if (locale == null) return table;
        try {
            InputStream in = LocalizationSupport.class.getResourceAsStream("/Res/lang/" + locale + ".txt");
            if (in == null) return table;
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                if (c == '\n' || c == -1) {
                    String s = line.toString();
                    int eq = s.indexOf('=');
                    if (eq > 0) table.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
            Main.Globals.handleTrap(e);
        }
        return table;
    }
}
