/*
 * Reads a paged image file: the header gives a flag byte, width, height and scale; the flag's low
 * four bits select the page decompressor and its high four bits say where and how the index is
 * stored. The index maps ascending offsets to the (start, end) file positions of each page block.
 * position, set directly or through seekToOffset, picks a page, and decodeRow turns that page into
 * packed int pixels. exportRange builds a new file from a run of this reader's pages followed by
 * all pages of other readers, rebasing keys so they keep ascending.
 */
package lib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import lombok.SneakyThrows;

public final
class CompressedArchiveReader {

    public final int width;
    public final int height;
    public final float scale;

    public final ArrayMap index;

    private final StreamAdapter source;
    private final Decompressor codec;
    private final GrowableByteBuffer pixelBuffer;
    private final GrowableByteBuffer rowBuffer;
    private final byte[] scratchBytes = new byte[3];
    private final String path;

    /**
     * Index of the page decodeRow reads; exportRange also moves it.
     */
    public int position = 0;
    /**
     * Filter byte of the last row decoded by decodeRow; hasExtendedFlag reads it.
     */
    public int lastValue;

    @SneakyThrows
    private static
    void skipFooter(final FileSource file) {
        // seek to end of file and read index offset.
        file.seekTo(file.file.length() - 8L);

        // seek to index
        file.buffer = null;
        // The index start is the file's trailing long; afterwards the buffer holds exactly the
        // bytes between the index start and that long, so a 1000-byte file whose trailing long is
        // 900 loads 92 bytes.
        file.seekTo(file.file.readLong());

        // load the bytes between the index and the trailing offset.
        file.fill((int)(file.file.length() - file.file.getFilePointer() - 8L));
    }

    @SneakyThrows
    private static
    ArrayMap readIndex(
            final FileSource file,
            final int flags,
            final Decompressor hint) {
        // Only the high four bits matter: 0 and 32 read a plain index behind the trailer, 16 a
        // compressed one behind the trailer, 112 a compressed one at the current position just
        // after the header, 80 or 96 a plain one there, and any other value throws.
        switch (flags & 0xF0) {
            case 0:
            case 32: {
                skipFooter(file);
            } break;

            case 16: {
                skipFooter(file);
            }
            // falls through: the index is compressed
            case 112: {
                // The decompressor stream reads from wherever the file now points, which for flag
                // 16 is the index start found by skipFooter.
                try (InputStream stream = hint.openStream(new StreamAdapter(file, false))) {
                    return new DataReader(stream).readBiMap((ArrayMap)null, -1, -1);
                }
            }

            case 80:
            case 96:
                break;

            default: {
                throw new UnsupportedOperationException(String.valueOf(flags));
            }
        }

        // read index
        DataReader reader = new DataReader(file);
        return reader.readBiMap((ArrayMap)null, -1, -1);
    }

    private static
    int blockLength(final long start, final long end, final long fileLength) throws IOException {
        // Rejects negative, reversed, out-of-file or over-int ranges so the int cast below never
        // truncates.
        if (start < 0L || end < start || end > fileLength || end - start > Integer.MAX_VALUE) {
            throw new IOException("invalid block range: " + start + ".." + end);
        }
        return (int)(end - start);
    }

    @SneakyThrows
    public static
    boolean isCompressedFile(final String path) {
        try (InputStream input = new FileInputStream(path)) {
            input.read(); // skip marker byte
            int flags = input.read();
            // Low bits 15 mean the file needs the decompressor passed to the two-argument
            // constructor; the one-argument constructor passes null, which makes flag 15 throw.
            return (flags & 15) == 15;
        }
    }

    @SneakyThrows
    public
    CompressedArchiveReader(final String path, ZstdDecompressor hint) {
        this.path = path;

        FileSource file = new FileSource(new RandomAccessFile(path, "r"));
        this.source = new StreamAdapter(file, true);

        file.read(); // skip marker byte
        int flags = file.read();
        Decompressor codec;
        // Low four bits pick the page decoder: 0 stores rows uncompressed, 1 uses the given
        // decompressor or else an InflateDecompressor, and 15 requires the given one.
        switch (flags & 15) {
            default: throw new UnsupportedOperationException(String.valueOf(flags));

            case 0: {
                // no codec
                codec = null;
            } break;

            case 1: {
                if (hint == null) {
                    codec = new InflateDecompressor();
                } else {
                    codec = hint;
                }
            } break;

            case 15: {
                if (hint == null) {
                    throw new NullPointerException();
                }
                codec = hint;
            } break;
        }

        this.codec = codec;
        this.width = file.readInt();
        this.height = file.readInt();
        // The pixel buffer needs one filter byte plus four bytes per pixel for every row, so that
        // product must fit an int; width 1000 and height 500 need 4001 * 500 = 2,000,500 bytes.
        if (this.width < 0 || this.height < 0
                || (1L + ((long)this.width << 2)) * (long)this.height > Integer.MAX_VALUE) {
            throw new IOException("invalid dimensions: " + this.width + "x" + this.height);
        }
        // read directly from the underlying file
        file.buffer = null;
        this.scale = file.file.readFloat();

        this.index = readIndex(file, flags, this.codec);

        if (this.index.isEmpty()) {
            this.rowBuffer = new GrowableByteBuffer();
        } else {
            // The middle index entry's block length sets the initial size of the compressed-block
            // buffer; decodeRow still grows it for each block.
            Pair med = (Pair)this.index.valueAt(this.index.size() >>> 1);
            this.rowBuffer = new GrowableByteBuffer(blockLength(
                    ((Long)med.first).longValue(), ((Long)med.second).longValue(), file.file.length()));
        }

        int stride = 1 + (this.width << 2);
        this.pixelBuffer = new GrowableByteBuffer(stride * this.height);
    }

