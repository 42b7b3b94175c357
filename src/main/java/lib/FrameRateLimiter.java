/*
 * Throttles frame updates to the configured rate by keeping the time the next frame is due.
 */
package lib;

public class FrameRateLimiter extends FrameRateBase {
	public double lastTime = 0;
	
	@Override
	public final void addControls(LocalizedResources k, FocusContainer into, GridLayout layout, Environment bi, MessageController host) {
		// An unset rate takes the frame rate of the environment, which must be an ArchiveItem.
		if (this.fps < 0) this.fps = ((ArchiveItem)bi).frameRate;
		super.addControls(k, into, layout, bi, host);
	}
	@Override
	public final void syncControls(Cell scope, Environment bi, MessageController info, boolean build) {
		super.syncControls(scope, bi, info, build);
		// Double division: 25 fps gives 40 ms, and 0 fps gives an infinite interval.
		this.interval = 1_000 / fps;
	}
	
	@Override
	public final boolean needsUpdate(long time) {
		// With a 40 ms interval, time 100 returns false and moves the due time to 140; times 101
		// to 139 then return true.
		if (time >= this.lastTime) {
			this.lastTime = time + this.interval;
			return false;
		}
		return true;
	}
}
