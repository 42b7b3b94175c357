/*
 * Bilinear resampling that keeps per-pixel alpha: each dispatch call fills one destination row,
 * mapping every column and the row into source coordinates, reading the 2x2 block around that
 * point and blending all four channels with the same weights. The constructor just stores the
 * geometry and scale factors. ImageScaler2.scaleBilinear chooses this task when keepAlpha is true,
 * and scaleMipmapped can hand it one array as both src and dst, reading one mip level and writing
 * the next level to its right.
 */
package lib;

/**
 * Task for scaling an image down via bi-linear interpolation, keeping the alpha channel.
 */
final class BilinearScaleTask implements Listener {
    private final int[] src;

    private final int srcScanlineStride;
    private final int srcXOffset;
    private final int srcYOffset;
    private final int srcWidth;
    private final int srcHeight;

    private final int[] dst;
    private final int dstScanlineStride;
    private final int dstOffset;

    private final int origin;
    private final int width;
    private final int height;

    /**
     * Fractional source step per destination column; with scaleBilinear's (srcWidth - 1) /
     * dstWidth the last column maps below srcWidth - 1, which keeps floor_x + 1 inside the source.
     */
    private final float xScale;
    private final float yScale;

    BilinearScaleTask(final int[] src,   final int srcScanlineStride, final int srcXOffset,    final int srcYOffset,
                      final int   srcWidth,        final int srcHeight,
                      final int[] dst,   final int dstScanlineStride, final int dstOffset,
                      final int   width,           final int height,
                      final float xScale,          final float yScale) {
        this.src = src;
        this.srcScanlineStride = srcScanlineStride;
        this.srcXOffset = srcXOffset;
        this.srcYOffset = srcYOffset;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.dst = dst;
        this.dstScanlineStride = dstScanlineStride;
        this.dstOffset = dstOffset;
        this.origin = 0;
        this.width = width;
        this.height = height;
        this.xScale = xScale;
        this.yScale = yScale;
    }


    /**
     * rowIteration is the destination row and the Object arguments are unused; writes stay within
     * dst[destOffset] through dst[destOffset + width - 1].
     */
    @SuppressWarnings({"PointlessArithmeticExpression", "PointlessBitwiseExpression", "DuplicatedCode"})
    @Override
    public final void dispatch(int rowIteration, Object unused1, Object unused2) {
        /* Fields are copied into locals before the loop. */
        final int[] src = this.src;
        final int srcCanvasWidth = this.srcScanlineStride;
        final int srcXOffset = this.srcXOffset;
        final int srcYOffset = this.srcYOffset;
        final int srcWidth = this.srcWidth;
        final int srcHeight = this.srcHeight;

        final int[] dst = this.dst;
        final int dstScanlineStride = this.dstScanlineStride;
        final int dstOffset = this.dstOffset;

        final int colOrigin = this.origin;
        final int colBound = this.origin + this.width;
        final float xScale = this.xScale;
        final float yScale = this.yScale;

        // dstOffset is a flat index added to every row: stride 100, offset 50 and row 2 start
        // writing at 250.
        int destOffset = rowIteration * dstScanlineStride + dstOffset;
        for (int col = colOrigin; col < colBound; ++col) {
            /* Calculate "best-fitting orthogonal pixel", i.e. the ideal pixel scaled up to line up directly or very close with the currently iterated column and row */
            final float x_0 = col * xScale;
            final float y_0 = rowIteration * yScale;

            // Truncation equals floor for non-negative values: srcWidth 11 and dstWidth 4 give
            // xScale 2.5, so col 1 maps to 2.5, floor_x 2 and relX 0.5.
            final int floor_x = (int)x_0;
            final int floor_y = (int)y_0;

            final float relX = x_0 - floor_x;
            final float relY = y_0 - floor_y;

            /* p00 at (x, y), p10 at (x + 1, y), p01 at (x, y + 1), p11 at (x + 1, y + 1) */
            int base = srcXOffset + (srcYOffset + floor_y) * srcCanvasWidth + floor_x;
            final int p00 = src[base];
            final int p10 = src[base + 1];
            final int p01 = src[base + srcCanvasWidth];
            final int p11 = src[base + srcCanvasWidth + 1];

            final float interpX1 = 1 - relX, interpY1 = 1 - relY;

            // The weights sum to 1; relX 0.5 and relY 0 give w00 0.5, w10 0.5, and w01 and w11 0.
            final float w11 = relX * relY;
            final float w00 = interpX1 * interpY1;
            final float w01 = interpX1 * relY;
            final float w10 = relX * interpY1;

            // Channels are weighted independently, not premultiplied by alpha, so a transparent
            // neighbour's RGB still counts: alpha 255 and 0 with the weights above give 127.5,
            // truncated to 127, while their colors mix half and half.
            dst[destOffset + col] = ImageScaler2.packArgb(
                    (int) (((p00 & 0xff000000) >>> 24) * w00
                            + ((p10 & 0xff000000) >>> 24) * w10
                            + ((p01 & 0xff000000) >>> 24) * w01
                            + ((p11 & 0xff000000) >>> 24) * w11),
                    (int) (((p00 & 0x00ff0000) >>>  16) * w00
                            + ((p10 & 0x00ff0000) >>>  16) * w10
                            + ((p01 & 0x00ff0000) >>>  16) * w01
                            + ((p11 & 0x00ff0000) >>>  16) * w11),
                    (int) (((p00 & 0x0000ff00) >>>  8) * w00
                            + ((p10 & 0x0000ff00) >>>  8) * w10
                            + ((p01 & 0x0000ff00) >>>  8) * w01
                            + ((p11 & 0x0000ff00) >>>  8) * w11),
                    (int) (((p00 & 0x000000ff)) * w00
                            + ((p10 & 0x000000ff)) * w10
                            + ((p01 & 0x000000ff)) * w01
                            + ((p11 & 0x000000ff)) * w11)
            );
        }
    }
}
