/*
 * Applies a brightness offset and a contrast stretch to one run of packed ARGB pixels per dispatch
 * call. It reads from the int array passed as err and writes to the same index in dst, keeping the
 * alpha bits.
 */
package lib;

final class BrightnessFilter implements Listener {
    private final int start;
    private final int offset;
    private final int count;
    private final int addend;
    private final float factor;
    private final int midpoint;
    private final int[] dst;

    BrightnessFilter(
            int start,
            int offset,
            int count,
            int addend,
            float factor,
            int[] dst
    ) {
        this.start = start;  // Row stride
        this.offset = offset;
        this.count = count;  // Number of pixels per row
        this.addend = addend;
        this.factor = factor;  // Contrast factor
        /* Number that brightness contrast will pivot around. */
        this.midpoint = 127;
        this.dst = dst;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        // The run for row j starts at start*j + offset and spans count pixels; with start 640,
        // offset 0 and j 2 it covers indices 1280 up to 1280 + count.
        int i = start*j +offset;
        int end = i +count;
        int pixel;
        int r;
        int g;
        int b;
        for (;i < end; ++i) {
            pixel =   ((int[]) err)[i];
            r =       (pixel >>> 16) & 0xff;
            g =       (pixel >>> 8) & 0xff;
            b =        pixel & 0xff;
            r += addend;
            g += addend;
            b += addend;
            /* Apply contrast around the midpoint */
            if (factor !=   0) {
                // Each channel moves away from the midpoint by factor times its distance,
                // truncated toward zero: r 200 with factor 0.5 gives 200 + 73*0.5 = 236.5, so 236.
                r = (int) (r +(r - midpoint) *factor);
                g = (int) (g +(g - midpoint) *factor);
                b = (int) (b +(b - midpoint) *factor);
            }
            // The addend and the contrast step can push channels outside 0..255, so each is
            // clamped before packing.
            dst[i] = (0xff_00_00_00 & pixel) | ImageFilterUtils.packRgb(
                    MathUtil.limit(r, 0, 255),
                    MathUtil.limit(g, 0, 255),
                    MathUtil.limit(b, 0, 255)
            );
        }
    }
}
