/*
 * Helpers that create per-key lists and maps on first use, make map writes under a class lock,
 * copy values deeply, walk nested values with copy2, and merge tables of int lists. deepCopy tests
 * runtime types in a fixed order so the first match wins, and it recurses into each element;
 * copyEntries builds on it.
 */
package lib;

// Static utilities for data structures.
public final class DataUtil {
	
	/**
	 * Creates key's list with initCap capacity on first use, so repeated calls with the same key
	 * append to one list.
	 */
	public static void addToMappedList(Sequence m, Object key, int initCap, Object e) {
		var l = (Chainable) m.lookup(key);
		if (l == null) m.putEntry(key, l = new ObjectList(initCap));
		l.add(e);
	}
	
	/**
	 * Same pattern keyed by int; a stored value that is not an IntList makes the cast throw.
	 */
	public static void addToIntTable(ChunkedIntObjectMap table, int key, int initCap, int val) {
		IntList l = (IntList) table.get(key);
		if (l == null) table.set(key, l = new IntList(initCap));
		l.add(val);
	}
	
	/**
	 * Two-level put: the inner IntObjectMap for key is created with mapInitCap on first use, then
	 * subKey is set to val inside it.
	 */
	public static void putIntoNestedObject(IntObjectMap m, int key, int mapInitCap, int subKey, Object val) {
		IntObjectMap h = (IntObjectMap) m.get(key);
		if (h == null) m.set(key, h = new IntObjectMap(mapInitCap));
		h.set(subKey, val);
	}
	/**
	 * Same as putIntoNestedObject, but the inner map is an IntIntMap.
	 */
	public static void putIntoNestedInt(IntObjectMap m, int key, int mapInitCap, int subKey, int val) {
		IntIntMap h = (IntIntMap) m.get(key);
		if (h == null) m.set(key, h = new IntIntMap(mapInitCap));
		h.put(subKey, val);
	}
	
	/**
	 * Static synchronized locks the DataUtil class, so this and addLockedInt exclude each other,
	 * but writes to the same map made elsewhere are not blocked.
	 */
	public static synchronized void putLocked(ObjectMap m, Object key, Object val) {
		m.putEntry(key, val);
	}

	/**
	 * Creates an IntList with capacity 8 for key on first use, then appends val, all under the
	 * same class lock.
	 */
	public static synchronized void addLockedInt(ObjectMap m, Result key, int val) {
		var list = (IntList) m.lookup(key);
		if (list == null) m.putEntry(key, list = new IntList(8));
		list.add(val);
	}
	


