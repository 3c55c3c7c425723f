package Utils;

import Main.Globals;

/**
 * This class provides helper methods to encode and decode product keys.
 */
public class Encode
{
	//---------------------------------------------------------------------------
	// Constants.
	//---------------------------------------------------------------------------
	
	// Debug.
	private static final boolean DEBUG = false;
	
	// Prime multiplier.
	private static final long PRIME_MULTIPLIER = 499;
	
	
	//---------------------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------------------
	
	/**
	 * Private to prevent instantiation.
	 */
	private Encode()
	{
	}
	
	
	//---------------------------------------------------------------------------
	// Interface.
	//---------------------------------------------------------------------------
	
	/**
	 * Encodes a number into a string key.
	 * 
	 * @param num Number to encode.
	 * 
	 * @return Encoding of number as a string key.
	 */
	public static String numToKey (long num)
	{
		// Multiply by a prime.
		num = num * PRIME_MULTIPLIER;
		String numString = String.valueOf(num);
		
		// Reverse.
		return String.valueOf(reverseChars(numString.toCharArray()));
	}
	
	
	/**
	 * Decodes a key string into a number.
	 * 
	 * @return Number encoded in key.
	 */
	public static long keyToNum (String key)
	{
		// Reverse.
		String numString = String.valueOf(reverseChars(key.toCharArray()));

		// Parse.
		long num = 0;
		try
		{
			num = Long.parseLong(numString);
		}
		catch (NumberFormatException e)
		{
			// Not a number.
			Globals.handleTrap(e);
			return 0;
		}
		
		// Check for divisibility by prime.
		if (num != (num/PRIME_MULTIPLIER) * PRIME_MULTIPLIER)
			return 0;
		
		return num/PRIME_MULTIPLIER;
	}

	
	/**
	 * Returns a reversed copy of a character array.
	 * 
	 * @param input array.
	 */
	private static char[] reverseChars (char[] input)
	{
		char[] output = new char[input.length];
		for (int i = 0; i < input.length; i++)
		{
			output[i] = input[input.length - 1 - i];
		}
		
		return output;
	}
	
	
	/**
	 * Return true if the activation key is valid, otherwise return false.
	 * 
	 * @return  True if the activation key is valid, otherwise return false.
	 */
	public static boolean isActivationKey (String keyString)
	{
		try
		{
			// Check if master key.
			if (keyString.equals(Globals.MASTER_KEY_1))
				return true;
			if (keyString.equals(Globals.MASTER_KEY_2))
				return true;

			// Decode.
			long keyTimeStamp = Encode.keyToNum(keyString);
			int keyAge = (int) ((System.currentTimeMillis() - keyTimeStamp)/1000/3600/24);
			
			// Return false if key has expired.
			if (keyAge < 0 || keyAge >= 10)
				return false;
		}
		catch (Exception e)
		{
			// Bad key.
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Return true if the activation key is a demo-renew key, 
	 * otherwise return false.
	 * 
	 * <P>The key can be a valid activation key with a four-character
	 * prefix added. By applying such a key, the user can renew the
	 * demo.
	 *
	 * @param  keyString key to be checked.
	 * @return  True if key is in the form PREFIX_CORE, otherwise return false.
	 */
	public static boolean isDemoRenewKey (String keyString)
	{
		try
		{
			// Strip off prefix, leaving core.
			keyString = keyString.substring(4, keyString.length());
			// Is core an activation key?
			return isActivationKey(keyString);
		}
		catch (Exception e)
		{
			// Bad key.
			return false;
		}
	}
}
