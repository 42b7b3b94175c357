/*
 * Tests whether a single integer point (x, y) is accepted.
 */
package lib;

public interface PointFilter {
    boolean matches(int x, int y);
}
