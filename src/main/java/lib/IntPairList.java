/*
 * Appends pairs of ints into two parallel arrays that grow together, with add returning the slot
 * index of the new pair; flush resets size without clearing the arrays.
 */
package lib;

public final class IntPairList implements Resettable {

    public int[] firsts;
    public int[] seconds;
    public int size;

    private IntPairList(int[] firsts, int[] seconds) {
        this.firsts = firsts;
        this.seconds = seconds;
        this.size = 0;
    }

    /**
     * Unlike the other lists here, zero is not replaced by a default, and a negative capacity
     * throws on array creation.
     */
    public IntPairList(int capacity) {
        this(new int[capacity], new int[capacity]);
    }

    @Override
    public final void flush() {
        this.size = 0;
    }

    public final void ensureCapacity(int minCount) {
        var current = this.firsts;
        if (current.length < size + minCount) {
            var newCapacity = ArrayMap.mixHash(current.length, minCount);
            this.firsts = ArrayUtils.copyOfPrefixInts(current, size, newCapacity);
            this.seconds = ArrayUtils.copyOfPrefixInts(seconds, size, newCapacity);
        }
    }

    public final int add(int item1, int item2) {
        ensureCapacity(1);
        firsts[size] = item1;
        seconds[size] = item2;
        return size++;
    }
}
