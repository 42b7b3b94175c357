/*
 * Rewrites one column of a packed ARGB int buffer per dispatch call, reading each pixel from the
 * array passed as src and writing into the pixels array held by the filter. A forward pass walks
 * down the column writing replacementColor until the alpha-and-RGB range test stops it, then may
 * blend up to fadeRows pixels from the stop with ColorMath.blendColor. A backward pass from the
 * bottom of the column does the same upward, unless the forward run or its fade already reached
 * the end. All settings are final, so dispatch keeps its position only in locals.
 */
package lib;

public final class ArgbChannelRangeBlendFilter implements Listener {
    /**
     * rowStride times rowSpan gives the first offset of the walk and startOffset times rowSpan its
     * end bound; rowSpan is also the step between pixels.
     */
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
    /**
     * Offsets searched with binarySearchInts over the first size entries of data; a stop offset
     * found there gets no fade.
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

    public ArgbChannelRangeBlendFilter(int rowStride, int rowSpan, int startOffset, boolean invertMatch, int minAlpha,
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
    public final void dispatch(int col, Object src, Object locals) {
        final int[] pixels = (int[]) src;
        Object ignored = locals;
        int[] pixelsIn = pixels;
        int column = col;
        ArgbChannelRangeBlendFilter f = this;
        // Example: rowStride 2, rowSpan 100 and col 7 start the walk at offset 207, and
        // startOffset 5 makes the bound 500, so the pass can visit 207, 307 and 407.
        int rowOffset = f.rowStride * f.rowSpan;
        int offsetMax = f.startOffset * f.rowSpan;
        int offset = rowOffset + column;
        int _offset = offset;
        boolean matchStart = false;
        // Forward pass down the column: replace matching pixels until the first mismatch, then fade into it.
        while (offset < offsetMax) {
            int i = pixelsIn[offset];
            // The run stops here when the range result differs from invertMatch: with invertMatch
            // false, on a pixel whose alpha (shifted to 0..255) and RGB both pass; with it true,
            // on one that fails either. Red and green reach rgbInRange masked but unshifted.
            if (!(f.invertMatch == (MathUtil.inRange((i & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.rgbInRange(i & 0xFF0000, i & 0xFF00, i & 0xFF, f.redLow, f.greenLow, f.blueLow, f.redHigh, f.greenHigh, f.blueHigh)))) {
                // True only if at least one pixel was replaced, so a column that stops on its
                // first pixel gets no fade.
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // Capped at the bound: stopping at 407 with fadeRows 3 gives min(500, 707) =
                    // 500, so only 407, the stop pixel itself, is blended from its src value with
                    // fadeCounter 0.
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
        // A stop without fade leaves offset below the bound, so only a run or fade that reached it
        // skips the backward pass.
        if (offset >= offsetMax) return;
        // Backward pass up the column.
        int offsetMin = rowOffset + column;
        _offset = offsetMax - f.rowSpan + column;
        offset = _offset;
        while (offset >= offsetMin) {
            int i = pixelsIn[offset];
            if (!(f.invertMatch == (MathUtil.inRange((i & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.rgbInRange(i & 0xFF0000, i & 0xFF00, i & 0xFF, f.redLow, f.greenLow, f.blueLow, f.redHigh, f.greenHigh, f.blueHigh)))) {
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // The loop needs offset above firstXFade, so offsetMin is never blended:
                    // stopping at 407 with fadeRows 3 and offsetMin 207 blends 407 and 307 only.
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
