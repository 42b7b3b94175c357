/*
 * Rewrites part of one row of a packed ARGB int buffer per dispatch call, reading from src and
 * writing into the filter's pixels array. The walk covers offsets from startOffset up to rowSpan
 * past the row start y times rowStride. A forward pass writes replacementColor until the
 * alpha-and-RGB range test stops it, then blends up to fadeRows pixels from the stop with
 * ColorMath.blendColor; a backward pass from the row's last pixel mirrors it unless the forward
 * side reached the end.
 */
package lib;

public final class ArgbChannelRangeFilter implements Listener {
    private final int rowStride;
    private final int rowSpan;
    private final int startOffset;
    private final boolean invertMatch;
    private final int minAlpha;
    private final int maxAlpha;
    private final int redLow;
    private final int greenLow;
    private final int blueLow;
    private final int redHigh;
    private final int greenHigh;
    private final int blueHigh;
    private final int[] pixels;
    private final int replacementColor;
    private final IntList range;
    private final int fadeRows;
    private final int fadeParam1;
    private final int fadeParam2;
    private final int fadeParam3;
    private final int fadeParam4;
    private final int fadeParam5;
    private final int fadeParam6;
    private final int fadeParam7;
    private final int fadeParam8;
    private final int fadeParam9;
    private final int fadeParam10;

    public ArgbChannelRangeFilter(int rowStride, int rowSpan, int startOffset, boolean invertMatch, int minAlpha,
            int maxAlpha, int redLow, int greenLow, int blueLow, int redHigh, int greenHigh, int blueHigh,
            int[] pixels, int replacementColor, IntList range, int fadeRows, int fadeParam1, int fadeParam2,
            int fadeParam3, int fadeParam4, int fadeParam5, int fadeParam6, int fadeParam7, int fadeParam8,
            int fadeParam9, int fadeParam10) {
        this.rowStride = rowStride;
        this.rowSpan = rowSpan;
        this.startOffset = startOffset;
        this.invertMatch = invertMatch;
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
        this.redLow = redLow;
        this.greenLow = greenLow;
        this.blueLow = blueLow;
        this.redHigh = redHigh;
        this.greenHigh = greenHigh;
        this.blueHigh = blueHigh;
        this.pixels = pixels;
        this.replacementColor = replacementColor;
        this.range = range;
        this.fadeRows = fadeRows;
        this.fadeParam1 = fadeParam1;
        this.fadeParam2 = fadeParam2;
        this.fadeParam3 = fadeParam3;
        this.fadeParam4 = fadeParam4;
        this.fadeParam5 = fadeParam5;
        this.fadeParam6 = fadeParam6;
        this.fadeParam7 = fadeParam7;
        this.fadeParam8 = fadeParam8;
        this.fadeParam9 = fadeParam9;
        this.fadeParam10 = fadeParam10;
    }

    @Override
    public final void dispatch(int y, Object src, Object locals) {
        final int[] pixels = (int[]) src;
        Object ignored = locals;
        int[] pixelsIn = pixels;
        int rowIndex = y;
        ArgbChannelRangeFilter f = this;
        
        // Example: y 2, rowStride 640, rowSpan 600 and startOffset 10 give a walk from 1290 up to,
        // but not including, 1880.
        int offset = rowIndex * f.rowStride;
        int offsetMax = offset + f.rowSpan;
        offset += f.startOffset;
        int _offset = offset;
        boolean matchStart = false;
        // Forward pass along the row: replace matching pixels until the first mismatch, then fade into it.
        while (offset < offsetMax) {
            int i = pixelsIn[offset];
            // Stops the run when the range result differs from invertMatch; alpha is shifted to
            // 0..255 while red and green reach rgbInRange unshifted.
            if (!(f.invertMatch == (MathUtil.inRange((i & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.rgbInRange(i & 0xFF0000, i & 0xFF00, i & 0xFF, f.redLow, f.greenLow, f.blueLow, f.redHigh, f.greenHigh, f.blueHigh)))) {
                // False when the first pixel already stops the run, which skips the fade.
                matchStart = _offset != offset;
                if (matchStart) {
                    // Its result is discarded; unlike the column filters, nothing here lets range
                    // suppress the fade.
                    ColorMath.seekPixel(f.range, offset);

                    // Stopping at 1870 with fadeRows 20 gives min(1880, 1890) = 1880, so 1870 to
                    // 1879 are blended with fadeCounter 0 to 9.
                    int lastXFade = MathUtil.min(offsetMax, offset + f.fadeRows);
                    int fadeCounter = 0;
                    while (offset < lastXFade) {
                        int result = pixelsIn[offset];
                        f.pixels[offset] = ColorMath.blendColor(f.fadeRows, fadeCounter, result, f.fadeParam1, f.fadeParam2, f.fadeParam3, f.fadeParam4, f.fadeParam5, f.fadeParam6, f.fadeParam7, f.fadeParam8, f.fadeParam9, f.fadeParam10);
                        offset ++;
                        fadeCounter ++;
                    }
                }
                break;
            }
            f.pixels[offset] = f.replacementColor;
            offset ++;
        }
        // Steps of one end exactly on lastXFade, never past offsetMax, so equality catches every
        // run or fade that reached the end; with startOffset at least rowSpan the backward range
        // below is empty.
        if (offset == offsetMax) return;
        // Backward pass from the end of the row.
        int offsetMin = y * f.rowStride + f.startOffset;
        _offset = offsetMax - 1;
        offset = _offset;
        while (offset >= offsetMin) {
            int i = pixelsIn[offset];
            if (!(f.invertMatch == (MathUtil.inRange((i & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.rgbInRange(i & 0xFF0000, i & 0xFF00, i & 0xFF, f.redLow, f.greenLow, f.blueLow, f.redHigh, f.greenHigh, f.blueHigh)))) {
                matchStart = _offset != offset;
                if (matchStart) {
                    ColorMath.seekPixel(f.range, offset);
                    // offsetMin itself is never blended because the loop needs offset above
                    // firstXFade.
                    int firstXFade = MathUtil.max(offset - f.fadeRows, offsetMin);
                    int fadeCounter = 0;
                    while (offset > firstXFade) {
                        int result = pixelsIn[offset];
                        f.pixels[offset] = ColorMath.blendColor(f.fadeRows, fadeCounter, result, f.fadeParam1, f.fadeParam2, f.fadeParam3, f.fadeParam4, f.fadeParam5, f.fadeParam6, f.fadeParam7, f.fadeParam8, f.fadeParam9, f.fadeParam10);
                        offset --;
                        ++fadeCounter;
                    }
                }
                break;
            }
            f.pixels[offset] = f.replacementColor;
            offset --;
        }
    }
}
