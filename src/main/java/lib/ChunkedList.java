/*
 * Stores elements in a list of ObjectList chunks of fixed capacity, appending to the last chunk
 * and reading from the first. readIndex marks the next unread slot of the first chunk, and count
 * holds the number of live elements. Polling nulls the slot it reads and drops the first chunk
 * once readIndex reaches its size, while append, truncate and pollLast work at the tail. The row
 * accessors expose each chunk as one row.
 */
package lib;

public final class ChunkedList implements Resettable, Copyable, Accessible, ArrayView, Peekable {
    private final ObjectList chunks;
    private final int chunkCapacity;
    public int readIndex = 0;
    private int count = 0;

    public ChunkedList(int cap, int chunkCap) {
        chunks = new ObjectList(cap);
        // A chunk size that is not positive falls back to 1024, and the chunk list starts with 32
        // slots when cap is not positive, as with the no-argument constructor.
        if (chunkCap <= 0) {
            chunkCapacity = 1024;
        } else {
            chunkCapacity = chunkCap;
        }
    }

    public ChunkedList() {
        this(-1, -1);
    }

    public ChunkedList append(Object element) {
        Chainable chunk;
        // A new chunk is started when there is none or the last one is full.
        if ((chunk = (Chainable) chunks.getLast()) == null || chunk.size() == chunkCapacity) {
            chunk = new ObjectList(chunkCapacity);
            chunks.add(chunk);
        }
        chunk.add(element);
        count++;
        return this;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public void truncate(int maxSize) {
        // A larger maxSize only passes LibUtils.ceilDiv(maxSize, chunkCapacity) to the chunk
        // list's truncate, and count is left unchanged.
        if (maxSize > count) {
            chunks.truncate(LibUtils.ceilDiv(maxSize, chunkCapacity));
            return;
        }
        // Each pass removes one element from the tail and drops any chunk that becomes empty; e.g.
        // with chunkCapacity 4 and count 5 in chunks of 4 and 1, truncate(3) first empties and
        // drops the second chunk, then leaves 3 elements in the first.
        while (count > maxSize) {
            Chainable chunk = (Chainable) chunks.getLast();
            if (chunk.isEmpty()) {
                chunks.removeAt(chunks.size() - 1);
                chunk = (Chainable) chunks.getLast();
            }
            chunk.removeAt(chunk.size() - 1);
            if (chunk.isEmpty()) {
                chunks.removeAt(chunks.size() - 1);
            }
            count--;
        }
    }

    @Override
    public void flush() {
        // The count, the read position and all chunks are reset.
        count = 0;
        readIndex = 0;
        // Removing from the end means the remaining chunk references never have to shift.
        while (chunks.size() > 0) {
            chunks.removeAt(chunks.size() - 1);
        }
    }

    private boolean isEmpty() {
        return count == 0;
    }

    @Override
    public Object peek() {
        if (isEmpty()) {
            return null;
        }
        return ((Chainable) chunks.get(0)).get(readIndex);
    }

    @Override
    public Object poll2() {
        if (isEmpty()) {
            return null;
        }
        Chainable chunk = (Chainable) chunks.get(0);
        Object element = chunk.get(readIndex);
        chunk.replace(readIndex, null);
        readIndex++;
        // With chunkCapacity 4, the fourth poll from a full first chunk brings readIndex to 4, so
        // that chunk is dropped and reading starts again at 0 in the next one.
        if (readIndex == chunk.size()) {
            chunks.removeAt(0);
            readIndex = 0;
        }
        count--;
        return element;
    }

    @Override
    public Object getLast() {
        if (isEmpty()) {
            return null;
        }
        return ((Chainable) chunks.getLast()).getLast();
    }

    @Override
    public Object pollLast() {
        if (isEmpty()) {
            return null;
        }
        Chainable chunk = (Chainable) chunks.getLast();
        Object element = chunk.pollLast();
        if (chunk.isEmpty()) {
            chunks.pollLast();
        }
        count--;
        return element;
    }

    @Override
    public int capacity() {
        return chunks.size();
    }

    @Override
    public int indexOf(int row) {
        return ((Chainable) chunks.get(row)).size();
    }

    @Override
    public Object getRange(int row, int col) {
        return ((Chainable) chunks.get(row)).get(col);
    }

    @Override
    public Object[] toArray(int row) {
        return ((Chainable) chunks.get(row)).toArray((Object[]) null);
    }

    @Override
    public Copyable copy2() {
        chunks.sorted();
        return this;
    }
}
