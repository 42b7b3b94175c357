/*
 * For row j, convolves red, green and blue of the int array passed as err separately with a square
 * kernel. Each result is scaled by its own factor, rounded, clamped to 0..255 and written with the
 * source alpha to dst at the same index j*stride + x, for columns from start over count pixels.
 */
package lib;

final class ChannelScaleFilter implements Listener {

    private final int start;
    private final int count;
    private final int stride;
    private final float[][] kernel;
    private final int radius;
    private final int[] dst;
    private final float redScale;
    private final float greenScale;
    private final float blueScale;

    ChannelScaleFilter(
            final int start,
            final int count,
            final int stride,
            final float[][] matrix,
            final int radius,
            final int[] dst,
            final float redScale,
            final float greenScale,
            final float blueScale
    ) {
        this.start = start;
        this.count = count;
        this.stride = stride;
        this.kernel = matrix;
        this.radius = radius;
        this.dst = dst;
        this.redScale = redScale;
        this.greenScale = greenScale;
        this.blueScale = blueScale;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        int x =   start;  // Start of x
        int end = start +count;
        int i =   j *stride;
        float r, g, b;
        int alpha;
        for (; x < end; ++x) {
            alpha = (((int[]) err)[i +x] & 0xff_00_00_00);
            // The mask and shift pair chooses the channel convolveAt reads: 0xff0000 with 16 for
            // red, 0xff00 with 8 for green, 0xff with 0 for blue.
            r = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff0000, 16);
            g = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff00, 8);
            b = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff, 0);
            // Scaling comes after convolution: a red sum of 180 with redScale 1.5 gives 270, which
            // clamps to 255.
            dst[i +x] = alpha | ImageFilterUtils.packRgb(
                MathUtil.limit(MathUtil.roundToInt(r *redScale), 0, 255),
                MathUtil.limit(MathUtil.roundToInt(g *greenScale), 0, 255),
                MathUtil.limit(MathUtil.roundToInt(b *blueScale), 0, 255)
            );
        }
    }
}
