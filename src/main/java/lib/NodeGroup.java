package lib;

/**
 * A timeline track: one row of the ViewGroup, whose children are the track's clips.
 */
public class NodeGroup extends FocusContainer {
	/** The timeline that holds this track. */
	public ViewGroup view;

	public NodeGroup() {
	}

	/** The track's buttons: index label, lock, visibility, editor and settings. */
	public ControlPanel eventHandler;

	/** A new track of the timeline, holding its first clip. */
	public NodeGroup(ViewGroup view, LocalizedResources strings, Environment first) {
		this.view = view;
		PanelModel model = new PanelModel();
		model.track = this;
		model.selectedPanel = first;
		layout = new BoxLayout2((byte) 1);
		// A row of two text lines: a clip's label and its file name.
		setPreferredSize(-100, 48, false);
		// The clip comes first: the panel's label shows its index.
		add(first, -1);
		eventHandler = new ControlPanel(model, strings);
		// The track's buttons head its row, before the clips.
		super.add(eventHandler, 0);
	}

	/** A clip added here has this track as its holder. */
	@Override
	public Cell add(Widget w, int position) {
		if (w instanceof Environment) {
			((Environment) w).holder = this;
			// Clip positions count from the first clip, behind the track's buttons.
			if (eventHandler != null && position >= 0) position++;
		}
		super.add(w, position);
		share();
		return this;
	}

	/** The clips left share the row anew. */
	@Override
	public Cell remove(Widget w) {
		super.remove(w);
		share();
		return this;
	}

	/** Each clip takes an equal share of the row behind the track's buttons, in track order. */
	private void share() {
		ObjectList nodes = getNodes();
		for (int i = nodes.size(); --i >= 0;)
			((Widget) nodes.get(i)).setPreferredSize(-100 / nodes.size(), -1, false);
		invalidate();
	}

	/** The track as the holder of its clips. */
	public NodeGroup getMedia() {
		return this;
	}

	/** The last clip of this track that plays file, or null. */
	public AbstractMediaNode findByFile(java.io.File file) {
		ObjectList nodes = getNodes();
		for (int i = nodes.size(); --i >= 0;)
			if (file.equals(((AbstractMediaNode) nodes.get(i)).getFile())) return (AbstractMediaNode) nodes.get(i);
		return null;
	}

	/** The clips in track order, without the track's buttons. */
	public ObjectList getNodes() {
		ObjectList nodes = new ObjectList();
		for (int i = 0, n = childCount(); i < n; i++)
			if (childAt(i) instanceof Environment) nodes.add(childAt(i));
		return nodes;
	}


	/** The track's buttons, under the names the callers use: refresh, stop and isStopped. */
	public ControlPanel getTarget() {
		return eventHandler;
	}

	public ControlPanel getEntry() {
		return eventHandler;
	}

	/** The track's buttons, whose index label a moved track refreshes. */
	public ControlPanel getView() {
		return eventHandler;
	}

	public ControlPanel getState() {
		return eventHandler;
	}

	/** The images this track's row holds; moving the track drops them. */
	private final ObjectList items = new ObjectList();

	public ObjectList getItems() {
		return items;
	}

	/** Releases the images this track's row holds. */
	public void release() {
		for (int i = items.size(); --i >= 0;)
			((Resource) items.get(i)).release();
		items.clear();
	}

	/** The clips of this track, as the export reads them. */
	public TrackContent getContent() {
		return new TrackContent(this);
	}
}
