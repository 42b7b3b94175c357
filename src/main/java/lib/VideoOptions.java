package lib;

/**
 * The two video choices of the video page; the job queue records them when it loads saved jobs.
 */
public final class VideoOptions {
	private final ObjectListOption primary = new ObjectListOption();
	private final ObjectListOption secondary = new ObjectListOption();

	public ObjectListOption getPrimaryOption() {
		return primary;
	}

	public ObjectListOption getSecondaryOption() {
		return secondary;
	}
}
