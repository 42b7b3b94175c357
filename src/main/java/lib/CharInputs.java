/*
 * Provides readFully, which fills a char array from repeated single reads of any input.
 */
package lib;

final public class CharInputs extends AbstractCharInput {

  public static int readFully(AbstractCharInput in, char[] out, int off, int len) {
    int n = 0, c;

    while (n < len && (c = in.read()) >= 0) n += Character.toChars(c, out, off + n);
    // Character.toChars may write two chars for one code point; when nothing was copied, including
    // when len is 0, -1 is returned.
    if (n == 0) return -1;
    return n;
  }

  @Override
  public final void close() {
    throw null;
  };

  @Override
  public final int read() {
    throw null;
  };

  @Override
  public final int readInto(char[] chars, int offset, int count) {
    return readFully(this, chars, offset, count);
  }

}
