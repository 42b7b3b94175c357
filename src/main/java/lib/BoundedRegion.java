/*
 * A Result that also reports a bounding rectangle, computed once from its cells and cached in
 * pending, where an x of -1 marks the cache as empty. Every position and size getter goes through
 * computeBounds, so the first call scans the whole grid and later calls reuse the stored box.
 */
package lib;

public class BoundedRegion extends Result implements PositionedItem {
	private final IntRect pending = new IntRect(-1,0,0,0);

	private BoundedRegion (ChunkedIntObjectMap tmp) {
		super(tmp);
	}
	
	public BoundedRegion(Result region) {
		this(region.grid);
		// Passes the source's cached rectangle to pending.set, so a box already computed for a
		// BoundedRegion is not rescanned.
		if (region instanceof BoundedRegion) pending.set(((BoundedRegion) region).pending);
	}

	// lazily computes the bounding box of all cells
	private IntRect computeBounds() {
		if (pending.x < 0) {
			final ChunkedIntObjectMap grid = this.grid;
			final IntRect bounds = pending;
			// When isComplete is true, each row list is taken as sorted, so only its first and
			// last entries are read.
			final boolean sorted = isComplete();
			int min = Integer.MAX_VALUE;
			int max = 0;
			int i = grid.chunks.size;
			
			while(--i >= 0) {
				int j = grid.chunkSize(i);
				
				while(--j >= 0) {
					final IntList xs = (IntList) grid.getValueAt(i, j);
					
					if (sorted) {
						min = MathUtil.min(xs.data[0], min);
						max = MathUtil.max(xs.last(), max);
						continue;
					}
					
					for(int k=xs.size; --k>=0; ) {
						int value;
						min = MathUtil.min(value = xs.data[k], min);
						max = MathUtil.max(value, max);
					}
				}
			}
			
			bounds.setPosition(min, grid.getKeyAt(0,0));
			// Rows span from the first key to the last key. For example, rows 3 to 5 with columns
			// {2,4} and {7} give x 2, y 3, width 6 and height 3.
			bounds.setSize(max - bounds.getX() + 1, grid.lastKey() - bounds.getY() + 1);
		}
		
		return pending;
	}
	
	@Override public final int minValue() {
		return pending.x < 0 ? super.minValue() : computeBounds().getY();
	}
	
	@Override public final int maxValue() {
		return super.maxValue();
	}
	
	@Override public final int getX() {
		return computeBounds().x;
	}
	
	@Override public final int getY() {
		return computeBounds().getY();
	}
	
	@Override public final int getWidth() {
		return computeBounds().width;
	}
	
	@Override public final int getHeight() {
		return computeBounds().height;
	}

}
