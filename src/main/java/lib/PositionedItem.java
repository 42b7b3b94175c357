package lib;

/**
 * A placed box: its position, its depth (width) and its priority (height).
 */
public interface PositionedItem extends Coordinates {
	public int getDepth();
	public int getPriority();
}
