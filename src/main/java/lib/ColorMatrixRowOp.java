/*
 * Applies a three-row color matrix to one row of packed ARGB pixels per dispatch, reading pixels
 * through stride and writing tmp through pstride at the same columns. Only the three packRgb
 * results are recomputed; each output pixel carries the source pixel's alpha bits unchanged.
 */
package lib;

final class ColorMatrixRowOp
implements Listener {
	private final int x;
	private final int w;
	private final int stride;
	private final int pstride;
	private final int[] pixels;
	/**
	 * Each group is one matrix row: the r, g, b and a suffixes weight source channels and the bare
	 * name is the added constant; the three results feed packRgb in order.
	 */
	private final float r0,
									r0r,
									r0g,
									r0b,
									r0a;
	private final float r1,
									r1r,
									r1g,
									r1b,
									r1a;
	private final float r2,
									r2r,
									r2g,
									r2b,
									r2a;
	private final int[] tmp;

	ColorMatrixRowOp(
			final int x,
			final int w,
			final int stride,
			final int pstride,
			final int[] pixels,
			final float r0r,
			final float r0g,
			final float r0b,
			final float r0a,
			final float r0,
			final float r1r,
			final float r1g,
			final float r1b,
			final float r1a,
			final float r1,
			final float r2r,
			final float r2g,
			final float r2b,
			final float r2a,
			final float r2,
			final int[] tmp) {
		this.x = x;
		this.w = w;
		this.stride = stride;
		this.pstride = pstride;
		this.pixels = pixels;

		this.r0r = r0r;
		this.r0g = r0g;
		this.r0b = r0b;
		this.r0a = r0a;
		this.r0 = r0;
		this.r1r = r1r;
		this.r1g = r1g;
		this.r1b = r1b;
		this.r1a = r1a;
		this.r1 = r1;
		this.r2r = r2r;
		this.r2g = r2g;
		this.r2b = r2b;
		this.r2a = r2a;
		this.r2 = r2;

		this.tmp = tmp;
	}

	@Override
	public final void dispatch(final int y, final Object sync, final Object lock) {
		int px = this.x;
		int xmax = px + this.w;
		int lsa2 = y * this.stride;
		int wpx2 = y * this.pstride;
		while (px < xmax) {
			final int spx2 = lsa2 + px;
			final int o2 = this.pixels[spx2] >>> 16 & 255;
			final int ow2 = this.pixels[spx2] >>> 8 & 255;
			final int osx2 = this.pixels[spx2] & 255;
			// Alpha stays in bits 24 to 31 here, unshifted, so it can be ORed straight back into
			// the output pixel on the write below.
			final int osx24 = this.pixels[spx2] & 0xff000000;
			int a0 = (int) MathUtil.limit(this.r0r * o2 + this.r0g * ow2 + this.r0b * osx2 + this.r0a * osx24 + this.r0, 0, 255);
			int r = (int) MathUtil.limit(this.r1r * o2 + this.r1g * ow2 + this.r1b * osx2 + this.r1a * osx24 + this.r1, 0, 255);
			int g1 = (int) MathUtil.limit(this.r2r * o2 + this.r2g * ow2 + this.r2b * osx2 + this.r2a * osx24 + this.r2, 0, 255);
			this.tmp[wpx2 + px] = osx24 | ImageFilterUtils.packRgb(a0, r, g1);
			px++;
		}
	}
}
