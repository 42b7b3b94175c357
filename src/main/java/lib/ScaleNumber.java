/*
 * A slider drawn as a ruler. A cached bitmap holds the baseline and tick marks, and on top of it a
 * triangular thumb marks the current value while small arrows mark values stored per color in
 * valueMap. Markers are added, tested and removed at the current value for a given color, and each
 * change releases the cached bitmap so the next paint rebuilds it; bounds changes release it too.
 * When owner is set, paint asks it through call for the text shown beside the thumb; call formats
 * the value and the maximum as durations.
 */
package lib;

import java.util.Map;

public class ScaleNumber extends SliderNumber implements ResultCaller {
  /**
   * Maps each color to a list of Long marker values; the keys are used directly as paint colors.
   */
  public final IntObjectMap valueMap;
  /**
   * When set, its call supplies the text drawn beside the thumb.
   */
  public ScaleNumber owner;
  private boolean dirty3;
  /**
   * Bitmap of the ruler, built on the first paint and released whenever markers or bounds change.
   */
  private BitmapFactory cachedLayer;

  public ScaleNumber() {
    this.valueMap = new IntObjectMap();
    this.setName("ScaleNumber");
    this.hintCode = 1;
  }

  @Override
  public final Style createStyle() {
    final Style c;
    // Adds a one-pixel border in the base border color and some margin, and clears the padding.
    return ( c = super.createStyle()).setBorder(1, 0, c.borderColor)
        .setMargin(2, 2, 4, 4, false)
        .setPadding(0, 0, 0, 0, false);
  }

  /** Sets the step of keys and wheel; 0 leaves the wheel to the base class. */
  public final ScaleNumber setStep(final long step, final boolean layout) {
    this.step = step;
    if (layout) {
      this.relayout(this, null);
    }
    return this;
  }

  public final ScaleNumber setFloor(final long min, final boolean layout) {
    this.setMinimum(min, layout);
    return this;
  }

  public final ScaleNumber addValue(final long value) {
    // This sets the current value; markers are added with addCurrent.
    this.setValue(value);
    return this;
  }

  /** Value changes go to listener, with data as the context. */
  public final ScaleNumber setOwners(final Listener listener, final Object data) {
    this.createItem(listener, data);
    return this;
  }

  public final IndexedList getLevel(final int colorIndex) {
    return (IndexedList) this.valueMap.get(colorIndex);
  }

  public final IndexedList getLevelAt(final int entryIndex) {
    // entryIndex is a position in the map's storage, not a color; use it with valueMap.size and
    // keys to walk all colors.
    return (IndexedList) this.valueMap.values[entryIndex];
  }

  private void addValue(final Integer colorIndex, final long value,
  final boolean relayout) {
    Chainable list;
    
    // A color's list is created the first time a marker is added for it.
    if (( list = (Chainable) this.valueMap.get(colorIndex.intValue()) ) == null) {
      list = new ArrayVector();
      this.valueMap.set(colorIndex.intValue(), list);
    }

    list.add(Long.valueOf(value));

    // Batch loads pass false here and lay out once at the end.
    if (relayout) {
      this.releaseLayer();
      this.relayout(this, null);
    }
  }

  public final void addCurrent(final Integer colorIndex) {
    this.addValue(colorIndex, this.value, true);
  }

  public final boolean hasValue(final Integer colorIndex) {
    Chainable list;

    // True only if this color already has a marker at the current value.
    if (
        ( list = (Chainable) this.valueMap.get(colorIndex.intValue()) ) == null ||
        ! list.contains(this.value)) {
      return false;
    }

    return true;
  }

  public final void removeValue(final Integer colorIndex) {
    final long value = this.value;
    this.releaseLayer();
    final Chainable list;

    if (
        ( list = (Chainable) this.valueMap.get(colorIndex.intValue()) ) != null) {
      list.removeElement(value);
      
      // A color whose last marker is removed is dropped from the map, so no empty lists are kept.
      if (list.isEmpty()) {
        this.valueMap.remove(colorIndex);
      }

      this.relayout(this, null);
    }
  }

