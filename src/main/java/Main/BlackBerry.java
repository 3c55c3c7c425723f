/*
 * Holds one compile-time flag, supportFile, set true; its private constructor blocks
 * instantiation.
 */
package Main;

public class BlackBerry
{
    public static final boolean supportFile = true;

    private BlackBerry()
    {
    }
}
