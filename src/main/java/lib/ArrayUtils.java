/*
 * Linear searches over int, char and Object arrays bounded by explicit limits, plus joining an
 * array's elements into a TextBuffer with comma separators. Searches scan only the given prefix or
 * range and return the first match or -1. Byte arrays are joined directly; other arrays go through
 * forEachElement with an ElementJoiner.
 */
package lib;

import java.lang.reflect.Array;

public final class ArrayUtils extends ArraySorter {

    public static int indexOf(int[] arr, int length, int val) {
        for (int i = 0; i < length; i++) {
            if (val == arr[i]) return i;
        }
        return -1;
    }

    public static int indexOf(char[] arr, int idx, int len, char val) {
        for (int i = idx; i < len; i++) {
            if (val == arr[i]) return i;
        }
        return -1;
    }

    /**
     * Calls equals on obj, so obj must not be null; the public Object overload handles null by
     * identity first.
     */
    private static int indexOfFrom(Object[] array, int idx, int len, Object obj) {
        for (int i = idx; i < len; i++) {
            if (obj.equals(array[i])) return i;
        }
        return -1;
    }

    public static int indexOf(Object[] arr, int length, Object val) {
        if (val == null) {
            for (int i = 0; i < length; i++) {
                if (arr[i] == null) return i;
            }
            return -1;
        }
        return indexOfFrom(arr, 0, length, val);
    }

    public static int lastIndexOf(char[] arr, int idx, int len, char val) {
        // Scans backward from len - 1 down to idx, so the highest matching index in that range
        // wins.
        for (int i = len; --i >= idx; ) {
            if (val == arr[i]) return i;
        }
        return -1;
    }

    public static TextBuffer join(Object o) {
        return joinTo(o, Array.getLength(o), null);
    }

    public static TextBuffer joinTo(Object o, int len, TextBuffer buf) {
        return joinWith(o, len, ",", buf);
    }

    private static TextBuffer joinWith(Object o, int len, String str, TextBuffer buf) {
        var ret = buf == null ? new TextBuffer() : buf;
        // Returning early keeps the trailing-separator deletion from removing a character not
        // appended here.
        if (len <= 0) return ret;
        if (o.getClass().getComponentType() == byte.class) {
            byte[] arr = (byte[]) o;
            for (int i = 0; i < len; i++) {
                ret.appendByte(arr[i]).appendString(str);
            }
        } else {
            forEachElement(o, 0, 0 + len, new ElementJoiner(ret, str));
        }
        // drop the trailing separator
        ret.deleteCharAt(ret.length - 1);
        return ret;
    }
}
