/*
 * Extends Sized2 with capacity, range fetch, int lookup and array export with extra room.
 */
package lib;

public 
interface ArrayView extends Sized2{
        public int capacity();
        public Object getRange(final int from, final int to);
        public int indexOf(final int value);
        public Object[] toArray(final int excess);
        }
