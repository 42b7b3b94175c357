/*
 * Shifts the saturation of one run of pixels per dispatch call, reading from the array passed as
 * err and writing to the same index in dst. A positive shift pushes channels away from the pixel's
 * HSL lightness and a negative one pulls them toward it, with alpha kept.
 */
package lib;

final class HslShiftFilter implements Listener {
    private final int start;
    private final int offset;
    private final int count;
    private final float shift;
    private final int[] dst;

    HslShiftFilter(
            int start,
            int offset,
            int count,
            float ds,
            int[] dst
    ) {
        this.start = start;
        this.offset = offset;
        this.count = count;
        this.shift = ds;
        this.dst = dst;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        // Here start acts as the row stride, so row j begins at j*start + offset.
        int i =    j *start  +offset;
        int end =  i +count;
        int[] src;
        int pixel, b, g, r, alpha, setMax, setMin;
        double chroma, sum, l, s;
        h: for (; i < end; ++i) {
            pixel = ((int[]) err)[i];
            b = pixel & 0xff;
            g = (pixel >>> 8) & 0xff;
            r = (pixel >>> 16) & 0xff;
            // Alpha is shifted down to 0..255 because packArgb takes it as a separate channel.
            alpha = (pixel & 0xff_00_00_00) >>> 24;
            src = (int[]) err;
            setMax = MathUtil.max(r, g, b);
            setMin = MathUtil.min(r, g, b);
            // Convert the max - min difference to the [0,1] domain
            chroma = (setMax - setMin) /255.0;
            if (chroma == 0) {
                /* Grays have no saturation to shift, so the pixel is
                 * copied unchanged.
                 */
                if (src != dst) {
                    dst[i] = src[i];
                }
                continue h;
            }
            sum = (setMax +setMin) /255.0;
            l = sum /2.0;
            //// Saturation
            s = l < 0.5
                  ? chroma /sum               // When L < 0.5
                  : chroma /(2.0 - sum);      // When L >= 0.5
            l *= 255;             // Lightness back in the [0, 255] domain
            // Example: r 200, g 100, b 100 gives lightness 150 and s about 0.48. With shift 0.2
            // the sum stays under 1, so s becomes 1/0.8 - 1 = 0.25; r becomes 212, and g and b
            // become 87.
            if (shift >= 0) {
                if (shift +s >= 1.0) {
                    s = (1.0 /s) -1.0;
                } else {
                    s = (1.0 /(1.0F - shift)) -1.0D;
                }
                b += (b - l) *s;
                r += (r - l) *s;
                g += (g - l) *s;
            } else {
                // A shift of -0.5 moves each channel halfway toward the lightness, and -1 makes
                // all three equal to it.
                b = (int) (l +(b - l) *(shift +1.0));
                g = (int) (l +(g - l) *(shift +1.0));
                r = (int) (l +(r - l) *(shift +1.0));
            }
            b = MathUtil.limit(b, 0, 255);
            g = MathUtil.limit(g, 0, 255);
            r = MathUtil.limit(r, 0, 255);
            dst[i] = ImageFilterUtils.packArgb(alpha, r, g, b);
        }
    }

}
