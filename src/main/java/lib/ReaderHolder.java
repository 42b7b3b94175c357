/*
 * Drives decoding and playback of one input: it picks a reader for the source, forwards most
 * settings to it, and in prepare may open a BlockWriter for audio output. run2 then pulls frames,
 * paces each against a wall clock scaled by speed, and hands audio, video and subtitle parts to
 * overridable callbacks. This continues until playback stops or finishes, and the input and
 * processor are then closed. startTime and speed form the clock that resetClock, setSpeed and
 * throttle share.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * Wraps one DecoderOptions and, when prepare() sets one up, a BlockWriter for audio output; run2() is
 * the playback loop and close() ends it.
 */
public class ReaderHolder
{
    /**
     * volatile so a change made on one thread is seen by run2's loops on another.
     */
    public volatile boolean playing = false;

    // Player state
    public boolean looping;
    public final DecoderOptions input;
    private BlockWriter processor;
    public boolean rewindable;
    private boolean realtime = false;

    // Private variables
    private float[][] samples = null;
    private int channels = 0;
    /**
     * Used only for throttle's timed wait, so stop(true) can cut that wait short.
     */
    private Object lock = new Object();
    private volatile long startTime = 0;
    private float speed = 1.0f;

    public ReaderHolder(final String source, boolean repeat, boolean rewind)
    {
        this(source, null, repeat, null, -1, rewind, null);
    }

    public ReaderHolder(final String source, final InputStream stream, boolean repeat, String title, int quality, boolean rewind, String tag)
    {
        // With no path the stream is read and realtime follows the rewind flag. A supported
        // lossless format gets that codec. Any other path uses the FFmpeg reader and counts as
        // real time when it lies under /dev/.
        if(source == null) {
            input = new FfmpegSubtitleReader(stream);
            realtime = rewind;
        }
        else if(LosslessRgbIndexedCodec.isSupportedFormat(source))
            input = new LosslessRgbIndexedCodec(source);
        else {
            input = new FfmpegSubtitleReader(source);
            realtime = source.startsWith("/dev/");
        }
        this.rewindable = rewind;
        looping = repeat;
        setQuality(quality);
        setTag(title);
        setSource(tag);
        setLayout(1);
    }

    protected final void setLooping(boolean repeat) {
        // These flags are fixed once playback starts; changing them afterwards throws.
        if(playing) throw new UnsupportedOperationException();
        looping = repeat;
    }

    protected final void markRewindable() {
        if(playing) throw new UnsupportedOperationException();
        rewindable = true;
    }

    public final boolean hasFrame() {
        // getRemaining reads input.getLevel(), so only a negative level counts as having no frame.
        return getRemaining() >= 0;
    }

    protected boolean isDropAllowed() {
        return true;
    }

    public void setSize(int width, int height) {
        input.setSize(width, height);
    }

    public int getWidth() {
        return input.getWidth();
    }

    public int getHeight() {
        return input.getHeight();
    }

    public final void setTag(String title) {
        input.setFormat(title);
    }

    public final void setQuality(int quality) {
        input.setQuality(quality);
    }

    public int getPosition() {
        return input.getBitrate();
    }

    public int getLimit() {
        return input.getCount();
    }

    public final double getFrameRate() {
        return input.scaleOf(getCurrentFrame());
    }

    public final void setSource(String tag) {
        input.setName(tag);
    }

    public final void setVolume(int level) {
        input.setThreads(level);
    }

    public int getBufferSize() {
        return input.getThreads();
    }

    public final void setBufferSize(int samples) {
        input.setFlags(samples);
    }

    public final void setPosition(int position) {
        input.setBitrate(position);
    }

    public int getFrameTotal() {
        return input.getMode();
    }

    public final long readTimestamp(long timestamp) {
        return input.scale(timestamp);
    }

    public final void setStride(int level) {
        input.setStride(level);
    }

    public final int getCurrentFrame() {
        return input.getOffset();
    }

    public final int getTotalLength() {
        return input.getQuality();
    }

    public final void setSuspended(boolean enable) {
        if(processor == null)
            return;
        if(enable)
            processor.clear();
        processor.setEnabled(enable);
    }

    public final void setFrameRate(int frameRate) {
        input.setLevel(frameRate);
    }

    private int getRemaining() {
        return input.getLevel();
    }

    public final void setLayout(int format) {
        input.setWidth(format);
    }

