/*
 * Reads frames one at a time and can turn the next video frame into a bitmap, either by copying
 * pixels into a reusable bitmap or by encoding the frame and decoding the bytes.
 */
package lib;

public class FrameReader extends LoopingFrameGrabber
{
    public FrameReader(final String path, final boolean realtime, final String position, final boolean loop, final String name, byte mode) {
        this(path, realtime, position, loop, name);
    }

    public FrameReader(final String path, final boolean realtime, final String position, final boolean loop, final String name) {
        super(path, null, realtime, position, loop, name);
    }

    public final FrameBuffer readFrame(final boolean skipFrames, final boolean skipAudio, final boolean skipVideo, final boolean blockUntilNext) {
        return grabFrame(input, skipFrames, skipAudio, skipVideo, false, blockUntilNext);
    }

    public final BitmapFactory readBuffer(BitmapFactory toReuse, boolean bestQuality) {
        FrameBuffer f;
        // Frames without video are skipped, and a null frame ends the read with null.
        do{
            f = readFrame(rewindable, true, bestQuality, hasFrame());
            if(f == null)
                return null;
        } while(f.video == null);
        // Without bestQuality the frame is consumed but toReuse comes back unfilled.
        if(!bestQuality)
            return toReuse;
        if(getPosition() == 25) {
            if(toReuse == null)
                toReuse = BitmapFactory.create(getWidth(), getHeight(), 0, true);
            FrameCopy.extractFrame(f, toReuse, null);
            return toReuse;
        }
        // Other layouts go through an encode and decode round trip that makes a new bitmap; the
        // encoder is closed even if either step throws.
        final FrameEncoder encoder = new FrameEncoder();
        try {
            final byte[] data;
            data = encoder.encode(f);
            return (BitmapFactory)BitmapFactory.decode(data);
        } finally {
            encoder.close();
        }
    }
}
