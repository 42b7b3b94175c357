/*
 * Overwrites pixels in one span of a shared ARGB array with a fixed pixel, choosing them by an
 * alpha range and RGB ranges. A pixel is replaced when its match result equals negate, so negate
 * false replaces the pixels that do not match.
 */
package lib;

/**
 * Replaces A, R, G and B pixels in a given A, R, G and B range
 * with a new pixel.
 */
public final class AlphaRgbRangeReplaceTask implements Listener {

	public AlphaRgbRangeReplaceTask(int w, int i, int len, int[] rgbPixels,
			boolean negate,
			int minAlpha, int maxAlpha,
			int minR, int minG, int minB,
			int maxR, int maxG, int maxB,
			int newPixel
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
		this.minAlpha = minAlpha;
		this.maxAlpha = maxAlpha;
		this.newPixel = newPixel;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		// Row y's span starts at left + w * y, so w = 100, left = 10, len = 5 on row 2 covers
		// indices 210 to 214.
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			if(negate == (
				MathUtil.inRange((currentPixel & 0xFF000000) >>> 24,
					minAlpha, maxAlpha)
				&& ColorMatchBase.rgbInRange((currentPixel & 0xFF0000),
					(currentPixel & 0xFF00),
					(currentPixel & 0xFF),
					minR, minG, minB, maxR, maxG, maxB)
			)
			) {
				rgbPixels[i] = newPixel;
			}
		}
	}

	private final int minAlpha, maxAlpha, minR, maxR, minG, maxG, minB, maxB, newPixel, left, len, w;
	private final int[] rgbPixels;
	private final boolean negate;
}
