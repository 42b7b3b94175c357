/*
 * Paints a line thickness pixels tall in colorDisabled and, below it, a strip thickness/2 tall in
 * colorDisabledBackground, both across the full layout width. Its height is thickness +
 * thickness/2, so a thickness of 1 gives 1 pixel and no second strip, while zero or less paints
 * nothing.
 */
package lib;

/** A horizontal line. */
public final class Separator extends Action {
  private final int thickness;

  public Separator(int thickness) {
    setName("HLine");
    this.thickness = thickness;
  }

  public Separator() {
    this(1);
    style.setMargin(6, 6, 2, 2, false);
  }

  @Override
  public final Style createStyle() {
    return super.createStyle().setColors(0x123456, 0x123456, 0x123456, 0x123456, 0xffcccccc, 0xffffffff);
  }

  @Override
  public final void paintContent(Painter graphics) {
    if (thickness <= 0) return;
    graphics.setColor(style.colorDisabled);
    graphics.fillRect(0, 0, layoutBounds.width, thickness);
    graphics.setColor(style.colorDisabledBackground);
    graphics.fillRect(0, thickness, layoutBounds.width, thickness / 2);
  }

  @Override
  public final int measureWidth(Renderer graphics, int g, int whichSide, int h, int i) {
    switch (whichSide) {
      // On side 1 the width is 1; otherwise the g argument is returned unchanged.
      case 1: return 1;
      default: return g;
    }
  }

  @Override
  public final int measureHeight(Renderer graphics, int g, int whichSide, int h, int i) {
    return thickness + (thickness / 2);
  }
}
