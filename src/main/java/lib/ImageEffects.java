package lib;

/**
 * Image transformation methods, in addition to those provided by its superclasses.
 *
 */
public class ImageEffects extends ImageScaler2 {

    /**
     * Perturb a single pixel by blending towards a color with a random strength that shrinks as the
     * grayscale level of the color components grows.
     * <p>
     * Returns {@code sourceColor} unchanged when the computed noise amount is zero.
     */
    @SuppressWarnings("SameReturnValue")
    static int noisePixel(final int sourceColor,
                          final int sourceA,
                          final int bgA,
                          final int bgR, final int bgG, final int bgB,
                          final int maxNoiseAmount,
                          final int maxRedComponentShift, final int maxGreenComponentShift, final int maxBlueComponentShift,
                          final XorShift randomGen) {
        // noiseAmount is bgB scaled down as the grayscale result grows toward 255. For example,
        // bgB 200 and grayscale 51 give 200 * 0.8 = 160.
        int noiseAmount = (int)(bgB * (1.0f - ColorSearch.grayscaleOf(bgA, bgR, bgG, maxBlueComponentShift, 0.0f) / 255.0f));

        // Returning before nextBounded leaves the generator unadvanced and keeps a zero bound away
        // from it.
        if (noiseAmount == 0) {
            return sourceColor;
        }

        return blendOver(sourceA,bgA,bgR,bgG,randomGen.nextBounded(noiseAmount), maxNoiseAmount, maxRedComponentShift, maxGreenComponentShift);
    }


    public static void addRandomNoise(final int[] pixels, final int   canvasWidth,    final int xOffset,          int   yOffset,
                                      final int   clipWidth, final int clipHeight, final int randomColor,   final int modulationMask,
                                      final int   noiseAmount, XorShift[] randomGens) {

        /* Break out the pixel components for easy and efficient access. */
        final int randomA = (randomColor & 0xff000000) >>> 24;
        final int randomR = randomColor >>> 16 & 0xff;
        final int randomG = randomColor >>> 8 & 0xff;
        final int randomB = randomColor & 0xff;

        // A null randomGens runs on the calling thread with a new XorShift. Otherwise rows are
        // split across randomGens.length threads, each drawing from the generator at its thread
        // id.
        if (randomGens == null) {
            XorShift rand = new XorShift();
            final int rowEndIndex = yOffset + clipHeight;
            // Index of the first pixel of row yOffset. yOffset itself is reused as the row
            // counter.
            int rowIter = yOffset * canvasWidth;
            int index, rowBreakIndex;

            for (; yOffset < rowEndIndex; ++yOffset) {
                rowBreakIndex = (index = rowIter + xOffset) + clipWidth;

                for (; index < rowBreakIndex; ++index) {
                    // modulationMask is compared against a draw bounded by 100, acting as a
                    // per-pixel percentage threshold.
                    if (rand.nextBounded(100) <= modulationMask) {
                        int pixel = pixels[index];
                        // The parallel path hands RandomSpreadTask the random color channels and
                        // noiseAmount in an order that makes it pass noisePixel the same arguments
                        // as this call.
                        pixels[index] = noisePixel(pixel, (pixel & 0xff000000) >>> 24, (pixel & 0x00ff0000) >>> 16, (pixel & 0x0000ff00) >>> 8, pixel & 0x000000ff,
                                randomA, randomR, randomG, randomB, noiseAmount,
                                rand
                        );
                    }
                }

                rowIter += canvasWidth;
            }
            return;
        }
        /* We have a bunch of randoms to work with. Break up the workload */
        LibUtils.parallelFor(yOffset, yOffset + clipHeight, 1, null,
                new RandomSpreadTask(randomGens, canvasWidth, xOffset, clipWidth, modulationMask,
                        randomA, randomR, randomG, randomB, noiseAmount),
                pixels, randomGens.length);
    }


