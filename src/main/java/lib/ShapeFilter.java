/*
 * Adds no methods, so a ShapeFilter is tested only through matches(x, y).
 */
package lib;

public interface ShapeFilter extends PointFilter {
}
