/*
 * Passes bytes to another stream while totalling how many were written in the public count field.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;

final public class CountingOutputStream extends OutputStream {

  private final OutputStream out;

  private long startTime;

  public long count = 0;

  public CountingOutputStream(OutputStream out) {
    this.out = out;
    this.count = 0;
    this.startTime = System.currentTimeMillis();
  };

  // Public write and flush methods

  @Override
  final public void flush() throws IOException {
    out.flush();
  }

  @Override
  final public void write(int x) throws IOException {
    // count is raised only after the delegate call returns, so a write that throws is not counted;
    // flush and close add nothing.
    out.write(x);
    ++count;
  }

  @Override
  final public void write(byte[] buf, int off, int len) throws IOException {
    out.write(buf, off, len);
    // Adds len for the whole slice, e.g. write(buf, 2, 5) adds 5.
    count += len;
  }

  // Delegating methods

  @Override
  final public void close() throws IOException {
    out.close();
  }

}
