/*
 * Walks a shared char array from a start index up to a limit, reading single characters, skipping
 * characters that are not visible non-space, and parsing optionally signed decimal longs; position
 * is the only field that changes. Static helpers cover null-aware and case-insensitive comparison,
 * in-place ASCII case changes on char arrays, zero padding, repetition and first-line extraction.
 * readQuoted copies a CharInput into a TextBuffer up to a terminator.
 */
package lib;

public final
class CharScanner 
extends StringUtil{
   private final char[] chars;
   private int position; 
   private final int limit; 

   /**
    * Lengths must match first; characters are then compared from the end, and only the second
    * string's characters go through toLowerAscii.
    */
   private static boolean regionEqualsIgnoreCase(String string, int length, String string1, int length1){
      if(length != length1) return false;
      while(--length >= 0) if(string.charAt(length) != Conversions.toLowerAscii(string1.charAt(length))) return false;
      return true;
      }
   
   public static boolean equalsIgnoreCase(final String str1,final String str2){  
        if(str1 == null) throw new NullPointerException();
       if(str2 == null) return false; 
       if(str1 == str2) return true;
       return regionEqualsIgnoreCase(str1,str1.length(),str2,str2.length());  
        }
    
    public static boolean endsWithChar(String str, char ch){
            if(isNullOrEmpty(str)) return false;
            if(str.charAt(str.length()-1) == ch) return true;
            return false;
        }
    
      public static String lowerCaseOrNull(String str){ 
        if(isNullOrEmpty(str)) return null;
        return new String(lowerCaseChars(str.toCharArray()));
       }
      
      public static char[] lowerCaseChars(final char[] chars){ int i; 
          if(chars == null) return null;
          for(i = chars.length; --i >= 0; chars[i] = Conversions.toLowerAscii(chars[i]));
          return chars;
          }
      
    /**
     * Changes only the first position characters, in place, from index position-1 down to 0; a
     * position of 0 changes nothing.
     */
    public static char[] upperCaseChars(final char[] chars,int position){ 
         while(--position >= 0) chars[position] = Conversions.toUpperAscii(chars[position]);
         return chars;
          }
    
    public final char peek(){ return (position < limit) ?  chars[position] : '\0'; }
    
     public final CharScanner skipWhitespace() { 
         while(position < limit && !CharClasses.isVisibleNonSpace(chars[position])) ++position;
         return this; 
         }
         
   /**
    * Unlike peek this tests position != limit, so position must never pass limit; at the limit it
    * returns '\0' without advancing.
    */
   public final char next(){ return (position != limit) ? chars[position++] : '\0'; }
   
   public CharScanner(final char[] chars,final int from,final int to){
        this.chars = chars; 
        this.position = from;
        this.limit = to;
        }
              
   /**
    * Example: on "  -42x" it skips the blanks, takes one sign, stops at x and parses "-42",
    * leaving position on x.
    */
   public final long readLong(){
        int begin;
        skipWhitespace(); 
        switch(chars[begin = position]){ case '-': case '+': ++position; break; }
        while(position < limit && CharClasses.isAsciiDigit(chars[position])) ++position;
        return Conversions.parseLong(chars,begin,position,10);
        }

   public static boolean equalsNullSafe(final String x, final String y){ return (x == null) ? ((y == null) ? true : false)  : ((y == null) ? false : x.equals(y)); }
   
   /**
    * Pads on the left with '0', so padLeft("7", 3) gives "007"; a value at least length long comes
    * back unchanged.
    */
   public static String padLeft(final String value, final int length){
        if(value.length() >= length) return value;
        return repeat('0',length-value.length()) + value;
        }
    
   public static String repeat(final char value,final int length){
        final char[] chars;
            chars = new char[length]; 
            fill(value,length,chars);
            return new String(chars);
        }
    
    private static char[] fill(char value, int position, final char[] chars){
            while(--position >= 0) chars[position] = value;
            return chars;
            }
    
    // Reads up to the terminator, descending into nested quotes; returns null at end of input.
    public static TextBuffer readQuoted(final CharInput input, final int quoteChar, final int terminator, TextBuffer buf, final char[] decBuffer, final boolean keepQuotes, final boolean unescape){
         int ch;  char decoded;
         if(buf == null)  buf = new TextBuffer(); 
         if(keepQuotes) buf.appendRepeated((char)quoteChar,1);
         // A quoteChar starts a nested read that appends the quote, its contents and the
         // terminator, so with '(' and ')' the input a(b)c) yields a(b)c.
         while((ch = input.read()) != terminator){
          if(ch == quoteChar){  readQuoted(input,quoteChar,terminator,buf,decBuffer,true,unescape);  continue;} 
           // End of input returns null, discarding what was gathered.
           if(ch < 0) return null; 
           if(unescape && ch == '\\'){
                     switch(ch=input.read()){
                         case 'u': decoded = (input.readInto(decBuffer,0,4) < 0) ? (char)0xFFFF : (char)Conversions.parseHexLong(decBuffer,0,4); break;
                         case 'b': decoded = '\b'; break;
                         case 'f': decoded = '\f'; break;
                         case 'n': decoded = '\n'; break;
                         case 'r': decoded = '\r'; break;
                         case 't': decoded = '\t'; break;
                         default: decoded = (char)ch;
                         }
                     buf.appendRepeated(decoded,1);
          }else buf.appendCharRange(decBuffer,0,Character.toChars(ch,decBuffer,0));
           }
         if(keepQuotes) buf.appendRepeated((char)terminator,1);
         return buf;
        }

  /**
   * A '\r' before the newline is kept, e.g. "ab\r\ncd" gives "ab\r".
   */
  public static String firstLine(String value){ int position; return((position = value.indexOf('\n',0)) < 0) ? value : value.substring(0,position); }

}
