/*
 * Runs one of twelve mode and variant combinations of pixel passes over a rectangle of a packed
 * ARGB int array, using the inherited fields mode, variant, color1 to color4, enabled and
 * borderWidth. process takes the pixels out of a BitmapFactory and hands them to blendRow, either
 * for the whole image or for a rectangle given by its arguments. It writes the array back only
 * when the bitmap is not animated. blendRow splits the colors into alpha masks, in-place channel
 * masks, 0..255 channel values and HSV triples, then runs worker objects through
 * LibUtils.parallelFor. Mode 1 makes one pass over rows, mode 2 a row pass and then a column pass
 * over a copy of the pixels, and mode 3 first collects edges or labels a mask into a Processor and
 * then works on each of its entries in parallel.
 */
package lib;

/**
 * Declares no fields of its own; every setting blendRow reads (mode, variant, the four colors,
 * enabled, borderWidth) is inherited, so they must be set before process is called.
 */
public class BlendFilter extends TextStyleHandler
{
    /**
     * left and top are the first column and row, width and rowCount the size, and arrayWidth the
     * row stride of argbArray. Every branch ends in return or throw, so no mode or variant falls
     * through into the next. An unknown mode or variant throws IllegalArgumentException whose
     * message is just the number, e.g. "5".
     */
    private void blendRow(int[] argbArray, int arrayWidth, int left, int top, int width, int rowCount)
    {
        // Each outer case ends in an inner switch whose branches all return or throw; a new branch
        // added without a return would run on into the next mode's code.
        switch(mode)
        {
            case 1:
                switch(variant)
                {
                    case 1:
                    {
                        // The task spans rows top to top+rowCount-1 and gets color1 split into
                        // masks that keep each channel in place. For color1 0x80FF4020 these are
                        // 0x80000000, 0xFF0000, 0x4000 and 0x20. color4 is passed whole.
                        LibUtils.parallelFor(top, top + rowCount, new ExactColorReplaceTask(arrayWidth, left, width, argbArray, enabled, 0xFF000000 & color1, 0xFF0000 & color1, 0x00FF00 & color1, 0x0000FF & color1, color4));
                        return;
                    }
                    case 2:
                    {
                        // The unsigned shift keeps the alpha in 0..255: for 0x80FF4020 it gives
                        // 128, where a signed shift would give -128 because the top bit makes the
                        // int negative.
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        // Alpha bounds of exactly 0 and 255 cover every possible alpha value, so
                        // in that case a task with no alpha arguments is chosen. Any other pair,
                        // e.g. 16 and 255, goes to AlphaRgbRangeReplaceTask with both opacities.
                        if(opacity1 == 0 && opacity2 == 255)
                        {
                            LibUtils.parallelFor(top, top + rowCount, new RgbRangeReplaceTask(arrayWidth, left, width, argbArray, enabled, 0xFF0000 & color1, 0x00FF00 & color1, 0x0000FF & color1, 0xFF0000 & color2, 0x00FF00 & color2, 0x0000FF & color2, color4));
                            return;
                        }
                        LibUtils.parallelFor(top, top + rowCount, new AlphaRgbRangeReplaceTask(arrayWidth, left, width, argbArray, enabled, opacity1, opacity2, 0xFF0000 & color1, 0x00FF00 & color1, 0x0000FF & color1, 0xFF0000 & color2, 0x00FF00 & color2, 0x0000FF & color2, color4));
                        return;
                    }
                    case 3:
                    {
                        final float[] hsv;
                        final float color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness;
                        // packedRgbToHsv fills the array it is given, and the returned array is
                        // reused for color2. That is why color1's hue, saturation and brightness
                        // are copied into locals before the second call overwrites the same three
                        // slots.
                        color1Hue = (hsv = HsvColorConverter.packedRgbToHsv(color1, new float[3]))[0];
                        color1Saturation = hsv[1];
                        color1Brightness = hsv[2];
                        HsvColorConverter.packedRgbToHsv(color2, hsv);
                        color2Hue = hsv[0];
                        color2Saturation = hsv[1];
                        color2Brightness = hsv[2];
                        // Same alpha rule as variant 2: only the bounds 0 and 255 select the task
                        // without opacities.
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        if(opacity1 == 0 && opacity2 == 255)
                        {
                            LibUtils.parallelFor(top, top + rowCount, new HsvRangeReplaceTask(arrayWidth, left, width, argbArray, enabled, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color4));
                            return;
                        }
                        LibUtils.parallelFor(top, top + rowCount, new HsvAlphaRowTask(arrayWidth, left, width, argbArray, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color4));
                        return;
                    }
                    case 4:
                    {
                        final float[] tmpHsv;
                        final float color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color3Hue, color3Saturation, color3Brightness, color4Hue, color4Saturation, color4Brightness;
                        // All four colors go through one temporary array, and each triple is
                        // copied out before the next conversion, so these steps must stay in this
                        // order.
                        color1Hue = (tmpHsv = HsvColorConverter.packedRgbToHsv(color1, new float[3]))[0];
                        color1Saturation = tmpHsv[1];
                        color1Brightness = tmpHsv[2];
                        HsvColorConverter.packedRgbToHsv(color2, tmpHsv);
                        color2Hue = tmpHsv[0];
                        color2Saturation = tmpHsv[1];
                        color2Brightness = tmpHsv[2];
                        HsvColorConverter.packedRgbToHsv(color3, tmpHsv);
                        color3Hue = tmpHsv[0];
                        color3Saturation = tmpHsv[1];
                        color3Brightness = tmpHsv[2];
                        HsvColorConverter.packedRgbToHsv(color4, tmpHsv);
                        color4Hue = tmpHsv[0];
                        color4Saturation = tmpHsv[1];
                        color4Brightness = tmpHsv[2];
                        // All four opacities are 0..255 and decide which of four tasks gets the
                        // rows.
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        final int opacity3 = (color3 & 0xFF000000) >>> 24;
                        final int opacity4 = (color4 & 0xFF000000) >>> 24;
                        // The two paired tasks are used only when opacity1 equals opacity3 and
                        // opacity2 equals opacity4. When they differ, HsvRangeAlphaScaleTask also receives
                        // opacity3 and opacity4.
                        if(opacity1 == opacity3 && opacity2 == opacity4)
                        {
                            // Inside this branch opacity3 equals opacity1 and opacity4 equals
                            // opacity2, so the test comes down to opacity1 0 and opacity2 255. The
                            // single & in the middle is the non-short-circuit boolean and, which
                            // gives the same result here.
                            if(opacity1 == 0 && (opacity3 == 0 & opacity2 == 255) && opacity4 == 255)
                            {
                                // These are exact float comparisons. Only exactly 0.0 and 1.0 for
                                // both saturation and brightness select the first task; any other
                                // value takes HsvRangeRemapTask.
                                if(color3Saturation == 0.0F && color4Saturation == 1.0F && color3Brightness == 0.0F && color4Brightness == 1.0F)
                                {
                                    LibUtils.parallelFor(top, top + rowCount, new HsvFlatRowTask(arrayWidth, left, width, argbArray, enabled, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color3Hue, color4Hue));
                                    return;
                                }
                                // Reached for the full alpha range when color3 and color4 do not
                                // have exactly the saturation and brightness bounds 0 and 1. The
                                // task then also receives those four bounds.
                                LibUtils.parallelFor(top, top + rowCount, new HsvRangeRemapTask(arrayWidth, left, width, argbArray, enabled, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness));
                                return;
                            }
                            // Only opacity1 and opacity2 are passed because this branch already
                            // holds opacity3 == opacity1 and opacity4 == opacity2. For example,
                            // opacities 16, 200, 16, 200 land here.
                            LibUtils.parallelFor(top, top + rowCount, new HsvRangeAlphaRemapTask(arrayWidth, left, width, argbArray, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness));
                            return;
                        }
                        // Reached when either pair differs, e.g. opacities 0, 255, 0, 128. This is
                        // the only task in this variant that receives all four opacities.
                        LibUtils.parallelFor(top, top + rowCount, new HsvRangeAlphaScaleTask(arrayWidth, left, width, argbArray, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness, opacity3, opacity4));
                        return;
                    }
                    default:
                        // An unsupported variant in mode 1, such as 0 or 5, stops here before any
                        // pixel is touched.
                        throw new IllegalArgumentException(Integer.toString(variant));
                }
            case 2:
                switch(variant)
                {
                    case 1:
                    {
                        // extentX and extentY are the exclusive right and bottom edges. With left
                        // 10, width 20, top 5 and rowCount 8 they are 30 and 13.
                        final int extentY = top + rowCount;
                        final int extentX = left + width;
                        // color1 is kept in two forms. The masks stay in place, while redValue,
                        // greenValue and blueValue are shifted down to 0..255: 0x80FF4020 gives
                        // red 0xFF0000 with redValue 255, and green 0x4000 with greenValue 64.
                        final int alphaMask = 0xFF000000 & color1;
                        final int red = 0xFF0000 & color1;
                        final int redValue = red >> 16;
                        final int green = 0x00FF00 & color1;
                        final int greenValue = green >> 8;
                        final int blue = 0x0000FF & color1;
                        final int blueValue = blue;
                        // color4 is passed whole, as an in-place alpha mask, and as three 0..255
                        // channels taken with unsigned shifts.
                        final int color4Alpha = 0xFF000000 & color4;
                        final int color4R = color4 >>> 16 & 0xFF;
                        final int color4G = color4 >>> 8 & 0xFF;
                        final int color4B = color4 & 0xFF;
                        //Both passes read from a copy so they don't see their own output
                        final int[] source = ImageScaler2.copyRegion(argbArray, arrayWidth, 0, 0, extentX, extentY, new int[extentX * extentY], extentX, 0, 0);
                        // The scratch list starts with capacity 2*extentY (26 in the example). The
                        // same list and the same source copy are given to both passes below.
                        final IntList scratch = new IntList(extentY << 1);
                        // The row pass walks rows top to extentY-1 and gets left and extentX as
                        // its horizontal bounds. It is started before the column pass on the next
                        // line.
                        LibUtils.parallelFor(top, extentY, 1, null, new SolidRowPass(arrayWidth, extentX, left, enabled, alphaMask, red, green, blue, argbArray, color4, scratch, borderWidth, color4Alpha, color4R, color4G, color4B, redValue, greenValue, blueValue), source, 0);
                        // The column pass walks columns left to extentX-1 and gets top and extentY
                        // as its vertical bounds, with the same color arguments as the row pass.
                        LibUtils.parallelFor(left, extentX, 1, null, new ArgbExactMatchFilter(top, arrayWidth, extentY, enabled, alphaMask, red, green, blue, argbArray, color4, scratch, borderWidth, color4Alpha, color4R, color4G, color4B, redValue, greenValue, blueValue), source, 0);
                        return;
                    }
                    case 2:
                    {
                        // Same two-pass layout as variant 1, but color1 and color2 act as a lower
                        // and an upper bound, each given as an opacity, in-place masks and 0..255
                        // values.
                        final int extentY = top + rowCount;
                        final int extentX = left + width;
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int red1 = 0xFF0000 & color1;
                        final int red1Value = red1 >> 16;
                        final int green1 = 0x00FF00 & color1;
                        final int green1Value = green1 >> 8;
                        final int blue1 = 0x0000FF & color1;
                        final int blue1Value = blue1;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        final int red2 = 0xFF0000 & color2;
                        final int red2Value = red2 >> 16;
                        final int green2 = 0x00FF00 & color2;
                        final int green2Value = green2 >> 8;
                        final int blue2 = 0x0000FF & color2;
                        final int blue2Value = blue2;
                        final int color4Alpha = 0xFF000000 & color4;
                        final int color4R = color4 >>> 16 & 0xFF;
                        final int color4G = color4 >>> 8 & 0xFF;
                        final int color4B = color4 & 0xFF;
                        // A fresh copy from the origin with stride extentX, as in variant 1, taken
                        // after the bounds are computed and before either pass starts.
                        final int[] source = ImageScaler2.copyRegion(argbArray, arrayWidth, 0, 0, extentX, extentY, new int[extentX * extentY], extentX, 0, 0);
                        final IntList scratch = new IntList(extentY << 1);
                        // The row and column passes receive identical bound arguments and differ
                        // only in which axis they walk and which extent they are given.
                        LibUtils.parallelFor(top, extentY, 1, null, new ArgbChannelRangeFilter(arrayWidth, extentX, left, enabled, opacity1, opacity2, red1, green1, blue1, red2, green2, blue2, argbArray, color4, scratch, borderWidth, color4Alpha, color4R, color4G, color4B, red1Value, green1Value, blue1Value, red2Value, green2Value, blue2Value), source, 0);
                        LibUtils.parallelFor(left, extentX, 1, null, new ArgbChannelRangeBlendFilter(top, arrayWidth, extentY, enabled, opacity1, opacity2, red1, green1, blue1, red2, green2, blue2, argbArray, color4, scratch, borderWidth, color4Alpha, color4R, color4G, color4B, red1Value, green1Value, blue1Value, red2Value, green2Value, blue2Value), source, 0);
                        return;
                    }
                    case 3:
                    {
                        final float[] hsv;
                        final float color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness;
                        // color1 and color2 go through one array; color1 is read out first.
                        // extentX and extentY are computed between the second conversion and its
                        // reads, which leaves hsv untouched.
                        color1Hue = (hsv = HsvColorConverter.packedRgbToHsv(color1, new float[3]))[0];
                        color1Saturation = hsv[1];
                        color1Brightness = hsv[2];
                        HsvColorConverter.packedRgbToHsv(color2, hsv);
                        final int extentX = left + width;
                        final int extentY = top + rowCount;
                        color2Hue = hsv[0];
                        color2Saturation = hsv[1];
                        color2Brightness = hsv[2];
                        // Unlike variants 1 and 2, the color1 and color2 channels here are taken
                        // with unsigned shifts straight to 0..255, and no in-place masks are kept.
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int color1R = color1 >>> 16 & 0xFF;
                        final int color1G = color1 >>> 8 & 0xFF;
                        final int color1B = color1 & 0xFF;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        final int color2R = color2 >>> 16 & 0xFF;
                        final int color2G = color2 >>> 8 & 0xFF;
                        final int color2B = color2 & 0xFF;
                        final int color4Alpha = 0xFF000000 & color4;
                        final int color4R = color4 >>> 16 & 0xFF;
                        final int color4G = color4 >>> 8 & 0xFF;
                        final int color4B = color4 & 0xFF;
                        final int[] source = ImageScaler2.copyRegion(argbArray, arrayWidth, 0, 0, extentX, extentY, new int[extentX * extentY], extentX, 0, 0);
                        final IntList scratch = new IntList(extentY << 1);
                        // Both passes receive HSV bounds, opacities and 0..255 channels for both
                        // colors, plus color4 in its three forms.
                        LibUtils.parallelFor(top, extentY, 1, null, new HsvRangeReplaceFilter(arrayWidth, extentX, left, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, argbArray, color4, scratch, borderWidth, color4Alpha, color4R, color4G, color4B, color1R, color1G, color1B, color2R, color2G, color2B), source, 0);
                        LibUtils.parallelFor(left, extentX, 1, null, new HsvRangeReplaceFadeFilter(top, arrayWidth, extentY, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, argbArray, color4, scratch, borderWidth, color4Alpha, color4R, color4G, color4B, color1R, color1G, color1B, color2R, color2G, color2B), source, 0);
                        return;
                    }
                    case 4:
                    {
                        final float[] hsv;
                        final float color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, color3Hue, color3Saturation, color3Brightness, color4Hue, color4Saturation, color4Brightness;
                        // The four HSV triples are read out of one shared array in turn, so each
                        // must be copied before the next conversion.
                        color1Hue = (hsv = HsvColorConverter.packedRgbToHsv(color1, new float[3]))[0];
                        color1Saturation = hsv[1];
                        color1Brightness = hsv[2];
                        HsvColorConverter.packedRgbToHsv(color2, hsv);
                        color2Hue = hsv[0];
                        color2Saturation = hsv[1];
                        color2Brightness = hsv[2];
                        HsvColorConverter.packedRgbToHsv(color3, hsv);
                        color3Hue = hsv[0];
                        color3Saturation = hsv[1];
                        color3Brightness = hsv[2];
                        HsvColorConverter.packedRgbToHsv(color4, hsv);
                        color4Hue = hsv[0];
                        color4Saturation = hsv[1];
                        color4Brightness = hsv[2];
                        final int extentX = left + width;
                        final int extentY = top + rowCount;
                        final int opacity1, opacity2, opacity3, opacity4;
                        opacity1 = (color1 & 0xFF000000) >>> 24;
                        opacity2 = (color2 & 0xFF000000) >>> 24;
                        opacity3 = (color3 & 0xFF000000) >>> 24;
                        opacity4 = (color4 & 0xFF000000) >>> 24;

                        // All four opacities are tested directly, with no pairing check as in mode
                        // 1. The tasks without opacity arguments are used only for exactly 0, 255,
                        // 0, 255; e.g. 0, 255, 0, 128 goes to the alpha pair below with opacity3
                        // and opacity4.
                        if(opacity1 == 0 && opacity2 == 255 && opacity3 == 0 && opacity4 == 255)
                        {
                            // Each branch makes its own origin-based copy and scratch list just
                            // before its two passes.
                            final int[] source = ImageScaler2.copyRegion(argbArray, arrayWidth, 0, 0, extentX, extentY, new int[extentX * extentY], extentX, 0, 0);
                            final IntList scratch = new IntList(extentY << 1);
                            LibUtils.parallelFor(top, extentY, 1, null, new ColorRangeSweep(arrayWidth, extentX, left, enabled, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, argbArray, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness, scratch, borderWidth), source, 0);
                            LibUtils.parallelFor(left, extentX, 1, null, new ColorRangeSweepColumn(top, arrayWidth, extentY, enabled, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, argbArray, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness, scratch, borderWidth), source, 0);
                            return;
                        }
                        final int[] source = ImageScaler2.copyRegion(argbArray, arrayWidth, 0, 0, extentX, extentY, new int[extentX * extentY], extentX, 0, 0);
                        final IntList scratch = new IntList(extentY << 1);
                        // ColorRangeSweepAlpha walks rows and HsvRangeBlendFilter walks columns.
                        // Both get all four opacities together with the same HSV bounds.
                        LibUtils.parallelFor(top, extentY, 1, null, new ColorRangeSweepAlpha(arrayWidth, extentX, left, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, argbArray, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness, opacity3, opacity4, scratch, borderWidth), source, 0);
                        LibUtils.parallelFor(left, extentX, 1, null, new HsvRangeBlendFilter(top, arrayWidth, extentY, enabled, opacity1, opacity2, color1Hue, color1Saturation, color1Brightness, color2Hue, color2Saturation, color2Brightness, argbArray, color3Hue, color4Hue, color3Saturation, color4Saturation, color3Brightness, color4Brightness, opacity3, opacity4, scratch, borderWidth), source, 0);
                        return;
                    }
                    default:
                        {
                            // An unsupported variant in mode 2 throws before any copy is made.
                            throw new IllegalArgumentException(Integer.toString(variant));
                        }
                }
            case 3:
                switch(variant)
                {
                    case 1:
                    {
                        // borders and edges start with capacities 128 and 32. right and bottom are
                        // inclusive here, unlike mode 2's extents: left 10 and width 20 give right
                        // 29.
                        final ArrayVector borders = new ArrayVector(128);
                        final int bottom = top + rowCount - 1;
                        final int right = left + width - 1;
                        final ArrayVector edges = new ArrayVector(32);

                        //Scan the borders of the area; the walked edges are collected into edges
                        RectScanner.scanBorders(arrayWidth, left, top, right, bottom, new BlockSearchCallback(argbArray, enabled, color1, borders, arrayWidth, left, top, right, bottom, color4, edges));
                        Processor pathIter;
                        // The Processor is built from the edges the scan collected. When it is
                        // empty, nothing is painted and the method returns.
                        if(!(pathIter = new Processor(edges)).isEmpty())
                        {
                            // One parallel step runs for each entry of the copied Processor, with
                            // -1 as the last argument where mode 2 passes 0. SpanPainter gets
                            // color4 whole, as an alpha mask and as 0..255 channels, and color1 as
                            // 0..255 channels.
                            Processor processTable = pathIter.copyAll();
                            LibUtils.parallelFor(0, processTable.size(), 1, null, new SpanPainter(argbArray, arrayWidth, color4, left, top, right, bottom, borderWidth, 0xFF000000 & color4, color4 >>> 16 & 0xFF, color4 >>> 8 & 0xFF, color4 & 0xFF, color1 >>> 16 & 0xFF, color1 >>> 8 & 0xFF, color1 & 0xFF), processTable, -1);
                        }
                        return;
                    }
                    case 2:
                    {
                        // right and bottom are inclusive, as in variant 1.
                        final int right = left + width - 1;
                        final ArrayVector borders = new ArrayVector(128);
                        final int bottom = top + rowCount - 1;
                        final ArrayVector edges = new ArrayVector(32);
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        // The blue mask sits in the low byte and so already equals its 0..255
                        // value. Only red and green need shifted copies: 0x80FF4020 gives
                        // color1RValue 255, color1GValue 64 and color1B 0x20.
                        final int color1R = 0xFF0000 & color1, color1G = 0x00FF00 & color1, color1B = 0x0000FF & color1;
                        final int color1RValue = color1R >> 16;
                        final int color1GValue = color1G >> 8;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        final int color2R = 0xFF0000 & color2, color2G = 0x00FF00 & color2, color2B = 0x0000FF & color2;
                        final int color2RValue = color2R >> 16;
                        final int color2GValue = color2G >> 8;
                        Processor pathIter;
                        // The full alpha range 0 and 255 picks ColorKeyOperation without opacities
                        // inside a FloodFillStep scan. Any other pair picks ColorKeyReplacer2 with
                        // both opacities inside a FrameFilter scan. Both scans append to the same
                        // edges list.
                        if(opacity1 == 0 && opacity2 == 255)
                        {
                            final ColorKeyOperation maskSource = new ColorKeyOperation(arrayWidth, color4, enabled, color1R, color1G, color1B, color2R, color2G, color2B);
                            RectScanner.scanBorders(arrayWidth, left, top, right, bottom, new FloodFillStep(maskSource, argbArray, borders, left, top, right, bottom, edges));
                            pathIter = new Processor(edges);
                        }
                        else
                        {
                            final ColorKeyReplacer2 maskSource = new ColorKeyReplacer2(arrayWidth, color4, enabled, opacity1, opacity2, color1R, color1G, color1B, color2R, color2G, color2B);
                            RectScanner.scanBorders(arrayWidth, left, top, right, bottom, new FrameFilter(maskSource, argbArray, borders, left, top, right, bottom, edges));
                            pathIter = new Processor(edges);
                        }
                        // No entries means nothing is painted. Otherwise ShadowTaskB receives the
                        // 0..255 channel values of both bounds.
                        if(!pathIter.isEmpty())
                        {
                            Processor processTable = pathIter.copyAll();
                            LibUtils.parallelFor(0, processTable.size(), 1, null, new ShadowTaskB(argbArray, arrayWidth, color4, left, top, right, bottom, borderWidth, 0xFF000000 & color4, color4 >>> 16 & 0xFF, color4 >>> 8 & 0xFF, color4 & 0xFF, color1RValue, color1GValue, color1B, color2RValue, color2GValue, color2B), processTable, -1);
                        }
                        return;
                    }
                    case 3:
                    {
                        // borderExtractors and linkExtractors hold per-worker buffer lists, with
                        // an initial capacity of CpuInfo.processorCount.
                        final ArrayVector borderExtractors = new ArrayVector(CpuInfo.processorCount);
                        final ArrayVector linkExtractors = new ArrayVector(borderExtractors.elements.length);
                        // len is the length of borderExtractors' backing array, not processorCount
                        // itself. The loop adds exactly len pairs (8 for a length of 8, none for
                        // 0), each a 32-capacity list through append and a 1024-capacity list
                        // through add.
                        int len = borderExtractors.elements.length;
                        //One pair of work buffers per processor
                        while(--len >= 0)
                        {
                            borderExtractors.append(new ArrayVector(32));
                            linkExtractors.add(new ArrayVector(1024));
                        }
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int color1R = color1 >>> 16 & 0xFF;
                        final int color1G = color1 >>> 8 & 0xFF;
                        final int color1B = color1 & 0xFF;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        final int color2R = color2 >>> 16 & 0xFF;
                        final int color2G = color2 >>> 8 & 0xFF;
                        final int color2B = color2 & 0xFF;
                        final float[] colorFilterHSVDummy = new float[3];
                        final float color1Hue, color1Sat, color1Val, color2Hue, color2Sat, color2Val;
                        // rgbToHsv takes the three 0..255 channels rather than a packed int. It
                        // fills the dummy array, which is read out before color2 reuses it.
                        HsvColorConverter.rgbToHsv(color1R, color1G, color1B, colorFilterHSVDummy);
                        color1Hue = colorFilterHSVDummy[0];
                        color1Sat = colorFilterHSVDummy[1];
                        color1Val = colorFilterHSVDummy[2];
                        HsvColorConverter.rgbToHsv(color2R, color2G, color2B, colorFilterHSVDummy);
                        color2Hue = colorFilterHSVDummy[0];
                        color2Sat = colorFilterHSVDummy[1];
                        color2Val = colorFilterHSVDummy[2];

                        // The mask is sized to the rectangle, rowCount rows by width columns, not
                        // to the whole image. It is allocated fresh on each call with every cell
                        // false, then handed to applyMaskedEffect together with both bounds.
                        boolean[][] maskData = new boolean[rowCount][width];
                        HsvColorConverter.applyMaskedEffect(argbArray, arrayWidth, left, top, width, rowCount, maskData, opacity1, color1Hue, color1Sat, color1Val, opacity2, color2Hue, color2Sat, color2Val, enabled);
                        final int endX = left + width;
                        final int endY = top + rowCount;
                        // pruneRight and pruneBottom are the inclusive last column and row.
                        // labelBooleanGrid receives both the exclusive ends and the same inclusive
                        // values.
                        final int pruneRight = endX - 1;
                        final int pruneBottom = endY - 1;
                        Processor pathIter;
                        // labelBooleanGrid reads the mask filled above and uses the per-worker
                        // buffers. An empty result skips all painting.
                        if(!(pathIter = Processor.labelBooleanGrid(maskData, left, top, rowCount, endX, endY, endX - 1, endY - 1, borderExtractors, linkExtractors)).isEmpty())
                        {
                            Processor allPathsSource;
                            (allPathsSource = pathIter.copyAll()).pruneRegion(left, top, pruneRight, pruneBottom);
                            // The pruned copy's size sets the number of parallel steps.
                            // ShadowTaskB gets the 0..255 channels of color1 and color2, the same
                            // form variant 2 passes as color1RValue, color1GValue and color1B.
                            LibUtils.parallelFor(0, allPathsSource.size(), 1, null, new ShadowTaskB(argbArray, arrayWidth, color4, left, top, pruneRight, pruneBottom, borderWidth, 0xFF000000 & color4, color4 >>> 16 & 0xFF, color4 >>> 8 & 0xFF, color4 & 0xFF, color1R, color1G, color1B, color2R, color2G, color2B), allPathsSource, -1);
                        }
                        return;
                    }
                    case 4:
                    {
                        final ArrayVector borderExtractors = new ArrayVector(CpuInfo.processorCount);
                        final ArrayVector linkExtractors = new ArrayVector(borderExtractors.elements.length);
                        int len = borderExtractors.elements.length;
                        //One pair of work buffers per processor
                        while(--len >= 0)
                        {
                            borderExtractors.append(new ArrayVector(32));
                            linkExtractors.add(new ArrayVector(1024));
                        }
                        // Up to the labeling step, variant 4 matches variant 3. It differs only in
                        // what runs for each entry.
                        final int opacity1 = (color1 & 0xFF000000) >>> 24;
                        final int color1R = color1 >>> 16 & 0xFF;
                        final int color1G = color1 >>> 8 & 0xFF;
                        final int color1B = color1 & 0xFF;
                        final int opacity2 = (color2 & 0xFF000000) >>> 24;
                        final int color2R = color2 >>> 16 & 0xFF;
                        final int color2G = color2 >>> 8 & 0xFF;
                        final int color2B = color2 & 0xFF;
                        final float[] colorFilterHSVDummy = new float[3];
                        final float color1Hue, color1Sat, color1Val, color2Hue, color2Sat, color2Val;
                        HsvColorConverter.rgbToHsv(color1R, color1G, color1B, colorFilterHSVDummy);
                        color1Hue = colorFilterHSVDummy[0];
                        color1Sat = colorFilterHSVDummy[1];
                        color1Val = colorFilterHSVDummy[2];
                        HsvColorConverter.rgbToHsv(color2R, color2G, color2B, colorFilterHSVDummy);
                        color2Hue = colorFilterHSVDummy[0];
                        color2Sat = colorFilterHSVDummy[1];
                        color2Val = colorFilterHSVDummy[2];

                        boolean[][] maskData = new boolean[rowCount][width];
                        HsvColorConverter.applyMaskedEffect(argbArray, arrayWidth, left, top, width, rowCount, maskData, opacity1, color1Hue, color1Sat, color1Val, opacity2, color2Hue, color2Sat, color2Val, enabled);
                        final int endX = left + width;
                        final int endY = top + rowCount;
                        final int pruneRight = endX - 1;
                        final int pruneBottom = endY - 1;
                        Processor pathIter;
                        if(!(pathIter = Processor.labelBooleanGrid(maskData, left, top, rowCount, endX, endY, endX - 1, endY - 1, borderExtractors, linkExtractors)).isEmpty())
                        {
                            Processor allPathsSource;
                            (allPathsSource = pathIter.copyAll()).pruneRegion(left, top, pruneRight, pruneBottom);
                            // color3 and color4 are converted only when there are entries to
                            // process. The dummy array can be reused here because color1 and
                            // color2 were already copied into locals.
                            final int opacity3 = (color3 & 0xFF000000) >>> 24;
                            final int opacity4 = (color4 & 0xFF000000) >>> 24;
                            HsvColorConverter.packedRgbToHsv(color3, colorFilterHSVDummy);
                            final float color3Hue = colorFilterHSVDummy[0];
                            final float color3Sat = colorFilterHSVDummy[1];
                            final float color3Val = colorFilterHSVDummy[2];
                            HsvColorConverter.packedRgbToHsv(color4, colorFilterHSVDummy);
                            final float color4Hue = colorFilterHSVDummy[0];
                            final float color4Sat = colorFilterHSVDummy[1];
                            final float color4Val = colorFilterHSVDummy[2];
                            // GradientPainter gets all four colors as an opacity and an HSV
                            // triple, color1 and color2 again as 0..255 channels, and the pruned
                            // bounds.
                            LibUtils.parallelFor(0, allPathsSource.size(), 1, null, new GradientPainter(argbArray, arrayWidth, opacity1, color1Hue, color1Sat, color1Val, opacity2, color2Hue, color2Sat, color2Val, opacity3, color3Hue, color3Sat, color3Val, opacity4, color4Hue, color4Sat, color4Val, left, top, pruneRight, pruneBottom, borderWidth, color1R, color1G, color1B, color2R, color2G, color2B), allPathsSource, -1);
                        }
                        return;
                    }
                    default:
                        // An unsupported variant in mode 3 throws before any buffers are used.
                        throw new IllegalArgumentException(Integer.toString(variant));
                }
            default:
                // Any mode other than 1, 2 or 3 throws with the mode number as the message.
                throw new IllegalArgumentException(Integer.toString(mode));
        }
    }


    /**
     * Without dims, the whole image is processed. With dims, currentTime is used as the left
     * column, maximumTime as the top row, dims[8] as the width and dims[9] as the row count, so
     * dims needs at least ten entries. The same pb is returned in both cases.
     */
    @Override
    public final BitmapFactory process(long pTC, long zTC, BitmapFactory pb, int currentTime, int maximumTime, int[] dims)
    {
        // dst is the array that blendRow changes in place.
        final int[] dst = pb.toPixels(null, true);
        if(dims == null)
        {
            blendRow(dst, pb.width(), 0, 0, pb.width(), pb.height());
        }
        else
        {
            blendRow(dst, pb.width(), currentTime, maximumTime, dims[8], dims[9]);
        }
        // dst is written back through fromArray only for a bitmap that is not animated. pb is
        // returned either way.
        if(!pb.isAnimated())
        {
            pb.fromArray(dst);
        }
        return pb;
    }
}