    protected Descriptor createConfig() {
        return (Descriptor) BlockWriter.collectAll().peek();
    }

    protected boolean requiresCopy() {
        return false;
    }

    protected BlockWriter createProcessor(final AudioFormat spec, final Descriptor config) {
        return config == null ? null :
            BlockWriter.openStream(
                config,
                spec,
                requiresCopy(),
                input.getRatio(),
                realtime ? 200 : 1000); // Shorter buffer for real-time sources
    }

    protected final BlockWriter getProcessor() {
        return processor;
    }

    protected int setupSource(final DecoderOptions input) {
        input.setHeight(8);
        return 32;
    }

    protected int findBestSize(final Descriptor config, int size) {
        // A non-positive size falls back to input.offsetOf(getTotalLength()). With a config the
        // scan walks down to 0 and keeps the first i that readNext accepts: from 6, if readNext
        // first returns 1 at 2, the result is 2. If none does, size is returned unchanged.
        size = size <= 0 ? input.offsetOf(getTotalLength()) : size;
        if(config != null)
            for (int i = size; i >= 0; i--) {
                if(BlockWriter.readNext(config, i) == 1) {
                    size = i;
                    break;
                }
            }
        return size;
    }

    public void prepare() {
        final DecoderOptions input = this.input;
        if(!looping)
            input.setStride(Integer.MAX_VALUE);
        if(!rewindable)
            input.setBitrate(Integer.MAX_VALUE);
        getFrameTotal();
        input.reset();
        onOpen(input);
        try {
            if(looping && !input.isValid())
                looping = false;
            // Audio output is set up only for rewindable inputs whose isClosed() is true;
            // otherwise processor stays null and writeAudio returns at once.
            if(rewindable && input.isClosed()) {
                final Descriptor config = createConfig();
                channels = setupSource(input);
                int size = findBestSize(config, getFrameTotal());
                final AudioFormat spec = new AudioFormat(getBufferSize(), channels, size);
                processor = createProcessor(spec, config);
                if(processor != null) {
                    // Allocate audio buffers
                    samples = new float[size][(int)MathUtil.roundUpward(spec.sampleRate / input.getRatio())];
                    // A processor that needs pacing makes the source count as real time, which
                    // makes throttle return without waiting.
                    realtime = realtime || processor.needsPacing();
                    processor.start();
                }
                if(getFrameTotal() > input.offsetOf(getTotalLength()))
                    throw new UnsupportedOperationException(getFrameTotal() + ">" + input.offsetOf(getTotalLength()));
            }
            // seekTo(0) also resets the clock, so timing starts from the beginning before playing
            // is set.
            seekTo(0);
            playing = true;
        }
        catch(Exception ex) {
            input.release();
            if(processor != null)
                processor.shutdown();
            throw ex;
        }
    }

    public void stop(boolean immediate) {
        if(!playing)
            return;
        playing = false;
        // An immediate stop only wakes throttle's wait; run2 then sees playing false and its
        // finally block calls close. Otherwise close runs on the caller's thread.
        if(immediate) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        else
            close();
    }

    // Thread interface
    public void onOpen(DecoderOptions input) {}

    public void onStart(DecoderOptions input) {}

    public void onFrame(FrameBuffer frame) {}

    public void onVideo(final FrameBuffer frame, final long timestampMicroseconds) {}

    /**
     * Skipped when prepare() built no processor. Rows only grow, to the first channel's
     * remaining count, and never shrink.
     */
    public void writeAudio(final FrameBuffer frame, long timestampMicroseconds, int channels) {
        if(samples == null || processor == null)
            return;
        // The sample count comes from the first channel only; readBuffers copies that many into
        // each of the samples.length rows before the block is written.
        final int minBuffers = frame.audio[0].remaining();
        if(samples[0].length < minBuffers) {
            for(int i = samples.length; --i >= 0;)
                samples[i] = new float[minBuffers];
        }
        BlockWriter.readBuffers(samples.length, frame.audio, samples, minBuffers);
        processor.write(samples, samples.length, 0, minBuffers);
    }

    protected void onSubtitle(final FrameBuffer frame, long timestampMicroseconds) {}

    protected boolean isFinished(DecoderOptions input) {
        return true;
    }

