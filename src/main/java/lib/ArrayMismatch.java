/*
 * Compares char or byte ranges element by element. A mismatch is reported as its index in the
 * first array plus one, so it can't be confused with 0, which means all compared elements matched.
 * The length-checked variants return -1 when the lengths differ.
 */
package lib;

public class ArrayMismatch extends BoxedArrays {
  // Returns one past the first differing index, or 0 when the ranges match.
  public static int mismatchChars(char[] chars, int index1, int length1, char[] chars2, int index2) {
    while (index1 < length1)
      if (chars[index1++] != chars2[index2++])
        return index1;

    return 0;
  }

  public static int regionMismatchChars(char[] chars, int index1, int end1, char[] sub, int length2) {
    // The result indexes chars, not sub: index1 3, end1 6 and a difference at sub[1] return 5.
    return length2 == end1 - index1 ? mismatchChars(chars, index1, end1, sub, 0) : -1;
  }

  public static int mismatchBytes(byte[] bytes, int length1, byte[] bytes2, int length2) {
    if (length1 != length2)
      return -1;

    int index1 = 0;
    int index2 = 0;
    while (index1 < length1)
      if (bytes[index1++] != bytes2[index2++])
        return index1;

    return 0;
  }

  public static int mismatchBytesAll(byte[] bytes, byte[] bytes2) {
    return mismatchBytes(bytes, bytes.length, bytes2, bytes2.length);
  }
}
