package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EdgeFadeTest {
	private static final int KEY = 0xFF00FF00, OBJ = 0xFF808080, CLEAR = 0x00000000;

	@Test
	void rowPassReplacesTheKeyFromBothEndsAndFadesWhereItStops() {
		int[] src = {KEY, KEY, OBJ, OBJ, KEY, KEY};
		int[] dst = src.clone();
		IntList faded = new IntList(4);
		new SolidRowPass(6, 6, 0, true, 0xFF000000, 0, 0xFF00, 0, dst, CLEAR, faded, 1, 0, 0, 0, 0, 0, 255, 0)
				.dispatch(0, src, null);
		// Half way from the object to the clear replacement: alpha halves, the green key tint goes.
		int half = 0x7F800180;
		assertArrayEquals(new int[] {CLEAR, CLEAR, half, half, CLEAR, CLEAR}, dst);
		// Both fade offsets are recorded, in order, for the column pass.
		assertEquals(2, faded.size);
		assertEquals(2, faded.data[0]);
		assertEquals(3, faded.data[1]);
	}

	@Test
	void aRowOfOnlyKeyIsClearedWithoutFade() {
		int[] src = {KEY, KEY, KEY};
		int[] dst = src.clone();
		IntList faded = new IntList(4);
		new SolidRowPass(3, 3, 0, true, 0xFF000000, 0, 0xFF00, 0, dst, CLEAR, faded, 2, 0, 0, 0, 0, 0, 255, 0)
				.dispatch(0, src, null);
		assertArrayEquals(new int[] {CLEAR, CLEAR, CLEAR}, dst);
		assertEquals(0, faded.size);
	}

	@Test
	void columnPassReplacesTheKeyUpFromTheBottomRow() {
		// Column 1 of a two-wide image: the object on top stops the forward pass at once.
		int[] src = {OBJ, OBJ, OBJ, KEY, OBJ, KEY};
		int[] dst = src.clone();
		new ArgbExactMatchFilter(0, 2, 3, true, 0xFF000000, 0, 0xFF00, 0, dst, CLEAR, new IntList(4), 1, 0, 0, 0, 0, 0, 255, 0)
				.dispatch(1, src, null);
		assertArrayEquals(new int[] {OBJ, OBJ, OBJ, CLEAR, OBJ, CLEAR}, dst);
	}

	@Test
	void hsvColumnPassFadesFromThePixelAbove() {
		// Column 1 of a two-wide image: the green key on top turns red, the grey below it fades
		// from that red; the grey to its left plays no part.
		int[] src = {OBJ, KEY, OBJ, OBJ, OBJ, OBJ};
		int[] dst = src.clone();
		new HsvRangeBlendFilter(0, 2, 3, true, 0, 255, 90, 0.5f, 0.5f, 150, 1, 1, dst, 0, 0, 1, 1, 1, 1, 255, 255, new IntList(4), 1)
				.dispatch(1, src, null);
		assertArrayEquals(new int[] {OBJ, 0xFFFF0000, OBJ, 0xBFD42A2A, OBJ, OBJ}, dst);
	}

	@Test
	void regionIsFilledAndItsSurroundingsFadeOutwardByDistance() {
		int[] px = {OBJ, KEY, KEY, OBJ, OBJ};
		ChunkedIntObjectMap cells = new ChunkedIntObjectMap(2, 8);
		DataUtil.addToIntTable(cells, 0, 8, 1);
		DataUtil.addToIntTable(cells, 0, 8, 2);
		ArrayVector regions = new ArrayVector(1);
		regions.add(new Result(cells));
		// Bounds 0..4 x 0..0, a border of 2 pixels, key green, clear replacement.
		new SpanPainter(px, 5, CLEAR, 0, 0, 4, 0, 2, 0, 0, 0, 0, 0, 255, 0).dispatch(0, new Processor(regions), null);
		int near = 0x55800080, far = 0xAA802B80;
		assertArrayEquals(new int[] {near, CLEAR, CLEAR, near, far}, px);
	}

	@Test
	void backgroundReachedFromTheBorderIsClearedAndTheObjectEdgeFaded() {
		// The walk of BlendFilter's border mode: trace the key from the border, fill, shade.
		int[] px = new int[25];
		java.util.Arrays.fill(px, KEY);
		px[12] = OBJ;
		ArrayVector edges = new ArrayVector(32);
		RectScanner.scanBorders(5, 0, 0, 4, 4, new BlockSearchCallback(px, true, KEY, new ArrayVector(128), 5, 0, 0, 4, 4, CLEAR, edges));
		Processor regions = new Processor(edges).copyAll();
		assertEquals(1, regions.size());
		LibUtils.parallelFor(0, regions.size(), 1, null, new SpanPainter(px, 5, CLEAR, 0, 0, 4, 4, 1, 0, 0, 0, 0, 0, 255, 0), regions, -1);
		int[] expected = new int[25];
		expected[12] = 0x7F800180;
		assertArrayEquals(expected, px);
	}
}
