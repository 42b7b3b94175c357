package lib;

/**
 * Writes a fixed color into the destination wherever the alpha of the source pixel lies in the range 1..255.
 */
public final class ColorKeyReplacer implements Listener {

  /**
   * Creates a new ColorKeyReplacer.
   * @param src the pixels whose alpha is tested
   * @param dst the pixels to write to
   * @param key the color to write
   */
  public ColorKeyReplacer(int[] src, int[] dst, int key) {
    this.s = src;
    this.a0 = 1;
    this.a1 = 255;
    this.rv = dst;
    this.rb = key;
  }

  private final int[] s;
  private final int a0;
  private final int a1;
  private final int[] rv;
  private final int rb;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    final int srcA0 = a0;
    final int srcA1 = a1;
    int a = (s[ty] & 0xff000000) >>> 24;
    if (MathUtil.inRange(a, srcA0, srcA1)) {
      rv[ty] = rb;
    }
  }
}
