/*
 * Steps one pixel's gray level into multiples of gf and writes the result to rv at the same index,
 * or 0xff when the step count equals ma.
 */
package lib;

@SuppressWarnings({"SuspiciousNameCombination", "RedundantIfStatement"})
final class LumaLevels implements Listener {

  LumaLevels(final int colorCount, final float grayLevel, final int labelCount, final int[] labels) {
    this.cc = colorCount;
    this.f0 = 0.0f;
    this.gf = grayLevel;
    this.ma = labelCount;
    this.rv = labels;
  }

  private final int cc;
  private final float f0;
  private final float gf;
  private final int ma;
  private final int[] rv;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    int img = ((int[]) property)[ty];
    final int v = MathUtil.roundToInt(ImageEffects.grayscaleOf((img >>> 16) & 0xff, (img >>> 8) & 0xff, (img & 0xff), cc, f0) / gf);
    // A gray value of 100 with gf 32 gives v 3 and stores 96.
    final int type = v == ma ? 0xff : (int)(v * gf);
    rv[ty] = type;
  }
}
