package Utils;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class StringHelper
{
	//---------------------------------------------------------------------------
	// Constants.
	//---------------------------------------------------------------------------
	
	// Debug.
	private static final boolean DEBUG = false;
	
	
	//---------------------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------------------
	
	/**
	 * Private to prevent instantiation.
	 */
	private StringHelper()
	{
	}
	
	
	//---------------------------------------------------------------------------
	// Interface methods.
	//---------------------------------------------------------------------------
	
	/** 
	 * Helper function breaks text into lines such that no more
	 * than availablePixels are used by text in any line.
	 * 
	 * Returns array of lines, returns null if text is null.
	 */
	public static String[] breakIntoLines (String text, Font textFont, 
										   int availablePixels)
	{
		// Check input.
		if (isNull(text) || textFont == null || availablePixels <= 0)
			return null;
		
		// Parse text into words.
		Vector lines = new Vector();
		String nextLine = null;
		WordParser parser = new WordParser(text);
		String word = parser.nextWord();
		StringBuffer candidateLineBuff = new StringBuffer();
		
		// Split text into words.
		String candidateLine = null;
		while (word != null && word.length() > 0)
		{
			// Build a candidate line.
			if (candidateLineBuff.length() > 0)
				candidateLineBuff.append(' ');
			candidateLineBuff.append(word);

			// Does the candidate fit?
			candidateLine = candidateLineBuff.toString();
			if (textFont.stringWidth(candidateLine) <= availablePixels)
			{
				nextLine = candidateLine;
				word = parser.nextWord();
			}
			else
			{
				// Write out old line and start new.
				if (nextLine != null && nextLine.length() > 0)
				{
					// Write out old line.
					lines.addElement(nextLine);

					// Reset and start new.
					nextLine = null;
					candidateLineBuff.delete(0, candidateLineBuff.length());
					
					// Keep word for next line.
					continue;
				}
				else
				{
					// Word by itself doesn't fit, so break it up, at least one character a line.
					boolean tooLong = true;
					int truncateAt = word.length();
					String line = word;
					while (tooLong && truncateAt > 1)
					{
						truncateAt--;
						line = word.substring(0, truncateAt);
						
						// Does it fit now?
						if (textFont.stringWidth(line) <= availablePixels)
							tooLong = false;
					}
					
					// Write out found line.
					lines.addElement(line);
					
					// Reset and start new.
					candidateLineBuff.delete(0, candidateLineBuff.length());
					if (truncateAt < word.length())
					{
						word = word.substring(truncateAt);
					}
					else
					{
						// A single character that does not fit has a line of its own.
						candidateLine = null;
						word = parser.nextWord();
					}
				}
			}
		}
		
		// Write out last line.
		if (candidateLine != null && candidateLine.length() > 0)
		{
			lines.addElement(candidateLine);
		}
		
		// Convert lines vector to array.
		String[] returnValue = null;
		if (lines.size() > 0)
		{
			returnValue = new String[lines.size()];
			lines.copyInto(returnValue);
		}
		
		return returnValue;
	}
	
	
	/**
	 * Determines if a string contains non-whitespace characters.
	 */
	public static boolean hasNonWhite (String str)
	{ 
		// Check for blank string.
		if (isNull(str))
			return false;
			
		for (int i = 0; i < str.length(); i++)
		{ 
			char c = str.charAt(i); 
			if (c == ' ' || c == '\r' || c == '\n' || c == '\b' || c == '\t') 
			{ 
				continue;
			} 
			else
			{ 
				return true; 
			} 
		} 
		
		return false; 
	} 
	
	
	/**
	 * Determines if a string is null or empty.
	 */
	public static boolean isNull(String str)
	{
		if((str != null) && !str.equals(""))
			return false;
		else
			return true;
	}
	
	
	/**
	 * Strips from a string any internal line breaks.
	 */
	public static String stripBreaks (String text)
	{
		// Clear out break characters.
		StringBuffer inBuf = new StringBuffer(text);
		StringBuffer outBuf = new StringBuffer();
		boolean inSpace = false;
		for (int i = 0; i < inBuf.length(); i++)
		{
			// Get next character.
			char c = inBuf.charAt(i);
			
			// Replace breaks with spaces.
			if (c == '\r' || c == '\n')
			{
				c = ' ';
			}
			
			// Don't add consecutive spaces.
			if ((c != ' ') || (c == ' ' && !inSpace))
			{
				outBuf.append(c);
			}
			
			// Set up for next iteration.
			if (c == ' ')
			{
				inSpace = true;
			}
			else
			{
				inSpace = false;
			}
		}
		
		return outBuf.toString();
	}
	
	
	/**
	 * Returns an array of string tokens.
	 */
	public static String[] getTokens(String sentence, String delimiter)
	{
		if (isNull(sentence) || isNull(delimiter))
			return null;
		
		// Cound number of tokens.
		int nextDelimit;
		int numTokens = 1;
		String tmpString = sentence;
		while (!StringHelper.isNull(tmpString))
		{
			nextDelimit = tmpString.indexOf(delimiter);
			if (nextDelimit == -1)
				break;
			numTokens++;
			tmpString = tmpString.substring(nextDelimit + delimiter.length());
		}
		
		// Create array for tokens.
		String[] tokens = new String[numTokens];
		
		// Parse tokens.
		for (int i = 0; i < numTokens; i++)
		{
			nextDelimit = sentence.indexOf(delimiter);
			if (nextDelimit != -1)
			{
				tokens[i] = sentence.substring(0, nextDelimit);
				tokens[i] = tokens[i].trim();
				sentence = sentence.substring(nextDelimit + delimiter.length());
			}
			else
			{
				tokens[i] = sentence.trim();
			}
		}
		
		return tokens;
	}
	
	
	/**
	 * Returns an array of string tokens.  (Similar to getTokens
	 * but only splits at first occurence of delimiter.)
	 */
	public static String[] splitString (String sentence, String delimiter)
	{
		if (isNull(sentence) || isNull(delimiter))
			return null;
		
		// Create array for tokens.
		sentence = sentence.trim();
		String[] tokens = new String[2];
			
		// Parse tokens.
		int nextDelimit = sentence.indexOf(delimiter);
		if (nextDelimit != -1)
		{
			tokens[0] = sentence.substring(0, nextDelimit);
			tokens[0] = tokens[0].trim();
			tokens[1] = sentence.substring(nextDelimit + delimiter.length());
			tokens[1] = tokens[1].trim();
		}
		else
		{
			tokens[0] = sentence;
		}
		
		return tokens;
	}
	
	
	/**
	 * Returns a string representing the given time as a date.
	 */
	public static String timeToDate(long time)
	{
		// Create new new date.
		Date date = new Date();
		date.setTime(time);
		
		return date.toString();
	}


	/**
	 * Translates underscores in a string to dashes.
	 */
	public static String underscoreToHyphen (String text)
	{
		// Copy characters.
		StringBuffer inBuf = new StringBuffer(text);
		StringBuffer outBuf = new StringBuffer();
		for (int i = 0; i < inBuf.length(); i++)
		{
			// Get next character.
			char c = inBuf.charAt(i);
			
			// Replace underscores with dashes.
			if (c == '_')
			{
				c = '-';
			}
			
			outBuf.append(c);
		}
		
		return outBuf.toString();
	}
	
	
	/**
	 * Performs a case sensitive comparison.
	 */
	public static boolean equals (String s1, String s2)
	{
		// Quick check if one object is empty.
		if (isNull(s1) && !isNull(s2) || !isNull(s1) && isNull(s2))
		{
			return false;
		}
		
		// Check if both are empty.
		if (isNull(s1) && isNull(s2))
		{
			return true;
		}
		
		// Compare strings.
		if (s1.equals(s2))
		{
			return true;
		}
		
		// Strings not equal.
		return false;
	}

	
	/**
	 * Performs a case insensitive comparison.
	 */
	public static boolean equalsIgnoreCase (String s1, String s2)
	{
		// Quick check if one object is empty.
		if (isNull(s1) && !isNull(s2) || !isNull(s1) && isNull(s2))
		{
			return false;
		}
		
		// Check if both are empty.
		if (isNull(s1) && isNull(s2))
		{
			return true;
		}
		
		// Compare in lower case.
		if (s1.toLowerCase().equals(s2.toLowerCase()))
		{
			return true;
		}
		
		// Strings don't match.
		return false;
	}
}
