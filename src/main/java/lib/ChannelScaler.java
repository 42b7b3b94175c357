package lib;

@SuppressWarnings({"SuspiciousNameCombination", "unused", "RedundantIfStatement"})
/**
 * Provides methods for scaling the individual channels of image pixels.
 */
public final class ChannelScaler implements Listener {
  /**
   * Creates a new filter.
   * @param stride the row length of the pixel array
   * @param width the number of pixels to process in each row
   * @param data the pixels to which to apply the filter
   * @param red, green, blue the scaling factor to apply to the specified channel; alpha uses 255
   */
  public ChannelScaler(int stride, int width, int[] data, int red, int green, int blue) {
    this.sp = stride;
    this.sl = 0;
    this.sw = width;
    this.s = data;
    this.f0 = 255;
    this.f1 = red;
    this.f2 = green;
    this.f3 = blue;
  }

  private final int sp;
  private final int sl;
  private final int sw;
  private final int[] s;
  private final int f0;
  private final int f1;
  private final int f2;
  private final int f3;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    final int srcY = ty * sp;
    for (int x = sl + sw; --x >= 0; ) {
      final int srcMod = srcY + x;
      int srcColor = s[srcMod];
      final int a = MathUtil.min(f0, (srcColor & 0xff000000) >>> 24);
      final int r = MathUtil.min(f1, (srcColor & 0x00ff0000) >>> 16);
      final int g = MathUtil.min(f2, (srcColor & 0x0000ff00) >>> 8);
      final int b = MathUtil.min(f3, (srcColor & 0x000000ff));
      srcColor = ColorSearch.packArgb(a, r, g, b);
      s[srcMod] = srcColor;
    }
  }
}
