/*
 * Formats objects into a TextBuffer as one log line. dumpWithHeader clears the buffer, writes a
 * log type character and a time, dumps each argument and ends with a newline. dump flattens
 * entries, pairs, sequences, maps, iterables and arrays into key=value pairs and space-separated
 * tokens. For wrapper objects it rewrites obj and parent and loops; for keys, values and elements
 * it recurses. The parent argument lets an element that is its own container print as text instead
 * of being walked again.
 */
package lib;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

final class ObjectDumper
{
  /**
   * Shared two-char scratch buffer used by writeTimestamp and writeInt.
   */
  private static final char[] digits = new char[2];

  /**
   * Writes the hour, minute and second of the local clock with colons between them and a trailing
   * space; each field fits the two-char buffer.
   */
  private static void writeTimestamp(TextBuffer tb) {
    Calendar c = Calendar.getInstance();
    int length = Conversions.writeDecimal(c.get(Calendar.HOUR_OF_DAY), digits);
    tb.appendCharRange(digits, 0, length);
    tb.appendRepeated(':', 1);
    length = Conversions.writeDecimal(c.get(Calendar.MINUTE), digits);
    tb.appendCharRange(digits, 0, length);
    tb.appendRepeated(':', 1);
    length = Conversions.writeDecimal(c.get(Calendar.SECOND), digits);
    tb.appendCharRange(digits, 0, length);
    tb.appendRepeated(' ', 1);
  }

  /**
   * Each item from asIterable is treated as a key, and its value is looked up in the same
   * sequence, which is passed on as parent.
   */
  private static void dumpPairs(Sequence sequence, TextBuffer out, Object parent, int depth) {
    Iterable<?> iterable = sequence.asIterable();
    for (Object key : iterable) {
      dump(key, out, parent, depth);
      out.appendRepeated('=', 1);
      dump(sequence.lookup(key), out, parent, depth);
    }
  }

  /**
   * -7 appends '-' and then '0'+7. Callers keep values within ±65535, so the negation and the
   * two-digit path both stay in range.
   */
  private static void writeInt(int integer, TextBuffer out) {
    if (integer < 0) {
      out.appendRepeated('-', 1);
      integer = MathUtil.abs(integer);
    }
    if (integer <= 9) {
      out.appendRepeated((char) ('0' + integer), 1);
    } 
    else if (integer <= 99) {
      int length = Conversions.writeDecimal(integer, digits);
      out.appendCharRange(digits, 0, length);
    } 
    else {
      char[] chars = Conversions.toDecimalChars(integer);
      out.appendCharArray(chars);
    }
  }

