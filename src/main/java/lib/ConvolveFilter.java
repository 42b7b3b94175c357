/*
 * Convolves the red, green and blue channels of row j separately with a square kernel, rounds and
 * clamps each to 0..255, and writes the result with the source alpha into dst. Pixels come in as
 * err and are addressed in both arrays by j*stride + x, for x from start to start + count.
 */
package lib;

final class ConvolveFilter implements Listener {
    private final int start;
    private final int count;   // Number of pixels to output
    private final int stride; 
    private final float[][] kernel;
    private final int radius;
    private final int[] dst;

    ConvolveFilter(
            final int start,
            final int count,
            final int stride,
            final float[][] matrix,
            final int radius,
            final int[] dst
    ) {
        this.start = start;  // Start of x
        this.count = count;
        this.stride = stride;  // Stride per row
        this.kernel = matrix;
        this.radius = radius;
        this.dst = dst;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        int x =   start;
        int end = start +count;
        int i =   j *stride;
        float r, g, b; 
        int alpha;
        for (; x < end; ++x) {
            alpha = (((int[]) err)[i +x] & 0xff_00_00_00);
            // The mask and shift select the channel that convolveAt sums, and the result is a
            // float.
            r = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff0000, 16);
            g = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff00, 8);
            b = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff, 0);
            // Rounding comes before clamping, so a sum of 255.4 becomes 255 and a sum of -3.2
            // becomes 0.
            dst[i +x] = alpha | ImageFilterUtils.packRgb(
                MathUtil.limit(MathUtil.roundToInt(r), 0, 255),
                MathUtil.limit(MathUtil.roundToInt(g), 0, 255),
                MathUtil.limit(MathUtil.roundToInt(b), 0, 255)
            );
        }
    }
}
