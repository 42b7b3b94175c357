package lib;

/**
 * The owner of a timeline's views: it holds the engine, the playback controller that the commands
 * of the track panels go to.
 */
public final class Scheduler {
	private final PlaybackController engine;

	Scheduler(PlaybackController engine) {
		this.engine = engine;
	}

	public PlaybackController getEngine() {
		return engine;
	}
}
