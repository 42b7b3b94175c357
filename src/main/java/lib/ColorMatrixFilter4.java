/*
 * Row j is read from src at j*stride and written to dst at j*dstStride, over columns start to
 * start + count. Each of red, green and blue is the dot product of one four-entry matrix row with
 * (r, g, b, alpha), clamped to 0..255 and truncated.
 */
package lib;

/** 3x4 color matrix filter: alpha feeds into each colour row and is preserved. */
final class ColorMatrixFilter4 implements Listener {
    private final int start;
    private final int count;
    private final int stride;
    private final int dstStride;
    private final int[] src;
    private final float m00, m01, m02, m03,
                        m10, m11, m12, m13,
                        m20, m21, m22, m23;
    private final int[] dst;

    ColorMatrixFilter4(
            final int start,
            final int count,
            final int stride,
            final int dstStride,
            final int[] src,
            final float m00, final float m01, final float m02, final float m03,
            final float m10, final float m11, final float m12, final float m13,
            final float m20, final float m21, final float m22, final float m23,
            final int[] dst
    ) {
        this.start = start;  // Start of x
        this.count = count;
        this.stride = stride;
        this.dstStride = dstStride;
        this.src = src;
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m03 = m03;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.dst = dst;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        int end = start + count;
        final int sourceOffset = j *stride;
        final int outputOffset = j *dstStride;
        int pixel;
        int r, g, b, alpha, a, cc, m;
        for (int x = start; x < end; ++x) {
            pixel = src[sourceOffset + x];
            r = (pixel >>> 16) & 0xff;
            g = (pixel >>> 8) & 0xff;
            b = pixel & 0xff;
            // alpha keeps the alpha bits in place, unshifted; this same value is the fourth input
            // of every row and also the alpha of the output pixel.
            alpha = pixel & 0xff_00_00_00;
            // With m03, m13 and m23 at zero the alpha term drops out, and identity rows (m00, m11
            // and m22 at 1, the rest 0) leave the colour unchanged.
            a = (int) MathUtil.limit(
                m00 * r + m01 * g + m02 * b + m03 * alpha,
                0f,
                0xff
            );
            cc = (int) MathUtil.limit(
                m10 * r + m11 * g +  m12 * b + m13 * alpha,
                0f,
                0xff
            );
            m = (int) MathUtil.limit(
                m20 * r + m21 * g + m22 * b + m23 * alpha,
                0f,
                0xff
            );
            // a, cc and m become red, green and blue in that order.
            dst[outputOffset +x] = alpha | ImageFilterUtils.packRgb(a, cc, m);
        }
    }
}
