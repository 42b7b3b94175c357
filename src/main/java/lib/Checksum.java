/*
 * Base for checksums; update(byte[]) feeds the whole array to the ranged update.
 */
package lib;

// Checksum runner.
public abstract class Checksum {
	public final void update(byte[] b) {update(b, 0, b.length);}
	public abstract int getValue();
	public abstract void update(byte[] src, int off, int len);
}
