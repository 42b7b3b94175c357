/*
 * Recolors the pixels at both ends of one row segment whose HSV in-range result equals invert, and
 * feathers across each place where that run stops. dispatch reads src, passed as srcObj, and
 * writes the same indices of pixels. It walks forward from row start plus offset, and only if that
 * walk stopped early does it walk back from the segment's last pixel, so the middle of pixels is
 * left as it was.
 */
package lib;

public final class ColorRangeSweep
implements Listener {

	private final int stride, width, offset;
	private final boolean invert;
	private final float hueMin;
	private final float hueMax;
	private final float satMin;
	private final float satMax;
	private final float valMin;
	private final float valMax;
	private final int[] pixels;
	private final float hueFadeMin;
	private final float hueFadeMax;
	private final float satFadeMin;
	private final float satFadeMax;
	private final float valFadeMin;
	private final float valFadeMax;
	private final IntList reuse;
	private final int feather;

	public ColorRangeSweep(
			int stride,
			int width,
			int offset,
			boolean invert,
			float hueMin,
			float satMin,
			float valMin,
			float hueMax,
			float satMax,
			float valMax,
			int[] pixels,
			float hueFadeMin,
			float hueFadeMax,
			float satFadeMin,
			float satFadeMax,
			float valFadeMin,
			float valFadeMax,
			IntList reuse,
			int feather) {
				this.stride = stride;
				this.width = width;
				this.offset = offset;
				this.invert = invert;
				this.hueMin = hueMin;
				this.satMin = satMin;
				this.valMin = valMin;
				this.hueMax = hueMax;
				this.satMax = satMax;
				this.valMax = valMax;
				this.pixels = pixels;
				this.hueFadeMin = hueFadeMin;
				this.hueFadeMax = hueFadeMax;
				this.satFadeMin = satFadeMin;
				this.satFadeMax = satFadeMax;
				this.valFadeMin = valFadeMin;
				this.valFadeMax = valFadeMax;
				this.reuse = reuse;
				this.feather = feather;
	}

	@Override
	public final void dispatch(int row, Object srcObj, Object dstObj) {
		final int[] src = (int[]) srcObj;
		final ColorRangeSweep h = this;
		int $x = row * h.stride;
		final int xMax = $x + h.width;
		$x += h.offset;
		// Scratch HSV triple shared by every pixel of this call; each call allocates its own.
		final float[] hsv = new float[3];
		int xSkip = $x;
		while ($x < xMax) {
			final int rgba = src[$x];
			ColorMath.packedRgbToHsv(rgba, hsv);
			final boolean inRange = ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], h.hueMin, h.satMin, h.valMin, h.hueMax, h.satMax, h.valMax);
			// With invert false this branch takes pixels outside the range, with invert true those
			// inside it; hue, saturation and value go through MathUtil.remap from the min/max
			// range to the fade range, and the source alpha byte is kept.
			if (h.invert == inRange) {
				h.pixels[$x] = ColorMath.hsvToRgb(
						MathUtil.remap(h.hueMin, h.hueMax, h.hueFadeMin, h.hueFadeMax, hsv[0]),
						MathUtil.remap(h.satMin, h.satMax, h.satFadeMin, h.satFadeMax, hsv[1]),
						MathUtil.remap(h.valMin, h.valMax, h.valFadeMin, h.valFadeMax, hsv[2]),
						rgba & ~0xffffff);
				$x++;
			} else {
				// match was found, then broken
				if (xSkip != $x) {
					// Reached only if at least one pixel was recolored before the break; it blends
					// up to feather pixels, never past xMax, of src against the previous output.
					// For feather 2 and a break at index 3, indices 3 and 4 blend with f 0 and 1.
					ColorMath.seekPixel(h.reuse, $x);
					int f = 0;
					final int fMax = MathUtil.min(xMax, $x + h.feather);
					while ($x < fMax) {
						final int pix = src[$x];
						final int cur = h.pixels[$x - 1];
						h.pixels[$x] = ColorMath.blendFeather(h.feather, f, pix >>> 16 & 255, pix >>> 8 & 255, pix & 255,
								cur >>> 16 & 255, cur >>> 8 & 255, cur & 255);
						$x++;
						f++;
					}
				}
				break;
			}
		}
		// Runs only when the forward walk stopped before xMax; it rescans from xMax - 1 toward
		// xSkip with the same test and feathers toward lower indices from pixels[$x + 1].
		if ($x != xMax) {
			$x = xMax;
			final int xAlpha = $x - 1;
			while (--$x >= xSkip) {
				final int rgba = src[$x];
				ColorMath.packedRgbToHsv(rgba, hsv);
				final boolean inRange = ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], h.hueMin, h.satMin, h.valMin, h.hueMax, h.satMax, h.valMax);
				if (h.invert == inRange) {
					h.pixels[$x] = ColorMath.hsvToRgb(
							MathUtil.remap(h.hueMin, h.hueMax, h.hueFadeMin, h.hueFadeMax, hsv[0]),
							MathUtil.remap(h.satMin, h.satMax, h.satFadeMin, h.satFadeMax, hsv[1]),
							MathUtil.remap(h.valMin, h.valMax, h.valFadeMin, h.valFadeMax, hsv[2]),
							rgba & ~0xffffff);
				} else {
					// match was found, then broken
					if (xAlpha != $x) {
						ColorMath.seekPixel(h.reuse, $x);
						int f = 0;
						// The lower bound is exclusive and clamped to xSkip, so at most feather
						// pixels are blended and xSkip itself never is.
						final int fMax = MathUtil.max($x - h.feather, xSkip);
						while ($x > fMax) {
							final int pix = src[$x];
							final int cur = h.pixels[$x + 1];
							h.pixels[$x] = ColorMath.blendFeather(h.feather, f, pix >>> 16 & 255, pix >>> 8 & 255, pix & 255,
									cur >>> 16 & 255, cur >>> 8 & 255, cur & 255);
							$x--;
							f++;
						}
					}
					break;
				}
			}
		}
	}
}
