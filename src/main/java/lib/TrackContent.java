package lib;

/**
 * The clips of one timeline track, in track order.
 */
public final class TrackContent {
	private final NodeGroup track;

	TrackContent(NodeGroup track) {
		this.track = track;
	}

	public int count() {
		return track.getNodes().size();
	}

	public Environment get(int index) {
		return (Environment) track.getNodes().get(index);
	}
}