  static void dump(Object obj, TextBuffer out, Object parent, int depth) {
    for (; ; ) {
      // null becomes the text "null", and the String branch prints it on the next pass.
      if (obj == null) {
        parent = null;
        obj = "null";
        continue;
      }
      // An object that is the same instance as its immediate container is printed with
      // String.valueOf, which stops it from being walked again.
      if (obj == parent) {
        String str = String.valueOf(obj);
        parent = null;
        obj = str;
        continue;
      }
      // Entry ("a", 1) prints "a =1 ", because the key keeps its trailing space and the value is
      // handled on the next pass with the entry as parent.
      if (obj instanceof Map.Entry) {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) obj;
        dump(entry.getKey(), out, obj, depth);
        out.appendRepeated('=', 1);
        parent = obj;
        obj = entry.getValue();
        continue;
      }
      if (obj instanceof Pair) {
        Pair<?, ?> pair = (Pair<?, ?>) obj;
        dump(pair.first, out, obj, depth);
        out.appendRepeated('=', 1);
        parent = obj;
        obj = pair.second;
        continue;
      }
      // Sequence is checked before Map, so a type that is both takes this path; each subtype
      // writes key=value pairs and then returns.
      if (obj instanceof Sequence) {
        if (obj instanceof MutableList) {
          MutableList<?> list = (MutableList<?>)obj;
          for (int i = 0, length = list.size(); i < length; i++) {
            dump(list.elementAt(i), out, obj, depth);
            out.appendRepeated('=', 1);
            dump(list.valueAt(i), out, obj, depth);
          }
        } 
        else if (obj instanceof Matrix) {
          Matrix<?,?,?> matrix = (Matrix<?, ?, ?>)obj;
          // The outer bound is capacity() and the inner bound for row m is indexOf(m).
          for (int m = 0, submax = matrix.capacity(); m < submax; m++) {
            for (int n = 0, len = matrix.indexOf(m); n < len; n++) {
              dump(matrix.getRange(m, n), out, obj, depth);
              out.appendRepeated('=', 1);
              dump(matrix.cell(m, n), out, obj, depth);
            }
          }
        } 
        else if (obj instanceof ListMap) {
          Iterable<?> iterable = ((ListMap<?, ?>)obj).entrySet();
          for (Object pair : iterable) {
            dump(pair, out, obj, depth);
          }
        } 
        else if (obj instanceof Tree) {
          // The tree's entry set replaces it and is handled by a later branch on the next pass.
          parent = obj;
          obj = ((Tree<?>) obj).entrySet();
          continue;
        }
        else {
          dumpPairs((Sequence<?, ?>) obj, out, obj, depth);
        }
        return;
      }
      // A map is replaced by its entry set, and its entries then print as key=value through the
      // branches above.
      if (obj instanceof Map) {
        parent = obj;
        obj = ((Map<?, ?>)obj).entrySet();
        continue;
      }
      // String.valueOf prints a missing file name as null.
      if (obj instanceof StackTraceElement) {
        StackTraceElement ste = (StackTraceElement) obj;
        out.
          appendString("\tat ").
          appendString(ste.getClassName()).
          appendRepeated('.', 1).
          appendString(ste.getMethodName()).
          appendRepeated('(', 1).
          appendString(String.valueOf(ste.getFileName())).
          appendRepeated(':', 1).
          appendString(String.valueOf(ste.getLineNumber())).
          appendRepeated(')', 1).
          appendRepeated('\n', 1);
        return;
      }
      if (obj instanceof Throwable) {
        Throwable throwable = (Throwable) obj;
        // Only the innermost cause is printed, with no trailing space or newline.
        while (throwable.getCause() != null)
          throwable = throwable.getCause();
        out.
          appendString("Caused by: ").
          appendString(throwable.getClass().getName()).
          appendString(": ").
          appendString(String.valueOf(throwable.getMessage()));
        return;
      }
      // Container is checked before Iterable; the iterable it returns becomes the parent of its
      // elements.
      if (obj instanceof Container) {
        parent = obj;
        obj = ((Container<?>) obj).asIterable();
        continue;
      }
      if (obj instanceof Iterable) {
        Iterable<?> iterable = ((Iterable<?>)obj);
        for (Object o : iterable) {
          dump(o, out, obj, depth);
        }
        return;
      }
      Class<?> type = obj.getClass();
      // Arrays are printed inside brackets. A char array is appended as raw text; other arrays
      // pass each element to DumpCallback with the array as parent.
      if (type.isArray()) {
        out.appendRepeated('[', 1);
        if (type.getComponentType() == char.class) {
          out.appendCharArray((char[]) obj);
        } 
        else {
          ArrayUtils.forEachElement(obj, 0, -1, new DumpCallback(out, obj, depth));
        }
        out.appendRepeated(']', 1);
        out.appendRepeated(' ', 1);
        return;
      }
      // Values within ±65535 go through writeInt; larger magnitudes use Integer.toString.
      if (type == Integer.TYPE || type == Short.TYPE || type == Byte.TYPE || type == Integer.class) {
        int value = ((Integer) obj).intValue();
        if (value < -65535 || value > 65535) {
          out.appendString(Integer.toString(value));
        } 
        else {
          writeInt(value, out);
        }
        out.appendRepeated(' ', 1);
        return;
      }
      if (type == Long.TYPE || type == Long.class) {
        long value = (Long) obj;
        // The range check keeps the cast to int lossless before writeInt.
        if (value < -65535L || value > 65535L) {
          out.appendString(Long.toString(value));
        } 
        else {
          writeInt((int) value, out);
        }
        out.appendRepeated(' ', 1);
        return;
      }
      if (type == Character.TYPE || type == Character.class) {
        out.appendRepeated(((Character) obj).charValue(), 1);
        out.appendRepeated(' ', 1);
        return;
      }
      if (type == String.class) {
        out.appendString((String) obj);
        out.appendRepeated(' ', 1);
        return;
      }
      // Any other object prints through String.valueOf, followed by a space like every other
      // scalar token.
      out.appendString(String.valueOf(obj));
      out.appendRepeated(' ', 1);
      return;
    }
  }

  /**
   * Reuses the caller's buffer. '0'+logType gives one character, so type 4 yields the '4' that
   * ConsoleLogSink sends to standard error. Arguments are dumped with no parent, and the same
   * buffer is returned.
   */
  static TextBuffer dumpWithHeader(TextBuffer target, byte logType, int depth, Object... args) {
    target.setLength(0);
    target.appendRepeated((char) ('0' + logType), 1).appendRepeated(' ', 1);
    writeTimestamp(target);
    for (Object obj : args) {
      dump(obj, target, null, depth);
    }
    target.appendRepeated('\n', 1);
    return target;
  }
}
