/*
 * Converts between numbers and their text forms with hand-written loops: decimal and hex encoding
 * and parsing, byte-unit scaling, elapsed-time and calendar formatting, and lenient coercion of
 * loosely typed values. The parsers share a pattern: an optional sign char handled by a
 * fall-through switch, then digit accumulation through digitValue, which throws
 * IllegalArgumentException on any non-digit. The xxxOr helpers return alt for null or empty text,
 * take Number values directly and parse other values from their String form. coerce picks among
 * these helpers by the target class.
 */
package lib;

import java.util.Arrays;
import java.util.Calendar;

/** Numeric/string encoding, hex, scaled units, durations/dates and
 *  property-coercion helpers. */
public final class Conversions {
    /**
     * Only 'A'..'Z' and 'a'..'z' shift by 32; every other char, non-ASCII letters included, comes
     * back unchanged.
     */
    public static char toLowerAscii(char c) { return c >='A' && c <= 'Z' ? (char) (c + 32) : c; }
    public static char toUpperAscii(char c) { return c >= 'a' && c <= 'z' ? (char) (c - 32) : c; }

    /**
     * decimals acts as a scale factor rather than a digit count. 100 keeps two fractional digits
     * by truncation: 1.239 becomes (long)123.9 = 123, then 1.23. A value of 1 or less drops the
     * fraction entirely.
     */
    private static String formatNumber(double f, int decimals) {
        if (decimals <= 1) return Long.toString((long) f);
        double d = (long)(f * decimals) / (double)decimals;
        return Double.toString(d);
    }

    /** Scale number down by the divisor and append the matching unit suffix; lower-case suffixes unless the divisor is 1024 */
    public static String formatScaled(double number, int decimals, int divisor) {
        // There are eight suffixes in order of growing powers. For any divisor other than 1024
        // they are lowered in place, so a divisor of 1000 gives b, k, m and so on.
        char[] chars = "BKMGTPEZ".toCharArray();
        if (divisor != 1024) CharScanner.lowerCaseChars(chars);
        // The loop divides until the number is below the divisor. For formatSize(1536), 1536 is
        // not below 1024, so it becomes 1.5 and index 1 returns "1.5K". Past the eighth suffix the
        // result carries 'Y'.
        for (int i = 0; i < chars.length; i++) {
            if (number < divisor)
                return formatNumber(number, decimals) + chars[i];
            number /= divisor;
        }
        return formatNumber(number, decimals) + 'Y';
    }

    public static String formatSize(double size) {
        return formatScaled(size, 100, 1024);
    }

    /**
     * Accepts both lower- and upper-case hex letters; any other char throws, with that char as the
     * message.
     */
    private static int hexDigitValue(int c) {
        if (MathUtil.inRange(c, '0', '9')) return c - '0';
        else if (MathUtil.inRange(c, 'a', 'f')) return 10 + (c - 'a');
        else if (MathUtil.inRange(c, 'A', 'F')) return 10 + (c - 'A');
        else throw new IllegalArgumentException(String.valueOf((char) c));
    }

    public static int decimalDigitValue(int c) {
        if (MathUtil.inRange(c, '0', '9')) return c - '0';
        else throw new IllegalArgumentException(Character.toString((char)c));
    }

    /**
     * Any radix other than 16 is treated as decimal.
     */
    private static int digitValue(int c, int radix) {
        return radix == 16 ? hexDigitValue(c) : decimalDigitValue(c);
    }

    /**
     * Values 10 to 15 become lower-case letters; a value above 15 throws.
     */
    public static char hexDigitChar(int value) {
        if (value <= 9) return (char)('0' + value);
        else if (value <= 15) return (char)('a' + (value - 10));
        throw new IllegalArgumentException(String.valueOf(value));
    }

    /**
     * Write the hex representation of l into the given char[], using a given number of digits.
     * @see #parseHexLong(char[], int, int)
     */
    public static char[] writeHex(long l, char[] chars, int digits) {
        // Fills chars from the right, taking the lowest nibble first, so l=0x1a with digits 4
        // gives "001a". Bits above the lowest 4*digits are ignored.
        int pos = 0;
        while ( --digits >= 0) {
            var value = (byte)((l >>> pos) & 0xf);
            chars[digits] = hexDigitChar(value);
            pos+= 4;
        }
        return chars;
    }

