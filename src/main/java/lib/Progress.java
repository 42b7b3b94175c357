/*
 * Turns step counts into a percentage, with each of capacity steps worth 100 / capacity percent.
 */
package lib;

public final class Progress {
	private final int capacity;
	private final float stepPercent;
	private final ObjectList items = new ObjectList();
	private int steps;
	
	public long elapsed;
	
	public Progress(int capacity) {
		this.elapsed = this.steps = 0;
		if (capacity <= 0) throw new IllegalArgumentException(String.valueOf(capacity));
		this.capacity = capacity;
		this.stepPercent = (100f / capacity);
	}
	
	/**
	 * A zero elapsed makes the next query return the full share of the new step.
	 */
	public final void reset() {
		elapsed = 0;
		steps++;
		items.reversed();
	}
	public final float progressPercent(long elapsed) { // returns progress percentage
		final int steps = this.steps, capacity = this.capacity;
		final float stepPercent = this.stepPercent;
		final long elapsed0 = this.elapsed;
		if (steps > capacity) throw new IllegalArgumentException(String.valueOf(steps));
		if (steps == capacity) { // complete
			if (elapsed0 == 0) return 100f;
			throw new IllegalArgumentException(String.valueOf(steps));
		}
		final float f = steps * stepPercent;
		if (elapsed0 == 0) return (f + stepPercent);
		// With capacity 4, steps 1, stored elapsed 200 and argument 50: 25 + 25 * 50 / 200 =
		// 31.25.
		return f + (stepPercent * elapsed) / elapsed0;
	}
}
