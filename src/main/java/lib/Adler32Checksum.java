/*
 * Adler-32: a sums bytes from 1, b sums the running a values, and both reduce modulo 65521 after
 * each block of up to 3800 bytes.
 */
package lib;

// Adler32 checksum.
public final class Adler32Checksum extends Checksum {
	public Adler32Checksum() {
		a = 1;
		b = 0;
	}
	public final int getValue() {return (b << 16) | a;}
	private int a, b;
	public final void update(byte[] src, int off, int len) {
		int i, j;
		for (i = 0, j = len; j > 0;) {
			i = j <= 3800 ? j : 3800;
			j -= i;
			while (--i >= 0) {
				a += src[off++] & 0xFF;
				b += a;
			}
			a %= 65521;
			b %= 65521;
		}
	}
}
