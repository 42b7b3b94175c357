/*
 * Pool job that writes every row of an RGBA page into a buffer with AlphaDeltaRowEncoder;
 * QuadParallelEncoder compares this encoding, row by row, with the SubRowFilter one built on the
 * calling thread.
 */
package lib;

final
class EncodeRowsTask implements Job {

    private final int rowCount;
    private final int[] values;
    private final int columns;
    private final GrowableByteBuffer buffer;

    private QuadParallelEncoder encoder;

    EncodeRowsTask(QuadParallelEncoder encoder, int rowCount,
                   int[] rgba, int columns, GrowableByteBuffer altBuf) {
        this.encoder = encoder;
        this.rowCount = rowCount;
        this.values = rgba;
        this.columns = columns;
        this.buffer = altBuf;
    }

    @Override
    public
    void execute() {
        final int[] rgba = this.values;
        final GrowableByteBuffer altBuf = this.buffer;
        final int rowCount = this.rowCount;

        for (int row = 0; row < rowCount; ++row) {
            AlphaDeltaRowEncoder.encodeAlphaRow(row, rgba, this.columns, altBuf);
        }
    }
}
