/*
 * Rebuilds one row of an ARGB pixel array from a byte stream, in a format chosen by filter. Bytes
 * are either raw values or deltas against the previous pixel in the row or against the same column
 * of the row above, and every delta sum wraps to a byte. Formats 1 and 26 match the rows that
 * DeltaRowEncoder and AlphaDeltaRowEncoder write after their format byte.
 */
package lib;

/**
 * Decodes rows of packed pixels from a byte source.
 */
public final class PixelRowDecoder extends CodecPlaceholder {

	/**
	 * Decodes one row in the given row format.
	 */
	public static void decodeRow(int filter, byte[] scratch, int row, ByteSource source, int[] pixels, int stride) {
		switch(filter) {
		// Raw 3-byte pixels.
		case 0:	{
			int pixelIndex = row * stride, rowEnd = pixelIndex + stride;
			for(; pixelIndex < rowEnd; pixelIndex++) {
				// scratch must hold at least three bytes.
				source.readFully(scratch, 0, 3);
				pixels[pixelIndex] = ByteCodec.readInt(scratch, 0, 3);
			}
			return; }
		// RGB deltas against the previous pixel in the row.
		case 1: {
			int pixelIndex = row * stride;
			byte red = (byte)source.read(), green = (byte)source.read(), blue = (byte)source.read();
			pixels[pixelIndex] = ArgbColorUtil.packRgbBytes(red, green, blue);
			int rowEnd = pixelIndex + stride;
			while(++pixelIndex < rowEnd) {
				// Sums wrap: red 250 plus delta 10 is cast to byte 4, matching the encoder's byte
				// subtraction.
				red = (byte)(source.read() + red);
				green = (byte)(source.read() + green);
				blue = (byte)(source.read() + blue);
				pixels[pixelIndex] = ArgbColorUtil.packRgbBytes(red, green, blue);
			}
			return; }
		// RGB deltas against the row above.
		case 2: {
			int pixelIndex = row * stride, rowEnd = pixelIndex + stride;
			// Reads pixels of the row above, so row must be at least 1 and that row must already
			// be decoded.
			for(int aboveIndex = pixelIndex - stride; pixelIndex < rowEnd; pixelIndex++, aboveIndex++) {
				int above  = pixels[aboveIndex];
				pixels[pixelIndex] = ArgbColorUtil.packRgbBytes(
						(byte)(((byte)(above >>> 16)) + source.read()),
						(byte)(((byte)(above >>> 8)) + source.read()),
						(byte)(((byte)above) + source.read()));
			}
			return; }
		// Alpha deltas for the whole row, then RGB deltas against the previous pixel.
		case 26: {
			int pixelIndex = row * stride, rowEnd = pixelIndex + stride;
			byte alpha = 0;
			for(; pixelIndex < rowEnd; pixelIndex++) {
				alpha = (byte)(((byte)source.read()) + alpha);
				// Alpha bytes are parked in the row's own slots and read back by the RGB pass
				// below.
				pixels[pixelIndex] = alpha;
			}
			byte red = (byte)source.read(), green = (byte)source.read(), blue = (byte)source.read();
			// Resets pixelIndex to the row start while packing the first pixel.
			pixels[pixelIndex = row * stride] = ArgbColorUtil.packArgbBytes((byte)pixels[pixelIndex], red, green, blue);
			while(++pixelIndex < rowEnd) {
				red = (byte)(source.read() + red);
				green = (byte)(source.read() + green);
				blue = (byte)(source.read() + blue);
				pixels[pixelIndex] = ArgbColorUtil.packArgbBytes((byte)pixels[pixelIndex], red, green, blue);
			}
			return; }
		// Alpha deltas, then RGB deltas, both against the row above.
		case 42: {
			int pixelIndex = row * stride, rowEnd = pixelIndex + stride;
			for(int aboveIndex = pixelIndex - stride; pixelIndex < rowEnd; pixelIndex++, aboveIndex++) {
				// The sum is not wrapped here; the byte cast on repacking does it, e.g. alpha 200
				// plus 100 stores 300, which is later cast to 44.
				pixels[pixelIndex] = ((pixels[aboveIndex] & 0xFF000000) >>> 24) + source.read();
			}
			pixelIndex = row * stride;
			for(int aboveIndex = pixelIndex - stride; pixelIndex < rowEnd; pixelIndex++, aboveIndex++) {
				int above  = pixels[aboveIndex];
				pixels[pixelIndex] = ArgbColorUtil.packArgbBytes((byte)pixels[pixelIndex],
				(byte)(((byte)(above >>> 16)) + source.read()),
				(byte)(((byte)(above >>> 8)) + source.read()),
				(byte)(((byte)above) + source.read()));
			}
			return; }
		// Raw gray bytes.
		case 48: {
			int pixelIndex = row * stride, rowEnd = pixelIndex + stride;
			for(; pixelIndex < rowEnd; pixelIndex++) {
				int gray = source.read();
				pixels[pixelIndex] = ArgbColorUtil.packOpaqueRgb(gray, gray, gray);
			}
			return; }
		// Gray deltas against the previous pixel in the row.
		case 49: {
			int pixelIndex = row * stride;
			int gray = source.read();
			pixels[pixelIndex] = ArgbColorUtil.packOpaqueRgb(gray, gray, gray);
			int rowEnd = pixelIndex + stride;
			while(++pixelIndex < rowEnd) {
				// Masked to 0 to 255, e.g. gray 250 plus delta 10 gives 4.
				gray = 0xff & ((byte)gray +(byte) source.read());
				pixels[pixelIndex] = ArgbColorUtil.packOpaqueRgb(gray, gray, gray);
			}
			return; }
		}
		// Unknown formats fall through to here, and the message is the format in hex, e.g. 26
		// gives 1a.
		throw new UnsupportedOperationException(Integer.toHexString(filter));
	}
}
