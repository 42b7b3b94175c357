package lib;

/**
 * Picks random opaque colors between a low and a high bound.
 */
public final class PaletteColorPicker {

  public final IntList colorHistory = new IntList();
  private final XorShift colorCounts = new XorShift();
  private int defaultColor;
  private final int lowColor;
  private final int highColor;
  private final int tolerance = 10;

  private PaletteColorPicker(byte ignored) {
    lowColor = ColorSearch.packRgb(0x50, 0x50, 0x50);
    highColor = ColorSearch.packRgb(0xff, 0xff, 0xff);
    defaultColor = 0xff000000;
  }

  /**Creates a new PaletteColorPicker instance. */
  public PaletteColorPicker() {
    this((byte) 0);
  }

  /**
   * Picks a random color between the low and high bounds and makes it opaque.
   * @return a new color value
   */
  public final int nearestColor() {
    int check = defaultColor;
    int value = colorCounts.nextRange(lowColor, highColor);
    final int r = (value >>> 16) & 0xff;
    final int g = (value >>> 8) & 0xff;
    final int b = value & 0xff;
    // walks the history back to the first color that differs beyond the tolerance
    testLoop:
    for (int colorIndex = colorHistory.size; --colorIndex >= 0; ) {
      int testColor = colorHistory.data[colorIndex];
      final int tg = (testColor >>> 8) & 0xff;
      if (MathUtil.abs(r - ((testColor >>> 16) & 0xff)) <= tolerance
          && MathUtil.abs(g - tg) <= tolerance
          && MathUtil.abs(b - (testColor & 0xff)) <= tolerance) {
      } else {
        break testLoop;
      }
    }
    check |= value;
    return check;
  }
}
