/*
 * Keeps key/value pairs as OrderedPair entries in a queue. The put methods shown all append
 * through putEntry2 without checking for an existing key. lookup, contains and remove scan
 * linearly and act on the first entry whose key equals the argument.
 */
package lib;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Map backed by a queue of key/value pairs; lookups iterate over the entries.
 */
public class ListMap<K, V> implements Sized2, Peekable, Sequence {
	private final MutableQueue entries;
	
	
	private ListMap(MutableQueue b) {
		entries=b;
	}
	
	private ListMap(byte a) {
		this(new QueueList(false,0));
	}

	public ListMap() {
		this((byte)0);
	}
	
	@Override
	public final ListMap setReversed(boolean b) {
		// Wraps the queue's copy(b) result in a new ListMap; this map keeps its own queue.
		return new ListMap(entries.copy(b));
	}
	
	public final void putEntry2(Object key, Object val) {
		OrderedPair entry=new OrderedPair(key, val);
		
		entries.offer2(entry);
	}

	@Override
	public final Object swapValue(Object key, Object val) {
		// Appends a new pair and always returns null, even when the key is already present; the
		// older pair is kept.
		putEntry2(key,val);
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==this) return true;
		// Two ListMaps compare their queues directly; any other object is compared by content
		// through ObjectMap.
		if(obj instanceof ListMap) return entries.equals(((ListMap) obj).entries);
		return ObjectMap.equalsContent(this,obj);
	}

	@Override
	public final int size() {
		return entries.size();
	}

	@Override
	public final void truncate(int to) {
		entries.truncate(to);
	}
	
	@Override
	public final boolean isEmpty() {
		return entries.isEmpty();
	}
	
	public final Iterable entrySet() {
		return entries.asIterable();
	}
	
	@Override
	public final Container2 copy() {
		return setReversed(false);
	}
	
	@Override
	public final Object poll2() {
		return (OrderedPair) entries.poll2();
	}
	
	@Override
	public final Sequence asTable() {
		entries.clear();
		return this;
	}
	
	@Override
	public final Object peek() {
		return (OrderedPair) entries.peek();
	}
	
	@Override
	public final Sequence merge(Sequence src) {
		ObjectMap.copyEntries(src,this);
		return this;
	}
	
	@Override
	public final Sequence putEntry(Object key, Object val) {
		putEntry2(key, val);
		return this;
	}
	
	@Override
	public final Container2 with(Object s, Object key) {
		// Here s is stored as the key and key as the value.
		putEntry2(s, key);
		return this;
	}
	
	@Deprecated
	@Override
	public final Iterable asIterable() {
		return new EntryKeyIterable(entries.asIterable().iterator());
	}

	@Override
	public final Object[] toArray2(Object[] array) {
		// Fills the array with keys only. An array that is too small is replaced by one of the
		// same component type and exactly size() long; a larger one keeps its extra slots
		// untouched.
		int size = size(), i = 0;
		if (array.length < size)
			array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
		Object[] r = array;
		for (Iterator it = entrySet().iterator(); it.hasNext();) {
			Pair entry=(OrderedPair) it.next();
			r[i++] = entry.first;
		}
		return r;
	}
	
	@Override
	public final Object lookup(Object s) {
		for(Iterator it=entrySet().iterator();it.hasNext();) {
			Pair entry=(OrderedPair) it.next();
			// With a null argument and a non-empty map, s.equals throws NullPointerException;
			// contains has a separate null branch.
			if(s.equals(entry.first)) return entry.second;
		}
		return null;
	}

	@Override
	public final boolean contains(Object s) {
		if(s==null) {
			for(Iterator it=entrySet().iterator();it.hasNext();) { 
				if(((OrderedPair) it.next()).first==null) return true;
			}
			return false;
		}
		for(Object entry: entrySet()) {
			if(s.equals(((OrderedPair) entry).first)) return true;
		}
		return false;
	}
	
	@Override
	public final Object remove(Object s) {
		for(Iterator it=entrySet().iterator();it.hasNext();) {
			OrderedPair entry=(OrderedPair) it.next();
			if(s.equals(entry.first)) {
				Object out=entry.second;
				// Removing through the iterator keeps the scan valid; only the first matching pair
				// is removed.
				it.remove();
				return out;
			}
		}
		return null;
	}
	
}
