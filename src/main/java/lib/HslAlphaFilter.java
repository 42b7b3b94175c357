/*
 * Builds one row of a boolean mask per dispatch call. Each pixel of the int array passed as
 * property is tested against the alpha range a0..a1 and against the six float bounds checked by
 * HsvColorConverter.hsvInRange.
 */
package lib;

final class HslAlphaFilter implements Listener {

  HslAlphaFilter(int maskWidth, int x, int rowLength, int length, boolean[][] output, boolean keep, int minAlpha, int maxAlpha, float minHue, float maxHue, float minSat, float maxSat, float minLum, float maxLum) {
    this.width = maskWidth;
    this.xOffset = x;
    this.stride = rowLength;
    this.rowOffset = length;
    this.mask = output;
    this.invert = keep;
    this.a0 = minAlpha;
    this.a1 = maxAlpha;
    this.f0 = minHue;
    this.f1 = maxHue;
    this.f2 = minSat;
    this.f3 = maxSat;
    this.f4 = minLum;
    this.f5 = maxLum;
  }

  private final int width;
  private final int xOffset;
  private final int stride;
  private final int rowOffset;
  private final boolean[][] mask;
  private final boolean invert;
  private final int a0;
  private final int a1;
  private final float f0;
  private final float f1;
  private final float f2;
  private final float f3;
  private final float f4;
  private final float f5;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    final int[] src = (int[]) property;
    final int sy = ty;
    float[] scratch = new float[3];
    // Walks the row from right to left, starting at (ty + xOffset) * stride + rowOffset; with
    // stride 100, xOffset 2, rowOffset 5 and ty 3, pixel sx reads src[505 + sx].
    for (int sx = width, ysl = (sy + xOffset) * stride + rowOffset; --sx >= 0; ) {
      int value = src[ysl + sx];
      HsvColorConverter.packedRgbToHsv(value, scratch);
      final boolean f = (MathUtil.inRange((value & 0xff000000) >>> 24, a0, a1)) && (HsvColorConverter.hsvInRange(scratch[0], scratch[1], scratch[2], f0, f1, f2, f3, f4, f5));
      // With invert true a pixel that passes both tests is marked true; with invert false it is
      // marked false.
      mask[sy][sx] = invert == f;
    }
  }
}
