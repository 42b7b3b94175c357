/*
 * Holds a list of segments, bounds whose minimums start at Integer.MAX_VALUE and maximums at 0, an
 * origin at 0,0, and an occupied grid that stays null until assigned.
 */
package lib;

public class Region {
    public int minX = Integer.MAX_VALUE, maxX = 0, maxY = 0, minY = Integer.MAX_VALUE;

    public int originX = 0, originY = 0;

    public final ObjectList segments = new ObjectList();

    public boolean[][] occupied;

    public final int size() {
        return segments.size();
    }

    @Override
    public String toString() {
        TextBuffer tb = new TextBuffer();
        // Each segment is followed by one ';', so segments printing as a and b give "a;b;".
        for (int segIndex = 0, count = segments.size(); segIndex < count; segIndex++) {
            tb.appendObject(segments.get(segIndex));
            tb.appendRepeated(';', 1);
        }
        return tb.toString();
    }
}
