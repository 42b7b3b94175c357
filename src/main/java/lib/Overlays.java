package lib;

/**
 * The layer that overlays are shown in over the preview: the panel that holds the view's layer,
 * whose coordinates an overlay's rectangle is given in.
 */
public final class Overlays {
	private final FocusContainer layer;

	private Overlays(FocusContainer layer) {
		this.layer = layer;
	}

	/** The layer over the preview of the screen's player. */
	public static Overlays screenLayer(MainScreen screen) {
		return new Overlays(screen.getTopPage().getVideoPanel().frameSource);
	}

	/** The layer over the view's preview. */
	public static Overlays viewLayer(View view) {
		return new Overlays((FocusContainer) view.renderer.parent);
	}

	public void addChild(Widget overlay, int position) {
		layer.add(overlay, position);
		layer.relayout((Widget) layer, (IntRect) null);
	}

	public void removeChild(Widget overlay) {
		layer.remove(overlay);
		layer.relayout((Widget) layer, (IntRect) null);
	}

	/**
	 * Spreads the overlay over its layer, its rectangle at first the whole frame of width x height
	 * as the layer shows it at frameWidth x frameHeight. at is unused: the overlay starts at the
	 * layer's origin.
	 */
	public static void place(DragRect overlay, Widget at, int width, int height, int frameWidth, int frameHeight, boolean soft) {
		overlay.setPreferredSize(-100, -100, soft);
		overlay.area.setRect(0, 0, frameWidth, (float) height * frameWidth / Math.max(width, 1));
		if (frameHeight < overlay.area.height) overlay.area.setRect(0, 0, (float) width * frameHeight / Math.max(height, 1), frameHeight);
	}
}
