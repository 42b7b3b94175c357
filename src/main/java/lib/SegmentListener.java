/*
 * Bridges the native new-segment callback to the transcriber. For each new segment it reads the
 * times and text from the native context and hands them to addSegment, along with the shared
 * sample buffer, writer and translation table. Any exception is logged instead of escaping into
 * native code.
 */
package lib;

import com.sun.jna.Pointer;

import java.nio.FloatBuffer;

final
class SegmentListener implements SegmentCallback {
    private SegmentCallbackConfigurer owner;
    private final FloatBuffer segCounter;
    private final SrtWriter callback;
    private final Object translationTable;

    SegmentListener(SegmentCallbackConfigurer owner, FloatBuffer segCounter, SrtWriter callback, Object translationTable) {
        this.owner = owner;
        this.segCounter = segCounter;
        this.callback = callback;
        this.translationTable = translationTable;
    }

    @Override
    public final
    void on_segment(Pointer ctx, Pointer gctx, int numsegs, Pointer user_data) {
        try {
            // Starts at end - numsegs so that only the segments added since the previous call are
            // visited. For example, 12 segments in total with 3 new gives indices 9, 10 and 11.
            for (int end = WhisperNativeBase.instance().whisper_full_n_segments(ctx), i = end - numsegs;
                 i < end; ++i) {
                // Native times are multiplied by 10 before addSegment, so 150 becomes 1500.
                long t0 = WhisperNativeBase.instance().whisper_full_get_segment_t0(ctx, i) * 10L;
                long t1 = WhisperNativeBase.instance().whisper_full_get_segment_t1(ctx, i) * 10L;
                String text = WhisperNativeBase.instance().whisper_full_get_segment_text(ctx, i);
                owner.transcriber.addSegment(segCounter, callback, translationTable,
                    i, 0, t0, t1, 0L, text);
            }
        } catch (Exception e) {
            BaseLogger.log((byte) 4, owner.transcriber, e);
        }
    }
}
