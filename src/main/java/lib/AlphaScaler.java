package lib;

@SuppressWarnings({"SuspiciousNameCombination", "unused", "RedundantIfStatement"})
/**
 * Scales the channels of every pixel that is not fully transparent by fixed factors.
 */
public final class AlphaScaler implements Listener {
  /**
   * Creates a new filter.
   * @param stride the row length of the pixel array
   * @param width the number of pixels to process in each row
   * @param data the pixels to process
   * @param red, green, blue the factor to apply to each channel; alpha uses 0
   */
  public AlphaScaler(int stride, int width, int[] data, int red, int green, int blue) {
    this.sp = stride;
    this.sl = 0;
    this.sw = width;
    this.s = data;
    this.ma = 0;
    this.f0 = red;
    this.f1 = green;
    this.f2 = blue;
  }

  private final int sp;
  private final int sl;
  private final int sw;
  private final int[] s;
  private final int ma;
  private final int f0;
  private final int f1;
  private final int f2;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    final int srcY = ty * sp;
    for (int x = sl + sw; --x >= 0; ) {
      final int srcMod = srcY + x;
      int srcColor = s[srcMod];
      final int a = (srcColor & 0xff000000) >>> 24;
      if (a == 0) continue;
      final int sa = MathUtil.max(ma, a);
      final int r = MathUtil.max(f0, (srcColor & 0x00ff0000) >>> 16);
      final int g = MathUtil.max(f1, (srcColor & 0x0000ff00) >>> 8);
      final int b = MathUtil.max(f2, (srcColor & 0x000000ff));
      srcColor = ColorSearch.packArgb(sa, r, g, b);
      s[srcMod] = srcColor;
    }
  }
}
