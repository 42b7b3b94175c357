/*
 * Encodes one RGBA row as a marker byte, then alpha differences from the row above, then the RGB
 * up-deltas without their type byte.
 */
package lib;

public final class SubRowFilter extends PixelRowDeltaBase {
	// supports RGBA32
	public static void encodeSubRows(int index, int[] rgb, int w, ByteSink w0) { // alpha deltas against the row above, then RGB
		if (index == 0) {
			AlphaDeltaRowEncoder.encodeAlphaRow(index, rgb, w, w0);
			return;
		}
		w0.write(42);
		for (int i = (index * w), v = i + w, u = i - w; i < v; i++, u++) {
			// Masking and an unsigned shift give alpha as 0..255.
			final byte A0 = (byte) ((int) (rgb[i] & 0xFF000000) >>> 24);
			final byte A1 = (byte) ((int) (rgb[u] & 0xFF000000) >>> 24);
			w0.write((byte)(A0 - A1));
		}
		DeltaRowFilter.encodeDeltaRows(index, rgb, w, w0, false);
	}

}
