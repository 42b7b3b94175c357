package lib;

@SuppressWarnings("UnusedDeclaration")
/**
 * Represents a chunk of data from a PNG file.
 */
abstract class PngChunk  {
  private final byte[] i = new byte[4];
  private final byte[] t = new byte[4];
  private byte[] d;

  /**
   * Creates a new PNGChunk instance.
   * @param type the type of the chunk.
   */
  protected PngChunk(byte[] type) {
    System.arraycopy(type, 0, t, 0, type.length);
  }

  /**
   * Writes the computed checksum of this chunk into its CRC bytes
   * @return this PNGChunk instance
   */
  public PngChunk updateCrc() {
    ByteCodec.packInt(computeCrc(), getCrc());
    return this;
  }

  /** Gets the chunk type */
  public byte[] getType() {
    return t;
  }

  /** Gets the CRC bytes of this chunk */
  public byte[] getCrc() {
    return i;
  }

  /** Gets the data contained in this instance */
  public byte[] getData() {
    return d;
  }

  /**
   * Reads an integer encoded in big-endian format located within the data segment of this PNGChunk.
   * @param offset the offset within the segment from which to read
   * @return the integer value that was read
   */
  protected final int readIntAt(final int offset) {
    return ByteCodec.readInt(getData(), offset, 4);
  }

  /**
   * Sets the data contained in this chunk
   * @param data the data to assign
   * @return this PNGChunk instance
   */
  public PngChunk setData(byte[] data) {
    d = data;
    return this;
  }

  /** Gets the string representation of this object */
  @Override public String toString() {
    return new String(getType(), 0, getType().length);
  }

  /**
   * Checks whether the computed checksum equals the stored CRC bytes.
   * @return true if the checksum is valid
   */
  public boolean isCrcValid() {
    return computeCrc() == ByteCodec.readInt(getCrc(), 0, 4);
  }

  /** Computes the checksum for this chunk */
  protected int computeCrc() {
    Crc32Checksum crc = new Crc32Checksum();
    crc.update(getType());
    crc.update(getData());
    return ~crc.crc;
  }
}
