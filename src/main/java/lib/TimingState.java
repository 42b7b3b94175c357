/*
 * Mutable frame-timing settings set by PacedWriter.setVolume and advanced by writeBlock.
 */
package lib;

public final class TimingState {
	public int pauseFrames = 0;
	public int repeats = 1;
	public int blankFrames = 0;
	public int phase = 0;
	public final float scale;
	
	public TimingState(float scale) {
		this.scale = scale;
	}	
}
