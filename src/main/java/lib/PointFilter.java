package lib;

/**
 * Returns true when the point at (x, y) is accepted.
 */
public interface PointFilter {
    boolean accept(int x, int y);
}
