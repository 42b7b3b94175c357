package lib;

import java.util.Arrays;

/**
 * buffer and size are read directly by callers. Every method keeps remaining equal to
 * buffer.length - size.
 */
final public class GrowableByteBuffer extends ByteSink {

  public byte[] buffer;
  public int size = 0;
  public int remaining = 0;

  private final int initialCapacity;

  public GrowableByteBuffer(int initialCapacity) {
    // Non-positive capacities fall back to 1024.
    if (initialCapacity <= 0) initialCapacity = 1024;
    this.initialCapacity = initialCapacity;
    this.buffer = new byte[initialCapacity];
    remaining = initialCapacity;
  }

  public GrowableByteBuffer() {
    this(-1);
  }

  /**
   * Increments {@link #size} and subtracts {@param size} from {@link #remaining}.
   */
  final public void advance(int size) {
    // A negative size drops trailing bytes while the array keeps them. Advancing forward again
    // restores them.
    this.size += size;
    this.remaining -= size;
  }

  /**
   * Keeps the array so its capacity is reused.
   */
  final public GrowableByteBuffer clear() {
    this.size = 0;
    this.remaining = this.buffer.length;
    return this;
  }

  final public byte[] toByteArray() {
    return Arrays.copyOf(this.buffer, this.size);
  }

  /**
   * Ensures that the buffer has enough space for a chunk of {@param size}.
   */
  final public void ensureCapacity(int size) {
    if (this.remaining >= size) return;
    final byte[] buf = this.buffer;
    // Grows by at least initialCapacity. E.g. full 1024-byte array, initial 1024, need 10: new
    // length 2048.
    this.buffer = new byte[buf.length + MathUtil.max(size, this.initialCapacity)];
    System.arraycopy(buf, 0, this.buffer, 0, this.size);
    this.remaining = this.buffer.length - this.size;
  }

  /**
   * Ensures that the buffer has enough space for a chunk of {@param size}, <b>then</b> subtracts
   * {@param size} from {@link #remaining}.
   */
  final private void reserve(int size) {
    ensureCapacity(size);
    this.remaining -= size;
  }

  // Public write methods

  @Override
  final public void write(int value) {
    // remaining drops before size grows, so their sum stays the array length.
    reserve(1);
    this.buffer[this.size] = (byte) (value & 0xFF);
    ++this.size;
  }

  @Override
  final public void write(byte[] data) {
    write(data, 0, data.length);
  }

  @Override
  final public void write(byte[] data, int offset, int length) {
    reserve(length);
    System.arraycopy(data, offset, this.buffer, this.size, length);
    this.size += length;
  }

  @Override
  final public void flush() {}

  @Override
  final public void close() {}

}
