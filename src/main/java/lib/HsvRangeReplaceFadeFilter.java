/*
 * Rewrites one column of a packed ARGB int buffer per dispatch call, reading src and writing the
 * filter's pixels array. Each pixel is converted to HSV in a scratch array and tested against
 * alpha and HSV ranges; a forward pass writes replacementColor until that test stops it, then may
 * blend up to fadeRows pixels from the stop with ColorMath.blendColor. A backward pass from the
 * column's bottom mirrors it unless the forward side reached the end.
 */
package lib;

public final class HsvRangeReplaceFadeFilter implements Listener {
    /**
     * rowStride times rowSpan gives the first offset and startOffset times rowSpan the end bound;
     * rowSpan is the step between pixels of the column.
     */
    private final int rowStride;
    private final int rowSpan;
    private final int startOffset;
    private final boolean invertMatch;
    private final int minAlpha;
    private final int maxAlpha;
    private final float hueLow;
    private final float saturationLow;
    private final float valueLow;
    private final float hueHigh;
    private final float saturationHigh;
    private final float valueHigh;
    private final int[] pixels;
    private final int replacementColor;
    /**
     * Searched with binarySearchInts over its first size entries; a stop offset found there gets
     * no fade.
     */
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

    public HsvRangeReplaceFadeFilter(int rowStride, int rowSpan, int startOffset, boolean invertMatch, int minAlpha,
            int maxAlpha, float hueLow, float saturationLow, float valueLow, float hueHigh, float saturationHigh,
            float valueHigh, int[] pixels, int replacementColor, IntList range, int fadeRows, int fadeParam1,
            int fadeParam2, int fadeParam3, int fadeParam4, int fadeParam5, int fadeParam6, int fadeParam7,
            int fadeParam8, int fadeParam9, int fadeParam10) {
        this.rowStride = rowStride;
        this.rowSpan = rowSpan;
        this.startOffset = startOffset;
        this.invertMatch = invertMatch;
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
        this.hueLow = hueLow;
        this.saturationLow = saturationLow;
        this.valueLow = valueLow;
        this.hueHigh = hueHigh;
        this.saturationHigh = saturationHigh;
        this.valueHigh = valueHigh;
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
    public final void dispatch(int col, Object src, Object locals) {
        final int[] pixels = (int[]) src;
        Object ignored = locals;
        int[] pixelsIn = pixels;
        int column = col;
        HsvRangeReplaceFadeFilter f = this;
        // Example: rowStride 1, rowSpan 80 and col 5 start at 85, and startOffset 4 puts the bound
        // at 320, so the pass can visit 85, 165 and 245.
        int rowOffset = f.rowStride * f.rowSpan;
        int offsetMax = f.startOffset * f.rowSpan;
        int offset = rowOffset + column;
        int _offset = offset;
        
        // Reused for every pixel of both passes; packedRgbToHsv refills it before each test.
        float[] hsv = new float[3];
        
        boolean matchStart = false;
        // Forward pass down the column: replace matching pixels until the first mismatch, then fade into it.
        while (offset < offsetMax) {
            int i = pixelsIn[offset];
            ColorMath.packedRgbToHsv(i, hsv);
            // Alpha is tested shifted to 0..255 and the colour through the HSV triple; the run
            // stops when the combined result differs from invertMatch.
            if (!(f.invertMatch == (MathUtil.inRange((i & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], f.hueLow, f.saturationLow, f.valueLow, f.hueHigh, f.saturationHigh, f.valueHigh)))) {
                // False when the first pixel already stops the run, which rules out a fade.
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // Stopping at 165 with fadeRows 2 gives min(320, 325) = 320, so 165 and 245
                    // are blended with fadeCounter 0 and 1.
                    int lastXFade = MathUtil.min(offsetMax, offset + f.fadeRows * f.rowSpan);
                    int fadeCounter = 0;
                    while (offset < lastXFade) {
                        int result = pixelsIn[offset];
                        f.pixels[offset] = ColorMath.blendColor(f.fadeRows, fadeCounter, result, f.fadeParam1, f.fadeParam2, f.fadeParam3, f.fadeParam4, f.fadeParam5, f.fadeParam6, f.fadeParam7, f.fadeParam8, f.fadeParam9, f.fadeParam10);
                        offset += f.rowSpan;
                        fadeCounter ++;
                    }
                }
                break;
            }
            f.pixels[offset] = f.replacementColor;
            offset += f.rowSpan;
        }
        // Only a run or fade that reached the bound skips the backward pass; a stop without fade
        // leaves offset below it.
        if (offset >= offsetMax) return;
        // Backward pass up the column.
        int offsetMin = rowOffset + column;
        // Starts on the last row below the bound for this column: 320 - 80 + 5 = 245 in the
        // example.
        _offset = offsetMax - f.rowSpan + column;
        offset = _offset;
        while (offset >= offsetMin) {
            int i = pixelsIn[offset];
            ColorMath.packedRgbToHsv(i, hsv);
            if (!(f.invertMatch == (MathUtil.inRange((i & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], f.hueLow, f.saturationLow, f.valueLow, f.hueHigh, f.saturationHigh, f.valueHigh)))) {
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // offsetMin itself is never blended, as the loop needs offset above
                    // firstXFade.
                    int firstXFade = MathUtil.max(offset - f.fadeRows * f.rowSpan, offsetMin);
                    int fadeCounter = 0;
                    while (offset > firstXFade) {
                        int result = pixelsIn[offset];
                        f.pixels[offset] = ColorMath.blendColor(f.fadeRows, fadeCounter, result, f.fadeParam1, f.fadeParam2, f.fadeParam3, f.fadeParam4, f.fadeParam5, f.fadeParam6, f.fadeParam7, f.fadeParam8, f.fadeParam9, f.fadeParam10);
                        offset -= f.rowSpan;
                        ++fadeCounter;
                    }
                }
                break;
            }
            f.pixels[offset] = f.replacementColor;
            offset -= f.rowSpan;
        }
    }
}
