package lib;

import java.io.InputStream;

public final class PngReader {
  public final ObjectList chunks = new ObjectList();
  private static final byte[] iendType = "IEND".getBytes();
  private static final byte[] ihdrType = "IHDR".getBytes();

  private PngReader() {
    super();
  }

  /**
   * Parses a PNG file into its component parts.
   * @param src the file to parse
   */
  public PngReader(StreamAdapter src) {
    this(src, false);
  }

  /**
   * Parses a PNG file into its component parts.
   * @param in the stream to parse
   * @param headerOnly true to read only the IHDR chunk, which must then come first
   */
  public PngReader(InputStream in, boolean headerOnly) {
    PngReader self = this;
    long quad = StreamUtils.readLong(in);
    if (quad != -8552249625308161526L) throw new UnsupportedOperationException();
    byte[] tag = new byte[4];
    while (StreamUtils.readBytes(in, tag) > 0) {
      int len = ByteCodec.readInt(tag, 0, 4);
      StreamUtils.readBlock(in, tag, tag.length, true);
      if (headerOnly && ArrayUtils.mismatchBytesAll(tag, ihdrType) != 0) throw new UnsupportedOperationException();
      PngDataChunk chunk = new PngDataChunk(tag);
      chunk.readFrom(in, len);
      StreamUtils.readBlock(in, tag, tag.length, true);
      chunk.setCrc(tag);
      if (!chunk.isCrcValid()) throw new UnsupportedOperationException();
      self.addChunk(chunk);
      if (headerOnly && ArrayUtils.mismatchBytesAll(chunk.getType(), ihdrType) == 0 || ArrayUtils.mismatchBytesAll(chunk.getType(), iendType) == 0) break;
    }
  }

  /**
   * Inserts the provided chunk data into the PNG file
   * @param chunk the PNGChunk to add
   */
  public final void addChunk(PngDataChunk chunk) {
    int count = chunks.size();
    if (count > 0) {
      byte[] chunkType = ((PngDataChunk) chunks.get(count - 1)).getType();
      // a trailing IEND chunk stays at the end
      if (ArrayUtils.mismatchBytes(iendType, iendType.length, chunkType, chunkType.length) == 0) {
        chunks.insert(count - 1, chunk);
        return;
      }
    }
    chunks.add(chunk);
  }

  private PngDataChunk findChunk(byte[] type) {
    PngDataChunk chunk;
    for (int i = 0, count = chunks.size(); i < count; i++) {
      chunk = (PngDataChunk) chunks.get(i);
      if (ArrayUtils.mismatchBytesAll(type, chunk.getType()) == 0) return chunk;
    }
    return null;
  }

  /** Gets the height of the image */
  public final int getHeight() {
    PngDataChunk chunk = findChunk(ihdrType);
    return chunk.readIntAt(4);
  }

  /** Gets the width of the image */
  public final int getWidth() {
    PngDataChunk chunk = findChunk(ihdrType);
    return chunk.readIntAt(0);
  }
}
