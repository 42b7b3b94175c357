/*
 * For row j, convolves red, green and blue separately with a square kernel, then maps each channel
 * through its own multiply and add, rounds it, clamps it to 0..255 and stores it with the source
 * alpha. The source pixels come in as err and share their layout with dst, so one index j*stride +
 * x addresses both arrays. Columns run from start for count pixels.
 */
package lib;

final class ChannelLinearFilter implements Listener {

    private final int start;
    private final int count;
    private final int stride;
    private final float[][] kernel;
    private final int radius;
    private final float redMul;
    private final float redAdd;
    private final float greenMul;
    private final float greenAdd;
    private final float blueMul;
    private final float blueAdd;
    private final int[] dst;

    ChannelLinearFilter(
            final int start,
            final int count,
            final int stride,
            final float[][] matrix,
            final int radius,
            final float redMul,
            final float redAdd,
            final float greenMul,
            final float greenAdd,
            final float blueMul,
            final float blueAdd,
            final int[] dst
    ) {
        this.start = start;
        this.count = count;
        this.stride = stride;
        this.kernel = matrix;
        this.radius = radius;
        this.redMul = redMul;
        this.redAdd = redAdd;
        this.greenMul = greenMul;
        this.greenAdd = greenAdd;
        this.blueMul = blueMul;
        this.blueAdd = blueAdd;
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
            // convolveAt picks the channel through the mask and shift, here 0xff0000 and 16 for
            // red, and also receives count and radius.
            r = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff0000, 16);
            g = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff00, 8);
            b = MathUtil.convolveAt(kernel, ((int[]) err), stride, x, j, count,
                                    radius, 0xff, 0);
            // The multiply comes first, then the add: r 100 with redMul 1.2 and redAdd -10 gives
            // 110.
            r = (r *redMul) +redAdd;
            g = (g *greenMul) +greenAdd;
            b = (b *blueMul) +blueAdd;
            // Results are rounded and then clamped, so a negative sum becomes 0.
            dst[i +x] = alpha | ImageFilterUtils.packRgb(
                MathUtil.limit(MathUtil.roundToInt(r), 0, 255),
                MathUtil.limit(MathUtil.roundToInt(g), 0, 255),
                MathUtil.limit(MathUtil.roundToInt(b), 0, 255)
            );
        }
    }
}
