/*
 * Walks a char array copied from a CharSequence with one position, and offers peek without
 * advancing.
 */
package lib;

final public class StringCharInput extends PeekableCharInput {

  private int position = 0;

  private final char[] chars;

  private int mark = 0;

  private StringCharInput(final char[] chars) {
    this.chars = chars;
  }

  public StringCharInput(CharSequence c) {
    this(c.toString().toCharArray());
  }

  @Override
  public final int peek() {
    if (this.position >= this.chars.length) return -1;
    return this.chars[this.position];
  }

  @Override
  public final int readUntil(char x) {
    int n = 0, c;

    while ((c = read()) >= 0) {
      // The delimiter is consumed but not counted: "ab,c" with ',' returns 2 and leaves 'c' next.
      // With no delimiter, the input is used up and -1 is returned.
      if (c == x) return n;
      ++n;
    }
    return c;
  }

  @Override
  public final void close() {
  };

  @Override
  public final int read() {
    if (this.position == this.chars.length) return -1;
    return this.chars[this.position++];
  }

  @Override
  public final int readInto(char[] chars, int offset, int count) {
    // All or nothing: if fewer than count chars remain, nothing is copied and -1 is returned.
    if (count > this.chars.length - this.position) return -1;
    System.arraycopy(this.chars, this.position, chars, offset, count);
    this.position += count;
    return count;
  }
}
