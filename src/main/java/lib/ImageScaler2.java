package lib;

/**
 * Class to help with scaling images.
 *
 */
public class ImageScaler2 extends ArgbColorUtil {
    /**
     * Nearest-neighbor scale of a srcWidth x srcHeight region into destScaledWidth x
     * destScaledHeight at the destination offsets. Each parallelFor iteration fills one
     * destination row, and dest is returned.
     */
    public static int[] scaleNearest(final int[] src,
                                     final int srcScanlineStride,
                                     final int srcXOffset,
                                     final int srcYOffset,
                                     final int srcWidth,
                                     final int srcHeight,
                                     final int[] dest,
                                     final int destScanlineStride,
                                     final int destXOffset,
                                     final int destYOffset,
                                     final int destScaledWidth,
                                     final int destScaledHeight) {
        // Source pixels per destination pixel. For example, srcWidth 100 and destScaledWidth 40
        // give 2.5, so destination column 3 reads source column 7.
        final double pixelStrideFactor = srcWidth / (double) destScaledWidth;
        final double pixelLineStrideFactor = srcHeight / (double) destScaledHeight;
        final int destStartIndex = destXOffset + destYOffset * destScanlineStride;
        final int srcStartIndex = srcXOffset + srcYOffset * srcScanlineStride;

        LibUtils.parallelFor(0,
                             destScaledHeight,
                             new NearestScaleTask(destStartIndex,
                                                  destScanlineStride,
                                                  destScaledWidth,
                                                  pixelStrideFactor,
                                                  pixelLineStrideFactor,
                                                  dest,
                                                  src,
                                                  srcStartIndex,
                                                  srcScanlineStride));

        return dest;
    }


    private static void scaleBilinear(
            final boolean keepAlpha, final int[] src, final int   srcScanlineStride, final int   srcXOffset,    final int   srcYOffset,
            final int   srcWidth,               final int   srcHeight,          final int[] dst,       final int   dstScanlineStride, final int   destOffset,
            final int   dstWidth,               final int   dstHeight) {

        // Using srcWidth - 1 keeps floor(x) at most srcWidth - 2, so the x + 1 neighbor read by
        // the tasks stays inside the region. For example, 101 scaled to 50 gives 2.0, and column
        // 49 reads columns 98 and 99. The same holds for y.
        final float xScale = (srcWidth - 1) / (float)dstWidth;
        final float yScale = (srcHeight - 1) / (float)dstHeight;

        // keepAlpha chooses between interpolating alpha and forcing every output pixel opaque.
        final Listener dispatchTask = keepAlpha ?
                new BilinearScaleTask(src, srcScanlineStride, srcXOffset, srcYOffset, srcWidth, srcHeight,
                                      dst, dstScanlineStride, destOffset, dstWidth, dstHeight,
                                      xScale, yScale) :
                new BilinearOpaqueTask(src, srcScanlineStride, srcXOffset, srcYOffset, srcWidth, srcHeight,
                                dst, dstScanlineStride, destOffset, dstWidth, dstHeight,
                                xScale, yScale);

        LibUtils.parallelFor(0, dstHeight, dispatchTask);
    }

