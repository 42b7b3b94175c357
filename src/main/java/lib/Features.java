package lib;

/**
 * The audio side of the program. An instance is the player of one item's audio stream
 * (AudioPlayback); the statics answer what the audio output of this machine can do and open it.
 */
public abstract class Features {
	/** The decoder options of the played stream. */
	public DecoderOptions context;

	public abstract void pause();

	public abstract void prepare();

	public abstract void setPlaying(boolean playing);

	public abstract void setSpeed(float speed);

	public abstract void release(boolean detach);

	public abstract void resume();

	/** Moves the playback position to level. */
	public abstract void setLevel(long level);

	/** Steps by frames, back for a negative count. */
	public abstract void step(int frames);

	/**
	 * True when a registered provider offers at least one output device.
	 */
	public static boolean isAvailable() {
		return !BlockWriter.collectAll().isEmpty();
	}

	/**
	 * With app.audio_exclusive set, a player that starts stops the others.
	 */
	public static boolean isExclusive() {
		return (Boolean) JsonConfigLoader.lookupOrDefault("app", "audio_exclusive", Boolean.FALSE);
	}

	/** Without a device the writer is a SilentOutput, which plays nothing. */
	public static BlockWriter createWriter(AudioFormat format, Descriptor device, double timescale, int seekMs) {
		if (device == null) return new SilentOutput(format);
		return BlockWriter.openStream(device, format, false, timescale, seekMs);
	}

	/**
	 * Closes the shared outputs.
	 */
	public static void shutdown() {
		SharedPlayer.close();
		PooledWriter.releaseShared();
	}
}
