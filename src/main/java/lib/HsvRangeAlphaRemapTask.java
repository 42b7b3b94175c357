/*
 * Recolors pixels in one span of a shared ARGB array per dispatched row. Each pixel is converted
 * to HSV and tested against an alpha range and HSV ranges. When that result equals negate, the
 * pixel is rebuilt from remapped hue, saturation and value, and its alpha byte is carried over
 * unchanged.
 */
package lib;

/**
 * Replaces pixels in a range of alpha and HSV with an altered range of HSV pixels,
 * keeping their alpha.
 */
public final class HsvRangeAlphaRemapTask implements Listener {

	public HsvRangeAlphaRemapTask(int w, int i, int len, int[] rgbPixels,
			boolean negate,
			int minA, int maxA,
			float minH, float minS, float minV,
			float maxH, float maxS, float maxV,
			float newMinH, float newMaxH, float newMinS, float newMaxS, float newMinV, float newMaxV
	) {
		this.w = w;
		this.left = i;
		this.len = len;
		this.rgbPixels = rgbPixels;
		this.negate = negate;
		this.minA = minA;
		this.maxA = maxA;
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
		// One buffer per call is refilled for each pixel instead of allocating one per pixel.
		float[] hsv = new float[3];
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			ColorMatchBase.packedRgbToHsv(currentPixel, hsv);
			// a keeps alpha in the top byte so it can be passed to hsvToRgb as the alpha bits;
			// aVal is the 0 to 255 form used for the range test.
			final int a = (currentPixel & 0xFF000000) ;
			final int aVal = a >>> 24;
			if(negate == (
				MathUtil.inRange(aVal, minA, maxA) && ColorMatchBase.hsvInRange(
					hsv[0],hsv[1],hsv[2],
					minH, minS, minV, maxH, maxS, maxV)
			)
			) {
				rgbPixels[i] = ColorMatchBase.hsvToRgb(
						MathUtil.remap(minH, maxH, newMinH, newMaxH, hsv[0]),
						MathUtil.remap(minS, maxS, newMinS, newMaxS, hsv[1]),
						MathUtil.remap(minV, maxV, newMinV, newMaxV, hsv[2]),
					a
				);
			}
		}
	}

	private final int left, len, w, minA, maxA;
	private final int[] rgbPixels;
	private final boolean negate;
	private final float minH, maxH, minS, maxS, minV, maxV,
	newMinH, newMaxH, newMinS, newMaxS, newMinV, newMaxV;
}
