/*
 * Row worker that finds the regions seeded by nonzero cells of one tile. For each nonzero level
 * among the row's columns it traces the connected region with Processor.traceIntRegions and stores
 * it as a Result in the tile's mask vector. It then records, in the listener map, the id and level
 * of regions that reach a tile edge. Connectivity, maxValue, wrapEdges and blockSize are fixed in
 * the constructor.
 */
package lib;

final class CellSolver implements Listener {
	private final ArrayVector mask;
	private final ArrayVector grid;
	private final int tileWidth; 
	private final int tileCount;
	private final int lastTileEnd;
	private final int rowStride;
	private final int startOffset;
	private final int endOffset;
	private final int connectivity;
	private final int maxValue;
	private final int limit;
	private final boolean wrapEdges;
	private final int blockSize;
	private final ObjectMap listener;
	
	CellSolver(ArrayVector mask, ArrayVector grid, int tileWidth, int tileCount, int lastTileEnd, int rowStride, int startOffset, int endOffset, int limit, ObjectMap listener) {
		this.mask = mask;
		this.grid = grid;
		this.tileWidth = tileWidth;
		this.tileCount = tileCount;
		this.lastTileEnd = lastTileEnd;
		this.rowStride = rowStride;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		connectivity = 2;
		maxValue = 32;
		this.limit = limit;
		wrapEdges = true;
		blockSize = 32;
		this.listener = listener;
	}

	@Override public final void dispatch(int y, Object property0, Object key0) { 
		int[] tile = (int[]) property0; Integer key = (Integer) key0;
		final ArrayVector against = (ArrayVector) mask.get(key);
		final ArrayVector grid = (ArrayVector) this.grid.get(key);
		final int tileStartX = key.intValue() * tileWidth;
		// The last tile ends at lastTileEnd instead. For example, tileWidth 64 and key 2 give
		// columns 128 to 191.
		final int tileEndX = (key.intValue() == tileCount-1) ? lastTileEnd : tileStartX + tileWidth - 1;
		final int base = y * rowStride;
		
		for(int x=startOffset, idx=base+startOffset; x<endOffset; ++x,++idx) {
			int level = tile[idx];
			if (level == 0) continue;
			
			// The seed is zeroed before tracing, so the level test skips it if the loop meets it
			// again.
			tile[idx] = 0; grid.flush();
			final ChunkedIntObjectMap map = new ChunkedIntObjectMap(connectivity, maxValue);

			Processor.traceIntRegions(tile, rowStride, startOffset, tileStartX, limit, tileEndX, level, true, 0, x, y, wrapEdges, map, blockSize, grid);
			
			// Each Result takes a fresh id from a shared atomic counter, and that id keys the
			// listener entry below.
			final Result r = new Result(map); against.add(r);
			
			// regions touching a tile border are reported to the listener
			if (map.containsKey(tileEndX) || (tileStartX > 0 && map.containsKey(tileStartX)))
				DataUtil.putLocked(listener, r.id, level);
		}
	}
}
