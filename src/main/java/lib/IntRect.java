/*
 * A mutable integer rectangle whose chainable setters all go through the four single-field
 * setters, so an override of setX, setY, setWidth or setHeight sees every change made by set,
 * translate, setPosition, setSize, reset and onPoint. As a CellSource it does not create cells:
 * getCell and getCellRect overwrite its own position or size and return the same instance.
 */
package lib;

public class IntRect implements Comparable, CellSource, PointListener {
    public int x;
    /**
     * y is package-private while x, width and height are public, so code outside lib reads it
     * through getY.
     */
    int y;
    public int width, height;

    public IntRect() {
    }

    /**
     * @param _x      position
     * @param _y      position
     * @param _width  size
     * @param _height size
     */
    public IntRect(int _x, int _y, int _width, int _height) {
        set(_x, _y, _width, _height);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntRect) {
            IntRect kp = (IntRect) obj;

            if (x == kp.x
                    && y == kp.y
                    && width == kp.width
                    && height == kp.height) {
                return true;
            }
        }
        return false;
    }

    public final IntRect copy() {
        // Returns a new rectangle, so later changes to either one do not affect the other.
        return new IntRect(x, y, width, height);
    }

    public final IntRect setSize(int _width, int _height) {
        setWidth(_width);
        setHeight(_height);
        return this;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ':'
                + x + ',' + y + ','
                + width + ',' + height;
    }

    public final IntRect translate(int dx, int dy) {
        setX(x + dx);
        setY(y + dy);
        return this;
    }

    public final IntRect setPosition(int _x, int _y) {
        setX(_x);
        setY(_y);
        return this;
    }

    public final IntRect set(int _x, int _y, int _width, int _height) {
        setX(_x);
        setY(_y);
        setWidth(_width);
        setHeight(_height);
        return this;
    }

    public final IntRect set(Number _x, Number _y, Number _width, Number _height) {
        // intValue truncates each value toward zero. onPoint lands here because its float products
        // box to Float, so scaling x = 3 by 1.5 stores 4.
        return set(_x.intValue(), _y.intValue(), _width.intValue(), _height.intValue());
    }

    public final IntRect set(IntRect a) {
        return set(a.x, a.y, a.width, a.height);
    }

    public final IntRect reset() {
        return set(0, 0, 0, 0);
    }

    /**
     * Scale position and size by the supplied factors
     */
    @Override
    public final void onPoint(float x, float y) {
        set(this.x * x, this.y * y, width * x, height * y);
    }

    /*
     CellSource implementation
     */
    @Override
    public final int getX() {
        return x;
    }

    public IntRect setX(int _x) {
        this.x = _x;
        return this;
    }

    @Override
    public final int getY() {
        return y;
    }

    public IntRect setY(int _y) {
        this.y = _y;
        return this;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    public IntRect setWidth(int _width) {
        this.width = _width;
        return this;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    public IntRect setHeight(int _height) {
        this.height = _height;
        return this;
    }
    /*
     Not part of interface
     */

    public int getRight() {
        // getRight and getBottom are exclusive edges, while getMaxX and getMaxY give the last
        // covered column and row: x = 2 with width = 3 gives right 5 and max x 4.
        return x + width;
    }

    public int getMaxX() {
        return getRight() - 1;
    }

    public int getBottom() {
        return y + height;
    }

    public int getMaxY() {
        return getBottom() - 1;
    }

    final boolean contains(final IntRect other) {
        final int ox = other.x, oy = other.y, ow = other.width, oh = other.height;
        final int x = this.x, y = this.y, width = this.width, height = this.height;
        // Containment is inclusive on every edge, so a rectangle contains an equal copy of itself
        // and a zero-size rectangle lying on the border counts as inside.
        return (x <= ox
                && y <= oy
                && x + width >= ox + ow
                && y + height >= oy + oh);
    }

    @Override
    public int compareTo(Object o) {
        return PositionedItemComparator.compareItems(this, (PositionedItem) o);
    }

    @Override
    public final IntRect getCell(int cellIndex, int total) {
        // Writes cellIndex into x and total into y of this rectangle and returns it, so callers
        // get the same mutated object.
        return setPosition(cellIndex, total);
    }

    @Override
    public final IntRect getCellRect(int cellW, int cellH) {
        // Resizes this rectangle in place to cellW by cellH.
        return setSize(cellW, cellH);
    }
}
