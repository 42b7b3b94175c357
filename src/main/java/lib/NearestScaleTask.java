/*
 * Nearest-neighbour resampling, one destination row per dispatch call: each column x copies the
 * source pixel at the truncated position (x * pixelStrideFactor, row * pixelLineStrideFactor),
 * counted from srcStartIndex. ImageScaler2.scaleNearest sets the factors to srcWidth / destWidth
 * and srcHeight / destHeight and runs the task over rows 0 to destScaledHeight.
 */
package lib;

final class NearestScaleTask implements Listener {
    private final int destArrayIndexToStartWriting;
    private final int destScanlineStride;
    private final int destWidth;
    private final double pixelStrideFactor;
    private final double pixelLineStrideFactor;
    private final int[] dst;
    private final int[] src;
    private final int srcStartIndex;
    private final int srcScanlineStride;


    NearestScaleTask(final int destArrayIndexToStartWriting, final int destScanlineStride,
                     final int destWidth,
                     final double pixelStrideFactor, final double pixelLineStrideFactor,
                     final int[] dst, final int[] src,
                     final int srcStartIndex, final int srcScanlineStride) {
        this.destArrayIndexToStartWriting = destArrayIndexToStartWriting;
        this.destScanlineStride = destScanlineStride;
        this.destWidth = destWidth;
        this.pixelStrideFactor = pixelStrideFactor;
        this.pixelLineStrideFactor = pixelLineStrideFactor;
        this.dst = dst;
        this.src = src;
        this.srcStartIndex = srcStartIndex;
        this.srcScanlineStride = srcScanlineStride;
    }


    @Override
    public final void dispatch(int rowIteration, Object unused1, Object unused2) {
        int destPixelIndex = destArrayIndexToStartWriting + rowIteration * destScanlineStride;
        for(int x = 0; x < destWidth; x++) {
            // The long cast truncates, so srcWidth 10 and destWidth 4 give a factor of 2.5, and x
            // 3 reads column 7 (7.5 truncated).
            double nearestX = (long)(x * pixelStrideFactor);  //find the nearest pixel on the x axis
            double nearestY = (long)(rowIteration * pixelLineStrideFactor); //find the nearest pixel on the y axis
            // srcStartIndex already holds the source x and y offsets, so only the row and column
            // within the region are added here.
            dst[destPixelIndex + x] = src[srcStartIndex + (int)(nearestY * srcScanlineStride + nearestX)];
        }
    }
}
