/*
 * A progress-style bar that holds a value between minimum and maximum and paints the filled
 * fraction of its width. The bound setters move the value back into range when a new bound passes
 * it, then request layout. setValue's flags choose whether onPress fires, and whether it comes
 * before a relayout or after a layout request.
 */
package lib;

public class PercentBar extends Action {
	public long minimum = 0L, maximum = 100L, value = 1L, step = 1L;

	public PercentBar() {
		super();
		setName("PercentBar");
	}

	private PercentBar setMinimum(long min, boolean layout, boolean reset, boolean firePcChanged) {
		minimum = min;
		// Raising the minimum above the value pulls the value up to it; otherwise only layout is
		// refreshed.
		if (value < min) setValue(min, 0, layout, firePcChanged);
		else {
			if (firePcChanged) relayout(this, null);
			else if (reset) requestLayout(false);
		}
		return this;
	}

	public final PercentBar setMinimum(long min, boolean layout) {return setMinimum(min, layout, true, true);}

	public final PercentBar setMinimum(long minimum) {return setMinimum(minimum, true);}

	private PercentBar setMaximum(long max, boolean layout, boolean reset, boolean firePcChanged) {
		if (maximum == max) return this;
		maximum = max;
		// Lowering the maximum below the value resets the value to the minimum, not to the new
		// maximum.
		if (value > max) setValue(minimum, 0, layout, firePcChanged);
		else {
			if (firePcChanged) relayout(this, null);
			else if (reset) requestLayout(false);
		}
		return this;
	}

	public final PercentBar setMaximum(long max, boolean layout) {return setMaximum(max, layout, true, true);}

	public final PercentBar setMaximum(long max) {return setMaximum(max, true);}

	public final PercentBar setRange(long max, boolean layout, boolean fire) {
		// The bounds change without layout, so the single setValue call lays out and fires once.
		setMinimum(0, false, false, false);
		setMaximum(max, false, false, false);
		return setValue(0, 0, layout, fire);
	}

	public final long getRange() {return maximum - minimum;}

	public final PercentBar setValue(long v, int fire, boolean reset, boolean firePcChanged) {
		value = v;
		if (firePcChanged) {
			// reset decides whether onPress fires; with firePcChanged it fires before relayout,
			// otherwise after requestLayout.
			if (reset) super.onPress(fire, -1, -1);
			relayout(this, null);
		}else {
			requestLayout(false);
			if (reset) super.onPress(fire, -1, -1);
		}
		return this;
	}

	private boolean isOutOfRange(long v) {return v < minimum || v > maximum;}

	public final PercentBar setValueChecked(long v, int fire, boolean reset, boolean firePcChanged) {
		if (isOutOfRange(v)) throw new IndexOutOfBoundsException(String.valueOf(v));
		return setValue(v, fire, reset, firePcChanged);
	}

	public final PercentBar setValue(long v) {return setValueChecked(v, 0, true, true);}

	public final PercentBar increment(long inc, int fire) {
		inc += value;
		// Steps that would leave the range are ignored, not clamped.
		if (isOutOfRange(inc)) return this;
		setValue(inc, fire, true, true);
		return this;
	}

	/**
	 * Example: minimum 0, maximum 200 and factor 0.25 give 50; a result outside the range throws.
	 */
	public final PercentBar setFraction(double factor, int fire) {return setValueChecked(minimum + (long) (getRange() * factor), fire, false, true);}

	public final double getFraction() {
		final double range = (double) getRange();
		if (range == 0) return 0.0;
		return (double) (value - minimum) / range;
	}

	public void stepUp(int fire) {increment(step, fire);}

	public void stepDown(int fire) {increment(-step, fire);}

	@Override
	public void paintContent(Painter ex) {
		// Example: width 200 at fraction 0.3 fills 60 pixels and draws the marker line at x 60.
		final int len = (int) (layoutBounds.width * getFraction()), h = layoutBounds.height;
		ex.fillRect(0, 0, len, h);
		ex.setColor(style.colorSelected);
		ex.drawLine(len, 0, len, h);
	}

	@Override
	public int measureWidth(Renderer er, int top, int right, int bottom, int left) {
		er.useFont(style.getFont());
		// Width is four times the height that measureHeight returns.
		return er.getWidth() << 2;
	}

	@Override
	public int measureHeight(Renderer er, int top, int right, int bottom, int left) {
		er.useFont(style.getFont());
		return er.getWidth();
	}
}
