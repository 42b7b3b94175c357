/*
 * Paints one Result into a shared pixel buffer by first filling its cells and then shading its
 * spans through SpanShader.shadeSpans.
 */
package lib;

/**
 * Each dispatch shades the spans of one Result. i must be a Processor that holds that source
 * at index id.
 */
public final class SpanPainter implements Listener {
    private final int[] pixels;
    private final int stride;
    private final int maxY;
    private final int alternateColor;
    private final WorkerPool owner;
    private final int bordH;
    private final int radial;
    private final int size;
    private final int minX;
    private final int firstRow;
    private final int rDir;
    private final int gDir;
    private final int bDir;
    private final int minY;
    private final int maxX;
    private final int mod;

    /**
     * stride is the row width of pixels and maxY goes only to fillCells. The other arguments reach
     * shadeSpans in the same order.
     */
    public SpanPainter(int[] pixels, int stride, int maxY, int alternateColor, int bordH, int radial, int size,
                       int minX, int firstRow, int rDir, int gDir, int bDir, int minY, int maxX, int mod) {
        this.pixels = pixels;
        this.stride = stride;
        this.maxY = maxY;
        this.alternateColor = alternateColor;
        this.bordH = bordH;
        this.radial = radial;
        this.size = size;
        this.minX = minX;
        this.firstRow = firstRow;
        this.rDir = rDir;
        this.gDir = gDir;
        this.bDir = bDir;
        this.minY = minY;
        this.maxX = maxX;
        this.mod = mod;
        this.owner = null;
    }

    @Override
    public final void dispatch(int id, Object i, Object s) {
        Result ss = (Result) ((Processor) i).get(id);
        // Cells are filled first, so the shading step blends over the filled colors and not over
        // whatever the buffer held before.
        ss.fillCells(pixels, stride, maxY);
        // minY, maxX and mod fill both trailing triples of shadeSpans, and owner, which the
        // constructor sets to null, is passed on to Result.collect.
        SpanShader.shadeSpans(pixels, stride, ss, alternateColor, bordH, radial, size, minX, owner, firstRow, rDir,
                              gDir, bDir, minY, maxX, mod, minY, maxX, mod);
    }
}
