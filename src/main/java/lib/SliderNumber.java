/*
 * A percent bar drawn as a track with a moving block and the value text at the right. It responds
 * to keys, the wheel and presses but is never focusable. Key codes 3 and 4 step down and up; the
 * wheel steps only when step is positive; a press sets the value from its x position along the
 * track. The track width is the space left of the text and is recorded during paint, so presses
 * before the first paint use the full layout width.
 */
package lib;

public class SliderNumber extends PercentBar {
  /**
   * Track width from the last paint; -1 until the first paint.
   */
  private int cachedWidth = -1;

  public SliderNumber() {
    this.setName("SliderNumber");
  }

  @Override
  public final boolean checkReady() {
    return true;
  }

  @Override
  public final boolean isFocusable() {
    return false;
  }

  @Override
  public final boolean checkState(
      final int keyIndex,
      final boolean handled,
      final boolean inputConnecting) {
    switch (keyIndex) {
      case 3:
        this.stepDown(keyIndex);
        return true;
      case 4:
        this.stepUp(keyIndex);
        return true;
    }

    return super.checkState(keyIndex, handled, inputConnecting);
  }

  @Override
  public boolean resetOption(
      final int token,
      final int x, final int y) {
    // Presses at or left of the track start set minimum; presses at or past its end set maximum.
    if (x <= 0) {
      this.setValue(this.minimum, token, true, true);
    } else if (x >= this.getTrackWidth()) {
      this.setValue(this.maximum, token, true, true);
    } else {
      final double
        startX = (double) this.getTrackWidth(),
        reversePercent = startX / x;
      final long
        rangeMs = this.getRange(),
        stepPercentage = (long) ( rangeMs / reversePercent );

      this.setValue(
          stepPercentage + this.minimum,
          -token,
          true,
          true);
    }

    return true;
  }

  @Override
  public final boolean checkWindow(
      final int w, final int h, final int dx, final int dy) {
    if (this.step > 0L) {
      // A negative vertical amount steps down; any other amount steps up.
      if (h < 0) {
        this.stepDown(w);
      } else {
        this.stepUp(w);
      }

      return true;
    }

    return super.checkWindow(w, h, dx, dy);
  }

  private int getTrackWidth() {
    if (this.cachedWidth < 0) {
      return this.layoutBounds.width;
    }

    return this.cachedWidth;
  }

  @Override
  public void paintContent(final Painter g) {
    g.setFont(this.style.getFont());

    // The value is left-padded to the length of maximum's text, so the text and the track do not
    // shift as the number of digits changes.
    final String text =
        CharScanner.padLeft(
            Long.toString(this.value),
            Long.toString(this.maximum).length());
    final int textX = this.layoutBounds.width - g.measureText(text);
    // The track ends two pixels before the text.
    this.cachedWidth = textX - 2;
    final int blockHeight,
           y = blockHeight = this.layoutBounds.height >> 1;
    g.setStrokeWidth(1);
    g.setColor(this.style.colorSelectedBackground);
    g.drawRect(0, y - (blockHeight >> 1), this.cachedWidth, blockHeight);
    g.setColor(this.style.colorNormal);
    g.drawText(text, textX, 0F);
    final int indicatorHeight = blockHeight;
    // The block is a square half the layout height tall, placed at the fraction of the track that
    // remains after the block's own width.
    g.fillRect(
        (int) ( ( this.cachedWidth - 1 - indicatorHeight ) * this.getFraction() ),
        y - (blockHeight >> 1),
        indicatorHeight,
        blockHeight);
  }
}
