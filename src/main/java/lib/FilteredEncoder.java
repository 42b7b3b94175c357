/*
 * Encodes each page with QuadEncoder's four-bytes-per-pixel rows into a pooled buffer, then hands
 * the buffer to a FlushTask on the worker pool, which compresses it, appends it to the output and
 * records its index entry. Buffer pairs and compressors circulate through two queues, so a page
 * can be encoded while earlier ones are still being compressed. finish waits for every submitted
 * task, then writes the index, compressed, behind the pages.
 */
package lib;

import java.io.OutputStream;

public final
class FilteredEncoder extends QuadEncoder {

    private final ClassPool matchFinder;

    private final QueueList blockQueue;
    private final QueueList pendingQueue;
    private final ChunkedList history = new ChunkedList(512, 256);

    private
    FilteredEncoder(final OutputStream output,
                    final int columns,
                    final int rows,
                    final float quality,
                    Compressor compressor,
                    final int depth) {
        // Bit 16 tells the reader the index is compressed behind the trailer, the layout
        // writeBlock produces; the low bits name the codec, 15 for the given compressor and 1 for
        // the deflate one.
        super(output, columns, rows, quality, depth | 16);

        this.matchFinder = ClassPool.forClass((Class)null);
        this.blockQueue = new QueueList(true, -1);
        this.pendingQueue = new QueueList(true, this.matchFinder.threads.length);

        MatchEncoder.fillQueues(this.matchFinder, this.blockQueue, compressor, rows, this.computeStride(), this.pendingQueue);
    }

    public
    FilteredEncoder(final OutputStream output,
                    final int columns,
                    final int rows,
                    final float quality,
                    final ZstdCompressor compressor) {
        this(output, columns, rows, quality, compressor, 15);
    }

    public
    FilteredEncoder(final OutputStream output,
                    final int columns,
                    final int rows,
                    final float quality,
                    final int level) {
        this(output, columns, rows, quality, MatchEncoder.createFilterCoder(level), 1);
    }

    @Override
    public final
    void encodeRows(final long offset,
                    final int[] rgba,
                    final ByteSink target,
                    final boolean writeIndex) {
        // Takes a free buffer pair: the first buffer holds the filtered rows and the second
        // receives the compressed block.
        Pair pair = (Pair)this.pendingQueue.pollTimeout(0L);

        GrowableByteBuffer block0 = ((GrowableByteBuffer)pair.first).clear();
        GrowableByteBuffer block1 = (GrowableByteBuffer)pair.second;
        block0.clear();
        block1.clear();

        // encode rows into the first buffer without indexing them.
        super.encodeRows(offset, rgba, block0, false);

        // compress and write the block on the pool.
        int blockID = this.matchFinder.submit(
                new FlushTask(offset, this.blockQueue, block1, block0,
                                        writeIndex ? this.indexList : null, this.pendingQueue, pair, target, super.out),
                false);

        // Task ids are kept so finish can wait for every one of them.
        this.history.append(Integer.valueOf(blockID));
    }

    @Override
    public final
    void finish() {
        // Waits for every flush first, so all index entries are recorded and the pooled pairs and
        // coders are back in their queues.
        MatchEncoder.flushMatchFinder(this.matchFinder, this.history);

        MatchEncoder.writeBlock(
                (Compressor)this.blockQueue.peek(),
                (GrowableByteBuffer)((Pair)this.pendingQueue.peek()).first,
                (GrowableByteBuffer)((Pair)this.pendingQueue.peek()).second,
                this.indexList,
                super.out.count,
                this.writer
        );

        for (Compressor coder : (Iterable<Compressor>)this.blockQueue.asIterable()) {
            coder.close();
        }
    }
}
