/*
 * Decodes UTF-8 bytes from a ByteSource into code points, handing continuation bytes to
 * SixBitReader.
 */
package lib;

final public class Utf8CharInput extends AbstractCharInput {

  private final ByteSource source;

  public Utf8CharInput(ByteSource source) {
    this.source = source;
  }

  @Override
  final public void close() {
    this.source.close();
  }

  @Override
  final public int read() {
    final ByteSource source = this.source;
    int c = source.read();
    // lead byte of a multi-byte sequence: the number of continuation bytes follows from its prefix
    if (c >= 0xC0) {
      // The lead byte's range fixes the continuation count and how many of its low bits are kept;
      // e.g. 0xE2 is below 0xF0, so its low four bits go on with 2 more bytes.
      if (c < 0xE0) return SixBitReader.readBits(c & 0x1F, source, 1);
      if (c < 0xF0) return SixBitReader.readBits(c & 0x0F, source, 2);
      if (c < 0xF8) return SixBitReader.readBits(c & 0x07, source, 3);
      if (c < 0xFC) return SixBitReader.readBits(c & 0x03, source, 4);
      if (c <= 0xFD) return SixBitReader.readBits(c & 0x01, source, 5);
    }
    // Bytes below 0xC0, 0xFE, 0xFF and the -1 end marker come back unchanged.
    return c;
  }

  @Override
  final public int readInto(char[] chars, int offset, int count) {
    return CharInputs.readFully(this, chars, offset, count);
  }

}
