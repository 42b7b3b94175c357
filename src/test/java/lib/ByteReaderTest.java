/*
 * Checks ByteReader's mark and reset when the wrapped stream refuses marks and when the marked
 * span outlasts refills, comparing every read with a known byte pattern.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ByteReaderTest {
	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
		return b;
	}

	private static byte[] readAll(ByteSource in, int n) {
		byte[] out = new byte[n];
		int done = 0, r;
		while (done < n && (r = in.read(out, done, n - done)) > 0) done += r;
		assertEquals(n, done);
		return out;
	}

	@Test
	void resetReplaysTheSniffedHeaderOfAStreamWithoutMarks() {
		// FileInputStream-like sources cannot mark; the reader must replay the header itself.
		byte[] data = bytes(100);
		ByteReader reader = new ByteReader(new InputStreamSource(new ByteArrayInputStream(data) {
			@Override public boolean markSupported() { return false; }
		}));
		reader.mark(4);
		assertArrayEquals(Arrays.copyOf(data, 4), readAll(reader, 4));
		reader.reset();
		assertArrayEquals(data, readAll(reader, 100));
		assertEquals(-1, reader.read());
	}

	@Test
	void markSurvivesRefillsBeyondTheBuffer() {
		byte[] data = bytes(40000);
		ByteReader reader = new ByteReader(new InputStreamSource(new ByteArrayInputStream(data)));
		readAll(reader, 10000);
		// The limit of 30000 covers the 25000 bytes read before reset, so the reset must land back
		// at offset 10000.
		reader.mark(30000);
		byte[] first = readAll(reader, 25000);
		reader.reset();
		assertArrayEquals(first, readAll(reader, 25000));
		// After the replay the reader goes on at offset 35000, with no bytes lost or repeated.
		assertArrayEquals(Arrays.copyOfRange(data, 35000, 40000), readAll(reader, 5000));
	}
}
