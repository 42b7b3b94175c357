/*
 * Recolors the pixels of one Result in a shared ARGB buffer and then blends its edge pixels toward
 * a neighbor's color. dispatch fetches the Result by id from the Processor passed as i and walks
 * its grid of row keys and x offsets. It converts each listed pixel to HSV, always remaps hue,
 * remaps the other channels under the range checks below, and writes the pixel back. It then asks
 * the Result to collect rectangles from its line map. For each rectangle it samples a neighbor
 * chosen by the height code and blends that color into the rectangle's first pixel.
 */
package lib;

public final class GradientPainter implements Listener {
    private final int[] pixels;
    /**
     * Row stride of pixels: a row index times iRadius gives the index of that row's first pixel.
     */
    private final int iRadius;
    /**
     * The hue remap takes rDir, relY, firstRow and original; saturation takes gDir, radial, mod
     * and bordH; value takes bDir, relX, size and prefix2; alpha takes prefix, postfix, outline
     * and minX.
     */
    private final int prefix;
    private final float rDir;
    private final float gDir;
    private final float bDir;
    private final int postfix;
    private final float relY;
    private final float radial;
    private final float relX;
    private final int outline;
    private final float firstRow;
    private final float mod;
    private final float size;
    private final int minX;
    private final float original;
    private final float bordH;
    private final float prefix2;
    private final WorkerPool owner;
    /**
     * gradient, scale, perspective, orientation and angle go to Result.collect. angle also sizes
     * the rectangle list and is the first blendColor argument, and feather and shadeA to shadeE
     * close that argument list.
     */
    private final int gradient;
    private final int scale;
    private final int perspective;
    private final int orientation;
    private final int angle;
    private final int feather;
    private final int shadeA;
    private final int shadeB;
    private final int shadeC;
    private final int shadeD;
    private final int shadeE;

