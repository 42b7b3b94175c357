/*
 * For each row, keeps every pixel's hue and saturation but replaces its HSV value with the
 * neighbour-difference sum scaled by factor. The row's largest value, times 255, is merged under a
 * lock into the shared summax[0].
 */
package lib;

public final class SaliencyTask
implements Listener {
    private final int y;
    private final int x1;
    private final int x2;
    private final float factor;
    private final int[] image;
    private final float[] summax;


    public SaliencyTask(int width, int x1, int x2, float factor, int[] intPixels, float[] summax) {
        // As in EdgeMapTask, the field y holds the row stride.
        this.y = width;
        this.x1 = x1;
        this.x2 = x2;
        this.factor = factor;
        this.image = intPixels;
        this.summax = summax;
    }


    @Override
    public final void dispatch(int task, Object source, Object index) {
        int[] pixels = (int[])source;
        Integer rid = (Integer)index;
        float summax = 0.0f;
        int[] tmp = new int[3];
        float[] hsv = new float[3];
        int i = task * this.y;
        int x2 = this.x2;
        for (int x = this.x1 + 1; x < x2; ++x) {
            int off = i + x;
            int pixel = pixels[off];
            int r = (pixel & 16711680) >>> 16;
            int g = (pixel & 65280) >>> 8;
            int b = pixel & 255;
            int tsum = ImageEffects.neighborDifference(pixels, this.y, off, r, g, b, tmp);
            HsvColorConverter.rgbToHsv(r, g, b, hsv);
            // 765 is 3 × 255. A tsum of 153 with factor 2.0 gives 0.4, and any result above 1.0 is
            // capped at 1.0.
            float value = (float)tsum / 765.0f * this.factor;
            hsv[2] = value = MathUtil.min(1.0f, value);
            this.image[off] = HsvColorConverter.hsvToOpaqueRgb(hsv[0], hsv[1], hsv[2]);
            summax = MathUtil.max(summax, value);
        }
        summax *= 255.0f;
        float[] fArray = this.summax;
        synchronized (fArray) {
            this.summax[0] = MathUtil.max(this.summax[0], summax);
        }
    }

}
