/*
 * BaseEncoder variant that writes four bytes per pixel, with rows filtered by SubRowFilter; as in
 * the base class, each page's output range is indexed under the caller's offset.
 */
package lib;

import java.io.OutputStream;

public
class QuadEncoder extends BaseEncoder {

    protected
    QuadEncoder(final OutputStream output,
                final int columns,
                final int rows,
                final float quality,
                final int depth) {
        super(output, columns, rows, quality, depth);
    }

    @Override
    protected final
    int getCoderCount() {
        return 4;
    }

    @Override
    public
    void encodeRows(final long offset,
                    final int[] rgba,
                    final ByteSink target,
                    final boolean writeIndex) {
        // The start position is taken before the rows so the indexed range covers only this page.
        final long idx = this.out.count;

        final int rows = this.rows;
        final int columns = this.columns;

        // write each row.
        for (int row = 0; row < rows; ++row) {
            SubRowFilter.encodeSubRows(row, rgba, columns, target);
        }

        if (writeIndex) {
            this.indexList.putChained(offset, new Pair(idx, this.out.count));
        }
    }
}
