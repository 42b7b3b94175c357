/*
 * Spreads key/value entries over an ArrayVector of ArrayMap chunks, each in key order, with the
 * chunks ordered by first key. A lookup binary-searches the chunks with a comparator that reads
 * each chunk's first key, steps back to the chunk before the insertion point, then searches inside
 * that chunk. swapValue adds keys for putChained, matches, with and putEntry: it fills the chosen
 * chunk, and once that chunk is full it starts a new one or splits it into chunkCount pieces.
 */
package lib;

// map constructed from a list of ArrayMap buckets
//
public class ChunkedMap implements Resettable, Matrix {
  /**
   * Each chunk is an ArrayMap in key order, and the chunks are ordered by their first keys. The
   * last remaining chunk is never removed, so getChunk(0) always exists.
   */
  private final ArrayVector chunks;
  /**
   * Number of parts a full chunk splits into. The constructor requires it to be above 1 and below
   * the chunk capacity, which keeps each part's size at least 1.
   */
  private final byte chunkCount;
  private final FirstKeyComparator keyComparator = new FirstKeyComparator(this);
  private final NaturalKeyComparator naturalComparator
    = new NaturalKeyComparator(this);

  /**
   * Only maps whose chunks use the null comparator can be written. The order is backing array
   * length, then the chunk vector, then chunkCount, which read consumes in turn.
   */
  public static void writeTo(ChunkedMap map, DataWriter writer) {
    if (!map.isSorted()) throw new UnsupportedOperationException();
    writer.writeInt(map.chunks.elements.length);
    writer.writeObject(map.chunks);
    writer.write(map.chunkCount);
  }
  
  public static ChunkedMap read(DataReader reader, int i, int j) {
    int vectorCapacity = reader.readInt();
    ArrayVector vector
      = (ArrayVector) reader.readSequence(new ArrayVector(vectorCapacity), i, j);
    byte b = reader.readByte();
    return new ChunkedMap(vector, b);
  }

  private ChunkedMap(ArrayVector vector, byte count) {
    chunks = vector;
    chunkCount = count;
  }

  /**
   * Zero or negative sizes fall back to 32 chunk slots and 1024 entries per chunk; the map starts
   * with one empty chunk.
   */
  private ChunkedMap(int vectorCapacity, int chunkCapacity,
		     ObjectComparator comparator, byte splitCount) {
    if (vectorCapacity <= 0) vectorCapacity = 32;
    chunks = new ArrayVector(vectorCapacity);
    if (chunkCapacity <= 0) chunkCapacity = 1024;
    chunks.append(new ArrayMap(chunkCapacity, comparator));
    if (splitCount <= 1 || splitCount >= (((ArrayMap) chunks.get(0)).capacity))
      throw new IllegalArgumentException(String.valueOf(splitCount));
    chunkCount = splitCount;
  }

  private ArrayMap getChunk(int i) {
    return (ArrayMap) chunks.get(i);
  }

  private ObjectComparator pickComparator() {
    if ((getChunk(0)).comparator == null) return naturalComparator;
    return keyComparator;
  }

  /**
   * Returns -1 for an empty map or for a key below every chunk's first key. Otherwise a negative
   * search result r becomes -2 - r, so r = -3 (insertion point 2) selects chunk 1.
   */
  private int findChunk(Object object) {
    if ((getChunk(0)).size == 0) return -1;
    int i;
    if ((i = ArrayUtils.binarySearchList(chunks, chunks.size, object,
					  pickComparator())) < 0)
      i = -2 - i;
    return i;
  }

  /**
   * The first chunk is fetched before chunks.clearNulls() and appended afterwards; its size is
   * zeroed, but its slots keep their old references.
   */
  public final void flush() {
    ArrayMap first = getChunk(0);
    chunks.clearNulls();
    first.size = 0;
    chunks.append(first);
  }

  public final boolean isSorted() {
    return (getChunk(0)).isSorted();
  }

  /**
   * Two ChunkedMaps are equal here only if they also split their entries into chunks of the same
   * sizes.
   */
  public boolean equals(Object object) {
    if (object instanceof ChunkedMap) {
      ChunkedMap other = (ChunkedMap) object;
      if (chunks.size != other.chunks.size) return false;
      for (int row = chunks.size; --row >= 0;) {
	int col = indexOf(row);
	if (col != other.indexOf(row)) return false;
	for (/**/; --col >= 0; /**/) {
	  if (!getRange(row, col).equals(other.getRange(row, col))) return false;
	  Object value = cell(row, col);
	  Object otherValue = other.cell(row, col);
	  if (value == null ? otherValue != null : !value.equals(otherValue)) return false;
	}
      }
      return true;
    }
    return ObjectMap.equalsContent(this, object);
  }

