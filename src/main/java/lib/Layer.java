package lib;

/**
 * The optional part of the player that follows the selected clip: the player's toolbar enables
 * it together with itself and binds it to each clip it selects.
 */
public class Layer extends FocusContainer {
	/** The clip shown, or null. */
	public Environment node;

	public void bindNode(Environment node) {
		this.node = node;
	}

	/** The panel of the video page that shows the current frame. */
	public MainPanel getCurrent() {
		return ((VideoPanel) parent).frameSource;
	}
}
