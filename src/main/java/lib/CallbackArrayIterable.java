/*
 * Hands out iterators over the first size slots of src; each iterator passes removals to callback
 * with the removed index and the two stored arguments.
 */
package lib;

// Iterable with a callback during removal.
final class CallbackArrayIterable implements Iterable {
	CallbackArrayIterable(Object[] src, int size, ResultCaller callback, Object arg1, Object arg2) {
		this.src = src;
		this.capacity = size;
		this.callback = callback;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}
	public final java.util.Iterator iterator() {
		return new CallbackArrayIterator(capacity, src, callback, arg1, arg2);
	}
	private final Object[] src;
	private final int capacity;
	private final ResultCaller callback;
	private final Object arg1, arg2;
}
