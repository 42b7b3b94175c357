package lib;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One decoded frame as a grabber hands it on: video planes, audio sample planes or a subtitle
 * payload, each null when the frame carries none, and the presentation time in microseconds.
 * depth is the bytes per pixel, channels the audio channels and index the source stream.
 */
public class FrameBuffer {
    public long timestamp;
    public int width, height, depth, bitsPerChannel, stride;
    public int channels, sampleRate;
    public int index;
    public Buffer[] video;
    public Buffer[] audio;
    public ByteBuffer subtitle;
    /** The subtitle palette, or the packet that a subclass decodes further. */
    public Object extra;
    public Object nativeFrame;
}
