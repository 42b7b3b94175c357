/*
 * Compresses bytes into zlib-format deflate data at a caller-chosen level by wrapping an
 * OutputStream in a DeflaterOutputStream. Writes, flush and close are forwarded to that stream,
 * and any failure, checked IOExceptions included, is rethrown without being declared. The public
 * constructor builds the Deflater through a private overload, and the wrapped stream ends that
 * Deflater when it is closed.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class DeflateByteSink extends AbstractFilter
{
  public final DeflaterOutputStream deflaterStream;

  private DeflateByteSink(OutputStream out, Deflater def) {
    // DeflaterOutputStream does not end a Deflater it was handed, so this close ends it in
    // finally. That frees its native memory even if writing the remaining output fails.
    deflaterStream = new DeflaterOutputStream(out, def) {
      @Override
      public void close() throws IOException {
        try {
          super.close();
        } finally {
          this.def.end();
        }
      }
    };
  }

  /**
   * The unused byte parameter only keeps this signature apart from the public (OutputStream, int)
   * constructor.
   */
  private DeflateByteSink(OutputStream out, int level, byte dummy) {
    // nowrap false selects the zlib header and the Adler-32 trailer around the deflate data.
    this(out, new Deflater(level, false));
  }

  public DeflateByteSink(OutputStream obj, int level) {
    this(obj, level, (byte) 0);
  }

  @Override
  public final void write(int val) {
    try {
      deflaterStream.write(val);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final void write(byte[] buffer, int offset, int limit) {
    try {
      deflaterStream.write(buffer, offset, limit);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final void flush() {
    try {
      deflaterStream.flush();
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  @Override
  public final void close() {
    try {
      deflaterStream.close();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The erased unchecked cast throws the original Throwable unchanged; the return type lets
    // callers write throw rethrow(t).
    throw (T) thrown;
  }
}
