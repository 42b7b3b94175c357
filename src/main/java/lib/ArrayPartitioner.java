/*
 * Partitions a range in place around a pivot value so that smaller elements come first. It handles
 * int arrays, and object arrays ordered by a comparator or, when there is none, by the pivot's
 * natural order.
 */
package lib;

public class ArrayPartitioner extends ArraySearch {
  // Moves values below the pivot to the front; returns the index where the rest begins.
  public static int partitionInts(int[] array, int from, int to, int pivot) {
    // value holds an element lifted out of slot i: it is either written back at i, growing the low
    // side, or swapped into j, taking j's old element instead. The range must hold at least one
    // element, since array[from] is read. {5,1,4,2} with pivot 3 becomes {2,1,4,5} and returns 2.
    int i = from, j = to - 1;
    int value = array[from];

    do {
      if (value < pivot) {
        array[i] = value;
        if (++i > j)
          return i;

        value = array[i];
      } else {
        int temp = array[j];
        array[j--] = value;
        value = temp;
        if (j < i)
          return i;
      }
    } while (true);
  }

  public static int partitionObjects(Object[] array, int from, int to, Object pivot, ObjectComparator comparator) {
    if (comparator == null) {
      // pivot.compareTo(value) > 0 is the same value < pivot test that the comparator branch
      // makes.
      Comparable comparable = (Comparable)pivot;
      int i = from, j = to - 1;
      Object value = array[i];

      do {
        if (comparable.compareTo(value) > 0) {
          array[i] = value;
          if (++i > j)
            return i;
          else
            value = array[i];
        } else {
          Object temp = array[j];
          array[j--] = value;
          value = temp;
          if (j < i)
            return i;
        }
      } while (true);
    }

    int i = from, j = to - 1;
    Object value = array[i];

    do {
      if (comparator.compare(value, pivot) < 0) {
        array[i] = value;
        if (++i > j)
          return i;
        else
          value = array[i];
      } else {
        Object temp = array[j];
        array[j--] = value;
        value = temp;
        if (j < i)
          return i;
      }
    } while (true);
  }
}
