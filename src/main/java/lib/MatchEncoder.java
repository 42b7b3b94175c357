/*
 * Encodes pages with BaseEncoder's three-bytes-per-pixel rows into pooled buffers, then compresses
 * and writes them on a worker pool through FlushTask. fillQueues stocks one compressor and one
 * buffer pair per worker plus one; each page takes a pair, and its FlushTask returns both the pair
 * and the compressor. The static helpers are shared with FilteredEncoder and PooledMatchEncoder.
 * finish waits for all tasks, then writes the compressed index and its offset last.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

public
class MatchEncoder extends BaseEncoder {

    protected final ClassPool matchFinder;

    protected final QueueList blockQueue;
    protected final QueueList pendingQueue;
    protected final ChunkedList history = new ChunkedList(512, 256);

    static
    DeflateCompressor createFilterCoder(final int level) {
        DeflateCompressor coder = new DeflateCompressor();
        // Level 0 selects strategy 2 at level 1; any other level uses strategy 1 with that level.
        if (level == 0) {
            coder.setStrategy(2);
            coder.setLevel(1);
        } else {
            coder.setStrategy(1);
            coder.setLevel(level);
        }

        return coder;
    }

    static
    void fillQueues(
            final ClassPool matchFinder,
            final QueueList blkCoders,
            final Compressor coder,
            final int rows,
            final int stride,
            final QueueList pendingQueue ) {
        // The loop runs threads + 1 times, for i from threads down to 0; only the last pass uses
        // the given coder, and the others use copies of it.
        int i = matchFinder.threads.length + 1;

        while (--i >= 0) {
            Compressor block0;
            block0 = (i == 0) ? coder : coder.copy();
            blkCoders.offer2(block0);

            // The input holds one page of filtered rows; the output is sized to the compressor's
            // worst case for that input.
            GrowableByteBuffer block1 = new GrowableByteBuffer(rows * stride);
            GrowableByteBuffer block2 = new GrowableByteBuffer((int)coder.maxCompressedLength(block1.remaining));

            Pair buffers = new Pair(block1, block2);
            pendingQueue.offer2(buffers);
        }
    }

    private
    MatchEncoder(final OutputStream output,
                 final int columns,
                 final int rows,
                 final float quality,
                 Compressor coder,
                 final int depth) {
        // Bit 16 tells the reader the index is compressed behind the trailer; the low bits give 15
        // for the given compressor or 1 for deflate.
        super(output, columns, rows, quality, depth | 16);

        this.matchFinder = ClassPool.forClass((Class)null);
        this.blockQueue = new QueueList(true, -1);
        this.pendingQueue = new QueueList(true, this.matchFinder.threads.length);

        fillQueues(this.matchFinder, this.blockQueue, coder, rows, this.computeStride(), this.pendingQueue);
    }

    public
    MatchEncoder(final OutputStream output,
                 final int columns,
                 final int rows,
                 final float quality,
                 final ZstdCompressor compressor) {
        this(output, columns, rows, quality, compressor, 15);
    }

    public
    MatchEncoder(final OutputStream output,
                 final int columns,
                 final int rows,
                 final float quality,
                 final int level) {
        this(output, columns, rows, quality, createFilterCoder(level), 1);
    }

    @Override
    public
    void encodeRows(final long offset,
                    final int[] rgba,
                    final ByteSink target,
                    final boolean writeIndex) {
        // Takes a free buffer pair; super.encodeRows fills its first buffer with this page's rows.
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

        this.history.append(Integer.valueOf(blockID));
    }

    public static
    void writeBlock(final Compressor coder,
                    final GrowableByteBuffer input,
                    final GrowableByteBuffer output,
                    final ArrayMap indexList,
                    final long offset,
                    final DataWriter writer) {
        // A pooled pair is reused: the index is serialized into the first buffer and compressed
        // into the second.
        input.clear();

        // write index to the input buffer and close its stream.
        DataWriter buf0Writer = new DataWriter(input);
        buf0Writer.writeBiMap(indexList);
        buf0Writer.sink.close();

        // write compressed block to file.
        output.clear();
        int deflatedSize = coder.reset().compress(input.buffer, input.size, output.buffer);

        writer.write(output.buffer, 0, deflatedSize);

        // write index offset to end-of-file.
        writer.writeLong(offset);
        writer.sink.flush();
    }

    @SneakyThrows
    static
    void flushMatchFinder(
            final ClassPool pool,
            final ChunkedList history
    ) {
        // InterruptedException, IOException and runtime exceptions are rethrown unchanged; any
        // other checked exception is wrapped.
        try {
            pool.awaitGroups(history);
        } catch (final InterruptedException | IOException | RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public
    void finish() {
        // Waits for all flush tasks so every index entry is recorded before the index is written.
        flushMatchFinder(this.matchFinder, this.history);

        // The base finish writes a plain index and its offset first; the compressed index and its
        // offset follow, so the trailing long the reader uses points at the compressed one.
        super.finish();

        writeBlock(
                (Compressor)this.blockQueue.peek(),
                (GrowableByteBuffer)((Pair)this.pendingQueue.peek()).first,
                (GrowableByteBuffer)((Pair)this.pendingQueue.peek()).second,
                this.indexList,
                super.out.count,
                this.writer
        );

        // Compressors are closed only after the index block, which borrows one of them.
        for (Compressor cmp : (Iterable<Compressor>)this.blockQueue.asIterable()) {
            cmp.close();
        }
    }

    @Override
    public final
    void close() {
        // super.close runs this class's finish and then closes the sink; only after that are the
        // queues emptied.
        super.close();
        this.pendingQueue.clear();
        this.blockQueue.clear();
    }
}
