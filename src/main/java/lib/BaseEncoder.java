/*
 * Writes a header (marker byte, flag byte, column count, row count, quality), then appends one
 * encoded page per encode call and records each page's byte range in an index keyed by the
 * caller's offset. finish must follow the last page: it writes the index and then, as the final
 * eight bytes, the position where the index starts, which is how the reader finds it. Subclasses
 * change the bytes per pixel through getCoderCount and the row encoding through encodeRows.
 */
package lib;

import java.io.OutputStream;

public
class BaseEncoder {
    protected final int columns;
    protected final int rows;

    protected final ArrayMap indexList;

    protected final DataWriter writer;
    protected final CountingOutputStream out;

    protected
    BaseEncoder(final OutputStream output,
                final int columns,
                final int rows,
                final float quality,
                final int depth) {
        this.columns = columns;
        this.rows = rows;

        this.indexList = new ArrayMap(1 << 12);

        // write header.
        this.out = new CountingOutputStream(output);
        this.writer = new DataWriter(this.out);

        // CompressedArchiveReader reads these fields back in this order and copies them as one
        // 14-byte block, so their order and sizes must stay as they are.
        this.writer.write(1); // marker byte
        this.writer.write(depth);
        this.writer.writeInt(columns);
        this.writer.writeInt(rows);
        this.writer.writeFloat(quality);
    }

    protected final
    int computeStride() {
        // Bytes per encoded row: one filter byte plus getCoderCount bytes per column, so 100
        // columns with 3 coders give 301.
        return 1 + this.columns * this.getCoderCount();
    }

    public final
    void ensureCapacity(final int capacity) {
        // Nothing to do when the index can already hold capacity entries.
        if (capacity <= this.indexList.capacity) {
            return;
        }

        // resize the index's arrays.
        this.indexList.putChained(0L, new Pair(0L, 0L));
        this.indexList.truncate(capacity);
        this.indexList.removeAt(this.indexList.size - 1);
    }

    public
    void encodeRows(final long offset,
                    final int[] rgba,
                    final ByteSink target,
                    final boolean writeIndex) {
        // The page's start in the output is taken before any row is written, so the index entry
        // spans exactly this page's bytes.
        final long length = this.out.count;

        final int rows = this.rows;
        final int columns = this.columns;

        // write each row.
        for (int row = 0; row < rows; ++row) {
            DeltaRowFilter.encodeDeltaRows(row, rgba, columns, target, true);
        }

        if (writeIndex) {
            this.indexList.putChained(offset, new Pair(length, this.out.count));
        }
    }

    public final
    void encode(final long offset, final int[] rgba) {
        this.encodeRows(offset, rgba, this.writer, true);
    }

    static
    void reverseList(final ArrayMap arrayMap) {
        int size = arrayMap.size;
        int half = size / 2;
        // Half rounds up for an odd size, so the middle entry is swapped with itself: size 5 swaps
        // 0 with 4, 1 with 3 and 2 with 2.
        if ((size & 1) != 0) {
            ++half;
        }

        int last = size - 1;

        int left = 0;

        // swap the values only; the keys keep their order.
        while (left < half) {
            int right = last - left;
            Pair pair0 = (Pair)arrayMap.valueAt(left);
            Pair pair1 = (Pair)arrayMap.valueAt(right);
            Object rightValue = pair1;
            arrayMap.setValue(left, rightValue);
            Object leftValue = pair0;
            arrayMap.setValue(right, leftValue);
            ++left;
        }
    }

    public final
    void reverseIndex() {
        reverseList(this.indexList);
    }

    protected
    int getCoderCount() {
        return 3;
    }

    public
    void finish() {
        // The index start is written last, so a reader can seek to the final eight bytes and jump
        // back to the index.
        long val = this.out.count;
        this.writer.writeBiMap(this.indexList);
        this.writer.writeLong(val);
        this.writer.sink.flush();
    }

    public
    void close() {
        // finish is dispatched to the subclass, so pooled encoders wait for their tasks before the
        // sink closes.
        this.finish();
        this.writer.sink.close();
    }
}
