package Utils;

public class IntMath
{
	//---------------------------------------------------------------------------
	// Constants.
	//---------------------------------------------------------------------------

    // Effectively a table with 0->PI/2 values scaled into the range 0->(2^16)-1
    private static final short[] quarterSineTable = new short[]{
        0, 1608, 3215, 4821, 6423, 8022, 9616, 11204, 12785, 
        14359, 15923, 17479, 19024, 20557, 22078, 23586, 25079, 
        26557, 28020, 29465, 30893, 32302, -31844, -30475, -29127, 
        -27800, -26497, -25217, -23961, -22730, -21525, -20347, 
        -19196, -18072, -16978, -15912, -14876, -13871, -12897, 
        -11955, -11045, -10168, -9324, -8514, -7739, -6998, -6293, 
        -5623, -4989, -4392, -3831, -3308, -2822, -2374, -1965, 
        -1593, -1260, -965, -710, -493, -316, -178, -79, -20
    };
    
 
	//---------------------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------------------
	
	/**
	 * Private to prevent instantiation.
	 */
	private IntMath()
	{
	}
	
	
	//---------------------------------------------------------------------------
	// Interface.
	//---------------------------------------------------------------------------

    /**
     * Integer-input sine method.
     * @param theta Angle value in range of 0->65536 which is "scaled" into
     * the range 0->2PI.
     * @return A value in the range (2^16)-1 -> -(2^16), which is a
     * scaled repreentation of the return value range -1 to 1.
     */
    public static int sin(int theta)
    {
        // Extract the lower 8 bits
        int proportion = theta & 0xFF;
            
        // Extract the upper 8 bits
        theta = theta >>> 8;

        // Compute the next table index to interpolate with
        int theta2 = theta+1;

        // Grab the first of the two table values to interpolate with
        theta = sinLookup(theta >>> 6 & 3,
                           theta & 0x3F);

        // Grab the second of the two table values to interpolate with
        theta2 = sinLookup(theta2 >>> 6 & 3,
                           theta2 & 0x3F);

        // Return the interpolation
        return (((256 - proportion) * theta) + 
                (proportion * theta2)) >> 8;
    }

    /**
     * Integer-input cosine method.
     * @param theta Angle value in range of 0->65536 which is "scaled" into
     * the range 0->2PI.
     * @return A value in the range (2^16)-1 -> -(2^16), which is a
     * scaled repreentation of the return value range -1 to 1.
     */
    public static int cos(int theta)
    {
        return sin(theta + 16384);
    }

    /**
     * An internal function utilized by the sin method to retrieve a 
     * single value from the sine table.
     * @return A value in the range (2^16)-1 -> -(2^16), which is a
     * scaled repreentation of the return value range -1 to 1.
     */
    private static int sinLookup(int quad, int index)
    {
        int r;
        if ((quad & 1) == 0)
        {
            r = quarterSineTable[index];
            r &= 0xFFFF;
        } 
        else
        {
            if (index == 0)
                r = 65536;
            else
            {
                r = quarterSineTable[64 - index];
                
                // Remove effect of sign extension
                r &= 0xFFFF;
            }
        }

        // Negate for the lower half of the circle (quadrants 2 and 3).
        return r * (1 - (quad & 2));
    }
    
    
    /**
     * Calculates the square root of a number, e.g. 144 -> 12.
     */
    public static int sqr(int n)
    {
        // Check if negative.
        boolean neg = false;
        if (n < 0)
        {
            neg = true;
            n = -n;
        }
        
        // Use a binary search.
        final int maxSqr = 46343;
        int highAttempt = maxSqr;
        int lowAttempt = 0;
        do
        {
            // Check middle.
            int attempt = (highAttempt + lowAttempt)/2;
            int result = attempt * attempt;
            
            // Store results. A square past the largest int wraps below zero.
            if (result > n || result < 0)
            {
                highAttempt = attempt;
            }
            else
            {
                lowAttempt = attempt;
            }
        }
        while (highAttempt - lowAttempt > 1);
        
        // Return result.
        if (neg)
            return -lowAttempt;
        else
            return lowAttempt;
    }
    
    
    /**
     * Calculates the square root of a number, e.g. 144 -> 12.
     */
    public static long sqr(long n)
    {
        // Check if negative.
        boolean neg = false;
        if (n < 0)
        {
            neg = true;
            n = -n;
        }
        
        // Use a binary search.
        final long maxSqr = 3037000501L;
        long highAttempt = maxSqr;
        long lowAttempt = 0;
        do
        {
            // Check middle.
            long attempt = (highAttempt + lowAttempt)/2;
            long result = attempt * attempt;
            
            // Store results. A square past the largest long wraps below zero.
            if (result > n || result < 0)
            {
                highAttempt = attempt;
            }
            else
            {
                lowAttempt = attempt;
            }
        }
        while (highAttempt - lowAttempt > 1);
        
        // Return result.
        if (neg)
            return -lowAttempt;
        else
            return lowAttempt;
    }
    
    
    /**
     * Calculates the power (a ** b) of an integer.
     * Note: 0**0 returns 1, which is non-standard.
     */
    public static long power(int x, int y) 
    {
        // Do a bitwise check
        // on each digit of y from LSB to MSB
        int b = y;
        long p = 1;
        
        // Start assuming power is 1.
        // As digits of y are checked,
        // b will move right so new LSB
        long powerN = x;
        while (b != 0) 
        {
            if ((b & 0x01) != 0) 
            {
                // We have a set bit, multiply the cumulative product
                // with the current power of n
                // n^1, then n^2, then n^4, etc.
                p *= powerN;
            }
    
            // shift right
            b>>>=1;
            powerN *= powerN;
        }
        
        return p;
    }
}
