/*
 * Records path commands as key and coordinate-list pairs: 'm' from moveTo, 'l' from lineTo, 'b'
 * from curveTo with three points, and 'c' from close with no list. It tracks the bounding box of
 * every point added, and each adding method returns the index of its command in commands.
 */
package lib;

public final class PathBuilder implements PointListener {
    public final PairList commands;
    public float minX, minY, maxX, maxY;

    private PathBuilder(PairList partial) {
        this.commands = partial;
        // min starts at Float.MAX_VALUE and max at -Float.MAX_VALUE, so the first point sets
        // both.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
    }

    public PathBuilder() {
        this(new PairList());
    }

    /**
     * Scale all stored coordinates: x values by kx, y values by ky
     */
    @Override
    public final void onPoint(float kx, float ky) {
        // Coordinate lists alternate x and y, so the inner loop consumes two entries per pass,
        // scaling the even one by kx and the odd one by ky. The Float casts require the stored
        // entries to be Float.
        for (int iter = 0, count = commands.size(); iter < count; iter++) {
            Chainable v = (Chainable) commands.valueAt(iter);
            //close commands carry no coordinates
            if (v == null) {
                continue;
            }
            for (int iter2 = 0, len = v.size(); iter2 < len; iter2++) {
                v.set(iter2, (Float) v.get(iter2) * kx);
                iter2++;
                v.set(iter2, (Float) v.get(iter2) * ky);
            }
        }
    }

    private void extendBounds(float x1, float y1) {
        minX = MathUtil.min(minX, x1);
        minY = MathUtil.min(minY, y1);
        maxX = MathUtil.max(maxX, x1);
        maxY = MathUtil.max(maxY, y1);
    }

    public final int moveTo(float x1, float y1) {
        extendBounds(x1, y1);
        commands.with('m', new ArrayVector().append(x1).append(y1));
        // Returns the new command's index, so the first moveTo on an empty builder returns 0.
        return commands.size() - 1;
    }

    public final int lineTo(float x1, float y1) {
        extendBounds(x1, y1);
        commands.with('l', new ArrayVector().append(x1).append(y1));
        return commands.size() - 1;
    }

    public final int curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        // All three points extend the bounds, so the box covers every point passed to curveTo.
        extendBounds(x1, y1);
        extendBounds(x2, y2);
        extendBounds(x3, y3);
        commands.with('b', new ArrayVector().append(x1).append(y1).append(x2).append(y2).append(x3).append(y3));
        return commands.size() - 1;
    }

    public final int close() {
        // On an empty builder close adds nothing and returns -1. Otherwise it appends a 'c' entry
        // with a null list, which onPoint skips, even right after another close.
        if (commands.isEmpty()) {
            return -1;
        }
        commands.with('c', null);
        return commands.size() - 1;
    }
}
