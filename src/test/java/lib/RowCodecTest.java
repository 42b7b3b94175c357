/*
 * Encodes pixel rows with DeltaRowFilter and AlphaDeltaRowEncoder, then decodes them row by row
 * with PixelRowDecoder. The decoded pixels must match exactly and no bytes may be left over. The
 * last test writes a two-page archive with QuadEncoder and reads its page count and offsets back.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RowCodecTest {

    /**
     * Each row's first byte is read here and handed to decodeRow, which reads the rest of the row
     * from the same stream. The final -1 check proves the rows used up the encoded bytes exactly.
     */
    private static int[] decode(GrowableByteBuffer encoded, int rows, int stride) {
        ByteArrayStream source = new ByteArrayStream(encoded.toByteArray());
        int[] pixels = new int[rows * stride];
        for (int row = 0; row < rows; row++) {
            PixelRowDecoder.decodeRow(source.read(), new byte[3], row, source, pixels, stride);
        }
        assertEquals(-1, source.read());
        return pixels;
    }

    @Test
    void rgbRowsRoundTripThroughPreviousPixelAndRowAboveDeltas() {
        // Red 250 next to 4 and green 0 under 255 make the deltas wrap.
        int[] pixels = {0xFFFA0010, 0xFF04FF20, 0xFF123456, 0xFF0A0000, 0xFFFF0010, 0xFF000001};
        GrowableByteBuffer encoded = new GrowableByteBuffer();
        DeltaRowFilter.encodeDeltaRows(0, pixels, 3, encoded, true);
        DeltaRowFilter.encodeDeltaRows(1, pixels, 3, encoded, true);
        // Row 0 starts with byte 1 and row 1 with byte 2, ten bytes later: one leading byte plus
        // three pixels of three bytes each.
        assertEquals(1, encoded.buffer[0]);
        assertEquals(2, encoded.buffer[10]);
        assertArrayEquals(pixels, decode(encoded, 2, 3));
    }

    @Test
    void argbRowRoundTripsWithItsAlpha() {
        int[] pixels = {0x80FA0010, 0x0004FF20, 0xFF123456};
        GrowableByteBuffer encoded = new GrowableByteBuffer();
        AlphaDeltaRowEncoder.encodeAlphaRow(0, pixels, 3, encoded);
        // Thirteen bytes for three pixels: three more than an RGB row of the same width.
        assertEquals(1 + 3 + 9, encoded.size);
        assertArrayEquals(pixels, decode(encoded, 1, 3));
    }

    @Test
    void pagesWithAPlainIndexAreFoundThroughTheTrailer(@TempDir Path dir) throws Exception {
        // Flags 0: no codec, and the index is found through the offset at the end of the file.
        File file = dir.resolve("a.v2pLFN").toFile();
        // Each page is two pixels by one, at 25 fps, with flags 0.
        QuadEncoder encoder = new QuadEncoder(new FileOutputStream(file), 2, 1, 25f, 0);
        encoder.encode(0L, new int[] {0xFF102030, 0xFF405060});
        encoder.encode(40L, new int[] {0xFF708090, 0xFFA0B0C0});
        encoder.close();
        CompressedArchiveReader reader = new CompressedArchiveReader(file.getPath());
        assertEquals(2, reader.getPageCount());
        // The second page's offset is the 40 passed to encode, so the index keeps the timestamps
        // as given.
        assertEquals(40L, reader.getEntryOffset(1));
        reader.close();
    }
}
