package lib;

/**
 * The video view: an ImageViewer that keeps the scale and drawn size of its image, so that
 * overlays and drags can map between screen and image pixels.
 */
public class ScaledImage extends ImageViewer {
	/** Screen pixels per image pixel. */
	public float scaleX = 1f, scaleY = 1f;
	/** The drawn width and height of the image. */
	protected int lastY, lastWidth;

	/** Shows img, fitted anew to its own size; with dispose, the image shown before is released. */
	public final void link(Object img, boolean dispose) {
		final PixelSource old = image;
		if (dispose && old != null && old != img) old.release();
		updateImage((PixelSource) img, false);
	}

	/** Drops the image without releasing it: it belongs to the player. */
	public void release() {
		image = null;
	}

	/** Layout hook of the subclasses. */
	public void updateBounds() {
	}

	@Override
	public void paintContent(Painter ex) {
		super.paintContent(ex);
		final PixelSource img = image;
		if (img == null || img.width() <= 0 || img.height() <= 0) return;
		int w = layoutBounds.width, h = layoutBounds.height;
		if (scaleMode == 4 || scaleMode == 5) {
			final IntSize size = new IntSize(img.width(), img.height()).fitTo(w, h);
			w = size.width;
			h = size.height;
		} else if (scaleMode != 3 && scaleMode != 6) {
			w = img.width();
			h = img.height();
		}
		lastY = w;
		lastWidth = h;
		scaleX = (float) w / img.width();
		scaleY = (float) h / img.height();
	}
}
