package Sites;

/**
 * A content-independent way to deal with IO problems.  
 */

public class LoadException  extends Exception
{
    // Cause is one of these:
    public static final int CAUSE_ENCODING_CHANGED   = 0;
    public static final int CAUSE_IO_EXCEPTION       = 1;

    // Specific error code
    public int cause;
    
    /**
     * cause should be one of the CAUSE_ constants; nothing here checks it.
     */
    public LoadException(int cause, String s)
    {
        super(s);
        this.cause=cause;
    }
}
