/*
 * Compares a chunk with a search key by applying the chunk's own comparator to its first key.
 */
package lib;

final class FirstKeyComparator implements ObjectComparator {
  private ChunkedMap owner;
  
  FirstKeyComparator(ChunkedMap map) {
    owner = map;
  }
  
  public final int compare(Object object, Object key) {
    ArrayMap chunk = (ArrayMap) object;
    Object target = key;
    return chunk.comparator.compare(chunk.elementAt(0), target);
  }
}
