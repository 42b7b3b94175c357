/*
 * A mutable x,y point that is equal to another by value and ordered through CoordinatesComparator,
 * with a static helper giving the angle at which one point lies around another.
 */
package lib;

/**
 * Mutable integer point
 */
public final class IntPoint implements Comparable, Coordinates {
    public int x, y;

    public IntPoint(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

    public IntPoint() {
    }

    @Override
    public final int hashCode() {
        // Packs y into the upper bits and the low 16 bits of x into the lower ones, so (3, 2)
        // hashes to 0x20003. Points with the same y whose x differ by a multiple of 65536 share a
        // hash.
        return y << 16 | (x & 0xFFFF);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntPoint) {
            IntPoint kp = (IntPoint) obj;
            int kx = kp.getX(), ky = kp.getY();
            return (x == kx && y == ky);
        }
        return false;
    }

    @Override
    public final int getX() {
        return x;
    }

    @Override
    public final int getY() {
        return y;
    }

    public final IntPoint set(int _x, int _y) {
        x = _x;
        y = _y;
        return this;
    }

    public final IntPoint set(IntPoint p) {
        return set(p.getX(), p.getY());
    }

    public static double angleBetween(int x1, int y1, int x2, int y2) {
        // Axis-aligned and identical points are answered directly, which also means the atan
        // division below never has a zero vertical distance.
        if (y1 == y2) {
            if (x1 < x2) {
                return 270.0;
            } else if (x1 > x2) {
                return 90.0;
            }
            //two points are identical...
            return 360.0;
        }
        if (x1 == x2) {
            if (y1 < y2) {
                return 0.0;
            } else if (y1 > y2) {
                return 180.0;
            }
            //two points are identical...
            return 360.0;
        }
        //  0
        //270 90
        //  180
        int vertical = MathUtil.abs(y1 - y2);
        //angle from the vertical axis, in degrees
        double angle = Math.atan((double) MathUtil.abs(x1 - x2) / vertical) * 180 / Math.PI;
        // The result places point 1 around point 2: 0 for smaller y, 90 for larger x, 180 for
        // larger y and 270 for smaller x. For (0,0) against (1,1), angle is atan(1/1) = 45 and
        // this branch returns 270 + 45 = 315; (2,2) against (1,1) gives 90 + 45 = 135.
        if (y1 < y2) {
            if (x1 < x2) {
                //270-360
                return 270.0 + (90 - angle);
            }
            //0-90
            return 0.0 + angle;
        }
        //90-270
        if (x1 < x2) {
            //180s
            return 180 + angle;
        }
        return 90.0 + (90 - angle);
    }

    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + ':' + x + ',' + y;
    }

    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException when o is not a Coordinates.
        return CoordinatesComparator.compareByPosition(this, (Coordinates) o);
    }
}
