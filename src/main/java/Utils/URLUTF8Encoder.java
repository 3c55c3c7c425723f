package Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes form values as application/x-www-form-urlencoded text in UTF-8. The host runs on Java
 * SE, so the work is handed to java.net.URLEncoder.
 */
public class URLUTF8Encoder
{
    public static String encode(String s)
    {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
