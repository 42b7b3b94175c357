package lib;

public class ArraySorter extends ArrayPartitioner {
  private static int[] insertionSortInts(int[] array, int from, int to) {
    // array[from] counts as sorted; each later element is placed by binary search. The search
    // spans [start, i), so values before the range are neither read nor moved.
    int start = from;
    while (++from < to) {
      int key = array[from];
      int position;

      if ((position = java.util.Arrays.binarySearch(array, start, from, key)) < 0)
        position = -1 - position;

      // Shifts [position, from) right by one to open the slot.
      System.arraycopy(array, position, array, position + 1, from - position);
      array[position] = key;
    }

    return array;
  }

  private static Object[] insertionSortObjects(Object[] array, int from, int to, ObjectComparator comparator) {
    int start = from;
    while (++from < to) {
      Object key = array[from];
      int position;

      if ((position = comparator == null ? java.util.Arrays.binarySearch(array, start, from, key)
          : java.util.Arrays.binarySearch(array, start, from, key, comparator::compare)) < 0)
        position = -1 - position;

      System.arraycopy(array, position, array, position + 1, from - position);
      array[position] = key;
    }

    return array;
  }

  // Quicksort with a median-of-three pivot; small ranges fall back to insertion sort.
  public static int[] sortIntRange(int[] array, int from, int to) {
    int length;

    // Ranges of up to 32 elements use insertion sort.
    if ((length = to - from) <= 32)
      return insertionSortInts(array, from, to);

    // Pivot is the median of the first, middle and last values, e.g. from 0, to 40 samples indices
    // 0, 20 and 39.
    int middle = partitionInts(array, from, to, (Integer)medianAt(array, from, from + (length >> 1), to - 1, null));

    // Left part first, then the right part.
    sortIntRange(array, from, middle);
    sortIntRange(array, middle, to);

    return array;
  }

  public static Object[] sortObjectRange(Object[] array, int from, int to, ObjectComparator comparator) {
    int length;

    if ((length = to - from) <= 32)
      return insertionSortObjects(array, from, to, comparator);

    int middle = partitionObjects(array, from, to, medianAt(array, from, from + (length >> 1), to - 1, comparator), comparator);

    sortObjectRange(array, from, middle, comparator);
    sortObjectRange(array, middle, to, comparator);

    return array;
  }

  public static Object[] sortObjects(Object[] array, ObjectComparator comparator) {
    return sortObjectRange(array, 0, array.length, comparator);
  }
}
