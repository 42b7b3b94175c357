/*
 * For one row per dispatch call, tests each src pixel against a colour box with
 * ImageFilterUtils.rgbInRange and blends its channels toward its brightest channel. It keeps
 * darkenPercent of the original colour inside the box and lightenPercent outside. Row j is read at
 * j*rowStride and written at j*dstRowStride, over columns start to start + count, with alpha kept.
 */
package lib;

public final class RangeShadeFilter implements Listener {
    private final int start;   // first x of the range [start, start + count)
    private final int count;
    private final int rowStride;
    private final int dstRowStride;
    private final int[] src;
    private final int minRed;
    private final int minGreen;
    private final int minBlue;
    private final int maxRed;
    private final int maxGreen;
    private final int maxBlue;
    private final int darkenPercent;
    private final int[] dst;
    private final int lightenPercent;

    public RangeShadeFilter(
            final int start, final int count,
            final int rowStride, final int dstRowStride,
            final int[] src,
            final int minRed, final int minGreen, final int minBlue,
            final int maxRed, final int maxGreen, final int maxBlue,
            final int darkenPercent, final int[] dst, final int lightenPercent
    ) {
        this.start = start;
        this.count = count;
        this.rowStride = rowStride;
        this.dstRowStride = dstRowStride;
        this.src = src;
        this.minRed = minRed;
        this.minGreen = minGreen;
        this.minBlue = minBlue;
        this.maxRed = maxRed;
        this.maxGreen = maxGreen;
        this.maxBlue = maxBlue;
        this.darkenPercent = darkenPercent;
        this.dst = dst;
        this.lightenPercent = lightenPercent;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        int end = start +count;
        int i = start;
        // Source and destination rows use separate strides, so the two buffers may differ in
        // width.
        int srcIndex = j *rowStride;
        int dstIndex = j *dstRowStride;
        int pixel, red, green, blue, alpha, brightness;
        for (;i < end; ++i) {
            pixel = src[srcIndex +i];
            red = ((pixel >>> 16) & 0xff);
            green = ((pixel >>> 8) & 0xff);
            blue = (pixel & 0xff);
            alpha = (pixel & 0xff_00_00_00);
            if (ImageFilterUtils.rgbInRange(red, green, blue,
                                            minRed, minGreen, minBlue,
                                            maxRed, maxGreen, maxBlue)) {
                //// Blend each channel toward the brightest channel, keeping
                //// darkenPercent of the original colour
                brightness = (MathUtil.max(red, green, blue)
                               *(100 -darkenPercent)) /100;
                // Integer division truncates at each step: r 200, g 100, b 50 with darkenPercent
                // 25 gives brightness 150 and channels 200, 175, 162. At 100 the pixel is
                // unchanged, and at 0 all three channels equal the maximum. Alpha is shifted down
                // because packArgb takes it as 0..255.
                dst[dstIndex +i] = ImageFilterUtils.packArgb(
                        alpha >>> 24,
                        brightness +red *darkenPercent/100,
                        brightness +green *darkenPercent/100,
                        brightness +blue *darkenPercent/100
                );
                // Skips the outside-range blend so each pixel is written once.
                continue;
            }
            //// Same blend for pixels outside the range, keeping
            //// lightenPercent of the original colour
            brightness = (MathUtil.max(red, green, blue)
                                 *(100 -lightenPercent)) /100;
            // For percents between 0 and 100 each result lies between the channel and the maximum,
            // so no clamping is applied; alpha is OR-ed back in its original bits.
            dst[dstIndex +i] = alpha | ImageFilterUtils.packRgb(
                    brightness +red *lightenPercent/100,
                    brightness +green *lightenPercent/100,
                    brightness +blue *lightenPercent/100
            );
        }
    }
}
