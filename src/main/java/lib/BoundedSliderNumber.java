/*
 * A slider number that wraps around: stepping up from maxValue or beyond jumps to minValue instead
 * of stepping. Painting draws a line, a circle near the right edge and the value text, all sized
 * from pos, which measureWidth sets to half the font height. measureWidth must therefore run
 * before paintContent. resetOption chooses the step direction by comparing its second argument
 * with half the layout width.
 */
package lib;

public final class BoundedSliderNumber extends SliderNumber {
  private int pos = 0;
  private final int padding = 2;
  public long minValue = 0L;
  public long maxValue = Long.MAX_VALUE;
  private boolean ready = false;

  @Override
  public final void paintContent(final Painter g) {
    g.setFont(this.style.getFont());
    g.setStrokeWidth(2);
    // pos is half the font height; the text starts at twice pos and the circle's radius is half of
    // pos, e.g. font height 20 gives pos 10, text at x 20 and radius 5.
    final int
      halfHeight =  this.pos,
      pos = ( halfHeight << 1),
      halfHeight2 = halfHeight >> 1;
    g.drawLine(0, halfHeight, halfHeight, halfHeight);
    g.drawCircle(
      this.bounds.width - this.style.marginLeft - halfHeight,
                                    halfHeight,
                                    halfHeight2);
    g.drawText(Long.toString(this.value), pos, 0F);
  }

  @Override
  public final void stepUp(final int millisElapsed) {
    // At or above maxValue the value wraps to minValue, e.g. maxValue 10 and value 10 gives
    // minValue.
    if (this.value >= this.maxValue) {
      this.setValue(this.minValue, millisElapsed, true, true);
      return;
    }

    super.stepUp(millisElapsed);
  }

  @Override
  public final void stepDown(final int millisElapsed) {
    if (this.value > this.maxValue) {
      this.setValue(-this.minValue, millisElapsed, true, true);
      return;
    }

    super.stepDown(millisElapsed);
  }

  @Override
  public final boolean resetOption(final int millisElapsed,
  final int ticksElapsed, final int numTicks) {
    if (ticksElapsed < this.layoutBounds.width / 2) {
      this.stepDown(-millisElapsed);
      return true;
    }

    this.stepUp(-millisElapsed);
    return true;
  }

  @Override
  public final int measureWidth(final Renderer g,
  final int groupIndex,
  final int optionIndex,
  final int optionIndexBase,
  final int optionValue) {
    g.useFont(this.style.getFont());
    this.pos = g.getHeight3() >> 1;
    // Two font heights plus the text width of maximum, e.g. height 20 and text 40 wide gives 80.
    return ( g.getHeight3() << 1 ) + g.measureText(Long.toString(this.maximum));
  }
}
