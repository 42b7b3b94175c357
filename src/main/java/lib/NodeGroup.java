package lib;

/**
 * A timeline track: one row of the ViewGroup, whose children are the track's clips.
 */
public class NodeGroup extends FocusContainer {
	/** The timeline that holds this track. */
	public ViewGroup view;

	public NodeGroup() {
	}

	/** A new track of the timeline, holding its first clip. */
	public NodeGroup(ViewGroup view, LocalizedResources strings, Environment first) {
		this.view = view;
		add(first, -1);
	}

	/** The clips in track order; the live child list. */
	public ObjectList getNodes() {
		return children();
	}
}
