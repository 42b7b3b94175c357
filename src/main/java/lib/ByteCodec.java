/*
 * Packs int and long values into caller-supplied arrays, most significant byte first, and reads
 * them back in the same order. packInt and packLong both go through writeBytes at offset 0.
 */
package lib;

/**
 * Translation between various byte-fixed-size types and byte arrays, with a big-endian byte-ordering
 *
 * */
public final class ByteCodec {
    public static byte[] packInt(int value, byte[] box) {
        return writeBytes(value , 4, box, 0);
    }

    public static int readInt(byte[] data, int offset, int size) {
        int val = 0;
        final int end = offset + size;
        // Each byte pushes earlier bits up by 8, so bytes 01 02 read with size 2 give 0x0102 =
        // 258; with a size above 4 the earliest bytes are shifted out of the int.
        while (offset < end) {
            val <<= 8;
            val |= (0xFF & data[offset++]);
        }
        return val;
    }

    public static int[] toUnsignedInts(byte[] data, int[] ivals) {
        // Only the first four bytes are read, each masked to 0..255, so byte -1 becomes 255; ivals
        // needs four slots.
        for (int i = 4; --i >=0;)
            ivals[i] = 0xFF & data[i];
        return ivals;
    }

    public static byte[] packLong(long value, byte[] box) {
        return writeBytes(value , 8, box , 0);
    }

    /** lower precision conversions from a long, ignore highest-order bits */
    public static byte[] writeBytes(long value, int nbytes, final byte[] box, int pos) {
        // Each case falls through to the next, so nbytes 3 starts at value>>>16 and writes three
        // bytes: 0x010203 gives 01 02 03 at pos, pos+1 and pos+2.
        switch (nbytes) { // big-endian
            case 8: box[pos]= (byte)(value >>> 56); ++pos;
            case 7: box[pos]= (byte)(value >>> 48); ++pos;
            case 6: box[pos]= (byte)(value >>> 40); ++pos;
            case 5: box[pos]= (byte)(value >>> 32); ++pos;
            case 4: box[pos]= (byte)(value >>> 24); ++pos;
            case 3: box[pos]= (byte)(value >>> 16); ++pos;
            case 2: box[pos]= (byte) (value >>> 8); ++pos;
            case 1: box[pos]= (byte) value; // lowest order byte
                break;
            case 0 : break;
            default: new IllegalArgumentException(String.valueOf(nbytes));
        }
        return box;
    }

    public static long readLong(byte[] data) {
        long val = 0;
        for (int i = 0; i < 8; i++) {
            val <<= 8;
            val |= (255 & data[i]);
        }
        return val;
    }
}
