package lib;

/**
 * A positioned box that also hands out the cell rectangles of a grid laid over it.
 */
public interface CellSource extends PositionedItem {
	public IntRect getCell(int cellIndex, int total);
	public IntRect getCellRect(int cellW, int cellH);
}
