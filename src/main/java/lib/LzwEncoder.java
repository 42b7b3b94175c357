/*
 * Holds the state for LZW-style compression of an image's byte data. readByte hands out input
 * bytes from the data array, and writeCode packs variable-width codes, lowest bits first, into a
 * bit buffer. Full bytes collect in appendByte and leave through flushBlock as sub-blocks, each
 * prefixed by its length. The code width starts at initCodeSize, grows by one bit each time
 * nextCode passes codeLimit, and returns to initCodeSize when clearPending is set. hashTable and
 * hashValues have 5003 slots each, and resetHash marks table slots empty with -1.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;

final class LzwEncoder {
    private GifEncoder input;
    private byte[] pendingBytes;
    int pendingLen;
    private final byte[] data;
    int codeLimit;
    int codeSize;
    private int bitCount;
    private int[] bitMasks;
    private int bitBuffer;
    int endCode;
    int maxCodeSize;
    int remaining;
    final int imgWidth;
    int clearCode;
    int position;
    int lastCode;
    final int imgHeight;
    boolean clearPending;
    int hashSize;
    int[] hashTable;
    final int minCodeSize;
    int[] hashValues;
    int nextCode;
    int maxCode;
    int initCodeSize;
    /**
     * Caps each sub-block at 254 bytes, although the buffer holds 256, by writing the block as
     * soon as the 254th byte arrives.
     */
    private void appendByte(byte value, OutputStream out) throws IOException {
        this.pendingBytes[this.pendingLen++] = value;
        if (this.pendingLen >= 254) {
            this.flushBlock(out);
        }

    }

    final void resetHash(int count) {
        for(int index = 0; index < count; ++index) {
            this.hashTable[index] = -1;
        }

    }

    /**
     * Writes one length byte and then the pending bytes. It does nothing when no bytes are
     * pending, so a second call in a row is harmless.
     */
    private void flushBlock(OutputStream out) throws IOException {
        if (this.pendingLen > 0) {
            out.write(this.pendingLen);
            out.write(this.pendingBytes, 0, this.pendingLen);
            this.pendingLen = 0;
        }

    }

    /**
     * Returns 0..255, or -1 once remaining is zero. Callers must set position and remaining before
     * the first read, because the constructor sets neither.
     */
    final int readByte() {
        if (this.remaining == 0) {
            return -1;
        } else {
            --this.remaining;
            return this.data[this.position++] & 255;
        }
    }

    final void writeCode(int code, OutputStream out) throws IOException {
        // Keeps only the bits not yet emitted and places the new code above them. With 3 bits held
        // and a 9-bit code, the code fills bits 3..11, bitCount becomes 12, one byte is emitted
        // and 4 bits stay.
        this.bitBuffer &= this.bitMasks[this.bitCount];
        if (this.bitCount > 0) {
            this.bitBuffer |= code << this.bitCount;
        } else {
            this.bitBuffer = code;
        }

        for(this.bitCount += this.codeSize; this.bitCount >= 8; this.bitCount -= 8) {
            this.appendByte((byte)this.bitBuffer, out);
            this.bitBuffer >>= 8;
        }

        // widen the code size when the dictionary outgrows it, or reset it after a clear
        if (this.nextCode > this.codeLimit || this.clearPending) {
            if (this.clearPending) {
                this.codeLimit = (1 << (this.codeSize = this.initCodeSize)) - 1;
                this.clearPending = false;
            } else {
                ++this.codeSize;
                // At maxCodeSize the limit becomes maxCode, 4096, one above the 12-bit mask 4095.
                if (this.codeSize == this.maxCodeSize) {
                    this.codeLimit = this.maxCode;
                } else {
                    this.codeLimit = (1 << this.codeSize) - 1;
                }
            }
        }

        if (code == this.endCode) {
            // flush the remaining bits and the last data block
            while(this.bitCount > 0) {
                this.appendByte((byte)this.bitBuffer, out);
                this.bitBuffer >>= 8;
                this.bitCount -= 8;
            }

            this.flushBlock(out);
        }

    }
    /**
     * Fixes the ceiling at 12 bits, starts with empty bit and byte buffers, and raises minCodeSize
     * to at least 2, so passing 1 gives 2.
     */
    LzwEncoder(GifEncoder encoder, int imgWidth, int imgHeight, byte[] data, int minCodeSize) {
        this.input = encoder;
        this.maxCodeSize = 12;
        this.maxCode = 1 << this.maxCodeSize;
        this.hashTable = new int[this.hashSize = 5003];
        this.hashValues = new int[this.hashSize];
        this.nextCode = 0;
        this.clearPending = false;
        this.bitBuffer = 0;
        this.bitCount = 0;
        // masks keeping the lowest n bits
        this.bitMasks = new int[17];
        this.bitMasks[1] = 1;
        this.bitMasks[2] = 3;
        this.bitMasks[3] = 7;
        this.bitMasks[4] = 15;
        this.bitMasks[5] = 31;
        this.bitMasks[6] = 63;
        this.bitMasks[7] = 127;
        this.bitMasks[8] = 255;
        this.bitMasks[9] = 511;
        this.bitMasks[10] = 1023;
        this.bitMasks[11] = 2047;
        this.bitMasks[12] = 4095;
        this.bitMasks[13] = 8191;
        this.bitMasks[14] = 16383;
        this.bitMasks[15] = 32767;
        this.bitMasks[16] = 65535;
        this.pendingBytes = new byte[256];
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.data = data;
        this.minCodeSize = Math.max(2, minCodeSize);
    }
}
