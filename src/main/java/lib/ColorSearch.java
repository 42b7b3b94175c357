package lib;

/**
 * Allows searching of bitmaps for colors.
 */
public class ColorSearch extends ColorMatchBase {
  /**
   * Searches a bitmap region for the first pixel whose color falls within the given bounds.
   * @param data the bitmap to search in
   * @param scan the linear span of the bitmap (≥ pitch)
   * @param pitch the width of the area to search
   * @param height the height of the area to search
   * @param minGreen, minBlue the lower green and blue bounds
   * @param maxGreen, maxBlue the upper green and blue bounds
   * @param out the object into which to store the result.
   * @return out, holding the position of the match or (-1, -1) if none was found
   */
  public static IntPoint search(int[] data, int scan, int pitch, int height, int minGreen, int minBlue, int maxGreen, int maxBlue, IntPoint out) {
    minGreen <<= 8;
    maxGreen <<= 8;
    out.set(-1, -1);
    if (pitch == scan) {
      for (int i = 0, n = pitch * height; i < n; ++i) {
        final int pix = data[i];
        if (rgbInRange((pix & 0x00ff0000), (pix & 0x0000ff00), (pix & 0x000000ff), 0, minGreen, minBlue, 0, maxGreen, maxBlue)) {
          out.set(i % scan, i / scan);
          return out;
        }
      }
    } else {
      for (int row = 0, base = row * scan; row < height; base = ++row * scan) {
        for (int i = 0; i < pitch; ++i) {
          final int pix = data[base + i];
          if (rgbInRange((pix & 0x00ff0000), (pix & 0x0000ff00), (pix & 0x000000ff), 0, minGreen, minBlue, 0, maxGreen, maxBlue)) {
            out.set(i, row);
            return out;
          }
        }
      }
    }
    return out;
  }
}
