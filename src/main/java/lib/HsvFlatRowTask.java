package lib;

/**
 * Row task that shifts the hue of pixels selected by an HSV range test.
 */
public final class HsvFlatRowTask implements Listener {
    /**
     * Width of rows in the canvas pixel-data array
     */
    private final int arrayWidth;

    /**
     * Number of pixels from the start of a row before reaching the first pixel to read across
     */
    private final int arrayXOffset;

    /**
     * Number of pixels to read across the image (the width counting only from the predetermined starting offset)
     */
    private final int imageWidth;

    /**
     * Pixel data we are iterating over and potentially transforming if the predicate is true.
     */
    private final int[] pixelData;


    /**
     * Test result for which a pixel gets transformed
     */
    private final boolean keepMatches;

    private final float hueCutoffLow;
    private final float hueCutoffHigh;

    private final float saturationCutoffLow;
    private final float saturationCutoffHigh;

    private final float valueCutoffLow;
    private final float valueCutoffHigh;

    /**
     * Target hue range that selected hues are remapped into by MathUtil.remap.
     */
    private final float replacementHueLow;
    private final float replacementHueHigh;


    /**
     * @param arrayWidth      Width of each row in the pixel-array, in pixels
     * @param arrayXOffset    Number of pixels from the start of a row that marks the "x-position" of the first pixel to iterate over
     * @param imageWidth      Number of pixels to traverse across the canvas that represents our area-of-interest
     * @param pixelData       Our flat 1-dimensional array of pixel data
     * @param keepMatches     Pixels whose range test gives this value are transformed.
     */
    public HsvFlatRowTask(int arrayWidth, int arrayXOffset, int imageWidth, int[] pixelData,
                          boolean keepMatches, float hueCutoffLow, float saturationCutoffLow,
                          float valueCutoffLow, float hueCutoffHigh,
                          float saturationCutoffHigh, float valueCutoffHigh,
                          float replacementHueLow, float replacementHueHigh) {

        this.arrayWidth                 = arrayWidth;
        this.arrayXOffset               = arrayXOffset;
        this.imageWidth                 = imageWidth;
        this.pixelData                  = pixelData;

        this.keepMatches                = keepMatches;
        this.hueCutoffLow               = hueCutoffLow;
        this.hueCutoffHigh              = hueCutoffHigh;
        this.saturationCutoffLow        = saturationCutoffLow;
        this.saturationCutoffHigh       = saturationCutoffHigh;
        this.valueCutoffLow             = valueCutoffLow;
        this.valueCutoffHigh            = valueCutoffHigh;
        this.replacementHueLow          = replacementHueLow;
        this.replacementHueHigh         = replacementHueHigh;
    }


    /**
     * Processes one row, starting at row * arrayWidth + arrayXOffset and covering imageWidth
     * pixels. A fresh conversion buffer per call keeps rows independent.
     */
    @SuppressWarnings ("PointlessBitwiseExpression")
    @Override
    public final void dispatch(int rowBasedInputIndex, Object unused1, Object unused2) {
        final float[] conversionBuffer = new float[3];
        int readIndex, boundIndex;

        readIndex = rowBasedInputIndex * arrayWidth + arrayXOffset;
        for(boundIndex = readIndex + imageWidth; readIndex < boundIndex; ++readIndex) {

            // Selects the alpha byte. It is handed to hsvToRgb unchanged, so transformed pixels
            // keep their original alpha.
            final int msb8Mask = 0xff000000;

            final int currentPixel = pixelData[readIndex];

            ColorMatchBase.packedRgbToHsv(currentPixel,conversionBuffer);
            // When keepMatches is false, the pixels outside the HSV ranges are the ones
            // transformed.
            if (keepMatches == ColorMatchBase.hsvInRange(conversionBuffer[0],conversionBuffer[1],conversionBuffer[2],
                    hueCutoffLow, saturationCutoffLow, valueCutoffLow,
                    hueCutoffHigh, saturationCutoffHigh, valueCutoffHigh)) {
                // Only the hue is remapped. Saturation and value from the conversion are reused,
                // so only the hue of a transformed pixel changes.
                pixelData[readIndex] = ColorMatchBase.hsvToRgb(MathUtil.remap(
                        hueCutoffLow, hueCutoffHigh,
                        replacementHueLow, replacementHueHigh,
                        conversionBuffer[0]
                ), conversionBuffer[1], conversionBuffer[2], currentPixel & msb8Mask);
            }

        }
    }
}
