/*
 * Processor over a mask whose copyAll returns the same instance, not a copy.
 */
package lib;

public final class GridView extends Processor {
	public GridView(ArrayVector mask) {
		super(mask);
	}

	@Override public final GridView copyAll() {
		return this;
	}
}
