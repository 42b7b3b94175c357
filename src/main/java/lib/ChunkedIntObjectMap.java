/*
 * Maps int keys to objects by spreading entries over a list of IntObjectMap chunks kept in key
 * order. Lookups binary-search the chunk list by each chunk's first key, through compare, and then
 * search inside the chosen chunk. set inserts into that chunk, adding a fresh chunk after a full
 * one when the key sorts past its end, or splitting the full chunk otherwise. New maps start with
 * one empty chunk, which several methods read as chunk 0.
 */
package lib;

public class ChunkedIntObjectMap implements Resettable, ObjectComparator, Sized2, Copyable, ListAccess {

    public ArrayVector chunks;
    /**
     * Number of parts a full chunk is split into; the public constructor always sets 2, and
     * writeTo saves it.
     */
    private final byte chunkSize;

    /**
     * Writes the chunk count, the chunk list, then chunkSize; read consumes them in that order and
     * uses the count to presize the list.
     */
    public static void writeTo(ChunkedIntObjectMap data, DataWriter stream) {
        stream.writeInt(data.chunks.elements.length);
        stream.writeObject(data.chunks);
        stream.write(data.chunkSize);
    }

    public static ChunkedIntObjectMap read(DataReader stream, int taskStart, int scopeLevel) {
        var i = stream.readInt();
        var chunks = (ArrayVector) stream.readSequence(new ArrayVector(i), taskStart, scopeLevel);
        byte chunkSize = stream.readByte();
        return new ChunkedIntObjectMap(chunks, chunkSize);
    }

    private ChunkedIntObjectMap(ArrayVector chunks, byte chunkSize) {
        this.chunks = chunks;
        this.chunkSize = chunkSize;
    }

    /**
     * Non-positive arguments fall back to 32 chunk slots and 1024 entries per chunk; a chunk
     * capacity of 2 or less is rejected.
     */
    private ChunkedIntObjectMap(int nchunks, int chunkMapSize, byte __fillerIdx) {
        if (nchunks <= 0) nchunks = 32;
        this.chunks = new ArrayVector(nchunks);
        if (chunkMapSize <= 0) chunkMapSize = 1024;
        this.chunks.add(new IntObjectMap(chunkMapSize));
        if (2 >= chunkMapSize) {
            throw new IllegalArgumentException("2");
        }
        this.chunkSize = (byte) 2;
    }

    public ChunkedIntObjectMap(int nchunks, int chunkMapSize) {
        this(nchunks, chunkMapSize, (byte) 0);
    }

    private IntObjectMap getChunk(int index) {
        return (IntObjectMap) chunks.get(index);
    }

    public final int chunkSize(int index) {
        return getChunk(index).size;
    }

    public final ChunkedIntObjectMap copyFromChunk(int offset) {
        var oldChunks = this.chunks;
        var newChunks = ArrayVector.withCapacity(offset - 1);
        newChunks.add(new IntObjectMap(((IntObjectMap) chunks.get(0)).keys.length));
        return new ChunkedIntObjectMap(newChunks, chunkSize);
    }

    // index of the chunk whose first key is not greater than key, or a negative value
    private int findChunk(int key) {
        if (getChunk(0).size == 0) return -1;
        var index = ArrayUtils.binarySearchList(chunks, chunks.size, key, this);
        // A miss encodes insertion point -1 - index, so -2 - index is the chunk just before where
        // key would sort. Example: -3 means point 2, giving chunk 1; -1 gives -1, meaning key is
        // below every chunk's first key.
        return index < 0 ? -2 - index : index;
    }

    public final boolean containsKey(int key) {
        var index = findChunk(key);
        if (index < 0) return false;
        var foundChunk = getChunk(index);
        var pos = foundChunk.indexOfKey(key);
        if (pos >= 0) return true;
        return false;
    }

    @Override
    public final void set(int key, Object value) {
        var data = this;
        var chunkIndex = 0;
        var chunk = data.getChunk(chunkIndex);
        if (chunk.size != 0) chunkIndex = ArrayUtils.binarySearchList(chunks, chunks.size, key, this);
        if (chunkIndex < 0) chunkIndex = -2 - chunkIndex;
        if (chunkIndex < 0) chunkIndex = 0;
        var foundChunk = data.getChunk(chunkIndex);
        int pos = foundChunk.indexOfKey(key);
        if (pos >= 0) {
            var prev = foundChunk.values[pos];
            foundChunk.values[pos] = value;
        } else {
            pos = -1 - pos;

            if (foundChunk.size == foundChunk.keys.length) {
                // A full chunk whose insertion point is past its last entry gets a new chunk of
                // equal capacity right after it, leaving the full chunk untouched.
                if (pos == foundChunk.keys.length) {
                    var newChunk = new IntObjectMap(pos);
                    chunkIndex++;
                    data.chunks.insertAt(chunkIndex, newChunk);
                    newChunk.set(key, value);
                } else {
                    splitChunk(data, chunkIndex, foundChunk, key, value, pos);
                }
            } else {
                foundChunk.insertAt(pos, key, value);
            }
        }
    }

