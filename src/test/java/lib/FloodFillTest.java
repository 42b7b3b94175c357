/*
 * Labels connected true cells of a boolean mask with Processor.labelBooleanGrid. The rows are
 * split into bands, one per worker, and each worker gets its own region list and queue. The tests
 * check that regions cut by a band border are joined, that diagonal cells connect, and that
 * labelling clears the cells it takes.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FloodFillTest {
	private static Processor label(boolean[][] mask, int workers) {
		ArrayVector regions = new ArrayVector(workers), queues = new ArrayVector(workers);
		for (int i = 0; i < workers; i++) {
			regions.add(new ArrayVector(32));
			queues.add(new ArrayVector(1024));
		}
		int h = mask.length, w = mask[0].length;
		return Processor.labelBooleanGrid(mask, 0, 0, h, w, h, w - 1, h - 1, regions, queues);
	}

	@Test
	void regionsThatCrossWorkerBandsAreJoined() {
		boolean T = true, F = false;
		boolean[][] mask = {
			{T, F, F, F, F},
			{T, F, F, T, F},
			{T, F, F, T, F},
			{F, F, F, F, F}};
		// Two workers: rows 0-1 and 2-3. Both bars cross the band border.
		Processor regions = label(mask, 2);
		// The left bar has 3 cells and the right bar 2, so 2 regions with 5 cells in all.
		assertEquals(2, regions.size());
		int cells = 0;
		for (int i = 0; i < regions.size(); i++)
			for (int y = 0; y < 4; y++) {
				IntList row = regions.get(i).rowAt(y);
				if (row != null) cells += row.size;
			}
		assertEquals(5, cells);
	}

	@Test
	void severalRegionsJoinedAtTheSameSeamAreAllKept() {
		boolean T = true, F = false;
		boolean[][] mask = {
			{T, F, T, F, T, F, T, F, T, F, T},
			{T, F, T, F, T, F, T, F, T, F, T},
			{T, T, T, F, T, T, T, F, T, T, T},
			{F, F, F, F, F, F, F, F, F, F, F}};
		// Each U has two bars in band 0 joined by one bar in band 1.
		Processor regions = label(mask, 2);
		assertEquals(3, regions.size());
		int cells = 0;
		for (int i = 0; i < regions.size(); i++)
			for (int y = 0; y < 4; y++) {
				IntList row = regions.get(i).rowAt(y);
				if (row != null) cells += row.size;
			}
		// Each U has 2 + 2 cells in rows 0 and 1 plus 3 in row 2, 7 cells; three Us give 21.
		assertEquals(21, cells);
	}

	@Test
	void diagonalNeighboursJoinAndTheMaskIsUsedUp() {
		boolean T = true, F = false;
		boolean[][] mask = {
			{T, F, F},
			{F, T, F},
			{F, F, F}};
		Processor regions = label(mask, 1);
		assertEquals(1, regions.size());
		Result r = regions.get(0);
		assertNotNull(r.rowAt(0));
		assertNotNull(r.rowAt(1));
		assertNull(r.rowAt(2));
		// Labelling sets the cells it visits to false, so the mask is used up.
		assertEquals(false, mask[1][1]);
	}
}
