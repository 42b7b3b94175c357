/*
 * Compares a chunk with a search key through compareTo on its first key, which must be Comparable.
 */
package lib;

final class NaturalKeyComparator implements ObjectComparator {
  private ChunkedMap owner;
  
  NaturalKeyComparator(ChunkedMap map) {
    owner = map;
  }
  
  public final int compare(Object object, Object key) {
    ArrayMap chunk = (ArrayMap) object;
    Object target = key;
    return ((Comparable) chunk.elementAt(0)).compareTo(target);
  }
}