  public int hashCode() {
    int h = 0;
    for (int row = chunks.size; --row >= 0;)
      for (int col = indexOf(row); --col >= 0;) {
	Object value = cell(row, col);
	h += getRange(row, col).hashCode() ^ (value == null ? 0 : value.hashCode());
      }
    return h;
  }

  /**
   * A content copy deep-copies the chunk vector; otherwise the result has one empty chunk shaped
   * like chunk 0.
   */
  private ChunkedMap copyStructure(boolean withContents) {
    if (withContents)
      return new ChunkedMap((ArrayVector) DataUtil.deepCopy(chunks), chunkCount);
    return new ChunkedMap(chunks.elements.length, (getChunk(0)).capacity,
			  (getChunk(0)).comparator, chunkCount);
  }

  public final Object swapValue(Object key, Object value) {
    int i
      = getChunk(0).size == 0 ? 0
	: ArrayUtils.binarySearchList(chunks, chunks.size, key, pickComparator());
    // A negative search result becomes the chunk before the insertion point.
    if (i < 0) i = -2 - i;
    // A key below every first key goes into chunk 0, which then gains a new smallest key.
    if (i < 0) i = 0;
    ArrayMap chunk = getChunk(i);
    int found;
    if ((found = chunk.indexOf(key)) >= 0) {
      Object old = chunk.valueAt(found);
      chunk.setValue(found, value);
      return old;
    }
    int insertPos = -1 - found;
    // A full chunk whose insertion point is its end gets a fresh chunk right after it holding just
    // this entry, and the full chunk is left untouched.
    if (chunk.size == chunk.capacity) {
      if (insertPos == chunk.capacity) {
	chunk = new ArrayMap(insertPos, chunk.comparator);
	i++;
	chunks.insertAt(i, chunk);
	chunk.putChained(key, value);
	return null;
      }
      // split the full chunk: its upper entries move into new chunks
      int chunkCapacity = chunk.capacity;
      int remaining;
      int partSize = (remaining = chunk.size) / chunkCount;
      ArrayMap[] parts
	= new ArrayMap[chunkCount
		       - 1];
      for (int p = parts.length; --p >= 0;) {
	remaining -= partSize;
	parts[p] = new ArrayMap(chunkCapacity, chunk.comparator);
	ArrayMap part = parts[p];
	int count = partSize;
	int from = remaining;
	ArrayMap source = chunk;
	ArrayMap dest = part;
	if (count != 0) {
	  // mixHash(0, count) equals count, so a fresh part gets exactly count slots of the source key
	  // type.
	  if (dest.keys == null) {
	    Class keyClass = source.keys.getClass();
	    int newLength = ArrayMap.mixHash(0, count);
	    dest.keys
	      = ((Object[])
		 java.lang.reflect.Array.newInstance(keyClass.getComponentType(), newLength));
	    dest.values = new Object[newLength];
	    System.arraycopy(source.keys, from, dest.keys, 0, count);
	    System.arraycopy(source.values, from, dest.values, 0, count);
	    dest.size = count;
	  } else {
	    if (dest.keys.length - dest.size < count) {
	      int newLength = ArrayMap.mixHash(dest.keys.length, count);
	      dest.resize(newLength);
	    }
	    if (dest.size > 0) {
	      Object[] objects = dest.keys;
	      System.arraycopy(objects, 0, objects, count,
			       dest.size);
	      objects = dest.values;
	      System.arraycopy(objects, 0, objects, count,
			       dest.size);
	    }
	    System.arraycopy(source.keys, from, dest.keys, 0, count);
	    System.arraycopy(source.values, from, dest.values, 0, count);
	    dest.size += count;
	  }
	}
      }
      chunk.truncate(remaining);
      i++;
      chunks.applyRange(i, parts, parts.length);
      // With remaining 4 and partSize 3, insertPos 8 gives (8 - 4) / 3 + 1 = 2, so the key lands
      // in parts[1], the part holding old positions 7 to 9.
      int partIndex = insertPos < remaining ? 0 : (insertPos - remaining) / partSize + 1;
      ArrayMap target;
      int pos;
      if ((pos = (target = partIndex == 0 ? chunk : parts[partIndex - 1])
	    .indexOf(key))
	  < 0)
	pos = -1 - pos;
      target.insertAt(pos, key, value);
      return null;
    }
    chunk.insertAt(insertPos, key, value);
    return null;
  }

  private ChunkedMap putChained(Object key, Object value) {
    swapValue(key, value);
    return this;
  }

  public final boolean contains(Object object) {
    int i;
    if ((i = findChunk(object)) < 0) return false;
    return getChunk(i).contains(object);
  }

