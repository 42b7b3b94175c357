/*
 * Converts the RGB bytes of a packed color to CMYK percentages in a caller-supplied array of at
 * least four ints.
 */
package lib;

public class RgbToCmykConverter
extends ImageEffects {

	/**
	 * Scales each channel to 0..1, takes k = 1 - max, and divides by 1 - k except when k is 1,
	 * where fillInts runs instead. For example (255, 128, 0) gives k 0, c 0, m*100 about 49.8 and
	 * y*100 = 100 before MathUtil.roundToInt.
	 */
	@SuppressWarnings("boxing")
	private static int[] toCmykInto(final int r, final int g, final int b, final int[] cmyk) {
		final float var_R = r / 255f;
		final float var_G = g / 255f;
		final float var_B = b / 255f;
		final Float[] al = new Float[] {
				var_R,
				var_G,
				var_B
		};
		Float var_Max = al[0];
		for (int i = 0; i < 3; i++) {
			if (al[i].compareTo(var_Max) > 0) {
				var_Max = al[i];
			}
		}
		final float k = 1 - var_Max;
		if (k == 1) {
			ArrayUtils2.fillInts(cmyk, 0, 4, 0);
		} else {
			final float c = (1 - var_R - k) / (1 - k);
			final float m = (1 - var_G - k) / (1 - k);
			final float y = (1 - var_B - k) / (1 - k);
			cmyk[0] = MathUtil.roundToInt(c * 100);
			cmyk[1] = MathUtil.roundToInt(m * 100);
			cmyk[2] = MathUtil.roundToInt(y * 100);
			cmyk[3] = MathUtil.roundToInt(k * 100);
		}
		return cmyk;
	}

	public static int[] toCmyk(final int argb, final int[] cmyk) {
		return toCmykInto(argb >>> 16 & 255, argb >>> 8 & 255, argb & 255, cmyk);
	}

}
