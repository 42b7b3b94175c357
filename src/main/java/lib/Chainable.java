/*
 * Declares an indexed list whose mutating calls return ObjectList so calls can be chained, as
 * Triple.applyTo does with add(second).add(third). It pulls in flushing, emptiness, size and
 * truncation, copying, swap and slice, last-element access and head peeking from the interfaces it
 * extends. On top of those it adds element access, insertion and removal, range application,
 * reordering and copying.
 */
package lib;

public 
interface Chainable<T>
extends Resettable,Container,Sized2,Copyable,RangedList,Accessible,Peekable{  
        public T get(int index);
        public ObjectList addBoolean(final boolean value);
        public ObjectList add(final Object value);
        @Override
        public boolean equals(Object obj);
        public ObjectList set(final int index,final Object value);
        public ObjectList insert(final int index,final Object value);
        public ObjectList addAll(final ObjectList list);
        public Object removeAt(final int index);
        public boolean removeElement(final Object obj);
        public ObjectList reversed();
        public ObjectList sorted();
        public ObjectList trim();
         
        @Override
        @Deprecated
        public Iterable asIterable();
        abstract ObjectList subList(final int from);
        public ObjectList applyRange(final int offset,final Resettable[] elements,final int count);
        public ObjectList replace(int index, Object value);
        public ObjectList duplicate(boolean deep);
        public ObjectList moveToFront(int index);
        public ObjectList add(int index, Object value);
    }
