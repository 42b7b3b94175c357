/*
 * Builds a width-by-height grid of booleans from packed pixels, filling it row by row in parallel.
 * It answers point lookups with false for any point outside the grid.
 */
package lib;

public final class BoolMask extends ByteSource2 {
    private final boolean[][] mask;
    private final WorkerPool owner;

    public static BoolMask create(int[] p, int stride, int w, int h, int r, int g, int b, int rm, int gm, int bm) {
        boolean[][] c = new boolean[h][w];
        LibUtils.parallelFor(0, h, 1,
                                 new ColorMapTask(w, stride, p, c, r << 16, g << 8, b, rm << 16, gm << 8, bm));
        return new BoolMask(c);
    }

    private BoolMask(boolean[][] mask) {
        this.mask = mask;
        this.owner = null;
    }

    @Override
    public final int getWidth() {
        // Needs at least one row: with h of zero, mask[0] throws.
        return mask[0].length;
    }

    @Override
    public final int getHeight() {
        return mask.length;
    }

    @Override
    public final boolean accepts(int x, int y) {
        if (y < 0 || x < 0 || y >= mask.length || x >= mask[0].length)
            return false;
        return mask[y][x];
    }
}
