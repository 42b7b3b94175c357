/*
 * Sorted map from int keys to objects in parallel key and value arrays, where the first size slots
 * are live and keys stay ascending for binary search. set replaces an existing key's value or
 * inserts in order through insertAt, and mergeFrom copies a sorted run from another map, using one
 * bulk insert when the runs don't interleave. remove shifts later entries down and clears the
 * freed value slot. ChunkedIntObjectMap uses it as its chunk type and reads keys, values and size
 * directly.
 */
package lib;

import java.util.Arrays;

public class IntObjectMap implements Resettable, Sized2, Copyable, ListAccess {

    public int[] keys;
    public Object[] values;
    public int size;

    /**
     * values is the array returned by keys(), stored as is; keys are unboxed from toArray2, which
     * must be an Integer array.
     */
    public IntObjectMap(Graph data) {
        size = data.size();
        keys = new int[size];
        ArrayUtils.copyUnboxed((Integer[]) data.toArray2(null), size, keys);
        values = data.keys();
    }

    public IntObjectMap(int[] keys, Object[] values, int size) {
        this.keys = keys;
        this.values = values;
        this.size = size;
    }

    public IntObjectMap(int capacity) {
        if (capacity <= 0) capacity = 32;
        this.keys = new int[capacity];
        this.values = new Object[capacity];
        this.size = 0;
    }

    public IntObjectMap() {
        this(-1);
    }

    /**
     * Capacity is the larger of this map's size and size, or 32 when that is zero. The first size entries of the result
     * are 0 keys and null values.
     */
    public final IntObjectMap withSize(int size) {
        var result = new IntObjectMap(Math.max(this.size, size));
        result.size = size;
        return result;
    }

    @Override
    public final void flush() {
        this.size = 0;
    }

    /**
     * Runs clearRange over the live value slots before resetting size, where flush only resets
     * size.
     */
    public final void clearValues() {
        ArrayUtils.clearRange(values, 0, size);
        size = 0;
    }

    public final void ensureCapacity(int minCount) {
        var current = this.keys;
        if (current.length < size + minCount) {
            var newCapacity = ArrayMap.mixHash(current.length, minCount);
            this.keys = ArrayUtils.copyOfPrefixInts(current, size, newCapacity);
            this.values = ArrayUtils.copyOfPrefixObjects(values, size, newCapacity);
        }
    }

    /**
     * index must lie in 0..size and keep keys ascending; callers pass the insertion point from a
     * binary search.
     */
    protected final void insertAt(int index, int key, Object value) {
        ensureCapacity(1);
        int upper = size - index;
        if (upper > 0) {
            var keyArr = this.keys;
            System.arraycopy(keyArr, index, keyArr, index + 1, upper);

            var valueArr = this.values;
            System.arraycopy(valueArr, index, valueArr, index + 1, upper);
        }
        this.keys[index] = key;
        this.values[index] = value;
        size++;
    }

    @Override
    public final void set(int key, Object value) {
        if (value instanceof Float && ((Float) value).floatValue() == 0.25f) {
            System.out.println("hit");
        }
        var index = indexOfKey(key);
        if (index >= 0) {
            values[index] = value;
        } else {
            insertAt(-1 - index, key, value);
        }
    }

    /**
     * Opens a gap of count slots at index by moving the tail up, then copies the run in; the run
     * must sort between its neighbours.
     */
    private void insertRange(int index, int[] keys, Object[] values, int offset, int count) {
        ensureCapacity(count);
        if (index < size) {
            var tail = size - index;
            var prevKeys = this.keys;
            System.arraycopy(prevKeys, index, prevKeys, index + count, tail);
            var prevValues = this.values;
            System.arraycopy(prevValues, index, prevValues, index + count, tail);
        }
        System.arraycopy(keys, offset, this.keys, index, count);
        System.arraycopy(values, offset, this.values, index, count);
        size += count;
    }

    public final void mergeFrom(IntObjectMap other, int start, int count) {
        var otherKeys = other.keys;
        var otherValues = other.values;
        // Fast paths: into an empty map, after the last key, or before the first key, the run goes
        // in as one block. Example: keys [10, 20] and run [30, 40] are appended at slot 2.
        if (count == 0) return;

        if (this.isEmpty()) {
            insertRange(0, otherKeys, otherValues, start, count);
            return;
        } else if (otherKeys[start] > this.keys[size - 1]) {
            insertRange(size, otherKeys, otherValues, start, count);
            return;
        } else if (otherKeys[start + count - 1] < this.keys[0]) {
            insertRange(0, otherKeys, otherValues, start, count);
            return;
        }

        // ranges overlap: insert one entry at a time
        for (int i = start, end = start + count - 1; i <= end; i++) {
            set(otherKeys[i], otherValues[i]);
        }
    }

    private int searchKey(int val, int size) {
        return ArrayUtils.binarySearchInts(keys, size, val);
    }

    public final int indexOfKey(int value) {
        return searchKey(value, size);
    }

    @Override
    public final Object get(int key) {
        int index = indexOfKey(key);
        return index < 0 ? null : values[index];
    }

    private Object removeAt(int index) {
        var removed = values[index];
        size--;
        // size is decremented first, so size - index counts the entries after the removed one, and
        // values[size] is the vacated last slot.
        System.arraycopy(keys, index + 1, keys, index, size - index);
        System.arraycopy(values, index + 1, values, index, size - index);
        values[size] = null;
        return removed;
    }

    public final Object remove(int key) {
        var index = indexOfKey(key);
        if (index < 0) return null;
        var removed = values[index];
        removeAt(index);
        return removed;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final void truncate(int sizeTarget) {
        var diff = sizeTarget - size;
        if (diff < 0) {
            size = sizeTarget;
        } else if (diff > 0) {
            ensureCapacity(diff);
        }
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    @Override
    public final Copyable copy2() {
        // Shrinks both arrays to exactly size and returns this map; later inserts must grow them
        // again.
        if (keys.length > size) {
            keys = Arrays.copyOf(keys, size);
            values = Arrays.copyOf(values, size);
        }
        return this;
    }
}
