package lib;

/*
 * Hue-aware saturation filter: each pixel is converted to HSV and its
 * saturation is set to one of two values, depending on whether its hue
 * passes the range test against {@code threshold} and {@code range}.
 */
public final class HslThresholdFilter implements Listener {
    private final int start; // Relative offset of x
    private final int count;  // Number of pixels per row
    private final int rowStride;
    private final int dstRowStride;
    private final int[] src;
    private final float threshold;
    private final float range;
    private final float lowValue;
    private final float highValue;
    private final int[] dst;

    public HslThresholdFilter(
            int start,
            int count,
            int rowStride,
            int dstRowStride,
            int[] src,
            float threshold,
            float range,
            float lowValue,
            float highValue,
            int[] dst
    ) {
        this.start = start;
        this.count = count;
        this.rowStride = rowStride;
        this.dstRowStride = dstRowStride;
        this.src = src;
        this.threshold = threshold;
        this.range = range;
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.dst = dst;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        //// Reuse a single HSV out-buffer across pixels to avoid per-pixel
        //// allocations inside the inner loop.
        final float[] hsv = new float[3];
        int end = start + count;
        int i = start;
        // The row bases are computed separately so that src and dst may use different strides.
        int inputIndex = j *rowStride;
        int outputIndex = j *dstRowStride;
        int input, alpha;
        for (;i < end; ++i) {
            input = src[inputIndex +i];
            ImageFilterUtils.packedRgbToHsv(input, hsv);
            // Only the hue is tested. Hue and value go back unchanged and only the saturation is
            // replaced. hsv[1] is set in both branches, so the previous pixel's saturation is
            // never read.
            if (MathUtil.inRange(hsv[0], threshold, range)) {
                hsv[1] = lowValue;
            } else {
                hsv[1] = highValue;
            }
            // Alpha is handed to hsvToRgb still in its top-byte position.
            alpha = (input & 0xff_00_00_00);
            dst[outputIndex +i] = ImageFilterUtils.hsvToRgb(hsv[0], hsv[1], hsv[2], alpha);
        }
    }
}
