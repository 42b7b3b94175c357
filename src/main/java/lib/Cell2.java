/*
 * Search node for a grid path search, ordered by priority (cost plus heuristic) and equal by
 * column and row.
 */
package lib;

public final class Cell2 implements Comparable<Cell2> {
	int cost,heuristic;
	private int priority;
	public Cell2 parent;
	public int column, row;
	boolean blocked;
	
	public Cell2(int x, int y) {
		column=x; row=y;
	}
	
	/**
	 * For example, parent cost 20, step 14 and heuristic 5 give cost 34 and priority 39.
	 */
	final void relaxFrom(Cell2 parent0, int stepCost) {
		parent = parent0;
		cost = parent.cost + stepCost;
		priority = cost + heuristic;
	}
	
	@Override public final boolean equals(Object o0) {
		Cell2 o = (Cell2) o0;
		return column == o.column && row == o.row;
	}

	@Override public final int compareTo(Cell2 o) {
		return Integer.compare(priority, o.priority);
	}
}
