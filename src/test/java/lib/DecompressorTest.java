/*
 * Feeds DeflateCompressor output to InflateDecompressor: a full round trip, a second block after
 * resets on both sides, and a truncated input that must raise DataFormatException.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;

class DecompressorTest {
	@Test
	void inflateRestoresDeflatedRowsAndResetsBetweenBlocks() throws Exception {
		byte[] data = new byte[5000];
		// Values 0 to 250 repeating give input that deflate shrinks, so the packed length n is
		// well under 5000.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
		Compressor c = new DeflateCompressor();
		byte[] packed = new byte[(int) c.maxCompressedLength(data.length)];
		int n = c.compress(data, data.length, packed);
		Decompressor d = new InflateDecompressor();
		byte[] back = new byte[data.length];
		// decompress returns the number of bytes written, which must equal the original length.
		assertEquals(data.length, d.decompress(packed, n, back));
		assertArrayEquals(data, back);
		// A second block only decodes after reset.
		int m = c.reset().compress(data, 300, packed);
		byte[] small = new byte[300];
		assertEquals(300, d.reset().decompress(packed, m, small));
		assertArrayEquals(Arrays.copyOf(data, 300), small);
		d.close();
	}

	@Test
	void truncatedInputFailsInsteadOfHanging() {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
		Compressor c = new DeflateCompressor();
		byte[] packed = new byte[(int) c.maxCompressedLength(data.length)];
		int n = c.compress(data, data.length, packed);
		Decompressor d = new InflateDecompressor();
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(DataFormatException.class, () -> d.decompress(packed, n / 2, new byte[data.length])));
		d.close();
	}
}
