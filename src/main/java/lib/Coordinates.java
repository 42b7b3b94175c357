package lib;

/**
 * A position on the integer grid.
 */
public interface Coordinates {
	public int getX();
	public int getY();
}
