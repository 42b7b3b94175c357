/*
 * Recolours one column of a packed ARGB int buffer per dispatch call, reading src and writing the
 * filter's pixels array. Each pixel is converted to HSV in a scratch array and tested against
 * alpha and HSV ranges; a forward pass replaces pixels before the stop with a version mapped
 * through MathUtil.remap, then may fade up to fadeRows pixels past the stop by blending each
 * source pixel with its already written neighbour via ColorMath.blendOverScaled. A backward pass
 * from the column's last row mirrors this unless the forward side reached the end.
 */
package lib;

public final class HsvRangeBlendFilter implements Listener {
    private final int startY;
    private final int stride;
    private final int endY;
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
    /**
     * Target ranges of the recolour: each replaced pixel's hue, saturation and value go through
     * remap from their match range to these, and alpha from minAlpha..maxAlpha to
     * outAlphaLow..outAlphaHigh.
     */
    private final float hueFadeLow;
    private final float hueFadeHigh;
    private final float saturationFadeLow;
    private final float saturationFadeHigh;
    private final float valueFadeLow;
    private final float valueFadeHigh;
    private final int outAlphaLow;
    private final int outAlphaHigh;
    private final IntList range;
    private final int fadeRows;

    public HsvRangeBlendFilter(int startY, int stride, int endY, boolean invertMatch, int minAlpha, int maxAlpha,
            float hueLow, float saturationLow, float valueLow, float hueHigh, float saturationHigh, float valueHigh,
            int[] pixels, float hueFadeLow, float hueFadeHigh, float saturationFadeLow,
            float saturationFadeHigh, float valueFadeLow, float valueFadeHigh, int outAlphaLow,
            int outAlphaHigh, IntList range, int fadeRows) {
        this.startY = startY;
        this.stride = stride;
        this.endY = endY;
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
        this.hueFadeLow = hueFadeLow;
        this.hueFadeHigh = hueFadeHigh;
        this.saturationFadeLow = saturationFadeLow;
        this.saturationFadeHigh = saturationFadeHigh;
        this.valueFadeLow = valueFadeLow;
        this.valueFadeHigh = valueFadeHigh;
        this.outAlphaLow = outAlphaLow;
        this.outAlphaHigh = outAlphaHigh;
        this.range = range;
        this.fadeRows = fadeRows;
    }

