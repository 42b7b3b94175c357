/*
 * Holds one PNG chunk's payload either in memory or, above maxMemoryChunk bytes, in a temporary
 * file deleted on exit. readFrom picks the storage, and writeTo, getCrcSize and computeCrc each
 * check tempFile to read from whichever store was filled. setCrc stores the four checksum bytes
 * that isCrcValid compares against.
 */
package lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import lombok.SneakyThrows;

@SuppressWarnings("ALL") public final class PngDataChunk extends PngChunk {
  
  private final int maxMemoryChunk = 4194304;
  private File tempFile;

  public PngDataChunk(final byte[] type) {
    super(type);
  }

  /**
   * Sets the data.
   * @param data the data to assign.
   */
  @Override
  public final PngDataChunk setData(final byte[] data) {
    return (PngDataChunk) super.setData(data);
  }

  /** Reads the chunk data; large chunks are spooled to a temporary file. */
  @SneakyThrows
  public final PngDataChunk readFrom(final InputStream src, final int size) {
    // Sizes above 4194304 bytes, which is 4 MiB, are spooled to disk so a large chunk is not held
    // as one array.
    if (size > maxMemoryChunk) {
      tempFile = File.createTempFile("PNGChunkBig", null);
      tempFile.deleteOnExit();
      byte[] temp = new byte[1024];
      try {
          FileOutputStream out = new FileOutputStream(tempFile, false);
          try {
            StreamUtils.copyExactly(src, out, temp, size);
          } finally {
            out.close();
          }
      } catch (IOException e) {
        // On a failed copy the partial file is removed and tempFile reset before rethrowing, so
        // later calls do not read it.
        tempFile.delete();
        tempFile = null;
        throw e;
      }
    } else {
      byte[] data = new byte[(int) size];
      StreamUtils.readBlock(src, data, data.length, true);
      setData(data);
    }
    return this;
  }

  public final PngDataChunk writeTo(final OutputStream out) throws IOException {
    if (tempFile == null) {
      out.write(super.getData());
    } else {
      byte[] temp = new byte[1024];
      FileInputStream in = new FileInputStream(tempFile);
      try {
        StreamUtils.copyStream(in, out, temp);
      } finally {
        in.close();
      }
    }
    return this;
  }

  public final int getCrcSize() {
    return (tempFile == null) ? (int) super.getData().length : (int) tempFile.length();
  }

  public final PngDataChunk setCrc(final byte[] data) {
    byte[] crc = super.getCrc();
    // Copies into the four-byte CRC array owned by PngChunk; a longer array makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(data, 0, crc, 0, data.length);
    return this;
  }

  /** Computes the checksum for this chunk */
  @SneakyThrows
  @Override protected final int computeCrc() {
    if (tempFile != null) {
      Crc32Checksum crc = new Crc32Checksum();
      crc.update(super.getType());
      byte[] temp = new byte[1024];
      FileInputStream in = new FileInputStream(tempFile);
      try {
       // Feeds the file to the checksum in 1024-byte blocks after the type bytes, the same order
       // as the in-memory path.
       for (int read; (read = in.read(temp)) > 0;) {
         crc.update(temp, 0, read);
       }
      } finally {
        in.close();
      }
      return ~crc.crc;
    } else {
      return super.computeCrc();
    }
  }
}
