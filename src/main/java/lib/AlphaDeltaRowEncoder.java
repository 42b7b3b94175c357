package lib;

/**
 * Delta row encoder for ARGB pixels.
 */
public final class AlphaDeltaRowEncoder extends PixelRowDeltaBase {

	/**
	 * Encodes one row as alpha deltas followed by RGB deltas (row format 26).
	 */
	public static void encodeAlphaRow(int index, int[] pixels, int stride, ByteSink sink) {
		// All alpha deltas for the row precede any RGB byte, matching decoder case 26.
		sink.write(26);
		// Starting at 0 makes the first delta the first alpha itself.
		byte alphaAbove = 0;
		for(int pixelIndex = index * stride, end = pixelIndex + stride; pixelIndex < end; pixelIndex++) {
			byte alpha = (byte)((pixels[pixelIndex] & 0xFF000000)
					>>> 24);
			sink.write((byte)(alpha - alphaAbove));
			alphaAbove = alpha;
		}
		// false because the format byte 26 is already written.
		DeltaRowEncoder.encodeDeltaRow(index, pixels, stride, sink, false);
	}
}