    public static void addRandomJitter(final int[] pixels, final int scanlineStride, final int xOffset,     final int yOffset,
                                       final int regionWidth, final int regionHeight, final int selectedRGB, final int amount,
                                       final XorShift[] randomGens) {
        int red   = (0x00ff0000 & selectedRGB) >>> 16;
        int green = (0x0000ff00 & selectedRGB) >>> 8;
        int blue  = (0x000000ff & selectedRGB);
        // The alpha byte of selectedRGB is not a color here. It bounds the random blend strength
        // drawn for each pixel.
        final int bound = (0xff000000 & selectedRGB) >>> 24;

        // A null randomGens runs single-threaded with a new XorShift. Otherwise RandomJitterTask
        // splits rows over randomGens.length threads.
        if (randomGens == null) {
            XorShift rand = new XorShift();
            int index, rowBreakIndex;
            int max = yOffset + regionHeight;
            int rowIter = yOffset * scanlineStride;

            for (int currentY = yOffset; currentY < max; ++currentY) {
                rowBreakIndex = (index = rowIter + xOffset) + regionWidth;

                for (; index < rowBreakIndex; ++index) {
                    // amount acts as a per-pixel percentage threshold against a draw bounded by
                    // 100.
                    if (rand.nextBounded(100) <= amount) {
                        int pixel = pixels[index];
                        pixels[index] = blendOver((pixel & 0xff000000) >>> 24, (pixel & 0x00ff0000) >>> 16, (pixel & 0x0000ff00) >>> 8, pixel & 0x000000ff,
                                rand.nextBounded(bound), red, green, blue
                        );
                    }
                }

                rowIter += scanlineStride;
            }
            return;
        }

        /* We have a bunch of randoms to work with. Break up the workload */
        LibUtils.parallelFor(yOffset, yOffset + regionHeight, 1, null,
                new RandomJitterTask(randomGens, scanlineStride, xOffset, regionWidth, amount, bound, red, green, blue),
                pixels, randomGens.length);
    }

    /**
     * Compute the integer grayscale representation corresponding to the provided rgb.
     * Each RGB component must be in the range {@code[0,255]}.
     *
     * @param red            The red component
     * @param green          The green component
     * @param blue           The blue component
     * @param mode           Specifies how to compute the grayscale mapping
     * @param contrastFactor Number of output levels, used by mode 15 only
     * @return The converted grayscale.
     */
    public static int grayscaleOf(final int red, final int green, final int blue, final int mode, float contrastFactor) {
        // Unlisted modes, including 0 and 1, use the plain average.
        switch (mode) {
            case 10: // green channel
                return green;
            case 11: // blue channel
                return blue;
            case 9: // red channel
                return red;
            case 14:
                return (red + green) >> 1;
            case 13:
                return (red + blue) >> 1;
            case 12:
                return (green + blue) >> 1;
            case 7:
                return MathUtil.max(red, green, blue);
            case 6:
                return (MathUtil.max(red, green, blue) + MathUtil.min(red, green, blue)) >> 1;
            case 8:
                return MathUtil.min(red, green, blue);
            case 5: // weighted sum in gamma 2.2 space
                // Mode 5 raises each channel to 2.2, weights them, then takes the 2.2th root to
                // return to the input scale.
                final double linearizedTransformGamma    = 2.2;
                final double invLinGamma                 = 1.0 / linearizedTransformGamma;

                final double linearizedLuminance = (0.2973 * Math.pow(red, linearizedTransformGamma)
                        + 0.6274 * Math.pow(green, linearizedTransformGamma)
                        + 0.0753 * Math.pow(blue, linearizedTransformGamma));

                return (int)Math.pow(linearizedLuminance, invLinGamma);
            case 2:
                return (int) (0.299f * red + 0.587f * green + 0.114f * blue);
            case 3: // Rec. 709 weights
                return (int) (0.2126f * red + 0.7152f * green + 0.0722f * blue);
            case 4: // Rec. 2020 weights
                return (int) (0.2627f * red + 0.678f * green + 0.0593f * blue);
            case 15: // average quantized to contrastFactor levels
                // The channel sum is divided by 3 in integer arithmetic before scaling.
                // contrastFactor 3 gives a level spacing of 127.5, so results are multiples of
                // 127.5, truncated.
                final float invMultiplier = 255.0f / (contrastFactor - 1.0f);
                return (int) (MathUtil.roundToLong(((red + green + blue) / 3) / invMultiplier) * invMultiplier);
            default:
                return (red + green + blue) / 3;
        }
    }


