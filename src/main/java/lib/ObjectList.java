/*
 * Keeps a growable list in the public elements array, in which the first size slots are live. The
 * removal paths null the slots they vacate, except flush, which only resets size. Each append and
 * insert path calls ensureCapacity before it writes. Many interface methods forward to one
 * another, so add, set2, replace and duplicate share the code of append, set and copy.
 */
package lib;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Objects;

public class ObjectList<T> implements Chainable {
    public Object[] elements;
    public int size = 0;

    /**
     * Adopts the given array as storage without copying it, and sz is taken as the live count.
     */
    public ObjectList(Object[] objectArray, int sz) {
        elements = objectArray;
        size = sz;
    }

    public ObjectList(Object[] objectArray) {
        this(objectArray, objectArray.length);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        Chainable other;
        // The sizes must match first; then the elements are compared with Objects.equals from the
        // last index down, and reaching index -1 means that all of them matched.
        if (o instanceof Chainable && (other = (Chainable) o).size() == this.size) {
            int i = this.size;
            do {
                if (--i < 0) {
                    return true;
                }
            } while (Objects.equals(other.get(i), get(i)));
            return false;
        }
        return false;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final void truncate(int sz) {
        // A smaller sz nulls slots sz..size-1 and shrinks the list; a larger sz only reserves room
        // for sz-size more elements and leaves size unchanged.
        int n = sz - size;
        if (n < 0) {
            ArrayUtils.clearRange(elements, sz, size);
            size = sz;
        } else if (n > 0) {
            ensureCapacity(n);
        }
    }

    @Override
    public final Object peek() {
        if (isEmpty()) {
            return null;
        }
        return get(0);
    }

    @Override
    public final Object poll2() {
        if (isEmpty()) {
            return null;
        }
        return removeAt(0);
    }

    @Override
    public final Object getLast() {
        if (isEmpty()) {
            return null;
        }
        return get(size - 1);
    }

    @Override
    public final Iterable asIterable() {
        // Iteration is backed by the array and the live count, and removals go through
        // ListTruncator, which drops the element at a position and returns the new size; it throws
        // UnsupportedOperationException unless its v argument is true.
        return DataUtil.newCallbackIterable(elements, size, ListTruncator.getInstance(), this, true);
    }

    public ObjectList(int i) {
        // A request that is not positive gets 32 slots, and size stays 0 in both cases.
        if (i <= 0) {
            elements = new Object[32];
        } else {
            elements = new Object[i];
        }
    }

    public ObjectList() {
        this(-1);
    }

    public ObjectList newWithSize(int i) {
        ObjectList newList = new ObjectList(i);
        // The new list reports all i slots as live, and each of them is null.
        newList.size = i;
        return newList;
    }

    public final void ensureCapacity(int len) {
        // The new length comes from ArrayMap.mixHash of the current length and the requested extra
        // room, and only the first size entries are copied.
        if (elements.length >= size + len) {
            return;
        }
        elements = ArrayUtils.copyOfPrefixObjects(elements, size, ArrayMap.mixHash(elements.length, len));
    }

    public ObjectList addBoolean(boolean extra) {
        return copy(extra);
    }

    public ObjectList set2(int ptr, Object v) {
        return set(ptr, v);
    }

    public ObjectList set(int ptr, Object v) {
        // Only the upper bound is checked here and in get; a negative index fails on the array
        // access itself.
        if (ptr >= size) {
            throw new IndexOutOfBoundsException(String.valueOf(ptr));
        }
        elements[ptr] = v;
        return this;
    }

    @Override
    public Object get(int ptr) {
        if (ptr >= size) {
            throw new IndexOutOfBoundsException(String.valueOf(ptr));
        }
        Object o = elements[ptr];
        return o;
    }

    @Override
    public final int indexOf(Object v) {
        return ArrayUtils.indexOf(elements, size, v);
    }

    @Override
    public final boolean contains(Object v) {
        return indexOf(v) >= 0;
    }

    @Override
    public final Object removeAt(int idx) {
        Object v = get(idx);
        --size;
        // Shifts the tail left by one and nulls the freed last slot; e.g. with size 4, removeAt(1)
        // moves slots 2..3 to 1..2 and clears slot 3.
        if (size != idx) {
            System.arraycopy(elements, idx + 1, elements, idx, size - idx);
        }
        elements[size] = null;
        return v;
    }

    @Override
    public final Object pollLast() {
        Object o = null;
        int i = size - 1;
        if (i < 0) {
            return o;
        }
        o = elements[i];
        size = i;
        elements[size] = null;
        return o;
    }

    /** Empties the list and drops its references. */
    public final void clear() {
        truncate(0);
    }

    @Override
    public final void flush() {
        // Unlike clear, this leaves the old references in the array until they are overwritten.
        size = 0;
    }

    @Override
    public final Object[] toArray(Object[] target) {
        // Runs at most once: a target that is too short is replaced by a new array of its
        // component type with exactly size slots.
        while (target.length < size) {
            target = (Object[]) Array.newInstance(target.getClass().getComponentType(), size);
        }
        System.arraycopy(elements, 0, target, 0, size);
        return target;
    }

    private ObjectList trimToSize() {
        if (elements.length > size) {
            Object[] old = elements;
            elements = new Object[size];
            System.arraycopy(old, 0, elements, 0, size);
        }
        return this;
    }

    public ObjectList copy(boolean o) {
        // With true, the live prefix is copied into an array of exactly size slots; with false,
        // the result is an empty list with capacity size, or 32 when size is 0.
        if (o) {
            return new ObjectList(ArrayUtils.copyOfPrefixObjects(elements, size, size), size);
        }
        return new ObjectList(size);
    }

    @Override
    public final ObjectList sorted() {
        // Both sorted and copy2 shrink the backing array to size in place and return this list.
        return trimToSize();
    }

    @Override
    public final Copyable copy2() {
        return trimToSize();
    }

    @Override
    public final ObjectList reversed() {
        // Empties the list through clearNulls and returns it.
        return clearNulls();
    }

    @Override
    public ObjectList subList(int end) {
        return newWithSize(end);
    }

    @Override
    public ObjectList slice(int end) {
        return subList(end);
    }

    public final ObjectList clearNulls() {
        ArrayUtils.clearRange(elements, 0, size);
        size = 0;
        return this;
    }

    public final ObjectList appendAll(Iterable iterable) {
        // A Collection reserves room once and is written directly, which relies on its iterator
        // yielding size() elements; any other iterable goes through append, one element at a time.
        if (iterable instanceof Collection) {
            Collection c = (Collection) iterable;
            ensureCapacity(c.size());
            for (Object o : c) {
                elements[size] = o;
                ++size;
            }
        } else {
            for (Object o : iterable) {
                append(o);
            }
        }
        return this;
    }

    @Override
    public final ObjectList trim() {
        if (!isEmpty()) {
            // Sorts the live range with ArrayUtils.sortObjectRange and passes no comparator; an
            // empty list is left as it is.
            ArrayUtils.sortObjectRange(elements, 0, size, (ObjectComparator) null);
        }
        return this;
    }

    @Override
    public final boolean isEmpty() {
        return size == 0;
    }

    @Override
    public final ObjectList applyRange(int i, Resettable[] items, int count) {
        return insert(i, (Object[]) items, count);
    }

    public final ObjectList grow(int q) {
        ensureCapacity(q);
        int newSize = size + q;
        // Appends q null slots, clearing them in case they still hold earlier references.
        ArrayUtils.clearRange(elements, size, newSize);
        size = newSize;
        return this;
    }

    @Override
    public final void swap(int i, int j) {
        Object tmp = get(i);
        set(i, get(j));
        set(j, tmp);
    }

    @Override
    public final boolean removeElement(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    protected final void removeRange(int fromIdx, int toIdx) {
        int oldSize = size;
        // vacated is the length of the tail after toIdx; e.g. with size 5, removeRange(1, 3) moves
        // slots 3..4 to 1..2, sets size to 3 and nulls slots 3..4.
        int vacated = size - toIdx;
        System.arraycopy(elements, toIdx, elements, fromIdx, vacated);
        size = fromIdx + vacated;
        ArrayUtils.clearRange(elements, size, oldSize);
    }

    public void deleteRange(int o, int n) {
        if (n > size) {
            throw new IndexOutOfBoundsException(Integer.toString(n));
        }
        if (n < o) {
            throw new IllegalArgumentException(Integer.toString(o) + "-" + Integer.toString(n));
        }
        removeRange(o, n);
    }

    private ObjectList insert(int ptr, Object[] in, int n) {
        ensureCapacity(n);
        if (ptr < size) {
            // Opens a gap of n slots at ptr before copying in; a ptr equal to size appends.
            System.arraycopy(elements, ptr, elements, ptr + n, size - ptr);
        }
        System.arraycopy(in, 0, elements, ptr, n);
        size += n;
        return this;
    }

    public final ObjectList append(Object o) {
        ensureCapacity(1);
        elements[size] = o;
        ++size;
        return this;
    }

    public final ObjectList insert(int ptr, Object v) {
        ensureCapacity(1);
        int dist = size - ptr;
        if (dist > 0) {
            System.arraycopy(elements, ptr, elements, ptr + 1, dist);
        }
        elements[ptr] = v;
        size++;
        return this;
    }

    public final ObjectList insertAt(int ptr, Object v) {
        if (ptr >= 0 && ptr <= size) {
            insert(ptr, v);
            return this;
        }
        throw new IndexOutOfBoundsException(String.valueOf(ptr));
    }

    @Override
    public ObjectList replace(int i, Object o) {
        return set(i, o);
    }

    @Override
    public ObjectList duplicate(boolean z) {
        return copy(z);
    }

    @Override
    public final ObjectList addAll(ObjectList other) {
        Chainable list = other;
        int count = list.size();
        if (!(list instanceof ObjectList)) {
            ensureCapacity(count);
            for (int i = 0; i < count; i++) {
                elements[size] = list.get(i);
                size++;
            }
            return this;
        }
        // Appends the other list's first count array entries in one bulk copy.
        return insert(size, ((ObjectList) list).elements, count);
    }

    // Moves the element at index i to the front, shifting the preceding ones back.
    @Override
    public final ObjectList moveToFront(int i) {
        Object[] array = elements;
        Object o = array[i];
        if (i < 0) {
            System.arraycopy(array, i + 1, array, i, 0 - i - 1);
            array[-1] = o;
        } else {
            // Shifts slots 0..i-1 right by one; e.g. [a, b, c] with i 2 becomes [c, a, b], and
            // size is unchanged.
            System.arraycopy(array, 0, array, 1, i);
            array[0] = o;
        }
        return this;
    }

    @Override
    public final ObjectList add(Object o) {
        return append(o);
    }

    @Override
    public final ObjectList add(int i, Object o) {
        return insertAt(i, o);
    }
}
