/*
 * Copies, walks, fills and resizes arrays whose element type is found at run time, with one branch
 * per primitive type because a primitive array cannot be cast to Object[]. cloneArray makes
 * shallow copies of one-dimensional arrays. deepCloneArray copies every array level down to the
 * leaves: it uses typed loops for two and three dimensions and the reflective cloneNested for
 * deeper arrays. Objects held at the innermost level are shared with the source, not copied.
 * forEachElement passes each element with its index and component type to a Listener, walking
 * either forwards or backwards.
 */
package lib;

import java.lang.reflect.Array;

public class ArrayUtils2 {
  /**
   * null returns null, a non-array raises IllegalArgumentException naming its class, and an array
   * of arrays raises UnsupportedOperationException. A reference array such as String[] reaches the
   * Object[] cast at the end, and its clone keeps the String[] runtime type.
   */
  public static Object cloneArray(Object object) {
    if (object == null)
      return object;

    Class type = object.getClass();
    Class componentType = type.getComponentType();
    if (componentType == null)
      throw new IllegalArgumentException(type.getName());
    // Nested arrays are refused here; deepCloneArray handles them.
    if (componentType.getComponentType() != null)
      throw new UnsupportedOperationException();

    if (componentType == boolean.class)
      return ((boolean[])object).clone();
    else if (componentType == byte.class)
      return ((byte[])object).clone();
    else if (componentType == char.class)
      return ((char[])object).clone();
    else if (componentType == short.class)
      return ((short[])object).clone();
    else if (componentType == int.class)
      return ((int[])object).clone();
    else if (componentType == long.class)
      return ((long[])object).clone();
    else if (componentType == float.class)
      return ((float[])object).clone();
    else if (componentType == double.class)
      return ((double[])object).clone();

    return ((Object[])object).clone();
  }

  // Reflective deep copy for arrays of any depth.
  private static Object cloneNested(Object object) {
    // Array.newInstance with the source's component type keeps the runtime type, so a
    // String[][][][] source yields a String[][][][] copy that accepts the cloned sub-arrays.
    int length = Array.getLength(object);
    Class componentType = object.getClass().getComponentType();
    Object clone = Array.newInstance(componentType, length);

    // Sub-arrays are cloned recursively and null sub-arrays stay null. At the innermost level
    // arraycopy copies primitive values or object references, so leaf objects are shared.
    if (componentType.isArray()) {
      for (int i = 0; i < length; ++i)
        Array.set(clone, i, Array.get(object, i) == null ? null : cloneNested(Array.get(object, i)));

      return clone;
    }

    System.arraycopy(object, 0, clone, 0, length);
    return clone;
  }

