/*
 * Picks the median of three array elements and returns that value, not its index. Primitive
 * elements are boxed first so that one comparison routine serves every handled element type.
 */
package lib;

class MedianOfThree extends ArrayMismatch {
  /**
   * ab, ac and bc record o1 > o2, o1 > o3 and o2 > o3, and the branches pick whichever value lies
   * between the other two. With 7, 3 and 5 the flags are true, true, false and o3 (5) is returned.
   * Without a comparator, o1 and o2 must be Comparable because they are the receivers.
   */
  @SuppressWarnings("unchecked")
  private static Object medianObjects(Object o1, Object o2, Object o3, ObjectComparator comparator) {
    boolean ab, ac, bc;

    if (comparator == null) {
      Comparable c1 = (Comparable)o1;
      Comparable c2 = (Comparable)o2;

      ab = c1.compareTo(o2) > 0;
      ac = c1.compareTo(o3) > 0;
      bc = c2.compareTo(o3) > 0;
    } else {
      ab = comparator.compare(o1, o2) > 0;
      ac = comparator.compare(o1, o3) > 0;
      bc = comparator.compare(o2, o3) > 0;
    }

    if (ab) {
      if (ac) {
        if (bc)
          return o2;
        return o3;
      }
      return o1;
    }

    if (bc) {
      if (ac)
        return o1;
      return o3;
    }

    return o2;
  }

  public static Object medianAt(Object array, int i1, int i2, int i3, ObjectComparator comparator) {
    Class type = array.getClass().getComponentType();

    // The result is a boxed copy, such as an Integer for int[], and a supplied comparator receives
    // these boxed values.
    if (type == byte.class) {
      byte[] bytes = (byte[])array;
      return medianObjects(Byte.valueOf(bytes[i1]), Byte.valueOf(bytes[i2]), Byte.valueOf(bytes[i3]), comparator);
    } else if (type == char.class) {
      char[] chars = (char[])array;
      return medianObjects(Character.valueOf(chars[i1]), Character.valueOf(chars[i2]), Character.valueOf(chars[i3]), comparator);
    } else if (type == short.class) {
      short[] shorts = (short[])array;
      return medianObjects(Short.valueOf(shorts[i1]), Short.valueOf(shorts[i2]), Short.valueOf(shorts[i3]), comparator);
    } else if (type == int.class) {
      int[] ints = (int[])array;
      return medianObjects(Integer.valueOf(ints[i1]), Integer.valueOf(ints[i2]), Integer.valueOf(ints[i3]), comparator);
    } else if (type == long.class) {
      long[] longs = (long[])array;
      return medianObjects(Long.valueOf(longs[i1]), Long.valueOf(longs[i2]), Long.valueOf(longs[i3]), comparator);
    } else if (type == float.class) {
      float[] floats = (float[])array;
      return medianObjects(Float.valueOf(floats[i1]), Float.valueOf(floats[i2]), Float.valueOf(floats[i3]), comparator);
    } else if (type == double.class) {
      double[] doubles = (double[])array;
      return medianObjects(Double.valueOf(doubles[i1]), Double.valueOf(doubles[i2]), Double.valueOf(doubles[i3]), comparator);
    }

    // For reference arrays, the chosen element itself is returned.
    Object[] objects = (Object[])array;
    return medianObjects(objects[i1], objects[i2], objects[i3], comparator);
  }
}
