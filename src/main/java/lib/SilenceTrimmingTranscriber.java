/*
 * Moves each segment's start time past its leading quiet audio before passing the segment on. It
 * scales the segment's samples to integer strengths and counts the strong ones into a histogram.
 * It then derives a cutoff from the last entry of a sorted list and advances t0 to the first
 * sample above that cutoff. Both buffers are kept across calls and emptied by resetting size.
 */
package lib;

import java.nio.FloatBuffer;

public final
class SilenceTrimmingTranscriber extends WhisperTranscriber {
    /**
     * Also serves as the strength scale and as the initial capacity of both buffers. A value of
     * zero or less turns trimming off.
     */
    private final int energyThreshold;
    private final int silenceLevel;
    private final int cutoffPercentile;

    private final IntIntMap energyBuffer;
    private final SortedList silenceSegments;

    public
    SilenceTrimmingTranscriber(TranscribeJob progressCallback, AbortCallback abortCallback, Graph settings,
                               int energyThreshold, int silenceLevel, int cutoffPercentile) {
        super(progressCallback, abortCallback, settings);
        this.energyThreshold = energyThreshold;
        this.silenceLevel = silenceLevel;
        this.cutoffPercentile = cutoffPercentile;
        energyBuffer = new IntIntMap(energyThreshold);
        silenceSegments = new SortedList(energyThreshold);
    }

    @Override
    protected final
    void addSegment(FloatBuffer segCounter, EntryCallback callback, Object translationTable, int i,
                    int tokenCount, long t0, long t1, long lastTrimStart, String text) {
        if (energyThreshold > 0) {
            final int bucketCount = energyThreshold;
            final int ampRatio = silenceLevel;
            final int percentileThreshold = cutoffPercentile;
            // times are in milliseconds, 16 samples per millisecond
            int startSample = (int) (t0 << 4);
            // Clamped to the samples buffered so far, so a segment ending past the decoded audio
            // reads only samples that exist.
            int endSample = (int) MathUtil.min(t1 << 4, segCounter.position());
            int maxAmp = Integer.MIN_VALUE;
            int[] scaledStrengths = new int[endSample - startSample];

            for (int j = 0, jEnd = scaledStrengths.length; j < jEnd; ++j, ++startSample) {
                scaledStrengths[j] = (int) (MathUtil.abs(segCounter.get(startSample)) * bucketCount);
                maxAmp = MathUtil.max(scaledStrengths[j], maxAmp);
            }
            int ampThreshold = LibUtils.applyPercent(maxAmp, ampRatio);
            for (int j = 0; j < scaledStrengths.length; ++j)
                if (scaledStrengths[j] >= ampThreshold)
                    DataUtil.incrementCount(energyBuffer, scaledStrengths[j]);
            // Copies the histogram into the sorted list, then empties the histogram by resetting
            // its size so the next segment starts fresh.
            for (int j = energyBuffer.size; --j >= 0; )
                silenceSegments.putChained(energyBuffer.values[j], energyBuffer.keys[j]);
            energyBuffer.size = 0;
            if (!silenceSegments.isEmpty()) {
                int cutoff = LibUtils.applyPercent((Integer) silenceSegments.valueAt(silenceSegments.size - 1), percentileThreshold);
                silenceSegments.size = 0;
                for (int j = 0; j < scaledStrengths.length; ++j)
                    if (scaledStrengths[j] > cutoff) {
                        // Converts a sample offset back to milliseconds with integer division. For
                        // example, a first strong sample at j = 320 moves t0 forward by 20.
                        t0 += (long) (j / 16);
                        break;
                    }
            }
        }
        // Runs whether or not trimming happened, and t1 is never changed.
        super.addSegment(segCounter, callback, translationTable, i, tokenCount, t0, t1, lastTrimStart, text);
    }
}
