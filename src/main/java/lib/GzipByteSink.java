/*
 * Exposes a GzipStream as an AbstractFilter, forwarding each write, flush and close and rethrowing
 * failures unchanged so the overrides need no throws clause.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;

public final class GzipByteSink extends AbstractFilter
{
  public final GzipStream gzipStream;

  /**
   * GZIPOutputStream writes the gzip header while it is being constructed, so this constructor can
   * throw before any data is written.
   */
  public GzipByteSink(OutputStream out) throws IOException {
    gzipStream = new GzipStream(out);
  }

  @Override
  public final void write(int val) {
    try {
      gzipStream.write(val);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final void write(byte[] buffer, int start, int limit) {
    try {
      gzipStream.write(buffer, start, limit);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final void flush() {
    try {
      gzipStream.flush();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final void close() {
    try {
      // Closing finishes the gzip trailer and also closes the wrapped stream.
      gzipStream.close();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
