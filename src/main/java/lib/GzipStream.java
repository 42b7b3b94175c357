/*
 * Gzip output stream whose deflater is set to compression level 2.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipStream extends GZIPOutputStream
{
  public GzipStream(OutputStream out) throws IOException {
    super(out);
    def.setLevel(2);
  }
}
