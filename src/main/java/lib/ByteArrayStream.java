/*
 * Reads bytes from a fixed array up to a limit, keeping one cursor and one mark position that
 * reset returns to.
 */
package lib;

import java.io.EOFException;

final public class ByteArrayStream extends ByteSource {

  private final byte[] data;
  private final int limit;
  private int position = 0;

  private int mark = 0;

  public ByteArrayStream(byte[] data, int limit) {
    this.data = data;
    this.limit = limit;
    this.position = 0;
  }

  public ByteArrayStream(byte[] data) {
    this(data, data.length);
  }

  @Override
  final public boolean markSupported() {
    return true;
  }

  @Override
  final public int available() {
    return this.limit - this.position;
  }

  @Override
  final public void mark(int n) {
    this.mark = this.position;
  }

  @Override
  final public void reset() {
    this.position = this.mark;
  }

  @Override
  final public int read() {
    // Masking with 0xFF yields 0 to 255, which keeps -1 free to mean end of data.
    if (this.position < this.limit) return this.data[this.position++] & 0xFF;
    return -1;
  }

  @Override
  final public int read(byte[] buf, int off, int len) {
    if (len == 0) return 0;
    // A zero-length request returns 0 even at the end; otherwise the count is clamped to what
    // remains, e.g. 10 asked with 4 left copies 4.
    if (this.position >= this.limit) return -1;
    final int rest = available();
    if (rest < len) len = rest;
    System.arraycopy(this.data, this.position, buf, off, len);
    this.position += len;
    return len;
  }

  @Override
  final public int read(byte[] buf) {
    return read(buf, 0, buf.length);
  }

  @Override
  final public byte[] readFully(byte[] buf, int off, int len) {
    try {
      // Unlike read, a short supply copies nothing and throws EOFException, leaving the position
      // unchanged.
      if (available() < len) throw new EOFException();
      System.arraycopy(this.data, this.position, buf, off, len);
      this.position += len;
      return buf;
    } catch (EOFException e) {
      throw rethrow(e);
    }
  }

  @Override
  final public void close() {
  };

  /**
   * The unchecked cast to a type variable lets a checked exception escape methods that declare
   * none; the return type only lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
