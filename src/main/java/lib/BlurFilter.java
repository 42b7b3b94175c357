package lib;

/**
 * Blurs the image, or the region the player hands in, with a box blur of the given radius.
 */
public class BlurFilter extends Effect {
    @OptionKey(id = 10001092, labelId = 10001093)
    @IntRange(kind = 1, min = 0, max = 100)
    public int radius = 3;

    @Override
    public final int getTypeId() {
        return 10001090;
    }

    @Override
    public final boolean isActive(int kind, Environment env) {
        return 118 == kind || 105 == kind;
    }

    @Override
    public final boolean isRenderable() {
        return false;
    }

    /**
     * Without a region the whole image is blurred; otherwise a region[8] by region[9] rectangle at
     * (x, y).
     */
    @Override
    public final BitmapFactory process(long t, long start, BitmapFactory image, int x, int y, int[] region) {
        int w = region == null ? image.width() : region[8];
        int h = region == null ? image.height() : region[9];
        int[] pixels = image.toPixels(null, true);
        ImageFilterUtils.gaussianBlur(pixels, image.width(), x, y, w, h, radius);
        if (!image.isAnimated()) {
            image.fromArray(pixels);
        }
        return image;
    }
}