    /** Get the most compact possible hex String representation of the given value*/
    private static String toHexChars(long value, char[] charBuf) {
        // Zero needs its own case, because the leading-zero skip below would strip all eight zeros
        // and leave an empty string.
        if (value == 0) return "0";
        writeHex(value, charBuf, MathUtil.min(16, charBuf.length));
        // At most 8 leading zeros are stripped; with the 8-char buffer from toHex, 26 is written
        // as "0000001a" and returned as "1a".
        int skip = 0;
        for (int digits=charBuf.length;
             skip < 8 && charBuf[skip] == '0'; skip++)
            continue;
        return new String(charBuf, skip, charBuf.length - skip);
    }

    /**
     * Get a hex-encoded string equivalent of the given numeric value
     */
    public static String toHex(int value) {
        // A negative int is sign-extended to long, but only 8 digits are written, so -1 gives
        // "ffffffff".
        return toHexChars(value, new char[8]);
    }

    /**
     * Parse a hex-encoded value into an int.
     * @see #parseHexLong(char[], int, int)
     */
    public static int parseHex(String str) {
        // The long result is narrowed to int, so "ffffffff" parses to -1.
        return (int)parseHexLong(str.toCharArray(), 0,str.length());
    }

    /**
     * Parse a hex-encoded value.
     *
     * @param chars - char buffer to parser
     * @param start - start offset
     * @param end - end offset - or -1 to indicate the actual end of the buffer
     * @return parsed long value
     */
    public static long parseHexLong(char[] chars, final int start, int end) {
        long value  = 0;
        int pos = 0;
        if (end < 0) end = chars.length;
        // Walks backwards from the last char, shifting each digit 4 bits further left: "1a" gives
        // 10 + (1 << 4) = 26. No sign is accepted, and a prefix such as 0x throws on the 'x'.
        while ( --end >= start) {
            value|= (long)hexDigitValue(chars[end]) << pos;
            pos+= 4;
        }
        return value;
    }

    /**
     * Encode an integer value as text
     * @param i   the numeric value to encode
     * @param box the character box
     * @return the digit count of the numeric value encoded
     */
    public static int writeDecimal(int i, char[] box) {
        // The box must hold at least 5 chars, and values outside 0..65535 throw.
        if (i < 0 || i > 65535) throw new IllegalArgumentException(String.valueOf(i));
        if (i <= 9) {
            box[0] = (char)(i + '0');
            return 1;
        }
        final int digits;
        // The digit count is fixed first so that digits can be written from the right end of the
        // box.
        if (i <= 99) digits = 2;
        else if (i <= 999) digits = 3;
        else if  (i <= 9999) digits = 4;
        else digits = 5;
        int pos = digits;

        do {
            // Multiplying by 52429 and shifting by 19 divides exactly by 10 across this range:
            // 1234 gives 123, leaving digit 4. The shift must be unsigned, because 65535*52429 =
            // 3,435,934,515 exceeds Integer.MAX_VALUE while staying below 2^32.
            final int next = (i * 52429) >>> 19;
            final int digit = i - (10 * next);
            box[--pos] = (char)(digit + '0');
            i = next;
        } while (i != 0);
        return digits;
    }

    /** optimized conversion from an integer to char[], in range [0, 65535] */
    public static char[] toDecimalChars(int i) {
        char[] box = new char[5];
        // Trims the 5-char box down to the digit count.
        return Arrays.copyOf(box, writeDecimal(i, box));
    }

    /** optimized conversion from an integer to String, in range [0, 65535] */
    public static String toDecimalString(int i) {
        char[] box = new char[5];
        int size = writeDecimal(i, box);
        return new String(box, 0, size);
    }

    /**
     * Parse an integer value with a minus (-, U+002D), or a plus (+, U+002B) prefix, or parses unsigned values.
     *
     * @param chars - char buffer to parser
     * @param start - start offset
     * @param end - end offset
     * @return parsed long value
     */
    public static long parseLong(char[] chars, int start, int end, int base) {
        int pos = start;
        long value = 0;
        boolean minus = false;
        // The '-' case falls through into '+', so either sign char is skipped. chars[start] must
        // exist even when the range is empty.
        switch (chars[pos]) {
            case '-':
                minus = true;
            case '+': pos++;
        }
        // Accumulates value*base+digit. Base 16 accepts hex digits; every other base accepts
        // decimal digits only.
        while (pos < end)
            value = (value * base) + digitValue(chars[pos++], base);
        return minus ? -value
                     :  value;
    }

