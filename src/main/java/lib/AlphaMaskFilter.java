package lib;

/**
 * Scatters the image, or the region the player hands in: each pixel becomes the average of random
 * samples taken between the inner and the outer radius around it. With keepAlpha the samples are
 * weighted by their alpha, so transparent parts stay transparent; otherwise the result is opaque.
 */
public class AlphaMaskFilter extends Effect {
    private final XorShift random = new XorShift();

    @OptionKey(id = 10001102, labelId = 10001103)
    @IntRange(kind = 1, min = 1, max = 64)
    public int samples = 8;

    @OptionKey(id = 10001104, labelId = 10001105)
    @IntRange(kind = 1, min = 0, max = 100)
    public int innerRadius = 0;

    @OptionKey(id = 10001106, labelId = 10001107)
    @IntRange(kind = 1, min = 0, max = 100)
    public int outerRadius = 4;

    @OptionKey(id = 10001108, labelId = 10001109)
    public boolean keepAlpha = true;

    @Override
    public final int getTypeId() {
        return 10001100;
    }

    @Override
    public final boolean isActive(int kind, Environment env) {
        return 118 == kind || 105 == kind;
    }

    @Override
    public final boolean isRenderable() {
        return false;
    }

    @Override
    public final BitmapFactory process(long t, long start, BitmapFactory image, int x, int y, int[] region) {
        int w = region == null ? image.width() : region[8];
        int h = region == null ? image.height() : region[9];
        int[] pixels = image.toPixels(null, true);
        int[] scattered = pixels.clone();
        // The helper walks rows as its outer coordinate, so the row range goes where it names x.
        ImageFilterUtils.applyMaskRegion(pixels, image.width(), keepAlpha, x, y, w, h, innerRadius, outerRadius,
                samples, random, scattered);
        if (!image.isAnimated()) {
            image.fromArray(scattered);
        }
        return image;
    }
}
