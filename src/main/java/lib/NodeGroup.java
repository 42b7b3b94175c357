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

	/** The track as the holder of its clips. */
	public NodeGroup getMedia() {
		return this;
	}

	/** The last clip of this track that plays file, or null. */
	public AbstractMediaNode findByFile(java.io.File file) {
		for (int i = childCount(); --i >= 0;)
			if (file.equals(((AbstractMediaNode) childAt(i)).getFile())) return (AbstractMediaNode) childAt(i);
		return null;
	}

	/** The clips in track order; the live child list. */
	public ObjectList getNodes() {
		return children();
	}
}
