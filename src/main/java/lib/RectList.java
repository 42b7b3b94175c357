/*
 * Holds rectangles in insertion order in a public ArrayVector, alongside a cached rectangle that
 * add and clear set back to null.
 */
package lib;

/**
 * List of rectangles
 */
public class RectList {
    public final ArrayVector items;
    private IntRect cached;

    private RectList(ArrayVector _items) {
        this.items = _items;
    }

    public RectList() {
        this(new ArrayVector());
    }

    public RectList add(IntRect r) {
        items.add(r);
        cached = null;
        return this;
    }

    public final RectList clear() {
        cached = null;
        items.clearNulls();
        return this;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " size " + items.size();
    }
}
