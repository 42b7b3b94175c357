/*
 * Maps a value through a soft-knee curve built from the effect's startTime, duration and gain.
 */
package lib;

public class SoftKneeCompressor extends GainOption {

    /**
     * Values up to startTime pass unchanged. Between startTime and duration the excess is divided
     * by gain, and above duration the excess passes one to one on top of the knee. With startTime
     * 10, duration 20 and gain 2, 16 gives 13 and 30 gives 15 + 10 = 25. A duration of 0 or less
     * means there is no upper bound.
     */
    public final double compress(double value) {
        if (value > startTime) {
            if (duration > 0L &&
                    !(value <= duration)) {
                double aboveKnee = startTime + ((double) duration - startTime) / gain;
                double aboveThreshold = (double) value - duration;
                return aboveKnee + aboveThreshold;
            } else {
                double aboveThreshold = (double) value - startTime;
                return startTime + aboveThreshold / gain;
            }
        }
        return value;
    }
}
