/*
 * For each row, marks pixels whose hue differs from any of the four direct neighbours by more than
 * threshold. An edge pixel receives orgval in image and contributes its HSV value to the row
 * maximum; every other pixel becomes opaque black. The row maximum, scaled by 255, is merged into
 * summax[0], which all tasks share and which is guarded by locking on the array.
 */
package lib;

public final class EdgeMapTask
implements Listener {
    private final int y;
    private final int x1;
    private final int x2;
    private final float threshold;
    private final int[] image;
    private final float[] summax;


    public EdgeMapTask(int width, int x1, int x2, float threshold, int[] intPixels, float[] summax) {
        // The field y holds the row stride passed in as width, not a row index.
        this.y = width;
        this.x1 = x1;
        this.x2 = x2;
        this.threshold = threshold;
        this.image = intPixels;
        this.summax = summax;
    }


    @Override
    public final void dispatch(int task, Object source, Object index) {
        int[] pixels = (int[])source;
        Integer rid = (Integer)index;
        float summax = 0.0f;
        float[] hsv = new float[3];
        float[] hsv2 = new float[3];
        // Rows above and below are read at off - y and off + y, so task must be neither the first
        // nor the last pixel row.
        int i = task * this.y;
        int x2 = this.x2;
        // Columns x1 and x2 are skipped, which keeps the left and right reads within the row span.
        for (int x = this.x1 + 1; x < x2; ++x) {
            int off = i + x;
            HsvColorConverter.packedRgbToHsv(pixels[off], hsv);
            // largest hue difference to the four direct neighbours
            HsvColorConverter.packedRgbToHsv(pixels[off - this.y], hsv2);
            float hdif = MathUtil.abs(hsv[0] - hsv2[0]);
            HsvColorConverter.packedRgbToHsv(pixels[off + this.y], hsv2);
            float hdif2 = MathUtil.abs(hsv[0] - hsv2[0]);
            if (hdif2 > hdif) {
                hdif = hdif2;
            }
            HsvColorConverter.packedRgbToHsv(pixels[off - 1], hsv2);
            hdif2 = MathUtil.abs(hsv[0] - hsv2[0]);
            if (hdif2 > hdif) {
                hdif = hdif2;
            }
            int orgval = pixels[off + 1];
            HsvColorConverter.packedRgbToHsv(orgval, hsv2);
            hdif2 = MathUtil.abs(hsv[0] - hsv2[0]);
            if (hdif2 > hdif) {
                hdif = hdif2;
            }
            if (hdif > this.threshold) {
                this.image[off] = orgval;
                summax = MathUtil.max(summax, hsv[2]);
                continue;
            }
            this.image[off] = -16777216;
        }
        summax *= 255.0f;
        float[] fArray = this.summax;
        synchronized (fArray) {
            this.summax[0] = MathUtil.max(this.summax[0], summax);
        }
    }

}
