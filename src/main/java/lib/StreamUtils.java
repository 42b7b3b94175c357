/*
 * Static byte-moving helpers for streams, byte sources and buffers: exact-length copies, reads
 * that either throw at end of input or return a short count, whole-file reads and line reads. The
 * loops repeat because a single read may return fewer bytes than asked. No helper closes the
 * streams it is given, except readFileBytes, which opens and closes its own.
 */
package lib;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import lombok.SneakyThrows;

public final class StreamUtils implements Runnable {
    /**
     * Consumes count bytes in reads of at most four, so buffer needs at least four bytes. Returns
     * false if the source yields nothing before count reaches zero. Returns true otherwise,
     * including when count is zero or below.
     */
    public static boolean skipFully(ByteSource source, byte[] buffer, long count) {
        while (true) {
            if (count > 0L) {
                int length = buffer.length;
                int read = source.read(buffer, 0, (int) MathUtil.min(count, 4L));
                if (read > 0) {
                    count -= (long) read;
                    continue;
                }

                return false;
            }

            return true;
        }
    }
    /**
     * Copies until read returns zero or less.
     */
    @SneakyThrows
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer) {
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
    public static void copyAll(ByteReader reader, GrowableByteBuffer target, byte[] buffer) throws IOException {
        int read;
        while ((read = reader.read(buffer)) > 0) {
            target.write(buffer, 0, read);
        }

    }
    /**
     * Reads at most buffer.length bytes per call and throws EOFException if the input ends before
     * count bytes have been copied.
     */
    @SneakyThrows
    public static void copyExactly(InputStream in, OutputStream out, byte[] buffer, long count) {
        int read;
        do {
            if ((read = in.read(buffer, 0, MathUtil.min(buffer.length, count))) < 0) {
                throw new EOFException();
            }

            out.write(buffer, 0, read);
        } while ((count -= (long) read) != 0L);
    }

    /**
     * Same contract as copyExactly, reading from a FileSource into a CountingOutputStream.
     */
    @SneakyThrows
    public static void copyExactlyTo(FileSource source, CountingOutputStream out, byte[] buffer, long count) {
        int read;
        do {
            if ((read = source.read(buffer, 0, MathUtil.min(buffer.length, count))) < 0) {
                throw new EOFException();
            }

            out.write(buffer, 0, read);
        } while ((count -= (long) read) != 0L);
    }
    /**
     * Sizes the array from the file length; a length of Integer.MAX_VALUE or more fails with that
     * length as the message. A file that shrinks during the read fails at end of input.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        long length;
        if ((length = file.length()) >= 2147483647L) {
            throw new IOException(Long.toString(length));
        } else {
            byte[] bytes = new byte[(int) length];
            FileInputStream in = new FileInputStream(file);

            try {
                readBlock(in, bytes, bytes.length, true);
            } finally {
                in.close();
            }

            return bytes;
        }
    }
    /**
     * Fills buffer from index 0 until count bytes arrive. A read of zero or fewer bytes counts as
     * end of input, which returns the short total or throws, depending on failOnEof.
     */
    @SneakyThrows
    public static int readBlock(InputStream in, byte[] buffer, int count, boolean failOnEof) {
        int total = 0;

        while (true) {
            if (count > 0) {
                int read;
                if ((read = in.read(buffer, total, count)) > 0) {
                    total += read;
                    count -= read;
                    continue;
                }

                if (!failOnEof) {
                    return total;
                }

                throw new IOException("EOF");
            }

            return total;
        }
    }
    /**
     * Like readBlock, but writes from offset, reads a ByteSource and throws EOFException. It
     * returns the bytes read, so a source ending after three of four requested bytes gives 3.
     */
    @SneakyThrows
    public static int readSourceBlock(ByteSource source, byte[] buffer, int offset, int count, boolean failOnEof) {
        int position = offset;

        while (count > 0) {
            int read;
            if ((read = source.read(buffer, position, count)) > 0) {
                position += read;
                count -= read;
            } else {
                if (!failOnEof) {
                    break;
                }

                throw new EOFException();
            }
        }

        return position - offset;
    }
    public static int readBytes(InputStream in, byte[] buffer) {
        return readBlock(in, buffer, buffer.length, false);
    }
    /**
     * Requires all eight bytes or throws; the byte order is whatever ByteCodec.readLong uses.
     */
    public static long readLong(InputStream in) {
        byte[] bytes = new byte[8];
        readBlock(in, bytes, bytes.length, true);
        return ByteCodec.readLong(bytes);
    }
    /**
     * Appends bytes up to and including the next '\n'. At end of file it returns false, and any
     * partial last line has still been appended to target.
     */
    @SneakyThrows
    public static boolean readLine(RandomAccessFile file, GrowableByteBuffer target) {
        while (true) {
            int read;
            if ((read = file.read()) >= 0) {
                target.write(read);
                if (read != '\n') {
                    continue;
                }

                return true;
            }

            return false;
        }
    }

    // always fails with a NullPointerException
    @Override
    public final void run() {
        try {
            throw null;
        } catch (Exception e) {
            throw null;
        }
    }
}
