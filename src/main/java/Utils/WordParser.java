package Utils;

/**
 * A word parser parses a text string word by word.
 */
public class WordParser
{
   private static final char SPACE = ' ';
   protected String text;
   private int startIndex;
   private boolean parsedAll = false;

   
   /**
    * WordParser constructor creates an instance against 
    * the text specified, trimmed of surrounding spaces.
    */ 
   public WordParser (String text)
   {
      this.text = text.trim();
   }

   
   /**
    * Gives you the next word of text
    *
    * @return String the next available word, null if no more text
    */
   public  String nextWord()
   {
      
      if (parsedAll)
      {
         return null;
      }
           
      int endIndex = text.indexOf(SPACE, startIndex);
      
      while (endIndex == startIndex)
      {
         ++startIndex;
         endIndex = text.indexOf(SPACE, startIndex);
      }
      
      if (endIndex > -1)
      {
         String word = text.substring(startIndex, endIndex);
         startIndex = endIndex + 1;
         return word;
      }      
      
      parsedAll = true;
      
      return text.substring(startIndex);
   }
}
