/*
 * Binary searches ascending object arrays, ArrayVector lists and int arrays. Each returns a
 * match's index, or -(insertion point + 1) when the key is absent. With duplicates, any matching
 * index may come back.
 */
package lib;

public class ArraySearch extends MedianOfThree {
  /**
   * A null array or zero length returns -1, the same code as an absent key that belongs at index
   * 0. Without a comparator the key must be Comparable and is the receiver, so the sign tests read
   * reversed against the comparator branch.
   */
  @SuppressWarnings("unchecked")
  public static int binarySearchObjects(Object[] array, int length, Object key, ObjectComparator comparator) {
    if (array == null || length == 0)
      return -1;

    int low = 0;
    int high = length - 1;

    if (comparator == null) {
      Comparable comparable = (Comparable)key;
      while (low <= high) {
        // The unsigned shift halves low + high correctly even if the sum overflows int.
        int middle = (low + high) >>> 1;
        int comparison;

        if ((comparison = comparable.compareTo(array[middle])) > 0)
          low = middle + 1;
        else if (comparison >= 0)
          return middle;
        else
          high = middle - 1;
      }

      return -(low + 1);
    }

    while (low <= high) {
      int middle = (low + high) >>> 1;
      int comparison;

      if ((comparison = comparator.compare(array[middle], key)) < 0)
        low = middle + 1;
      else if (comparison <= 0)
        return middle;
      else
        high = middle - 1;
    }

    return -(low + 1);
  }

  /**
   * There is no null check here; length 0 skips the loop and returns -1.
   */
  @SuppressWarnings("unchecked")
  public static int binarySearchList(ArrayVector array, int length, Object key, ObjectComparator comparator) {
    int low = 0;
    int high = length - 1;

    if (comparator == null) {
      Comparable comparable = (Comparable)key;
      while (low <= high) {
        int middle = (low + high) >>> 1;
        int comparison;

        if ((comparison = comparable.compareTo(array.get(middle))) > 0)
          low = middle + 1;
        else if (comparison >= 0)
          return middle;
        else
          high = middle - 1;
      }

      return -(low + 1);
    }

    while (low <= high) {
      int middle = (low + high) >>> 1;
      int comparison;

      if ((comparison = comparator.compare(array.get(middle), key)) < 0)
        low = middle + 1;
      else if (comparison <= 0)
        return middle;
      else
        high = middle - 1;
    }

    return -(low + 1);
  }

  public static int binarySearchInts(int[] array, int length, int key) {
    if (array == null)
      return -1;

    int low = 0;
    int high = length - 1;

    while (low <= high) {
      int middle = (low + high) >>> 1;
      int value;

      // {1,3,5} with key 4: middle 1 (3 < 4) sets low to 2, middle 2 (5 > 4) sets high to 1, and
      // the loop ends returning -3.
      if ((value = array[middle]) < key)
        low = middle + 1;
      else if (value <= key)
        return middle;
      else
        high = middle - 1;
    }

    return -(low + 1);
  }
}
