/*
 * Static helpers for unboxing Integer arrays into int arrays and testing for Character or Number
 * types.
 */
package lib;

public class BoxedArrays extends ArrayUtilsCompat {

    public static void copyUnboxed(Integer[] data, int size, int[] keys) {
        for (int i = size - 1; i >= 0; i--) {
            keys[i] = data[i].intValue();
        }
    }

    public static boolean isNumericType(Class klass) {
        return klass == Character.class || Number.class.isAssignableFrom(klass);
    }
}
