package lib;

/**
 * The timeline's clip container, scrolled when its tracks outgrow it: one child per group of clips,
 * and the preview that plays them.
 */
public final class ViewGroup extends ScrollPanel {
	/** The controller, under the names the callers use. */
	public final MessageController controller, root, scene;
	public final PlaybackController preview = new PlaybackController(this);
	/** The preview, as the file loader stops it. */
	public final PlaybackController processor = preview;
	/** The owner of this timeline's playback. */
	public final Scheduler owner = new Scheduler(preview);
	/** This timeline as the player's node. */
	public final Environment node;
	/** The preview, as the commands reach it. */
	public PlaybackController getActions() {
		return preview;
	}

	/** The last id handed out to a group of linked clips. */
	public int groupCount;

	public ViewGroup(MessageController controller) {
		this.controller = root = scene = controller;
		node = new TimelineNode(this);
		layout = new BoxLayout2((byte) 16);
		setPreferredSize(-100, -100, false);
	}

	/** A new id for a group of linked clips; giving it back is groupCount--. */
	public int nextGroupId() {
		return ++groupCount;
	}



	public NodeGroup getGroup(int index) {
		return (NodeGroup) childAt(index);
	}

	public NodeGroup getTrackAt(int index) {
		return (NodeGroup) childAt(index);
	}

	public NodeGroup get(int index) {
		return (NodeGroup) childAt(index);
	}



	/** The first group below count whose first clip is of the kind, or -1. */
	public int indexOf(int kind, int count) {
		for (int i = 0; i < count; i++)
			if (((Environment) get(i).getNodes().get(0)).getType() == kind) return i;
		return -1;
	}

	/** The last group below count whose first clip is of the kind, or -1. */
	public int lastIndexOf(int kind, int count) {
		for (int i = count; --i >= 0;)
			if (((Environment) get(i).getNodes().get(0)).getType() == kind) return i;
		return -1;
	}

	/** Moves the clips of the groups from..to-1 one index up, making room at from. */
	public void shift(int from, int to, boolean reposition) {
		for (int i = from; i < to; i++) {
			ObjectList nodes = get(i).getNodes();
			for (int j = nodes.size(); --j >= 0;) {
				Environment clip = (Environment) nodes.get(j);
				clip.setIndex(clip.index + 1, reposition);
			}
		}
	}

	public NodeGroup getPrevious(NodeGroup track) {
		int i = indexOfChild(track);
		return i > 0 ? get(i - 1) : null;
	}

	public NodeGroup getNext(NodeGroup track) {
		int i = indexOfChild(track);
		return i >= 0 && i + 1 < childCount() ? get(i + 1) : null;
	}

	/** Swaps the track with the one above it; the first track stays. */
	public void moveTrackUp(NodeGroup track) {
		int i = indexOfChild(track);
		if (i <= 0) return;
		remove(track);
		add(track, i - 1);
		controller.screen.getTopPage().getWorkspace().panel.refresh(this);
		Project.markDirty();
	}

	/** Swaps the track with the one below it; the last track stays. */
	public void moveTrackDown(NodeGroup track) {
		int i = indexOfChild(track);
		if (i < 0 || i + 1 >= childCount()) return;
		remove(track);
		add(track, i + 1);
		controller.screen.getTopPage().getWorkspace().panel.refresh(this);
		Project.markDirty();
	}

	/**
	 * Puts the clip into a new group at pos and links it with the other streams of its file; with
	 * select set the clip editor takes it.
	 */
	public void insert(Environment clip, int pos, boolean select, TextLabel source) {
		add(new NodeGroup(this, controller.strings, clip), pos);
		clip.linkToGroup(this);
		// A stream read from a file comes with the list of its file's streams, and joins it here.
		if (clip.children != null && !clip.children.contains(clip)) clip.children.add(clip);
		invalidate();
		if (select) controller.screen.getTopPage().getWorkspace().select(clip);
		Project.markDirty();
	}

	/** The layer of the video page that shows the chosen clip. */
	public Layer getLayer() {
		return controller.host.getTopPage().getVideoPanel().view;
	}


	/**
	 * Puts track below the track at index; its clips take the new index and the tracks below
	 * move down. With select set its first clip is chosen, and the bar and the layer show it.
	 */
	public void insertTrack(ScaleNumber bar, Layer layer, int index, NodeGroup track, boolean select, boolean reposition, Action source) {
		int pos = index + 1;
		ObjectList nodes = track.getNodes();
		for (int i = nodes.size(); --i >= 0;)
			((Environment) nodes.get(i)).setIndex(pos, reposition);
		shift(pos, childCount(), true);
		add(track, pos);
		invalidate();
		Environment first = (Environment) nodes.get(0);
		first.linkToGroup(this);
		if (select) {
			controller.screen.getTopPage().getWorkspace().select(first, source);
			bar.clearAll(false);
			bar.setRange(first.getDuration(), false, false);
			first.loadFrom(bar);
			layer.bindNode(first);
		}
		Project.markDirty();
	}

	/** Removes every group; with notify set the project counts as changed. */
	public void close(boolean notify) {
		clear();
		groupCount = 0;
		invalidate();
		if (notify) Project.markDirty();
	}

	public boolean isEmpty() {
		return childCount() == 0;
	}

	public boolean hasContent() {
		return childCount() != 0;
	}
}
