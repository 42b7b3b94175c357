/*
 * PooledMatchEncoder with four bytes per pixel: the pool task encodes rows with
 * AlphaDeltaRowEncoder, the calling thread uses SubRowFilter, and MatchCounter keeps the better
 * row of the two.
 */
package lib;

import java.io.OutputStream;

public final
class QuadParallelEncoder extends PooledMatchEncoder {

    public
    QuadParallelEncoder(final OutputStream output, final int columns, final int rows, float quality, ZstdCompressor compressor) {
        super(output, columns, rows, quality, compressor);
    }

    public
    QuadParallelEncoder(final OutputStream output, final int columns, final int rows, float quality, int depth) {
        super(output, columns, rows, quality, depth);
    }

    @Override
    protected final
    int getCoderCount() {
        // The base constructors already reach this through computeStride, so the pooled buffers
        // are sized for four bytes per pixel.
        return 4;
    }

    @Override
    protected final
    void encodeBlock(
            final ClassPool pool,
            final int[] rgba,
            final int columns,
            final int rows,
            final GrowableByteBuffer mainBuf,
            final GrowableByteBuffer altBuf) {
        final int taskId = pool.submit(new EncodeRowsTask(this, rows, rgba, columns, mainBuf), false);

        // write each row.
        for (int row = 0; row < rows; ++row) {
            SubRowFilter.encodeSubRows(row, rgba, columns, altBuf);
        }

        pool.isDone(taskId);
    }
}