	// Creates a new instance of the same type as original and copies all elements
	// from original to the new instance, applying deepCopy to each element.
	@lombok.SneakyThrows
	public static Object deepCopy(Object b) { if (b == null) return null;
		// Specialized deep-copying for common collections
		if (b instanceof IntList) return ((IntList)b).copy();
		if (b instanceof IntIntMap) return ((IntIntMap)b).copy();		
		// c's keys and values arrays are written at indices 0 to size-1, so withSize must give
		// arrays at least that long; keys are copied as they are and values are deep-copied.
		if (b instanceof IntObjectMap) {
			var h = (IntObjectMap) b;
			var c = h.withSize(h.size);
			int[] ks = c.keys;
			Object[] vs = c.values;
			for (int i = h.size; --i >= 0;) {
				ks[i] = h.keys[i];
				vs[i] = deepCopy(h.values[i]);
			}
			return c;
		}
		// Copies chunk by chunk, keeping each key and value at the same position, so each chunk of
		// c must be at least as long as the matching chunk of h.
		if (b instanceof ChunkedIntObjectMap) {
			var h = (ChunkedIntObjectMap) b;
			var c = h.copyFromChunk(h.size());
			for (int ch = h.chunks.size; --ch >= 0;) {
				int[] ks = c.keysOfChunk(ch);
				Object[] vs = c.valuesOfChunk(ch);
				for (int i = h.chunkSize(ch); --i >= 0;) {
					ks[i] = h.getKeyAt(ch, i);
					vs[i] = deepCopy(h.getValueAt(ch, i));
				}
			}
			return c;
		}
		// c comes from reset and is truncated to the source size, then each element and value pair
		// is deep-copied and inserted in source order.
		if (b instanceof MutableList) {
			var c = ((MutableList) b).reset(); c.truncate(((MutableList) b).size());
			var l = (MutableList) b;
			for (int i = 0, ii = l.size(); i < ii; ++i)
				c.insert(deepCopy(l.elementAt(i)), deepCopy(l.valueAt(i)));
			return c;
		}
		if (b instanceof Pair) return ((Pair) b).copy();
		// A Container that matches none of the branches below throws UnsupportedOperationException
		// naming its class; a non-Container is returned as is and shared with the source.
		if (b instanceof Container) {
			if (b instanceof Sequence) {
				// Rows run from last to first, and indexOf(row) serves as the cell count; both the
				// range and the cell of each position are deep-copied into c's row arrays.
				if (b instanceof Matrix) {
					var h = (Matrix) b;
					var c = h.row(h.size());
					for (int row = h.capacity(); --row >= 0;) {
						Object[] ks = c.toArray(row), vs = c.rowArray(row);
						for (int col = h.indexOf(row); --col >= 0;) {
							ks[col] = deepCopy(h.getRange(row, col));
							vs[col] = deepCopy(h.cell(row, col));
						}
					}
					return c;
				}
				// Elements and values at each index are deep-copied into the arrays that r gives
				// through toArray2(null) and keys().
				if (b instanceof Graph) {
					var o = (Graph) b;
					var r = o.at(o.size());
					var es = r.toArray2(null);
					var ks = r.keys();
					for (int i = o.size(); --i >= 0;) {
						es[i] = deepCopy(o.elementAt(i));
						ks[i] = deepCopy(o.valueAt(i));
					}
					return r;
				}
				// Re-inserts each entry into r with deep copies of first and second.
				if (b instanceof ListMap) {
					var r = ((ListMap) b).setReversed(false);
					for (var e : (Iterable<Pair>) ((ListMap) b).entrySet())
						r.putEntry(deepCopy(e.first), deepCopy(e.second));
					return r;
				}
				// Any other Sequence is treated as a Tree, and the cast throws for any other type;
				// each key is deep-copied together with its looked-up value.
				var r = ((Tree) b).entries();
				for (Object e : ((Tree) b).asIterable())
					r.putEntry(deepCopy(e), deepCopy(((Tree) b).lookup(e)));
				return r;
			}
			// c comes from subList(size), and its slots are filled from last to first with deep
			// copies.
			if (b instanceof Chainable) {
				var c = ((Chainable) b).subList(((Chainable) b).size());
				var i = ((Chainable) b).size();
				while (--i >= 0) c.set(i, deepCopy(((Chainable) b).get(i)));
				return c;
			}
			// Elements are added back in iteration order with put2.
			if (b instanceof MutableQueue) {
				var r = ((MutableQueue) b).copy(false);
				for (var e : ((MutableQueue) b).asIterable()) r.put2(deepCopy(e));
				return r;
			}
			throw new UnsupportedOperationException(b.getClass().getName());
		}
		return b;
	}
	
	// Copies src's mapping to dst, applying deepCopy to src's values.
	public static void copyEntries(IntObjectMap src, IntObjectMap dst) {
		// Entries are set one at a time, so an exception from deepCopy leaves dst partly updated.
		for (int i = 0, ii = src.size; i < ii; ++i)
			dst.set(src.keys[i], deepCopy(src.values[i]));
	}
	
