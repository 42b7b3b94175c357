/*
 * Holds a static helper that turns a Result's line map into rectangles and blends the first pixel
 * of each rectangle in a stride-addressed buffer.
 */
package lib;

public final class SpanShader extends ColorSearch {
    // Collects the spans of the source and shades the first pixel of each span in place.
    static void shadeSpans(int[] pixels, int stride, Result source, int alternateColor, int bordH, int radial,
                           int size, int minX, WorkerPool owner, int firstRow, int rDir, int gDir, int bDir,
                           int minY, int maxX, int mod, int minY2, int maxX2, int mod2) {
        IntObjectMap handles = source.getLineMap();
        // The initial capacity is the number of line-map entries times minX.
        ObjectList rect = new ObjectList(handles.size() * minX);
        source.collect(handles, alternateColor, bordH, radial, size, minX, rect, owner);
        int j = rect.size();
        // Rectangles are handled from last to first and each writes one pixel. The order therefore
        // matters only where two rectangles start at the same index, in which case the later one
        // blends over the earlier result.
        while (--j >= 0) {
            IntRect rect2 = (IntRect) rect.get(j);
            // Index of the span's start: with stride 800, y 2 and x 5 it is 2 * 800 + 5 = 1605.
            // Rectangle height is not read here.
            int prefix = rect2.getY() * stride + rect2.x;
            // The current pixel and the width minus one are passed together with the caller's
            // color and shading arguments, and the result overwrites that pixel.
            pixels[prefix] = blendColor(minX,
                                       rect2.width - 1,
                                       pixels[prefix],
                                       firstRow,
                                       rDir,
                                       gDir,
                                       bDir,
                                       minY,
                                       maxX,
                                       mod,
                                       minY2,
                                       maxX2,
                                       mod2);
        }
    }
}
