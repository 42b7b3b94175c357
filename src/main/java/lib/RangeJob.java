package lib;

/**
 * Runs one chunk of a parallel loop, calling the listener for each index from from up to but not
 * including to, in steps of step, and passing its chunk index along.
 */
final class RangeJob implements Job {
    private final int from;
    private final int to;
    private final int step;
    private final Object arg;
    private final Listener listener;
    private final int index;

    RangeJob(int from, int to, Listener listener, Object arg, int index, int step) {
        this.from = from;
        this.to = to;
        this.listener = listener;
        this.arg = arg;
        this.index = index;
        this.step = step;
    }

    @Override
    public final void execute() {
        // Nothing runs when from is not below to.
        for (int iter = from; iter < to; iter += step) {
            listener.dispatch(iter, arg, index);
        }
    }
}
