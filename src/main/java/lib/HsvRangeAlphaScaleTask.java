/*
 * Recolors pixels in the dispatched row's span and remaps their alpha too. Each pixel is tested on
 * alpha and HSV. When the result equals negate, hue, saturation, value and alpha are each remapped
 * from the match range to the new range and then repacked.
 */
package lib;

/**
 * Replaces a range of HSV pixels and a range of alpha with an altered range of HSV pixels and alpha.
 */
public final class HsvRangeAlphaScaleTask implements Listener {

	public HsvRangeAlphaScaleTask(int w, int i, int len, int[] rgbPixels,
			boolean negate,
			int minA, int maxA,
			float minH, float minS, float minV,
			float maxH, float maxS, float maxV,
			float newMinH, float newMaxH, float newMinS, float newMaxS, float newMinV, float newMaxV,
			int newMinA, int newMaxA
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
		this.newMaxA = newMaxA;
		this.newMinA = newMinA;
	}

	@Override
	public final void dispatch(int y, Object x, Object y2) {
		// Buffer reused for every pixel of the span.
		final float[] hsv = new float[3];
		for(int i = left + (w * y), end = i + len; i < end; i++) {
			final int currentPixel = rgbPixels[i];
			// Alpha is shifted down to 0 to 255 both for the range test and as input to the alpha
			// remap.
			final int origAlpha = ((currentPixel & 0xFF000000) ) >>> 24;
			ColorMatchBase.packedRgbToHsv(currentPixel, hsv);
			if(negate == (
					MathUtil.inRange(origAlpha, minA, maxA) && ColorMatchBase.hsvInRange(
						hsv[0],hsv[1],hsv[2],
						minH, minS, minV, maxH, maxS, maxV)
				)
			) {
				// The remapped alpha is shifted into the top byte to form the alpha bits passed to
				// hsvToRgb.
				rgbPixels[i] = ColorMatchBase.hsvToRgb(
						MathUtil.remap(minH, maxH, newMinH, newMaxH, hsv[0]),
						MathUtil.remap(minS, maxS, newMinS, newMaxS, hsv[1]),
						MathUtil.remap(minV, maxV, newMinV, newMaxV, hsv[2]),
					MathUtil.remap(minA, maxA, newMinA, newMaxA, origAlpha) << 24
				);
			}
		}
	}

	private final int newMinA, newMaxA, left, len, w, minA, maxA;
	private final int[] rgbPixels;
	private final boolean negate;
	private final float minH, maxH, minS, maxS, minV, maxV,
	newMinH, newMaxH, newMinS, newMaxS, newMinV, newMaxV;
}