    public static int[] posterize(final int[] pixels, final int scanlineStride, final int startIndex,
                                  final int grayscaleMode, final int paletteLevel, final int[] dest, final int threadCount
    ) {
        // paletteLevel must be at least 2, because 1 makes invScale 0 and the integer division
        // throws ArithmeticException. For example, paletteLevel 4 gives mul 85, so gray 200
        // becomes 2.35 before rounding.
        final int invScale = paletteLevel - 1;
        final int mul = 255 / invScale;

        if (threadCount == 1) {
            // Walks down from scanlineStride + startIndex - 1 to scanlineStride, so startIndex
            // acts as a count and entries below scanlineStride are untouched. dest receives gray
            // levels 0..255, not packed pixels.
            int index = scanlineStride + startIndex;
            int currPixel;
            int currentLevel;

            while (--index >= scanlineStride) {
                currPixel = pixels[index];
                currentLevel = MathUtil.roundToInt(
                        (grayscaleOf((currPixel & 0x00ff0000) >>> 16, (currPixel & 0x0000ff00) >>> 8, currPixel & 0x000000ff, grayscaleMode, 0) / (float) mul));

                // The top level is forced to 255 because invScale * mul can fall short; for
                // example, paletteLevel 3 gives 2 * 127 = 254.
                dest[index] = (currentLevel == invScale) ? 0xff : currentLevel * mul;
            }
            return dest;
        }

        // Other thread counts let LumaLevels cover the same index range.
        LibUtils.parallelFor(scanlineStride, scanlineStride + startIndex, 1, null,
                new LumaLevels(grayscaleMode, mul, invScale, dest),
                pixels, threadCount);
        return dest;
    }


    public static int[] toGrayscale(final int[] pixels,       final int scanlineStride, final int startIndex,
                                    final int   grayscaleMode, final int     paletteLevel,
                                    final int[] dest) {
        // Posterizes single-threaded into dest. The loop below then turns each level into an
        // opaque gray pixel over the same index range.
        posterize(pixels, scanlineStride, startIndex,
                grayscaleMode, paletteLevel, dest, 1);

        for (int currentRGB, index = scanlineStride, trav = scanlineStride + startIndex; index < trav; ++index) {
            currentRGB = dest[index];
            dest[index] = packRgb(currentRGB, currentRGB, currentRGB) | 0xff000000;
        }
        return dest;
    }


    @SuppressWarnings("SuspiciousNameCombination")
    public static void applyMaskedEffect(final int[] pixels, final int  scanlineStride, final int   xOffset,        final int   yOffset,
                                         final int   regionWidth, final int  regionHeight,
                                         final boolean[][] predicateLUT,
                                         final int  minAlphaCutoff,          final float hueLow,               final float saturationLow,
                                         final float valueLow,               final int   maxAlphaCutoff,       final float hueHigh,
                                         final float saturationHigh,         final float valueHigh,            final boolean invertColorMask
    ) {
        // Only the exact pair 0 and 255 skips the alpha test; any narrower range uses
        // HslAlphaFilter.
        if (minAlphaCutoff == 0 && maxAlphaCutoff == 255) {
            // the full alpha range is accepted, so the alpha channel is not tested
            LibUtils.parallelFor(0, regionHeight, 1, null,
                    new HslMaskFilter(regionWidth, yOffset,
                            scanlineStride, xOffset,
                            predicateLUT,
                            invertColorMask,
                            hueLow, hueHigh,
                            saturationLow, saturationHigh,
                            valueLow, valueHigh),
                    pixels, -1
            );
            return;
        }

        LibUtils.parallelFor(0, regionHeight, 1, null,
                new HslAlphaFilter(regionWidth, yOffset, scanlineStride, xOffset,
                        predicateLUT,
                        invertColorMask,
                        minAlphaCutoff, maxAlphaCutoff, hueLow, hueHigh,
                        saturationLow, saturationHigh,
                        valueLow, valueHigh),
                pixels, -1
        );
    }

