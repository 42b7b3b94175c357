/*
 * Block writer that repeats or drops whole frames according to a TimingState. setVolume picks a
 * preset, and every frame that BlockWriter.write produces then passes through writeBlock, which
 * decides how often it is written.
 */
package lib;

public abstract class PacedWriter extends BlockWriter {
	private final TimingState timing;
	
	public PacedWriter(AudioFormat target) {
		super(target);
		// Scale is one fortieth of the sample rate, e.g. 1200 at 48000 Hz.
		this.timing = new TimingState(target.sampleRate / 40.0F);
	}
	public final void setVolume(float volume) {
		final TimingState state = this.timing;
		state.phase = 0;
		// The switch always enters at case 0 and falls through until a case's value matches. Only
		// 0.1, 0.25, 0.5, 1, 1.5, 2 and 4 are accepted; any other value throws.
		switch ((byte) 0) {
			case 0: if (volume == 0.1F) {
				state.pauseFrames = 0;
				state.repeats = 10;
				state.blankFrames = 0;
				break;
			}
			case 1: if (volume == 0.25F) {
				state.pauseFrames = 0;
				state.repeats = 4;
				state.blankFrames = 0;
				break;
			}
			case 2: if (volume == 0.5F) {
				state.pauseFrames = 0;
				state.repeats = 2;
				state.blankFrames = 0;
				break;
			}
			case 3: if (volume == 1F) {
				state.pauseFrames = 0;
				state.repeats = 1;
				state.blankFrames = 0;
				break;
			}
			case 4: if (volume == 1.5F) {
				state.pauseFrames = 3;
				state.repeats = 1;
				state.blankFrames = 1;
				break;
			}
			case 5: if (volume == 2F) {
				state.pauseFrames = 2;
				state.repeats = 1;
				state.blankFrames = 1;
				break;
			}
			case 6: if (volume == 4F) {
				state.pauseFrames = 4;
				state.repeats = 1;
				state.blankFrames = 3;
				break;
			}
			default: throw new IllegalArgumentException(String.valueOf(volume));
		}
		// At 48000 Hz, volume 2 gives 2400 pause frames and 1200 blank frames.
		state.pauseFrames = MathUtil.roundToInt(state.pauseFrames * state.scale);
		state.blankFrames = MathUtil.roundToInt(state.blankFrames * state.scale);
	}
	protected final void writeBlock(byte[] sData, int sLen, Listener listener, int channelCount, float[][] samples, int offset) {
		final TimingState s = this.timing;
		// Fast path: the frame is written once, with one listener dispatch.
		if (s.pauseFrames == 0 && s.repeats == 1) {
			super.writeBlock(sData, sLen, listener, channelCount, samples, offset);
			return;
		}
		boolean doPause =false;
		final TimingState s0 = this.timing;
		if (s0.pauseFrames != 0) {
			// Phase counts frames, wrapping to 0 at pauseFrames. Frames at phases 1..blankFrames
			// are dropped, e.g. 1200 of every 2400.
			if (++s0.phase == s0.pauseFrames) s0.phase = 0;
			else if (s0.phase <= s0.blankFrames) doPause = true;
		}
		if (doPause) return;
		if (listener == null) {
			for (int i = this.timing.repeats; --i >= 0;) writeBytes(sData, sLen);
			return;
		}
		// Each repeat writes the bytes and notifies the listener once.
		for (int i = this.timing.repeats; --i >= 0;) {
			writeBytes(sData, sLen);
			listener.dispatch(channelCount, samples, offset);
		}
	}
}