    /**
     *
     * @param chars - char buffer to parser
     * @param start - start offset
     * @param end - end offset
     * @return the decoded int value
     */
    public static int parseInt(char[] chars, int start, int end) {
        return (int) parseLong(chars , start, end, 10);
    }

    public static double parseDouble(char[] chars, int start, int end) {
        int pos = start;
        double value = 0;
        boolean minus = false;
        switch (chars[pos]) {
            case '-':
                minus = true;
            case '+': pos++;
        }

        // An index of 0 or below from indexOf takes the integer-only branch, which reads every
        // char up to end as a digit.
        final int dot = ArrayUtils.indexOf(chars, pos, end, '.');
        if (dot <= 0) {
            for (int i = pos; i < end; i++)
                value = (value * 10) + digitValue(chars[i], 10);
        } else {
            for (int i = pos; i < dot; i++)
                value = (value * 10) + digitValue(chars[i], 10);

            double rem = 0;
            for (int i = dot+1; i < end; i++) {
                rem = (rem * 10) + digitValue(chars[i], 10);
            }
            // The fraction digits are read as one integer and divided by 10 to the power of their
            // count. For "-1.25": minus is set, the integer part is 1, rem is 25, and (5-2)-1 = 2
            // digits gives 0.25, so the result is -1.25.
            value+= rem / Math.pow(10, (end - dot) - 1);
        }
        return minus ? -value : value;
    }

    private static double parseDoubleRange(String str,final int start, final int end) {
        int pos = start;
        double value = 0;
        boolean minus = false;
        // The sign is read at index 0, which matches the start of 0 that every caller in this
        // class passes.
        switch (str.charAt(0)) {
            case '-':
                minus = true;
            case '+': pos++;
        }

        int dot =str.indexOf('.', pos);
        // A dot at or past end lies outside the range, so it is treated as absent.
        if (dot >= end) dot = -1;
        if (dot <= 0) {
            for (int i = pos; i < end; i++)
                value = (value * 10) + digitValue(str.charAt(i), 10);
        } else {

            for (int i = pos; i < dot; i++)
                value = (value * 10) + digitValue(str.charAt(i), 10);

            double rem = 0;
            for (int i = dot+1; i < end; i++) {
                rem = (rem * 10) + digitValue(str.charAt(i), 10);
            }
            value+= rem / Math.pow(10, (end - dot) - 1);
        }
        return minus ? -value : value;
    }

    private static long parseLongRange(String str,int start, int end) {
        int pos = start;
        long value = 0;
        boolean minus = false;
        switch (str.charAt(0)) {
            case '-':
                minus = true;
            case '+': pos++;
        }
        while (pos < end)
            value =  value * 10 + digitValue(str.charAt(pos++), 10);
        return minus ? -value
                     :  value;
    }

    public static float parseFloat(String str) {
        return (float) parseDoubleRange(str, 0, str.length());
    }

    public static int parseIntString(String str) {
        // No dot handling applies here, so "1.5" throws on the '.'.
        return (int) parseLongRange(str, 0, str.length());
    }

    /** parse elapsed time value, as h:mm:ss.nnn, into milliseconds
     * Example of a value: {@code 0:09:37.1437}
     */
    public static long parseTimeMillis(char[] chars, int start, int end) {
        long ms = 0;
        int pos = end;
        final int dot = ArrayUtils.lastIndexOf(chars, start, end, '.');
        if (dot > 0) {
            final int fracStart = dot+1;
            // The fraction digits are scaled to milliseconds: "1437" (four digits) times 10^(3-4)
            // is 143.7, truncated to 143, while a single "5" gives 500.
            ms = (long) (parseLong(chars, fracStart, end, 10) *
                    Math.pow(10, 3 - (end - fracStart)));
            pos = dot;
        }
        final int secOffset = ArrayUtils.lastIndexOf(chars, start, pos, ':');
        // With no colon, the result is only the fractional milliseconds.
        if (secOffset < 0) return ms;

        ms += 1000L * parseLong(chars, secOffset + 1, pos, 10);
        final int minOffset = ArrayUtils.lastIndexOf(chars, start, secOffset, ':');
        // With a single colon, the field before it is read as minutes; hours need two colons.
        if (minOffset < 0) return ms + 60000L * parseLong(chars, start, secOffset, 10);
        ms += 60000L * parseLong(chars, minOffset+1, secOffset, 10);
        final int hourOffset = start;
        // Full trace: "0:09:37.1437" gives 143 + 37*1000 + 9*60000 + 0*3600000 = 577,143 ms.
        ms += 3600000L * parseLong(chars, hourOffset, minOffset, 10);

        return ms;
    }

