/*
 * Splits a string into words separated by spaces or newlines and counts lines as it reads,
 * optionally skipping comments that run from '#' to the end of the line. One word can be pushed
 * back and is returned by the next nextWord call. rest() returns all text not yet read.
 */
package net.milerel.common;

import java.io.IOException;
import java.io.StringReader;

public class SReader extends StringReader
{
   static final boolean DBG = false;
   /**
    * Holds one pushed-back word; a second pushBack replaces it.
    */
   String prev = null;
   static final char commentChar = '#';
   int line = 1;
   
   public SReader(String s)
   {
      super(s);
   }

   public int nextInt()
   {
      return Integer.parseInt(nextWord());
   }

   public int nextInt(boolean skipComment)
   {
      return Integer.parseInt(nextWord(skipComment));
   }

   public String nextWord()
   {
      return nextWord(false);
   }

   /**
    * Returns null at end of input or on a read error. Only space and newline separate words, so a
    * tab stays inside a word. With skipComment, '#' also ends a word and the rest of its line is
    * dropped: "a#b c\nd" yields "a", then "d". Without it, '#' is an ordinary character.
    */
   public String nextWord(boolean skipComment)
   {
      if (prev != null)
      {
         String res = prev;
         prev = null;
         
         return res;
      }
      
      int ch;
      
      try
      {
         boolean comment = false;
         
         do
         {
            ch = read();
            if (ch == commentChar)
               comment = true;
            if (ch == '\n')
            {
               line++;
               comment = false;
            }
         }
         while (ch == ' ' || ch == '\n' || (skipComment && comment && ch >= 0));
         
         
         if (ch < 0)
            return null;
      }
      catch (IOException e)
      {
         return null;
      }
      StringBuffer sb = new StringBuffer();
      while (ch >= 0 && ch != ' ' && ch != '\n' && (!skipComment || ch != commentChar))
      {
         sb.append((char) ch);
         try
         {
            ch = read();
         }
         catch (IOException e)
         {
            return null;
         }
      }
      
      if (skipComment && ch == commentChar) // skip to end of line
      {
         for (;;)
         {
            try
            {
               ch = read();
            }
            catch (IOException e)
            {
               return null;
            }
            
            if (ch == '\n' || ch < 0)
               break;
         }
      }
      
      // The newline that ends a word is consumed here, so it is counted now.
      if (ch == '\n')
      {
         line++;
      }

      return sb.toString();
   }

   public int getLine()
   {
      return line;
   }
   
   public void pushBack(String val)
   {
      prev = val;
   }

   /**
    * Returns the unread text exactly as it is, up to the end of input. A pushed-back word is not
    * included and stays pending.
    */
   public String rest()
   {
      StringBuffer sb = new StringBuffer();
      for (;;)
      {
         int ch;
         try
         {
            ch = read();
            if (ch < 0)
               break;
            sb.append((char) ch);
         }
         catch (IOException e)
         {
            return null;
         }
      }
      
      return sb.toString();
   }
}