    /**
     * playing is cleared first so run2's loops exit. IOException from input.release() is swallowed
     * but any other exception skips the drain. The processor is drained before shutdown.
     */
    public void close() {
        playing = false;
        try {
            input.release();
        }
        catch(Exception ex) {
            // close() may throw an undeclared IOException, which is ignored
            if(!(ex instanceof IOException))
                throw ex;
        }
        if (processor != null) {
            try {
                processor.drain();
            }
            catch(Exception ex) {
                // drain() may throw an undeclared InterruptedException, which is ignored
                if(!(ex instanceof InterruptedException))
                    throw ex;
            }
            processor.shutdown();
        }
    }

    // Playback methods
    protected final void resetClock() {
        // startTime is the wall time at which position zero would have played at the current
        // speed: 4,000,000 elapsed at speed 2 gives 4000 / 2, so startTime lands 2000 ms before
        // now.
        startTime = System.currentTimeMillis() - (long)(getTimeMicros()/1000 / speed);
    }

    public void setSpeed(float speed) {
        // Besides the clock, the speed is passed to the processor's setVolume.
        this.speed = speed;
        if(processor != null)
            processor.setVolume(speed);
        resetClock();
    }

    protected void advance(long ms, boolean seek) {
        // Non-looping inputs move with setTimestamp. Looping inputs use setStartTime for a seek on
        // a rewindable input. Otherwise they use setDuration, unless sizeOf for the current frame
        // returns 61, in which case nothing moves.
        if(!looping)
            input.setTimestamp(ms);
        else if(seek && rewindable)
            input.setStartTime(ms);
        else if(input.sizeOf(getCurrentFrame()) != 61)
            input.setDuration(ms);
    }

    public void seekTo(long ms) {
        advance(ms, true);
        resetClock();
    }
    public final void seekMillis(long ms) {
        seekTo(ms * 1000L);
    }

    public long getTimeMicros() {
        return input.getDuration();
    }

    public final long getElapsedMillis() {
        return getTimeMicros()/1000;
    }

    protected FrameBuffer grabFrame(final DecoderOptions input, final boolean rewindable, final boolean loop, final boolean dropFrames, boolean skipAudio, boolean precise) {
        return input.configure(rewindable, loop, dropFrames, skipAudio, precise);
    }

    protected final void dispatchFrame(final FrameBuffer frame, final long delta) {
        if(frame.audio != null)
            writeAudio(frame, delta, channels);
        if(frame.video != null)
            onVideo(frame, delta);
        if(frame.subtitle != null)
            onSubtitle(frame, delta);
    }

    @SneakyThrows
    protected void throttle(final FrameBuffer frame, final long delta, boolean isLooping, boolean bufferAudio, long startTime)
    {
        // Frame rate throttling
        if(bufferAudio) return;
        if(isLooping && frame.video == null) return; // Disable pacing on audio only when looping
        // A frame at delta 5000 with speed 2 is due 2500 ms after startTime; if 2000 ms have
        // passed, it waits 500 ms, and a frame that is already late returns at once.
        final long remaining = (long)(delta / speed) - (System.currentTimeMillis() - startTime);
        if(remaining <= 0) return;
        synchronized (lock) {
            lock.wait(remaining);
        }
    }

    public void run2()
    {
        boolean loop;
        boolean rewind;

        getCurrentFrame();
        getTotalLength();
        input.getLevel();
        getWidth();
        getHeight();
        input.getRatio();
        input.getMode();
        input.getThreads();
        input.getCount();

        onStart(input);
        try {
            while(playing) {
                // Whether the input reports a frame available becomes the blocking flag passed to
                // grabFrame.
                loop = hasFrame();
                rewind = isDropAllowed();
                FrameBuffer toRelease = grabFrame(input, rewindable, looping, rewind, false, loop);

                // Only the first frame of each pass triggers onFrame and restarts the clock; later
                // frames in the pass are paced against that clock.
                if(toRelease != null) {
                    onFrame(toRelease);
                    resetClock();
                }

                while(playing && toRelease != null)
                {
                    final long delta = toRelease.timestamp / 1000L;
                    // Pacing comes before dispatch, so a frame's parts are delivered no earlier
                    // than its due time.
                    throttle(toRelease, delta, looping, realtime, startTime);
                    dispatchFrame(toRelease, delta);

                    toRelease = grabFrame(input, rewindable, looping, rewind, false, loop);
                }
                // When grabFrame returns null, isFinished decides: true ends playback, false
                // starts another pass.
                if(playing && isFinished(input))
                    break;
            }
        }
        finally {
            // close runs however the loop ends, including when a callback throws.
            close();
        }
    }
}
