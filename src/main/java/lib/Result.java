package lib;

import java.util.concurrent.atomic.AtomicInteger;

public class Result {
	private static final AtomicInteger idCounter = new AtomicInteger();
	public final ChunkedIntObjectMap grid;
	/**
	 * Ids come from one shared atomic counter, so they differ across threads and start at 1.
	 */
	final int id = idCounter.incrementAndGet();

	/**
	 * Index 0 is tested before the loop, which stops at index 1.
	 */
	static boolean anyMarked(IntList list, ArrayVector v) {
		if (v.get(list.data[0]) != null) return true;
		for(int i=list.size; --i>0; ) if (v.get(list.data[i]) != null) return true;
		return false;
	}
	
	public Result(ChunkedIntObjectMap grid) {
		this.grid = grid;
	}
	
	@Override public String toString() {
		return getClass().getSimpleName() + "-" + Conversions.toHex(id);
	}
	
	final IntList rowAt(int y) {
		return (IntList) grid.get(y);
	}
	
	public boolean containsValue(int x, int y) {
		IntList tmp;
		
		if ((tmp = rowAt(y)) == null) return false;
		int[] data = tmp.data;
		
		// A linear search, because rows of a plain Result are not kept sorted.
		if (ArrayUtils.indexOf(data, data.length, x) >= 0) return true;
			
		return false;
	}
	
	boolean isComplete() {
		return false;
	}
	
	public int minValue() {
		return grid.getKeyAt(0,0);
	}

	
	public int maxValue() {
		return grid.lastKey();
	}
	
	/**
	 * Complete results have sorted rows and are appended; others need a real merge.
	 */
	public final Result merge(Result source) {
		if (isComplete())
			DataUtil.appendTables(source.grid, this.grid);
		else
			DataUtil.mergeTables(source.grid, this.grid);
		return this;
	}

	/**
	 * Keys are rows and list values are columns, so row 3, stride 100 and column 7 write
	 * cells[307].
	 */
	public final void fillCells(int[] cells, int stride, int value) {
		int i = grid.chunks.size;
		
		while(--i >= 0) {
			int j = grid.chunkSize(i);
			
			while(--j >= 0) {
				final int base = grid.getKeyAt(i, j) * stride;
				final IntList ys = (IntList) grid.getValueAt(i, j);

				for(int k=ys.size; --k>=0;)
					cells[base + ys.data[k]] = value;
			}
		}
	}
}
