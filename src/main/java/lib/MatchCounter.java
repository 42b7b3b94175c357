/*
 * Per-row chooser used by PooledMatchEncoder: for each row it keeps whichever of two encodings has
 * more equal neighbouring bytes.
 */
package lib;

final
class MatchCounter implements Listener {

    private final int stride;
    private final GrowableByteBuffer source;
    private final int[][] counts;
    private final GrowableByteBuffer target;

    private PooledMatchEncoder encoder;

    MatchCounter(PooledMatchEncoder encoder, int stride, GrowableByteBuffer subBuf,
                 int[][] data, GrowableByteBuffer altBuf) {
        this.encoder = encoder;
        this.stride = stride;
        this.source = subBuf;
        this.counts = data;
        this.target = altBuf;
    }

    // counts equal neighbouring bytes in both candidates and copies the one with more repeats.
    @Override
    public
    void dispatch(int id, Object a, Object b) {
        byte[] mainBytes = (byte[])a;
        Integer slot = (Integer)b;

        byte[] main = mainBytes;
        int idx = id;
        final MatchCounter match = this;

        // id is the row's first byte and the row spans stride bytes; the slot selects this
        // worker's pair of counters.
        int end = idx + match.stride;
        byte[] val1 = match.source.buffer;

        // Counts are reset for each row, so a slot's totals cover only the current row.
        int[] val3 = match.counts[slot.intValue()];
        val3[0] = 0;
        val3[1] = 0;
        byte[] val5 = val1;
        int last = end - 1;
        // Each byte is compared only with the next one inside the row: with stride 5, a main row 1
        // 1 1 2 2 scores 3 and a source row 1 2 3 4 5 scores 0.
        for (int pos = idx; pos < last; ++pos) {
            int next = pos + 1;
            if (main[pos] == main[next]) {
                ++val3[0];
            }
            if (val5[pos] == val5[next]) {
                ++val3[1];
            }
        }

        // On a tie the source buffer's row wins; the winner is copied to the same position in the
        // target.
        System.arraycopy(
                (val3[0] > val3[1] ? mainBytes : match.source.buffer),
                idx,
                match.target.buffer,
                idx,
                match.stride
        );
    }
}
