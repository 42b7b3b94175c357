package lib;

/**
 * A placed box: its position, its width and its height.
 */
public interface PositionedItem extends Coordinates {
	public int getWidth();
	public int getHeight();
}
