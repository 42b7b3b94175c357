package lib;

/**
 * Delta row encoder for RGB pixels.
 */
public final class DeltaRowEncoder extends PixelRowDeltaBase {

	/**
	 * Encodes one row as RGB deltas against the previous pixel,
	 * optionally preceded by the row format 1.
	 */
	public static void encodeDeltaRow(int index, int[] pixels, int stride, ByteSink sink, boolean write1) {
		// Pass false when the format byte is already written, as AlphaDeltaRowEncoder does after
		// writing 26.
		if(write1) {
			sink.write(1);
		}
		int pixelIndex = index * stride;
		// The first pixel goes out whole, without alpha.
		byte red = (byte)((pixels[pixelIndex] & 0xFF0000) >>> 16);
		byte green = (byte)((pixels[pixelIndex] & 0xFF00) >>> 8);
		byte blue = (byte)(pixels[pixelIndex] & 0xFF);
		sink.write(red);
		sink.write(green);
		sink.write(blue);
		int rowEnd = pixelIndex + stride;
		while(++pixelIndex < rowEnd) {
			byte redAbove = red;
			byte greenAbove = green;
			byte blueAbove = blue;
			red = (byte)((pixels[pixelIndex] & 0xFF0000) >>> 16);
			green = (byte)((pixels[pixelIndex] & 0xFF00) >>> 8);
			blue = (byte)(pixels[pixelIndex] & 0xFF);
			// Deltas wrap mod 256 so decoder case 1 can restore them. Red 250 then 4 writes
			// (byte)-246, which is 10.
			sink.write((byte)(red - redAbove));
			sink.write((byte)(green - greenAbove));
			sink.write((byte)(blue - blueAbove));
		}
	}
}