  public final void loadValues(final ObjectMap src) {
    this.releaseLayer();

    // Keys are Integer colors and values are lists of Long; each marker is added without relayout,
    // and layout then runs once.
    for (final Map.Entry entry : (Iterable<Map.Entry>) src.entrySet()) {
      for (int i = 0, n = ( (Chainable) entry.getValue() ).size(); i < n; i++) {
        this.addValue(
          (Integer) entry.getKey(),
          (Long) ( ( (Chainable) entry.getValue() ).get(i) ),
          false);
      }
    }

    this.relayout(this, null);
  }

  public final void saveValues(final ObjectMap dst) {
    // Empties dst first, so markers saved into it earlier do not stay.
    dst.reverse();

    // Writes one entry per color with its marker list.
    for (int i = 0, n = this.valueMap.size; i < n; i++) {
      dst.putEntry(
        this.valueMap.keys[i],
        ((ObjectList) this.valueMap.values[i]).copy(true));
    }
  }



  /** The bar itself, whose range is the length of what it spans. */
  public final ScaleNumber getRangeBar() {
    return this;
  }

  public final void clearAll(final boolean relayout) {
    this.releaseLayer();
    this.valueMap.clearValues();

    if (relayout) {
      this.relayout(this, null);
    } else {
      // Without relayout, only a layout request is made.
      this.requestLayout(false);
    }
  }

  private void releaseLayer() {
    if (this.cachedLayer == null) {
      return;
    }

    this.cachedLayer.release();
    this.cachedLayer = null;
  }

