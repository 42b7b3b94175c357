/*
 * CRC-32 with reflected polynomial 0xEDB88320: crc starts as all ones, each byte updates it
 * through a 256-entry table, and getValue returns its complement.
 */
package lib;

// CRC32 checksum runner.
public final class Crc32Checksum extends Checksum {
	public final int getValue() {return ~crc;}
	public int crc = 0xFFFFFFFF;
	private final int[] table = new int[0x100];
	public final void update(byte[] b, int offset, int len) {
		int i, j, c;
		int end = offset + len;
		// Builds the table lazily on the first update; entry 2 is nonzero once the table is
		// filled.
		if (table[2] == 0) {
			for (i = 0; i < 0x100; ++i) {
				c = i;
				j = 0;
				while (j < 8) {
					if ((c & 1) == 1) c = 0xEDB88320 ^ (c >>> 1);
					else c >>>= 1;
					++j;
				}
				table[i] = c;
			}
		}
		int[] t = table;
		i = offset;
		while (i < end) {
			crc = t[(crc ^ b[i]) & 0xFF] ^ (crc >>> 8);
			++i;
		}
	}
}