    @Override
    public final void dispatch(int col, Object src, Object locals) {
        final int[] pixels = (int[]) src;
        Object ignored = locals;
        int[] pixelsIn = pixels;
        int column = col;
        HsvRangeBlendFilter f = this;
        int rowOffset = startY * f.stride;
        int offsetMax = endY * f.stride;
        
        // Allocated once per call and refilled by packedRgbToHsv for every pixel, which is read
        // straight after the fill.
        float[] hsv = new float[3];
        
        int offset = rowOffset + column;
        int _offset = offset;
        boolean matchStart = false;
        // Forward pass down the column: remap matching pixels until the first mismatch, then fade into it.
        while (offset < offsetMax) {
            int value = pixelsIn[offset];
            // Alpha is shifted down to 0..255 for both the range test and the alpha remap.
            int alpha = (value & 0xFF000000) >>> 24;
            ColorMath.packedRgbToHsv(value, hsv);
            // Stops the run when the range result differs from invertMatch; with invertMatch false
            // that is a pixel inside both the alpha and HSV ranges.
            if (!(f.invertMatch == (MathUtil.inRange(alpha, f.minAlpha, f.maxAlpha) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], f.hueLow, f.saturationLow, f.valueLow, f.hueHigh, f.saturationHigh, f.valueHigh)))) {
                matchStart = _offset != offset;
                // A fade needs at least one replaced pixel and a stop offset that binarySearchInts
                // does not find in range.
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // Example: stride 100, fadeRows 3, a stop at 307 and bound 500 give min(500,
                    // 607) = 500, so 307 and 407 are blended with fadeCounter 0 and 1.
                    int lastYFade = MathUtil.min(offsetMax, offset + f.fadeRows * f.stride);
                    int fadeCounter = 0;
                    while (offset < lastYFade) {
                        int result = pixelsIn[offset];
                        // Because matchStart holds, offset - stride was written by this pass: the
                        // first step reads the last recoloured pixel and each later step the one
                        // it just blended.
                        int rgb0 = f.pixels[offset - f.stride];
                        // Each step passes the source channels and the output entry one row up,
                        // with fadeCounter counting up from 0.
                        f.pixels[offset] = ColorMath.blendOverScaled(f.fadeRows, fadeCounter, (result >>> 16) & 0xFF, (result >>> 8) & 0xFF, (result) & 0xFF, (rgb0 >>> 16) & 0xFF, (rgb0 >>> 8) & 0xFF, (rgb0) & 0xFF);
                        offset += f.stride;
                        fadeCounter ++;
                    }
                }
                break;
            }
            // The remapped alpha is shifted into the top byte and handed to hsvToRgb with the
            // three remapped HSV components.
            f.pixels[offset] = ColorMath.hsvToRgb(MathUtil.remap(f.hueLow, f.hueHigh, f.hueFadeLow, f.hueFadeHigh, hsv[0]), MathUtil.remap(f.saturationLow, f.saturationHigh, f.saturationFadeLow, f.saturationFadeHigh, hsv[1]), MathUtil.remap(f.valueLow, f.valueHigh, f.valueFadeLow, f.valueFadeHigh, hsv[2]), (MathUtil.remap(f.minAlpha, f.maxAlpha, f.outAlphaLow, f.outAlphaHigh, alpha) << 24));
            offset += f.stride;
        }
        // Only a run or fade that reached the bound skips the backward pass.
        if (offset >= offsetMax) return;
        // Backward pass up the column.
        int offsetMin = rowOffset + column;
        // Starts on the last row below the bound for this column.
        _offset = offsetMax - f.stride + column;
        offset = _offset;
        while (offset >= offsetMin) {
            int value = pixelsIn[offset];
            int alpha = (value & 0xFF000000) >>> 24;
            ColorMath.packedRgbToHsv(value, hsv);
            if (!(f.invertMatch == (MathUtil.inRange(alpha, f.minAlpha, f.maxAlpha) && ColorMath.hsvInRange(hsv[0], hsv[1], hsv[2], f.hueLow, f.saturationLow, f.valueLow, f.hueHigh, f.saturationHigh, f.valueHigh)))) {
                matchStart = _offset != offset;
                if (matchStart && ArrayUtils.binarySearchInts(f.range.data, f.range.size, offset) < 0) {
                    // offsetMin itself is never blended, as the loop needs offset above
                    // firstYFade.
                    int firstYFade = MathUtil.max(offset - f.fadeRows * f.stride, offsetMin);
                    int fadeCounter = 0;
                    while (offset > firstYFade) {
                        int result = pixelsIn[offset];
                        // One row down, already written by this backward pass whenever matchStart
                        // holds.
                        int rgb0 = f.pixels[offset + f.stride];
                        f.pixels[offset] = ColorMath.blendOverScaled(f.fadeRows, fadeCounter, (result >>> 16) & 0xFF, (result >>> 8) & 0xFF, (result) & 0xFF, (rgb0 >>> 16) & 0xFF, (rgb0 >>> 8) & 0xFF, (rgb0) & 0xFF);
                        offset -= f.stride;
                        ++fadeCounter;
                    }
                }
                break;
            }
            f.pixels[offset] = ColorMath.hsvToRgb(MathUtil.remap(f.hueLow, f.hueHigh, f.hueFadeLow, f.hueFadeHigh, hsv[0]), MathUtil.remap(f.saturationLow, f.saturationHigh, f.saturationFadeLow, f.saturationFadeHigh, hsv[1]), MathUtil.remap(f.valueLow, f.valueHigh, f.valueFadeLow, f.valueFadeHigh, hsv[2]), (MathUtil.remap(f.minAlpha, f.maxAlpha, f.outAlphaLow, f.outAlphaHigh, alpha) << 24));
            offset -= f.stride;
        }
    }
}
