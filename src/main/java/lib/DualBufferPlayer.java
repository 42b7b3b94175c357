/*
 * Copies each decoded video frame into one of two equally sized pixel buffers, alternating between
 * them, so a reader can take the last filled buffer while the next frame goes into the other.
 * flipped records which buffer was written last. setSize drops both buffers so the next frame
 * rebuilds them at the new size.
 */
package lib;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class DualBufferPlayer extends LoopingFrameGrabber
{
    private final AtomicBoolean flipped = new AtomicBoolean(false);
    private BitmapFactory bufferA;
    private BitmapFactory bufferB;
    private int[] indexA;
    private int[] indexB;

    private DualBufferPlayer(final String path, final InputStream stream, final boolean realtime, final String position, final boolean loop, final String name, byte mode) {
        super(path, stream, realtime, position, loop, name);
    }

    public DualBufferPlayer(final String path, final InputStream stream, final boolean realtime, final String position, final boolean loop, final String name) {
        this(path, stream, realtime, position, loop, name, (byte)0);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if(bufferA != null) {
            bufferA.release();
            bufferB.release();
        }
        // bufferB is released without its own check because onVideo creates the two buffers
        // together.
        this.bufferA = this.bufferB = null;
    }

    @Override
    public void onVideo(final FrameBuffer frame, long timestampMicroseconds) {
        super.onVideo(frame, timestampMicroseconds);

        if(bufferA == null) {
            // Buffers are built only when getPosition() returns 25; any other value throws with
            // that value as the message.
            if(this.getPosition() != 25)
                throw new UnsupportedOperationException(String.valueOf(this.getPosition()));
            bufferA = BitmapFactory.create(frame.width, frame.height, 0, true);
            bufferB = BitmapFactory.create(frame.width, frame.height, 0, true);
            this.indexA = bufferA.toPixels(null, true);
            this.indexB = bufferB.toPixels(null, true);
        }

        if(flipped.get()) {
            FrameCopy.copyRegion(frame, 0, 0, frame.width, frame.height, indexB, frame.width, frame.width);
            flipped.set(false);
        }
        else {
            FrameCopy.copyRegion(frame, 0, 0, frame.width, frame.height, indexA, frame.width, frame.width);
            flipped.set(true);
        }
    }

    // Returns the most recently filled buffer
    public final BitmapFactory getActiveBuffer() {
        // Example: the first frame fills A and sets flipped, so A is returned; the second fills B
        // and clears flipped, so B is returned.
        return flipped.get() ? bufferA : bufferB;
    }
}
