package lib;

import java.util.HashMap;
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
		if (ArrayUtils.indexOf(data, tmp.size, x) >= 0) return true;
			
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

	/** The region's rows in one map: row -> IntList of its columns. */
	final IntObjectMap getLineMap() {
		final IntObjectMap lines = new IntObjectMap(grid.size());
		for (int i = grid.chunks.size; --i >= 0;)
			for (int j = grid.chunkSize(i); --j >= 0;)
				lines.set(grid.getKeyAt(i, j), grid.getValueAt(i, j));
		return lines;
	}

	/**
	 * Adds to out the pixels outside the region, within left..right and top..bottom, that lie at
	 * most border pixels straight below, above, right or left of one of its cells: each as an
	 * IntRect at the pixel whose width is that distance and whose height tells where the cell
	 * lies (1 above, 2 below, 4 left, 8 right). A pixel reached several ways keeps the nearest.
	 */
	final void collect(IntObjectMap lines, int left, int top, int right, int bottom, int border, ObjectList out, WorkerPool owner) {
		final HashMap<Long, IntRect> nearest = new HashMap<>();
		for (int i = lines.size; --i >= 0;) {
			final int y = lines.keys[i];
			final IntList xs = (IntList) lines.values[i];
			for (int k = xs.size; --k >= 0;) {
				final int x = xs.data[k];
				spread(lines, nearest, x, y, 0, 1, 1, left, top, right, bottom, border);
				spread(lines, nearest, x, y, 0, -1, 2, left, top, right, bottom, border);
				spread(lines, nearest, x, y, 1, 0, 4, left, top, right, bottom, border);
				spread(lines, nearest, x, y, -1, 0, 8, left, top, right, bottom, border);
			}
		}
		for (IntRect r : nearest.values()) out.add(r);
	}

	private static void spread(IntObjectMap lines, HashMap<Long, IntRect> nearest, int x, int y, int dx, int dy,
			int side, int left, int top, int right, int bottom, int border) {
		for (int d = 1; d <= border; d++) {
			final int nx = x + dx * d, ny = y + dy * d;
			if (nx < left || nx > right || ny < top || ny > bottom) return;
			final IntList row = (IntList) lines.get(ny);
			if (row != null && ArrayUtils.indexOf(row.data, row.size, nx) >= 0) return;
			final Long key = ((long) ny << 32) | (nx & 0xFFFFFFFFL);
			final IntRect old = nearest.get(key);
			if (old == null || old.width > d) nearest.put(key, new IntRect(nx, ny, d, side));
		}
	}
}
