package lib;

/**
 * The base of the image scaling statics: doubling, downscaling, cropping and fading whole
 * bitmaps.
 */
public class ScalerBase {

	/**
	 * Writes src (w by h) into dst at twice the size, each new pixel the mean of its neighbours
	 * in src, so dst must hold 4 * w * h pixels.
	 */
	public static void doubleSize(int[] src, int w, int h, int[] dst) {
		final int dw = w << 1;
		for (int y = 0; y < h; y++) {
			final int row = y * w, below = y < h - 1 ? row + w : row;
			for (int x = 0; x < w; x++) {
				final int right = x < w - 1 ? 1 : 0;
				final int p = src[row + x], pr = src[row + x + right];
				final int pb = src[below + x], pbr = src[below + x + right];
				final int o = (y << 1) * dw + (x << 1);
				dst[o] = p;
				dst[o + 1] = mean(p, pr);
				dst[o + dw] = mean(p, pb);
				dst[o + dw + 1] = mean(mean(p, pr), mean(pb, pbr));
			}
		}
	}

	/** The per-channel mean of two ARGB pixels. */
	private static int mean(int a, int b) {
		return ((a >>> 1) & 0x7F7F7F7F) + ((b >>> 1) & 0x7F7F7F7F) + (a & b & 0x01010101);
	}

	/** Returns a new bitmap with the w by h top left of src stretched to dw by dh. */
	public static BitmapFactory downscale(BitmapFactory src, int w, int h, int dw, int dh) {
		return ImageScaler.createScaled(src, src.getChannels(), false, 3, 33, 0, 0, w, h, dw, dh);
	}

	/** Returns a new bitmap holding the w by h region of src at x, y. */
	public static BitmapFactory crop(BitmapFactory src, int x, int y, int w, int h) {
		return cropToRect(src, src.getChannels(), x, y, w, h, true);
	}

	/** Returns a new bitmap of the given depth holding the w by h region of src at x, y. */
	public static BitmapFactory cropToRect(Resource src, int depth, int x, int y, int w, int h, boolean transparency) {
		BitmapFactory out = BitmapFactory.create(w, h, depth, transparency);
		out.getFormat().drawImage(src, -x, -y).reset();
		return out;
	}

	/**
	 * Scales the alpha of the w by h region at x, y by opacity (0..255); a negative w or h means
	 * the whole bitmap.
	 */
	public static void applyOpacity(BitmapFactory dst, int opacity, int x, int y, int w, int h) {
		final int stride = dst.width();
		if (w < 0 || h < 0) {
			x = y = 0;
			w = stride;
			h = dst.height();
		}
		final int[] pixels = dst.toPixels(null, true);
		for (int row = y; row < y + h; row++) {
			for (int i = row * stride + x, end = i + w; i < end; i++) {
				final int p = pixels[i];
				pixels[i] = ((p >>> 24) * opacity / 255) << 24 | (p & 0xFFFFFF);
			}
		}
		if (!dst.isAnimated()) dst.fromArray(pixels);
	}
}
