package lib;

public class ArraySorter extends ArrayPartitioner {
  private static int[] insertionSortInts(int[] array, int from, int to) {
    // array[from] counts as sorted; each later element is placed by binary search. The search
    // spans [0, i), not [from, i), so every value before from must already be sorted and no larger
    // than any value in the range.
    while (++from < to) {
      int key = array[from];
      int position;

      if ((position = binarySearchInts(array, from, key)) < 0)
        position = -1 - position;

      // Shifts [position, from) right by one to open the slot.
      System.arraycopy(array, position, array, position + 1, from - position);
      array[position] = key;
    }

    return array;
  }

  private static Object[] insertionSortObjects(Object[] array, int from, int to, ObjectComparator comparator) {
    while (++from < to) {
      Object key = array[from];
      int position;

      if ((position = binarySearchObjects(array, from, key, comparator)) < 0)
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

    // Left part first: it holds only values below the pivot and must be sorted before the right
    // part's insertion sort searches across it.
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
