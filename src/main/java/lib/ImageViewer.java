/*
 * Displays one image held by the ImageWidget base. Mode 4 draws it fitted at the top-left, mode 5
 * draws it fitted and centred, and other modes go through ImageScaler.render. The fitted size is
 * cached and dropped whenever the bounds change or updateImage replaces the image.
 */
package lib;

public class ImageViewer extends ImageWidget implements ImageSource {
	/**
	 * Fitted size for the current bounds. It is cleared on bounds or image change and rebuilt
	 * lazily in paintContent.
	 */
	private IntSize cachedSize = null;
	/**
	 * opacity is passed to every ImageScaler draw call.
	 */
	public int opacity = 1, scaleMode = 1;

	public ImageViewer() {
		super();
		setName("ImageViewer");
	}

	@Override
	public Style createStyle() {
		return super.createStyle()
				.setColors(0x00000000, 0xFF000000, 0x00123456, 0x00123456, 0x00000000, 0xFF000000);
	}

	@Override
	public void onBoundsChanged(int oldXPos, int oldYPos, int oldWidth, int oldHeight) {
		cachedSize = null;
		super.onBoundsChanged(oldXPos, oldYPos, oldWidth, oldHeight);
	}

	@Override
	public final boolean checkReady() {return true;}

	@Override
	public final boolean isFocusable() {return false;}

	public final boolean updateImage(PixelSource img, boolean dispose) {
		if (super.setImage(img, dispose)) return true;
		cachedSize = null;
		return false;
	}

	@Override
	public final int getScaleMode() {return scaleMode;}

	@Override
	public void paintContent(Painter ex) {
		PixelSource img;
		if ((img = super.image) == null || img.isReleased()) return;
		int imgW = super.image.width(), imgH = super.image.height();
		int w = layoutBounds.width, h = layoutBounds.height;
		switch (scaleMode) {
			case 4: {
				// Mode 4 draws at the origin with the fitted size, leaving any spare room at the
				// right or bottom.
				if (cachedSize == null) cachedSize = new IntSize(imgW, imgH).fitTo(layoutBounds.width, layoutBounds.height);
				ImageScaler.drawRegion(img, ex, opacity, 0, 0, imgW, imgH, 0, 0, cachedSize.width, cachedSize.height);
				return;
			}
			case 5: {
				if (cachedSize == null) cachedSize = new IntSize(imgW, imgH).fitTo(w, h);
				// Centring example: bounds of 200 by 100 and a fitted size of 100 by 100 place the
				// image at x 50, y 0.
				ImageScaler.drawRegion(img, ex, opacity, 0, 0, imgW, imgH, (w - cachedSize.width) >> 1, (h - cachedSize.height) >> 1, cachedSize.width, cachedSize.height);
				return;
			}
			default:
				break;
		}
		// Other modes are left to ImageScaler.
		ImageScaler.render(img, scaleMode, ex, opacity, imgW, imgH, w, h);
	}

	@Override
	public final boolean setImage(PixelSource img, boolean dispose) {return updateImage(img, dispose);}
}
