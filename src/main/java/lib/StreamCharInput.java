/*
 * Reads 16-bit characters as byte pairs from an InputStream in the chosen byte order, and turns
 * IOExceptions into unchecked throws.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;

final public class StreamCharInput extends AbstractCharInput {

  private final InputStream stream;
  private final boolean bigEndian;

  public StreamCharInput(InputStream in, boolean be) {
    this.stream = in;
    this.bigEndian = be;
  }

  @Override
  final public void close() {
    try {
      this.stream.close();
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  @Override
  final public int read() {
    try {
      int c0, c1;
      if ((c0 = this.stream.read()) < 0) return c0;
      // An odd last byte comes back as a char by itself; e.g. 0x00 0x41 is 'A' big-endian but
      // 0x4100 little-endian.
      if ((c1 = this.stream.read()) < 0) return c0;
      return this.bigEndian ? c0 << 8 | c1 : c1 << 8 | c0;
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  @Override
  final public int readInto(char[] chars, int offset, int count) {
    // Bulk reads loop over read, so each char costs two stream calls.
    return CharInputs.readFully(this, chars, offset, count);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