  /**
   * Dispatches on depth by peeling one component type at a time. base is null for one dimension,
   * nested for two and trivalent for three, and four or more dimensions go to cloneNested. null
   * returns null, and a non-array raises IllegalArgumentException with its class name.
   */
  public static Object deepCloneArray(Object object) {
    if (object == null)
      return object;

    Class componentType = object.getClass().getComponentType();
    if (componentType == null)
      throw new IllegalArgumentException(object.getClass().getName());
    Class base = componentType.getComponentType();
    if (base == null)
      return cloneArray(object);
    Class nested = base.getComponentType();
    // Two dimensions: every row is one-dimensional, so cloning a row copies its elements.
    if (nested == null) {
      if (base == boolean.class) {
        boolean[][] original = (boolean[][])object;
        boolean[][] clones;
        // Runs from the last row down to 0. A null row stays null and every other row becomes an
        // independent copy, so ragged row lengths are kept. The other primitive branches repeat
        // this loop with their own types.
        for (int i = (clones = new boolean[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (boolean[])original[i].clone();

        return clones;
      } else if (base == byte.class) {
        byte[][] original = (byte[][])object;
        byte[][] clones;
        for (int i = (clones = new byte[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (byte[])original[i].clone();

        return clones;
      } else if (base == char.class) {
        char[][] original = (char[][])object;
        char[][] clones;
        for (int i = (clones = new char[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (char[])original[i].clone();

        return clones;
      } else if (base == short.class) {
        short[][] original = (short[][])object;
        short[][] clones;
        for (int i = (clones = new short[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (short[])original[i].clone();

        return clones;
      } else if (base == int.class) {
        int[][] original = (int[][])object;
        int[][] clones;
        // {{1,2},null} yields a new outer array holding a fresh {1,2} and null; writing to the
        // copy's [0][0] leaves the source unchanged.
        for (int i = (clones = new int[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (int[])original[i].clone();

        return clones;
      } else if (base == long.class) {
        long[][] original = (long[][])object;
        long[][] clones;
        for (int i = (clones = new long[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (long[])original[i].clone();

        return clones;
      } else if (base == float.class) {
        float[][] original = (float[][])object;
        float[][] clones;
        for (int i = (clones = new float[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (float[])original[i].clone();

        return clones;
      } else if (base == double.class) {
        double[][] original = (double[][])object;
        double[][] clones;
        for (int i = (clones = new double[original.length][]).length; --i >= 0;)
          if (original[i] == null)
            clones[i] = null;
          else
            clones[i] = (double[])original[i].clone();

        return clones;
      }

      // For reference rows the outer array is made with the source's component type, so a
      // String[][] copies to a String[][] that accepts each cloned String[] row. The row elements
      // themselves are shared.
      Object[][] original = (Object[][])object;
      Object[][] clones;
      for (int i = (clones = (Object[][])Array.newInstance(componentType, original.length)).length; --i >= 0;)
        if (original[i] == null)
          clones[i] = null;
        else
          clones[i] = (Object[])original[i].clone();

      return clones;
    }

    Class trivalent = nested.getComponentType();
    if (trivalent == null) {
      if (nested == boolean.class) {
        boolean[][][] original = (boolean[][][])object;
        boolean[][][] clones;
        // Each non-null middle array is rebuilt at its own length and its non-null innermost
        // arrays are cloned; nulls at either level stay null.
        for (int i = (clones = new boolean[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new boolean[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (boolean[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == byte.class) {
        byte[][][] original = (byte[][][])object;
        byte[][][] clones;
        for (int i = (clones = new byte[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new byte[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (byte[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == char.class) {
        char[][][] original = (char[][][])object;
        char[][][] clones;
        for (int i = (clones = new char[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new char[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (char[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == short.class) {
        short[][][] original = (short[][][])object;
        short[][][] clones;
        for (int i = (clones = new short[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new short[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (short[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == int.class) {
        int[][][] original = (int[][][])object;
        int[][][] clones;
        for (int i = (clones = new int[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new int[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (int[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == long.class) {
        long[][][] original = (long[][][])object;
        long[][][] clones;
        for (int i = (clones = new long[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new long[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (long[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == float.class) {
        float[][][] original = (float[][][])object;
        float[][][] clones;
        for (int i = (clones = new float[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new float[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (float[])original[i][j].clone();
          }
        }

        return clones;
      } else if (nested == double.class) {
        double[][][] original = (double[][][])object;
        double[][][] clones;
        for (int i = (clones = new double[original.length][][]).length; --i >= 0;) {
          if (original[i] == null)
            clones[i] = null;
          else {
            clones[i] = new double[original[i].length][];
            for (int j = original[i].length; --j >= 0;)
              if (original[i][j] == null)
                clones[i][j] = null;
              else
                clones[i][j] = (double[])original[i][j].clone();
          }
        }

        return clones;
      }

      Object[][][] original = (Object[][][])object;
      Object[][][] clones;
      // componentType makes the outer array, such as String[][][], and base makes each middle
      // array, such as String[][], so runtime types match the source at both levels.
      for (int i = (clones = (Object[][][])Array.newInstance(componentType, original.length)).length; --i >= 0;) {
        if (original[i] == null)
          clones[i] = null;
        else {
          clones[i] = (Object[][])Array.newInstance(base, original[i].length);
          for (int j = original[i].length; --j >= 0;)
            if (original[i][j] == null)
              clones[i][j] = null;
            else
              clones[i][j] = (Object[])original[i][j].clone();
        }
      }

      return clones;
    }

    // Four or more dimensions are copied reflectively, with the same rules for nulls and shared
    // leaves.
    return cloneNested(object);
  }

  // A negative endIndex means the array length; an endIndex not above startIndex walks backwards.
  public static void forEachElement(Object object, int startIndex, int endIndex, Listener listener) {
    Class type = object.getClass().getComponentType();

    // Only a negative endIndex means the full length, so a backward walk down to index 0 must pass
    // 0. Start 5 and end -1 on a ten-element array becomes a forward walk over 5 to 9.
    if (endIndex < 0)
      endIndex = Array.getLength(object);

    if (type == boolean.class) {
      boolean[] values = (boolean[])object;
      // Forward walks dispatch startIndex up to endIndex - 1, and backward walks dispatch
      // startIndex - 1 down to endIndex. Start 5 and end 2 give 4, 3, 2, and equal indexes
      // dispatch nothing. Each call gets the index, the component type such as int.class, and the
      // element.
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      // Each primitive branch returns after its walk, so only reference arrays reach the Object[]
      // cast below.
      return;
    } else if (type == byte.class) {
      byte[] values = (byte[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    } else if (type == char.class) {
      char[] values = (char[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    } else if (type == short.class) {
      short[] values = (short[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    } else if (type == int.class) {
      int[] values = (int[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    } else if (type == long.class) {
      long[] values = (long[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    } else if (type == float.class) {
      float[] values = (float[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    } else if (type == double.class) {
      double[] values = (double[])object;
      if (endIndex > startIndex)
        for (int i = startIndex; i < endIndex; ++i)
          listener.dispatch(i, type, values[i]);
      else
        while (--startIndex >= endIndex)
          listener.dispatch(startIndex, type, values[startIndex]);

      return;
    }

    // Any reference component type lands here, nested arrays included; type is then, for example,
    // String.class or int[].class.
    Object[] values = (Object[])object;
    if (endIndex > startIndex)
      for (int i = startIndex; i < endIndex; ++i)
        listener.dispatch(i, type, values[i]);
    else
      while (--startIndex >= endIndex)
        listener.dispatch(startIndex, type, values[startIndex]);
  }

  /**
   * Fills [from, to); from >= to writes nothing.
   */
  public static void fillInts(int[] array, int from, int to, int value) {
    for (; from < to; ++from)
      array[from] = value;
  }

  /**
   * Nulls [from, to) so the cleared slots hold no references; from >= to clears nothing.
   */
  public static void clearRange(Object[] array, int from, int to) {
    for (; from < to; ++from)
      array[from] = null;
  }

  /**
   * Builds an array of length newLength with the source's runtime component type and copies the
   * first count elements, leaving the tail null. {a,b,c} with count 2 and newLength 4 gives
   * {a,b,null,null}. A count above either length makes arraycopy throw IndexOutOfBoundsException.
   */
  public static Object[] copyOfPrefixObjects(Object[] original, int count, int newLength) {
    Object[] clone = (Object[])Array.newInstance(original.getClass().getComponentType(), newLength);
    System.arraycopy(original, 0, clone, 0, count);

    return clone;
  }

  /**
   * Works like copyOfPrefixObjects for ints, with a zero-filled tail.
   */
  public static int[] copyOfPrefixInts(int[] original, int count, int newLength) {
    int[] clone = new int[newLength];
    System.arraycopy(original, 0, clone, 0, count);

    return clone;
  }
}
