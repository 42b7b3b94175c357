/*
 * Scales the red, green and blue of row j in place in the pixels array given at construction, the
 * row being the stride pixels that start at j*stride.
 */
package lib;

public final class ScaleRgbFilter implements Listener {
    private final int stride;
    private final int[] pixels;
    private final float redScale;
    private final float greenScale;
    private final float blueScale;

    public ScaleRgbFilter(
            int stride,
            int[] pixels,
            float redScale,
            float greenScale,
            float blueScale
    ) {
        this.stride = stride;
        this.pixels = pixels;
        this.redScale = redScale;
        this.greenScale = greenScale;
        this.blueScale = blueScale;
    }

    @Override
    public final void dispatch(int j, final Object err, final Object o) {
        int start = j *stride,
            end = start + stride;
        int pixel;
        for (;start < end; ++start) {
           pixel = pixels[start];
           // Masking with ~0xffffff keeps the alpha bits, and each scaled channel is truncated, so
           // 255 with scale 0.5 becomes 127.
           pixels[start] = ( pixel & ~0xffffff) | ImageFilterUtils.packRgb(
                   (int)(redScale *((pixel >>> 16) & 0xff)),
                   (int)(greenScale *((pixel >>> 8) & 0xff)),
                   (int)(blueScale *(pixel & 0xff))
           );
        }
    }
}