    /** convert a millisecond duration to hh:mm:ss */
    public static TextBuffer formatDuration(long millis, String timeSep, String msSep, boolean alwaysHours, TextBuffer buf) {
        buf.ensureCapacity(12);
        // A negative duration is written as the raw millisecond number, with no fields.
        if (millis < 0) {
            buf.appendLong(millis);
            return buf;
        }
        // For example, 3,723,045 ms gives sec 3723, min 62, hours 1, secs 3 and mins 2.
        long sec = millis / 1000L,
                min = sec / 60L,
                hours = min / 60L,
                secs = sec % 60L,
                mins = min % 60L;

        // Hours appear only when non-zero or when alwaysHours is set. They are padded to two
        // digits but never cut, so 100 hours prints as 100.
        if (hours > 0 || alwaysHours) {
            if (hours < 10) buf.appendRepeated('0', 1).appendLong(hours);
            else buf.appendLong(hours);
            buf.appendString(timeSep);
        }
        if (mins < 10) buf.appendRepeated('0', 1).appendLong(mins);
        else buf.appendLong(mins);

        buf.appendString(timeSep);

        if (secs < 10) buf.appendRepeated('0', 1).appendLong(secs);
        else buf.appendLong(secs);

        // The millisecond remainder is zero-padded to three digits; the example above with ":" and
        // "." becomes "01:02:03.045".
        if (msSep != null) {
            buf.appendString(msSep);
            long ms = millis % 1000L;
            if (ms < 100) {
                if (ms < 10) buf.appendRepeated('0', 2);
                else buf.appendRepeated('0', 1);
            }
            buf.appendLong(ms);
        }

        return buf;
    }

    public static TextBuffer formatDuration(long millis, String timeSep, String msSep, TextBuffer buf) {
        // This overload always prints the hours field.
        return formatDuration(millis, timeSep, msSep, true, buf);
    }

    public static String formatDateTime(long millis,
                                              String dateSep,
                                              String dateTimeSep,
                                              String timeSep,
                      Calendar c, TextBuffer buf) {
        // The Calendar passed in is set to millis, so a caller holding it sees its time changed.
        if (c == null) c = Calendar.getInstance();
        final Calendar fc = c;
        fc.setTimeInMillis(millis);
        if (buf == null) buf = new TextBuffer();

        // Calendar MONTH is 0-based, hence the +1. Each field goes through toDecimalString,
        // limited to 0..65535, and then padLeft with width 4 for the year and 2 for the rest.
        buf.appendString(CharScanner.padLeft(toDecimalString(fc.get(Calendar.YEAR)), 4))
                .appendString(dateSep).appendString(CharScanner.padLeft(toDecimalString(fc.get(Calendar.MONTH)+ 1),2))
                .appendString(dateSep).appendString(CharScanner.padLeft(toDecimalString(fc.get(Calendar.DAY_OF_MONTH)),2));

        buf.appendString(dateTimeSep);

        buf.appendString(CharScanner.padLeft(toDecimalString(fc.get(Calendar.HOUR_OF_DAY)),2))
                .appendString(timeSep).appendString(CharScanner.padLeft(toDecimalString(fc.get(Calendar.MINUTE)),2))
                .appendString(timeSep).appendString(CharScanner.padLeft(toDecimalString(fc.get(Calendar.SECOND)),2));

        // The whole buffer is returned, so any text already in a passed buf comes first.
        return buf.toString();
    }

    public static String formatDateTimeWith(long millis, Calendar c, TextBuffer buf){
        // The separators "-", " " and ":" give year-month-day hour:minute:second.
        return formatDateTime(millis, "-", " ", ":", c, buf);
    }

    public static String formatDateTimeNow(long millis) {
        return formatDateTimeWith(millis, Calendar.getInstance(), null);
    }

    private static long parseSeconds(String str) {
        // Only the text before the first dot is parsed, so "12.9" yields 12, with no rounding.
        final int ms = str.indexOf('.');
        if (ms >= 0)
            return parseLongRange(str, 0, ms);
        else
            return parseLongRange(str, 0, str.length());
    }

