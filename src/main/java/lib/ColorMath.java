package lib;

/**
 * The tail of the static color chain: the fades that the row and column passes draw where a
 * replaced run stops.
 */
public class ColorMath extends ImageFilterUtils {

	/**
	 * Fades step 'step' of 'steps' past a replaced run. The key color, the middle of the low and
	 * high bounds (0..255 each), is traded for the replacement color, less so at each step, and
	 * the alpha moves from the replacement's (in place) to the pixel's.
	 */
	public static int blendColor(int steps, int step, int pixel, int alpha, int red, int green, int blue,
			int lowRed, int lowGreen, int lowBlue, int highRed, int highGreen, int highBlue) {
		final int keep = step + 1, total = steps + 1, left = total - keep;
		final int a = ((alpha >>> 24) * left + (pixel >>> 24) * keep) / total;
		return a << 24
				| fadeChannel(pixel >>> 16 & 255, red, (lowRed + highRed) >> 1, left, total) << 16
				| fadeChannel(pixel >>> 8 & 255, green, (lowGreen + highGreen) >> 1, left, total) << 8
				| fadeChannel(pixel & 255, blue, (lowBlue + highBlue) >> 1, left, total);
	}

	private static int fadeChannel(int value, int target, int key, int left, int total) {
		return MathUtil.limit(value + (target - key) * left / total, 0, 255);
	}

	/**
	 * Feathers step 'step' of 'steps' past a recolored run: the source color is mixed with the
	 * recolored neighbour, which weighs less at each step.
	 */
	public static int blendFeather(int steps, int step, int red, int green, int blue,
			int nearRed, int nearGreen, int nearBlue) {
		final int keep = step + 1, total = steps + 1, left = total - keep;
		return packOpaqueRgb((red * keep + nearRed * left) / total,
				(green * keep + nearGreen * left) / total,
				(blue * keep + nearBlue * left) / total);
	}

	/** Whether the pixel is fully opaque. */
	public static boolean isOpaque(int argb) {
		return argb >>> 24 == 0xFF;
	}

	/**
	 * Records, in order, the offset where a row pass faded, so that the column pass leaves it
	 * alone. The rows run in parallel, hence the lock.
	 */
	public static void seekPixel(IntList faded, int offset) {
		synchronized (faded) {
			faded.addSorted(offset);
		}
	}
}
