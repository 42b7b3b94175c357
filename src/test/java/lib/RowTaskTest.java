package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class RowTaskTest {
	@Test
	void exactColorReplaceWorksOnOneRowOfTheRegion() {
		int key = 0xFF112233, other = 0xFF000000;
		int[] px = {key, key, other, key, key, key, other, key};
		// Row 1 of a 4-wide buffer, from column 1, 3 pixels long.
		new ExactColorReplaceTask(4, 1, 3, px, true, 0xFF000000, 0x110000, 0x2200, 0x33, 0x00ABCDEF)
				.dispatch(1, null, null);
		assertArrayEquals(new int[] {key, key, other, key, key, 0x00ABCDEF, other, 0x00ABCDEF}, px);
		// negate false replaces everything but the key.
		new ExactColorReplaceTask(4, 0, 4, px, false, 0xFF000000, 0x110000, 0x2200, 0x33, 7).dispatch(0, null, null);
		assertArrayEquals(new int[] {key, key, 7, key}, java.util.Arrays.copyOf(px, 4));
	}

	@Test
	void hueShiftMapsTheHueRangeOntoTheReplacementRange() {
		// Bounds as BlendFilter passes them: lowest H, S, V, then highest H, S, V.
		int[] px = {0xFFFFFF00};
		new HsvFlatRowTask(1, 0, 1, px, true, 0, 0, 0, 120, 1, 1, 0, 240).dispatch(0, null, null);
		// Yellow, half way through hues 0..120, goes half way through 0..240: green.
		assertArrayEquals(new int[] {0xFF00FF00}, px);
	}

	@Test
	void highlightWritesOnlyWhereAlphaIsSet() {
		int[] src = {0x00FFFFFF, 0x01000000, 0xFF123456};
		int[] dst = src.clone();
		ColorKeyReplacer task = new ColorKeyReplacer(src, dst, 0xFFFF0000);
		for (int i = 0; i < src.length; i++) task.dispatch(i, null, null);
		assertArrayEquals(new int[] {0x00FFFFFF, 0xFFFF0000, 0xFFFF0000}, dst);
	}
}