    public static String stringOr(Object value, String alt) {
        if (value == null) return alt;
        String str = String.valueOf(value);
        // An empty string form counts as missing, the same as null.
        if (str.length() == 0) return alt;
        return str;
    }

    public static boolean booleanOr(Object value, boolean alt) {
        if (value == null) return alt;
        if (value instanceof Boolean) return (boolean)value;
        // A Number is true only when its int value is exactly 1, so 2 and 0.5 are both false.
        if (value instanceof Number) return ((Number)value).intValue() == 1;
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        // The text match is case-sensitive, so "TRUE" and "yes" give false.
        return "1".equals(str) || "true".equals(str);
    }

    private static byte byteOr(Object value, byte alt) {
        if (value == null) return alt;
        if (value instanceof Number) return ((Number)value).byteValue();
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        // Text goes through parseSeconds, so a fraction is truncated, and the long is then
        // narrowed to byte.
        return (byte)parseSeconds(str);
    }

    private static short shortOr(Object value, short alt) {
        if (value == null) return alt;
        if (value instanceof Number) return ((Number)value).shortValue();
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        return (short)parseSeconds(str);
    }

    private static char charOr(Object value, char alt) {
        if (value == null) return alt;
        if (value instanceof Character) return ((Character)value);
        // A Number is taken as a char code, while text yields its first char.
        if (value instanceof Number) return (char) (((Number)value).intValue());
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        return str.charAt(0);
    }

    public static int intOr(Object value, int alt) {
        if (value == null) return alt;
        if (value instanceof Number) return ((Number)value).intValue();
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        // intOr("7.8") is 7 and intOr("") is alt.
        return (int)parseSeconds(str);
    }

    public static long longOr(Object value, long alt) {
        if (value == null) return alt;
        if (value instanceof Number) return ((Number)value).longValue();
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        return (long)parseSeconds(str);
    }

    public static float floatOr(Object value, float alt) {
        if (value == null) return alt;
        if (value instanceof Number) return ((Number)value).floatValue();
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        // Text is parsed with its full fraction, unlike in the integer helpers.
        return (float) parseDoubleRange(str, 0, str.length());
    }

    public static double doubleOr(Object value, double alt) {
        if (value == null) return alt;
        if (value instanceof Number) return ((Number)value).doubleValue();
        String str = String.valueOf(value);
        if (str.length() == 0) return alt;
        return parseDoubleRange(str, 0, str.length());
    }

    /**
     * Map {@code value} to the corresponding property-type (as an {@code Object}),
     * satisfied by the value-type represented by a raw class.
     *
     * @param value   the raw value
     * @param propClz prop class
     * @param alt     fallback used when the value is null or empty
     * @return the converted value, or {@code value} itself if the class is null or not supported.
     */
    public static Object coerce(Object value, Class propClz, double alt) {
        if (propClz == null) return value;
        if (propClz == String.class || CharSequence.class.isAssignableFrom(propClz)) {
            // String targets ignore alt and give null for null or empty input.
            return stringOr(value, null);
        } else if (propClz == int.class || propClz == Integer.class) {
            return intOr(value, (int)alt);
        } else if (propClz == boolean.class || propClz == Boolean.class) {
            // alt encodes the boolean default as 1 for true; any other number means false.
            return booleanOr(value, alt == 1);
        } else if (propClz == long.class || propClz == Long.class) {
            return longOr(value, (long) alt);
        } else if (propClz == byte.class || propClz == Byte.class) {
            return byteOr(value, (byte)alt);
        } else if (propClz == float.class || propClz == Float.class) {
            return floatOr(value, (float) alt);
        } else if (propClz == double.class || propClz == Double.class) {
            return doubleOr(value, alt);
        } else if (propClz == short.class || propClz == Short.class) {
            return  shortOr(value, (short)alt);
        } else if (propClz == char.class || propClz == Character.class) {
            return charOr(value, (char) alt);
        }
        // For a class not listed above, value is returned unchanged.
        return value;
    }

    /**
     * Convert given raw value to {@code Number} with same type as that of alt
     */
    public static Number coerceToNumber(Object value, Number alt) {
        // Dispatch uses alt's runtime class: an Integer alt picks intOr, so coerceToNumber("42",
        // 0) gives Integer 42 and coerceToNumber(null, 5L) gives 5L.
        return (Number) coerce(value, alt.getClass(), alt.doubleValue());
    }

}
