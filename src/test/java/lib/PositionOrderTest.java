/*
 * Checks the natural ordering of IntPoint and IntRect. Both compare by y before x. Rectangles at
 * one origin then compare on their sizes, where 10x10 comes before 20x1.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PositionOrderTest {
	@Test
	void pointsSortRowByRow() {
		IntPoint[] p = {new IntPoint(5, 1), new IntPoint(0, 2), new IntPoint(2, 1)};
		Arrays.sort(p);
		assertArrayEquals(new IntPoint[] {new IntPoint(2, 1), new IntPoint(5, 1), new IntPoint(0, 2)}, p);
	}

	@Test
	void rectanglesAtOnePlaceSortBySize() {
		assertTrue(new IntRect(3, 4, 10, 10).compareTo(new IntRect(3, 4, 20, 1)) < 0);
		assertTrue(new IntRect(9, 0, 1, 1).compareTo(new IntRect(0, 1, 1, 1)) < 0);
	}
}
