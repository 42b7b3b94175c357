package lib;

/**
 * HSV conversion helpers.
 */
public class HsvColorConverter extends RgbToCmykConverter {

	/**
	 * Converts RGB bytes to HSV, where Hue is 0..360,
	 * and Saturation and Value are 0..1, with found
	 * values stored into 'hsv'.
	 */
	public static float[] rgbToHsv(int red, int green, int blue, float[] hsv) {
		int max = MathUtil.max(red, green, blue), min = MathUtil.min(red, green, blue);
		float v = max / 255F, s, h;
		// A black pixel (max 0) gets saturation 0, which avoids dividing by max.
		if(max == 0) {
			s = 0;
		} else {
			s = (max - min)/(float)max;
		}
		// A gray pixel (max == min) gets hue 0, which also avoids dividing by max - min.
		if(s == 0) {
			h = 0;
		} else {
			float redPercent = (max - red)/(float)(max - min);
			float greenPercent = (max - green)/(float)(max - min);
			float bluePercent = (max - blue)/(float)(max - min);

			if(red == max) {
				h = bluePercent - greenPercent;
			} else if(green == max) {
				h = 2 + redPercent - bluePercent;
			} else {
				h = 4 + greenPercent - redPercent;
			}

			// Only the red-max branch can go negative, and adding one full turn keeps hue in
			// 0..360. Example: (255, 0, 255) gives -1/6, which wraps to 5/6, that is 300.
			if((h = h / 6f) < 0)
				h += 1f;
		}
		hsv[0] = h * 360;
		hsv[1] = s;
		hsv[2] = v;
		return hsv;
	}

	/**
	 * Converts packed RGB to HSV, where Hue is 0..360,
	 * and Saturation and Value are 0..1, with found
	 * values stored into 'hsv'.
	 */
	public static float[] packedRgbToHsv(int rgbValue, float[] hsv) {
		return rgbToHsv(
				(rgbValue & 0xFF0000) >>> 16,
				(rgbValue & 0xFF00) >>> 8,
				(rgbValue & 0xFF), hsv);
	}

	/**
	 * Returns the maximum color component (0..255) of packed RGB.
	 */
	public static int maxComponent(int rgbValue) {
		int red = (rgbValue & 0xFF0000) >>> 16;
		int green = (rgbValue & 0xFF00) >>> 8;
		int blue = (rgbValue & 0xFF);
		return MathUtil.max(red, green, blue);
	}

	/**
	 * Converts HSV in the given form to the given alpha+RGB.
	 */
	public static int hsvToRgb(float hue, float saturation, float value, int alpha) {

		// alpha must already sit in bits 24..31 (0xFF000000 for opaque); it is OR-ed in unshifted.
		int r = 0, g = 0, b = 0, i;
		float f, p, q, t;

		if(saturation == 0) {
			b = g = r = (int)((value * 255) + 0.5f);
		} else {

			// 360 is treated as 0 so that i stays in 0..5, and other hues scale to 0..6. A hue
			// outside 0..360 matches no case and leaves r, g and b at 0.
			if(hue == 360) {
				hue = 0;
			} else {
				hue /= 360f;
				hue *= 6f;
			}

			// i picks the sextant and f the fraction within it. Adding 0.5 before truncating
			// rounds to nearest.
			i = (int)hue;

			f = hue - i;
			p = value *(1f - saturation);
			q = value *(1f - (saturation * f));
			t = value *(1f - (saturation *(1f - f)));

			switch(i) {
				case 0:
				r = (int)((value * 255) + 0.5f);
				g = (int)((t * 255) + 0.5f);
				b = (int)((p * 255) + 0.5f);
				break;
				case 1:
				r = (int)((q * 255) + 0.5f);
				g = (int)((value * 255) + 0.5f);
				b = (int)((p * 255) + 0.5f);
				break;
				case 2:
				r = (int)((p * 255) + 0.5f);
				g = (int)((value * 255) + 0.5f);
				b = (int)((t * 255) + 0.5f);
				break;
				case 3:
				r = (int)((p * 255) + 0.5f);
				g = (int)((q * 255) + 0.5f);
				b = (int)((value * 255) + 0.5f);
				break;
				case 4:
				r = (int)((t * 255) + 0.5f);
				g = (int)((p * 255) + 0.5f);
				b = (int)((value * 255) + 0.5f);
				break;
				case 5:
				r = (int)((value * 255) + 0.5f);
				g = (int)((p * 255) + 0.5f);
				b = (int)((q * 255) + 0.5f);
				break;
			}
		}

		// Pack new RGB values with the alpha bits
		return alpha | (r << 16) | (g << 8) | b;
	}

	/**
	 * Converts HSV in the given form to opaque RGB.
	 */
	public static int hsvToOpaqueRgb(float hue, float saturation, float value) {
		return hsvToRgb(hue, saturation, value, 0xFF000000);
	}

	/**
	 * Whether or not HSV color is in the given ranges.
	 */
	public static boolean hsvInRange(
		float currentHue, float currentSat, float currentVal,
		float minHue, float minSat, float minVal,
		float maxHue, float maxSat, float maxVal) {
		if(MathUtil.inRange(currentHue, minHue, maxHue)
		&& MathUtil.inRange(currentSat, minSat, maxSat)
		&& MathUtil.inRange(currentVal, minVal, maxVal))
		{
			return true;
		} else {
			return false;
		}
	}
}
