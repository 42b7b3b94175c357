package lib;

/**
 * Row filter, the row counterpart of ArgbExactMatchFilter. Pixels that continue the run are
 * replaced with replacementColor, from startOffset forward and then from the row's end backward.
 * Where a run stops, a fade is drawn with blendColor and its offset is recorded in range, so that
 * the column pass leaves it alone.
 */
public final class SolidRowPass implements Listener {
    private final int rowStride;
    private final int rowSpan;
    private final int startOffset;
    private final boolean invertMatch;
    private final int matchAlpha;
    private final int matchRed;
    private final int matchGreen;
    private final int matchBlue;
    private final int[] pixels;
    private final int replacementColor;
    private final IntList range;
    private final int fadeRows;
    private final int[] fade;

    public SolidRowPass(int rowStride, int rowSpan, int startOffset, boolean invertMatch, int matchAlpha, int matchRed,
            int matchGreen, int matchBlue, int[] pixels, int replacementColor, IntList range, int fadeRows,
            int fadeParam1, int fadeParam2, int fadeParam3, int fadeParam4, int fadeParam5, int fadeParam6,
            int fadeParam7) {
        this.rowStride = rowStride;
        this.rowSpan = rowSpan;
        this.startOffset = startOffset;
        this.invertMatch = invertMatch;
        this.matchAlpha = matchAlpha;
        this.matchRed = matchRed;
        this.matchGreen = matchGreen;
        this.matchBlue = matchBlue;
        this.pixels = pixels;
        this.replacementColor = replacementColor;
        this.range = range;
        this.fadeRows = fadeRows;
        this.fade = new int[] {fadeParam1, fadeParam2, fadeParam3, fadeParam4, fadeParam5, fadeParam6, fadeParam7};
    }

    private boolean continues(int i) {
        // Channels are compared in their packed bit positions, as in ArgbExactMatchFilter.
        return invertMatch == ((i & 0xFF000000) == matchAlpha && (i & 0xFF0000) == matchRed && (i & 0xFF00) == matchGreen && (i & 0xFF) == matchBlue);
    }

    private int fade(int step, int pixel) {
        final int[] p = fade;
        return ColorMath.blendColor(fadeRows, step, pixel, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[4], p[5], p[6]);
    }

    @Override
    public final void dispatch(int y, Object src, Object locals) {
        final int[] pixelsIn = (int[]) src;
        int offset = y * rowStride;
        final int offsetMax = offset + rowSpan;
        final int offsetMin = offset + startOffset;
        offset = offsetMin;
        // Forward pass along the row.
        while (offset < offsetMax && continues(pixelsIn[offset])) pixels[offset++] = replacementColor;
        if (offset == offsetMax) return;
        if (offset != offsetMin) {
            ColorMath.seekPixel(range, offset);
            for (int step = 0, last = MathUtil.min(offsetMax, offset + fadeRows); offset < last; step++, offset++)
                pixels[offset] = fade(step, pixelsIn[offset]);
        }
        // Backward pass from the end of the row.
        final int first = offsetMax - 1;
        offset = first;
        while (offset >= offsetMin && continues(pixelsIn[offset])) pixels[offset--] = replacementColor;
        if (offset >= offsetMin && offset != first) {
            ColorMath.seekPixel(range, offset);
            for (int step = 0, last = MathUtil.max(offset - fadeRows, offsetMin); offset > last; step++, offset--)
                pixels[offset] = fade(step, pixelsIn[offset]);
        }
    }
}
