/*
 * Sorted map from int keys to int values in parallel arrays, with the first size slots live and
 * keys kept ascending for binary search. put overwrites an existing key or shifts the tail up one
 * slot to insert in order, growing both arrays together when full. flush and truncate change only
 * the size counter, while copy builds a separate trimmed copy.
 */
package lib;

import java.util.Arrays;

public class IntIntMap implements Resettable, Sized2, Copyable {

    public int[] keys;
    public int[] values;
    public int size;

    /**
     * Keys come from toArray2, which must be an Integer array, and values from keys() at matching
     * positions; both need at least size() items.
     */
    public IntIntMap(Graph data) {
        size = data.size();
        keys = new int[size];
        ArrayUtils.copyUnboxed((Integer[]) data.toArray2(null), size, keys);
        values = new int[size];
        var relocatable = data.keys();
        for (int i = size - 1; i >= 0; i--) {
            values[i] = ((Number) relocatable[i]).intValue();
        }
    }

    public IntIntMap(int[] keys, int[] values, int size) {
        this.keys = keys;
        this.values = values;
        this.size = size;
    }

    public IntIntMap(int capacity) {
        if (capacity <= 0) capacity = 32;
        this.keys = new int[capacity];
        this.values = new int[capacity];
    }

    public IntIntMap() {
        this(-1);
    }

    public final IntIntMap copy() {
        return new IntIntMap(ArrayUtils.copyOfPrefixInts(keys, size, size), ArrayUtils.copyOfPrefixInts(values, size, size), size);
    }

    @Override
    public final void flush() {
        this.size = 0;
    }

    private void ensureCapacity(int minCount) {
        var current = this.keys;
        // Grows only when size plus minCount exceeds capacity, copying just the live prefix of
        // both arrays.
        if (current.length < size + minCount) {
            var newCapacity = ArrayMap.mixHash(current.length, minCount);
            this.keys = ArrayUtils.copyOfPrefixInts(current, size, newCapacity);
            this.values = ArrayUtils.copyOfPrefixInts(values, size, newCapacity);
        }
    }

    public final void put(int key, int value) {
        var index = indexOfKey(key);
        if (index >= 0) {
            values[index] = value;
        } else {
            ensureCapacity(1);
            // A negative search result encodes the insertion point as -1 - point; keys [2, 5, 9]
            // with key 6 give point 2, so 9 moves to slot 3.
            int pos = -1 - index;
            int upper = size - pos;
            if (upper > 0) {
                var keyArr = this.keys;
                System.arraycopy(keyArr, pos, keyArr, pos + 1, upper);

                var valueArr = this.values;
                System.arraycopy(valueArr, pos, valueArr, pos + 1, upper);
            }
            keys[pos] = key;
            values[pos] = value;
            size++;
        }
    }

    private int binarySearchKey(int val, int size) {
        return ArrayUtils.binarySearchInts(keys, size, val);
    }

    public final int indexOfKey(int value) {
        return binarySearchKey(value, size);
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final void truncate(int sizeTarget) {
        // Shrinking only lowers size; growing reserves room but leaves size unchanged.
        var diff = sizeTarget - size;
        if (diff < 0) {
            size = sizeTarget;
        } else if (diff > 0) {
            ensureCapacity(diff);
        }
    }

    @Override
    public final Copyable copy2() {
        if (keys.length > size) {
            keys = Arrays.copyOf(keys, size);
            values = Arrays.copyOf(values, size);
        }
        return this;
    }
}
