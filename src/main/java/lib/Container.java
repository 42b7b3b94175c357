/*
 * Declares an emptiness test and a raw Iterable view of the contents.
 */
package lib;

public interface Container<T>{ 
    public boolean isEmpty(); 
    abstract Iterable asIterable();
   }
