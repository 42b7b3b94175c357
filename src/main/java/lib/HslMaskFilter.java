/*
 * Builds one row of a boolean mask per dispatch call from the int array passed as property,
 * testing only each pixel's HSV conversion against three float ranges, with alpha ignored.
 */
package lib;

final class HslMaskFilter implements Listener {
  HslMaskFilter(final int maskWidth, final int x, final int rowLength, final int rowOffset, final boolean[][] output,
                final boolean keep, final float minHue, final float maxHue, final float minSat, final float maxSat, final float minLum, final float maxLum) {
    this.width = maskWidth;
    this.xOffset = x;
    this.stride = rowLength;
    this.rowOffset = rowOffset;
    this.mask = output;
    this.invert = keep;
    this.min0 = minHue;
    this.max0 = maxHue;
    this.min1 = minSat;
    this.max1 = maxSat;
    this.min2 = minLum;
    this.max2 = maxLum;
  }

  private final int width;
  private final int xOffset;
  private final int stride;
  private final int rowOffset;
  private final boolean[][] mask;
  private final boolean invert;
  private final float min0;
  private final float max0;
  private final float min1;
  private final float max1;
  private final float min2;
  private final float max2;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    final int[] src = (int[]) property;
    final int sy = ty;
    // A new three-element buffer on each call receives the converted components, so no two calls
    // share it.
    float[] scratch = new float[3];
    for (int sx = width, ysl = (sy + xOffset) * stride + rowOffset; --sx >= 0; ) {
      int value = src[ysl + sx];
      HsvColorConverter.packedRgbToHsv(value, scratch);
      final boolean f = HsvColorConverter.hsvInRange(scratch[0], scratch[1], scratch[2], min0, max0, min1, max1, min2, max2);
      // The mask cell is true when the range test result equals invert, so invert false marks the
      // pixels outside the ranges.
      mask[sy][sx] = invert == f;
    }
  }
}
