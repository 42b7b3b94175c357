/*
 * Reads and checks a two-byte zlib header in the constructor, then lets InflaterStream inflate the
 * data. Each inflated chunk reaches emit, which feeds an Adler-32 checksum. checkTrailer compares
 * that checksum with the four big-endian trailer bytes. A header with a method other than deflate,
 * a failed check value or the preset-dictionary flag is refused with UnsupportedEncodingException.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

public final class ZlibInputStream extends InflaterStream
{
  private Adler32Checksum checksum;
  private int mode = -1;

  public ZlibInputStream(InputStream s) throws UnsupportedEncodingException {
    super(s);

    try {
      int cmf = s.read();
      int flg = s.read();
      // read returns -1 at end of stream; a missing second byte fails flg < 0, and a missing first
      // byte gives -1 & 0x0F = 15, which is not DEFLATED.
      if (flg < 0 || (cmf & 0x0F) != Deflater.DEFLATED)
        throw new UnsupportedEncodingException();
      int h = ((cmf & 0xFF) << 8) | (flg & 0xFF);
      // CMF and FLG read as one 16-bit big-endian value must be a multiple of 31; for example 0x78
      // 0x9C gives 30876 = 31 × 996.
      if (h % 31 != 0)
        throw new UnsupportedEncodingException();
      // Bit 0x20 of FLG marks a preset dictionary, which this reader refuses.
      if ((h & 0x0020) != 0)
        throw new UnsupportedEncodingException();
      // For 0x789C, (h >> 6) & 3 is 2, shifting gives 4, and OR 1 makes mode 5.
      mode = h >> 6;
      mode &= 0x03;
      mode <<= 1;
      mode |= 1;
      checksum = new Adler32Checksum();
    } 
    catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  @Override
  protected final void emit(byte[] buffer, int offset, int limit) {
    if (checksum != null) {
      checksum.update(buffer, offset, limit);
    }
  }

  @Override
  protected final boolean checkTrailer() throws IOException {
    // Without a checksum the 32 trailer bits are consumed and accepted without comparison.
    if (checksum == null) {
      readBits(32L);
      return true;
    }
    int expectedChecksum = checksum.getValue();
    // Java evaluates operands left to right, so the first byte read lands in the top 8 bits.
    return expectedChecksum == ((readBits(8L) << 24) |
                                (readBits(8L) << 16) |
                                (readBits(8L) << 8) |
                                readBits(8L));
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