	// If Copyable, calls copy2 on the argument and recursively on its contained values.
	public static void clearRecursively(Object a) { if (a instanceof Copyable) { ((Copyable) a).copy2();
		// The branches exclude each other, so a value matching several types is walked only as the
		// first match; a non-Copyable argument, null included, does nothing.
		if (a instanceof MutableList) {
			var ll = (MutableList) a;
			for (int i = ll.size(); --i >= 0;) clearRecursively(ll.valueAt(i));
		}
		else if (a instanceof Matrix) {
			var h = (Matrix) a;
			for (int i = h.capacity(); --i >= 0;)
				for (int j = h.indexOf(i); --j >= 0;)
					clearRecursively(h.cell(i, j));
		}
		else if (a instanceof Chainable) {
			var l = (Chainable) a;
			for (int i = l.size(); --i >= 0;) clearRecursively(l.get(i));
		}
		else if (a instanceof ChunkedList) { var l = (ChunkedList) a;
			// In chunk 0 the walk stops at readIndex, so slots before it are skipped; every other
			// chunk is walked down to index 0.
			for (int i = l.capacity(), j; --i >= 0;) {
				j = l.indexOf(i);
				while (--j >= (i == 0 ? l.readIndex : 0)) clearRecursively(l.getRange(i, j));
			}
		}
		else if (a instanceof ChunkedIntObjectMap) { var m = (ChunkedIntObjectMap) a;
			for (int i = m.chunks.size; --i >= 0;) {
				for (int j = m.chunkSize(i); --j >= 0;) clearRecursively(m.getValueAt(i, j));
			}
		}
		else if (a instanceof IntObjectMap) { var m = (IntObjectMap) a;
			for (int i = m.size; --i >= 0;) clearRecursively(m.values[i]);
		}
	}}
	
	// Merges all elements from src to dst, for each key-value adding to existing value mapping
	public static void mergeTables(ChunkedIntObjectMap src, ChunkedIntObjectMap dst) {
		// A key missing from dst gets a copy of src's list; otherwise src's ints are added to
		// dst's list with addAll.
		for (int j = src.chunks.size; --j >= 0;) {
			int key;
			for (int i = src.chunkSize(j); --i >= 0;) {
				var l = (IntList) dst.get(key = src.getKeyAt(j, i));
				if (l == null) dst.set(key, ((IntList) src.getValueAt(j, i)).copy());
				else l.addAll((IntList) src.getValueAt(j, i));
			}
		}
	}
	
	// Appends the elements of each of src's lists into dst's list for the same key.
	public static void appendTables(ChunkedIntObjectMap src, ChunkedIntObjectMap dst) {
		// Unlike mergeTables, chunks are walked forward and each int is inserted on its own with
		// addSorted.
		for (int j = 0, jc = src.chunks.size; j < jc; ++j) {
			for (int i = 0, ic = src.chunkSize(j); i < ic; ++i) {
				var l = (IntList) dst.get(src.getKeyAt(j, i));
				if (l != null) {
					var l2 = (IntList) src.getValueAt(j, i);
					for (int k = 0, kc = l2.size; k < kc; ++k)
						l.addSorted(l2.data[k]);
				}
				else dst.set(src.getKeyAt(j, i), ((IntList) src.getValueAt(j, i)).copy());
			}
		}
	}
	
	// Increments the key's value in an int table by 1, or sets it to 1 if not found.
	public static void incrementCount(IntIntMap table, int key) {
		// indexOfKey is negative for a missing key; otherwise the count is raised in place through
		// values. Counting keys 7, 7, 3 leaves 7→2 and 3→1.
		int i = table.indexOfKey(key);
		if (i < 0) table.put(key, 1);
		else table.values[i] += 1;
	}
	
	/**
	 * Removal callbacks receive the index, then key, then value, as call's three arguments.
	 */
	public static CallbackArrayIterable newCallbackIterable(Object[] array, int size, ResultCaller removeHandler, Object key, Object value) {return new CallbackArrayIterable(array, size, removeHandler, key, value);}
}
