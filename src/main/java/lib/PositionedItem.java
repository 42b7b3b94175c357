package lib;

/**
 * A placed box: its position, its width and its priority (height).
 */
public interface PositionedItem extends Coordinates {
	public int getWidth();
	public int getPriority();
}