    public GradientPainter(int[] pixels, int iRadius, int prefix, float rDir, float gDir, float bDir, int postfix,
                           float relY, float radial, float relX, int outline, float firstRow, float mod, float size,
                           int minX, float original, float bordH, float prefix2, int gradient, int scale,
                           int perspective, int orientation, int angle, int feather, int shadeA, int shadeB,
                           int shadeC, int shadeD, int shadeE) {
        this.pixels = pixels;
        this.iRadius = iRadius;
        this.prefix = prefix;
        this.rDir = rDir;
        this.gDir = gDir;
        this.bDir = bDir;
        this.postfix = postfix;
        this.relY = relY;
        this.radial = radial;
        this.relX = relX;
        this.outline = outline;
        this.firstRow = firstRow;
        this.mod = mod;
        this.size = size;
        this.minX = minX;
        this.original = original;
        this.bordH = bordH;
        this.prefix2 = prefix2;
        this.gradient = gradient;
        this.scale = scale;
        this.perspective = perspective;
        this.orientation = orientation;
        this.angle = angle;
        this.feather = feather;
        this.shadeA = shadeA;
        this.shadeB = shadeB;
        this.shadeC = shadeC;
        this.shadeD = shadeD;
        this.shadeE = shadeE;
        this.owner = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void dispatch(int id, Object i, Object s) {
        // The cast needs i to be a Processor whose entry at id is a Result.
        Result ss = (Result) ((Processor) i).get(id);
        // Alpha is only remapped when its ranges differ; saturation and value likewise
        if (prefix == outline && postfix == minX) {
            // When the saturation and value pairs are equal, both channels pass through
            // unconverted and only hue is remapped.
            if (gDir == mod && radial == bordH &&
                bDir == size && relX == prefix2) {
            // One scratch array serves every pixel, so the HSV conversion allocates nothing per
            // pixel.
            float hsb[] = new float[3];
            int v = ss.grid.chunks.size;
            while (--v >= 0) {
                int u = ss.grid.chunkSize(v);
                while (--u >= 0) {
                    int c = ss.grid.getKeyAt(v, u);
                    // The grid key is a row index: with iRadius 640, row 3 and offset 10 give pos
                    // 3 * 640 + 10 = 1930.
                    int pix = c * iRadius;
                    IntList indices = (IntList) ss.grid.getValueAt(v, u);
                    int len = indices.size;
                    while (--len >= 0) {
                        int pos = pix + indices.data[len];
                        int rgb = pixels[pos];
                        ColorSearch.packedRgbToHsv(rgb, hsb);
                        rgb = ColorSearch.hsvToRgb(MathUtil.remap(rDir, relY, firstRow, original, hsb[0]),
                                                  hsb[1],
                                                  hsb[2],
                                                  rgb & 0xff000000);
                        pixels[pos] = rgb;
                    }
                }
            }
            } else {
                // All three HSV channels are remapped, while alpha is still copied unchanged.
                float hsb[] = new float[3];
                int v = ss.grid.chunks.size;
                while (--v >= 0) {
                    int u = ss.grid.chunkSize(v);
                    while (--u >= 0) {
                        int c = ss.grid.getKeyAt(v, u);
                        int pix = c * iRadius;
                        IntList indices = (IntList) ss.grid.getValueAt(v, u);
                        int len = indices.size;
                        while (--len >= 0) {
                            int pos = pix + indices.data[len];
                            int rgb = pixels[pos];
                            ColorSearch.packedRgbToHsv(rgb, hsb);
                            rgb = ColorSearch.hsvToRgb(MathUtil.remap(rDir, relY, firstRow, original, hsb[0]),
                                                      MathUtil.remap(gDir, radial, mod, bordH, hsb[1]),
                                                      MathUtil.remap(bDir, relX, size, prefix2, hsb[2]),
                                                      rgb & 0xff000000);
                            pixels[pos] = rgb;
                        }
                    }
                }
            }
        } else {
            // Reached when either alpha pair differs, so alpha is remapped along with hue,
            // saturation and value.
            float hsb[] = new float[3];
            int v = ss.grid.chunks.size;
            while (--v >= 0) {
                int u = ss.grid.chunkSize(v);
                while (--u >= 0) {
                    int c = ss.grid.getKeyAt(v, u);
                    int pix = c * iRadius;
                    IntList indices = (IntList) ss.grid.getValueAt(v, u);
                    int len = indices.size;
                    while (--len >= 0) {
                        int pos = pix + indices.data[len];
                        int rgb = pixels[pos];
                        ColorSearch.packedRgbToHsv(rgb, hsb);
                        rgb = ColorSearch.hsvToRgb(MathUtil.remap(rDir, relY, firstRow, original, hsb[0]),
                                                  MathUtil.remap(gDir, radial, mod, bordH, hsb[1]),
                                                  MathUtil.remap(bDir, relX, size, prefix2, hsb[2]),
                                                  MathUtil.remap(prefix, postfix, outline, minX,
                                                                 (rgb & 0xff000000) >>> 24) << 24);
                        pixels[pos] = rgb;
                    }
                }
            }
        }
        // This pass runs after the recolor, so any neighbor inside this Result's cells is read
        // with its new color.
        IntObjectMap map = ss.getLineMap();
        ObjectList objectlist = new ObjectList(map.size() * angle);
        ss.collect(map, gradient, scale, perspective, orientation, angle, objectlist, null);
        int j = objectlist.size();
        while (--j >= 0) {
            IntRect r = (IntRect) objectlist.get(j);
            // Only the first pixel of each rectangle is written. Its width is also the distance to
            // the sampled neighbor.
            int pos = r.getY() * iRadius + r.x;
            int next = r.width - 1;
            int col;
            // height is a direction code: 1 samples width rows above, 2 below, 4 width pixels to
            // the left and 8 to the right, and any other value throws. With width 3 and code 4,
            // for example, the code reads pixels[pos - 3]. Nothing checks bounds here, so each
            // rectangle must keep its neighbor inside pixels.
            switch (r.height) {
                case 1:
                    col = pixels[pos - r.width * iRadius];
                    break;
                case 2:
                    col = pixels[pos + r.width * iRadius];
                    break;
                case 4:
                    col = pixels[pos - r.width];
                    break;
                case 8:
                    col = pixels[pos + r.width];
                    break;
                default:
                    throw new IllegalArgumentException(r.toString());
            }
            // The neighbor's alpha stays in its top byte while red, green and blue are passed as
            // separate 0..255 values; next is width minus one.
            pixels[pos] = SpanShader.blendColor(angle,
                                               next,
                                               pixels[pos],
                                               col & 0xff000000,
                                               (col >>> 16) & 0xff,
                                               (col >>> 8) & 0xff,
                                               col & 0xff,
                                               feather,
                                               shadeA,
                                               shadeB,
                                               shadeC,
                                               shadeD,
                                               shadeE);
        }
    }
}
