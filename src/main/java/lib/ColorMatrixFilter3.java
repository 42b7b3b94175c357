/*
 * Transforms one row per dispatch call, reading pixels from the src array given at construction
 * and writing them to dst. Source and destination rows start at j*stride and j*dstStride, so the
 * two buffers may have different row widths while sharing the column range from start over count
 * pixels.
 */
package lib;

/** 3x3 color matrix filter: out = M * in (alpha preserved). */
final class ColorMatrixFilter3 implements Listener {
    private final int start;       // Relative offset of x
    private final int count;        // Number of pixels to output
    private final int stride;
    private final int dstStride;
    private final int[] src;
    private final float m00, m01, m02,
                        m10, m11, m12,
                        matrix20, m21, m22;
    private final int[] dst;

    ColorMatrixFilter3(
            final int start,
            final int count,
            final int stride,
            final int dstStride,
            final int[] src,
            final float m00, final float m01, final float m02,
            final float m10, final float m11, final float m12,
            final float matrix20, final float m21, final float m22,
            final int[] dst
    ) {
        this.start = start;
        this.count = count;
        this.stride = stride;
        this.dstStride = dstStride;
        this.src = src;
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.matrix20 = matrix20;
        this.m21 = m21;
        this.m22 = m22;
        this.dst = dst;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        int end = start + count;
        final int source = j *stride;
        final int output = j *dstStride;
        int pixel;
        int r, g, b, alpha;
        for (int x = start; x < end; ++x) {
            pixel = src[source + x];
            r = (pixel >>> 16) & 0xff;
            g = (pixel >>> 8) & 0xff;
            b = pixel & 0xff;
            alpha = pixel & 0xff_00_00_00;
            // Each matrix row is dotted with (r, g, b), clamped as a float and then truncated: a
            // grayscale row 0.299, 0.587, 0.114 on r 200, g 100, b 50 gives 124.2, so 124.
            int a = (int) MathUtil.limit(m00 * r + m01 * g + m02 * b,
                                                0f, 0xff);
            int c = (int) MathUtil.limit(m10 * r + m11 * g +  m12 * b,
                                                0f, 0xff);
            int m = (int) MathUtil.limit(matrix20 * r + m21 * g + m22 * b,
                                                0f, 0xff);
            // a, c and m become red, green and blue in that order.
            dst[output + x] = alpha | ImageFilterUtils.packRgb(a, c, m);
        }
    }
}
