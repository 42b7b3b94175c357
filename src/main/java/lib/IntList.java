/*
 * Growable int list storing values in the first size slots of data: add appends, addSorted inserts
 * at its ascending position, and addAll appends another list's live values. Capacity grows through
 * ensureCapacity before each write, and flush and truncate adjust only size.
 */
package lib;

public class IntList implements Resettable, Sized2, Copyable {

    public int[] data;
    public int size;

    private IntList(int[] elements, int size) {
        this.data = elements;
        this.size = size;
    }

    /**
     * Keeps the given array itself as storage with every slot counted, so writes go into the
     * caller's array until it is grown.
     */
    public IntList(int[] arr) {
        this(arr, arr.length);
    }

    public IntList(int capacity) {
        this.data = new int[capacity <= 0 ? 32 : capacity];
    }

    public IntList() {
        this(-1);
    }

    public final IntList copy() {
        return new IntList(ArrayUtils.copyOfPrefixInts(this.data, this.size, this.size), this.size);
    }

    @Override
    public final void flush() {
        this.size = 0;
    }

    private void ensureCapacity(int minCount) {
        if (data.length < size + minCount) data = ArrayUtils.copyOfPrefixInts(data, size, ArrayMap.mixHash(data.length, minCount));
    }

    public final void add(int v) {
        ensureCapacity(1);
        data[size] = v;
        size++;
    }

    private void insert(int pos, int v) {
        ensureCapacity(1);
        int upper = size - pos;
        if (upper > 0) {
            var arr = this.data;
            System.arraycopy(arr, pos, arr, pos + 1, upper);
        }
        data[pos] = v;
        size++;
    }

    public final void addAll(IntList other) {
        int offset = size;
        int[] data = other.data;
        int dataLen = other.size;
        ensureCapacity(dataLen);
        if (offset < this.size) {
            var arr = this.data;
            System.arraycopy(arr, offset, arr, offset + dataLen, this.size - offset);
        }
        System.arraycopy(data, 0, this.data, offset, dataLen);
        this.size += dataLen;
    }

    public final int binarySearch(int key) {
        return ArrayUtils.binarySearchInts(this.data, this.size, key);
    }

    /**
     * The list must already be ascending; an equal value goes in at the found index, ahead of that
     * match, and a miss at -1 - index, so [1, 4, 7] with 5 inserts at 2.
     */
    public final void addSorted(int item) {
        var index = binarySearch(item);
        if (index >= 0) {
            insert(index, item);
        } else {
            insert(-1 - index, item);
        }
    }

    public final int last() {
        return data[size - 1];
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

    @Override
    public final Copyable copy2() {
        // Trims storage to exactly size slots and returns this list itself, not a new one.
        if (data.length > size) data = ArrayUtils.copyOfPrefixInts(data, size, size);
        return this;
    }
}
