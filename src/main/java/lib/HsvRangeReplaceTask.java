/*
 * Overwrites pixels in one span per dispatched row with newPixel, chosen by HSV ranges only. A
 * pixel is replaced when its range result equals negate, so negate true replaces the pixels inside
 * the ranges.
 */
package lib;

/**
 * Replaces a range of HSV pixels with a new pixel.
 */
public final class HsvRangeReplaceTask implements Listener {

	public HsvRangeReplaceTask(int w, int i, int len, int[] rgbPixels,
		boolean negate,
		float minH, float minS, float minV,
		float maxH, float maxS, float maxV,
		int newPixel
	) {
		this.w = w;
		this.left = i;
		this.len = len;
		this.rgbPixels = rgbPixels;
		this.negate = negate;
		this.minH = minH;
		this.minS = minS;
		this.minV = minV;
		this.maxH = maxH;
		this.maxS = maxS;
		this.maxV = maxV;
		this.newPixel = newPixel;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		float[] hsv = new float[3];
		// Span for row y starts at left + w * y.
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			ColorMatchBase.packedRgbToHsv(currentPixel, hsv);
			// With negate false, the replaced pixels are those that hsvInRange rejects.
			if(negate == ColorMatchBase.hsvInRange(
				hsv[0],hsv[1],hsv[2],
				minH, minS, minV, maxH, maxS, maxV)
			) {
				rgbPixels[i] = newPixel;
			}
		}
	}

	private final int newPixel, left, len, w;
	private final int[] rgbPixels;
	private final boolean negate;
	private final float minH, maxH, minS, maxS, minV, maxV;
}
