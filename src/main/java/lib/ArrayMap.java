/*
 * Holds key/value entries in two parallel arrays with keys in search order, so indexOf
 * binary-searches the first size slots with the comparator. Keyed writes search first, then either
 * overwrite the value in place or pass the decoded insertion point to insertAt, which allocates,
 * grows, shifts and, when needed, widens the key array's type. Most interface methods are aliases
 * for these few operations.
 */
package lib;

// a map backed by parallel key and value arrays; the keys are kept in
// search order so that lookups use a binary search
//
public class ArrayMap implements Resettable, Graph {
  /**
   * The component type comes from the first key's class, and insertAt widens it when a later key
   * does not fit.
   */
  Object [] keys;
  Object [] values;
  public int size;
  /**
   * Initial array length, where zero or less means 32; it stays fixed as the arrays grow.
   */
  public int capacity;
  final ObjectComparator comparator;

  // new length for a growing array of the given length that needs room
  // for at least minGrowth more entries
  public static int mixHash(int length, int minGrowth) {
    // For example, length 32 with minGrowth 1 gives 64, so arrays double until each step is capped
    // at 1048576.
    return length + MathUtil.max(MathUtil.min(length, 1048576), minGrowth);
  }

  private ArrayMap(int capacity, ObjectComparator comparator, byte unused) {
    this.capacity = capacity;
    this.comparator = comparator;
    keys = null;
    values = null;
    size = 0;
  }

  public ArrayMap(int i, ObjectComparator comparator) {
    this(i, comparator, (byte) 0);
  }

  public ArrayMap(int i) {
    this(i, null);
  }

  public ArrayMap() {
    this(-1);
  }

  public final boolean isSorted() {
    return comparator == null;
  }

  /**
   * With no arrays this yields an empty map of the same capacity. Otherwise the copy has capacity
   * newSize and, when this map has an entry, takes its first entry to allocate arrays of that
   * key's class. It then nulls that slot and reports newSize as its size.
   */
  private ArrayMap withCapacity(int newSize) {
    if (keys == null) {
      int currentSize = size;
      return new ArrayMap(capacity, comparator, (byte) 0);
    }
    ArrayMap copy
      = new ArrayMap(newSize, comparator);
    if (size > 0) {
      copy.putChained(elementAt(0), valueAt(0));
      (copy.toArray2(null))[0] = null;
      (copy.values)[0] = null;
    }
    copy.size = newSize;
    return copy;
  }

  @Deprecated
  public final Iterable asIterable() {
    Object[] _objs = keys;
    int _num = size;
    Object[] _lookup = keys;
    Object[] _vals = values;
    return DataUtil.newCallbackIterable(_objs, _num,
					ArrayRemover.getInstance(),
					keys, this);
  }

  private ArrayMap copyMap(boolean withContents) {
    if (keys == null) return withCapacity(0);
    ArrayMap copy = withCapacity(size);
    if (withContents && size > 0) {
      System.arraycopy(keys, 0, copy.keys, 0, size);
      System.arraycopy(values, 0, copy.values, 0, size);
    } else copy.size = 0;
    return copy;
  }

  public ArrayMap putChained(Object key, Object value) {
    int index;
    // A negative search result encodes the insertion point, so -3 means the key goes at index 2.
    if ((index = indexOf(key)) >= 0)
      values[index] = value;
    else
      insertAt(-1 - index, key, value);
    return this;
  }

  public final boolean matches(Object key, Decuple value) {
    int index;
    if ((index = indexOf(key)) < 0) {
      insertAt(-1 - index, key, value);
      return true;
    }
    return false;
  }

  /**
   * A null return means either the key was new or its old value was null.
   */
  public Object swapValue(Object key, Object value) {
    int index;
    if ((index = indexOf(key)) >= 0) {
      Object old = values[index];
      values[index] = value;
      return old;
    }
    insertAt(-1 - index, key, value);
    return null;
  }

  /**
   * Skips the search, so the key must sort after every stored key or later binary searches can
   * miss entries.
   */
  public final ArrayMap appendEntry(Object key, Object value) {
    insertAt(size, key, value);
    return this;
  }

