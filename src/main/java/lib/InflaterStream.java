/*
 * Decompresses a DEFLATE bit stream from an InputStream and serves the bytes through its read,
 * skip and available methods. A read that finds outBuf short calls decompressChunk, which decodes
 * until outBuf is nearly full, the input runs dry or the final block ends. readBlockHeader sets up
 * each block, and refillBitBuffer and readBits supply bits lowest first. Every produced byte is
 * also written into a 32 KiB circular window that back-references copy from. The bytes each chunk
 * adds go to the subclass through emit, and after the final block the subclass checks the trailer
 * through checkTrailer.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;

abstract class InflaterStream extends ByteSource
{
  /**
   * Compressed source; stored-block bytes are read from it directly, bypassing the bit buffer.
   */
  private final InputStream in;
  private final int windowSize;
  /**
   * Decompressed bytes: outRead to outEnd are unread, and outStart to outEnd are those added by
   * the current decompressChunk call and not yet passed to emit.
   */
  private final byte[] outBuf;
  /**
   * Circular history for back-references; every index into it is masked with 0x7FFF.
   */
  private final byte[] window;
  /**
   * Set once the source returns -1, after which refills do nothing.
   */
  private boolean inputEof;
  private final byte[] inputBuf;
  // [0] holds the pending bits, [1] the number of pending bits
  private final long[] bitBuf;
  /**
   * Decode tree as node pairs: entries 2n and 2n+1 hold node n's children for bit 0 and bit 1, or
   * -1 and the symbol when n is a leaf; 0 means no child, because node 0 is the root.
   */
  private final short[] litCodes;
  private final short[] distCodes;
  private boolean lastBlock;
  // 0: read block header, 1: inside block, 2: last block finished, 3: stream finished
  private byte state;
  /**
   * Bytes of the current stored block not yet copied.
   */
  private int storedRemaining;
  /**
   * BTYPE of the current block: 0 stored, 1 fixed codes, 2 dynamic codes.
   */
  private int blockType;
  private int windowPos;
  private int outStart, outEnd, outRead;
  /**
   * Total bytes passed to emit, kept modulo 2^32.
   */
  private long totalOut = 0L;

  // pairs of (extra bits, base distance)
  private final static int[] distBase = new int[] {
    0,1,     0,2,     0,3,     0,4,     1,5,     1,7,     2,9,      2,13,
    3,17,    3,25,    4,33,    4,49,    5,65,    5,97,    6,129,    6,193,
    7,257,   7,385,   8,513,   8,769,   9,1025,  9,1537,  10,2049,  10,3073,
    11,4097, 11,6145, 12,8193, 12,12289, 13,16385, 13,24577,
  };
  // pairs of (extra bits, base length)
  private final static int[] lengthBase = new int[] {
    0,3,   0,4,   0,5,   0,6,   0,7,   0,8,   0,9,   0,10,
    1,11,  1,13,  1,15,  1,17,  2,19,  2,23,  2,27,  2,31,
    3,35,  3,43,  3,51,  3,59,  4,67,  4,83,  4,99,  4,115,
    5,131, 5,163, 5,195, 5,227, 0,258,
  };

  /**
   * Receives the bytes each decompressChunk call adds to outBuf.
   */
  protected abstract void emit(byte[] buffer, int offset, int count);
  /**
   * Called after the final block, with the bit buffer aligned to a byte; returning false makes
   * decoding fail with an IOException.
   */
  protected abstract boolean checkTrailer() throws IOException;

  InflaterStream(InputStream input)
  {
    windowSize = 0x1000;
    // 4096 usable bytes plus a 300-byte margin: decoding goes on only while more than 300 bytes
    // are free, which leaves room for one back-reference of at most 258 bytes or the few stored
    // bytes a block header copies.
    outBuf = new byte[windowSize + 300];
    inputBuf = new byte[8];
    bitBuf = new long[2];
    window = new byte[0x8000];
    in = input;
    // 1152 and 128 shorts give the literal/length and distance trees 576 and 64 nodes.
    litCodes = new short[1152];
    distCodes = new short[128];
  }
  
  @Override
  public int available()
  {
    // Decodes more whenever fewer than 4096 bytes are unread, so calling this can consume input.
    if (outEnd - outRead < outBuf.length-300)
      decompressChunk();
    return outEnd - outRead;
  }
  
  @Override
  public void close()
  {
    try
    {
      in.close();
    }
    catch (Throwable t)
    {
      // Rethrows any failure, a checked IOException included, without wrapping it.
      throw rethrow(t);
    }
  }
  
  /**
   * Builds a decode tree from bit-reversed codes, walking each code's bits lowest first from the
   * root and allocating missing child pairs at nextNode. For example, reversed code 0b01 of length
   * 2 goes from root 0 to its right child 2 (allocating nodes 1 and 2), then to left child 3
   * (allocating 3 and 4); node 3 becomes the leaf, with -1 at entry 6 and the symbol at entry 7.
   * Zero-length symbols get no leaf.
   */
  private static void buildDecodeTable(int[] codes, byte[] lengths, int[] symbols, short[] table)
  {
    for (int i = 0; i < table.length; i++)
      table[i] = 0;
    short nextNode = 1;
    for (short symbol = 0; symbol < codes.length; symbol++)
      if (lengths[symbol] != 0)
      {
        short node = 0;
        for (int bit = 0; bit < lengths[symbol]; bit++)
        {
          if (table[node << 1] == 0)
          {
            table[node << 1] = nextNode;
            nextNode += 1 + 1;
            table[(node << 1) + 1] = (short) (nextNode - 1);
          }
          node = table[(node << 1) + (codes[symbol] >>> bit & 1)];
        }
        table[node << 1] = -1;
        table[(node << 1) + 1] = (short) symbols[symbol];
      }
  }
  
  /**
   * Copies count bytes from the window starting at from, splitting the copy where the window
   * wraps; count must not exceed the window size.
   */
  private void copyFromWindow(int from, int count, byte[] dest, int destOffset)
  {
    if (from + count < window.length)
      System.arraycopy(window, from, dest, destOffset, count);
    else
    {
      System.arraycopy(window, from, dest, destOffset, window.length - from);
      System.arraycopy(window, 0, dest, window.length - from + destOffset, count - (window.length - from));
    }
  }
  
  private void copyToWindow(int to, int count, byte[] source, int sourceOffset)
  {
    if (count + to < window.length)
      System.arraycopy(source, sourceOffset, window, to, count);
    else
    {
      System.arraycopy(source, sourceOffset, window, to, window.length - to);
      System.arraycopy(source, sourceOffset + window.length - to, window, 0, count - (window.length - to));
    }
  }
  
  /**
   * Follows one bit per level from the root until a node whose first entry is -1, then returns
   * that leaf's symbol. Callers top up a buffer holding fewer than 15 bits first, since codes run
   * up to 15 bits.
   */
  private static int decodeSymbol(long[] bits, short[] table) throws IOException
  {
    long bitCount = bits[1];
    short node = 0;
    while (table[node << 1] != -1)
    {
      node = table[(node << 1) + (int) (bits[0] & 1)];
      bits[0] >>>= 1;
      bits[1] -= 1;
      // A zero child was never allocated, so the bits read match no code.
      if (node == 0)
        throw new IOException("5");
    }
    return table[(node << 1) + 1];
  }
  
  /**
   * Fixed codes of block type 1: 8-bit codes from 0b00110000 for literals 0 to 143, 9-bit from
   * 0b110010000 for 144 to 255, 7-bit from 0 for 256 to 279, 8-bit from 0b11000000 for 280 to 285,
   * and for each of the 30 distance symbols a 5-bit code equal to the symbol.
   */
  private static void initFixedTables(int[] literalCodes, byte[] literalLengths, int[] distanceCodes, byte[] distanceLengths)
  {
    int i;
    for (i = 0; i <= 143; i++)
    {
      literalCodes[i] = 0b00110000+ i;
      literalLengths[i] = 8;
    }
    for (i = 144; i <= 255; i++)
    {
      literalCodes[i] = 0b110010000 + i - 144;
      literalLengths[i] = 9;
    }
    for (i = 256; i <= 279; i++)
    {
      literalCodes[i] = i - 256;
      literalLengths[i] = 7;
    }
    for (i = 280; i < 286; i++)
    {
      literalCodes[i] = 0b11000000 + i - 0b100011000;
      literalLengths[i] = 8;
    }
    // Reversed so each code can be matched in the order readBits hands out bits.
    reverseCodes(literalCodes, literalLengths);
    for (i = 0; i < distanceCodes.length; i++)
    {
      distanceCodes[i] = i;
      distanceLengths[i] = 5;
    }
    reverseCodes(distanceCodes, distanceLengths);
  }
  
  /**
   * Assigns canonical codes: the codes of one length are consecutive and start just past the
   * shorter codes shifted left one bit. Lengths {2, 1, 3, 3} give start codes 0, 2 and 6 for
   * lengths 1, 2 and 3, so the four symbols get 10, 0, 110 and 111.
   */
  private static void assignCodes(int[] codes, byte[] lengths)
  {
    int maxLength = 0, bits;
    for (int i = 0; i < lengths.length; i++)
    {
      bits = lengths[i];
      maxLength = maxLength > bits ? maxLength : bits;
    }
    maxLength++;
    short[] counts = new short[maxLength];
    for (int i = 0; i < lengths.length; i++)
      counts[lengths[i]] += 1;
    int code = 0;
    int[] nextCode = new int[maxLength];
    // Zero-length symbols get no code, so they must not push the start codes up.
    counts[0] = 0;
    for (bits = 1; bits < maxLength; bits++)
    {
      code += counts[bits - 1];
      code <<= 1;
      nextCode[bits] = code;
    }
    for (int i = 0; i < codes.length; i++)
    {
      int length = 0;
      if ((length = lengths[i]) == 0)
        continue;
      codes[i] = nextCode[length];
      nextCode[length] += 1;
    }
  }
  
  /**
   * Each pass of the loop does one step: a block header when state is 0, then a slice of stored
   * bytes or one Huffman symbol (literal, back-reference or end of block), and once the final
   * block has ended, the trailer check. Failures of any type are rethrown unchecked.
   */
  private void decompressChunk()
  {
    try
    {
      byte[] windowBytes = window;
      byte[] output = outBuf;
      // Moves the unread bytes to the front so the free tail is as long as possible; outStart then
      // marks where this call's new bytes begin.
      System.arraycopy(output, outRead, output, 0, outEnd - outRead);
      outEnd -= outRead;
      outRead = 0;
      outStart = outEnd;
      // Stored-block bytes still to come are read straight from the source below, so the bit
      // buffer is not refilled while any remain.
      if (storedRemaining == 0)
        if (bitBuf[1] < 15)
          refillBitBuffer();
      int copyIndex, symbol;
      // Stops with 300 or fewer bytes free, when neither buffered bits nor stored bytes remain, or
      // once the stream has finished.
      while (output.length - outEnd > 300 && ((bitBuf[1] > 0 || storedRemaining > 0) && state != 3))
      {
        if (state == 0)
          readBlockHeader();
        if (state == 1)
          if (blockType == 0)
          {
            if (storedRemaining > 0)
            {
              int toRead = output.length - outEnd > storedRemaining ? storedRemaining : output.length - outEnd;
              // Takes as many stored bytes as fit or as the block still has, then mirrors them
              // into the window.
              int read = in.read(output, outEnd, toRead);
              copyToWindow(windowPos, read, output, outEnd);
              outEnd += read;
              windowPos = windowPos + read & 0x7FFF;
              storedRemaining -= read;
            }
            else
            {
              // At the end of a stored block, the next pass reads a new header, or runs the
              // trailer step if this was the final block.
              if (lastBlock)
                state = 2;
              else
                state = 0;
              if (bitBuf[1] < 15)
                refillBitBuffer();
            }
          }
          else
          {
            if (bitBuf[1] < 15)
              refillBitBuffer();
            symbol = 0;
            if ((symbol = decodeSymbol(bitBuf, litCodes)) < 256)
            {
              windowBytes[windowPos] = (byte) symbol;
              windowPos = windowPos + 1 & 0x7FFF;
              output[outEnd] = (byte) symbol;
              outEnd += 1;
            }
            else if (symbol != 256)
            {
              if (symbol > 285)
                throw new IOException("1");
              // Length symbols start at 257, so symbol 265 uses pair 8 of lengthBase: 1 extra bit
              // on base 11, giving a length of 11 or 12.
              int length = readBits(lengthBase[(symbol - 257 << 1)]) + lengthBase
                [(symbol - 257 << 1) + 1];
              if (bitBuf[1] < 15)
                refillBitBuffer();
              int distanceSymbol = decodeSymbol(bitBuf, distCodes);
              if (distanceSymbol < 0 || (distanceSymbol << 1) + 1 >= distBase.length)
                throw new IOException("4");
              // Distance symbol 4 reads 1 extra bit on base 5, giving 5 or 6.
              int distance = readBits(distBase[(distanceSymbol << 1)]) + distBase[(distanceSymbol << 1) + 1];
              // Steps back distance bytes in the window, adding 32768 when the result falls below
              // 0.
              int sourcePos = windowPos - distance + (windowPos - distance < 0 ? windowBytes.length : 0);
              // sourcePos stays fixed because a reference longer than its distance repeats the
              // same distance bytes: length 10 at distance 3 copies those 3 bytes three times,
              // then 1 more.
              int repeats = length / distance;
              int remainder = length - distance * repeats;
              for (copyIndex = 0; copyIndex < repeats; copyIndex++)
              {
                copyFromWindow(sourcePos, distance, output, outEnd);
                copyToWindow(windowPos, distance, output, outEnd);
                outEnd += distance;
                windowPos = windowPos + distance & 0x7FFF;
              }
              copyFromWindow(sourcePos, remainder, output, outEnd);
              copyToWindow(windowPos, remainder, output, outEnd);
              outEnd += remainder;
              windowPos = windowPos + remainder & 0x7FFF;
            }
            else if (lastBlock)
              state = 2;
            else
              state = 0;
            if (bitBuf[1] < 15)
              refillBitBuffer();
          }
        if (state == 2)
        {
          state = 3;
          totalOut = totalOut + outEnd - outStart & 0xffffffffL;
          emit(output, outStart, outEnd - outStart);
          // Drops the 0 to 7 bits left in the current byte so the trailer starts byte-aligned; the
          // buffer only ever gains bits in whole bytes.
          readBits(bitBuf[1] & 7);
          long total = totalOut;
          if (!checkTrailer())
            throw new IOException("2");
        }
      }
      // The final-block path has already emitted, so only an unfinished stream emits here.
      if (state != 3)
      {
        totalOut = totalOut + outEnd - outStart & 0xffffffffL;
        emit(output, outStart, outEnd - outStart);
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }
  
  /**
   * Returns the next count bits with the first bit lowest, after one refill attempt if too few are
   * buffered; a count of 0 reads nothing.
   */
  protected final int readBits(long count) throws IOException
  {
    if (count == 0)
      return 0;
    if (bitBuf[1] < count)
      refillBitBuffer();
    int value = (int) (bitBuf[0] & (1 << (int) count) - 1);
    bitBuf[0] >>>= (int) count;
    bitBuf[1] -= count;
    return value;
  }
  
  /**
   * Reads BFINAL (1 bit) and BTYPE (2 bits), then prepares the block body: fixed or dynamic trees
   * in litCodes and distCodes, or the stored-block length.
   */
  private void readBlockHeader() throws IOException
  {
    int[] distanceCodes = new int[30];
    int[] distanceSymbols = new int[30];
    byte[] distanceLengths = new byte[30];
    
    int[] literalCodes = new int[286];
    int[] literalSymbols = new int[286];
    byte[] literalLengths = new byte[286];
    int index;
    lastBlock = readBits(1) == 1;
    blockType = readBits(2);
    
    if (blockType == 3)
      throw new IllegalArgumentException();
    
    if (blockType == 1)
    {
      initFixedTables(literalCodes, literalLengths, distanceCodes, distanceLengths);
      
      for (index = 0; index < 286; index++)
        literalSymbols[index] = index;
      for (index = 0; index < 30; index++)
        distanceSymbols[index] = index;
      
      buildDecodeTable(literalCodes, literalLengths, literalSymbols, litCodes);
      buildDecodeTable(distanceCodes, distanceLengths, distanceSymbols, distCodes);
    }
    else if (blockType == 2)
    {
      // HLIT, HDIST and HCLEN give 257 to 288 literal/length lengths, 1 to 32 distance lengths and
      // 4 to 19 code-length lengths; the check rejects more than 286 or 30.
      int literalCount = readBits(5), distanceCount = readBits(5), codeLengthCount = readBits(4);
      if (literalCount + 257 > literalLengths.length || distanceCount + 1 > distanceLengths.length)
        throw new IOException("4");
      
      int[] codeLengthOrder = new int[] {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
      int[] codeLengthSymbols = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
      
      byte[] codeLengths = new byte[19];
      int[] codeLengthCodes = new int[19];
      // Each code-length length takes 3 bits and arrives in codeLengthOrder's order; any not sent
      // stay 0.
      for (int i = 0; i < codeLengthCount + 4; i++)
        codeLengths[codeLengthOrder[i]] = (byte) readBits(3);
      
      assignCodes(codeLengthCodes, codeLengths);
      reverseCodes(codeLengthCodes, codeLengths);
      
      // 76 shorts hold 38 nodes for the 19-symbol code-length tree.
      short[] codeLengthTable = new short[76];
      buildDecodeTable(codeLengthCodes, codeLengths, codeLengthSymbols, codeLengthTable);
      
      for (int i = 0; i < literalLengths.length; i++)
        literalLengths[i] = 0;
      for (int i = 0; i < distanceLengths.length; i++)
        distanceLengths[i] = 0;
      
      byte length = 0;
      // Literal/length and distance lengths form one sequence, so a run can carry over from the
      // last literal length into the first distance lengths.
      for (int position = 0; position < literalCount + 257 + distanceCount + 1;)
      {
        int repeat = 0;
        
        if (bitBuf[1] < 15)
          refillBitBuffer();
        int symbol = 0;
        // Symbols 0 to 15 are a length used once; 16 repeats the previous length 3 to 6 times, 17
        // writes 3 to 10 zeros and 18 writes 11 to 138 zeros.
        if ((symbol = decodeSymbol(bitBuf, codeLengthTable)) < 16)
        {
          length = (byte) symbol;
          repeat = 1;
        }
        else if (symbol == 16)
          repeat = readBits(2) + 3;
        else if (symbol == 17)
        {
          repeat = readBits(3) + 3;
          length = 0;
        }
        else if (symbol == 18)
        {
          repeat = readBits(7) + 11;
          length = 0;
        }
        if (position + repeat > literalCount + 257 + distanceCount + 1)
          throw new IOException("4");
        for (int i = 0; i < repeat; i++)
        {
          // With HLIT 0 there are 257 literal lengths, so position 257 holds the first distance
          // length.
          if (position < literalCount + 257)
            literalLengths[position] = length;
          else
            distanceLengths[position - (literalCount + 257)] = length;
          position++;
        }
      }
      
      assignCodes(literalCodes, literalLengths);
      
      for (int i = 0; i < literalSymbols.length; i++)
        literalSymbols[i] = i;
      reverseCodes(literalCodes, literalLengths);
      buildDecodeTable(literalCodes, literalLengths, literalSymbols, litCodes);
      
      for (int i = 0; i < distanceSymbols.length; i++)
        distanceSymbols[i] = i;
      assignCodes(distanceCodes, distanceLengths);
      reverseCodes(distanceCodes, distanceLengths);
      buildDecodeTable(distanceCodes, distanceLengths, distanceSymbols, distCodes);
    }
    else
    {
      // stored block: align to a byte boundary, then read the length and its complement
      readBits(bitBuf[1] & 7);
      // LEN is little-endian: low byte first.
      storedRemaining = readBits(8) | readBits(8) << 8;
      if (bitBuf[1] < 15)
        refillBitBuffer();
      // NLEN is the one's complement of LEN, so the two must sum to 0xFFFF, as LEN 5 and NLEN
      // 65530 do.
      if (storedRemaining + (readBits(8) | readBits(8) << 8) != '\uffff')
        throw new IOException("3");
      // Stored bytes already pulled into the bit buffer are copied out first; decompressChunk
      // reads the rest straight from the source.
      while (bitBuf[1] != 0 && storedRemaining > 0)
      {
        int value = readBits(8);
        window[windowPos] = (byte) value;
        windowPos = windowPos + 1 & 0x7FFF;
        outBuf[outEnd] = (byte) value;
        outEnd += 1;
        storedRemaining -= 1;
      }
    }
    state = 1;
  }
  
  @Override
  public int read()
  {
    if (outEnd - outRead == 0)
      decompressChunk();
    // Returns -1 only when nothing is unread after a decode attempt and either the source has
    // ended or the stream has finished.
    if (outEnd - outRead == 0 && (inputEof || state == 3))
      return -1;
    // Adding 256 and masking turns the signed byte into 0 to 255.
    return outBuf[outRead++] + 256 & 255;
  }
  
  /**
   * Serves up to length unread bytes, copying them when copy is true and skipping them otherwise;
   * -1 comes back only when a copy of nonzero length finds nothing to serve.
   */
  private int readInternal(byte[] buffer, int offset, long length, boolean copy)
  {
    if (outEnd - outRead < outBuf.length-300)
      decompressChunk();
    int available = available();
    int count = (int) (length > available ? available : length);
    if (copy)
      System.arraycopy(outBuf, outRead, buffer, offset, count);
    outRead += count;
    if (count != 0 || length == 0 || !copy)
      return count;
    return -1;
  }
  
  @Override
  public int read(byte[] buffer, int offset, int length)
  {
    return readInternal(buffer, offset, length, true);
  }
  
  @Override
  public long skip(long count)
  {
    return readInternal(null, 0, count, false);
  }
  
  private void refillBitBuffer() throws IOException
  {
    if (inputEof)
      return;
    // Fills the buffer to at most 63 bits: holding 10 bits, it asks for 6 bytes and reaches 58,
    // though the source may return fewer.
    int toRead = (int) (8 - bitBuf[1] / 8 - 1);
    int read;
    if ((read = in.read(inputBuf, 0, toRead)) == -1)
      inputEof = true;
    for (int i = 0; i < read; i++)
    {
      bitBuf[0] &= ~(0xFFL << (int) bitBuf[1]);
      // Adds 256 to negative bytes so each byte enters the buffer as 0 to 255.
      if (inputBuf[i] < 0)
        bitBuf[0] |= (long) (inputBuf[i] + 256) << (int) bitBuf[1];
      else
        bitBuf[0] |= (long) inputBuf[i] << (int) bitBuf[1];
      bitBuf[1] += 8;
    }
  }
  
  /**
   * Reverses the low length bits of each code, so 0b110 of length 3 becomes 0b011, because DEFLATE
   * sends Huffman codes from their top bit while the bit buffer yields bits lowest first.
   */
  private static void reverseCodes(int[] codes, byte[] lengths)
  {
    for (int i = 0; i < codes.length; i++)
    {
      int code = codes[i];
      int reversed = 0;
      for (int bit = 0; bit < lengths[i]; bit++)
        reversed = (reversed | code >>> bit & 1) << 1;
      codes[i] = reversed >>> 1;
    }
  }

  // throws the given exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
