/*
 * Column form of the HSV range sweep: dispatch(col) walks column col of src from row rows toward
 * row end, stepping by stride. It recolors pixels whose in-range result equals invert until the
 * first one that fails. If it stopped early, it walks up from the last row the same way. Recolored
 * pixels keep their source alpha. Each stopping point is feathered over up to feather rows unless
 * its index is found in reuse.
 */
package lib;

public final class ColorRangeSweepColumn
implements Listener {

	private final int rows, stride, end;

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

	public ColorRangeSweepColumn(
			int rows,
			int stride,
			int end,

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
				this.rows = rows;
				this.stride = stride;
				this.end = end;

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
	public final void dispatch(int col, Object srcObj, Object dstObj) {
		final int[] src = (int[]) srcObj;
		final ColorRangeSweepColumn h = this;
		// Indices are flat: rows * stride is the first row's start and end * stride the exclusive
		// limit, with col added to reach the column.
		int $y = h.rows * h.stride;
		final int yMax = h.end * h.stride;
		final float[] hsv = new float[3];
		int $x = $y + col;
		int ySkip = $x;
		while ($x < yMax) {
			final int rgba = src[$x];
			ColorMath.packedRgbToHsv(rgba, hsv);
			final boolean inRange = ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], h.hueMin, h.satMin, h.valMin, h.hueMax, h.satMax, h.valMax);
			if (h.invert == inRange) {
				h.pixels[$x] = ColorMath.hsvToRgb(
						MathUtil.remap(h.hueMin, h.hueMax, h.hueFadeMin, h.hueFadeMax, hsv[0]),
						MathUtil.remap(h.satMin, h.satMax, h.satFadeMin, h.satFadeMax, hsv[1]),
						MathUtil.remap(h.valMin, h.valMax, h.valFadeMin, h.valFadeMax, hsv[2]),
						rgba & ~0xffffff);
				$x += h.stride;
			} else {
				// match was found, then broken
				if (ySkip != $x) {
					// Feathering is skipped when binarySearchInts returns a non-negative result
					// for $x among the first reuse.size entries of reuse.data, so those entries
					// need to be sorted.
					if (ArrayUtils.binarySearchInts(reuse.data, reuse.size, $x) < 0) {
						int f = 0;
						// The window spans feather rows, so the bound grows by feather * stride
						// and each pixel blends with the output one row above.
						final int fMax = MathUtil.min(yMax, $x + h.feather * h.stride);
						while ($x < fMax) {
							final int pix = src[$x];
							final int cur = h.pixels[$x - h.stride];
							h.pixels[$x] = ColorMath.blendFeather(h.feather, f, pix >>> 16 & 255, pix >>> 8 & 255, pix & 255,
									cur >>> 16 & 255, cur >>> 8 & 255, cur & 255);
							$x += h.stride;
							f++;
						}
					}
				}
				break;
			}
		}
		// This uses < rather than != because $x moves in whole strides and lands past yMax: with
		// rows 0, end 4, stride 10 and col 3, the walk visits 3, 13, 23 and 33 and stops at 43.
		if ($x < yMax) {
			final int ymin = $y + col;
			$y = yMax;
			// $y becomes this column's pixel in the last row (yMax - stride + col), kept as yAlpha
			// so a break there skips feathering.
			$y -= h.stride;
			$y += col;
			final int yAlpha = $y;
			while ($y >= ymin) {
				final int rgba = src[$y];
				ColorMath.packedRgbToHsv(rgba, hsv);
				final boolean inRange = ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], h.hueMin, h.satMin, h.valMin, h.hueMax, h.satMax, h.valMax);
				if (h.invert == inRange) {
					h.pixels[$y] = ColorMath.hsvToRgb(
							MathUtil.remap(h.hueMin, h.hueMax, h.hueFadeMin, h.hueFadeMax, hsv[0]),
							MathUtil.remap(h.satMin, h.satMax, h.satFadeMin, h.satFadeMax, hsv[1]),
							MathUtil.remap(h.valMin, h.valMax, h.valFadeMin, h.valFadeMax, hsv[2]),
							rgba & ~0xffffff);
				} else {
					// match was found, then broken
					if (yAlpha != $y) {
						if (ArrayUtils.binarySearchInts(reuse.data, reuse.size, $y) < 0) {
							int f = 0;
							final int fMax = MathUtil.max($y - h.feather * h.stride, ymin);
							while ($y > fMax) {
								final int pix = src[$y];
								final int cur = h.pixels[$y + h.stride];
								h.pixels[$y] = ColorMath.blendFeather(h.feather, f, pix >>> 16 & 255, pix >>> 8 & 255, pix & 255,
										cur >>> 16 & 255, cur >>> 8 & 255, cur & 255);
								$y -= h.stride;
								f++;
							}
						}
					}
					break;
				}
				// The step up sits after the if, so a break leaves $y at the stopping point.
				$y -= h.stride;
			}
		}
	}
}
