/*
 * Drives a 20 ms polling thread that, while not paused, measures the time elapsed since startTime
 * and reports it to the Player's syncClock, which moves the progress bar on every eleventh call.
 */
package lib;

public final class PlaybackClock extends ServiceThread {
	
	private final Player player;
	private final int intervalMs;
	public volatile long startTime = 0;
	public volatile long heldTime = 0;
	public volatile boolean paused = true;
	
	long syncThreshold = 0;
	
	public PlaybackClock(final Player player) {
		this.player = player;
		this.intervalMs = 20;
	}
	
	final void setPosition(final long offset) {
		if (this.paused) {
			this.heldTime = offset;
		} else {
			// Setting startTime to now minus the offset makes getElapsedTime return the offset; at
			// 10000 ms with offset 500, startTime becomes 9500.
			this.startTime = System.currentTimeMillis() - offset;
		}
	}
	
	public final long getElapsedTime() {
		return System.currentTimeMillis() - this.startTime;
	}
	
	@Override
	public final void run() {
		try {
			while (this.isRunning()) {
				long pos;
				// Elapsed times above syncThreshold are not passed on.
				if (!this.paused && (pos = this.getElapsedTime()) <= this.syncThreshold) {
					this.player.syncClock(pos);
				}
				Thread.sleep(this.intervalMs);
			}
		} catch (InterruptedException e) {
			return;
		} catch (Exception e) {
			BaseLogger.log((byte) 4, e);
		}
	}
	
	@Override
	public final String threadName() {
		return this.getClass().getSimpleName();
	}
}