    public
    CompressedArchiveReader(final String path) {
        this(path, null);
    }

    public final
    void close() {
        if (this.codec != null) {
            this.codec.close();
        }
        this.source.close();
    }

    @SneakyThrows
    public final
    void exportRange(
            final int start,
            final int end,
            CompressedArchiveReader[] subSlices,
            final String outputPath,
            final boolean reverse
    ) {
        File outputFile = new File(outputPath);
        if (PathUtils.isSameFile(outputFile, new File(this.path))) {
            throw new UnsupportedOperationException(outputPath);
        }
        // Every sub-reader is checked before the output is opened, as opening truncates it.
        if (subSlices != null) {
            for (CompressedArchiveReader subSlice : subSlices) {
                if (PathUtils.isSameFile(outputFile, new File(subSlice.path))) {
                    throw new UnsupportedOperationException(outputPath);
                }
            }
        }

        FileOutputStream tmp1 = new FileOutputStream(outputFile);
        try (BufferedOutputStream tmp2 = new BufferedOutputStream(tmp1)) {
            CountingOutputStream output = new CountingOutputStream(tmp2);

            byte[] copyBuffer = new byte[4096];
            FileSource input = (FileSource)this.source.source;

            // read header
            input.seekTo(0L);
            // The header is copied, so the codec, dimensions and scale carry over; the index bits
            // of flags are cleared, as the new index is written plain behind the trailer.
            input.readFully(copyBuffer, 0, 14);
            copyBuffer[1] &= 15;

            // write header
            output.write(copyBuffer, 0, 14);

            // copy all slices from this file
            int selected = start < 0 ? 0 : start;
            // A negative start or end selects from the first page or through the last one; end is
            // inclusive.
            int sliceEnd = end < 0 ? this.getPageCount() - 1 : end;

            // This changes the reader's position as a side effect; after the copy it is left on
            // the last copied page.
            this.position = selected;
            // Keys are rebased on the first copied page so its key becomes 0: keys 500, 540, 580
            // exported from page 1 become 0 and 40.
            long baseOffset = this.getCurrentOffset();

            ArrayMap newIndex = new ArrayMap(this.index.size());

            for (int index = selected; index <= sliceEnd; ++index) {
                // block starts at current position
                long blockStart = output.count;

                Pair v = (Pair)this.index.valueAt(index);
                final long v_longVal1 = ((Long)v.first).longValue();
                final long v_longVal2 = ((Long)v.second).longValue();

                input.seekTo(v_longVal1);
                StreamUtils.copyExactlyTo(input, output, copyBuffer, v_longVal2 - v_longVal1);

                // block range is added to the index, relative to the selected slice.
                long entryOffset = ((Long)this.index.elementAt(index)).longValue() - baseOffset;
                newIndex.appendEntry(entryOffset, new Pair(blockStart, output.count));
            }

            // copy all slices from other files, rebased like the keys above, one frame (1000 /
            // scale ms) after the last copied page.
            this.position = sliceEnd;
            // With scale 25 a frame lasts 40, so if the last copied page has rebased key 40, the
            // first sub-reader page gets key 80.
            long frameLength = Math.round(1000.0 / this.scale);
            long endOffset = this.getCurrentOffset() - baseOffset + frameLength;

            if (subSlices != null && subSlices.length > 0) {
                int[] sliceStarts = new int[subSlices.length];
                // Starts and ends are set nowhere else, so each sub-reader is copied from its
                // first page through its last.
                Arrays.fill(sliceStarts, -1);
                int[] sliceEnds = new int[subSlices.length];
                Arrays.fill(sliceEnds, -1);

                int index = 0;
                final int count = subSlices.length;
                while (index < count) {
                    if (PathUtils.isSameFile(outputFile, new File(subSlices[index].path))) {
                        throw new UnsupportedOperationException(outputPath);
                    } else {
                        if (sliceStarts[index] < 0) {
                            sliceStarts[index] = 0;
                        }

                        if (sliceEnds[index] < 0) {
                            sliceEnds[index] = subSlices[index].getPageCount() - 1;
                        }

                        subSlices[index].position = sliceStarts[index];
                        // Each sub-reader's keys are rebased on its own first page and then
                        // shifted to start at endOffset.
                        long sliceBase = subSlices[index].getCurrentOffset();
                        FileSource sliceInput = (FileSource)subSlices[index].source.source;
                        int slice = sliceStarts[index];
                        int lastSlice = sliceEnds[index];

                        if (slice <= lastSlice) {
                            while (true) {
                                long blockStart = output.count;

                                Pair v = (Pair)subSlices[index].index.valueAt(slice);
                                final long v_longVal1 = ((Long)v.first).longValue();
                                final long v_longVal2 = ((Long)v.second).longValue();

                                sliceInput.seekTo(v_longVal1);
                                StreamUtils.copyExactlyTo(sliceInput, output, copyBuffer, v_longVal2 - v_longVal1);

                                // block range is added to the index, after the slices of this file.
                                long entryOffset = endOffset
                                        + ((Long)subSlices[index].index.elementAt(slice)).longValue() - sliceBase;
                                newIndex.appendEntry(entryOffset, new Pair(blockStart, output.count));
                                if (slice == lastSlice) {
                                    // the next sub-reader follows one frame after this page.
                                    endOffset = entryOffset + frameLength;
                                    break;
                                }

                                ++slice;
                            }
                        }

                        ++index;
                    }
                }
            }

            // invert the index.
            if (reverse) {
                // Only values are swapped, so keys stay ascending while the page blocks come in
                // reverse order.
                BaseEncoder.reverseList(newIndex);
            }

            // This position becomes the trailing long; with the flag's high bits cleared, the
            // reader finds the plain index through skipFooter.
            long indexOffset = output.count;
            DataWriter indexWriter = new DataWriter(output);
            indexWriter.writeBiMap(newIndex);
            indexWriter.writeLong(indexOffset);
            indexWriter.sink.flush();
        }
    }

