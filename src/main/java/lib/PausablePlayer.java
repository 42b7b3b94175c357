/*
 * Adds pausing, stepping and deferred changes to frame grabbing. Other threads only queue a speed,
 * size, seek or skip under the monitor lock. The thread calling grabFrame applies them around its
 * next grab, and while paused it blocks there until resume, stop or setSkip wakes it. The
 * one-element monitor array is both the lock and the pause flag.
 */
package lib;

import lombok.SneakyThrows;

public class PausablePlayer extends PlayerBase
{
    /**
     * monitor[0] is true while paused and is changed only inside blocks synchronized on the array.
     */
    private final Boolean[] monitor = new Boolean[] { false };
    public volatile boolean waiting = false;

    public PausablePlayer(final String path, boolean realtime, final String getLocation, final boolean single, final String setMeta) {
        super(path, realtime, getLocation, single, setMeta);
    }

    private volatile float pendingSpeed = 0.0f;
    @Override
    public final void setSpeed(float speed) {
        synchronized (monitor) {
            pendingSpeed = speed;
        }
    }

    /**
     * Grabs first, then takes and clears any queued speed. A positive speed goes to
     * super.setSpeed, which falls back to a clock reset if that throws; zero means none was
     * queued, and the clock is just reset.
     */
    private FrameBuffer applyPending(final DecoderOptions input, final boolean skipFrames, final boolean skipAudio, final boolean skipVideo,
                                final boolean peekNext, final boolean blockUntilNext) {
        final FrameBuffer frame = super.grabFrame(input, skipFrames, skipAudio, skipVideo, peekNext, blockUntilNext);
        final float speed;
        synchronized (monitor) {
            speed = pendingSpeed;
            pendingSpeed = 0f;
        }
        if(speed > 0) {
            try { super.setSpeed(speed); }catch(Exception ex) {BaseLogger.log((byte) 4, ex);resetClock(); }
        }
        else
            resetClock();
        return frame;
    }

    /**
     * -1 means no seek is queued.
     */
    volatile long pendingSeek = -1;
    @Override
    public void seekTo(long ms) {
        synchronized (monitor) {
            // While paused nothing is grabbing, so the seek runs here at once, after any queued
            // size, with the processor's queued output cleared. Otherwise it waits for the next
            // grabFrame.
            if (monitor[0])
            {
                pendingSeek = -1;
                rebuildFilterGraph();
                if (getProcessor() != null) getProcessor().clear();
                advance(ms, true);
                skipMatches(input, 1);
                resetClock();
            } else
                pendingSeek = ms;
        }
    }

    private IntSize pendingRange;
    @Override
    public final void setSize(int width, int height) {
        // Queue the change
        synchronized (monitor) {
            this.pendingRange = new IntSize(width, height).clampToOne();
        }
    }

    public void prepareSize(int width, int height) {
        this.pendingRange = input.mergeWith(new IntSize(), getCurrentFrame()).setSize(width, height).clampToOne();
    }

    protected final void applyRange(int width, int height) {
        prepareSize(width, height);
        super.setSize(pendingRange.width, pendingRange.height);
        pendingRange = null;
    }

    private void rebuildFilterGraph()
    {
        if(pendingRange == null)
            return;
        super.setSize(pendingRange.width, pendingRange.height);
        pendingRange = null;
    }

    public volatile int pendingSkip = 0;
    @Override
    @SneakyThrows
    public FrameBuffer grabFrame(final DecoderOptions input, final boolean skipFrames, final boolean skipAudio, final boolean skipVideo, final boolean peekNext, final boolean blockUntilNext)
    {
        synchronized (monitor)
        {
            if (monitor[0]) { // Wait for state change
                // Each wake-up applies the queued size and skip and then re-checks the flag. So
                // setSkip(3) while paused runs skipMatches for 3, resets pendingSkip to 0, and
                // waits again. A negative count goes to searchNearest instead.
                while(monitor[0] && playing) {
                    waiting = true;
                    if (getProcessor() == null)
                        monitor.wait();
                    else {
                        getProcessor().onPause();
                        monitor.wait();
                        getProcessor().onResume();
                    }

                    // Apply queued size and skip
                    waiting = false;
                    rebuildFilterGraph();
                    if (pendingSkip > 0) {
                        this.skipMatches(input, pendingSkip);
                        pendingSkip = 0;
                    }
                    else if (pendingSkip < 0) {
                        this.searchNearest(input, pendingSkip);
                        pendingSkip = 0;
                    }
                }
                // Leaving the pause goes through applyPending, so a speed queued meanwhile takes
                // effect and the clock restarts from the current position.
                return applyPending(input, skipFrames, skipAudio, skipVideo, peekNext, blockUntilNext);
            }
            rebuildFilterGraph();
            if (pendingSeek >= 0) {
                if (getProcessor() != null)
                    getProcessor().clear();
                advance(pendingSeek, true);
                pendingSeek = -1;
                return applyPending(input, skipFrames, skipAudio, skipVideo, peekNext, blockUntilNext);
            }
        }
        if(pendingSpeed > 0)
            return applyPending(input, skipFrames, skipAudio, skipVideo, peekNext, blockUntilNext);
        return super.grabFrame(input, skipFrames, skipAudio, skipVideo, peekNext, blockUntilNext);
    }

    @Override
    public boolean isFinished(DecoderOptions input) {
        // Reaching the end rewinds to 0 and pauses instead of finishing. Returning false makes the
        // caller continue, and its next grabFrame waits for resume.
        pause();
        advance(0, true);
        if(getProcessor() != null)
            getProcessor().drain();
        return false;
    }

    public final void resume() {
        synchronized(monitor) {
            monitor[0] = false;
            monitor.notify();
        }
    }

    public final boolean isPaused() { return monitor[0]; }
    public final void pause() {
        synchronized(monitor) {
            monitor[0] = true;
        }
    }

    @Override
    public final void stop(boolean immediate)
    {
        super.stop(immediate);

        synchronized(monitor) {
            monitor[0] = false;
            // Clearing the flag and waking every waiter lets a thread blocked in grabFrame leave
            // its wait loop.
            monitor.notifyAll();
        }
    }

    public final void setSkip(int count) {
        synchronized(monitor) {
            this.pendingSkip = count;
            monitor.notify();
        }
    }
}
