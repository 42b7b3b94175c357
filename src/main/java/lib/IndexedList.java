/*
 * Declares read-only indexed access: size, membership, lookup, element fetch and array export.
 */
package lib;

public interface IndexedList{ 
    public int size();
    abstract boolean contains(final Object obj);
    abstract boolean isEmpty();
    abstract int indexOf(final Object obj);
    abstract Object get(int index);  
    abstract Object[] toArray(Object[] target);
  }
