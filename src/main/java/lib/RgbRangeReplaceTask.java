/*
 * Overwrites pixels in one span per dispatched row with newPixel when ColorMatchBase.rgbInRange's
 * result for the pixel's masked channels equals negate. With negate false, the pixels it rejects
 * are replaced.
 */
package lib;

/**
 * Replaces a range of RGB pixels in a range with a new pixel.
 */
public final class RgbRangeReplaceTask implements Listener {

	public RgbRangeReplaceTask(int w, int i, int len, int[] rgbPixels,
			boolean negate, int minR, int minG, int minB, int maxR, int maxG, int maxB, int newPixel
	) {
		this.w = w;
		this.left = i;
		this.len = len;
		this.rgbPixels = rgbPixels;
		this.negate = negate;
		this.minR = minR;
		this.minG = minG;
		this.minB = minB;
		this.maxR = maxR;
		this.maxG = maxG;
		this.maxB = maxB;
		this.newPixel = newPixel;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		// Start index is left + w * y, e.g. w = 64, left = 0, len = 64 on row 3 covers indices 192
		// to 255.
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			if(negate == ColorMatchBase.rgbInRange(
				(currentPixel & 0xFF0000),
				(currentPixel & 0xFF00),
				(currentPixel & 0xFF),
				minR, minG, minB, maxR, maxG, maxB)
			) {
				rgbPixels[i] = newPixel;
			}
		}
	}

	private final int minR, maxR, minG, maxG, minB, maxB, newPixel, left, len, w;
	private final int[] rgbPixels;
	private final boolean negate;
}
