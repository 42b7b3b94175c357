/*
 * Keeps the most recently grabbed frame and, on refresh, copies its parts into holders that are
 * reused from frame to frame. Video goes into a bitmap, audio into per-channel float copies, and
 * subtitles into either an overlay bitmap or a text string. grabFrame stores whatever the
 * superclass returns, so refresh must follow a grab that returned a frame. Holders are created on
 * first use and released in close.
 */
package lib;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.charset.Charset;

// Video and audio player
public final class CachedPlayer extends FrameReader
{
    public final IntRect levelMeter = new IntRect();
    public BitmapFactory frameBuffer;
    public FrameBuffer currentFrame;
    public long lastTimestamp = 0;
    public long frameTime = 0;

    public String subtitleText;
    public int frameType;
    private final Charset textCharset = Charset.forName("UTF-8");

    private int[] levels;
    private FloatBuffer[] floatCache;
    public boolean frameDirty = false;
    public BitmapFactory overlayBuffer;

    @Override
    public final FrameBuffer grabFrame(final DecoderOptions input, final boolean rewindable, final boolean loop, final boolean dropFrames,
                                   final boolean skipAudio, final boolean precise) {
        return this.currentFrame = super.grabFrame(input, rewindable, loop, dropFrames, skipAudio, precise);
    }

    public final boolean hasNoFrame() {
        return currentFrame == null;
    }

    public CachedPlayer(final String path, final boolean realtime, final boolean loop) {
        super(path,realtime, null, loop, null);
    }

    /**
     * Only the first channel decides growth: if dest[0] is smaller than src[0]'s limit, every
     * destination is replaced by a new buffer sized to its own source.
     */
    private static void copyBuffers(Buffer[] src, FloatBuffer[] dest)
    {
        if(dest[0].capacity() < src[0].limit())
            for(int i = src.length; --i >= 0; )
                dest[i] = FloatBuffer.allocate(src[i].limit());

        for(int i = src.length; --i >= 0; )
        {
            // put moves src to its limit, so resetting it to 0 leaves the frame's audio readable
            // again, and rewinding dest makes the copy readable from its start.
            dest[i].put((FloatBuffer)src[i]);
            src[i].position(0);
            dest[i].position(0);
        }
    }

    @Override
    public final void close() {
        super.close();
        if(frameBuffer != null)
            frameBuffer.release();
        if(overlayBuffer != null)
            overlayBuffer.release();
    }

    /**
     * Requires a non-null currentFrame, whose timestamp is read first; video and audio are copied
     * only when present and asked for.
     */
    public final void refresh(boolean renderVideo, int alpha, boolean copyAudio)
    {
        frameTime = currentFrame.timestamp;
        frameDirty = false;

        if(currentFrame.video != null && renderVideo)
        {
            if(frameBuffer == null)
                frameBuffer = BitmapFactory.create(currentFrame.width, currentFrame.height, alpha, true);
            levels = FrameCopy.extractFrame(currentFrame, frameBuffer, levels);
        }
        if(currentFrame.audio != null && copyAudio) {
            if(floatCache == null) {
                floatCache = new FloatBuffer[currentFrame.audio.length];
                for(int i = floatCache.length; --i >= 0; )
                    floatCache[i] = FloatBuffer.allocate(currentFrame.audio[i].limit());
            }
            copyBuffers(currentFrame.audio, floatCache);
        }
        if(currentFrame.subtitle != null) {
            frameType = input.getMaxSize();
            lastTimestamp = input.getPosition();
            // Type 1 is decoded into the overlay bitmap, and only while lastTimestamp is positive;
            // any other type is read as UTF-8 text.
            if(frameType == 1) {
                if(lastTimestamp > 0) {
                    if(overlayBuffer == null) {
                        overlayBuffer = BitmapFactory.create(input.getMinSize(), input.getPadding(), 256, false);
                    }
                    levelMeter.set(input.createReader());
                    input.decodeObject(currentFrame.subtitle, currentFrame.extra, overlayBuffer);
                }
            }
            else
                subtitleText = new String(currentFrame.subtitle.array(), textCharset);
        }
    }
}
