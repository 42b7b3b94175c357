/*
 * Resamples a source rectangle of packed 32-bit pixels into a destination rectangle, one
 * destination row per dispatch call, blending the 2x2 source block around each mapped point with
 * bilinear weights and writing alpha 0xff. The constructor only stores the geometry and scale
 * factors, and dispatch walks the columns of one row. ImageScaler2.scaleBilinear builds this task
 * when keepAlpha is false and runs it through LibUtils.parallelFor over rows 0 to dstHeight.
 */
package lib;

/**
 * Task for scaling an image down via bi-linear interpolation, writing fully opaque pixels.
 */
final class BilinearOpaqueTask implements Listener {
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
     * Source pixels advanced per destination column. scaleBilinear passes (srcWidth - 1) /
     * dstWidth, so the last column maps below srcWidth - 1 and the right neighbour floor_x + 1
     * stays inside the source width; yScale bounds floor_y + 1 the same way.
     */
    private final float xScale;
    private final float yScale;

    BilinearOpaqueTask(final int[] src,   final int srcScanlineStride, final int srcXOffset,    final int srcYOffset,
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
     * rowIteration is the destination row and both Object arguments are ignored. A call writes
     * only width entries of that row, starting at destOffset, so rows do not overlap while
     * dstScanlineStride is at least width.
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

        int destOffset = rowIteration * dstScanlineStride + dstOffset;
        for (int col = colOrigin; col < colBound; ++col) {
            /* Calculate "best-fitting orthogonal pixel", i.e. the ideal pixel scaled up to line up directly or very close with the currently iterated column and row */
            final float x_0 = col * xScale;
            final float y_0 = rowIteration * yScale;

            // The int cast truncates, which equals floor for these non-negative coordinates:
            // xScale 2.5 and col 1 give x_0 2.5, floor_x 2 and relX 0.5.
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

            // The four weights sum to 1; relX 0.25 and relY 0.5 give w00 0.375, w10 0.125, w01
            // 0.375 and w11 0.125.
            final float w11 = relX * relY;
            final float w00 = interpX1 * interpY1;
            final float w01 = interpX1 * relY;
            final float w10 = relX * interpY1;

            // Each channel is masked, shifted down to 0..255, weighted and truncated: red bytes
            // 100, 200, 100, 200 with those weights give 37.5 + 25 + 37.5 + 25 = 125. Source alpha
            // is never read, and the OR sets the top byte to 0xff whatever packRgb leaves there.
            dst[destOffset + col] = 0xff000000 | ImageScaler2.packRgb(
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
