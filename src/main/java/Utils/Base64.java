package Utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding for the HTTP Basic authorization header. The host runs on Java SE, so the work is
 * handed to java.util.Base64.
 */
public class Base64
{
    public static String encode(String s)
    {
        byte[] bytes;
        try {
            bytes = s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
