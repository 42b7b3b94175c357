/*
 * Frame grabber that can play its input repeatedly, keeping timestamps rising across passes by
 * adding the start time of the current pass. advance splits a target time into whole passes plus a
 * remainder inside one pass. When loopAtEnd is set and the input runs out, grabFrame seeks back to
 * the start and adds another pass length to the offset.
 */
package lib;

import java.io.InputStream;

public class LoopingFrameGrabber extends FilteredFrameGrabber {
    public boolean loopAtEnd = false;
    private long timeOffsetMicros = 0L;

    public LoopingFrameGrabber(String resPath, InputStream source, boolean reverse, String options, boolean loop, String extra) {
        super(resPath, source, reverse, options, loop, extra);
    }

    @Override
    public void advance(long timestamp, boolean skip) {
        // Example: with a 10000000-microsecond pass, advancing to 25000000 sets the offset to
        // 20000000 and seeks to 5000000. A pass length of zero makes the division throw
        // ArithmeticException.
        long durationMicros = ((ReaderHolder) this).input.scale(1000000L);
        this.timeOffsetMicros = timestamp / durationMicros * durationMicros;
        if (timestamp >= durationMicros) {
            timestamp %= durationMicros;
        }

        super.advance(timestamp, skip);
    }

    @Override
    public FrameBuffer grabFrame(DecoderOptions frameGrabber, boolean captureImage, boolean captureSamples, boolean flipChannels, boolean deinterlace, boolean keyFrame) {
        FrameBuffer f;
        if ((f = super.grabFrame(frameGrabber, captureImage, captureSamples, flipChannels, deinterlace, keyFrame)) == null) {
            if (this.loopAtEnd) {
                // The pass length here comes from the frame source passed in, not from input. A
                // null result after rewinding means nothing could be read from the start.
                this.timeOffsetMicros += frameGrabber.scale(1000000L);
                super.advance(0L, true);
                if ((f = super.grabFrame(frameGrabber, captureImage, captureSamples, flipChannels, deinterlace, keyFrame)) == null) {
                    return null;
                } else {
                    f.timestamp += this.timeOffsetMicros;
                    return f;
                }
            } else {
                return null;
            }
        } else {
            f.timestamp += this.timeOffsetMicros;
            return f;
        }
    }
}
