/*
 * Recolors the pixels at both ends of one row segment and feathers where each run stops, like the
 * HSV sweep, but it also tests the alpha byte. A pixel qualifies when its alpha lies in
 * alphaMin..alphaMax and its HSV lies in range, and the recolor applies when that combined result
 * equals invert. dispatch walks forward from row start plus offset through src, writing pixels at
 * the same indices. Only if that walk stopped before xMax does it rescan backward from the
 * segment's last pixel. Recolored pixels get remapped hue, saturation, value and alpha.
 */
package lib;

public final class ColorRangeSweepAlpha
implements Listener {

	private final int stride, width, offset;
	private final boolean invert;
	private final int alphaMin;
	private final int alphaMax;
	private final float hueMin;
	private final float hueMax;
	private final float satMin;
	private final float satMax;
	private final float valMin;
	private final float valMax;
	private final int alphaFadeMin;
	private final int alphaFadeMax;
	private final int[] pixels;
	private final float hueFadeMin;
	private final float hueFadeMax;
	private final float satFadeMin;
	private final float satFadeMax;
	private final float valFadeMin;
	private final float valFadeMax;
	private final IntList reuse;
	private final int feather;

	public ColorRangeSweepAlpha(
			int stride,
			int width,
			int offset,
			boolean invert,
			int alphaMin,
			int alphaMax,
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
			int alphaFadeMin,
			int alphaFadeMax,
			IntList reuse,
			int feather) {
				this.stride = stride;
				this.width = width;
				this.offset = offset;

				this.invert = invert;
				this.alphaMin = alphaMin;
				this.alphaMax = alphaMax;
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
				this.alphaFadeMin = alphaFadeMin;
				this.alphaFadeMax = alphaFadeMax;
				this.reuse = reuse;
				this.feather = feather;
	}

	@Override
	public final void dispatch(int row, Object srcObj, Object dstObj) {
		final int[] src = (int[]) srcObj;
		final ColorRangeSweepAlpha h = this;
		int $x = row * h.stride;
		final int xMax = $x + h.width;
		$x += h.offset;
		final float[] hsv = new float[3];
		int xSkip = $x;
		while ($x < xMax) {
			final int rgba = src[$x];
			// The top byte is masked and then shifted unsigned, so no sign extends; 0xC0123456
			// gives 192.
			final int alpha = (rgba & ~0xffffff) >>> 24;
			ColorMath.packedRgbToHsv(rgba, hsv);
			// The && skips the HSV bounds test when alpha already fails, but packedRgbToHsv above
			// still runs because hsv feeds the recolor.
			final boolean inRange = MathUtil.inRange(alpha, h.alphaMin, h.alphaMax) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], h.hueMin, h.satMin, h.valMin, h.hueMax, h.satMax, h.valMax);
			if (h.invert == inRange) {
				// Unlike the plain sweep, the alpha is not copied: it is remapped from
				// alphaMin..alphaMax to the alpha fade range and shifted into bits 24 to 31.
				h.pixels[$x] = ColorMath.hsvToRgb(
						MathUtil.remap(h.hueMin, h.hueMax, h.hueFadeMin, h.hueFadeMax, hsv[0]),
						MathUtil.remap(h.satMin, h.satMax, h.satFadeMin, h.satFadeMax, hsv[1]),
						MathUtil.remap(h.valMin, h.valMax, h.valFadeMin, h.valFadeMax, hsv[2]),
						MathUtil.remap(h.alphaMin, h.alphaMax, h.alphaFadeMin, h.alphaFadeMax, alpha) << 24);
				$x++;
			} else {
				// match was found, then broken
				if (xSkip != $x) {
					// Only the red, green and blue bytes of the source pixel and of the previous
					// output reach blendFeather; it gets no alpha inputs.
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
		// If the forward walk ended early, this rescans from xMax - 1 down to xSkip; xAlpha marks
		// that last pixel, so a break there, with nothing recolored yet from this end, skips
		// feathering.
		if ($x != xMax) {
			$x = xMax;
			final int xAlpha = $x - 1;
			while (--$x >= xSkip) {
				final int rgba = src[$x];
				final int alpha = (rgba & ~0xffffff) >>> 24;
				ColorMath.packedRgbToHsv(rgba, hsv);
				final boolean inRange = MathUtil.inRange(alpha, h.alphaMin, h.alphaMax) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], h.hueMin, h.satMin, h.valMin, h.hueMax, h.satMax, h.valMax);
				if (h.invert == inRange) {
					h.pixels[$x] = ColorMath.hsvToRgb(
							MathUtil.remap(h.hueMin, h.hueMax, h.hueFadeMin, h.hueFadeMax, hsv[0]),
							MathUtil.remap(h.satMin, h.satMax, h.satFadeMin, h.satFadeMax, hsv[1]),
							MathUtil.remap(h.valMin, h.valMax, h.valFadeMin, h.valFadeMax, hsv[2]),
							MathUtil.remap(h.alphaMin, h.alphaMax, h.alphaFadeMin, h.alphaFadeMax, alpha) << 24);
				} else {
					// match was found, then broken
					if (xAlpha != $x) {
						ColorMath.seekPixel(h.reuse, $x);
						int f = 0;
						// The exclusive bound clamped to xSkip limits the blend to feather pixels
						// and never reaches xSkip.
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
