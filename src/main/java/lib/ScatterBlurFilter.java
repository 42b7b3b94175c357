/*
 * For a fixed j, fills dst at j*stride + i for each i in [startRow, endRow) with the average of
 * kernelSize src pixels taken at random polar offsets from (j, i). Offsets come from randomSource
 * and are clamped to the bounds maxX and maxY. Samples are averaged either weighted by their
 * alpha, or plainly with the fixed alpha alphaLimit.
 */
package lib;

/** Monte Carlo scatter blur: each pixel becomes the average of random samples around it. */
final class ScatterBlurFilter implements Listener {

    private final int kernelSize;
    private final int startRow;  // [startRow,endRow) 
    private final int endRow;
    private final XorShift randomSource;
    private final int radiusMin;
    private final int radiusMax;
    private final int maxX;
    private final int maxY;
    private final int[] src;
    private final int stride;
    private final int[] dst;
    private final int alphaLimit;  // Output alpha; negative averages weighted by alpha

    ScatterBlurFilter(
            final int kernelSize,
            final int startRow,
            final int endRow,
            final XorShift randomSource,
            final int radiusMin,
            final int radiusMax,
            final int maxX,
            final int maxY,
            final int[] src,
            final int stride,
            final int[] dst,
            final int alphaLimit
    ) {
        this.kernelSize = kernelSize;
        this.startRow = startRow;
        this.endRow = endRow;
        this.randomSource = randomSource;
        this.radiusMin = radiusMin;
        this.radiusMax = radiusMax;
        this.maxX = maxX;
        this.maxY = maxY;
        this.src = src;
        this.stride = stride;
        this.dst = dst;
        this.alphaLimit = alphaLimit;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        float radius;
        float angle;
        int x, y;
        int alpha, red, green, blue, color, n, weight;
        // One buffer serves the whole call; every slot is rewritten for each i, so no sample
        // carries over between output pixels.
        final int[] sample = new int[kernelSize];
        for (int i = startRow; i < endRow; ++i) {
            for (int k = 0; k < kernelSize; ++k) {
                radius = randomSource.nextRange(radiusMin, radiusMax);
                // The low 24 bits divided by 2^24 give a fraction in [0, 1), scaled to an angle in
                // [0, 2π); 0x800000 gives 0.5, that is π.
                angle = ((randomSource.next() & 0xffffff) /16_777_216f) *6.2831855F;
                // Casting truncates toward zero; j pairs with sin and i pairs with cos.
                x = (int) (j +Math.sin(angle) *radius);
                y = (int) (i +Math.cos(angle) *radius);
                /*
                 * Treat overflow with borders, specifically sample the
                 * border's pixel value by clamping out-of-range values
                 * to the nearest image border.
                 */
                x = MathUtil.limit(x, 0, maxX);
                y = MathUtil.limit(y, 0, maxY);
                // x is the coordinate multiplied by stride and y the one added, matching the write
                // into dst.
                sample[k] = src[(x *stride) +y];
            }
            alpha = 0;
            red = 0;
            green = 0;
            blue = 0;
            if (alphaLimit < 0) {
                // Average weighted by each sample's alpha
                n = sample.length;
                while (--n >= 0) {
                    weight = (sample[n] & 0xff_00_00_00) >>> 24;
                    alpha += weight;
                    red += weight *((sample[n] >>> 16) & 0xff);
                    green += weight *((sample[n] >>> 8) & 0xff);
                    blue += weight *(sample[n] & 0xff);
                }
                // When every sample is fully transparent the weights sum to zero, so transparent
                // black is written instead of dividing by zero.
                if (alpha == 0) {
                    color = 0;
                } else {
                    // Example: two samples, one opaque with red 200 and one transparent, give
                    // weight sum 255, red 51000/255 = 200 and alpha 255/2 = 127.
                    color = ArgbColorUtil.packArgb(
                        alpha /sample.length, red /alpha, green /alpha, blue /alpha
                    );
                }
            } else {
                // Plain average with a fixed output alpha
                n = sample.length;
                while (--n >= 0) {
                    red += (sample[n] >>> 16) & 0xff;
                    green += (sample[n] >>> 8) & 0xff;
                    blue += sample[n] & 0xff;
                }
                // Example: reds of 100 and 201 over two samples average to 150 by integer
                // division.
                color = ArgbColorUtil.packArgb(
                    alphaLimit, red /sample.length, green /sample.length, blue /sample.length
                );
            }
            dst[(j *stride) +i] = color;
        }
    }
}
