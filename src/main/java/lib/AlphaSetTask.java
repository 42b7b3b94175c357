/*
 * Caps the alpha of one span per dispatched row: pixels with alpha at least alpha get exactly
 * alpha, and lower ones stay unchanged.
 */
package lib;

final class AlphaSetTask implements Listener {

	AlphaSetTask(int w, int i, int len, int[] rgbPixels, int alpha) {
		this.w = w;
		this.left = i;
		this.len = len;
		this.rgbPixels = rgbPixels;
		this.alpha = alpha;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			ArgbColorUtil.raiseAlpha(rgbPixels, i, alpha);
		}
	}

	private final int alpha, left, len, w;

	private final int[] rgbPixels;
}
