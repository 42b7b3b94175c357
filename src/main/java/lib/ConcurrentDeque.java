/*
 * Wraps a java.util.Deque behind the ElementSet queue interface, picking at construction a bounded
 * LinkedBlockingDeque, an unbounded one or a plain LinkedList. Most methods forward straight to
 * that deque; pollTimeout and put2 cast it to BlockingDeque, so they need one of the blocking
 * kinds. copy rebuilds a wrapper of the same kind and capacity.
 */
package lib;

import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class ConcurrentDeque implements ElementSet{
	private final Deque deque;
	private final int capacity;
	@Override
	public final String toString() {return deque.toString();}
	public ConcurrentDeque(boolean blocking,int capacity) {
		this.capacity=capacity;
		// A positive capacity gives a bounded blocking deque whatever blocking says; otherwise
		// blocking chooses between an unbounded LinkedBlockingDeque and a LinkedList.
		deque=(capacity>0?new LinkedBlockingDeque(capacity):blocking?new LinkedBlockingDeque():new LinkedList());
	}
	public ConcurrentDeque() {
		this(false,-1);
	}
	@Override
	public final int capacity(){return capacity;}
	@Override
	public final MutableQueue addAll(Iterable src) {
		if(src instanceof Collection)deque.addAll((Collection)src);
		else {for(Object obj:src) {
			if(!offer2(obj)) throw new IllegalStateException();
		}}
		return this;
	}
	@Override
	public final MutableQueue clear() {deque.clear();return this;}
	@Override
	public final boolean equals(Object other) {return QueueList.sameElements(this,other);}
	@Override
	public final boolean isEmpty(){return deque.isEmpty();}
	@Override
	public final Object peek() {return deque.peek();}
	@Override
	public final Object poll2(){return deque.poll();}
	@Override
	public final Object pollTimeout(long timeout) {
		try {
			// A timeout of 0 waits indefinitely with takeFirst; any other value waits that many
			// milliseconds and returns null on expiry.
			return timeout==0?((BlockingDeque)deque).takeFirst()
				:((BlockingDeque)deque).poll(timeout,TimeUnit.MILLISECONDS);
		}catch(InterruptedException x) {throw sneakyThrow(x);}
	}
	@Override
	public final Object getLast() {return deque.peekLast();}
	@Override
	public final Object pollLast() {return deque.pollLast();}
	@Override
	public final boolean offer2(Object first) {return deque.offer(first);}
	@Override
	public final MutableQueue put2(Object obj) throws InterruptedException {
		if(0==0)((BlockingDeque)deque).putFirst(obj);
		else((BlockingDeque)deque).offer(obj,0,TimeUnit.MILLISECONDS);
		return this;
	}
	@Override
	public final boolean offerFirst(Job2 obj) {return deque.offerFirst(obj);}
	@Override
	public final boolean remove(Job2 missing) {return deque.remove(missing);}
	@Override
	public final int size(){return deque.size();}
	@Override
	public final void truncate(int i) {
		// Pops from the tail until at most i remain: size 5 and i 2 give three pollLast calls,
		// while i at or above size removes nothing.
		for(int f=this.size()-i;--f>=0;) {this.pollLast();}
	}
	@Override
	public final Iterable asIterable(){return deque;}
	@Override
	public final MutableQueue copy(boolean include_content) {
		boolean copy_contents=include_content;
		ConcurrentDeque copy=this;
		// The kind comes from the source deque's type, so a LinkedList source gives a LinkedList
		// copy.
		ConcurrentDeque deque=new ConcurrentDeque(copy.deque instanceof BlockingDeque,copy.capacity);
		if(copy_contents)deque.deque.addAll(copy.deque);
		return deque;
	}
	
	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
	
}
