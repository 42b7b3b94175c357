/*
 * Draws 2000 values from nextRange(-2, 3) and checks that each lies in the inclusive range -2..3
 * and that all six values appear. nextBounded(100) must stay in 0..99.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XorShiftTest {
	@Test
	void boundedValuesStayInRangeAndCoverIt() {
		XorShift rand = new XorShift();
		boolean[] seen = new boolean[6];
		for (int i = 0; i < 2000; i++) {
			int v = rand.nextRange(-2, 3);
			assertTrue(v >= -2 && v <= 3, String.valueOf(v));
			// Adding 2 maps -2..3 onto the indices 0..5.
			seen[v + 2] = true;
			int b = rand.nextBounded(100);
			assertTrue(b >= 0 && b < 100, String.valueOf(b));
		}
		for (boolean s : seen) assertTrue(s);
		// A zero noise amount must not throw: it yields 0.
		assertEquals(0, rand.nextBounded(0));
	}
}
