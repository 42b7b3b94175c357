/*
 * Zeroes, in place, the column values of every entry in chunk y of the grid, keeping list sizes;
 * Tracker uses it when the grid has more than one chunk.
 */
package lib;

final class RowClearer implements Listener {
	private Tracker owner;

	RowClearer(Tracker owner) {
		this.owner = owner;
	}

	@Override public final void dispatch(int y, Object property0, Object key0) {
		final ChunkedIntObjectMap data = (ChunkedIntObjectMap) property0;
		for(int j=data.chunkSize(y); --j>=0; ) {
			final IntList xs = (IntList) data.getValueAt(y, j);
			ArrayUtils.fillInts(xs.data, 0, xs.size, 0);
		}
	}
}
