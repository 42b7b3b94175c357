package lib;

/**
 * Like SpanPainter, but the fade is keyed on a color range (low and high 0..255 channels) rather
 * than one color. Each dispatch fills region id of the Processor with the replacement color and
 * shades its border spans.
 */
public final class ShadowTaskB implements Listener {
    private final int[] pixels;
    private final int stride;
    private final int replacement;
    private final int left, top, right, bottom, border;
    private final int alpha, red, green, blue;
    private final int lowRed, lowGreen, lowBlue, highRed, highGreen, highBlue;

    public ShadowTaskB(int[] pixels, int stride, int replacement, int left, int top, int right, int bottom,
                       int border, int alpha, int red, int green, int blue, int lowRed, int lowGreen, int lowBlue,
                       int highRed, int highGreen, int highBlue) {
        this.pixels = pixels;
        this.stride = stride;
        this.replacement = replacement;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.border = border;
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.lowRed = lowRed;
        this.lowGreen = lowGreen;
        this.lowBlue = lowBlue;
        this.highRed = highRed;
        this.highGreen = highGreen;
        this.highBlue = highBlue;
    }

    @Override
    public final void dispatch(int id, Object i, Object s) {
        Result ss = (Result) ((Processor) i).get(id);
        ss.fillCells(pixels, stride, replacement);
        SpanShader.shadeSpans(pixels, stride, ss, left, top, right, bottom, border, null, alpha, red, green, blue,
                              lowRed, lowGreen, lowBlue, highRed, highGreen, highBlue);
    }
}
