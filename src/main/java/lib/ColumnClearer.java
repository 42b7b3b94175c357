/*
 * Zeroes, in place, the column values of entry y in the grid's first chunk, keeping list sizes and
 * ignoring key0.
 */
package lib;

final class ColumnClearer implements Listener {
	private Tracker owner;

	ColumnClearer(Tracker owner) {
		this.owner = owner;
	}

	@Override public final void dispatch(int y, Object property0, Object key0) {
		final ChunkedIntObjectMap data = (ChunkedIntObjectMap) property0;
		final IntList xs = (IntList) data.getValueAt(0, y);
			
		ArrayUtils.fillInts(xs.data, 0, xs.size, 0);
	}
	
}