    // moves the upper part of a full chunk into new chunks placed after it, then inserts the entry
    private static void splitChunk(ChunkedIntObjectMap data, int chunkIndex, IntObjectMap chunk, int key, Object value, int pos) {
        var newChunks = new IntObjectMap[data.chunkSize - 1];
        {
            var size = chunk.size;
            var averageGap = size / data.chunkSize;
            var capacity = chunk.keys.length;

            var offset = size;
            var chunks = newChunks;
            var gap = averageGap;
            // Builds the new chunks from the last backward, each taking the gap entries just below
            // offset. Example: chunkSize 2 and a full chunk of 8 give gap 4, one new chunk holding
            // entries 4 to 7, and offset 4 left in the original.
            for (var q = (chunks.length); --q >= 0; ) {
                offset -= gap;
                chunks[q] = new IntObjectMap(capacity);
                chunks[q].mergeFrom(chunk, offset, gap);
            }

            // Trimming must follow the copies, since they read entries from this chunk.
            chunk.truncate(offset);
            chunkIndex++;

            data.chunks.applyRange(chunkIndex, chunks, chunks.length);

            IntObjectMap targetChunk1;

            // Positions below offset stay in the original chunk; higher ones map to new chunk (pos
            // - offset) / gap. With offset 4 and gap 4, pos 6 gives pos1 1, the first new chunk.
            int pos1 = pos < offset ? 0 : (pos - offset) / gap + 1;
            targetChunk1 = pos1 == 0 ? chunk : chunks[pos1 - 1];
            int targetIndex = targetChunk1.indexOfKey(key);

            if (targetIndex < 0) targetIndex = -1 - targetIndex;
            targetChunk1.insertAt(targetIndex, key, value);
        }
    }

    @Override
    public final Object get(int key) {
        var chunkIndex = findChunk(key);
        if (chunkIndex < 0) return null;
        var chunk = getChunk(chunkIndex);
        return chunk.get(key);
    }

    public final int getKeyAt(int chunkIndex, int mapIndex) {
        return getChunk(chunkIndex).keys[mapIndex];
    }

    public final Object getValueAt(int chunkIndex, int mapIndex) {
        return getChunk(chunkIndex).values[mapIndex];
    }

    public final int lastKey() {
        int lastChunk = chunks.size - 1;
        return getKeyAt(lastChunk, chunkSize(lastChunk) - 1);
    }

    public final int[] keysOfChunk(int chunkIndex) {
        return getChunk(chunkIndex).keys;
    }

    public final Object[] valuesOfChunk(int chunkIndex) {
        return getChunk(chunkIndex).values;
    }

    @Override
    public final int size() {
        int size = 0;
        for (int i = chunks.size; --i >= 0; ) {
            var chunk = getChunk(i);
            size += chunk.size;
        }
        return size;
    }

    @Override
    public final void flush() {
        var firstChunk = getChunk(0);
        chunks.clearNulls();
        firstChunk.size = 0;
        chunks.add(firstChunk);
    }

    @Override
    public final void truncate(int n) {
        // Adds chunk sizes until the total reaches n, trims that chunk by the overshoot and
        // deletes later chunks. Example: sizes 3, 4, 5 with n 5 stop at chunk 1, total 7, which
        // keeps 2; an n above the total changes nothing.
        var chunksCount = chunks.size;
        int idx = 0;
        int entryCount = 0;
        while (idx < chunksCount) {
            var chunk = getChunk(idx);
            var chunkSize1 = chunk.size;
            entryCount += chunkSize1;
            if (entryCount >= n) break;
            idx++;
        }
        if (idx == chunksCount) return;
        var chunk = getChunk(idx);
        var chunkSize1 = chunk.size;
        int sizeDiff = entryCount - n;
        var chunkSize2 = chunkSize1 - sizeDiff;
        chunk.truncate(chunkSize2);
        this.chunks.deleteRange(idx + 1, chunksCount);
    }

    @Override
    public final Copyable copy2() {
        return this;
    }

    @Override
    public final int compare(Object a, Object b) {
        // a is a chunk and b the searched key; ordering uses only the chunk's first key.
        var chunk = (IntObjectMap) a;
        var key = (Integer) b;

        var chunkKeys = chunk.keys;
        int firstKey = chunkKeys[0];

        int diff = Integer.compare(firstKey, key.intValue());
        return diff;
    }
}