    /**
     * Draw a border of opaque black pixels: the top run starts at index {@code xIndex}, the last row of the area
     * is filled across the whole canvas width, and the side columns are at x = 0 and x = {@code areaWidth - 1}.
     *
     * @param canvasDataBuf The color data buffer (assumes indices range from {@code [0,canvasWidth*canvasHeight)}.
     * @param canvasWidth   The width of the canvas represented by the current pixel data, in pixels
     * @param xIndex        Index in the buffer at which the top run starts
     * @param yIndex        The Y component of the color array to start drawing at
     * @param areaWidth     Length of the top run and x position + 1 of the right column
     * @param areaHeight    Number of rows covered by the side columns
     */
    public static void drawBorder(final int[] canvasDataBuf,  final int canvasWidth, final int xIndex, final int yIndex,
                                  final int areaWidth, final int areaHeight) {
        final int blackOpaque = 0xff000000;
        int index, endIndex, yIter;

        /* Top row */
        ArrayUtils2.fillInts(canvasDataBuf, xIndex, xIndex + areaWidth, blackOpaque);

        /* Bottom row */
        ArrayUtils2.fillInts(canvasDataBuf, (yIndex + areaHeight - 1) * canvasWidth, (yIndex + areaHeight) * canvasWidth, blackOpaque);

        /* Left and right column */
        for (yIter = yIndex, endIndex = yIndex + areaHeight, index = yIter * canvasWidth; yIter < endIndex; ++yIter, index += canvasWidth) {
            // Corners are written by both the rows and the columns with the same value, so the
            // order of the passes does not matter.
            canvasDataBuf[index] = blackOpaque;
        }

        for (yIter = yIndex, endIndex = yIndex + areaHeight, index = yIter * canvasWidth + areaWidth - 1; yIter < endIndex; ++yIter, index += canvasWidth) {
            canvasDataBuf[index] = blackOpaque;
        }
    }


