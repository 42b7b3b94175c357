/*
 * Rewrites part of one row of a packed ARGB int buffer per dispatch call, from startOffset up to
 * rowSpan past the row start y times rowStride, reading src and writing the filter's pixels array.
 * Each pixel is converted to HSV and tested against alpha and HSV ranges; a forward pass writes
 * replacementColor until that test stops it, then blends up to fadeRows pixels from the stop with
 * ColorMath.blendColor. A backward pass from the row's last pixel mirrors it unless the forward
 * side reached the end.
 */
package lib;

public final class HsvRangeReplaceFilter implements Listener {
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

    public HsvRangeReplaceFilter(int rowStride, int rowSpan, int startOffset, boolean invertMatch, int minAlpha,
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
    public final void dispatch(int y, Object src, Object locals) {
        final int[] pixels = (int[]) src;
        Object ignored = locals;
        int[] pixelsIn = pixels;
        int rowIndex = y;
        HsvRangeReplaceFilter f = this;
        // Example: y 3, rowStride 256, rowSpan 200 and startOffset 16 give a walk from 784 up to,
        // but not including, 968.
        int offset = rowIndex * f.rowStride;
        int offsetMax = offset + f.rowSpan;
        offset += f.startOffset;
        int _offset = offset;
        
        // Reused for every pixel; packedRgbToHsv refills it before each test reads it.
        float[] hsv = new float[3];
        
        boolean matchStart = false;
        // Forward pass along the row: replace matching pixels until the first mismatch, then fade into it.
        while (offset < offsetMax) {
            int value = pixelsIn[offset];
            ColorMath.packedRgbToHsv(value, hsv);
            // The run stops when the alpha-and-HSV result differs from invertMatch; alpha is
            // shifted to 0..255 first.
            if (!(f.invertMatch == (MathUtil.inRange((value & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], f.hueLow, f.saturationLow, f.valueLow, f.hueHigh, f.saturationHigh, f.valueHigh)))) {
                // False when the first pixel already stops the run, which rules out a fade.
                matchStart = _offset != offset;
                if (matchStart) {
                    // Its result is discarded, and range never suppresses the fade here.
                    ColorMath.seekPixel(f.range, offset);

                    // Stopping at 960 with fadeRows 16 gives min(968, 976) = 968, so 960 to 967
                    // are blended with fadeCounter 0 to 7.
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
        // run or fade that reached the end.
        if (offset == offsetMax) return;
        // Backward pass from the end of the row.
        int offsetMin = y * f.rowStride + f.startOffset;
        // The backward walk starts at the row's last pixel, 967 in the example.
        _offset = offsetMax - 1;
        offset = _offset;
        while (offset >= offsetMin) {
            int value = pixelsIn[offset];
            ColorMath.packedRgbToHsv(value, hsv);
            if (!(f.invertMatch == (MathUtil.inRange((value & 0xFF000000) >>> 24, f.minAlpha, f.maxAlpha) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], f.hueLow, f.saturationLow, f.valueLow, f.hueHigh, f.saturationHigh, f.valueHigh)))) {
                matchStart = _offset != offset;
                if (matchStart) {
                    ColorMath.seekPixel(f.range, offset);
                    // offsetMin itself is never blended, as the loop needs offset above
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
