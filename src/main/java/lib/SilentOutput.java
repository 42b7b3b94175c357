package lib;

/**
 * Output that accepts all calls and plays nothing; isEnabled is always false.
 */
public final class SilentOutput extends BlockWriter {

	public SilentOutput(AudioFormat f) {
		super(f);
	}
	
	@Override
	public final void drain() {}

	@Override
	public final void setVolume(float f) { }

	@Override
	public final void start() { }

	@Override
	public final void writeBytes(byte[] data, int w0) {
		// DO NOTHING (WE'RE SILENT)
	}

	@Override
	public final void shutdown() { }

	@Override
	public final boolean isEnabled() {
		return false;
	}

	/** Takes no time: the timeline's Player and AudioPlayback pace the sound they hand it themselves. */
	@Override
	public final boolean needsPacing() {
		return false;
	}


}
