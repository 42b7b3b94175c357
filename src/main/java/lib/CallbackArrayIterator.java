/*
 * Walks items up to size; remove moves the index back onto the last returned slot, then takes the
 * new element count from cd, called with that index and both arguments.
 */
package lib;

// Array iterator that delegates removal to a callback returning the new size.
final class CallbackArrayIterator implements java.util.Iterator {
	CallbackArrayIterator(int itemCount, Object[] items, ResultCaller cd, Object arg1, Object arg2) {
		this.items = items;
		this.cd = cd;
		this.arg1 = arg1;
		this.arg2 = arg2;
		i = 0;
		size = itemCount;
	}
	public final boolean hasNext() {return i < size;}
	public final Object next() {return items[i++];}
	public final void remove() {
		--i;
		size = (Integer) cd.call(i, arg1, arg2);
	}
	private final Object[] items;
	private final ResultCaller cd;
    private final Object arg1, arg2;
	private int i, size;
}
