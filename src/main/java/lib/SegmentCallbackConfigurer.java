/*
 * Customizes full params by applying the transcriber's own settings first and then installing a
 * SegmentListener as the new-segment callback. The listener shares this object's sample buffer and
 * SRT writer, and it reaches the transcriber through the package-visible transcriber field.
 */
package lib;

import java.nio.FloatBuffer;

final
class SegmentCallbackConfigurer implements ParamsCustomizer {
    final WhisperTranscriber transcriber;
    private final FloatBuffer segCounter;
    private final SrtWriter callback;

    SegmentCallbackConfigurer(WhisperTranscriber transcriber, FloatBuffer segCounter, SrtWriter callback) {
        this.transcriber = transcriber;
        this.segCounter = segCounter;
        this.callback = callback;
    }

    @Override
    public final
    void applyParams(WhisperFullParams err, Object errDetails) {
        transcriber.applyParams(err, errDetails);
        err.new_segment_callback = new SegmentListener(this, segCounter, callback, errDetails);
    }
}
