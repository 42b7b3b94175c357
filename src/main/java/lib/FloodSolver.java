/*
 * Grid state for a weighted path search: one Cell2 per position with its Manhattan heuristic and
 * blocked flag, an open priority queue ordered by cost plus heuristic, and a closed set. Callers
 * drive the search by calling relax for each neighbour of the cell they expand.
 */
package lib;

import java.util.HashSet;
import java.util.PriorityQueue;

public final class FloodSolver {
	public final int straightCost;
	public final int diagonalCost;
	public final Cell2[][] grid;
	public final PriorityQueue<Cell2> openSet;
	public final HashSet<Cell2> closedSet;
	public final Cell2 start;
	public final Cell2 goal;

	private FloodSolver(int width, int height, Cell2 start, Cell2 goal, BoolMask blockFlags, byte dummy) {
		straightCost = 10;
		diagonalCost = 14;
		
		this.start = start;
		this.goal = goal;
		grid = new Cell2[height][width];
		openSet = new PriorityQueue<>();
		int xMax,yMax; xMax=grid[0].length; yMax=grid.length;
		for(int y=yMax; --y>=0; )
			for(int x=xMax; --x>=0; ) {
				final Cell2 tmp = new Cell2(x,y);
				// The heuristic counts cells, not step costs: with the goal at column 5, row 2,
				// cell (1,0) gets 6.
				tmp.heuristic = MathUtil.abs(goal.row - tmp.row) + MathUtil.abs(goal.column - tmp.column);
				tmp.blocked = blockFlags.matches(x,y);
				grid[y][x] = tmp;
			}
		closedSet = new HashSet<>();
	}
	
	public FloodSolver(int height, int width, Cell2 start, Cell2 goal, BoolMask blockFlags) {
		// Takes height before width and forwards them swapped; the byte only sets the private
		// constructor apart.
		this(width, height, start, goal, blockFlags, (byte) 0);
	}

	public final void relax(Cell2 current, int nextX, int nextY, int stepCost) {
		final Cell2 tmp = grid[nextY][nextX];
		// Blocked and closed cells are never reopened. closedSet matches by identity, since Cell2
		// keeps Object's hashCode and grid holds one cell per position.
		if (tmp.blocked || closedSet.contains(tmp)) return;
		boolean got;
		
		if (openSet.contains(tmp)) {
			Cell2 cell = tmp;
			got = false;
			
			// We passed a better path
			if (current.cost + stepCost < cell.cost) {
				cell.relaxFrom(current, stepCost);
				got = true;
			}
			
			if (got == true) {
				// updating an object does not change its position in a PriorityQueue, so update that explicitly
				openSet.remove(tmp);
				openSet.add(tmp);
			}
		} else {
			tmp.relaxFrom(current, stepCost);
			openSet.add(tmp);
		}
	}
	
}
