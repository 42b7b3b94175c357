package lib;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Pushes audio in fixed-size blocks into a shared WeightedBuffer instead of a processor; channelCount
 * is the key this stream uses in the ring's streamStates.
 */
public class SyncedPlayer extends PausablePlayer
{
    public final int channelCount;
    private WeightedBuffer sharedRing;
    private IntObjectMap ringState;
    private float[][] ringA;
    private float[][] ringB;
    private float[][] ringC;

    private long offsetMillis = 0; // Player stream synchronization
    private volatile int writeIndex = 0; // Samples already held in the current block

    public SyncedPlayer(final String source, int channels) {
        super(source, false, null, false, null);
        channelCount = channels;
    }

    public final void configure(final String source, int audioStride) {
        setTag(source);
        setStride(audioStride);
        setLooping(true);
    }

    public final void configureFull(final String source, int sampleRate, int standardFrameRate, int sampleFilter) {
        markRewindable();
        setSource(source);
        setPosition(sampleRate);
        setBufferSize(standardFrameRate);
        setVolume(sampleFilter);
    }

    public final void attach(final WeightedBuffer buf, int stream) {
        sharedRing = buf;
        // The ring must be attached before audio arrives, since writeAudio uses the ring buffers
        // without checks.
        ringState = WeightedBuffer.buildWeights(getFrameTotal(), buf.grid.length, 1.0F / stream);
        DataUtil.clearRecursively(ringState);
        // ringA and ringB share one set of arrays and ringC is a second set; rebuildFilterGraph
        // switches ringA between the two.
        ringA = ringB = new float[getFrameTotal()][];
        ringC = new float[ringA.length][];
        for(int i = ringA.length; --i >= 0;) {
            ringA[i] = new float[buf.grid[0].length];
            ringB[i] = new float[ringA[i].length];
            ringC[i] = new float[ringA[i].length];
        }
    }

    public final void setOffset(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }
    protected final long getOffset() { return offsetMillis; }

    @Override
    public void seekTo(long offset) {
        if(sharedRing != null) {
            // Owed again from the new position, so a stream that is ahead waits for this one's
            // first frame, and the ring is not taken as finished before it.
            synchronized (sharedRing.pending) {
                sharedRing.pending.set(channelCount, (byte) 0);
            }
        }
        // The stream offset in ms is taken off in micros and clamped at 0: offset 2 with a seek of
        // 1500 gives -500, so it seeks to 0.
        if((offset -= offsetMillis * 1000L) >= 0L) // Convert to micros
            super.seekTo(offset);
        else
            super.seekTo(0L);
    }

    @Override
    public void advance(long ms, boolean seek) {
        // Once the seek is made, so the part of a block that the playing thread ends meanwhile is
        // not kept.
        super.advance(ms, seek);
        writeIndex = 0;
    }

    @Override
    public final void throttle(FrameBuffer frame, final long delta, final boolean loop, final boolean bufferAudio, final long startTime) {
        // No throttling
    }

    @Override
    public final BlockWriter createProcessor(final AudioFormat spec, final Descriptor config) {
        return null;
    }

    @Override
    public void onFrame(FrameBuffer frame) {
        // Ensure a minimum frame time
        if(frame.timestamp < 0)
            frame.timestamp = 0;
        if(sharedRing != null) {
            // Marks this stream as live (0); isFinished marks it -1 and close removes it, each
            // time notifying waiters on streamStates.
            synchronized (sharedRing.pending) {
                sharedRing.pending.set(channelCount, (byte) 0);
            }
        }
        super.onFrame(frame);
    }

    @Override
    public boolean isFinished(DecoderOptions input) {
        if(sharedRing != null) {
            synchronized (sharedRing.pending) {
                sharedRing.pending.set(channelCount, (byte) -1);
                sharedRing.pending.notifyAll();
            }
        }
        return super.isFinished(input);
    }

    @Override
    public void close() {
        if(sharedRing != null) {
            synchronized (sharedRing.pending) {
                sharedRing.pending.remove(channelCount);
                sharedRing.pending.notifyAll();
            }
        }
        super.close();
    }

    /**
     * Records how many samples of the current block are already held.
     */
    protected void commitBlock(long dataTimestampMicros, float[][] data, int size) {
        writeIndex = size;
    }

    protected long addOffset(long dataTimestampMicros, long offset) {
        return dataTimestampMicros + offset;
    }

    protected boolean tryCommit(final WeightedBuffer buf, int streamIndex, long dataTimestampMicros, float[][] data) {
        return buf.tryCommit(streamIndex, dataTimestampMicros, data, ringState);
    }

    // Swap commit buffer
    private void rebuildFilterGraph() {
        // Alternates ringA between the shared A/B set and the C set built in attach.
        if(ringA == ringB)
            ringA = ringC;
        else
            ringA = ringB;
    }

    @Override
    public void writeAudio(final FrameBuffer frame, long delta, int channels) {
        if(!isDropAllowed())
            return;
        final Buffer[] input = frame.audio;
        // Blocks are capacity samples per channel and each committed block advances the timestamp
        // by 1. Length 2500 at capacity 1024 commits two blocks and keeps 452.
        final int capacity = ringA[0].length;
        long timestampMicros = addOffset(delta, offsetMillis);
        final int length = input[0].remaining();
        int writePos = 0;
        if(writeIndex > 0) {
            // Complete the partial block left from the previous call
            writePos = capacity - writeIndex;
            if(length < writePos) {
                for(int i = 0; i < frame.channels; ++i)
                    ((FloatBuffer)input[i]).get(ringA[i], writeIndex, length);
                commitBlock(timestampMicros, ringA, writeIndex + length);
                return;
            }
            for(int i = 0; i < frame.channels; ++i)
                ((FloatBuffer)input[i]).get(ringA[i], writeIndex, writePos);
            if(isPaused() || pendingSeek >= 0)
                return;
            // Retries while tryCommit returns true; pausing or a seek abandons the block and leaves
            // writeIndex unchanged.
            while(tryCommit(sharedRing, channelCount, timestampMicros, ringA)) {
                if(isPaused() || pendingSeek >= 0)
                    return;
            }
            rebuildFilterGraph();
            ++timestampMicros;
        }

        int writeSize;
        // Strictly greater, so a remainder of exactly capacity is held rather than committed.
        while((writeSize = length - writePos) > capacity) {
            for(int i = 0; i < frame.channels; ++i)
                ((FloatBuffer)input[i]).get(ringA[i], 0, capacity);
            if(isPaused() || pendingSeek >= 0) return;
            while(tryCommit(sharedRing, channelCount, timestampMicros, ringA)) {
                if (isPaused() || pendingSeek >= 0) return;
            }
            rebuildFilterGraph();
            writePos += capacity;
            ++timestampMicros;
        }
        // Keep the remainder as the head of the next block
        for(int i = 0; i < frame.channels; ++i)
            ((FloatBuffer)input[i]).get(ringA[i], 0, writeSize);
        commitBlock(timestampMicros, ringA, writeSize);
    }
}