    public final
    int getPageCount() {
        return this.index.size();
    }

    public final
    long getEntryOffset(final int index) {
        return ((Long)this.index.elementAt(index)).longValue();
    }

    public final
    long getCurrentOffset() {
        return this.getEntryOffset(this.position);
    }

    public final
    CompressedArchiveReader seekToOffset(final long offset) {
        int index = this.index.indexOf(offset);
        // indexOf returns minus one minus the insertion point for a missing key: with keys 0, 40,
        // 80, offset 50 gives -3 and so position 2, while offset 100 gives insertion point 3, the
        // page count, and is clamped to the last page.
        if (index < 0) {
            // offset is not an entry key; use the insertion point.
            index = -1 - index;
        }

        if (index == this.getPageCount()) {
            this.position = this.getPageCount() - 1;
        } else {
            this.position = index;
        }

        return this;
    }

    public final
    boolean hasExtendedFlag()
    {
        // Filter byte 26 or 42 from the previous decodeRow selects rows of one plus four bytes per
        // pixel in the uncompressed path; otherwise three bytes per pixel are assumed, as on the
        // first call when lastValue is 0.
        return this.lastValue == 26 || this.lastValue == 42;
    }

    public final
    int[] decodeRow(int[] data) throws IOException, DataFormatException {
        final StreamAdapter input = this.source;
        final int position = this.position;
        final Decompressor decoder = this.codec;
        final byte[] scratch = this.scratchBytes;
        final GrowableByteBuffer rowBuf = this.rowBuffer;
        final GrowableByteBuffer decompressBuf = this.pixelBuffer;

        // Allocates width * height pixels when no array is passed; a passed array is filled in
        // place.
        if (data == null) {
            data = new int[this.width * this.height];
        }

        // Decodes the page at position without advancing it; callers move to the next page
        // themselves.
        Pair v = (Pair)this.index.valueAt(position);
        final long v_longVal1 = ((Long)v.first).longValue();
        final long v_longVal2 = ((Long)v.second).longValue();

        FileSource file = (FileSource)input.source;
        file.seekTo(v_longVal1);

        final int width = this.width;
        int rowLength = this.hasExtendedFlag() ? 1 + (width << 2) : 1 + width * 3;

        int filter = 0;

        if (decoder == null) {
            for (int y = 0, height = this.height; y < height; ++y) {
                // Each uncompressed row is loaded whole, then its leading filter byte chooses how
                // PixelRowDecoder rebuilds the pixels.
                file.fill(rowLength);

                filter = file.read();
                PixelRowDecoder.decodeRow(filter, scratch, y, file, data, width);
            }
        } else {
            decoder.reset();

            // The whole compressed block is read and decompressed into the pixel buffer in one
            // call; every decompressed row again starts with its filter byte.
            final int dataSize = blockLength(v_longVal1, v_longVal2, file.file.length());
            rowBuf.clear().ensureCapacity(dataSize);

            // read data.
            file.readFully(rowBuf.buffer, 0, dataSize);

            // decompress pixel data.
            int filterPixels = decoder.decompress(rowBuf.buffer, dataSize, decompressBuf.buffer);

            final ByteSource rowStream = new ByteArrayStream(decompressBuf.buffer, filterPixels);

            for (int y = 0, height = this.height; y < height; ++y) {
                filter = rowStream.read();
                PixelRowDecoder.decodeRow(filter, scratch, y, rowStream, data, width);
            }
        }

        // Kept for hasExtendedFlag on the next call.
        this.lastValue = filter;
        return data;
    }
}
