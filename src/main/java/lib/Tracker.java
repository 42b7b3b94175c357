/*
 * BoundedRegion whose rows count as sorted, so lookups binary-search and merges append. On first
 * request it builds a per-row outline in cells through Filler, and it can expand an outline into
 * neighbour rectangles with NeighborExpander.
 */
package lib;

public final class Tracker extends BoundedRegion {
	private final IntObjectMap cells;
	
	static synchronized void addCell(IntObjectMap map, int n, int i, int j) {
		IntList blob;
		if ((blob = (IntList) map.get(n)) == null) {
			blob = new IntList(i); map.set(n, blob);
			blob.add(j);
		} else {
			blob.addSorted(j);
		}
	}
	
	static synchronized void push(ObjectList output, IntRect rect) {
		output.add(rect);
	}
	
	public Tracker(Result region) {
		super(region);
		// Capacity is the row span times 32; for example, rows 10 to 14 give 128.
		cells = new IntObjectMap((region.maxValue() - region.minValue()) << 5);
		
		if (region instanceof Tracker) {
			final Tracker tmp = (Tracker) region;
			cells.mergeFrom(tmp.cells, 0, tmp.cells.size);
		} else {
			// Otherwise it zeroes the column values in the grid it shares with region, working per
			// chunk, or per entry when there is only one chunk.
			final ChunkedIntObjectMap grid = region.grid;
			
			if (grid.chunks.size > 1)
				LibUtils.parallelFor(0, grid.chunks.size, 1, null, new RowClearer(this), grid, -1);
			else
				LibUtils.parallelFor(0, grid.chunkSize(0), 1, null, new ColumnClearer(this), grid, -1);
		}
	}

	@Override final boolean isComplete() {
		return true;
	}
	
	@Override public final boolean containsValue(int x, int y) {
		IntList tmp;
		if ((tmp = (IntList) grid.get(y)) == null || tmp.binarySearch(x) < 0) return false;
		return true;
	}
	
	/**
	 * This is separate from BoundedRegion's private computeBounds, which the bounds getters still
	 * use.
	 */
	public final IntObjectMap computeBounds() {
		if (cells.isEmpty())
			LibUtils.parallelFor(grid.getKeyAt(0,0), grid.lastKey() + 1, 1, null, new Filler(cells), grid, -1);
				
		return cells;
	}

	public final void expand(IntObjectMap bounds, int minX, int minY, int maxX, int maxY, int depth, ObjectList output, WorkerPool pool) {
		LibUtils.parallelFor(0, bounds.size, 1, pool, new NeighborExpander(this, depth, maxX, output, minX, maxY, minY), bounds, -1);
	}
}
