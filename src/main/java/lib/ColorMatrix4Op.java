/*
 * Applies a four-row color matrix to one image row per dispatch call. Each call reads the pixels
 * of row y through stride and takes the bytes at bits 16, 8, 0 and 24, which are red, green, blue
 * and alpha in ARGB packing. It forms four weighted sums plus offsets, passes each through
 * MathUtil.limit with bounds 0 and 255, and packs them into tmp through pstride. The coefficients
 * are fixed at construction, so one instance serves every row.
 */
package lib;

final class ColorMatrix4Op
implements Listener {
	private final int x;
	private final int w;
	private final int stride;
	private final int pstride;
	private final int[] pixels;
	/**
	 * Each group is one matrix row: the r, g, b and a suffixes weight the matching source byte,
	 * and the bare name is the constant added last.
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
	private final float r3,
									r3r,
									r3g,
									r3b,
									r3a;
	private final int[] tmp;

	ColorMatrix4Op(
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
			final float r3r,
			final float r3g,
			final float r3b,
			final float r3a,
			final float r3,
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
		this.r3r = r3r;
		this.r3g = r3g;
		this.r3b = r3b;
		this.r3a = r3a;
		this.r3 = r3;

		this.tmp = tmp;
	}

	@Override
	public final void dispatch(final int y, final Object sync, final Object lock) {
		int px = this.x;
		int xmax = px + this.w;
		// Source and destination use separate row widths, stride and pstride, but the same column
		// px, so tmp may be laid out differently from pixels.
		int lsa2 = y * this.stride;
		int wpx2 = y * this.pstride;
		while (px < xmax) {
			final int spx2 = lsa2 + px;
			// Each byte is shifted down to 0..255; for 0x80FF4010 this gives 255, 64, 16 and alpha
			// 128, so a row with only r0r = 1 yields 255.
			final int o2 = this.pixels[spx2] >>> 16 & 255;
			final int ow2 = this.pixels[spx2] >>> 8 & 255;
			final int osx2 = this.pixels[spx2] & 255;
			final int osx24 = (this.pixels[spx2] & 0xff000000) >>> 24;
			int a0 = (int) MathUtil.limit(this.r0r * o2 + this.r0g * ow2 + this.r0b * osx2 + this.r0a * osx24 + this.r0, 0, 255);
			int r = (int) MathUtil.limit(this.r1r * o2 + this.r1g * ow2 + this.r1b * osx2 + this.r1a * osx24 + this.r1, 0, 255);
			int g1 = (int) MathUtil.limit(this.r2r * o2 + this.r2g * ow2 + this.r2b * osx2 + this.r2a * osx24 + this.r2, 0, 255);
			int b1 = (int) MathUtil.limit(this.r3r * o2 + this.r3g * ow2 + this.r3b * osx2 + this.r3a * osx24 + this.r3, 0, 255);
			this.tmp[wpx2 + px] = ImageFilterUtils.packArgb(a0, r, g1, b1);
			px++;
		}
	}
}
