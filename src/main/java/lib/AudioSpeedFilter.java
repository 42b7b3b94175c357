package lib;

/**
 * Audio tempo effect: the decoder's audio runs through FFmpeg's atempo filter at the given speed,
 * which keeps the pitch.
 */
public class AudioSpeedFilter extends Effect {
	@OptionKey(id = 10001291)
	public float speed = 1f;

	@Override
	public final int getTypeId() {
		return 10001290;
	}

	@Override
	public final boolean isActive(int codec, Environment env) {
		return 97 == codec;
	}

	/** Filters are added when the grabber applies its kind 112 effects. */
	@Override
	public final boolean isActiveFor(int kind) {
		return 112 == kind;
	}

	@Override
	public final void draw(LoopingFrameGrabber grabber, int h) {
		grabber.addAudioFilter("atempo=", Float.toString(speed));
	}
}
