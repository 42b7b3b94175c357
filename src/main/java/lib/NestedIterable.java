package lib;

// Nested iterable for a list of lists, for collecting the elements linearly.
public final class NestedIterable implements Iterable {
	public NestedIterable(ChunkedMap m) {
		src = m;
	}
	/**
	 * Each call starts a fresh traversal at row 0, column 0.
	 */
	public final java.util.Iterator iterator() {
		return new NestedIterator(src);
	}
	private final ChunkedMap src;
}