  @Override
  public final void paintContent(final Painter g) {
    g.setFont(this.style.getFont());
    final long range = this.getRange();
    final int
      w = this.layoutBounds.width,
      h = this.layoutBounds.height,
      percentH50 = LibUtils.percentOfInt(this.layoutBounds.height, 50),
      percentH40 = LibUtils.percentOfInt(this.layoutBounds.height, 40),
      percentH30 = LibUtils.percentOfInt(this.layoutBounds.height, 30),
      thumbWidth = LibUtils.percentOfInt(g.getWidth(), 80),
      thumbHeight = LibUtils.percentOfInt(g.getWidth(), 70);

    // The ruler is drawn once into a bitmap one pixel wider than the layout, so the end line at x
    // = w fits inside it.
    if (this.cachedLayer == null) {
      this.cachedLayer = BitmapFactory.create(
              this.layoutBounds.width + 1, this.layoutBounds.height, 256, true);
      final Painter layer = this.cachedLayer.getFormat();
      layer.setFont(this.style.getFont());
      layer.setColor(g.getColor());
      // The end lines reach up half the height from the bottom.
      layer.drawLine(0, h - percentH50, 0, h);
      layer.drawLine(w, h - percentH50, w, h);
      layer.drawLine(0, h, w, h);

      // the scale is split into intervals, each split into ticks
      double
        ticksPerInterval = 10D,
        intervalWidth = 60D,
        intervalCount,
        tickWidth,
        intervalOffset,
        secs;
      int intervals, tickCount, halfNSecs;

      // There is one interval per 60 pixels, stretched to fill the width: w = 300 gives 5
      // intervals of 60 with 10 ticks of 6. Below two intervals, ticks narrower than 6 pixels
      // switch to 5 per interval, e.g. w = 50 gives 5 ticks of 10 in a single interval.
      if (( intervalCount = w / 60D ) > 1D) {
        tickWidth = ( intervalWidth = ( (double) w ) / ( (int) intervalCount ) ) / 10D;
      } else if (
          ( tickWidth = w / 10D ) < 6D) {
        ticksPerInterval = 5D;
        tickWidth = w / 5D;
      }

      intervals = MathUtil.max(1, (int) intervalCount);
      tickCount = (int) ticksPerInterval;
      halfNSecs = tickCount / 2;

      for (int i = 0; i < intervals; i++) {
        intervalOffset = i * intervalWidth;

        for (int k = 0; k < tickCount; k++) {
          secs = intervalOffset + ( k * tickWidth );

          // With ten ticks per interval the middle tick is taller, reaching 40% of the height; the
          // others reach 30% and interval starts reach 50%.
          if (k == halfNSecs && ticksPerInterval > 5D) {
            layer.drawLine((int) secs, h - percentH40, (int) secs, h);
          } else {
            layer.drawLine((int) secs, h - percentH30, (int) secs, h);
          }
        }

        layer.drawLine((int) intervalOffset, h - percentH50, (int) intervalOffset, h);
      }

      layer.reset();
    }

    g.drawImage(this.cachedLayer, 0, 0);
    final long value = this.value;
    final int[] x = new int[3],
                y = new int[3];
    // The thumb's point sits at the value's share of the width, e.g. w 200, range 100 and value 25
    // give x 50. The thumb's size comes from percentages of g.getWidth().
    x[2] = (int) ( ( ( (double) w ) / range ) * value);
    x[1] = x[2] - (thumbWidth / 2);
    x[0] = x[2] + (thumbWidth / 2);
    x[1] = x[2] - (thumbWidth / 2);
    y[0] = 0;
    y[1] = 0;
    y[2] = thumbHeight;
    // The triangle has its base along the top edge and its point thumbHeight below, at the value.
    g.fillPolygon(x, y);
    final long theValue = this.value;

    if (this.owner != null) {
      final TextBuffer tw = (TextBuffer) this.owner.call(
        0, this.value, this);

      // The text goes on the side away from the thumb: on the left once the value is past half the
      // range.
      if (theValue > range / 2L) {
        // display on left
        g.drawChars(tw.buffer, 0, tw.length, 0, 0);
      } else {
        // display on right
        g.drawChars(
          tw.buffer, 0, tw.length,
          this.layoutBounds.width - g.measure(tw.buffer, 0, tw.length), 0);
      }
    }

    g.setColor(this.style.colorSelected);

    for (int i = this.valueMap.size - 1; i >= 0; i--) {
      g.setColor(this.valueMap.keys[i]);
      final Chainable list = (Chainable) this.valueMap.values[i];
      final long max = this.maximum;
      final int
        migImgTriHeight8 = percentH30,
        divLineHeight = percentH50,
        w1 = w;
      final long range1 = max;
      final Painter g1 = g;
      final Chainable list1 = list;
      for (int k = list1.size() - 1, x2; k >= 0; k--) {
        // Markers are placed against maximum, not range, e.g. w 200, maximum 100 and marker 30
        // give x 60. Each marker is a vertical line to half height with two short slants meeting
        // it at 30%.
        x2 = (int) ( w1 * ( (Long) list1.get(k) ) / range1);
        g1.drawLine(x2 - 2, 0, x2, migImgTriHeight8);
        g1.drawLine(x2, 0, x2, divLineHeight);
        g1.drawLine(x2 + 2, 0, x2, migImgTriHeight8);
      }
    }
  }

  @Override
  public final void onBoundsChanged(
      final int clipOffX,
      final int clipOffY,
      final int clipWidth,
      final int clipHeight) {
    // A change of size makes the cached ruler stale.
    this.releaseLayer();
    super.onBoundsChanged(
      clipOffX, clipOffY, clipWidth, clipHeight);
  }

  @Override
  public final int measureHeight(final Renderer g,
  final int groupIndex,
  final int optionIndex,
  final int optionIndexBase,
  final int optionValue) {
    // Half again the base height, e.g. 20 becomes 30.
    return (int) ( ( (float) super.measureHeight(g,
                         groupIndex,
                         optionIndex,
                         optionIndexBase,
                         optionValue) ) * 1.5F);
  }

  @Override
  public final Object call(
      final int id, final Object arg0, final Object arg1) {
    // id is ignored; arg0 and this.maximum are formatted with Conversions.formatDuration and
    // joined by " / ".
    final ScaleNumber caller = (ScaleNumber) arg1;
    final Long current = (Long) arg0;
    final TextBuffer ss = new TextBuffer(27);
    Conversions.formatDuration(current.intValue(), ":", null, ss);
    ss.appendString(" / ");
    Conversions.formatDuration((int) this.maximum, ":", null, ss);
    return ss;
  }
}
