/*
 * A level meter that draws one vertical bar per channel. recordSample keeps each channel's peak,
 * and when channel 0 reports after the update interval, the peaks move into previous, which is
 * what paint draws; a fresh peak window then starts and the bar area is relaid out. Heights are
 * scaled so that max reaches baseY. Bars above 95% of max use warnColor and bars above max use
 * alertColor. An optional label supplies one character per bar, drawn under it.
 */
package lib;

import java.util.Arrays;

public final class VolumeSlider extends Action {
  private final String label;
  /**
   * Length of each peak window, read from the app config key volume_slider_time_ms, with 100 as
   * the default.
   */
  private long updateIntervalMs;
  /**
   * Meter height, counted in bar widths.
   */
  private int rowCount = 10;
  private int barColor;
  private int warnColor;
  private int alertColor;
  /**
   * Peaks from the last finished window; paint draws these.
   */
  private long[] previous = new long[0];
  /**
   * Peaks of the current window, one per channel.
   */
  public long[] samples = new long[0];
  public long max = 0L;
  /**
   * Bars above this value change color.
   */
  private long threshold = 0L;
  private long nextUpdateTime = 0L;
  /**
   * Pixels per sample unit, baseY / max; recomputed when max or the bounds change.
   */
  private double scale;
  /**
   * barWidth is the font height from measureWidth; it also sets the height of the label row.
   */
  private int
    barWidth = 0,
    baseY = 0;
  private final IntRect updater = new IntRect();

  public VolumeSlider(final String label) {
    this.label = label;
    this.setName("VolumeSlider");
    this.barColor = this.style.colorNormal;
    this.warnColor = this.style.colorSelected;
    this.alertColor = this.style.colorDisabled;
    this.updateIntervalMs = ((Integer) JsonConfigLoader.lookupOrDefault(
        "app", "volume_slider_time_ms", Integer.valueOf(100))).intValue();
  }

  @Override
  public final Style createStyle() {
    return super.createStyle()
        .setColors(
            0xff00ff00,
            0x123456,
            0xffff00ff,
            0x123456,
            0xffff0000,
            0x123456,
            false);
  }

  @Override
  public final boolean checkReady() {
    return false;
  }

  @Override
  public final boolean isFocusable() {
    return false;
  }

  public final VolumeSlider setSampleCount(
      final int totalSamples) {
    // The same count keeps both arrays and their data; a new count starts both arrays at zero.
    if (totalSamples == this.samples.length) {
      return this;
    }

    this.previous = new long[totalSamples];
    this.samples = new long[totalSamples];
    this.invalidate();
    return this;
  }

  public final void setMax(final long maximum) {
    this.max = maximum;
    // For example, max 1000 gives a threshold of 950.
    this.threshold = (long) ( maximum * 0.95F);
    this.updateScale();
  }

  public final void recordSample(
      final long val, final int longIndex) {
    // Only a larger value replaces the stored peak, so each window keeps its maximum.
    if (val > this.samples[longIndex]) {
      this.samples[longIndex] = val;
    }

    final long now;

    // Channel 0 drives the window: once it reports after nextUpdateTime, the peaks are published
    // to previous and samples is reset.
    if (longIndex == 0 && this.nextUpdateTime < ( now = System.currentTimeMillis() )) {
      System.arraycopy(this.samples, 0,
          this.previous, 0, this.samples.length);
      Arrays.fill(this.samples, 0L);
      this.nextUpdateTime = now + this.updateIntervalMs;
      // Only the bar area, from the top down to baseY, is marked for redraw; the label row is left
      // out.
      this.updater.set(
          this.layoutBounds.x, this.layoutBounds.getY(),
          this.layoutBounds.width,
          this.baseY);
      this.relayout(this, this.updater);
    }
  }

  private void updateScale() {
    this.scale = ( (double) this.baseY ) / this.max;
  }

  @Override
  public final void paintContent(final Painter g) {
    int spacing, barWidth, n, length, xOffset, height, y;

    if (( n = ( length = this.samples.length ) ) <= 0) {
      return;
    }

    g.setFont(this.style.getFont());
    // Each bar gets an equal slot of the width with a one-pixel gap, e.g. width 100 with 4
    // channels gives slots of 25 and bars of 24.
    barWidth = ( xOffset = ( spacing = this.layoutBounds.width / n ) ) - 1;
    y = this.baseY;

    for (int index = n, xIndex; --index >= 0; ) {
      xIndex = xOffset * index;

      // six channels are shown in a fixed order
      if (length == 6) {
        switch (index) {
          case 0:
            xIndex = xOffset;
            break;
          case 1:
            xIndex = 4 * xOffset;
            break;
          case 4:
            xIndex = 0;
            break;
        }
      }

      final long barHeight = this.previous[index];
      height = (int) ( barHeight * this.scale );
      int topY = y - height;

      // For example, with max 1000, a value of 900 uses barColor, 970 uses warnColor and 1200 uses
      // alertColor.
      if (barHeight > this.threshold) {
        if (barHeight > this.max) {
          g.setColor(this.alertColor);
        } else {
          g.setColor(this.warnColor);
        }
      } else {
        g.setColor(this.barColor);
      }

      g.fillRect(xIndex, topY, barWidth, height);

      // Labels are drawn only where the clip reaches the label cell below the bar.
      if (
          this.label != null &&
          g.hitClip(xIndex, this.baseY, xOffset, xOffset)) {
        final String text;

        // Bars beyond the label's length are numbered from 1, e.g. index 5 with a 3-character
        // label shows "6".
        if (index >= this.label.length()) {
          text = new String( Conversions.toDecimalChars(index + 1) );
        } else {
          text = this.label.substring(index, index + 1);
        }

        final int dx;
        // The text is centred under the bar, on the baseY line.
        g.drawText(
            text,
            xIndex + ( ( dx = ( barWidth - g.measureText(text) ) ) / 2),
            y);
      }
    }
  }

  @Override
  public final int measureWidth(
      final Renderer g,
      final int groupID,
      final int index,
      final int pointIndex,
      final int levelPoint0To100) {
    g.useFont(this.style.getFont());
    this.barWidth = g.getHeight3();
    // The natural width is one font height per channel; measureHeight uses the same barWidth, so
    // this must run first.
    return this.barWidth * this.samples.length;
  }

  @Override
  public final int measureHeight(
      final Renderer g,
      final int groupID,
      final int index,
      final int pointIndex,
      final int levelPoint0To100) {
    return this.barWidth * this.rowCount;
  }

  @Override
  public final void onBoundsChanged(final int clipOffX,
  final int clipOffY,
  final int clipWidth,
  final int clipHeight) {
    super.onBoundsChanged(clipOffX, clipOffY, clipWidth, clipHeight);

    // Without a label the bars use the full height; with one, a row one bar width tall is kept at
    // the bottom for it.
    if (this.label == null) {
      this.baseY = this.layoutBounds.height;
    } else {
      this.baseY = this.layoutBounds.height - this.barWidth;
    }

    // The scale depends on baseY, so it is recomputed here.
    this.updateScale();
  }

  @Override
  public final void refresh(
      final boolean styleClass, final boolean f) {
    super.refresh(styleClass, f);

    // Colors are read again from the style only when f is true and a style exists.
    if (!f || this.style == null) {
      return;
    }

    this.barColor = this.style.colorNormal;
    this.warnColor = this.style.colorSelected;
    this.alertColor = this.style.colorDisabled;
  }
}
