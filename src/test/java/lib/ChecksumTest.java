/*
 * Compares the Adler-32 and CRC-32 checksum classes with the JDK's over seeded random bytes, each
 * fed to ours in two pieces.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class ChecksumTest {
	private static byte[] randomBytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	@Test
	void adler32MatchesJdkAcrossBlockBoundaries() {
		// More than one 3800-byte block, with high bytes, so the modulus matters.
		byte[] data = randomBytes(20000, 1);
		Adler32 jdk = new Adler32();
		jdk.update(data);
		Adler32Checksum ours = new Adler32Checksum();
		// Splitting at 7001 puts a call boundary inside a block, so state carried from one update
		// call to the next is checked too.
		ours.update(data, 0, 7001);
		ours.update(data, 7001, data.length - 7001);
		// The JDK returns the 32-bit value as a long; the cast compares it with the int result bit
		// for bit.
		assertEquals((int) jdk.getValue(), ours.getValue());
	}

	@Test
	void crc32MatchesJdkOverSlices() {
		byte[] data = randomBytes(5000, 2);
		CRC32 jdk = new CRC32();
		jdk.update(data, 13, 4000);
		Crc32Checksum ours = new Crc32Checksum();
		ours.update(data, 13, 1000);
		ours.update(data, 1013, 3000);
		assertEquals((int) jdk.getValue(), ours.getValue());
	}
}
