/*
 * Builds 16-bit characters from byte pairs of a ByteReader, in the byte order chosen at
 * construction.
 */
package lib;

final public class ByteSourceCharInput extends AbstractCharInput {

  private final boolean bigEndian;

  private final ByteReader source;

  public ByteSourceCharInput(ByteReader source, boolean be) {
    this.source = source;
    this.bigEndian = be;
  }

  // Delegating methods of ByteReader

  @Override
  final public void close() {
    this.source.close();
  }

  @Override
  final public int read() {
    int c0, c1;
    if ((c0 = this.source.read()) < 0) return c0;
    // An odd final byte is returned alone; e.g. bytes 0x12 0x34 give 0x1234 big-endian and 0x3412
    // little-endian.
    if ((c1 = this.source.read()) < 0) return c0;
    return this.bigEndian ? c0 << 8 | c1 : c1 << 8 | c0;
  }

  @Override
  final public int readInto(char[] chars, int offset, int count) {
    return CharInputs.readFully(this, chars, offset, count);
  }

}