  public final Object lookup(Object object) {
    int i;
    if ((i = findChunk(object)) < 0) return null;
    return getChunk(i).lookup(object);
  }

  public final boolean matches(Object key, Decuple value) {
    if (contains(key)) return false;
    swapValue(key, value);
    return true;
  }

  public final Object remove(Object object) {
    int i;
    if ((i = findChunk(object)) < 0) return null;
    ArrayMap chunk = getChunk(i);
    Object removed = chunk.remove(object);
    // A chunk that becomes empty is dropped, except the last remaining chunk.
    if ((i > 0 || chunks.size > 1) && chunk.isEmpty()) chunks.removeAt(i);
    return removed;
  }

  public final int size() {
    int i = 0;
    for (int row = chunks.size; --row >= 0;)
      i += (getChunk(row)).size;
    return i;
  }

  /**
   * Keeps the first i entries. With chunk sizes 3, 4 and 5 and i 5, the running total reaches 7 at
   * chunk 1, which is cut to 4 - (7 - 5) = 2, and later chunks are deleted.
   */
  public final void truncate(int i) {
    int chunkTotal = chunks.size;
    int seen = 0;
    for (int row = 0; row < chunkTotal; row++) {
      ArrayMap chunk = getChunk(row);
      int chunkSize = chunk.size;
      if ((seen += chunkSize) >= i) {
	chunk.truncate(chunkSize - (seen - i));
	chunks.deleteRange(row + 1, chunkTotal);
	break;
      }
    }
  }

  /**
   * Checks chunk 0 only, relying on remove dropping any chunk that empties while others remain.
   */
  public final boolean isEmpty() {
    return (getChunk(0)).isEmpty();
  }

  @Deprecated
  public final Iterable asIterable() {
    return new NestedIterable(this);
  }

  /**
   * capacity() counts chunks, indexOf(i) is chunk i's size, and getRange and cell read the key and
   * the value at a chunk and position.
   */
  public final int capacity() {
    return chunks.size;
  }

  public final int indexOf(int i) {
    return (getChunk(i)).size;
  }

  public final Object getRange(int i, int col) {
    return getChunk(i).elementAt(col);
  }

  public final Object cell(int i, int col) {
    return
      getChunk(i).valueAt(col);
  }

  /**
   * Copies the keys of all chunks, in order, into objects, which must be non-null; a too short
   * array is replaced by one of the same component type.
   */
  @Deprecated
  public final Object[] toArray2(Object[] objects) {
    int i = size();
    if (objects.length < i) {
      Class arrayClass = objects.getClass();
      objects = ((Object[])
		 (java.lang.reflect.Array.newInstance
		  (arrayClass.getComponentType(), i)));
    }
    int chunkTotal = chunks.size;
    int offset = 0;
    for (int row = 0; row < chunkTotal; row++) {
      ArrayMap chunk = getChunk(row);
      System.arraycopy(chunk.toArray2(null), 0, objects, offset, chunk.size);
      offset += chunk.size;
    }
    return objects;
  }

  public final Object[] toArray(int i) {
    return (getChunk(i)).toArray2(null);
  }

  public final Object[] rowArray(int i) {
    return (getChunk(i)).values;
  }

  public final Container2 copy() {
    return copyStructure(false);
  }

  public final Sequence setReversed(boolean withContents) {
    return copyStructure(withContents);
  }

  public final Sequence asTable() {
    ChunkedMap map = this;
    ArrayMap first = map.getChunk(0);
    map.chunks.clearNulls();
    first.clearInPlace();
    map.chunks.append(first);
    return map;
  }

  public final Copyable copy2() {
    return this;
  }

  public final Sequence merge(Sequence other) {
    ChunkedMap map = this;
    Sequence source = other;
    ObjectMap.copyEntries(source, map);
    return map;
  }

  /**
   * Returns a new map with one empty chunk shaped like chunk 0, a chunk vector sized i - 1, and
   * the same chunkCount.
   */
  public final ChunkedMap row(int i) {
    ChunkedMap map = this;
    int newCapacity = i;
    ChunkedMap source = map;
    ArrayVector current = map.chunks;
    ArrayVector vector;
    (vector = ArrayVector.withCapacity(newCapacity - 1)).append(new ArrayMap
								    (((ArrayMap) source.chunks.get(0)).capacity,
								     ((ArrayMap) source.chunks.get(0)).comparator));
    return new ChunkedMap(vector, source.chunkCount);
  }

  public final Container2 with(Object key, Object value) {
    return putChained(key, value);
  }

  public final Sequence putEntry(Object key, Object value) {
    return putChained(key, value);
  }

}
