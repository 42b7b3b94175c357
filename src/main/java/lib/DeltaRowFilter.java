/*
 * Encodes one row of packed RGB pixels as byte-wise differences from the row directly above; row 0
 * has no row above, so it is handed to DeltaRowEncoder instead.
 */
package lib;

public final class DeltaRowFilter extends PixelRowDeltaBase {
	// supports RGB24
	public static void encodeDeltaRows(int index, int[] rgb, int w, ByteSink w0, boolean writeType) { // filter = UP
		if (index == 0) {
			DeltaRowEncoder.encodeDeltaRow(index, rgb, w, w0, writeType);
			return;
		}
		if (writeType) w0.write(2); // FILTER_UP
		for (int i = (index * w), v = i + w, u = i - w, u0, v0; i < v; i++, u++) {
			v0 = rgb[i];
			final byte R0 = (byte) (v0 >>> 16), G0 = (byte) ((v0 >>> 8)), B0 = (byte) v0;
			u0 = rgb[u];
			final byte R1 = (byte) (u0 >>> 16), G1 = (byte) ((u0 >>> 8)), B1 = (byte) u0;
			// Differences wrap modulo 256, e.g. red 10 under red 250 gives (byte) -240, written as
			// 16.
			w0.write((byte) (R0 - R1));
			w0.write((byte) (G0 - G1));
			w0.write((byte) (B0 - B1));
		}
	}

}