    /**
     * Scan one row for the first pixel that differs from the given color and add its position to the table.
     *
     * @param iteration       The row to scan
     * @param detectAt        90 searches from the end of the range towards the start, 270 from the start towards the end.
     * @param rowBasedTable   Table receiving the position that was found
     * @param pixels          Canvas data array
     * @param scanlineStride  Width of the original image
     * @param xStartIndex     Number of pixels of the row to search
     * @param markColorHandle Color that is skipped while searching
     */
    @SuppressWarnings({"DuplicatedCode", "PointlessArithmeticExpression"})
    public static void findHorizontalEdge(final int        iteration, final Chainable rowBasedTable, final int  detectAt,
                                          final int[] pixels,    final int       scanlineStride, final int xStartIndex, final int markColorHandle) {
        int index;

        // Other directions throw IllegalArgumentException. At most one point is added, and nothing
        // is added when the whole range equals markColorHandle.
        switch (detectAt) {
            case 90:
                // search leftwards from the end of the range
                for (index = xStartIndex; --index >= 0; ) {
                    if (pixels[iteration * scanlineStride + index] != markColorHandle) {
                        rowBasedTable.add(new IntPoint(index, iteration));
                        return;
                    }
                }
                break;
            case 270:
                // search rightwards from the start of the row
                for (index = 0; index < xStartIndex; ++index) {
                    if (pixels[iteration * scanlineStride + index] != markColorHandle) {
                        rowBasedTable.add(new IntPoint(index, iteration));
                        return;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(detectAt));
        }
    }

    public static void findVerticalElement(final int        iteration, final Chainable rowBasedTable, final int detectAt, final int[] pixels, final int scanlineStride,
                                           final int numItersSearch, final int markColorHandle) {
        int index;
        // Scans column iteration over rows 0 to numItersSearch - 1: 0 searches downward, 180
        // upward, and other values throw. At most one point is added.
        switch (detectAt) {
            case 0:
                for (index = 0; index < numItersSearch; ++index) { //we want top to bottom search
                    if (pixels[index * scanlineStride + iteration] != markColorHandle) {
                        rowBasedTable.add(new IntPoint(iteration, index));
                        return;
                    }
                }
                break;
            case 180:
                for (index = numItersSearch; --index >= 0; ) { //we want bottom to top search
                    if (pixels[index * scanlineStride + iteration] != markColorHandle) {
                        rowBasedTable.add(new IntPoint(iteration, index));
                        return;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(detectAt));
        }
    }

    /**
     * Compare a color against the pixels above, below, left and right of {@code index}, keeping a running
     * per-channel maximum of the absolute differences. The channels of the largest running sum are written to
     * {@code out} and that sum is returned.
     */
    static int neighborDifference(final int[] pixels, final int scanlineStride, final int index,
                                  final int red, final int green, final int blue, final int[] out) {
        // index must have a row above and below inside pixels. At a row's first or last column,
        // the left and right reads come from the adjacent row.
        int pixel = pixels[index - scanlineStride];
        int maxR = MathUtil.abs(red - (pixel >>> 16 & 0xff));
        int maxG = MathUtil.abs(green - (pixel >>> 8 & 0xff));
        int maxB = MathUtil.abs(blue - (pixel & 0xff));
        int bestR = maxR, bestG = maxG, bestB = maxB;
        int bestSum = maxR + maxG + maxB;
        int sum;

        pixel = pixels[index + scanlineStride];
        // The maxima carry over from earlier neighbors, so each later sum is at least the previous
        // one and out always ends as the per-channel maximum over all four neighbors. For example,
        // red 100 with neighbor reds 90, 130, 100 and 100 gives 30.
        maxR = MathUtil.max(maxR, MathUtil.abs((pixel >>> 16 & 0xff) - red));
        maxG = MathUtil.max(maxG, MathUtil.abs((pixel >>> 8 & 0xff) - green));
        maxB = MathUtil.max(maxB, MathUtil.abs((pixel & 0xff) - blue));
        if ((sum = maxR + maxG + maxB) > bestSum) {
            bestR = maxR;
            bestG = maxG;
            bestB = maxB;
            bestSum = sum;
        }

        pixel = pixels[index - 1];
        maxR = MathUtil.max(maxR, MathUtil.abs((pixel >>> 16 & 0xff) - red));
        maxG = MathUtil.max(maxG, MathUtil.abs((pixel >>> 8 & 0xff) - green));
        maxB = MathUtil.max(maxB, MathUtil.abs((pixel & 0xff) - blue));
        if ((sum = maxR + maxG + maxB) > bestSum) {
            bestR = maxR;
            bestG = maxG;
            bestB = maxB;
            bestSum = sum;
        }

        pixel = pixels[index + 1];
        maxR = MathUtil.max(maxR, MathUtil.abs((pixel >>> 16 & 0xff) - red));
        maxG = MathUtil.max(maxG, MathUtil.abs((pixel >>> 8 & 0xff) - green));
        maxB = MathUtil.max(maxB, MathUtil.abs((pixel & 0xff) - blue));
        if ((sum = maxR + maxG + maxB) > bestSum) {
            bestR = maxR;
            bestG = maxG;
            bestB = maxB;
            bestSum = sum;
        }

        out[0] = bestR;
        out[1] = bestG;
        out[2] = bestB;
        return bestSum;
    }

}