    /**
     * Scale the image using "pow2" rounds to avoid aliasing what is analyzed.
     *
     * @param  keepAlpha         If true, consider all four channels (assume the image has correct alpha-channel encoding);
     *                           otherwise, discard the high 8 bits from color levels for computations and the final image.
     * @param  bufHint           If non-{@code null}, a buffer to reuse for the intermediate levels rather than instantiate a new one.
     *                           {@code dst} can NOT be used for this, as each mip-mapped scale pass would write over itself.
     *                           If no intermediate level is needed, it is left untouched.
     * @param  src               Source data
     * @param  srcScanlineStride Width of the {@code src} canvas, in pixels
     * @param  srcXOffset        Number of pixels across in the source canvas to begin the scaling operation
     *                           (counting from 0 at the left)
     * @param  srcYOffset        Number of pixels down in the source canvas to begin the scaling operation
     *                           (counting from 0 at the top)
     * @param  srcWidth         Width of the source data
     * @param  srcHeight         Height of the source data
     * @param  dst               Destination canvas pixel data
     * @param  dstScanlineStride Width of the destination canvas, in pixels
     * @param  dstWidth         Width of the resized image (i.e. the desired approximate result)
     * @param  dstHeight         Height of the resized image (i.e. the desired approximate result)
     *
     * @return The intermediate buffer: {@code bufHint}, or the one allocated here.
     */
    public static int[] scaleMipmapped(
            final boolean keepAlpha, int[] bufHint, final int[] src, final int srcScanlineStride, final int srcXOffset,    final int srcYOffset,
            int srcWidth, int srcHeight, final int[] dst, final int dstScanlineStride, int dstWidth, int dstHeight) {

        // Unless the target is smaller than half the source on both axes, a single bilinear pass is done.
        if (dstWidth >= (srcWidth >> 1) || dstHeight >= (srcHeight >> 1)) {
            // Output goes to the start of dst (offset 0) with dstScanlineStride. bufHint is
            // neither allocated nor touched on this path.
            scaleBilinear(keepAlpha, src, srcScanlineStride, srcXOffset, srcYOffset, srcWidth, srcHeight, dst, dstScanlineStride, 0, dstWidth, dstHeight);
            return bufHint;
        }

        /* Create the first level of interpolated (scaled) down samples */
        if (bufHint == null) {
            // All levels sit side by side in one band of srcHeight / 2 rows with stride srcWidth.
            // Their widths srcWidth/2 + srcWidth/4 + ... stay below srcWidth; for example, 800
            // places levels at columns 0, 400 and 600. A supplied bufHint must hold at least this
            // many ints.
            bufHint = new int[srcWidth * (srcHeight >> 1)];
        }

        scaleBilinear(keepAlpha, src, srcScanlineStride, srcXOffset, srcYOffset, srcWidth, srcHeight,
                         /* dst = */ bufHint,
                         /* dstScanlineStride = */ srcWidth,
                         0, srcWidth >> 1, srcHeight >> 1
            );
        // Every level starts on row 0 of the buffer, so only the x offset changes between levels.
        int prevOffsetX = 0, prevOffsetY = 0;
        int prevMipWidth = srcWidth >> 1,    prevMipHeight = srcHeight >> 1;
        int mipWidth = prevMipWidth >>> 1,  mipHeight = prevMipHeight >>> 1;
        final int levelStride = srcWidth;
        // Column where the second level is written, just right of the first.
        int offsetX = srcWidth >> 1;

        /* Keep halving while the next level is still larger than the target on either axis */
        while (mipWidth > dstWidth || mipHeight > dstHeight) {
            scaleBilinear(keepAlpha, bufHint, levelStride, prevOffsetX, prevOffsetY, prevMipWidth, prevMipHeight,
                          /* same buffer, next level to the right */ bufHint, levelStride, offsetX, mipWidth, mipHeight
                );

            /* Update all the level pointers and the reusable buffer index */
            prevOffsetX = offsetX;
            prevMipWidth = mipWidth;
            prevMipHeight = mipHeight;

            mipWidth >>>= 1;
            mipHeight >>>= 1;

            // Moves past the level just written. Its pixels are the source of the next pass, so
            // levels must not overlap.
            offsetX += prevMipWidth;
        }

        /* Spit out the final result */
        scaleBilinear(keepAlpha, bufHint, levelStride, prevOffsetX, prevOffsetY, prevMipWidth, prevMipHeight,
                dst, dstScanlineStride, 0, dstWidth, dstHeight);

        // Returned so the caller can pass it back as bufHint and avoid reallocating.
        return bufHint;
    }


    /**
     * Copies regionHeight rows of regionWidth pixels, one System.arraycopy per row; a height of
     * zero or less copies nothing. Rows go top to bottom, so when src and dest are the same array,
     * destination rows overlapping lower source rows overwrite them before they are read.
     */
    public static int[] copyRegion(final int[] src,    final int   srcScanlineStride,  final int   srcXOffset,    final int   srcYOffset,
                                        final int   regionWidth,    final int   regionHeight,
                                        final int[] dest,   final int   destScanlineStride, final int   destXOffset,   final int   destYOffset) {

        final int srcTerminator = srcYOffset + regionHeight;
        int srcLine = srcYOffset;
        int destLine = destYOffset;

        int srcIndex = srcLine * srcScanlineStride + srcXOffset;
        int destIndex = destLine * destScanlineStride + destXOffset;
        while (srcLine < srcTerminator) {
            System.arraycopy(src, srcIndex, dest, destIndex, regionWidth);

            srcIndex += srcScanlineStride;
            destIndex += destScanlineStride;

            ++srcLine;
        }

        return dest;
    }

}
