/*
 * Decodes an InputStream through InputStreamReader with a named charset, and passes every
 * IOException on unchecked.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final public class ReaderCharInput extends AbstractCharInput {

  private final InputStreamReader reader;

  public ReaderCharInput(InputStream input, String encoding) {
    try {
      // An unknown charset name fails here with UnsupportedEncodingException, which is an
      // IOException.
      this.reader = new InputStreamReader(input, encoding);
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  @Override
  final public int read() {
    try {
      return this.reader.read();
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  @Override
  final public int readInto(char[] chars, int offset, int count) {
    try {
      // Returns whatever the reader delivers: possibly fewer than count chars, and -1 at end.
      return this.reader.read(chars, offset, count);
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  @Override
  final public void close() {
    try {
      this.reader.close();
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  /**
   * Casting to the inferred type variable lets checked exceptions pass without throws clauses.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
