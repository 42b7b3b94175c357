package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ImageScalingTest {
	@Test
	void doublingFillsTheNewPixelsWithTheMeanOfTheirNeighbours() {
		int[] dst = new int[8];
		ScalerBase.doubleSize(new int[] {0xFF000000, 0xFFFFFFFF}, 2, 1, dst);
		int mid = 0xFF7F7F7F;
		// The last column and row repeat the edge pixel.
		assertArrayEquals(new int[] {0xFF000000, mid, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000, mid, 0xFFFFFFFF, 0xFFFFFFFF}, dst);
	}

	@Test
	void nearestScaleReadsTheSourceRegionIntoTheDestinationRegion() {
		int[] src = {1, 2, 3, 4,
		             5, 6, 7, 8};
		// The right half (2x2 at x 2) scaled up to 4x2 at offset 1 of a 5-wide destination.
		int[] dst = ImageScaler2.scaleNearest(src, 4, 2, 0, 2, 2, new int[10], 5, 1, 0, 4, 2);
		assertArrayEquals(new int[] {0, 3, 3, 4, 4,
		                             0, 7, 7, 8, 8}, dst);
	}

	@Test
	void tilingRepeatsASourceRegionThatIsNotAtTheOrigin() {
		BitmapFactory.register(new GraphicsFactory());
		BitmapFactory src = BitmapFactory.create(4, 1, 256, true);
		src.fromArray(new int[] {0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004});
		// The right half (2x1 at x 2) tiled over a 5x1 bitmap; the last tile is cut to one pixel.
		int[] dst = ImageScaler.createScaled(src, 256, true, 6, 1, 2, 0, 2, 1, 5, 1).toPixels(null, true);
		assertArrayEquals(new int[] {0xFF000003, 0xFF000004, 0xFF000003, 0xFF000004, 0xFF000003}, dst);
	}
}
