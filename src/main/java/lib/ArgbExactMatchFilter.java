/*
 * Rewrites one column of a packed ARGB int buffer per dispatch call, starting at row startY and
 * bounded by endY times stride, reading src and writing the filter's pixels array. Unlike the
 * range filters it tests each pixel for an exact four-channel match. A forward pass writes
 * replacementColor until that test stops it, then may blend up to fadeRows pixels with
 * ColorMath.blendColor; a backward pass from the column's last row mirrors it unless the forward
 * side reached the end.
 */
package lib;

public final class ArgbExactMatchFilter implements Listener {
    private final int startY;
    private final int stride;
    private final int endY;
    private final boolean invertMatch;
    /**
     * The match fields are compared with masked but unshifted channels, so each must carry its
     * value in its own bit position, e.g. opaque alpha as 0xFF000000 and full red as 0x00FF0000.
     */
    private final int matchAlpha;
    private final int matchRed;
    private final int matchGreen;
    private final int matchBlue;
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

    public ArgbExactMatchFilter(int startY, int stride, int endY, boolean invertMatch, int matchAlpha, int matchRed,
            int matchGreen, int matchBlue, int[] pixels, int replacementColor, IntList range, int fadeRows,
            int fadeParam1, int fadeParam2, int fadeParam3, int fadeParam4, int fadeParam5, int fadeParam6,
            int fadeParam7) {
        this.startY = startY;
        this.stride = stride;
        this.endY = endY;
        this.invertMatch = invertMatch;
        this.matchAlpha = matchAlpha;
        this.matchRed = matchRed;
        this.matchGreen = matchGreen;
        this.matchBlue = matchBlue;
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
    }

    @Override
    public final void dispatch(int col, Object src, Object locals) {
        final int[] pixels = (int[]) src;
        Object ignored = locals;
        int[] pixelsIn = pixels;
        int column = col;
        ArgbExactMatchFilter f = this;
        // Example: startY 1, stride 50, endY 4 and col 3 walk offsets 53, 103 and 153 against the
        // bound 200.
        int rowOffset = startY * f.stride;
        int offsetMax = endY * f.stride;
        int offset = rowOffset + column;
        int _offset = offset;
        boolean matchStart = false;
        // Forward pass down the column: replace matching pixels until the first mismatch, then fade into it.
        while (offset < offsetMax) {
            int i = pixelsIn[offset];
            // A pixel is replaced when the exact-match result equals invertMatch; with invertMatch
            // false the run stops at the first pixel equal in all four channels.
            if (f.invertMatch == ((i & 0xFF000000) == f.matchAlpha && (i & 0xFF0000) == f.matchRed && (i & 0xFF00) == f.matchGreen && (i & 0xFF) == f.matchBlue)) {
                f.pixels[offset] = f.replacementColor;
                offset += f.stride;
            } else {
                // At least one replaced pixel is needed before a fade.
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // Stopping at 103 with fadeRows 4 gives min(200, 303) = 200, so 103 and 153
                    // are blended with fadeCounter 0 and 1.
                    int lastYFade = MathUtil.min(offsetMax, offset + f.fadeRows * f.stride);
                    int fadeCounter = 0;
                    while (offset < lastYFade) {
                        int result = pixelsIn[offset];
                        f.pixels[offset] = ColorMath.blendColor(f.fadeRows, fadeCounter, result, f.fadeParam1, f.fadeParam2, f.fadeParam3, f.fadeParam4, f.fadeParam5, f.fadeParam6, f.fadeParam7, f.fadeParam5, f.fadeParam6, f.fadeParam7);
                        offset += f.stride;
                        fadeCounter ++;
                    }
                }
                break;
            }
        }
        // Either the forward run or its fade reached the end of the column, so the backward pass is
        // skipped.
        if (offset >= offsetMax) return;
        // Backward pass up the column.
        int offsetMin = rowOffset + column;
        // The backward walk starts at the last row below the bound, 200 - 50 + 3 = 153 in the
        // example.
        _offset = offsetMax - f.stride + column;
        offset = _offset;
        while (offset >= offsetMin) {
            int i = pixelsIn[offset];
            if (f.invertMatch == ((i & 0xFF000000) == f.matchAlpha && (i & 0xFF0000) == f.matchRed && (i & 0xFF00) == f.matchGreen && (i & 0xFF) == f.matchBlue)) {
                f.pixels[offset] = f.replacementColor;
                offset -= f.stride;
            } else {
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // offsetMin itself is never blended, as the loop needs offset above
                    // firstYFade.
                    int firstYFade = MathUtil.max(offset - f.fadeRows * f.stride, offsetMin);
                    int fadeCounter = 0;
                    while (offset > firstYFade) {
                        int result = pixelsIn[offset];
                        f.pixels[offset] = ColorMath.blendColor(f.fadeRows, fadeCounter, result, f.fadeParam1, f.fadeParam2, f.fadeParam3, f.fadeParam4, f.fadeParam5, f.fadeParam6, f.fadeParam7, f.fadeParam5, f.fadeParam6, f.fadeParam7);
                        offset -= f.stride;
                        fadeCounter ++;
                    }
                }
                break;
            }
        }
    }
}
