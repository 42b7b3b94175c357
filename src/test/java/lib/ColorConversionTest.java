package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorConversionTest {
	@Test
	void hsvRoundTripKeepsTheColor() {
		float[] hsv = new float[3];
		for (int rgb : new int[] {0xFF3366CC, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF808080, 0xFFFFFF00, 0xFF102030}) {
			HsvColorConverter.packedRgbToHsv(rgb, hsv);
			assertEquals(Integer.toHexString(rgb), Integer.toHexString(HsvColorConverter.hsvToRgb(hsv[0], hsv[1], hsv[2], rgb & 0xFF000000)));
		}
		assertArrayEquals(new float[] {240f, 1f, 1f}, HsvColorConverter.packedRgbToHsv(0x0000FF, hsv));
	}

	@Test
	void grayscaleModesPickTheirChannels() {
		// Mode 6 averages the lightest and darkest channel, mode 8 takes the darkest.
		assertEquals((200 + 10) >> 1, ImageEffects.grayscaleOf(10, 200, 100, 6, 0));
		assertEquals(10, ImageEffects.grayscaleOf(10, 200, 100, 8, 0));
		// The luma weights of mode 2 add up to one, so white stays white.
		assertEquals(255, ImageEffects.grayscaleOf(255, 255, 255, 2, 0));
	}

	@Test
	void posterizedGrayKeepsBlackAndWhite() {
		// Mode 15 with three levels rounds to 0, 127 or 255.
		assertEquals(0, ImageEffects.grayscaleOf(0, 0, 0, 15, 3));
		assertEquals(255, ImageEffects.grayscaleOf(255, 255, 255, 15, 3));
	}
}
