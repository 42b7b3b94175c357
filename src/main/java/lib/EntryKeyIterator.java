/*
 * Adapts an entry iterator to yield each Pair's first element; hasNext and remove go straight to
 * the wrapped iterator.
 */
package lib;

final class EntryKeyIterator implements java.util.Iterator {
	EntryKeyIterator(EntryKeyIterable p, java.util.Iterator i) {
		parent = p;
		src = i;
	}
	public final boolean hasNext() {return src.hasNext();}
	public final Object next() {return ((Pair) src.next()).first;}
	public final void remove() {src.remove();}
	private EntryKeyIterable parent;
	private final java.util.Iterator src;
}
