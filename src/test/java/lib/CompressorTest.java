/*
 * Round-trips the Deflate and Zstd compressors through the JDK Inflater and the zstd-jni library,
 * and checks the bound buffer and reset between blocks.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import java.util.Arrays;
import java.util.Random;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

import com.github.luben.zstd.Zstd;

class CompressorTest {
	private static byte[] sample() {
		// Repetitive text with a random tail: compressible, but not trivially.
		byte[] b = new byte[30000];
		byte[] text = "pixel rows of a frame ".getBytes();
		for (int i = 0; i < 25000; i++) b[i] = text[i % text.length];
		byte[] tail = new byte[5000];
		new Random(3).nextBytes(tail);
		System.arraycopy(tail, 0, b, 25000, 5000);
		return b;
	}

	@Test
	void deflateOutputInflatesBackAsRawDeflate() throws Exception {
		byte[] data = sample();
		Compressor c = new DeflateCompressor().setLevel(6);
		// The output is sized from maxCompressedLength, the room these tests give every compress
		// call.
		byte[] out = new byte[(int) c.maxCompressedLength(data.length)];
		int n = c.compress(data, data.length, out);
		assertTrue(n > 0 && n < data.length);
		// An Inflater with nowrap true reads raw deflate with no zlib header or trailer, so the
		// output must carry neither.
		Inflater inflater = new Inflater(true);
		inflater.setInput(out, 0, n);
		byte[] back = new byte[data.length];
		assertTrue(inflater.inflate(back) == data.length);
		assertArrayEquals(data, back);
		c.close();
	}

	@Test
	void deflateFitsRandomDataIntoTheBoundBuffer() {
		byte[] data = new byte[30000];
		new Random(5).nextBytes(data);
		Compressor c = new DeflateCompressor();
		byte[] out = new byte[(int) c.maxCompressedLength(data.length)];
		// Random bytes do not compress, so the result is expected larger than the input yet inside
		// the bound; the preemptive timeout turns a call that never returns into a failure.
		int n = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> c.compress(data, data.length, out));
		assertTrue(n > data.length);
		c.close();
	}

	@Test
	void deflateResetAllowsASecondBlock() throws Exception {
		byte[] data = sample();
		Compressor c = new DeflateCompressor();
		byte[] out = new byte[(int) c.maxCompressedLength(data.length)];
		c.compress(data, data.length, out);
		// Reset must start a new stream: inflating only this second output has to give back the
		// first 1000 bytes.
		int n = c.reset().compress(data, 1000, out);
		Inflater inflater = new Inflater(true);
		inflater.setInput(out, 0, n);
		byte[] back = new byte[1000];
		inflater.inflate(back);
		assertArrayEquals(Arrays.copyOf(data, 1000), back);
	}

	@Test
	void zstdOutputDecompressesWithTheLibrary() {
		byte[] data = sample();
		Compressor c = new ZstdCompressor().setLevel(5);
		byte[] out = new byte[(int) c.maxCompressedLength(data.length)];
		int n = c.compress(data, data.length, out);
		assertTrue(n > 0 && n < data.length);
		// Zstd.decompress takes an array holding exactly the frame plus the original size, hence
		// the copy of n bytes.
		byte[] back = Zstd.decompress(Arrays.copyOf(out, n), data.length);
		assertArrayEquals(data, back);
		c.close();
	}
}
