/*
 * Collects a region's outline cells row by row into target, using the rows above and below to drop
 * fully enclosed cells.
 */
package lib;

final class Filler implements Listener {
	private final IntObjectMap target; private final int value;

	Filler(IntObjectMap target) {
		this.target = target;
		value = -1;
	}
	
	@Override public final void dispatch(int y, Object property0, Object key0) {
		ChunkedIntObjectMap grid = (ChunkedIntObjectMap) property0;
		final IntList xs = (IntList) grid.get(y), ys1 = (IntList) grid.get(y-1), ys2 = (IntList) grid.get(y + 1);
			
		// A missing neighbour row counts as open, so every cell next to it is kept.
		if (xs == null) return;

		// keep only cells that are not fully surrounded by horizontal and vertical neighbours
		for(int i=xs.size-1; --i>0; ) {
			int n;
			
			if ((n = xs.data[i]) - xs.data[i-1] != 1 || xs.data[i+1] - n != 1 || ys1 == null || ys1.binarySearch(n) < 0 || ys2 == null || ys2.binarySearch(n) < 0)
				Tracker.addCell(target, y, value, n);
		}

		// Row ends are always kept. For example, row {3,4,5,7} with 4 above and below keeps 3, 5
		// and 7.
		Tracker.addCell(target, y, value, xs.data[0]);
		Tracker.addCell(target, y, value, xs.last());
	}
}
