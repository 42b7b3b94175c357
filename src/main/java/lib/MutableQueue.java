/*
 * Extends Peekable and MutableCollection with bulk adding, copying, blocking put, timed poll,
 * clearing and capacity; QueueList implements it.
 */
package lib;

public 
interface MutableQueue 
extends Peekable,MutableCollection{  
    MutableQueue addAll(final Iterable items);
    
    MutableQueue copy(final boolean deep);
    
    MutableQueue put2(final Object obj) throws InterruptedException;
    
    @Override
    Iterable asIterable();
    
    Object pollTimeout(final long timeout);
    
    MutableQueue clear();
    
    @Override
    public boolean equals(Object obj);
    
    public int capacity();
    }
