/*
 * Row worker that checks each cell of one row-map entry for region neighbours on its four sides.
 * For each neighbour found, it pushes the free pixels on the opposite side, up to reach steps away
 * and inside the limits, into output as IntRects. Each IntRect's width is the distance and its
 * height codes the direction. Pushes go through the synchronized Tracker.push because
 * Tracker.expand runs this through LibUtils.parallelFor.
 */
package lib;

final class NeighborExpander implements Listener {
	private Tracker owner;
	private final int reach;
	private final int maxCol;
	private final ObjectList output;
	private final int minCol;
	private final int maxRow;
	private final int minRow;

	NeighborExpander(Tracker owner, int reach, int maxCol, ObjectList output, int minCol, int maxRow, int minRow) {
		this.owner = owner;
		this.reach = reach;
		this.maxCol = maxCol;
		this.output = output;
		this.minCol = minCol;
		this.maxRow = maxRow;
		this.minRow = minRow;
	}

	@Override public final void dispatch(int y, Object property0, Object key0) {
		final IntObjectMap map = (IntObjectMap) property0;
		final IntList xs = (IntList) map.values[y]; 
		final int row = map.keys[y];
		
		for(int i=xs.size; --i>=0; ) {
			// Occupied pixels are skipped, but the scan goes on past them. For example, reach 2 at
			// column 5, with columns 4 and 7 in the region, pushes only (6, row, 1, 4).
			final int column = xs.data[i];
			
				if (owner.containsValue(column-1, row))
					for (int n=1; n<=reach; ++n) {
						int tmp;
						if ((tmp=column + n) <= maxCol && !owner.containsValue(tmp, row))
							Tracker.push(output, new IntRect(tmp, row, n, 4));
					}
					
				if (owner.containsValue(column+1, row))
					for (int n=1; n<=reach; ++n) {
						int tmp;
						if ((tmp=column - n) >= minCol && !owner.containsValue(tmp, row))
							Tracker.push(output, new IntRect(tmp, row, n, 8));
					}

				if (owner.containsValue(column, row-1))
					for (int n=1; n<=reach; ++n) {
						int tmp;
						if ((tmp=row + n) <= maxRow && !owner.containsValue(column, tmp))
							Tracker.push(output, new IntRect(column, tmp, n, 1));
				}

				if (owner.containsValue(column, row+1))
					for (int n=1; n<=reach; ++n) {
						int tmp;
						if ((tmp=row - n) >= minRow && !owner.containsValue(column, tmp))
							Tracker.push(output, new IntRect(column, tmp, n, 2));
					}
		}
	}
}
