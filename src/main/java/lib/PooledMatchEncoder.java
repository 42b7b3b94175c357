/*
 * For each page, builds two filtered encodings at once, one on a pool task and one on the calling
 * thread, then keeps the better of the two for each row in parallel with MatchCounter, and
 * compresses and writes the result through FlushTask. Each page uses a triple of buffers from the
 * pending queue: the chosen rows, the pool encoding that later receives the compressed block, and
 * the local encoding. encodeRows expects triples, so fillPool converts the pairs stocked by the
 * base constructor before any page is encoded.
 */
package lib;

import java.io.OutputStream;

public
class PooledMatchEncoder extends MatchEncoder {

    // give every pooled buffer pair a third buffer of the filtered block size.
    private
    void fillPool() {
        // Each pair is taken and replaced by a triple; the second buffer grows to a full page
        // because it first holds an encoding before receiving compressed output. With 100 columns,
        // 3 coders and 50 rows, a page is 301 * 50 = 15050 bytes.
        int remaining = this.pendingQueue.capacity();
        int area = this.computeStride() * this.rows;

        while (--remaining >= 0) {
            Pair v = (Pair)this.pendingQueue.poll2();
            ((GrowableByteBuffer)v.second).ensureCapacity(area);

            this.pendingQueue.offer2(new Triple(
                    (GrowableByteBuffer)v.first,
                    (GrowableByteBuffer)v.second,
                    new GrowableByteBuffer(area)));
        }
    }

    public
    PooledMatchEncoder(final OutputStream output, final int columns, final int rows,
                       final float quality, ZstdCompressor compressor) {
        super(output, columns, rows, quality, compressor);

        this.fillPool();
    }

    public
    PooledMatchEncoder(final OutputStream output, final int columns,
                       final int rows, final float quality, final int cmpLevel) {
        super(output, columns, rows, quality, cmpLevel);

        this.fillPool();
    }

    protected
    void encodeBlock(final ClassPool pool,
                     final int[] rgba,
                     final int columns,
                     final int rows,
                     final GrowableByteBuffer mainBuf,
                     final GrowableByteBuffer altBuf) {
        // The pool task fills mainBuf while this thread fills altBuf with the other encoding.
        final int taskId = pool.submit(new EncodeBlockTask(this, rows, rgba, columns, mainBuf), false);

        // write each row.
        for (int row = 0; row < rows; ++row) {
            DeltaRowFilter.encodeDeltaRows(row, rgba, columns, altBuf, true);
        }

        pool.isDone(taskId);
    }

    @Override
    public final
    void encodeRows(final long offset,
                    final int[] rgba,
                    final ByteSink target,
                    final boolean writeIndex) {
        Triple triple = (Triple)this.pendingQueue.pollTimeout(0L);

        ((GrowableByteBuffer)triple.first).clear();
        ((GrowableByteBuffer)triple.second).clear();
        ((GrowableByteBuffer)triple.third).clear();

        // first receives the chosen rows, second the pool encoding and later the compressed block,
        // third the local encoding.
        final GrowableByteBuffer altBuf = (GrowableByteBuffer)triple.first;
        final GrowableByteBuffer mainBuf = (GrowableByteBuffer)triple.second;
        final GrowableByteBuffer subBuf = (GrowableByteBuffer)triple.third;

        final ClassPool matchFinder = this.matchFinder;
        GrowableByteBuffer buf = subBuf;
        GrowableByteBuffer val = mainBuf;
        final int stride = this.computeStride();
        val.clear();
        buf.clear();
        this.encodeBlock(matchFinder, rgba, this.columns, this.rows, val, buf);
        final int rows = this.rows;

        // One pair of counters per worker slot, reset by MatchCounter on every row.
        int[][] data = new int[matchFinder.threads.length][2];
        final MatchCounter counter =
                new MatchCounter(this, stride, buf, data, altBuf);

        // per row, keep the variant with more repeated neighbouring bytes.
        altBuf.advance(rows * stride);

        // Each step hands MatchCounter one row start, comparing mainBuf's row with subBuf's and
        // copying the winner into altBuf.
        LibUtils.parallelFor(0, rows * stride, stride, matchFinder, counter,
                val.buffer, -1);

        // mainBuf's encoded rows are no longer needed, so it becomes the compression output.
        mainBuf.clear();

        int id = this.matchFinder.submit(new FlushTask(offset, this.blockQueue, mainBuf, altBuf,
                writeIndex ? this.indexList : null, this.pendingQueue, triple, target, this.out), false);
        this.history.append(Integer.valueOf(id));
    }

    @Override
    public final
    void finish() {
        // Unlike MatchEncoder.finish, no plain index is written; the compressed index block
        // follows the pages directly.
        flushMatchFinder(this.matchFinder, this.history);

        writeBlock(
                (Compressor)this.blockQueue.peek(),
                (GrowableByteBuffer)((Pair)this.pendingQueue.peek()).first,
                (GrowableByteBuffer)((Pair)this.pendingQueue.peek()).second,
                this.indexList,
                this.out.count,
                this.writer
        );

        for (Compressor coder : (Iterable<Compressor>)this.blockQueue.asIterable()) {
            coder.close();
        }
    }
}
