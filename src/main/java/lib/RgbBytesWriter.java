/*
 * Converts one row of packed int pixels per dispatch call into three bytes per pixel in blue,
 * green, red order, dropping the alpha byte.
 */
package lib;

@SuppressWarnings({"SuspiciousNameCombination", "ConstantConditions"})
public final class RgbBytesWriter implements Listener {
  @SuppressWarnings({"ConstantConditions", "ConstantIfStatement"}) public RgbBytesWriter(int dstWidth, int srcStride, int dstStride, int[] src, byte[] dst) {
    left = 0;
    width = dstWidth;
    srcPitch = srcStride;
    dstPitch = dstStride;
    this.src = src;
    offset = 0;
    this.dst = dst;
  }

  private final int left;
  private final int width;
  private final int srcPitch;
  private final int dstPitch;
  private final int[] src;
  private final int offset;
  private final byte[] dst;

  @Override
  public final void dispatch(final int ty, final Object property, final Object cookie) {
    // Source rows start at ty * srcPitch ints and destination rows at ty * dstPitch bytes, so rows
    // stay apart only while dstPitch is at least width * 3.
    for (int x = left, end = left + width, sy = ty * srcPitch, dy = ty * dstPitch; x < end; x++) {
      int pix = src[offset + sy + x];
      final int r = (pix >>> 16) & 0xff;
      final int g = (pix >>> 8) & 0xff;
      final int b = pix & 0xff;
      // Pixel 2 of row 1 with dstPitch 30 lands at bytes 36 to 38.
      final int p = offset + dy + (x * 3);
      dst[p] = (byte) b;
      dst[p + 1] = (byte) g;
      dst[p + 2] = (byte) r;
    }
  }
}