  private int findIndex(Object key, ObjectComparator cmp) {
    return ArrayUtils.binarySearchObjects(keys, size, key, cmp);
  }

  public final int indexOf(Object key) {
    return findIndex(key, comparator);
  }

  public final int count() {
    return capacity;
  }

  /**
   * Trims both arrays to exactly size slots and keeps the key component type; an empty map drops
   * its arrays instead.
   */
  public final ArrayMap copy2() {
    if (isEmpty()) {
      keys = null;
      values = null;
    } else if (size != keys.length) {
      Class keyClass = keys.getClass();
      Object[] objects;
      Object[] newValues = new Object[(objects = ((Object[])
				    java.lang.reflect.Array.newInstance
				    (keyClass.getComponentType(), size))).length];
      System.arraycopy(keys, 0, objects, 0, objects.length);
      System.arraycopy(values, 0, newValues, 0, objects.length);
      ArrayUtils2.clearRange(keys, 0, objects.length);
      ArrayUtils2.clearRange(values, 0, objects.length);
      keys = null;
      values = null;
      keys = objects;
      values = newValues;
    }
    return this;
  }

  final void resize(int newLength) {
    Object[] objects = new Object[newLength];
    Object[] newValues = objects;
    System.arraycopy(values, 0, newValues, 0, size);
    this.values = newValues;
    keys = ArrayUtils2.copyOfPrefixObjects(keys, size, newLength);
  }

  /**
   * Index runs from 0 to size. The loop first allocates or grows, and after growing it runs again
   * to shift entries from index up by one.
   */
  protected final void insertAt(int index, Object key, Object value) {
    for (;;) {
      // The key must be non-null here, since its runtime class becomes the component type.
      if (keys == null) {
	if (capacity <= 0)
	  keys
	    = ((Object[])
	       (java.lang.reflect.Array.newInstance
		(key.getClass(), 32)));
	else
	  keys
	    = ((Object[])
	       (java.lang.reflect.Array.newInstance(key.getClass(), capacity)));
	values = new Object[keys.length];
	break;
      }
      if (keys.length == size) {
	int newLength = mixHash(keys.length, 1);
	resize(newLength);
      } else {
	if (index != size) {
	  int dest = index + 1;
	  int count = size - index;
	  Object[] objects = keys;
	  System.arraycopy(objects, index, objects, dest, count);
	  objects = values;
	  System.arraycopy(objects, index, objects, dest, count);
	}
	break;
      }
    }
    values[index] = value;
    // A key array type that rejects the key is replaced by the first superclass of that type
    // assignable from the key's class; for example, an Integer array receiving a Long becomes a
    // Number array.
    try {
      keys[index] = key;
    } catch (ArrayStoreException arraystoreexception) {
      Class componentType = keys.getClass().getComponentType();
      Class keyClass = key.getClass();
      Class superType = componentType;
      // widen the key array to the nearest supertype that accepts the key
      while ((superType = superType.getSuperclass()) != null
	     && !superType.isAssignableFrom(keyClass)) {
	/* empty */
      }
      if (superType == null)
	throw arraystoreexception;
      componentType = superType;
      superType = componentType;
      Object[] objects
	= ((Object[]) java.lang.reflect.Array.newInstance(superType,
							  keys.length));
      System.arraycopy(keys, 0, objects, 0, objects.length);
      objects[index] = key;
      keys = objects;
    }
    size++;
  }

  /**
   * When the source MutableList is larger and also a Graph, its toArray2(null) and keys() arrays
   * are copied in and this map's old entries are re-put, so shared keys keep this map's values.
   * Otherwise the source entries are put one by one and their values win.
   */
  private ArrayMap merge2(Sequence other) {
    if (other instanceof MutableList) {
      MutableList list = (MutableList) other;
      int otherSize = other.size();
      MutableList source = list;
      ArrayMap target = this;
      int oldSize = size;
      int total = otherSize + oldSize;
      if (otherSize > oldSize && source instanceof Graph) {
	Object[] oldKeys = target.keys;
	Object[] oldValues = target.values;
	Graph graph = (Graph) source;
	target.keys
	  = ArrayUtils2.copyOfPrefixObjects(graph.toArray2(null), otherSize,
					    total);
	target.values
	  = ArrayUtils2.copyOfPrefixObjects(graph.keys(), otherSize, total);
	target.size = otherSize;
	int count = oldSize;
	for (int j = 0; j < count; j++)
	  target.putChained(oldKeys[j], oldValues[j]);
      } else {
	target.truncate(total);
	int count = otherSize;
	for (int j = 0; j < count; j++)
	  target.putChained(source.elementAt(j), source.valueAt(j));
      }
    } else
      ObjectMap.copyEntries(other, this);
    return this;
  }

