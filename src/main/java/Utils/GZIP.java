package Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip-encoded HTTP body. The host runs on Java SE, so the work is handed to
 * java.util.zip.
 */
public class GZIP
{
    public static byte[] inflate(byte[] gzipData) throws IOException
    {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipData));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
