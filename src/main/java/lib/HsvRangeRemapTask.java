/*
 * Recolors pixels in one span per dispatched row by HSV alone, without testing alpha. When a
 * pixel's HSV range result equals negate, its hue, saturation and value are remapped from the
 * match ranges to the new ranges and rebuilt with the original alpha byte.
 */
package lib;

/**
 * Replaces a range of HSV pixels with an altered range of HSV pixels.
 */
public final class HsvRangeRemapTask implements Listener {

	public HsvRangeRemapTask(int w, int i, int len, int[] rgbPixels,
		boolean negate,
		float minH, float minS, float minV,
		float maxH, float maxS, float maxV,
		float newMinH, float newMaxH, float newMinS, float newMaxS, float newMinV, float newMaxV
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
		this.newMaxH = newMaxH;
		this.newMinH = newMinH;
		this.newMaxS = newMaxS;
		this.newMinS = newMinS;
		this.newMaxV = newMaxV;
		this.newMinV = newMinV;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		// Refilled for each pixel by packedRgbToHsv and read right after, before the next pixel
		// overwrites it.
		float[] hsv = new float[3];
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			ColorMatchBase.packedRgbToHsv(currentPixel, hsv);
			if(negate == ColorMatchBase.hsvInRange(
				hsv[0],hsv[1],hsv[2],
				minH, minS, minV, maxH, maxS, maxV)
			) {
				// Passing the masked top byte as the alpha bits keeps each pixel's alpha.
				rgbPixels[i] = ColorMatchBase.hsvToRgb(
						MathUtil.remap(minH, maxH, newMinH, newMaxH, hsv[0]),
						MathUtil.remap(minS, maxS, newMinS, newMaxS, hsv[1]),
						MathUtil.remap(minV, maxV, newMinV, newMaxV, hsv[2]),
					(currentPixel & 0xFF000000)
				);
			}
		}
	}

	private final int left, len, w;
	private final int[] rgbPixels;
	private final boolean negate;
	private final float minH, maxH, minS, maxS, minV, maxV,
	newMinH, newMaxH, newMinS, newMaxS, newMinV, newMaxV;
}
