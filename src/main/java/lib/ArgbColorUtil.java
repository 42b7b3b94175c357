package lib;

/**
 * Packed ARGB color helpers.
 */
public class ArgbColorUtil {

	/**
	 * Whether given pixel is fully transparent.
	 */
	public static boolean isTransparent(int rgb) {
		// Only the alpha byte is tested; the RGB bits are ignored.
		if((rgb & 0xFF000000) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Whether given pixel is not fully transparent.
	 */
	public static boolean hasAlpha(int rgb) {
		if((rgb & 0xFF000000) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets alpha to the given value unless it is already lower.
	 */
	public static void raiseAlpha(int[] rgbPixels, int index, int alpha) {
		// The write happens only when the current alpha is at or above alpha, so a pixel that is
		// already lower keeps its value. alpha should be 0..255 because it is shifted into the top
		// byte.
		if((rgbPixels[index] & 0xFF000000) >>> 24 >= alpha) {
			rgbPixels[index] = (rgbPixels[index] & 0x00FFFFFF) | alpha << 24;
		}
	}

	/**
	 * Whether or not RGB color is in the given ranges.
	 */
	public static boolean rgbInRange(
		int currentRed, int currentGreen, int currentBlue,
		int minRed, int minGreen, int minBlue,
		int maxRed, int maxGreen, int maxBlue) {
		if(MathUtil.inRange(currentRed, minRed, maxRed)
		&& MathUtil.inRange(currentGreen, minGreen, maxGreen)
		&& MathUtil.inRange(currentBlue, minBlue, maxBlue))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Whether or not float color is in the given ranges.
	 */
	public static boolean floatInRange(
		float currentRed, float currentGreen, float currentBlue,
		float minRed, float minGreen, float minBlue,
		float maxRed, float maxGreen, float maxBlue) {
		if(MathUtil.inRange(currentRed, minRed, maxRed)
		&& MathUtil.inRange(currentGreen, minGreen, maxGreen)
		&& MathUtil.inRange(currentBlue, minBlue, maxBlue))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ARGBtoABGR.
	 */
	public static int argbToAbgr(int argb) {
			// Red and blue swap places while alpha and green stay. Example: 0x80112233 becomes
			// 0x80332211.
			int r1 = argb & 0xff;
			int g1 = (argb >>> 8) & 0xff;
			int b1 = (argb >>> 16) & 0xff;
			int a1 = (argb & 0xFF000000) >>> 24;
			return packArgb(a1, r1, g1, b1);
	}

	/** Packs RGB into 0xRRGGBB. */
	public static int packRgb(int red, int green, int blue) {
		// Components are not masked, so a value above 255 spills into the next channel. Callers
		// must keep each in 0..255.
		return (red << 16) | (green << 8) | blue;
	}

	/** Packs RGB bytes into opaque 0xFFRRGGBB. */
	public static int packRgbBytes(byte red, byte green, byte blue) {
		// Masking with 0xFF undoes byte sign extension, so (byte)-1 becomes 255.
		return packOpaqueRgb(0xFF & red, 0xFF & green, 0xFF & blue);
	}

	/** Packs RGB into opaque 0xFFRRGGBB. */
	public static int packOpaqueRgb(int red, int green, int blue) {
		return 0xFF000000 | packRgb(red, green, blue);
	}

	/**
	 * The gray level, 0 to 255, of the color (BT.601 weights). Used as both the floor and the
	 * ceiling of an icon's channels, it paints the icon in the gray of the color.
	 */
	public static int matchColor(int argb) {
		return (int) (0.299f * ((argb >> 16) & 255) + 0.587f * ((argb >> 8) & 255) + 0.114f * (argb & 255));
	}

	/** Packs with-color-being-lower-three-bytes-and-then-alpha component. */
	public static int withAlpha(int alpha, int rgb) {
		// Only the low 8 bits of alpha survive the shift.
		return (rgb & 0x00FFFFFF) | (alpha << 24);
	}

	/** Packs bytes into 0xAARRGGBB. */
	public static int packArgbBytes(byte alpha, byte red, byte green, byte blue) {
		return packArgb(0xFF & alpha, 0xFF & red, 0xFF & green, 0xFF & blue);
	}

	/** Packs ARGB into 0xAARRGGBB. */
	public static int packArgb(int alpha, int red, int green, int blue) {
		return (alpha << 24) | packRgb(red, green, blue);
	}

	/**
	 * Blend two colors with alpha.
	 */
	public static int blendOver(
			// Bottom.
			int aA, int rA, int gA, int bA,
			// Top.
			int aB, int rB, int gB, int bB)
	{
		// a_o = src_a + dst_a * (1.0 - src_a);
		float aAi = aA/(float)255.0;
		// A is the bottom color and B the top; both alphas are scaled to 0..1.
		float aBi = aB/(float)255.0;
		float ao = (float)1.0 - ((float)1.0 - aBi) * ((float)1.0 - aAi);
		float bottomWeight = ((float)1.0 - aBi) * aAi;
		//c_o = (src_c * src_a + dst_c * dst_a * (1.0 - src_a))/a_o;
		float rO = (aBi * rB + bottomWeight * rA)/ao;
		float gO = (aBi * gB + bottomWeight * gA)/ao;
		float bO = (aBi * bB + bottomWeight * bA)/ao;

		// Values are truncated, not rounded: ao 0.999 gives alpha 254.
		return
				packArgb(
					((int)(ao * 255)), ((int)rO),
					((int)gO), ((int)bO));
	}

	/**
	 * Blend two colors with alpha.
	 */
	public static int blendOverScaled(
			int rows, int y,
			// Bottom.
			int rA, int gA, int bA,
			// Top.
			int rB, int gB, int bB)
	{
		// The bottom alpha grows with y and the top gets the complement. Example: rows 3, y 0
		// gives 255*1/4 = 63, and y 2 gives 191.
		int aA = 255 * (y+1)/(rows+1);
		return blendOver(aA, rA, gA, bA, (255-aA), rB, gB, bB);
	}

	/**
	 * Blends colors by RGB lightnesses and hues.
	 */
	public static int blendLightnessAndHue(int rows, int y, int alpha, int currentPixel,
		int lightness1, int green1, int blue1,
		int lightness2, int green2, int blue2)
	{
		int val;
		int totalLightness = (lightness1 + lightness2);
		int totalGreen = (green1 + green2);
		int totalBlue = (blue1 + blue2);

		// The largest sum picks which channel of currentPixel is replaced by the mean of the other
		// two. Ties fall to the last branch, which replaces green.
		if((totalLightness) > totalGreen && (totalLightness) > totalBlue) {
			int g = ((currentPixel & 0xFF00) >>> 8);
			int b = (currentPixel & 0xFF);
			val = ArgbColorUtil.packRgb((g+b)/2, g, b);
		} else if(totalBlue > totalLightness && totalBlue > totalGreen) {
			int r = ((currentPixel & 0xFF0000) >>> 16);
			int g = ((currentPixel & 0xFF00) >>> 8);
			val = ArgbColorUtil.packRgb(r, g, (r+g)/2);
		} else {
			int r = ((currentPixel & 0xFF0000) >>> 16);
			int b = (currentPixel & 0xFF);
			val = ArgbColorUtil.packRgb(r, (r+b)/2, b);
		}
		// Alpha ramps with y: alpha 200, rows 3, y 1 gives 200*2/4 = 100.
		val = ArgbColorUtil.withAlpha((int)(alpha*(float)(y+1)/(rows+1)), val);
		return val;
	}
}