  public final Object lookup(Object o) {
    int i;
    if ((i = indexOf(o)) >= 0) return valueAt(i);
    return null;
  }

  public boolean equals(Object object) {
    return ObjectMap.equalsContent(this, object);
  }

  /**
   * A null or short target gets the live keys array, which can be longer than size.
   */
  public final Object[] toArray2(Object[] target) {
    if (target == null || target.length < size) return keys;
    System.arraycopy(keys, 0, target, 0, size);
    return target;
  }

  /**
   * Returns the live values array, not keys.
   */
  public final Object[] keys() {
    return values;
  }

  public final boolean contains(Object object) {
    return indexOf(object) >= 0;
  }

  public Object removeAt(int i) {
    if (i >= size) throw new IndexOutOfBoundsException(Integer.toString(i));
    Object object = values[i];
    size--;
    System.arraycopy(keys, i + 1, keys, i, size - i);
    System.arraycopy(values, i + 1, values, i, size - i);
    keys[size] = null;
    values[size] = null;
    return object;
  }

  public Object remove(Object key) {
    int index;
    if ((index = indexOf(key)) >= 0) return removeAt(index);
    return null;
  }

  public final int size() {
    return size;
  }

  /**
   * A larger i only grows the arrays to length i; a smaller one nulls the tail, so size 5 and i 2
   * clears slots 2, 3 and 4.
   */
  public void truncate(int i) {
    if (i > size) {
      if (keys != null) resize(i);
      return;
    }
    ArrayUtils2.clearRange(keys, i, size);
    ArrayUtils2.clearRange(values, i, size);
    size = i;
  }

  /**
   * Resets size without nulling slots, so old entries stay referenced until overwritten;
   * clearInPlace nulls them.
   */
  public final void flush() {
    size = 0;
  }

  public ArrayMap clearInPlace() {
    int i = size;
    size = 0;
    if (i > 0) {
      ArrayUtils2.clearRange(keys, 0, i);
      ArrayUtils2.clearRange(values, 0, i);
    }
    return this;
  }

  public final boolean isEmpty() {
    return size == 0;
  }

  public Object elementAt(int i) {
    return keys[i];
  }

  public Object valueAt(int i) {
    return values[i];
  }

  public final ArrayMap setValue(int i, Object object) {
    values[i] = object;
    return this;
  }

  public final Container2 copy() {
    return copyMap(false);
  }

  public final MutableList reset() {
    return copyMap(false);
  }

  public final Sequence setReversed(boolean withContents) {
    return copyMap(withContents);
  }

  public Sequence asTable() {
    return clearInPlace();
  }

  public ArrayMap snapshot() {
    return clearInPlace();
  }

  public final Sequence merge(Sequence other) {
    return merge2(other);
  }

  public final ArrayMap apply(Sequence other) {
    return merge2(other);
  }

  /**
   * Overwrites the value at i with the pair rather than inserting a new entry.
   */
  public final MutableList insertAt(int i, Pair h) {
    return setValue(i, h);
  }

  public final ArrayMap at(int i) {
    return withCapacity(i);
  }

  public final ArrayMap bind(Object key, Object value) {
    return appendEntry(key, value);
  }

  public Container2 with(Object key, Object value) {
    return putChained(key, value);
  }

  public MutableList insert(Object key, Object value) {
    return putChained(key, value);
  }

  public Sequence putEntry(Object key, Object value) {
    return putChained(key, value);
  }

  public ArrayMap patch(Object key, Object value) {
    return putChained(key, value);
  }
}
