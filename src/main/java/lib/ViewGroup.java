package lib;

/**
 * The timeline's clip container: one child per group of clips, and the preview that plays them.
 */
public final class ViewGroup extends FocusContainer {
	/** The controller, under the names the callers use. */
	public final MessageController controller, root, scene;
	public final PlaybackController preview = new PlaybackController(this);
	/** The last id handed out to a group of linked clips. */
	public int groupCount;

	public ViewGroup(MessageController controller) {
		this.controller = root = scene = controller;
		layout = new BoxLayout2((byte) 1);
	}

	/** A new id for a group of linked clips; giving it back is groupCount--. */
	public int nextGroupId() {
		return ++groupCount;
	}

	public int nextId() {
		return nextGroupId();
	}

	public int groupCount() {
		return childCount();
	}

	public NodeGroup getGroup(int index) {
		return (NodeGroup) childAt(index);
	}

	public Component get(int index) {
		return (Component) childAt(index);
	}

	public int size() {
		return childCount();
	}

	public int getCount() {
		return childCount();
	}

	public boolean isEmpty() {
		return childCount() == 0;
	}

	public boolean hasContent() {
		return childCount() != 0;
	}
}
