package lib;

/**
 * The preview slot of the viewer: the view that the timeline's player renders into. An effect
 * dialog draws its preview on this view's layer, from the frame it shows.
 */
public final class FrameSlot {
	/** The player's view; null until the timeline has made it. */
	public final View view;

	public FrameSlot(View view) {
		this.view = view;
	}

	/** The view whose shown frame is the input of an effect preview. */
	public View getSource() {
		return view;
	}
}
