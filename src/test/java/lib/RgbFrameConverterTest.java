/*
 * Builds two-by-one frames with one plane of a chosen depth and stride, and checks the ARGB pixels
 * RgbFrameConverter produces. A depth of 2 is read as three-byte RGB, and the converter rewrites
 * the frame's depth field to 3.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.Buffer;

import org.junit.jupiter.api.Test;

class RgbFrameConverterTest {
	/**
	 * Values are cast to bytes. The stride is the row length in bytes: the depth-2 frame passes 6,
	 * the length of a three-byte row.
	 */
	private static FrameBuffer frame(int depth, int stride, int... values) {
		byte[] plane = new byte[values.length];
		for (int i = 0; i < plane.length; i++) plane[i] = (byte) values[i];
		FrameBuffer f = new FrameBuffer();
		f.width = 2;
		f.height = 1;
		f.depth = depth;
		f.stride = stride;
		f.video = new Buffer[] {ByteBuffer.wrap(plane)};
		return f;
	}

	@Test
	void readsArgbRgbAndGreyPlanes() {
		BufferedImage argb = new RgbFrameConverter().convert(frame(4, 8, 0x80, 1, 2, 3, 0xFF, 4, 5, 6));
		assertEquals(0x80010203, argb.getRGB(0, 0));
		assertEquals(0xFF040506, argb.getRGB(1, 0));
		BufferedImage rgb = new RgbFrameConverter().convert(frame(3, 6, 1, 2, 3, 4, 5, 6));
		assertEquals(0xFF040506, rgb.getRGB(1, 0));
		BufferedImage grey = new RgbFrameConverter().convert(frame(1, 2, 9, 7));
		assertEquals(0xFF070707, grey.getRGB(1, 0));
	}

	@Test
	void otherDepthsAreReadAsRgb() {
		FrameBuffer f = frame(2, 6, 1, 2, 3, 4, 5, 6);
		assertEquals(0xFF010203, new RgbFrameConverter().convert(f).getRGB(0, 0));
		assertEquals(3, f.depth);
	}
}
