/*
 * Callback that checks one cell of an int grid and, when the cell qualifies, traces the region
 * around it into a new chunked map, which is wrapped in a Result and added to sink. The tracing
 * constants are fixed in the constructor: step 2, limit 32, unit 32 and flagged true.
 */
package lib;

public final class BlockSearchCallback implements ResultCaller {

    private final int[] values;
    private final boolean inverted;
    private final int target;
    private final Chainable listener;
    private final int step;
    private final int limit;
    private final int offsetA;
    private final int offsetB;
    private final int sizeA;
    private final int sizeB;
    private final int sizeC;
    private final int extra;
    private final Chainable sink;
    private final boolean flagged;
    private final int unit;

    public BlockSearchCallback(int[] values, boolean inverted,
                               int target, Chainable listener, int offsetA, int offsetB, int sizeA, int sizeB, int sizeC,
                               int extra, Chainable sink) {
        this.values = values;
        this.inverted = inverted;
        this.target = target;
        this.listener = listener;
        this.step = 2;
        this.limit = 32;
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.sizeA = sizeA;
        this.sizeB = sizeB;
        this.sizeC = sizeC;
        this.extra = extra;
        this.flagged = true;
        this.unit = 32;
        this.sink = sink;
    }

    @Override
    public final Object call(int i, Object arg, Object owner) {
        IntPoint point = (IntPoint) arg;
        Integer offset = (Integer) owner;
        int x = point.x;
        // The cell is values[point.x + offset]; point.getY() is passed to the trace but plays no
        // part in this index.
        int index = x + offset.intValue();
        int value = values[index];
        // With inverted false the branch runs when the cell differs from target; with inverted
        // true, when it equals target. For target 5, value 3 and inverted false, false == false
        // holds, so tracing runs.
        if (inverted == (target == value)) {
            // The listener is flushed before the trace, which then reports to it.
            listener.flush();
            ChunkedIntObjectMap subgrid = new ChunkedIntObjectMap(step, limit);
            Processor.traceIntRegions(values, offsetA, offsetB, sizeA, sizeB, sizeC,
                    target, inverted, extra, x, point.getY(), flagged, subgrid, unit, listener);
            sink.add(new Result(subgrid));
            // Returns FALSE after a trace and TRUE when the cell was skipped.
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }
}
