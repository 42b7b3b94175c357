package lib;

// Iterates over the elements of a list of lists.
final class NestedIterator implements java.util.Iterator {
	NestedIterator(ChunkedMap m) {
		src = m;
	}
	public final Object next() {
		return src.cell(row, column++);
	}
	private int row, column;
	/**
	 * Steps past empty rows. next() never advances the row, so hasNext() must come first.
	 */
	public final boolean hasNext() {
		while (row < src.capacity()) {
			if (column < src.indexOf(row)) return true;
			++row; column = 0;
		}
		return false;
	}
	private final ChunkedMap src;
}
