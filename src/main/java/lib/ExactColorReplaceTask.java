/*
 * Overwrites pixels in one span per dispatched row with newPixel when their exact-match result
 * equals negate, so negate false replaces every pixel that differs.
 */
package lib;

/**
 * Replaces the given A, R, G and B with another A, R, G and B.
 */
public final class ExactColorReplaceTask implements Listener {

	public ExactColorReplaceTask(int w, int i, int len, int[] rgbPixels,
			boolean negate, int a, int r, int g, int b, int newPixel
	) {
		this.w = w;
		this.left = i;
		this.len = len;
		this.rgbPixels = rgbPixels;
		this.negate = negate;
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
		this.newPixel = newPixel;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			// Channels are masked but not shifted, so a, r, g and b must be given in place, e.g. r
			// = 0x120000 for red 0x12.
			if(negate == ((currentPixel & 0xFF000000) == a
					&& (currentPixel & 0xFF0000) == r
					&& (currentPixel & 0xFF00) == g
					&& (currentPixel & 0xFF) == b
			)
			) {
				rgbPixels[i] = newPixel;
			}
		}
	}

	private final int a, r, g, b, newPixel, left, len, w;
	private final int[] rgbPixels;
	private final boolean negate;
}
