package lib;

/**
 * Row task that replaces pixels according to an alpha range test combined with an HSV range test.
 */
public final class HsvAlphaRowTask implements Listener {
    /** Width of rows in the canvas pixel-data array */
    private final int arrayWidth;

    /** Number of pixels from the start of a row before reaching the first pixel to read across */
    private final int arrayXOffset;

    /** Number of pixels to read across the image (the width counting only from the predetermined starting offset) */
    private final int imageWidth;

    /**
     * Pixel data we are iterating over and potentially transforming if the predicate is true.
     */
    private final int[] pixelData;

    /**
     * Test result for which a pixel gets replaced
     */
    private final boolean positiveConditionsOnly;

    /**
     * Bounds for MathUtil.inRange, tested against the top 8 bits of each pixel, a value in 0..255.
     */
    private final int alphaCutoffLow;
    private final int alphaCutoffHigh;

    private final float hueCutoffLow;
    private final float hueCutoffHigh;

    private final float saturationCutoffLow;
    private final float saturationCutoffHigh;

    private final float valueCutoffLow;
    private final float valueCutoffHigh;

    /**
     * The ARGB color written to every pixel that gets replaced.
     */
    private final int replacementColor;

    public HsvAlphaRowTask(int arrayWidth, int arrayXOffset, int imageWidth, int[] pixelData,
                           boolean positiveConditionsOnly, int alphaCutoffLow, int alphaCutoffHigh,
                          float hueCutoffLow, float hueCutoffHigh,
                          float saturationCutoffLow, float saturationCutoffHigh,
                          float valueCutoffLow, float valueCutoffHigh, int replacementColor) {

        this.arrayWidth     = arrayWidth;
        this.arrayXOffset   = arrayXOffset;
        this.imageWidth     = imageWidth;
        this.pixelData      = pixelData;

        this.positiveConditionsOnly     = positiveConditionsOnly;
        this.alphaCutoffLow             = alphaCutoffLow;
        this.alphaCutoffHigh            = alphaCutoffHigh;
        this.hueCutoffLow               = hueCutoffLow;
        this.hueCutoffHigh              = hueCutoffHigh;
        this.saturationCutoffLow        = saturationCutoffLow;
        this.saturationCutoffHigh       = saturationCutoffHigh;
        this.valueCutoffLow             = valueCutoffLow;
        this.valueCutoffHigh            = valueCutoffHigh;

        this.replacementColor           = replacementColor;
    }

    /**
     * Processes one row. The first index read is row * arrayWidth + arrayXOffset, and imageWidth
     * pixels follow. For example, row 3 with width 640 and offset 10 starts at 1930.
     */
    @Override
    public final void dispatch(int rowBasedInputIndex, Object unused1, Object unused2) {
        // Allocated per call, so calls for different rows share no scratch state.
        final float[] conversionBuffer = new float[3];
        int readIndex, boundIndex;

        readIndex = rowBasedInputIndex * arrayWidth + arrayXOffset;
        for(boundIndex = readIndex + imageWidth; readIndex < boundIndex; ++readIndex) {
            final int msb8Mask = 0xff000000;
            int currentPixel = pixelData[readIndex];
            final int alpha;

            ColorMatchBase.packedRgbToHsv(currentPixel,conversionBuffer);
            // The unsigned shift keeps alpha in 0..255. A signed shift would turn an opaque
            // pixel's alpha into -1.
            alpha = (msb8Mask & currentPixel) >>> 24;

            // With positiveConditionsOnly false, the pixels that fail the test are replaced. The
            // && skips the HSV test when alpha is out of range, but the conversion above has
            // already run.
            if (positiveConditionsOnly == (
                    MathUtil.inRange(alpha,alphaCutoffLow,alphaCutoffHigh)
                            && ColorMatchBase.hsvInRange(
                            conversionBuffer[0],
                            conversionBuffer[1],
                            conversionBuffer[2],
                            hueCutoffLow,
                            hueCutoffHigh,
                            saturationCutoffLow,
                            saturationCutoffHigh,
                            valueCutoffLow,
                            valueCutoffHigh))) {
                /* The test result equals the positiveConditionsOnly flag, so this pixel is replaced. */
                pixelData[readIndex] = replacementColor;
            }
        }
    }
}
