package lib;

// Iterates only over the keys on entry iterations
public final class EntryKeyIterable implements Iterable {
	public EntryKeyIterable(java.util.Iterator i) {
		entries = i;
	}
	public final java.util.Iterator iterator() {
		// All iterators share the single wrapped iterator, so a second traversal continues where
		// the first stopped.
		return new EntryKeyIterator(this, entries);
	}
	private final java.util.Iterator entries;
}
