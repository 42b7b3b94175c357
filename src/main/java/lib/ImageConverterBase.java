package lib;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

/**
 * Turns the first video plane of a frame into a java.awt image. depth is the byte count per
 * pixel: 1 is grey, 3 is R, G, B and 4 is A, R, G, B (FFmpeg's ARGB); rows are stride bytes apart.
 */
public abstract class ImageConverterBase {

	public BufferedImage convert(FrameBuffer frame) {
		final int w = frame.width, h = frame.height, depth = frame.depth;
		final int stride = frame.stride > 0 ? frame.stride : w * depth;
		final ByteBuffer plane = (ByteBuffer) frame.video[0];
		final BufferedImage image = new BufferedImage(w, h, depth == 4 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		final int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			for (int x = 0, i = plane.position() + y * stride; x < w; x++, i += depth) {
				final int r = plane.get(i) & 0xFF;
				switch (depth) {
					case 1:
						row[x] = 0xFF000000 | r << 16 | r << 8 | r;
						break;
					case 4:
						row[x] = r << 24 | (plane.get(i + 1) & 0xFF) << 16 | (plane.get(i + 2) & 0xFF) << 8 | plane.get(i + 3) & 0xFF;
						break;
					default:
						row[x] = 0xFF000000 | r << 16 | (plane.get(i + 1) & 0xFF) << 8 | plane.get(i + 2) & 0xFF;
				}
			}
			image.setRGB(0, y, w, 1, row, 0, w);
		}
		return image;
	}
}
