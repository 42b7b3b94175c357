/*
 * Contract for a reusable block compressor: duplicate, reset, output bound, compress, release.
 */
package lib;

public interface Compressor{
	public Compressor copy();
	public Compressor reset();
	
	public void close();
	public long maxCompressedLength(int sourceLength);
	public int compress(byte[] source, int sourceLength, byte[] destination);
}
