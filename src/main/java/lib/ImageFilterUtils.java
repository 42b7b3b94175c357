/*
 * Static entry points that drive row and column filter listeners through LibUtils.parallelFor,
 * plus a separable box blur. The color methods pick a listener from their arguments and hand it a
 * row range. applyColorMatrix routes to a plain, a scaled or a scaled-with-minimum filter and
 * returns tmp on every path. boxBlur needs a contiguous width-by-height array, and gaussianBlur
 * fits any sub-rectangle to it.
 */
package lib;

public class ImageFilterUtils
extends DerivedFilter {

	public static void applyColorShift(
			final int[] workPixels,
			final int x,
			final int stride,
			final int y,
			final int iw,
			final int ih,
			final int contrast,
			final float brightness,
			final float saturationHSL,
			final int[] pixels) {
		// brightness and contrast
		LibUtils.parallelFor(y, y + ih, 1, null, new BrightnessFilter(x, stride, iw, contrast, brightness, pixels), pixels, 0);
		// saturation HSL
		if (saturationHSL != 0 || workPixels != pixels) {
			// This pass is skipped only when saturationHSL is zero and workPixels is the same
			// array as pixels; otherwise it runs over the same rows after the brightness pass.
			LibUtils.parallelFor(y, y + ih, 1, null, new HslShiftFilter(x, stride, iw, saturationHSL, pixels), workPixels, 0);
		}
	}

	private static int[] applyColorMatrixRows(
			final float[][] matrix,
			final int[] argb,
			final int stride,
			final int x,
			final int y,
			final int w,
			final int h,
			final int[] tmp) {
		// argb and tmp must be distinct arrays; passing the same one throws before any work is
		// done.
		if (argb == tmp) {
			throw new UnsupportedOperationException();
		}
		LibUtils.parallelFor(y, y + h, 1, null, new ConvolveFilter(x, w, stride, matrix, h, tmp), argb, 0);
		return tmp;
	}

	public static int[] applyColorMatrix(
			final float[][] matrix,
			final float r,
			final float g,
			final float b,
			final float rMin,
			final float gMin,
			final float bMin,
			final int[] argb,
			final int stride,
			final int x,
			final int y,
			final int w,
			final int h,
			final int[] tmp) {
		if (argb == tmp) {
			throw new UnsupportedOperationException();
		}
		// With all mins zero and r, g, b all 1, the call delegates to the plain path; with all
		// mins zero and any scale not 1, such as r = 0.5, it uses ChannelScaleFilter. Any nonzero
		// min, such as rMin = 0.1, uses ChannelLinearFilter whatever the scales.
		if (rMin == 0 && gMin == 0 && bMin == 0) {
			if (r != 1 || g != 1 || b != 1) {
				//===== scale applyColorMatrix
				LibUtils.parallelFor(y, y + h, 1, null, new ChannelScaleFilter(x, w, stride, matrix, h, tmp, r, g, b), argb, 0);
			} else {
				return applyColorMatrixRows(matrix, argb, stride, x, y, w, h, tmp);
			}
		} else {
			//===== scale min applyColorMatrix
			LibUtils.parallelFor(y, y + h, 1, null, new ChannelLinearFilter(x, w, stride, matrix, h, r, rMin, g, gMin, b, bMin, tmp), argb, 0);
		}
		return tmp;
	}

	public static void applyMaskRegion(
			final int pixels[],
			final int w,
			final boolean inverted,
			final int y,
			final int x,
			final int maskHeight,
			final int maskWidth,
			final int strength,
			final int threshold,
			final int size,
			final XorShift params,
			final int[] pixelsAlpha) {

		//===== mask
		final int maskRight = x + maskWidth - 1;
		final int maskBottom = y + maskHeight - 1;
		final int min_nonblack = 255;
		final int max_nonblack = inverted
				? -1
				: min_nonblack;
		// This parallelFor gets the column range x..x+maskWidth, while the filter gets the row
		// range, the inclusive right and bottom edges, and max_nonblack, which is -1 when inverted
		// and 255 otherwise.
		LibUtils.parallelFor(x, x + maskWidth, new ScatterBlurFilter(size, y, y + maskHeight, params, strength, threshold, maskRight, maskBottom, pixels, w, pixelsAlpha, max_nonblack));

	}

	public static void boxBlur(
			final int[] pixels,
			final int width,
			final int height,
			final int radius) {
		if (radius <= 0) {
			return;
		}
		final int max = width - 1;
		final int maxY = height - 1;
		final int i = width * height;
		final int bhl2 = radius + radius + 1;
		final int[] accR = new int[i];
		final int[] accG = new int[i];
		final int[] accB = new int[i];
		final int[] right = new int[MathUtil.max(width, height)];
		final int[] left = new int[MathUtil.max(width, height)];
		// lookup table for dividing a channel sum by the kernel size
		final int[] multiplier = new int[bhl2 << 8];
		// The table holds 256 entries per kernel slot, which covers any sum of bhl2 bytes (at most
		// 255 * bhl2); radius 2 gives bhl2 5, length 1280, and sum 1275 maps to 255.
		int mp = bhl2 << 8;
		while (--mp >= 0) {
			multiplier[mp] = mp / bhl2;
		}
		int aa = 0;
		int l = 0;
		int rsum;
		int gsum;
		int bsum;
		int pix;
		// horizontal
		for (int y = 0; y < height; y++) {
			bsum = 0;
			gsum = 0;
			rsum = 0;
			for (int k = -radius; k <= radius; k++) {
				// The first window clamps indices into the row, so pixel 0 counts radius + 1
				// times; aa equals l, the row start, here.
				pix = pixels[aa + MathUtil.min(max, MathUtil.max(k, 0))];
				rsum += pix >> 16 & 0xff;
				gsum += pix >> 8 & 0xff;
				bsum += pix & 0xff;
			}
			for (int x = 0; x < width; x++) {
				accR[aa] = multiplier[rsum];
				accG[aa] = multiplier[gsum];
				accB[aa] = multiplier[bsum];

				if (y == 0) {
					right[x] = MathUtil.min(x + radius + 1, max);
					left[x] = MathUtil.max(x - radius, 0);
				}
				pix = pixels[l + right[x]];
				final int pixLeft = pixels[l + left[x]];
				// Subtraction binds tighter than >>, so the masked difference is shifted; being a
				// multiple of 65536, it shifts exactly and keeps its sign.
				rsum += (pix & 0xff0000) - (pixLeft & 0xff0000) >> 16;
				gsum += (pix & 0x00ff00) - (pixLeft & 0x00ff00) >> 8;
				bsum += (pix & 0x0000ff) - (pixLeft & 0x0000ff);
				aa++;
			}
			l += width;
		}
		// vertical
		for (int x = 0; x < width; x++) {
			bsum = 0;
			gsum = 0;
			rsum = 0;
			int tiky = -radius * width;
			for (int k = -radius; k <= radius; k++) {
				aa = MathUtil.min(maxY * width, MathUtil.max(0, tiky)) + x;
				rsum += accR[aa];
				gsum += accG[aa];
				bsum += accB[aa];
				tiky += width;
			}
			aa = x;
			for (int y = 0; y < height; y++) {
				// Each pass truncates when dividing, and the original alpha byte is kept.
				pixels[aa] = pixels[aa] & 0xff000000 | multiplier[rsum] << 16 | multiplier[gsum] << 8 | multiplier[bsum];
				if (x == 0) {
					// right and left are refilled with row offsets, already times width, on column
					// 0, since the horizontal values are no longer needed.
					right[y] = MathUtil.min(y + radius + 1, maxY) * width;
					left[y] = MathUtil.max(y - radius, 0) * width;
				}
				final int p1 = x + right[y];
				final int p2 = x + left[y];
				rsum += accR[p1] - accR[p2];
				gsum += accG[p1] - accG[p2];
				bsum += accB[p1] - accB[p2];
				aa += width;
			}
		}
	}

	public static void gaussianBlur(
			final int[] pixels,
			final int stride,
			final int x,
			final int y,
			final int w,
			final int h,
			final int blur) {
		// A region at the origin spanning full rows is already a contiguous w*h block and is
		// blurred in place; otherwise it is copied into a packed buffer, blurred and copied back,
		// so edges clamp at the region border.
		if (x == 0 && y == 0 && w == stride) {
			boxBlur(pixels, w, h, blur);
		} else {
			final int[] tmp = new int[w * h];
			copyRegion(pixels, stride, x, y, w, h, tmp, w, 0, 0);
			boxBlur(tmp, w, h, blur);
			copyRegion(tmp, w, 0, 0, w, h, pixels, stride, x, y);
		}
	}
}
